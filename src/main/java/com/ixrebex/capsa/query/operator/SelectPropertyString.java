package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;

public class SelectPropertyString extends SelectProperty {
	/**
	 * Create a SELECT property based on Constant
	 * @param value Constant value
	 */
	public SelectPropertyString(QueryArgumentBase value) {
		// Edge quotes are stripped twice more, here and in the QueryArgumentBase constructor. The
		// type is re-derived as BOOLEAN or LITERAL, dropping the incoming type.
		super(GROUPOPERATOR.CONSTANT, new QueryArgumentBase(value.getContent().replaceAll("^\"|\"$", "")));
	}

	@Override
	public String returnResult() {
		return String.valueOf(argument.getContent());
	}

	/**
	 * A constant holds no state, so there is nothing to reset.
	 */
	@Override
	public void reset() {
	}
}
