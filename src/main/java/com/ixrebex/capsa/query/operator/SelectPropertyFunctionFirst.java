/*
 * Keeps the text of the first value aggregated since construction or reset, and returns it, or an
 * empty string when nothing was aggregated.
 */
package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class SelectPropertyFunctionFirst extends SelectPropertyFunction {
	String resultValue = null;

	/**
	 * create the FIRST(field) select property
	 * @param value
	 */
	protected SelectPropertyFunctionFirst(QueryArgumentBase value) {
		super(GROUPOPERATOR.FIRST, value);
	}

	@Override
	protected void aggregateValue(CapsaVariableValue valueToAggregate) {
		// Only the first call sets the text, so later values are ignored, including numeric ones,
		// unless getValueText returned null.
		if (resultValue == null) {
			resultValue = valueToAggregate.getValueText();
		}
	}

	@Override
	public String returnResult() {
		if (resultValue == null) {
			resultValue = "";
		}
		return resultValue;
	}

	@Override
	public void reset() {
		resultValue= null;
	}
}
