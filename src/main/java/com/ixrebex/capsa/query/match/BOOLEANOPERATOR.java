package com.ixrebex.capsa.query.match;

/**
 * A set of boolean operators used in the select query object
 *
 */
public enum BOOLEANOPERATOR{
	OR("OR"),
	AND("AND"),
	NOT("NOT");

	private final String text;

	BOOLEANOPERATOR(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns the keyword text, which equals the constant name.
		return text;
	}
}
