/*
 * Parser of Capsa notes and queries.
 *
 * Entry rules:
 *   eval                   a single "${...}" (CapsaNoteData.evalQuery, CapsaManager.evalView)
 *   extract_declarations   header + "$name value" declarations + ":tag:" lists of a note
 *   extract_static_values  "!{...}" blocks of a note (replaced when the note is saved)
 *   extract_values         "${...}" (and "!{...}") blocks of a note (replaced on display)
 *
 * The extract_* rules accept any token sequence: a construct that does not form a valid
 * declaration or block is taken token by token ("~EOF") as plain text, so ordinary Markdown never
 * produces syntax errors and is passed through unchanged.
 *
 * Rules and alternative labels are exactly the dispatch targets of the committed
 * CapsaParserListener: do not add rules or labels.
 */
parser grammar CapsaParser;

options { tokenVocab=CapsaLexer; }

// ------------------------------------------------------------------------------------------------
// Entry rules
// ------------------------------------------------------------------------------------------------

eval
    : EVAL_OPEN ( evaluable | query ) BLOCK_CLOSE EOF
    ;

extract_declarations
    : ( PLAINTEXT? header )? ( var_declaration | ~EOF )* EOF
    ;

extract_static_values
    : ( eval_static_block | ~EOF )* EOF
    ;

extract_values
    : ( eval_block | eval_static_block | ~EOF )* EOF
    ;

// ------------------------------------------------------------------------------------------------
// Note structure
// ------------------------------------------------------------------------------------------------

header
    : HEADER_OPEN ( var_declaration | ~HEADER_CLOSE )* HEADER_CLOSE
    ;

var_declaration
    : CAPSAVARIABLEDECLARATION var_declaration_value    # VarDeclaration
    | TAGSDECLARATION                                   # TagListDeclaration
    ;

var_declaration_value
    : DECLARABLEVALUE                                   # VarValue
    | STRING                                            # VarQuotedString
    | eval_block                                        # VarReference
    ;

eval_block
    : EVAL_OPEN ( evaluable | query ) BLOCK_CLOSE
    ;

eval_static_block
    : STATIC_OPEN ( evaluable | query ) BLOCK_CLOSE
    ;

// ------------------------------------------------------------------------------------------------
// Query: SELECT prop [[,] prop]* [WHERE cond] [FORMAT LIST | FORMAT ev [,] ev [,] ev]
// ------------------------------------------------------------------------------------------------

query
    : select_clause where_clause? format_string_clause?
    ;

select_clause
    : SELECT select_property ( COMMA? select_property )*
    ;

select_property
    : function_aggregation                              # SelectPropertyFunction
    | capsa_variable                                    # SelectPropertyVariable
    | note_property                                     # SelectPropertyNote
    | evaluable                                         # SelectPropertyEvaluable
    ;

// child 2 is the argument
function_aggregation
    : function_aggregation_name LPAREN ( capsa_variable | note_property | evaluable ) RPAREN
    ;

function_aggregation_name
    : SUM | AVG | MIN | MAX | FIRST | LAST | ADDTOSET
    ;

where_clause
    : WHERE boolean_expression
    ;

boolean_expression
    : or_expression
    ;

or_expression
    : and_expression ( OR and_expression )*
    ;

and_expression
    : not_expression ( AND not_expression )*
    ;

not_expression
    : NOT? boolean_comparison
    ;

// Comparison / PropertyComparison: child 0 is the variable; Comparison: child 2 is the argument
boolean_comparison
    : capsa_variable COMPARATOR ( evaluable | capsa_variable )   # Comparison
    | TAG COMPARATOR ( evaluable | capsa_variable )              # TagComparison
    | capsa_variable IS var_property                             # PropertyComparison
    | BOOLEAN                                                    # BooleanResult
    | LPAREN boolean_expression RPAREN                           # BooleanExpression
    ;

var_property
    : TEXT | NUMBER | DATE | NULL
    ;

format_string_clause
    : FORMAT LIST                                              # FormatList
    | FORMAT evaluable COMMA? evaluable COMMA? evaluable       # FormatCustom
    ;

// ------------------------------------------------------------------------------------------------
// Values
// ------------------------------------------------------------------------------------------------

evaluable
    : CONSTANTVALUE                                     # EvalConstant
    | STRING                                            # EvalString
    | note_variable                                     # EvalNoteVariable
    | function                                          # EvalFunction
    ;

function
    : NOW ( LPAREN RPAREN )?                            # FunctionNow
    | DATE ( LPAREN RPAREN )?                           # FunctionDate
    | TIME ( LPAREN RPAREN )?                           # FunctionTime
    ;

note_variable
    : NOTEVARIABLE
    ;

capsa_variable
    : CAPSAVARIABLE
    ;

note_property
    : FILENAME
    ;
