// Stand-in for the app's API server, for local runs and tests: small helpers to read arguments and build answers.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.function.Function;

final class Json {
    private Json() {
    }

    /** obj("id", 1, "name", "x") builds {"id":1,"name":"x"}; a null value is left out. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            JsonElement value = tree(keysAndValues[i + 1]);
            if (!value.isJsonNull()) {
                o.add((String) keysAndValues[i], value);
            }
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(tree(item));
        }
        return a;
    }

    static <T> JsonArray map(Collection<T> items, Function<T, ?> f) {
        JsonArray a = new JsonArray();
        for (T item : items) {
            a.add(tree(f.apply(item)));
        }
        return a;
    }

    static JsonArray arr(Object... items) {
        return arr(java.util.Arrays.asList(items));
    }

    private static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement e) {
            return e;
        }
        if (value instanceof Collection<?> c) {
            return arr(c);
        }
        return ApiServer.GSON.toJsonTree(value);
    }

    // ---- reading arguments; numbers may come as strings and the other way round ---------------

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) {
                return String.valueOf(p.getAsLong());
            }
            return p.getAsString();
        }
        return e.toString();
    }

    static double dbl(JsonObject o, String key, double def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(400, "参数" + key + "应为数字: " + s);
        }
    }

    static long num(JsonObject o, String key, long def) {
        return Math.round(dbl(o, key, def));
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        s = s.trim();
        return s.equalsIgnoreCase("true") || (!s.equals("0") && s.matches("-?\\d+(\\.\\d+)?"));
    }

    /** A nested object argument; also accepted as a JSON string. */
    static JsonObject child(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ignored) {
                e = null;
            }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
