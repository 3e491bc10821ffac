/*
 * Looks up a named variable among a note's variables and returns its text, substituting an empty
 * value when the name is absent.
 */
package com.ixrebex.capsa.query;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class NoteVariable implements Evaluable{
	String varName ;
	
	public NoteVariable(String varName){
		this.varName = varName ;
	}

	public String eval(CapsaNoteData capsaNoteHeader){
		CapsaVariable cv = capsaNoteHeader.getNoteVars().get(varName) ;
		// A missing variable is replaced with a value created from an empty string, so cv is never
		// null when getValue runs.
		if (cv == null){
			cv = CapsaVariableValue.create("") ;
		}
		return cv.getValue(capsaNoteHeader).getValueText() ;
	}
}
