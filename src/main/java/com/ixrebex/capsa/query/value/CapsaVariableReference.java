/*
 * Refers to a value by a query string that is evaluated against a note only when getValue is
 * called.
 */
package com.ixrebex.capsa.query.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrebex.capsa.CapsaNoteData;

public class CapsaVariableReference extends CapsaVariable {

	@JsonProperty("q")
	String query;
	
	/**
	 * Leaves the query empty; Jackson fills it from the "q" property when deserializing.
	 */
	public CapsaVariableReference() {
	    this.query = "";
	}
	
	public static CapsaVariableReference create(String query) {
		// "${a.b}" is stored as "a.b"; text without that wrapper is stored unchanged.
		if (query.startsWith("${") && query.endsWith("}")) {
			return new CapsaVariableReference(query.substring(2,query.length()-1));
		} else {
			return new CapsaVariableReference(query);
		}
	}	
	
	private CapsaVariableReference(String query) {
		this.query = query;
	}
	
	@JsonIgnore
	@Override
	public CapsaVariableValue getValue(CapsaNoteData capsaNoteHeader) {
		// The wrapper is always put back, so both "a.b" and "${a.b}" evaluate as "${a.b}".
		return capsaNoteHeader.evalQuery("${" + query + "}");
	};
	
	@JsonIgnore
	@Override
	public String getValueText() {
		return query;
	};
	
	@Override
	public boolean equals(Object obj) {
	  boolean result = false;
	  if (obj instanceof CapsaVariableReference) {
		  CapsaVariableReference cvr = (CapsaVariableReference)obj;
		  // Two references are equal when their bare query strings match, which agrees with the
		  // inherited hashCode built from getValueText.
		  result = cvr.query.equals(this.query);
	  }
	  return result;
	}

}
