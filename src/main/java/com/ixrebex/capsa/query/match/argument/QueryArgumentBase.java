package com.ixrebex.capsa.query.match.argument;

import com.ixrebex.capsa.query.value.VALUETYPE;

public class QueryArgumentBase {
	String content;
	VALUETYPE type;

	/**
	 * Create a querymatchargument of a certain type
	 * @param content
	 * @param type
	 */
	public QueryArgumentBase(String content, VALUETYPE type) {
		this.type = type;
		// Strips at most one double quote from each end, so "\"a\"b\"" becomes a\"b. Null content
		// throws.
		this.content = content.replaceAll("^\"|\"$", "");
	}

	/**
	 * create a QueryMatchArgument, based on content.
	 * If the content is a BOOLEAN, this type is set
	 * If the content is not a boolean, type LITERAL is set
	 * @param content
	 */
	public QueryArgumentBase(String content) {
		this.content = content.replaceAll("^\"|\"$", "");
		// Tests the unstripped content, so a quoted "\"true\"" stays LITERAL.
		if (content.equals("true") || content.equals("false")) {
			this.type = VALUETYPE.BOOLEAN;
		} else {
			this.type = VALUETYPE.LITERAL;
		}
	}
	
	public String getContent() {
		return content;
	}
	
	public VALUETYPE getType() {
		return type;		
	}		
}
