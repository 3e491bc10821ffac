package com.ixrebex.capsa.query.match;

import com.ixrebex.capsa.CapsaNoteData;

/**
 * Used in comparing within a SelectQueryRow query.  This match object takes 
 * in arrays of other queryMatches and is used to match or not match a query
 * based on the various match rules.  
 *
 */
public class QueryMatchBooleanAndOr extends QueryMatch{
	QueryMatchList matches = new QueryMatchList() ;//the list of matches to evaluate in order
	BOOLEANOPERATOR operator ;
	
	public QueryMatchBooleanAndOr(BOOLEANOPERATOR operator, QueryMatch[] matches){
		for (int i = 0; i < matches.length; i++) {
			this.matches.addMatch(matches[i]);
		}
		this.operator = operator ;
	}

	@Override
	public boolean eval(CapsaNoteData capsaNoteHeader) {
		// AND stops at the first false and OR at the first true, and the last evaluated result is
		// returned. An empty list gives false, and NOT always gives false.
		boolean result = false, firstRuleToBreak ;
		switch(operator){
		case AND : firstRuleToBreak = false ; break ; 
		case OR : firstRuleToBreak = true ; break ; 
		default : return false ;
		}
		for (int i = 0; i < matches.getMatches().size(); i++) {
			result = matches.getMatches().get(i).eval(capsaNoteHeader);
			if (result == firstRuleToBreak){//will be true for an OR if any one of the matches are true and for AND if any one of the matches are false
				break;
			}
		}
		return result ;
	}
	
}
