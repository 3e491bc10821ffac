package com.ixrebex.capsa.query.match;

import com.ixrebex.capsa.CapsaNoteData;

/**
 * Used in comparing within a SelectQueryRow query.  This class returns the opposite
 * of what is found in the class it wraps
 *
 */
public class QueryMatchBooleanNot extends QueryMatch{
	QueryMatch match ;
	
	public QueryMatchBooleanNot(QueryMatch match){
		this.match = match ;
		
	}

	@Override
	public boolean eval(CapsaNoteData capsaNoteHeader) {
		// Always the inverse of the wrapped match for the same note.
		return !match.eval(capsaNoteHeader) ;
	}
}
