/*
 * Writes a KeyStringPair as a one-entry JSON object whose field name is the key, so a pair
 * ("title", "Groceries") becomes {"title":"Groceries"}.
 */
package com.ixrebex.capsa.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ixrebex.capsa.types.KeyStringPair;

import java.io.IOException;

public class ValuePairSerializer extends JsonSerializer<KeyStringPair> {

    @Override
    public void serialize(KeyStringPair pair,
            JsonGenerator jgen,
            SerializerProvider provider)
            throws IOException, JsonProcessingException {

        jgen.writeStartObject();
        jgen.writeFieldName(pair.getKey());
        // writeObject hands the value to the generator's normal serialization, so a null value
        // comes out as JSON null.
        jgen.writeObject(pair.getValue());
        jgen.writeEndObject();
    }
}
