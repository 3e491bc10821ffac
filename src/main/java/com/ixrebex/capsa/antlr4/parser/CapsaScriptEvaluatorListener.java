/*
 * Receives each evaluated result, then the script's full text with blocks replaced.
 */
package com.ixrebex.capsa.antlr4.parser;

public interface CapsaScriptEvaluatorListener {
    void onEval(String result);

    void onExtractValues(String rawText);
}
