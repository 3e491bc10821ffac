/*
 * Reads a one-entry JSON object such as {"title":"Groceries"} back into a KeyStringPair, taking
 * the field name as the key and its text as the value.
 */
package com.ixrebex.capsa.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.ixrebex.capsa.types.KeyStringPair;

import java.io.IOException;

public class ValuePairDeserializer extends JsonDeserializer<KeyStringPair> {

    @Override
    public KeyStringPair deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String key;
        String value;

        // Each nextToken steps from the opening brace to the field name, then to the value, then
        // past it to the closing brace.
        jp.nextToken();
        key = jp.getText();
        jp.nextToken();
        value = jp.getText();
        jp.nextToken();

        return new KeyStringPair(key, value);

    }
}
