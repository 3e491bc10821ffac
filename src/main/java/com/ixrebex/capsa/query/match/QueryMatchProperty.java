package com.ixrebex.capsa.query.match;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.value.CapsaVariable;

/**
 * 
 * Used in comparing within a SelectQuery query.  This class examines the given
 * variable's set properties and returns true if it is a match for the given 
 * property value and returns false otherwise.  This compare operator is mainly used
 * for determining if a given variable has a set or null value.  
 *
 */
public class QueryMatchProperty extends QueryMatch{
	String variable ;
	VALUEPROPERTY property ;
	
	public QueryMatchProperty(String var, VALUEPROPERTY property){
		this.variable = var ;
		this.property = property ;
	}

	@Override
	public boolean eval(CapsaNoteData capsaNoteHeader) {
		boolean result = true ;
		//match the given on the property
		CapsaVariable noteValue = capsaNoteHeader.getNoteVars().get(variable) ;
		// NULL holds only when the note has no such variable at all.
		if (property == VALUEPROPERTY.NULL){
			if (noteValue != null){//if its not null, then the given test fails
				result = false ;
			}
		}else{
			// TEXT, NUMBER and DATE need the variable to be present and its value readable in that
			// form. An absent variable fails them.
			if (noteValue != null){
				switch (property){
				case TEXT : if (noteValue.getValue(capsaNoteHeader).getValueText() == null){result = false ;} ; break ;
				case NUMBER : if (noteValue.getValue(capsaNoteHeader).getValueNumber() == null){result = false ;} ; break ;
				case DATE : if (noteValue.getValue(capsaNoteHeader).getValueDate() == null){result = false ;} ; break ;
				default : result = false ;
				}
			}else{
				result = false ;
			}
		}
		return result ;
	}
}
