/*
 * Contract for a part that supplies one section string to a query being built.
 */
package com.ixrebex.capsaandroid.interfaces;

public interface QueryConstructorSection {

    /**
     * Property=Operator(spaceOfValues)
     */
    public String getQuerySectionString();

}
