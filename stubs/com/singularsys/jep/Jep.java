// Stand-in for com.singularsys.jep.Jep (Jep expression parser, not served): hands parsing and evaluating on to org.nfunk.jep.JEP.
package com.singularsys.jep;

import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;

public class Jep {
	private final JEP jep = new JEP();
	private Node top;

	public Jep() {
		jep.addStandardFunctions();
		jep.addStandardConstants();
	}

	public void setImplicitMul(boolean value) {
		jep.setImplicitMul(value);
	}

	public void setAllowUndeclared(boolean value) {
		jep.setAllowUndeclared(value);
	}

	public void addVariable(String name, double value) {
		jep.addVariable(name, value);
	}

	public void addVariable(String name, Object value) {
		jep.addVariable(name, value);
	}

	/**
	 * Returns nothing here, while Jep's parse returns the parsed Node.
	 */
	public void parse(String expression) throws ParseException {
		try {
			top = jep.parse(expression);
		} catch (org.nfunk.jep.ParseException ex) {
			top = null;
			throw new ParseException(ex.getMessage());
		}
	}

	/** Значение последнего разобранного выражения (Double или Boolean); имена без значения - по одному в строке. */
	public Object evaluate() throws EvaluationException {
		if (top == null)
			throw new EvaluationException("No expression parsed");
		StringBuilder unknown = new StringBuilder();
		collectUnset(top, unknown);
		if (unknown.length() > 0)
			throw new EvaluationException(unknown.toString());
		try {
			return jep.evaluate(top);
		} catch (org.nfunk.jep.ParseException ex) {
			throw new EvaluationException(ex.getMessage());
		}
	}

	private static void collectUnset(Node node, StringBuilder unknown) {
		if (node instanceof ASTVarNode) {
			ASTVarNode var = (ASTVarNode) node;
			String line = "Unrecognized symbol \"" + var.getName() + "\"\n";
			if (var.getVar().getValue() == null && unknown.indexOf(line) < 0)
				unknown.append(line);
		}
		for (int i = 0; i < node.jjtGetNumChildren(); i++)
			collectUnset(node.jjtGetChild(i), unknown);
	}
}
