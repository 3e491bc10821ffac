package com.ixrebex.capsa.query.operator;

import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;

 public abstract class SelectProperty {
	protected QueryArgumentBase argument;
	protected GROUPOPERATOR type; 
	
	/**
	 * @param type
	 * @param value
	 */
	protected SelectProperty(GROUPOPERATOR type, QueryArgumentBase value) {
		this.argument = value;
		this.type = type;
		// Runs before subclass field initializers, which then overwrite what reset() set. A
		// subclass's field initial values must agree with its reset().
		reset();
	}
	
	@Override
	public SelectProperty clone() {
		// Builds a fresh, reset instance sharing the same argument object. Accumulated totals or
		// results are not carried over.
		return SelectProperty.create(type, this.argument);
	}
	
	/**
	 * Create a SelectProperty of the given type
	 * @param operator the type of SELECTPROPERTY that needs to be created
	 * @param value the argument to SELECTPROPERTY, can be a literal or a property 
	 * @return the new SelectProperty, or null if the operator is null
	 */
	public static SelectProperty create(GROUPOPERATOR operator, QueryArgumentBase value) {
		// Stays null when operator is null, so callers must check the result.
		SelectProperty newProp = null;
		if (operator != null) {
		switch (operator) {
		    	case SUM:  	
		    		newProp = new SelectPropertyFunctionSum(value);
		    		break;
                case AVG:
                    newProp = new SelectPropertyFunctionAvg(value);
                    break;
                case FIRST:
                    newProp = new SelectPropertyFunctionFirst(value);
                    break;
                case LAST:
                    newProp = new SelectPropertyFunctionLast(value);
                    break;
                case MAX:
                    newProp = new SelectPropertyFunctionMax(value);
                    break;
                case MIN:
                    newProp = new SelectPropertyFunctionMin(value);
                    break;
                case ADDTOSET:
                    newProp = new SelectPropertyGroup(value);
                    break;
                // CONSTANT yields a plain text property, not an aggregating function.
                case CONSTANT:
                    newProp = new SelectPropertyString(value);
                    break;
                default:
                    break;
		    	}
		}
		return newProp;
	}
	
	/**
	 * set the private fields to the starting value
	 * Needs to be implemented by every subclass of SELECTPROPERTY
	 */
	public abstract void reset();

	/**
	 * returns the result of the select property
	 * 
	 * @return the result as text
	 */
	public abstract String returnResult();
}
