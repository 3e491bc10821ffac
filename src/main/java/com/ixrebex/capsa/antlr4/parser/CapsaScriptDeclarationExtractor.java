/*
 * Collects variable and tag declarations during an ANTLR walk of a Capsa script and reports each
 * one to a CapsaScriptDeclarationListener. The value callbacks store a CapsaVariable for each
 * parse node, and exitVarDeclaration reads the one stored on its value child, which the walk has
 * already exited. The inHeader flag is raised between enterHeader and exitHeader and is passed
 * with every report.
 */
package com.ixrebex.capsa.antlr4.parser;

import com.ixrebex.capsa.antlr4.CapsaParser;
import com.ixrebex.capsa.antlr4.CapsaParserBaseListener;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableReference;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeProperty;

public class CapsaScriptDeclarationExtractor extends CapsaParserBaseListener {

    /**
     * Holds the value built for each declaration-value node until the enclosing declaration reads
     * it.
     */
    ParseTreeProperty<CapsaVariable> variables;
    CapsaScriptDeclarationListener csdl;
    CommonTokenStream tokens;
    boolean inHeader = false;

    public CapsaScriptDeclarationExtractor(CommonTokenStream tokens, CapsaScriptDeclarationListener capsaScriptDeclarationListener) {
        variables = new ParseTreeProperty<CapsaVariable>();

        this.csdl = capsaScriptDeclarationListener;
        this.tokens = tokens;
    }

    public void setVariable(ParseTree node, CapsaVariable variable) {
        variables.put(node, variable);
    }

    public CapsaVariable getVariable(ParseTree node) {
        return variables.get(node);
    }

    @Override
    public void exitVarDeclaration(CapsaParser.VarDeclarationContext ctx) {
        if (csdl != null) {
            String varDeclaration = ctx.CAPSAVARIABLEDECLARATION().getText();
            // Dropping the token's first and last characters gives the name. The value can be null
            // if no callback stored one, for example a reference block holding neither an
            // evaluable nor a query.
            csdl.onFindVar(varDeclaration.substring(1, varDeclaration.length() - 1), getVariable(ctx.var_declaration_value()), this.inHeader);
        }
    }

    @Override
    public void exitTagListDeclaration(CapsaParser.TagListDeclarationContext ctx) {
        if (csdl != null) {
            // split drops trailing empty pieces and the check skips blank ones, so ":a: :b"
            // reports "a" and "b"; the pieces it keeps are passed untrimmed.
            String[] tags = ctx.TAGSDECLARATION().getText().split(":");
            for (String tag : tags) {
                if (!tag.trim().equals("")) {
                    csdl.onFindTag(tag, this.inHeader);
                }
            }
        }
    }


    @Override
    public void exitVarValue(CapsaParser.VarValueContext ctx) {
        setVariable(ctx, CapsaVariableValue.create(ctx.DECLARABLEVALUE().getText()));
    }

    @Override
    public void exitVarQuotedString(CapsaParser.VarQuotedStringContext ctx) {
        String string = ctx.STRING().getText();
        // Strips the surrounding quotes, so "\"hi\"" becomes hi and "\"\"" becomes an empty
        // string.
        if (string.length() >= 2) {
            string = string.substring(1, string.length() - 1);
        }
        setVariable(ctx, CapsaVariableValue.create(string));
    }

    @Override
    public void exitVarReference(CapsaParser.VarReferenceContext ctx) {
        // Stores the block's source text, unevaluated, from its start token to its stop token,
        // including any off-channel tokens between them; if a query is also present, its text
        // replaces this one.
        if (ctx.eval_block().evaluable() != null) {
            setVariable(ctx, CapsaVariableReference.create(tokens.getText(ctx.eval_block().evaluable().start, ctx.eval_block().evaluable().stop)));
        }

        if (ctx.eval_block().query() != null) {
            setVariable(ctx, CapsaVariableReference.create(tokens.getText(ctx.eval_block().query().start, ctx.eval_block().query().stop)));
        }
    }

    @Override
    public void enterHeader(CapsaParser.HeaderContext ctx) {
        this.inHeader = true;
    }

    @Override
    public void exitHeader(CapsaParser.HeaderContext ctx) {
        this.inHeader = false;
    }

}
