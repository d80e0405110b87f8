/*
 * Gson and org.json helpers that convert between JSON text and objects. They swallow exceptions
 * and return null or an empty string instead, and ApiClient depends on a null result to detect an
 * unusable response.
 */
package com.solrenor.brother.api;

import com.solrenor.brother.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class JsonUtils {

    // according json key to get value from json string
    public static String getJsonValue(String key, String result) {
        // JSONObject.get throws for a missing key, so both a missing key and invalid JSON give
        // null.
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            value=jsonObject.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // object to json string
    public static String toJson(Object object) {
        Gson gson = new Gson();
        String jsonResult = "";
        try {
            // If Gson throws, the empty string set above is returned instead of JSON.
            jsonResult = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    // json string to object
    public static Object fromJson(String jsonString, Class classType) {
        // Null or empty input returns null without invoking Gson.
        if(StringUtils.isEmpty(jsonString)) {
            return null;
        }
        Object object = null;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(jsonString));
            // A lenient reader accepts loose JSON such as single-quoted strings or unquoted names;
            // input that still cannot be read yields null after the stack trace.
            reader.setLenient(true);
            object = gson.fromJson(reader, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same as fromJson, but takes a full Type so generic targets such as a list of a given class
     * keep their element type.
     */
    public static Object fromJsonType(String jsonString, Type type) {
        if(StringUtils.isEmpty(jsonString)) {
            return null;
        }
        Object object = null;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(jsonString));
            reader.setLenient(true);
            object = gson.fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static HashMap<String, String> parseStringMap(String jsonString) {
        if(StringUtils.isEmpty(jsonString)) {
            return null;
        }
        HashMap<String, String> map = null;
        // A TypeToken keeps the String-to-String generic types that a plain HashMap.class would
        // lose, so values are read as strings.
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(jsonString));
            reader.setLenient(true);
            map = gson.fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
