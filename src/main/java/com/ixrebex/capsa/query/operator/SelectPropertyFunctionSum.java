/*
 * Adds up the numbers of the aggregated values into a float total, skipping values that have none,
 * and returns the total as text.
 */
package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class SelectPropertyFunctionSum extends SelectPropertyFunction {
	float total;
	
	/**
	 * Create the SUM(field) aggregation type
	 * @param argument
	 */
	protected SelectPropertyFunctionSum(QueryArgumentBase argument) {
		super(GROUPOPERATOR.SUM, argument);
		total = 0;
	}

	@Override
	protected void aggregateValue(CapsaVariableValue valueToAggregate) {
		if (valueToAggregate.getValueNumber() != null) {
			total = total + valueToAggregate.getValueNumber();
		}
	}

	@Override
	public String returnResult() {
		// Float formatting means that no values give "0.0" and that 2 plus 3 gives "5.0".
		return String.valueOf(total);
	}

	@Override
	public void reset() {
		total = 0;
	}
}
