/*
 * Wraps one filefilter tag as a named rule set that says, from a raw traffic file's name and
 * header, whether that file is included.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reflect.HeaderMatchRuleSet;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class GCFBookFileFilterTag extends GCFBookTag {
	
	public final String id;
	private final HeaderMatchRuleSet ruleSet;
	
	public GCFBookFileFilterTag(int tagID, GCFPubTagAttributeSet _attr) throws Exception {
		super(GCFBookTagEnum.filefilter, tagID, _attr);
		this.id = _attr.assertAttr(AttributeEnum.id);
		this.ruleSet = new HeaderMatchRuleSet();
		this.ruleSet.addRules(_attr.assertAttr(AttributeEnum.rule));
	}

	@Override
	public boolean isGetOrExec() {return true;}
	
	/**
	 * Delegates entirely to the rule set built from the rule attribute, so the tag holds no
	 * matching logic of its own.
	 */
	public boolean shouldInclude(RawTrafficDataFilename rawTrafficDataFilename, RawTrafficDataHeader header) {
		return ruleSet.shouldInclude(rawTrafficDataFilename, header);
	}
	
}
