/*
 * Tracks the largest aggregated value using CapsaVariableValue.compareTo, which compares numbers
 * when both sides have one and lower-cased text otherwise, and returns that value's text.
 */
package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class SelectPropertyFunctionMax extends SelectPropertyFunction {
	CapsaVariableValue result = null;
	/**
	 * Create the MAX(argument) select property
	 * @param argument
	 */
	protected SelectPropertyFunctionMax(QueryArgumentBase argument) {
		super(GROUPOPERATOR.MAX, argument);
		result = null;
	}

	@Override
	protected void aggregateValue(CapsaVariableValue value) {
		// The first value is kept whatever its kind; after that, only values with a number can
		// replace it, so 3, "x", 7 yields 7.
		if (result == null) {
			result=value;
		} else {
			if (value.getValueNumber() != null) {
				if (result.compareTo(value) <0) {
					result = value;
				}
			}		
		}
	}

	@Override
	public String returnResult() {
        // With no values since reset, an empty value yields "".
        if (result == null) {
            result = CapsaVariableValue.create("");
        }
        return String.valueOf(result.getValueText());
	}

	@Override
	public void reset() {
		result = null;
	}

}
