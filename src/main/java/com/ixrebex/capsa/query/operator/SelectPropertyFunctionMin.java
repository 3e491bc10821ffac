/*
 * Tracks the smallest aggregated value using CapsaVariableValue.compareTo, which compares numbers
 * when both have one and lower-cased text otherwise, and returns its text.
 */
package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class SelectPropertyFunctionMin extends SelectPropertyFunction {
	CapsaVariableValue result = null;

	/**
	 * Create the MIN(argument) selectproperty
	 * @param argument
	 */
	protected SelectPropertyFunctionMin(QueryArgumentBase argument) {
		super(GROUPOPERATOR.MIN, argument);
		result = null;
	}

	@Override
	protected void aggregateValue(CapsaVariableValue valueToAggregate) {
		// The first value is kept whatever its kind; later values need a number to replace it, so
		// 5, 2, "x", 9 yields 2.
		if (result == null) {
			result = valueToAggregate;
		} else {
			if (valueToAggregate.getValueNumber() != null) {
				if (result.compareTo(valueToAggregate) > 0) {
					result = valueToAggregate;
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
