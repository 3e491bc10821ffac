/*
 * Declares no members, so it behaves exactly like its superclass QueryResult.
 */
package com.ixrebex.capsa.query.result;

public class QueryValueResult extends QueryResult {

}
