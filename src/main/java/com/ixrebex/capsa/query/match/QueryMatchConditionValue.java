package com.ixrebex.capsa.query.match;

import com.ixrebex.capsa.CapsaNoteData;

/**
 * Used in comparing within a SelectQueryRow query.  This Match Object stores
 * a static boolean value, which is returned when a match compare is requested
 *
 */
public class QueryMatchConditionValue extends QueryMatch{
	
	boolean value ;
	
	/**
	 * Ignores the note. SelectQuery uses true as its default so that every note matches.
	 */
	public QueryMatchConditionValue(boolean value){
		this.value = value ;
		
	}

	@Override
	public boolean eval(CapsaNoteData capsaNoteHeader) {
		return value ;
	}
}
