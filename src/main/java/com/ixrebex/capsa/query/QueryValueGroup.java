/*
 * Holds a row's group-name to group-value pairs, so matched notes with identical pairs compare
 * equal and share a hash key.
 */
package com.ixrebex.capsa.query;

import java.util.HashMap;

public class QueryValueGroup{
	
	HashMap<String, String> group = new HashMap<String, String>() ;//used to compare rows based on their grouping properties
	
	public void addGroupValuePair(String groupName, String groupValue){
		group.put(groupName, groupValue);
	}
	
	@Override
	public boolean equals(Object obj){
		boolean same = false ;
		if (!(obj instanceof QueryValueGroup)){
			same = false ;
		}else{
			QueryValueGroup other = (QueryValueGroup)obj ;
			same = group.equals(other.group) ;
		}
		return same ;
	}
	
	@Override
	public int hashCode(){
		int result = 1 ;
		for (String key : group.keySet()){
			int keyHash = key.hashCode() ;
			result = result + keyHash + group.get(key).hashCode() ;
		}
		return result ;
	}
}
