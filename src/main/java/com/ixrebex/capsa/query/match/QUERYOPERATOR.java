package com.ixrebex.capsa.query.match;

/**
 * The set of operators used in the select query objects
 *
 */
public enum QUERYOPERATOR {
	
	EQ("="),		//equals
	GT(">"),		//greater than
	GTE(">="),	//greater than or equal to
	LT("<"),		//less than
	LTE("<="),	//less than or equal to
	NE("!="),	//not equal
	EX("=="),							//specifically matches the text content
	STARTSWITH("STARTSWITH"),			//text starts with the given value
	ENDSWITH("ENDSWITH"),				//text ends with the given value
	CONTAINS("CONTAINS") ;				//text contains the given value

	private final String text;

	QUERYOPERATOR(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Matches the operator symbol, not the constant name, ignoring case. "startswith" gives
	 * STARTSWITH, while "EQ" gives null.
	 */
	public static QUERYOPERATOR asEnum(String value){

		for (QUERYOPERATOR b : QUERYOPERATOR.values()) {
			if (b.toString().equalsIgnoreCase(value)) {
				return b;
			}
		}
		return null;//not found
	}
}
