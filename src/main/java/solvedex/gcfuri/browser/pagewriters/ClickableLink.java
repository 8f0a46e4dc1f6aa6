/*
 * Turns protocol URIs and browser command URIs into link markup through the link mode held by the
 * shared ResultWriterContext. A null URI yields the caller's default text instead; the short
 * overloads use an empty string as that default and pass no CSS class.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.protocol.GCFUri;

public class ClickableLink
{
	private final ResultWriterContext context;
	
	protected ClickableLink(final ResultWriterContext ctx)
	{	context = ctx;
	}
	
	protected String toLink(final GCFUri link, final String value)
	{	return toLink(link, value, "", null);
	}
	
	protected String toLink(final GCFUri link, final String value, final String defaultValue, final String css)
	{
		if (link == null)
			return defaultValue;
		return context.getLinkMode().toLink(link, value, css);
	}
	
	protected String toLink(final GCFBrowserCommandUri link, final String value)
	{	return toLink(link, value, "");
	}
	
	protected String toLink(final GCFBrowserCommandUri link, final String value, final String defaultValue)
	{
		if (link == null)
			return defaultValue;
		return context.getLinkMode().toCommandLink(link, value);
	}

}
