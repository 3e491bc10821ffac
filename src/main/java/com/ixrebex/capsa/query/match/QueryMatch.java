package com.ixrebex.capsa.query.match;

import com.ixrebex.capsa.CapsaNoteData;

/**
 * Defines the interface for other query match classes.  This is the base
 * query match class where query matches can be used to help make decisions or 
 * perform comparison operations during query operations
 *
 */
public abstract class QueryMatch {
	/**
	 * Decides whether one note is included; it is evaluated once per note.
	 */
	public abstract boolean eval(CapsaNoteData capsaNoteHeader) ;
}
