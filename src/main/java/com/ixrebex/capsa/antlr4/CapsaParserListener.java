package com.ixrebex.capsa.antlr4;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link CapsaParser}.
 */
public interface CapsaParserListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterVarReference(CapsaParser.VarReferenceContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitVarReference(CapsaParser.VarReferenceContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterQuery(CapsaParser.QueryContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitQuery(CapsaParser.QueryContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterEvalString(CapsaParser.EvalStringContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitEvalString(CapsaParser.EvalStringContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterEval_block(CapsaParser.Eval_blockContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitEval_block(CapsaParser.Eval_blockContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterSelectPropertyVariable(CapsaParser.SelectPropertyVariableContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitSelectPropertyVariable(CapsaParser.SelectPropertyVariableContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterComparison(CapsaParser.ComparisonContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitComparison(CapsaParser.ComparisonContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterSelectPropertyFunction(CapsaParser.SelectPropertyFunctionContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitSelectPropertyFunction(CapsaParser.SelectPropertyFunctionContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterBooleanResult(CapsaParser.BooleanResultContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitBooleanResult(CapsaParser.BooleanResultContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterVar_property(CapsaParser.Var_propertyContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitVar_property(CapsaParser.Var_propertyContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterEvalConstant(CapsaParser.EvalConstantContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitEvalConstant(CapsaParser.EvalConstantContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterBooleanExpression(CapsaParser.BooleanExpressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitBooleanExpression(CapsaParser.BooleanExpressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterFormatList(CapsaParser.FormatListContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitFormatList(CapsaParser.FormatListContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterNote_property(CapsaParser.Note_propertyContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitNote_property(CapsaParser.Note_propertyContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunction_aggregation_name(CapsaParser.Function_aggregation_nameContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunction_aggregation_name(CapsaParser.Function_aggregation_nameContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterVarDeclaration(CapsaParser.VarDeclarationContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitVarDeclaration(CapsaParser.VarDeclarationContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterSelectPropertyNote(CapsaParser.SelectPropertyNoteContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitSelectPropertyNote(CapsaParser.SelectPropertyNoteContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterSelect_clause(CapsaParser.Select_clauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitSelect_clause(CapsaParser.Select_clauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterOr_expression(CapsaParser.Or_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitOr_expression(CapsaParser.Or_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterSelectPropertyEvaluable(CapsaParser.SelectPropertyEvaluableContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitSelectPropertyEvaluable(CapsaParser.SelectPropertyEvaluableContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionTime(CapsaParser.FunctionTimeContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionTime(CapsaParser.FunctionTimeContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterWhere_clause(CapsaParser.Where_clauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitWhere_clause(CapsaParser.Where_clauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterCapsa_variable(CapsaParser.Capsa_variableContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitCapsa_variable(CapsaParser.Capsa_variableContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterEval(CapsaParser.EvalContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitEval(CapsaParser.EvalContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterEvalNoteVariable(CapsaParser.EvalNoteVariableContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitEvalNoteVariable(CapsaParser.EvalNoteVariableContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterEvalFunction(CapsaParser.EvalFunctionContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitEvalFunction(CapsaParser.EvalFunctionContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionDate(CapsaParser.FunctionDateContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionDate(CapsaParser.FunctionDateContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterExtract_declarations(CapsaParser.Extract_declarationsContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitExtract_declarations(CapsaParser.Extract_declarationsContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterBoolean_expression(CapsaParser.Boolean_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitBoolean_expression(CapsaParser.Boolean_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterVarQuotedString(CapsaParser.VarQuotedStringContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitVarQuotedString(CapsaParser.VarQuotedStringContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunctionNow(CapsaParser.FunctionNowContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunctionNow(CapsaParser.FunctionNowContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterHeader(CapsaParser.HeaderContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitHeader(CapsaParser.HeaderContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterNot_expression(CapsaParser.Not_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitNot_expression(CapsaParser.Not_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterTagComparison(CapsaParser.TagComparisonContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitTagComparison(CapsaParser.TagComparisonContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterPropertyComparison(CapsaParser.PropertyComparisonContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitPropertyComparison(CapsaParser.PropertyComparisonContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterFormatCustom(CapsaParser.FormatCustomContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitFormatCustom(CapsaParser.FormatCustomContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterExtract_values(CapsaParser.Extract_valuesContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitExtract_values(CapsaParser.Extract_valuesContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterAnd_expression(CapsaParser.And_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitAnd_expression(CapsaParser.And_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterNote_variable(CapsaParser.Note_variableContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitNote_variable(CapsaParser.Note_variableContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterEval_static_block(CapsaParser.Eval_static_blockContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitEval_static_block(CapsaParser.Eval_static_blockContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterVarValue(CapsaParser.VarValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitVarValue(CapsaParser.VarValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterTagListDeclaration(CapsaParser.TagListDeclarationContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitTagListDeclaration(CapsaParser.TagListDeclarationContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterFunction_aggregation(CapsaParser.Function_aggregationContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitFunction_aggregation(CapsaParser.Function_aggregationContext ctx);
	/**
	 * Enter a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void enterExtract_static_values(CapsaParser.Extract_static_valuesContext ctx);
	/**
	 * Exit a parse tree produced by {@link CapsaParser}.
	 *
	 * @param ctx the parse tree
	 */
	void exitExtract_static_values(CapsaParser.Extract_static_valuesContext ctx);
}
