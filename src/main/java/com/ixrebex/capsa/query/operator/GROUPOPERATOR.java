package com.ixrebex.capsa.query.operator;

 /**
 * GROUPOPERATOR is an enum representing operators that are used in
 * a SELECT LIST in a SELECT STATEMENT. These operators are related 
 * group operators, like SUM, AVG, MIN, MAX
 */
public enum GROUPOPERATOR {
	ADDTOSET("ADDTOSET"), // like distinct
	FIRST("FIRST"),
	LAST("LAST"),
	MAX("MAX"),
	MIN("MIN"),
	AVG("AVG"),
	SUM("SUM"),
	CONSTANT("CONSTANT");
	
    private final String text;

	private GROUPOPERATOR(String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text;
    }
    
    /**
     * Matches case-insensitively, e.g. "sum" gives SUM. Returns null for null or unknown text,
     * never throws.
     */
    public static GROUPOPERATOR fromString(String text) {
        if (text != null) {
          for (GROUPOPERATOR groupoperator : GROUPOPERATOR.values()) {
            if (text.equalsIgnoreCase(groupoperator.text)) {
              return groupoperator;
            }
          }
        }
        return null;
      }
}
