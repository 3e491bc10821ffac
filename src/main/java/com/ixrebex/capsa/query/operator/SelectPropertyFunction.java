package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

/**
 * Every subclass of the abstract class SELECTPROPERTYFUNCTION implements a special SELECT Function like AVG, SUM etc.
 * This abstract class is used for those select properties that have a non string aggregation function. 
 * 
 */

public abstract class SelectPropertyFunction extends SelectProperty {

	/**
	 * @param argument
	 */
	protected SelectPropertyFunction(GROUPOPERATOR type, QueryArgumentBase argument) {
		super(type, argument);
		// Called again because SelectProperty's call came before this class's fields existed.
		// Subclass constructors may reset a third time.
		reset();
	}
	
	/**
	 * Aggregate the value of the SELECTPROPERTY with the value taken from the note, based on the type of function<br>
	 * 
	 * @param capsaNoteHeader note used to determine the value of the SELECTPROPERTY 
	 */
	public void aggregateValue(CapsaNoteData capsaNoteHeader) {
        CapsaVariable cv = null;
        // Only CAPSA_VARIABLE is looked up in the note. Every other type, including NOTE_PROPERTY,
        // treats the content as literal text.
        switch (this.argument.getType()) {
        case CAPSA_VARIABLE:
            cv = capsaNoteHeader.getNoteVars().get(this.argument.getContent());
            break;
        default:
            cv = CapsaVariableValue.create(this.argument.getContent());
            break;
        }
		// A variable the note lacks is skipped entirely, so it neither counts nor changes the
		// result.
		if (cv != null) {
			aggregateValue(cv.getValue(capsaNoteHeader));
		}
	}
	
	/**
	 * Aggregate the value of the SELECTPROPERTY with given value, based on the type of function<br>
	 * 
	 * @param value value to be aggregated 
	 */
	protected abstract void aggregateValue(CapsaVariableValue value);

}
