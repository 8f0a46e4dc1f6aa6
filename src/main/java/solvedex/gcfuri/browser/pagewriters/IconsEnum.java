/*
 * Lists the icons used on browser pages and renders each as an HTML img tag. The tag's source is
 * the shared icons path plus the icon's file name, with an optional title and CSS class. Constants
 * declared without arguments use "<name>.png" and no title.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.traffic.formats.GeoType;

/**
 * Icons shown in the browser pages, rendered as img tags
 *
 */
public enum IconsEnum {
	gcfbrowser,
	gcf(null, "Download GCF"),
	station,
	region,
	city,
	route,
	segment,
	group,
	isnative("native.png", "Data sourced from CountServer"),
	/**
	 * Returns its title text instead of an image tag.
	 */
	adapter(null,"ADAPTER"){ @Override
	public String asImg(final String cssClass) { return en; } },
	download,
	link(null,"Open link to GeoJSON data"),
	error,
	feedback,
	help("gcfbrowser.png", "Get help"),
	cache("gcfbrowser.png", "Server cache"),
	;
	
	public final String url; // image file name, relative to the icons path
	public final String en; // English title
	
	private IconsEnum()
	{
		url = name()+".png";
		en = null;
	}
	
	private IconsEnum(final String imageName, final String title)
	{
		// A null image name falls back to the constant's own name plus ".png", as for gcf, adapter
		// and link.
		url = imageName != null ? imageName : name() + ".png";
		en = title;
	}
	
	/**
	 * Maps a GeoType by its name; valueOf throws IllegalArgumentException for a GeoType whose name
	 * has no constant here.
	 */
	public static String asImg(final GeoType type, final String cssClass)
	{	return valueOf(type.name()).asImg(cssClass);
	}
	
	public String asImg(final String cssClass)
	{
		final StringBuilder result = new StringBuilder("<img");
		if (en != null)
		{	result.append(" title=\"");
			result.append(en);
			result.append('"');
		}
		if (cssClass != null)
		{
			result.append(" class=\"");
			result.append(cssClass);
			result.append('"');
		}
		final String imgsrc = GCStaticRepository.GCF_ICONS + '/' + url;
		
		result.append(" src=\"");
		result.append(imgsrc);
		result.append("\" />");
		return result.toString();
	}
}
