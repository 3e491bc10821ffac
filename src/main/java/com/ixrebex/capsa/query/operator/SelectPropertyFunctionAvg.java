/*
 * Averages the numeric values passed in through SelectPropertyFunction.aggregateValue, keeping a
 * running float total and a count that reset sets back to zero.
 */
package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class SelectPropertyFunctionAvg extends SelectPropertyFunction {
	int number;
	float total;

	/**
	 * Create the AVG(field) property
	 */
	protected SelectPropertyFunctionAvg(QueryArgumentBase argument) {
		super(GROUPOPERATOR.AVG, argument);
	}

	@Override
	protected void aggregateValue(CapsaVariableValue value) {
		if (value.getValueNumber() != null) {
			total = total + value.getValueNumber();
			number = number + 1;
		}
	}

	@Override
	public String returnResult() {
		// With no numeric values, the count itself is returned, giving "0"; otherwise a total of 7
		// over 2 values returns "3.5".
		if (number == 0) {
			return String.valueOf(number);
		} else {
			return String.valueOf(total/number);
		}
	}

	@Override
	public void reset() {
		total = 0;
		number = 0;
	}
}
