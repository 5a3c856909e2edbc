/*
 * Gson adapter pair for Double that maps a blank or literal "null" string to -999 and otherwise
 * parses the element as a number, rethrowing bad text as JsonSyntaxException; serialization writes
 * the plain number back.
 */
package com.renrafen.launcher.lib.store.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

// Empty or "null" values are read as -999
public class DoubleDefaultAdapter implements JsonDeserializer<Double>, JsonSerializer<Double> {
    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Any exception from getAsString, such as for an object or array element, is ignored
            // so the numeric parse below decides the result.
            if (json.getAsString().equals("") || json.getAsString().equals("null"))
                return -999.00;
        } catch (Exception ignored) {
        }
        try {
            return json.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
