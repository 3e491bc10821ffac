/*
 * Keeps query matches in insertion order; getMatches returns the live list itself.
 */
package com.ixrebex.capsa.query.match;

import java.util.ArrayList;

public class QueryMatchList{
	
	ArrayList<QueryMatch> queryMatches = new ArrayList<QueryMatch>();
	
	public void addMatch(QueryMatch match){
		queryMatches.add(match) ;
	}
	
	public ArrayList<QueryMatch> getMatches(){
		return queryMatches ;
	}
	
}
