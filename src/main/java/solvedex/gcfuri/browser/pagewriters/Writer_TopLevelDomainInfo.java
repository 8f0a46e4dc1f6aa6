/*
 * Base for result writers built on a DomainInfo list, which subclasses read through the shared
 * domains field.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.DomainInfo;

import java.util.List;

public abstract class Writer_TopLevelDomainInfo extends ResultWriter {
	protected final List<DomainInfo> domains;

	protected Writer_TopLevelDomainInfo(
		final List<DomainInfo> domains, final ResultWriterContext ctx) {

		super(ctx);
		this.domains = domains;
	}
}
