/*
 * Lists the kinds of value a query argument can take, such as literal, boolean or variable, each
 * with a lowercase name from toString.
 */
package com.ixrebex.capsa.query.value;

public enum VALUETYPE {
	LITERAL("literal"),
	BOOLEAN("boolean"),
	CAPSA_VARIABLE("capsavariable"),
	NOTE_PROPERTY("noteproperty"),
	DATE("date"),
	CALC ("calc");

    private final String text;

	private VALUETYPE(String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text;
    }

}
