/*
 * Response file types, each carrying a MIME type, a file extension and a factory for the parser
 * that reads such a file. The geo, dom and time types share the GeoJSON MIME type and extension
 * but differ in parser; gcf alone is plain text and reports isIndex as false.
 */
package solvedex.gcfuri.protocol;

public enum GCFUriFileTypeEnum {
	
	gcf("text/plain", ".txt") {
		public boolean isIndex() { return false; }
		public GCFUriFileTypeParser createParser() { return new Parser_GCF(); }
	},
	geo("application/vnd.geo+json", ".geojson") {
		public GCFUriFileTypeParser createParser() { return new Parser_GEO(); }
	},
	dom("application/vnd.geo+json", ".geojson") {
		public GCFUriFileTypeParser createParser() { return new Parser_DOM(); }
	},
	time("application/vnd.geo+json", ".geojson") {
		public GCFUriFileTypeParser createParser() { return new Parser_TIME(); }
	};
	
	public final String MIME;
	public final String EXT;
	
	GCFUriFileTypeEnum(String mime, String ext) { MIME = mime; EXT = ext; }
	
	public boolean isIndex() { return true; }
	
	public abstract GCFUriFileTypeParser createParser();
	
}
