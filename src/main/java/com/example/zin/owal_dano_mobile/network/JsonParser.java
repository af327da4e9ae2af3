/*
 * getData walks the root object's keys and passes each object it finds, whether the value itself
 * or an element of an array, to toDataObject. toDataObject copies that object's fields as text
 * into a DataObject named by the key. Values that are neither arrays nor objects, and array
 * elements that are not objects, are skipped.
 */
package com.example.zin.owal_dano_mobile.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

// 서버 응답(JSON)을 DataObject 목록으로 변환. 최상위 키마다 배열의 원소 하나당 DataObject 하나
public class JsonParser {

    public static ArrayList<DataObject> getData(String json) {
        ArrayList<DataObject> results = new ArrayList<DataObject>();
        // A null answer gives an empty list instead of an exception.
        if (json == null) {
            return results;
        }
        try {
            JSONObject root = new JSONObject(json.trim());
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = root.get(key);
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        Object element = array.get(i);
                        if (element instanceof JSONObject) {
                            results.add(toDataObject(key, (JSONObject) element));
                        }
                    }
                } else if (value instanceof JSONObject) {
                    results.add(toDataObject(key, (JSONObject) value));
                }
            }
        } catch (JSONException e) {
            // Bad JSON, such as the empty string a failed request delivers, is only logged;
            // objects collected before the error are still returned.
            e.printStackTrace();
        }
        return results;
    }

    private static DataObject toDataObject(String key, JSONObject object) throws JSONException {
        DataObject item = new DataObject(key);
        Iterator<String> names = object.keys();
        while (names.hasNext()) {
            String name = names.next();
            // JSON null becomes "" and other values are turned to text by getString:
            // {"login":[{"Result":1,"name":null}]} gives one DataObject keyed "login" with Result
            // "1" and name "".
            item.setValue(name, object.isNull(name) ? "" : object.getString(name));
        }
        return item;
    }
}
