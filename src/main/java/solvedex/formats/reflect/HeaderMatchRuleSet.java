/*
 * Parses a textual filter into header rules and applies them together. Each comma-separated
 * operand is either one word naming a record kind (VV or SG, in any case) or three words forming a
 * TD comparison with = or <=. Recognised rules are kept in order, and shouldInclude requires every
 * stored rule to match.
 */
package solvedex.formats.reflect;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;

public class HeaderMatchRuleSet {
	private final ArrayList<HeaderMatchRule> operands = new ArrayList<HeaderMatchRule>();
	
	/**
	 * Throws on the first operand that parses to nothing; rules from earlier operands stay added.
	 */
	public void addRules(String rule) throws Exception {
		String[] operandStr = RawFmtUtils.split(rule,',');
		for (String ruleStr : operandStr) {
			HeaderMatchRule rl = addRule(ruleStr);
			if (rl==null)
				throw new Exception("Syntax error in operand "+ruleStr);
		}
	}

	public HeaderMatchRule addRule(String rule) throws Exception {
		HeaderMatchRule result = null;
		// One token means an existence test and three tokens a comparison; any other count leaves
		// result null.
		String[] lor = RawFmtUtils.split(rule.trim(),' ');
		if (lor.length==1) {
			ExistenceOperand exists = new ExistenceOperand();
			exists.thing = lor[0];
			result = exists.toRule();
		} else
		if (lor.length==3) {
			EquationOperand equation = new EquationOperand();
			equation.left = lor[0];
			equation.operator = lor[1];
			equation.right = lor[2];
			result = equation.toRule();
		} 
		// A null result is not stored but is still returned, so addRules can report the operand as
		// a syntax error.
		addRule(result);
		return result;
	}

	
	private void addRule(HeaderMatchRule rule) {
		if (rule==null)
			return;
		operands.add(rule);
	}

	private class ExistenceOperand {
		public String thing;
		
		public HeaderMatchRule toRule() throws Exception {
			if (thing.equalsIgnoreCase("VV"))
				return new HMR_VV();
			else
			if (thing.equalsIgnoreCase("SG"))
				return new HMR_SG();
			return null;
		}
		
	}

	private class EquationOperand {
		public String left, operator, right;
		
		public HeaderMatchRule toRule() throws Exception {
			if (left.equalsIgnoreCase("TD")) 
			{
				if (operator.equalsIgnoreCase("="))
					return new HMR_TD_Eq(right);
				else if (operator.equalsIgnoreCase("<="))
					return new HMR_TD_LTEq(right);
			} 
			return null;
		}
		
	}
	
	/**
	 * An empty rule set accepts every header; the first failing rule ends the check.
	 */
	public boolean shouldInclude(RawTrafficDataFilename rawTrafficDataFilename, RawTrafficDataHeader header) {
		for (HeaderMatchRule op : operands) 
			if (!op.match(header))
				return false;
		return true;
	}

}
