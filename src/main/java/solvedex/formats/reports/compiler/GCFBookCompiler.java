package solvedex.formats.reports.compiler;

import solvedex.formats.reports.DataIO;
import solvedex.formats.reports.InputFileSearch;
import solvedex.formats.reports.InputFileSearchWithFilename;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Compiles a ".pubg" file and its included templates.
 */
public class GCFBookCompiler {
	
	/**
	 * parses an entire GC file fragment
	 *
	 * @param body    The contents of the pubg file
	 * @param gcFileNames    GC file catalog
	 * @param rawDataDir    The data files directory
	 * @param reportFragments    For locating report fragment files
	 * @param findTemplate    For loading "include" templates
	 * @param otherContent    Properties reference
	 */
	public GCFBookCompiledStructure parse(List<String> body, String[] gcFileNames, File rawDataDir, InputFileSearchWithFilename reportFragments, InputFileSearch findTemplate, Properties otherContent) throws Exception {
		// The main body is compiled first so its include tags exist before their templates are
		// loaded below.
		final GCFBookCompiledStructure compiledForm = compile(body);
		final GCFBookTagContext context = new GCFBookTagContext(rawDataDir, reportFragments);
		context.getProperties().addAll(otherContent);
		for (String  fileName : gcFileNames) context.addFileName(fileName);
		// Each include gets its own compiled structure; an include inside a template is loaded the
		// same way.
		for (GCFBookIncludeTag include : compiledForm.includes) {
			List<String> body2 = DataIO.loadFile(findTemplate.getInputFile(include.includeTemplateID), false, true);
			include.compiled = compile(body2);
			loadNestedIncludes(include.compiled, findTemplate);
		}
		context.setFileFilters(compiledForm.filefilters);
		// The first listed file that loads becomes the current one; setCurrentFileToFirst does not
		// apply the filters.
		context.setCurrentFileToFirst(true);
		compiledForm.context = context;
		return compiledForm;
	}
	
	private void loadNestedIncludes(GCFBookCompiledStructure compiled, InputFileSearch findTemplate) throws Exception {
		for (GCFBookIncludeTag include : compiled.includes) {
			List<String> body2 = DataIO.loadFile(findTemplate.getInputFile(include.includeTemplateID), false, true);
			include.compiled = compile(body2);
			loadNestedIncludes(include.compiled, findTemplate);
		}
	}
	
	/**
	 * Line numbers are 1-based; any failure is rethrown carrying the line it came from,
	 * overwriting a number set deeper down.
	 */
	private GCFBookCompiledStructure compile(List<String> body) throws Exception {
		final GCFBookCompiledStructure result = new GCFBookCompiledStructure();
		int lineNumber = 0;
		for (final String line : body) {
			lineNumber ++;
			try {
				compileLine(line, result);
			} catch (GCFBookCompilationException e) {
				e.lineNumber = lineNumber;
				throw e;
			} catch (Exception ex) {
				throw new GCFBookCompilationException(lineNumber, ex);
			}
		}
		return result;
	}
	
	public final String START_TAG = "<gcfbook:";
	
	final char[] END_TAG = new char[]{'/', '>'};
	final char[] END_ATTR = new char[]{'"'};

	@SuppressWarnings("unused")
	private StringBuilder loadTagData(String line, int startAt, char[] endStr, boolean careAboutEscapes) throws Exception {
		// Index of a backslash that makes the next character literal; -1 means no escape is
		// pending.
		int escapeChar = -1;
		int matchedValues = 0;
		final StringBuilder result = new StringBuilder();
		for (int i = startAt; i < line.length(); i++) {
			final char c = line.charAt(i);
			// Only the first backslash in a row starts an escape, so "\\" leaves the second one as
			// an escaped literal.
			if (careAboutEscapes && c == '\\' && escapeChar == -1) escapeChar = i;
			// The escaping backslash itself is dropped from the result and resets any partial end
			// match.
			if (escapeChar != i) {
				result.append(c);
				// A character that breaks a partial match starts over, so for "/>" the '>' must
				// follow the '/' and post="</pre>" stays inside the tag.
				if (escapeChar == -1 && c == endStr[matchedValues]) {
					matchedValues ++;
					if (matchedValues == endStr.length) {
						return result;
					}
				} else {
					matchedValues = (escapeChar == -1 && c == endStr[0] ? 1 : 0);
				}
			} else {
				matchedValues = 0;
			}
			// The escape covers exactly one character after the backslash.
			if (i > escapeChar) escapeChar = -1;
		}
		// If the end marker never appears the rest of the line is returned, including no
		// terminator.
		return result;
	}
	
	/**
	 * Skips trailing spaces, then walks back to the previous space; assumes a space precedes the
	 * name, as the tag name always does.
	 */
	private String getNameWorkingBackwardsFromPos(String tagData, int endingPos) {
		while (tagData.charAt(endingPos) == ' ') endingPos --;
		int pos = endingPos;
		while (tagData.charAt(pos) != ' ') pos --;
		return tagData.substring(pos + 1, endingPos + 1);
	}
	
	
	private void parseTag(String tagData, int tagID, GCFBookCompiledStructure out) throws Exception {
		final int pos1 = tagData.indexOf(':');
		// The tag name runs from the colon to the first space, so a tag with no attributes and no
		// space fails here.
		final int pos2 = tagData.indexOf(' ');
		final String name = tagData.substring(pos1 + 1, pos2);
		final GCFPubTagAttributeSet gcfattr = new GCFPubTagAttributeSet();
		int startAt = 0;
		int pos = tagData.indexOf('=', startAt);
		while (pos > -1) {
			final String attrNameStr = getNameWorkingBackwardsFromPos(tagData, pos - 1);
			final AttributeEnum attrName = AttributeEnum.fromName(attrNameStr);
			pos ++;
			while (tagData.charAt(pos) != '"') pos ++;
			pos ++;
			final StringBuilder attr = loadTagData(tagData, pos, END_ATTR, true);
			// The closing quote is the last appended character and is removed.
			final String value = attr.substring(0, attr.length() - 1);
			gcfattr.setAttribute(attrName, value);
			startAt = pos;
			// Continues the search after the value so an '=' inside a quoted value is not taken as
			// a new attribute.
			startAt += attr.length();
			pos = tagData.indexOf('=', startAt);
		}
		final GCFBookTagEnum tag = GCFBookTagEnum.valueOf(name);
		out.add(tag, gcfattr);
	}
	
	private void compileLine(String line, GCFBookCompiledStructure out) throws Exception {
		// Lines shorter than the start tag cannot hold one and are copied through.
		if (line.length() < START_TAG.length()) {
			out.println(line);
			return;
		}
		int startAt = 0;
		int pos = line.indexOf(START_TAG, startAt);
		if (pos == -1) {
			out.println(line);
			return;
		}
		while (pos > -1) {
			out.print(line.substring(startAt, pos));
			// The tag text runs from "<gcfbook:" through "/>", so its length advances startAt past
			// the whole tag.
			final StringBuilder tagData = loadTagData(line, pos, END_TAG, false);
			parseTag(tagData.toString(), out.getNextTagID(), out);
			startAt = pos;
			startAt += tagData.length();
			pos = line.indexOf(START_TAG, startAt);
		}
		// Text after the last tag, or the whole line, always ends with a newline.
		out.println(line.substring(startAt));
	}

	
}
