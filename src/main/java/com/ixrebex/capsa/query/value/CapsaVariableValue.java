/*
 * A value held as text, as a number, and as a date when it parses as one. Parsing happens once, in
 * create. After that, compareTo, equals and hashCode work on the number when present and on the
 * lower-cased text otherwise. getValue returns the instance itself, so no note is needed.
 */
package com.ixrebex.capsa.query.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.utils.ISO8601DateParser;

import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

public class CapsaVariableValue extends CapsaVariable implements Comparable<CapsaVariableValue> {
    @JsonProperty("t")
    String valueText;
    @JsonProperty("n")
    Float valueNumber;
    @JsonProperty("d")
    Calendar valueDate;
    
    /**
     * Leaves every field null; Jackson fills them from the "t", "n" and "d" properties when
     * deserializing.
     */
    public CapsaVariableValue() {
        valueText = null;
        valueNumber = null;
        valueDate = null;
    }
    
    public static CapsaVariableValue create(String text) {
        return new CapsaVariableValue(text);
    }
    
    private CapsaVariableValue(String text) {
        this.valueText = text;
        setDateValue(text);
    }
    
    private void setDateValue(String input) {
        valueDate = ISO8601DateParser.parse(input);
        if (valueDate != null) {
            // A date also gets a number, its epoch milliseconds, so dates sort and compare
            // numerically.
            valueNumber = Float.valueOf(valueDate.getTimeInMillis());
        } else {
            setNumberValue(input);
        }
    }    
    
    // tries English number format first, then French
    private void setNumberValue(String input) {
        // Tokens break at any character other than letters, digits, comma, dot and minus, and only
        // the first token is read, so "abc 5" gets no number.
        String delimiter = "[^\\p{Alnum},\\.-]";
        Scanner scannerInput = new Scanner(input);
        scannerInput.useLocale(Locale.ENGLISH);
        scannerInput.useDelimiter(delimiter);

        // The English locale is tried first: "12.5" reads as 12.5, but "12,5" is not a valid
        // English number, so it falls through.
        if (scannerInput.hasNextInt()) {
            valueNumber = (float) scannerInput.nextInt();
        } else {
            if (scannerInput.hasNextDouble()) {
                valueNumber = new Float(scannerInput.nextDouble());
            } else {
                valueNumber = null;
            }
        }
        if (valueNumber == null) {
            // The French retry reads "12,5" as 12.5, with the comma as decimal separator.
            scannerInput = new Scanner(input);
            scannerInput.useLocale(Locale.FRANCE);
            scannerInput.useDelimiter(delimiter);
            if (scannerInput.hasNextInt()) {
                valueNumber = (float) scannerInput.nextInt();
            } else {
                if (scannerInput.hasNextDouble()) {
                    valueNumber = new Float(scannerInput.nextDouble());
                } else {
                    valueNumber = null;
                }
            }
        }
    }    
    
    @JsonIgnore
    @Override
    public String getValueText() {
        return valueText;
    }

    @JsonIgnore
    public Float getValueNumber() {
        return valueNumber;
    }    

    @JsonIgnore
    public Calendar getValueDate() {
        return valueDate;
    }    

    /* (non-Javadoc)
     * @see com.ixrebex.capsa.query.value.CapsaVariable#getValue(com.ixrebex.capsa.CapsaNoteData)
     */
    @Override
    @JsonIgnore
    public CapsaVariableValue getValue(CapsaNoteData capsaNoteHeader) {
        return this;
    }

    @Override
    public int compareTo(CapsaVariableValue value) {
        // Numbers are used only when both sides have one: "10" against "9" compares 10 with 9,
        // while "10" against "x" compares the text "10" with "x".
        if ((value.getValueNumber() != null) && (getValueNumber() != null)) {
            return this.getValueNumber().compareTo(value.getValueNumber());
        } else {
            return this.getValueTextNoCase().compareTo(value.getValueTextNoCase());
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean result;
        // An object of another type is compared through its String.valueOf text, so an Integer 5
        // equals a value made from "5.0".
        if (CapsaVariableValue.class.isInstance(obj)) {
            CapsaVariableValue objValue = (CapsaVariableValue)obj;
            result = (this.compareTo(objValue) == 0);
        } else {
            CapsaVariableValue objValue = CapsaVariableValue.create(String.valueOf(obj));
            result = (this.compareTo(objValue) == 0);
        }
        return result;
    } 

    @Override
    public int hashCode() {
        // Follows compareTo, so equal values hash alike: "5" and "5.0" by number, "B" and "b" by
        // lower-cased text.
        return valueNumber != null ? valueNumber.hashCode() : getValueTextNoCase().hashCode();
    }

}
