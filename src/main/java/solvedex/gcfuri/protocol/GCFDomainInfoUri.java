/*
 * Index URI for a domain itself: no object type or ID, an empty path and the dom file type, so it
 * prints as scheme, domain and slash plus any parameters.
 */
package solvedex.gcfuri.protocol;

// gcf://_domain_
public class GCFDomainInfoUri extends GCFIndexUri {
	public GCFDomainInfoUri() {
		super(null, null);
	}
	public GCFDomainInfoUri(GCFDomain domain) {
		this();
		this.domain.copyFrom(domain);
	}
	@Override
	public GCFUriFileTypeEnum getFileType() { return GCFUriFileTypeEnum.dom; }
	@Override
	public String toURIPathString() { return ""; }
}
