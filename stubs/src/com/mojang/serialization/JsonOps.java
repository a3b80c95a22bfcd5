// Stand-in for DataFixerUpper: com.mojang.serialization.JsonOps, written from the addon's callers.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** Codecs' view of JSON (gson), as data-pack files are read. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray array = new JsonArray();
        input.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject object = new JsonObject();
        map.forEach(entry -> object.add(entry.getFirst().getAsString(), entry.getSecond()));
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isNumber()) return DataResult.success(primitive.getAsNumber());
            if (primitive.isBoolean()) return DataResult.success(primitive.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isBoolean()) return DataResult.success(primitive.getAsBoolean());
            if (primitive.isNumber()) return DataResult.success(primitive.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive && (primitive.isString() || primitive.isNumber()))
            return DataResult.success(primitive.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        // JsonNull elements pass through unchanged here; DataFixerUpper's JsonOps turns them into
        // null.
        if (input instanceof JsonArray array)
            return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        // JsonNull values stay JsonNull here, where DataFixerUpper's JsonOps gives null for them.
        if (input instanceof JsonObject object)
            return DataResult.success(object.entrySet().stream()
                    .map(entry -> Pair.of((JsonElement) new JsonPrimitive(entry.getKey()), entry.getValue())));
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
        if (!(list instanceof JsonArray) && list != empty()) return DataResult.error(() -> "mergeToList called with not a list: " + list);
        JsonArray result = new JsonArray();
        if (list instanceof JsonArray array) result.addAll(array);
        result.add(value);
        return DataResult.success(result);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        if (!(map instanceof JsonObject) && map != empty()) return DataResult.error(() -> "mergeToMap called with not a map: " + map);
        if (!(key instanceof JsonPrimitive primitive) || !primitive.isString()) return DataResult.error(() -> "key is not a string: " + key);
        JsonObject result = new JsonObject();
        if (map instanceof JsonObject object)
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) result.add(entry.getKey(), entry.getValue());
        result.add(key.getAsString(), value);
        return DataResult.success(result);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input instanceof JsonObject) return convertMap(outOps, input);
        if (input instanceof JsonArray) return convertList(outOps, input);
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isString()) return outOps.createString(primitive.getAsString());
            if (primitive.isBoolean()) return outOps.createBoolean(primitive.getAsBoolean());
            // The number goes to createNumeric as it is; DataFixerUpper's JsonOps picks the
            // narrowest type instead, so 3 becomes createByte and 1.5 becomes createFloat.
            return outOps.createNumeric(primitive.getAsNumber());
        }
        return outOps.empty();
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
