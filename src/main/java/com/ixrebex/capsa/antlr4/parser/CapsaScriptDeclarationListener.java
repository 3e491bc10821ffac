/*
 * Receives each variable declaration with its parsed value, and each tag, flagged by whether it
 * appeared in the header.
 */
package com.ixrebex.capsa.antlr4.parser;

import com.ixrebex.capsa.query.value.CapsaVariable;

public interface CapsaScriptDeclarationListener {
    void onFindVar(String varName, CapsaVariable varDefinition, boolean inHeader);
    void onFindTag(String tag, boolean inHeader);
}
