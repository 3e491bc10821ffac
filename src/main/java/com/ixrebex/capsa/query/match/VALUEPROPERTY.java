package com.ixrebex.capsa.query.match;

/**
 * Different tests that can be applied to the select clause in an SelectQuery string.
 *
 */
public enum VALUEPROPERTY{
	TEXT("TEXT"),		//tests to see if the given variable has a text representation
	NUMBER("NUMBER"),			//tests to see if the given variable contains a number representation
	DATE("DATE"),				//tests to see if the given variable contains a date
	NULL("NULL") ;				//tests to see if the given variable has a null state

	private final String text;

	VALUEPROPERTY(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Matches the text ignoring case, so "date" gives DATE. Unknown text gives null, which callers
	 * must handle.
	 */
	public static VALUEPROPERTY asEnum(String value){

		for (VALUEPROPERTY b : VALUEPROPERTY.values()) {
			if (b.toString().equalsIgnoreCase(value)) {
				return b;
			}
		}
		return null;//not found
	}
}
