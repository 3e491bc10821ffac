/*
 * Evaluates Capsa SELECT queries and eval blocks during an ANTLR walk and hands the results to a
 * CapsaScriptEvaluatorListener. Values flow bottom-up through four ParseTreeProperty maps. Leaf
 * callbacks store QueryArgumentBase arguments, comparisons and boolean operators combine them into
 * QueryMatch trees, and select properties become SelectProperty objects that are gathered into a
 * SelectQueryValue. exitQuery then assembles that query and evaluates it against the note data.
 * Each eval block replaces its own source range in a TokenStreamRewriter, and the extract
 * callbacks emit the rewritten text, so every parent relies on its children having exited first in
 * a depth-first walk.
 */
package com.ixrebex.capsa.antlr4.parser;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.antlr4.CapsaParser;
import com.ixrebex.capsa.antlr4.CapsaParserBaseListener;
import com.ixrebex.capsa.query.Evaluable;
import com.ixrebex.capsa.query.NoteVariable;
import com.ixrebex.capsa.query.SelectQuery;
import com.ixrebex.capsa.query.SelectQueryValue;
import com.ixrebex.capsa.query.match.BOOLEANOPERATOR;
import com.ixrebex.capsa.query.match.QUERYOPERATOR;
import com.ixrebex.capsa.query.match.QueryMatch;
import com.ixrebex.capsa.query.match.QueryMatchBooleanAndOr;
import com.ixrebex.capsa.query.match.QueryMatchBooleanNot;
import com.ixrebex.capsa.query.match.QueryMatchCondition;
import com.ixrebex.capsa.query.match.QueryMatchConditionValue;
import com.ixrebex.capsa.query.match.QueryMatchProperty;
import com.ixrebex.capsa.query.match.QueryMatchTagCondition;
import com.ixrebex.capsa.query.match.VALUEPROPERTY;
import com.ixrebex.capsa.query.match.argument.QueryArgumentBase;
import com.ixrebex.capsa.query.operator.GROUPOPERATOR;
import com.ixrebex.capsa.query.operator.SelectProperty;
import com.ixrebex.capsa.query.operator.SelectPropertyString;
import com.ixrebex.capsa.query.value.VALUETYPE;
import com.ixrebex.capsa.utils.ISO8601DateParser;

import java.util.ArrayList;
import java.util.Calendar;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenStreamRewriter;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeProperty;

public class CapsaScriptEvaluatorSELECT extends CapsaParserBaseListener {

    private ParseTreeProperty<QueryMatch> matches;
    private ParseTreeProperty<SelectProperty> selectProperties;
    private ParseTreeProperty<QueryArgumentBase> arguments;
    private ParseTreeProperty<Evaluable> evaluables;
    private TokenStreamRewriter rewriter;
    private CapsaNoteData capsaNoteHeader;
    private CapsaScriptEvaluatorListener csel;
    /**
     * Holds the three strings later passed in order to setFormat; the most recent format clause
     * wins, and they are applied only to a query that has its own format clause.
     */
    private String[] format;
    /**
     * Static, so it is shared by every instance; a name found here when exitNote_variable runs
     * yields "ERROR" instead of being evaluated.
     */
    private static ArrayList<String> referencedVars = new ArrayList<String>();

    public CapsaScriptEvaluatorSELECT(CommonTokenStream tokens, CapsaNoteData capsaNoteHeader, CapsaScriptEvaluatorListener csel) {
        matches = new ParseTreeProperty<QueryMatch>();
        arguments = new ParseTreeProperty<QueryArgumentBase>();
        selectProperties = new ParseTreeProperty<SelectProperty>();
        evaluables = new ParseTreeProperty<Evaluable>();
        // Records replacements over the shared token stream without altering it; getText applies
        // them on demand.
        rewriter = new TokenStreamRewriter(tokens);
        this.capsaNoteHeader = capsaNoteHeader;
        this.csel = csel;
        format = new String[3];
    }

    public void setQueryValue(ParseTree node, QueryMatch value) {
        matches.put(node, value);
    }

    public QueryMatch getQueryValue(ParseTree node) {
        return matches.get(node);
    }

    public void setArgumentValue(ParseTree node, QueryArgumentBase value) {
        arguments.put(node, value);
    }

    public QueryArgumentBase getArgumentValue(ParseTree node) {
        return arguments.get(node);
    }

    public void setSelectValue(ParseTree node, SelectProperty value) {
        selectProperties.put(node, value);
    }

    public SelectProperty getSelectValue(ParseTree node) {
        return selectProperties.get(node);
    }

    public void setEvaluable(ParseTree node, Evaluable value) {
        evaluables.put(node, value);
    }

    public Evaluable getEvaluable(ParseTree node) {
        return evaluables.get(node);
    }

    @Override
    public void exitBoolean_expression(CapsaParser.Boolean_expressionContext ctx) {
        setQueryValue(ctx, getQueryValue(ctx.or_expression()));
    }

    @Override
    public void exitOr_expression(CapsaParser.Or_expressionContext ctx) {
        // A single operand passes through unwrapped, while "a OR b OR c" becomes one OR node over
        // three matches, in source order.
        if (ctx.and_expression().size() == 1) {
            setQueryValue(ctx, getQueryValue(ctx.and_expression(0)));
        } else {
            QueryMatch[] matches = new QueryMatch[ctx.and_expression().size()];
            for (int i = 0; i < ctx.and_expression().size(); i++) {
                matches[i] = getQueryValue(ctx.and_expression(i));
            }
            QueryMatchBooleanAndOr qmb = new QueryMatchBooleanAndOr(BOOLEANOPERATOR.OR, matches);
            setQueryValue(ctx, qmb);
        }
    }

    @Override
    public void exitAnd_expression(CapsaParser.And_expressionContext ctx) {
        // Same shape as the OR case: one operand passes through, and two or more are wrapped in a
        // single AND node.
        if (ctx.not_expression().size() == 1) {
            setQueryValue(ctx, getQueryValue(ctx.not_expression(0)));
        } else {
            QueryMatch[] matches = new QueryMatch[ctx.not_expression().size()];
            for (int i = 0; i < ctx.not_expression().size(); i++) {
                matches[i] = getQueryValue(ctx.not_expression(i));
            }
            QueryMatchBooleanAndOr qmb = new QueryMatchBooleanAndOr(BOOLEANOPERATOR.AND, matches);
            setQueryValue(ctx, qmb);
        }

    }

    @Override
    public void exitNot_expression(CapsaParser.Not_expressionContext ctx) {
        // Without NOT the comparison's match passes through unchanged; with it, the match is
        // wrapped in a negation.
        if (ctx.NOT() == null) {
            setQueryValue(ctx, getQueryValue(ctx.boolean_comparison()));
        } else {
            QueryMatchBooleanNot qmbn = new QueryMatchBooleanNot(getQueryValue(ctx.boolean_comparison()));
            setQueryValue(ctx, qmbn);
        }
    }

    @Override
    public void exitComparison(CapsaParser.ComparisonContext ctx) {
        QUERYOPERATOR operator = QUERYOPERATOR.asEnum(ctx.COMPARATOR().getText());
        // Child 0 is the left operand and child 2 the right, with the comparator at child 1; only
        // the left operand's content string is kept, while the right keeps its full argument
        // including its type.
        QueryMatchCondition qmc = new QueryMatchCondition(getArgumentValue(ctx.getChild(0)).getContent(), operator, getArgumentValue(ctx.getChild(2)));
        setQueryValue(ctx, qmc);
    }

    @Override
    public void exitTagComparison(CapsaParser.TagComparisonContext ctx) {
        QUERYOPERATOR operator = QUERYOPERATOR.asEnum(ctx.COMPARATOR().getText());

        // Child 2 is the argument, a value or a $variable, as in exitComparison.
        QueryMatchTagCondition qmtc = new QueryMatchTagCondition(operator, getArgumentValue(ctx.getChild(2)));
        setQueryValue(ctx, qmtc);
    }

    @Override
    public void exitPropertyComparison(CapsaParser.PropertyComparisonContext ctx) {
        VALUEPROPERTY property = VALUEPROPERTY.asEnum(ctx.var_property().getText());
        // Pairs the content of child 0 with the property named by var_property, which is mapped to
        // an enum by its text.
        QueryMatchProperty qmp = new QueryMatchProperty(getArgumentValue(ctx.getChild(0)).getContent(), property);
        setQueryValue(ctx, qmp);
    }

    @Override
    public void exitBooleanResult(CapsaParser.BooleanResultContext ctx) {
        // Boolean.valueOf returns true only for "true" in any letter case; every other text gives
        // false.
        boolean value = Boolean.valueOf(ctx.BOOLEAN().getText());
        QueryMatchConditionValue qmcv = new QueryMatchConditionValue(value);
        setQueryValue(ctx, qmcv);
    }

    @Override
    public void exitBooleanExpression(CapsaParser.BooleanExpressionContext ctx) {
        QueryMatch qm = getQueryValue(ctx.boolean_expression());
        setQueryValue(ctx, qm);
    }

    @Override
    public void exitWhere_clause(CapsaParser.Where_clauseContext ctx) {

    }

    @Override
    public void exitSelectPropertyFunction(CapsaParser.SelectPropertyFunctionContext ctx) {
        String function = ctx.function_aggregation().function_aggregation_name().getText();

        GROUPOPERATOR operator = GROUPOPERATOR.fromString(function);

        // Uses the argument stored on child 2 of the aggregation node as the operand of the named
        // group operator.
        SelectProperty spf = SelectProperty.create(operator, getArgumentValue(ctx.function_aggregation().getChild(2)));

        setSelectValue(ctx, spf);
    }

    @Override
    public void exitSelectPropertyEvaluable(CapsaParser.SelectPropertyEvaluableContext ctx) {
        SelectPropertyString sps = new SelectPropertyString(getArgumentValue(ctx.evaluable()));
        setSelectValue(ctx, sps);
    }

    @Override
    public void exitSelectPropertyVariable(CapsaParser.SelectPropertyVariableContext ctx) {
        QueryArgumentBase qab = getArgumentValue(ctx.capsa_variable());
        // A bare variable with no function is grouped with ADDTOSET by default, as are note
        // properties below.
        GROUPOPERATOR operator = GROUPOPERATOR.ADDTOSET;
        SelectProperty spf = SelectProperty.create(operator, qab);
        setSelectValue(ctx, spf);
    }

    @Override
    public void exitSelectPropertyNote(CapsaParser.SelectPropertyNoteContext ctx) {
        QueryArgumentBase qab = getArgumentValue(ctx.note_property());
        GROUPOPERATOR operator = GROUPOPERATOR.ADDTOSET;
        SelectProperty spf = SelectProperty.create(operator, qab);
        setSelectValue(ctx, spf);
    }

    @Override
    public void exitEvalConstant(CapsaParser.EvalConstantContext ctx) {
        QueryArgumentBase qab = new QueryArgumentBase(ctx.CONSTANTVALUE().getText());
        setArgumentValue(ctx, qab);
    }

    @Override
    public void exitEvalString(CapsaParser.EvalStringContext ctx) {
        String string = ctx.STRING().getText();
        // Quotes are stripped only from tokens longer than two characters: "\"ab\"" becomes ab,
        // while a two-character token is kept whole.
        if (string.length() > 2) {
            string = string.substring(1, string.length() - 1);
        }
        QueryArgumentBase qab = new QueryArgumentBase(string);
        setArgumentValue(ctx, qab);
    }

    @Override
    public void exitEvalNoteVariable(CapsaParser.EvalNoteVariableContext ctx) {
        setArgumentValue(ctx, getArgumentValue(ctx.note_variable()));
    }

    @Override
    public void exitEvalFunction(CapsaParser.EvalFunctionContext ctx) {
        setArgumentValue(ctx, getArgumentValue(ctx.function()));
    }

    @Override
    public void exitFunctionNow(CapsaParser.FunctionNowContext ctx) {
        // NOW gives a full date-time, DATE only the date, and TIME only the time; all three read
        // the current default-zone clock when the node exits and are typed DATE.
        Calendar today = Calendar.getInstance();
        String stringDate = ISO8601DateParser.format(today);
        QueryArgumentBase qab = new QueryArgumentBase(stringDate, VALUETYPE.DATE);
        setArgumentValue(ctx, qab);
    }

    @Override
    public void exitFunctionDate(CapsaParser.FunctionDateContext ctx) {
        Calendar today = Calendar.getInstance();
        String stringDate = ISO8601DateParser.formatDate(today);
        QueryArgumentBase qab = new QueryArgumentBase(stringDate, VALUETYPE.DATE);
        setArgumentValue(ctx, qab);
    }

    @Override
    public void exitFunctionTime(CapsaParser.FunctionTimeContext ctx) {
        Calendar today = Calendar.getInstance();
        String stringDate = ISO8601DateParser.formatTime(today);
        QueryArgumentBase qab = new QueryArgumentBase(stringDate, VALUETYPE.DATE);
        setArgumentValue(ctx, qab);
    }

    @Override
    public void enterNote_variable(CapsaParser.Note_variableContext ctx) {
        String varName = ctx.NOTEVARIABLE().getText().substring(1);
        if (referencedVars.contains(varName)) {
            System.out.println();
        }
    }

    @Override
    public void exitNote_variable(CapsaParser.Note_variableContext ctx) {
        // Drops the leading character of the token to get the name.
        String varName = ctx.NOTEVARIABLE().getText().substring(1);

        if (!referencedVars.contains(varName)) {
            // The name stays in the shared list only while nv.eval runs, then it is removed; a
            // name already present takes the else branch.
            referencedVars.add(varName);
            NoteVariable nv = new NoteVariable(varName);
            QueryArgumentBase qab = new QueryArgumentBase(nv.eval(capsaNoteHeader), VALUETYPE.LITERAL);

            setArgumentValue(ctx, qab);
            referencedVars.remove(varName);
        } else {
            QueryArgumentBase qab = new QueryArgumentBase("ERROR", VALUETYPE.LITERAL);
            setArgumentValue(ctx, qab);
        }
    }

    @Override
    public void exitCapsa_variable(CapsaParser.Capsa_variableContext ctx) {
        // Stores only the name, without its first character, and types it CAPSA_VARIABLE so it can
        // be resolved later rather than here.
        QueryArgumentBase qab = new QueryArgumentBase(ctx.CAPSAVARIABLE().getText().substring(1), VALUETYPE.CAPSA_VARIABLE);
        setArgumentValue(ctx, qab);
    }

    @Override
    public void exitNote_property(CapsaParser.Note_propertyContext ctx) {
        QueryArgumentBase qab = new QueryArgumentBase(ctx.getChild(0).getText(), VALUETYPE.NOTE_PROPERTY);
        setArgumentValue(ctx, qab);
    }

    @Override
    public void exitFormatCustom(CapsaParser.FormatCustomContext ctx) {
        // The three evaluables must already hold arguments; their contents fill the format array
        // in order.
        format[0] = getArgumentValue(ctx.evaluable(0)).getContent();
        format[1] = getArgumentValue(ctx.evaluable(1)).getContent();
        format[2] = getArgumentValue(ctx.evaluable(2)).getContent();
    }

    @Override
    public void exitFormatList(CapsaParser.FormatListContext ctx) {
        // List format: each item starts with "* ", items are separated by a newline and "* ", and
        // nothing is appended at the end.
        format[0] = "* ";
        format[1] = "\n* ";
        format[2] = "";
    }

    @Override
    public void exitQuery(CapsaParser.QueryContext ctx) {
        // exitSelect_clause has already stored a SelectQueryValue for this node; without a where
        // clause no match is set.
        SelectQuery query = (SelectQuery) getEvaluable(ctx.select_clause());

        if (ctx.where_clause() != null) {
            query.setMatch(getQueryValue(ctx.where_clause().boolean_expression()));
        }
        if (ctx.format_string_clause() != null) {
            query.setFormat(format[0], format[1], format[2]);
        }

        // The evaluated query is stored as a plain argument, so an enclosing eval or eval block
        // can read it like any other value.
        QueryArgumentBase qab = new QueryArgumentBase(query.eval(capsaNoteHeader));
        setArgumentValue(ctx, qab);
    }

    @Override
    public void exitSelect_clause(CapsaParser.Select_clauseContext ctx) {
        SelectQueryValue query = new SelectQueryValue();

        // Properties are added in source order, each read from the entry its own exit callback
        // stored.
        for (int i = 0; i < ctx.select_property().size(); i++) {
            SelectProperty sp = getSelectValue(ctx.select_property(i));
            query.addProperty(sp);
        }

        setEvaluable(ctx, query);
    }

    @Override
    public void exitEval(CapsaParser.EvalContext ctx) {

        // Child 1 holds the expression between the block's delimiters; its argument was stored
        // when that child exited.
        ParseTree c = ctx.getChild(1);

        QueryArgumentBase qab = getArgumentValue(c);

        // With no listener nothing is reported; with a listener but no stored result, the node's
        // text is printed instead.
        if (csel != null) {
            if (qab != null) {
                csel.onEval(qab.getContent());
            } else {
                System.out.println("It's not a valid result: " + c.getText());
            }
        }
    }

    @Override
    public void exitEval_static_block(CapsaParser.Eval_static_blockContext ctx) {

        ParseTree c = ctx.getChild(1);

        QueryArgumentBase qab = getArgumentValue(c);

        // Replaces the whole block, delimiters included, from its start token to its stop token
        // with the evaluated text.
        rewriter.replace(ctx.start, ctx.stop, qab.getContent());
    }

    @Override
    public void exitEval_block(CapsaParser.Eval_blockContext ctx) {

        ParseTree c = ctx.getChild(1);

        QueryArgumentBase qab = getArgumentValue(c);

        rewriter.replace(ctx.start, ctx.stop, qab.getContent());
    }

    @Override
    public void exitExtract_static_values(CapsaParser.Extract_static_valuesContext ctx) {
        if (csel != null) {
            // Blocks inside this node exited earlier, so the text already includes their
            // replacements; getText returns the whole rewritten stream, not just this node's part.
            csel.onExtractValues(rewriter.getText());
        }
    }

    @Override
    public void exitExtract_values(CapsaParser.Extract_valuesContext ctx) {
        if (csel != null) {
            csel.onExtractValues(rewriter.getText());
        }
    }
}
