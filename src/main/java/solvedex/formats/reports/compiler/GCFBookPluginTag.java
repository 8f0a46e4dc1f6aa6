/*
 * Runs an external plugin class and places its output in the report. The class named by pluginid
 * is loaded and built once per tag. Each execution picks single mode (current file) or multi mode
 * (all files) from the multi attribute and from what the plugin supports, and has the plugin write
 * a file in its directory. That file is then either copied inline and deleted, or linked to.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.DataIO;
import solvedex.formats.reports.plugin.GCFBookPlugin;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.GCFBookPluginInfo;

import java.io.File;
import java.io.PrintWriter;
import java.util.Set;

public class GCFBookPluginTag extends GCFBookTagExec {

	private final GCFBookPluginFormat format;
	
	public final String formatstr;
	public final String classname;
	private final boolean multi_or_single;
	private final GCFBookPlugin plugin;
	
	public GCFBookPluginTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.plugin, tagID, attr);
		this.classname = attr.assertAttr(AttributeEnum.pluginid);
		this.multi_or_single = attr.getAttribute(AttributeEnum.multi, false);
		this.formatstr = attr.getAttribute(AttributeEnum.format, GCFBookPluginFormat.html.name());
		this.format = GCFBookPluginFormat.valueOf(formatstr);
		// Needs a public no-argument constructor; a class that is not a GCFBookPlugin fails the
		// cast here, while the book is being compiled.
		this.plugin = (GCFBookPlugin) Class.forName(classname).newInstance();
	}
	
	
	class PluginContextAdapter {
		
	}

	@Override
	public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {
		final GCFBookPluginInfo info = plugin.getInfo();
		if (! info.supportedFormats.contains(this.format)) return;
		final GCFBookPluginContext.PluginContextAdapter pluginContext = GCFBookPluginContext.createAdapter();
		// The file name joins the tag's order of appearance with the format.
		final File plugin_output = new File(context.getPluginDir(classname), context.currentTag.getOrderOfAppearance() + "." +format);
		// If the plugin does not support the requested mode, neither branch runs and nothing is
		// written.
		if (!multi_or_single && info.isSingle) {
			try {
				pluginContext.set(format,  context.incPluginCount(classname, format), context.currentTag.attr);
				plugin.single(context.currentFile.file(), plugin_output, pluginContext.getContext());
				if (plugin_output.exists()) { 
					if (format.isInlineOrDownload) {
						DataIO.copyTo(plugin_output, out);
					} else { 
						final String label = attr.getAttribute(AttributeEnum.title, plugin_output.getName());
						out.println("<a href=\""+plugin_output.getName()+"\">"+label+"</a>");
					}
				}
			} finally {
				// Inline output is deleted even when the plugin throws; linked output stays, since
				// the link points at it.
				if (format.isInlineOrDownload) plugin_output.delete();
			}
		} else if (multi_or_single && info.isMulti) {
			try {
				pluginContext.set(format, context.incPluginCount(classname, format), attr);
				plugin.multi(context.allFiles(), plugin_output, pluginContext.getContext());
				if (plugin_output.exists()) { 
					if (format.isInlineOrDownload) {
						DataIO.copyTo(plugin_output, out);
					} else { 
						final String label = attr.getAttribute(AttributeEnum.title, plugin_output.getName());
						out.println("<a href=\""+plugin_output.getName()+"\">"+label+"</a>");
					}
				}
			} finally {
				if (format.isInlineOrDownload) plugin_output.delete();
			}
		}
	}
	
	@Override
	public void setHeaders(GCFBookTagContext context, Set<String> result) {
		plugin.setHeaders(format, result, attr);
	}
	
}
