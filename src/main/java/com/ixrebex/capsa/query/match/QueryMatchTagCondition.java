package com.ixrebex.capsa.query.match;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

import java.util.ArrayList;

/**
 * 
 * Used in comparing within a SelectQuery query.  This will return true if the 
 * given variable is contained in the notes tags and will return false otherwise.
 * A comparison is made possible by using the ==, <, >, >=, <= operators
 *
 */
public class QueryMatchTagCondition extends QueryMatch{
	
	QueryArgumentBase argument ;
	QUERYOPERATOR operator ;
	
	public QueryMatchTagCondition(QUERYOPERATOR operator, QueryArgumentBase argument){
		this.argument = argument ;
		this.operator = operator ;
	}

	@Override
	public boolean eval(CapsaNoteData capsaNoteHeader) {
		boolean result = false ;
		CapsaVariable argumentValue = extractCapsaVariable(capsaNoteHeader, argument) ;
		// An argument naming a variable the note lacks fails every operator.
		if (argumentValue != null){
			//check to see if the current noteHeader has this variable as a tag
			ArrayList<String> tags = capsaNoteHeader.getNoteTags() ;
			if (operator == QUERYOPERATOR.EX){
				// EX looks up the argument text directly in the tag list, without converting
				// either side.
				result = tags.contains(argumentValue.getValueText()) ;
			}else if (operator == QUERYOPERATOR.NE){
				// NE requires that no tag equals the value, so a note without tags passes.
				result = true ;//result is true until we prove that it fails
				//the != test fails if any of the note tags are equal to the given value
				for (String tag : tags){
					if (compare(tag, QUERYOPERATOR.EQ, argumentValue.getValue(capsaNoteHeader))){
						result = false ;
						break ;
					}
				}
			}else{
				//result is false until proven otherwise
				//the test passes if any of the note tags satisfy the comparison with the given value
				for (String tag : tags){
					// Any single tag that satisfies the operator passes; a note without tags
					// fails.
					if (compare(tag, operator, argumentValue.getValue(capsaNoteHeader))){
						result = true ;
						break ;
					}
				}

			}
		}
		return result  ;
	}
	
	private CapsaVariable extractCapsaVariable(CapsaNoteData capsaNoteHeader, QueryArgumentBase qab){
		CapsaVariable value;
		switch(qab.getType()){
		case CAPSA_VARIABLE : value = capsaNoteHeader.getNoteVars().get(qab.getContent()) ; break ;
		default : value = CapsaVariableValue.create(qab.getContent()) ; break ;
		}
		return value ;
	}
	
	/**
	 * The tag is the left operand, so GT holds when the tag is greater than the value. Ordering
	 * operators compare as CapsaVariableValue, while EX and the text operators compare raw
	 * strings.
	 */
	private boolean compare(String value1, QUERYOPERATOR operator, CapsaVariableValue value2){
		boolean result = true ;
		switch(operator){
		case EQ : result = CapsaVariableValue.create(value1).equals(value2) ; break ;
		case GT : result = (CapsaVariableValue.create(value1)).compareTo(value2) > 0 ; break ;
		case GTE : result = (CapsaVariableValue.create(value1)).compareTo(value2) >= 0 ; break ;
		case LT : result = (CapsaVariableValue.create(value1)).compareTo(value2) < 0 ; break ;
		case LTE : result = (CapsaVariableValue.create(value1)).compareTo(value2) <= 0 ; break ;
		case NE : result = !CapsaVariableValue.create(value1).equals(value2) ; break ;
		case EX : result = value1.equals(value2.getValueText());break ;
		case STARTSWITH : result = value1.startsWith(value2.getValueText()) ; break ;
		case ENDSWITH : result = value1.endsWith(value2.getValueText()) ; break ;
		case CONTAINS : result = value1.contains(value2.getValueText()) ; break ;
		default : result = false ;
		}

		return result ;
	}

}
