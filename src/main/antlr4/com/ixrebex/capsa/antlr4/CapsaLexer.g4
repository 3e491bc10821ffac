/*
 * Lexer of Capsa notes: Markdown text with an optional leading header, inline declarations,
 * tag lists and evaluable blocks.
 *
 * Nothing is skipped: every character of the input ends up in exactly one token, so the text can
 * be rebuilt from the token stream (TokenStreamRewriter, BufferedTokenStream.getText).
 *
 * Modes:
 *   default    plain text. Recognises the header opener (only at the start of the text), "${" and
 *              "!{" blocks (only when a closing "}" follows), "$name " declarations (only at the
 *              start of a word) and ":tag1:tag2:" lists (only after whitespace or at the start).
 *              Everything else is PLAINTEXT.
 *   HEADER     inside "<!--- HEADER ... -->": tag lists and "$name value" declarations.
 *   DECLVALUE  the single value that follows a "$name " declaration, then back to the caller.
 *   BLOCK      inside "${ ... }" / "!{ ... }": the query language. Whitespace goes to the hidden
 *              channel; keywords are case-insensitive.
 */
lexer grammar CapsaLexer;

@header {
import org.antlr.v4.runtime.misc.Interval;
}

@members {
    // Predicates look at the text around the current token through absolute stream indexes.
    // The text is cached once per input stream as an array indexed like the stream (UTF-16 units
    // for ANTLRInputStream, code points for CharStreams).
    private CharStream cachedSource;
    private int[] sourceChars;

    private int[] text() {
        if (sourceChars == null || cachedSource != _input) {
            cachedSource = _input;
            int size = _input.size();
            String s = size > 0 ? _input.getText(Interval.of(0, size - 1)) : "";
            if (s.length() == size) {
                sourceChars = new int[size];
                for (int i = 0; i < size; i++) {
                    sourceChars[i] = s.charAt(i);
                }
            } else {
                sourceChars = s.codePoints().toArray();
            }
        }
        return sourceChars;
    }

    private static boolean isBlank(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
    }

    private int indexOfHeaderClose(int from) {
        int[] t = text();
        for (int i = Math.max(from, 0); i + 2 < t.length; i++) {
            if (t[i] == '-' && t[i + 1] == '-' && t[i + 2] == '>') {
                return i;
            }
        }
        return -1;
    }

    /** The current token starts the text or follows whitespace. */
    private boolean afterSpace() {
        int i = _tokenStartCharIndex - 1;
        return i < 0 || isBlank(text()[i]);
    }

    /** The current token does not continue a word (nor follows '$', '&' or an escaping '\'). */
    private boolean atWordStart() {
        int i = _tokenStartCharIndex - 1;
        if (i < 0) {
            return true;
        }
        int c = text()[i];
        return !(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '&' || c == '\\');
    }

    /**
     * The header may only open the text (after optional whitespace), as CapsaNote.stripHeader
     * expects, and must be closed by a later "-->".
     */
    private boolean headerAllowed() {
        int[] t = text();
        for (int i = 0; i < _tokenStartCharIndex; i++) {
            if (!isBlank(t[i])) {
                return false;
            }
        }
        return indexOfHeaderClose(_tokenStartCharIndex + 5) >= 0;
    }

    /** The lexer is reading the value of a declaration written inside the header. */
    private boolean inHeaderDeclaration() {
        return !_modeStack.isEmpty() && _modeStack.peek() == HEADER;
    }

    /**
     * A declaration value inside the header never runs into the closing "-->" (the value ends
     * before it).
     */
    private boolean declarationValueMayEndHere() {
        return !inHeaderDeclaration() || beforeHeaderClose();
    }

    /**
     * The current token does not run into the next "-->". Used as a right-edge predicate, which
     * runs when the input index is just past the token being matched.
     */
    private boolean beforeHeaderClose() {
        int close = indexOfHeaderClose(_tokenStartCharIndex);
        return close < 0 || _input.index() <= close;
    }

    /**
     * A block whose content starts at index from is closed by a '}' (outside one-line string
     * literals, exactly as the BLOCK mode tokenises them) before any other block opener.
     * Unclosed openers stay plain text, so they never swallow the rest of the note.
     */
    private boolean blockClosed(int from) {
        int[] s = text();
        int n = s.length;
        int i = from;
        while (i < n) {
            int c = s[i];
            if (c == '}') {
                return true;
            }
            if (c == '"') {
                int j = i + 1;
                boolean closed = false;
                while (j < n) {
                    int d = s[j];
                    if (d == '\r' || d == '\n') {
                        break;
                    } else if (d == '\\') {
                        if (j + 1 >= n || s[j + 1] == '\r' || s[j + 1] == '\n') {
                            break;
                        }
                        j += 2;
                    } else if (d == '"') {
                        closed = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (closed) {
                    i = j + 1;
                    continue;
                }
            } else if ((c == '$' || c == '!') && i + 1 < n && s[i + 1] == '{') {
                return false;
            }
            i++;
        }
        return false;
    }
}

// ------------------------------------------------------------------------------------------------
// Default mode: Markdown text
// ------------------------------------------------------------------------------------------------

HEADER_OPEN : '<!---' [ \t\r\n]* 'HEADER' {headerAllowed()}? -> pushMode(HEADER) ;

EVAL_OPEN : '${' {blockClosed(_tokenStartCharIndex + 2)}? -> pushMode(BLOCK) ;

STATIC_OPEN : '!{' {blockClosed(_tokenStartCharIndex + 2)}? -> pushMode(BLOCK) ;

// "$name" plus exactly one blank; the declaration extractor drops the first and last character.
CAPSAVARIABLEDECLARATION : '$' NAME [ \t] {atWordStart()}? -> pushMode(DECLVALUE) ;

// ":tag1:tag2:"
TAGSDECLARATION : ':' ( TAGCHAR+ ':' )+ {afterSpace()}? ;

PLAINTEXT : ~[$!:<]+ ;

PLAINCHAR : . -> type(PLAINTEXT) ;

// ------------------------------------------------------------------------------------------------
// Value of a declaration: one quoted string, one ${...} block or one run of non-blank characters
// ------------------------------------------------------------------------------------------------
mode DECLVALUE;

DV_EVAL_OPEN : '${' {blockClosed(_tokenStartCharIndex + 2)}? -> type(EVAL_OPEN), mode(BLOCK) ;

DV_STATIC_OPEN : '!{' {blockClosed(_tokenStartCharIndex + 2)}? -> type(STATIC_OPEN), mode(BLOCK) ;

DV_STRING : '"' ( '\\' ~[\r\n] | ~["\\\r\n] )* '"' -> type(STRING), popMode ;

// "$name -->" inside the header: no value, the header ends (leave DECLVALUE and HEADER)
DV_HEADER_CLOSE : '-->' {inHeaderDeclaration()}? -> type(HEADER_CLOSE), popMode, popMode ;

DECLARABLEVALUE
    : ( ~[ \t\r\n\f$!] ~[ \t\r\n\f]*
      | [$!] ( ~[{ \t\r\n\f] ~[ \t\r\n\f]* )?
      | [$!] '{' {!blockClosed(_tokenStartCharIndex + 2)}? ~[ \t\r\n\f]*
      ) {declarationValueMayEndHere()}? -> popMode
    ;

DV_BLANK : [ \t\r\n\f]+ -> type(PLAINTEXT), popMode ;

// ------------------------------------------------------------------------------------------------
// Header: <!--- HEADER \n:tag1:tag2: \n$notedate 2015-03-01T10:00:00+01:00 -->
// ------------------------------------------------------------------------------------------------
mode HEADER;

HEADER_CLOSE : '-->' -> popMode ;

H_VARDECL : '$' NAME [ \t] -> type(CAPSAVARIABLEDECLARATION), pushMode(DECLVALUE) ;

H_TAGS : ':' ( TAGCHAR+ ':' )+ {afterSpace() && beforeHeaderClose()}? -> type(TAGSDECLARATION) ;

H_TEXT : ~[$:-]+ -> type(PLAINTEXT) ;

H_CHAR : . -> type(PLAINTEXT) ;

// ------------------------------------------------------------------------------------------------
// Inside ${ ... } and !{ ... }: the query language
// ------------------------------------------------------------------------------------------------
mode BLOCK;

BLOCK_CLOSE : '}' -> popMode ;

WS : [ \t\r\n\f]+ -> channel(HIDDEN) ;

LPAREN : '(' ;
RPAREN : ')' ;
COMMA  : ',' ;

// Every QUERYOPERATOR text.
COMPARATOR
    : '=' | '==' | '!=' | '>' | '>=' | '<' | '<='
    | S T A R T S W I T H
    | E N D S W I T H
    | C O N T A I N S
    ;

SELECT   : S E L E C T ;
WHERE    : W H E R E ;
FORMAT   : F O R M A T ;
LIST     : L I S T ;
AND      : A N D ;
OR       : O R ;
NOT      : N O T ;
TAG      : T A G ;
IS       : I S ;
FILENAME : F I L E N A M E ;

// value properties (VALUEPROPERTY)
TEXT   : T E X T ;
NUMBER : N U M B E R ;
DATE   : D A T E ;
NULL   : N U L L ;

// functions
NOW  : N O W ;
TIME : T I M E ;

// aggregations (GROUPOPERATOR)
SUM      : S U M ;
AVG      : A V G ;
MIN      : M I N ;
MAX      : M A X ;
FIRST    : F I R S T ;
LAST     : L A S T ;
ADDTOSET : A D D T O S E T ;

BOOLEAN : T R U E | F A L S E ;

// $name: variable of each queried note
CAPSAVARIABLE : '$' NAME ;

// &name: variable of the current note
NOTEVARIABLE : '&' NAME ;

// one line; escapes are kept raw (FORMAT strings are unescaped by SelectQuery)
STRING : '"' ( '\\' ~[\r\n] | ~["\\\r\n] )* '"' ;

// number, ISO-8601 date / date-time / time, or any bare word
CONSTANTVALUE : DATETIME | TIMEVALUE | WORDCHAR+ ;

// anything else ('{', a lone '$', '&' or '!', an unterminated '"', ...)
BLOCK_OTHER : . ;

// ------------------------------------------------------------------------------------------------
// Fragments
// ------------------------------------------------------------------------------------------------

fragment NAME     : [\p{L}_] [\p{L}\p{N}_]* ;
fragment TAGCHAR  : ~[ \t\r\n\f:] ;
fragment WORDCHAR : ~[ \t\r\n\f"(),{}=<>!$&:] ;
fragment DIGIT    : [0-9] ;
fragment DATETIME : DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT ( [Tt] TIMEVALUE TIMEZONE? )? ;
fragment TIMEVALUE: DIGIT DIGIT ':' DIGIT DIGIT ( ':' DIGIT DIGIT ( [.,] DIGIT+ )? )? ;
fragment TIMEZONE : [Zz] | [+-] DIGIT DIGIT ( ':'? DIGIT DIGIT )? ;

fragment A : [aA] ; fragment B : [bB] ; fragment C : [cC] ; fragment D : [dD] ;
fragment E : [eE] ; fragment F : [fF] ; fragment G : [gG] ; fragment H : [hH] ;
fragment I : [iI] ; fragment J : [jJ] ; fragment K : [kK] ; fragment L : [lL] ;
fragment M : [mM] ; fragment N : [nN] ; fragment O : [oO] ; fragment P : [pP] ;
fragment Q : [qQ] ; fragment R : [rR] ; fragment S : [sS] ; fragment T : [tT] ;
fragment U : [uU] ; fragment V : [vV] ; fragment W : [wW] ; fragment X : [xX] ;
fragment Y : [yY] ; fragment Z : [zZ] ;
