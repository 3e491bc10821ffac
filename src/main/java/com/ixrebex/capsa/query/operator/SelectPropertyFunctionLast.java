/*
 * Keeps the text of the most recently aggregated value, overwriting it on each call, and returns
 * it, or an empty string when none arrived since reset.
 */
package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

public class SelectPropertyFunctionLast extends SelectPropertyFunction {
	String resultValue = null;

	/**
	 * Create the LAST(arg} selectpropertyfunction
	 * @param value
	 */
	protected SelectPropertyFunctionLast(QueryArgumentBase value) {
		super(GROUPOPERATOR.LAST, value);
	}

	@Override
	protected void aggregateValue(CapsaVariableValue valueToAggregate) {
		this.resultValue = valueToAggregate.getValueText();
	}

	@Override
	public String returnResult() {
		// A null result is replaced by an empty string before returning, so callers get text.
		if (resultValue == null) {
			resultValue = "";
		}
		return resultValue;
	}

	@Override
	public void reset() {
		resultValue = null;
	}
}
