package com.ixrebex.capsa.query;

/**
 * 
 * Provides evaluation capabilities for objects used in query objects Query objects
 * may recursively use objects that implement this interface to compute functions,
 * operations and retrieve variable values
 *
 */
public interface Evaluable{
}
