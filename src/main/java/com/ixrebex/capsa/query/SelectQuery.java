package com.ixrebex.capsa.query;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.match.QueryMatch;
import com.ixrebex.capsa.query.match.QueryMatchConditionValue;
import com.ixrebex.capsa.query.result.QueryResult;
import com.ixrebex.capsa.utils.CapsaStringUtils;

/**
 * This abstract class provides select query capabilities.  It is not a complete
 * implementation in that it only allows for result aggregation after the query
 * object has been pre-processed.  Property aggregation, selection output values, 
 * and variable grouping need to be implemented by a more specific select queries.
 * An adapter class that implements these methods is {@link SelectQueryValue}
 * 
 *
 */
public abstract class SelectQuery implements Evaluable{
	
	//This is set when the object is created, and can be overridden by calling the setMatch method.
	//If it is never set, then by default all notes will be matched
	QueryMatch match = new QueryMatchConditionValue(true) ;
	/**
	 * Default format used by eval(note); setFormat replaces all three together.
	 */
	protected String prefix, separator, suffix ;
	
	public SelectQuery(String prefix, String separator, String suffix){
		this.prefix = prefix ;
		this.separator = separator ;
		this.suffix = suffix ;
	}
	
	public void setMatch(QueryMatch queryMatch){
		match = queryMatch ;
	}

	/**
	 * Sets the format to prefix + variable content + separator for each
	 * subsequent variable + suffix
	 * @param prefix The text to appear before any returned values
	 * @param separator
	 * @param suffix 
	 */
	public void setFormat(String prefix, String separator, String suffix){
		this.prefix = prefix ;
		this.separator = separator ;
		this.suffix = suffix ;
	}
	
	/**
	 * Evaluate the current query object
	 * @param capsaNoteHeader
	 * @return
	 */
	public String eval(CapsaNoteData capsaNoteHeader){
		// Uses the stored format. The protected overload takes a format for one call without
		// changing these fields.
		return eval(capsaNoteHeader, prefix, separator, suffix) ;
	}

	/**
	 * Evaluate the current query object with the given parameters
	 * @param capsaNoteHeader
	 * @param prefix
	 * @param separator
	 * @param suffix
	 * @return
	 */
	protected String eval(CapsaNoteData capsaNoteHeader, String prefix, String separator, String suffix){
		QueryResult result = getResult(capsaNoteHeader) ;
		StringBuilder stringResult = new StringBuilder() ;
		// Separators go only between results. For example, prefix "[", separator ",", suffix "]"
		// and results a, b give "[a,b]", and no results give "[]".
		stringResult.append(prefix) ; 
		
		for (int i = 0; i < result.size(); i++){
			stringResult.append(result.getResult(i)) ;
			if (i < result.size() - 1){
				stringResult.append(separator) ;
			}
		}
		
		// Unescaping runs on the joined string, so escape sequences in the prefix, separator and
		// suffix are converted too.
		stringResult.append(suffix) ;
		
		//unescape any escape sequences
		return CapsaStringUtils.unescape(stringResult.toString());
	}
	
	/**
	 * Used to retrieve a notes merged value based on the requested variable.
	 * By default this method matches all notes within the notebook
	 * @param capsaNoteHeader
	 * @return
	 */
	public abstract QueryResult getResult(CapsaNoteData capsaNoteHeader);
}
