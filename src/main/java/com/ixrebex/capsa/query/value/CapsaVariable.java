package com.ixrebex.capsa.query.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.query.match.QUERYOPERATOR;

import java.util.Locale;

/**
 * A capsa variable is some content that can be referenced by the method "evalQuery(query)"
 * that is found in @CapsaNoteData. It can be a literal (String) or a list of them or a filename
 * or document type.
 *
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.WRAPPER_OBJECT)
public abstract class CapsaVariable {

	@JsonIgnore
    public String getValueTextNoCase() {
        // Locale.ENGLISH keeps lower-casing independent of the default locale, e.g. Turkish
        // dotless i.
        return getValueText().toLowerCase(Locale.ENGLISH);
    }
	
    @Override
    public int hashCode() {
      return getValueText().hashCode();
    }

    /**
     * compare 2 capsavariablevalues using the operator operator
     * @param value1 ia a capsavariablevalue on the left side of the operator
     * @param operator is the operator to apply to the operation
     * @param value2 is a capsavariablevalue on the right side of the operator
     * @return true or false if the condition met
     */
    public static boolean compare(CapsaVariableValue value1, QUERYOPERATOR operator, CapsaVariableValue value2) {
        // EQ, NE, GT and the like follow equals/compareTo, which are numeric when both sides
        // parse, else case-insensitive text. EX, STARTSWITH, ENDSWITH and CONTAINS use raw,
        // case-sensitive text, so "1.0" EQ "1" is true but EX is false. A null operator throws;
        // unlisted operators give false.
        boolean result;
        switch (operator) {
        case EQ:
            result = value1.equals(value2);
            break;
        case GT:
            result = value1.compareTo(value2) > 0;
            break;
        case GTE:
            result = value1.compareTo(value2) >= 0;
            break;
        case LT:
            result = value1.compareTo(value2) < 0;
            break;
        case LTE:
            result = value1.compareTo(value2) <= 0;
            break;
        case NE:
            result = !value1.equals(value2);
            break;
        case EX:
            result = value1.getValueText().equals(value2.getValueText());
            break;
        case STARTSWITH:
            result = value1.getValueText().startsWith(value2.getValueText());
            break;
        case ENDSWITH:
            result = value1.getValueText().endsWith(value2.getValueText());
            break;
        case CONTAINS:
            result = value1.getValueText().contains(value2.getValueText());
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    /**
     * get the capsaVariable value of a CapsaVariable. Just as the name suggest....
     * @param capsaNoteHeader is the basis to determine the capsaVariable value
     * @return a CapsaVariableValue of the instance
     */
    @JsonIgnore
    public abstract CapsaVariableValue getValue(CapsaNoteData capsaNoteHeader);

    /**
     * get the text value of a CapsaVariable. Just as the name suggest....
     * @return a String representation
     */
    @JsonIgnore
    public abstract String getValueText();
}
