/*
 * Converts between Gson-mapped objects, JSON strings and org.json types. The parsing methods
 * return null or an empty list for empty input without calling Gson. toJsonObject goes object to
 * Gson string to JSONObject, and toPrettyString builds on it to indent any input.
 */
package tv.garvoza.professional.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.tencent.mm.sdk.platformtools.Log;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    public static <T> T fromJsonObject(JSONObject json, Class<T> clazz) {
        // length() counts keys, so an empty {} also returns null without reaching Gson.
        if (json == null || json.length() <= 0) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), clazz);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        if (json == null || json.length() <= 0) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public static <T> ArrayList<T> fromJsonArray(JSONArray jsonArray, Class<T> clazz) {
        // A null array throws NullPointerException here, because toString is called before any
        // check.
        return fromJsonList(jsonArray.toString(), clazz);
    }

    public static <T> ArrayList<T> fromJsonList(final String json, final Class<T> clazz) {
        ArrayList<T> arrayList;
        if (TextUtils.isEmpty(json) || clazz == null) {
            arrayList = new ArrayList<>();
        } else {
            // Builds the runtime type ArrayList<clazz> so Gson creates clazz elements; plain
            // ArrayList.class would lose the element type to erasure.
            ParameterizedType listType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, clazz);
            Gson gson = new Gson();
            arrayList = gson.fromJson(json, listType);
        }
        return arrayList;
    }

    public static JSONObject toJsonObject(Object object) {
        String json = toJson(object);
        if (!TextUtils.isEmpty(json)) {
            try {
                // Throws, and so leads to null, when the Gson output is not a JSON object, for
                // example a String serialised as "..." or a collection as [...].
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String toJson(Object object) {
        return object == null ? null : new Gson().toJson(object);
    }

    public static String toPrettyString(Object object) {
        if (object instanceof String) {
            try {
                return toPrettyString(new JSONObject((String) object));
            } catch (JSONException e) {
                Log.w(TAG, "string can not be parsed to json .");
            }
        } else if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            try {
                return jsonObject.toString(4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (object != null) {
            // Converts through toJsonObject and recurses into the JSONObject branch; if that
            // conversion gives null, the recursive call returns null.
            return toPrettyString(toJsonObject(object));
        }
        // Reached for null, for a string that is not a JSON object (returned unchanged), or when
        // indenting fails, which falls back to the compact toString.
        return object == null ? null : object.toString();
    }
}
