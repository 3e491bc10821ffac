/*
 * Holds a string key with a string value. The Jackson annotations route it through
 * ValuePairSerializer and ValuePairDeserializer, so it appears in JSON as a single-field object
 * instead of separate key and value fields.
 */
package com.ixrebex.capsa.types;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixrebex.capsa.serialization.ValuePairDeserializer;
import com.ixrebex.capsa.serialization.ValuePairSerializer;

@JsonDeserialize(using = ValuePairDeserializer.class)
@JsonSerialize(using = ValuePairSerializer.class)
public class KeyStringPair extends KeyValuePair<String> {
    public KeyStringPair() {
    }
    public KeyStringPair(String key, String value) {
        super(key, value);
    }
}
