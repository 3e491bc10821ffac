package com.ixrebex.capsa.query.match;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

/**
 * Used in comparing within a SelectQueryRow query.  Generally used in a
 * Query on the WHERE operator, this class will return true if the given comparison 
 * is true, and will return false otherwise.
 *
 */
public class QueryMatchCondition extends QueryMatch{
	
	String variable ;
	QueryArgumentBase second ;
	QUERYOPERATOR operator ;
	
	public QueryMatchCondition(String variable, QUERYOPERATOR operator, QueryArgumentBase second){
		this.variable = variable ;
		this.second = second ;
		this.operator = operator ;
	}

	@Override
	public boolean eval(CapsaNoteData capsaNoteHeader) {
		boolean result = false ;
		CapsaVariable noteValue = capsaNoteHeader.getNoteVars().get(variable) ;
		CapsaVariable argumentValue = extractCapsaVariable(capsaNoteHeader, second) ;
		// A variable missing on either side makes every operator, including NE, return false.
		if (noteValue != null && argumentValue != null){
			result = CapsaVariable.compare(noteValue.getValue(capsaNoteHeader), operator, argumentValue.getValue(capsaNoteHeader)) ;
		}
		return result ;
	}
	
	/**
	 * A CAPSA_VARIABLE argument names a note variable and may come back null. Any other type is
	 * used as literal text.
	 */
	private CapsaVariable extractCapsaVariable(CapsaNoteData capsaNoteHeader, QueryArgumentBase qab){
		CapsaVariable value;
		switch(qab.getType()){
		case CAPSA_VARIABLE : value = capsaNoteHeader.getNoteVars().get(qab.getContent()) ; break ;
		default : value = CapsaVariableValue.create(qab.getContent()) ; break ;
		}
		return value ;
	}

}
