/*
 * Converts objects to org.json values by reflection over their public fields, including inherited
 * and static ones. Strings and primitives are put directly, and List fields become arrays of their
 * converted elements. Any other field type is converted by recursing into the field's value. A
 * null object yields null, and both obj2JSONArray and the list branch drop null results.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeJSON {

    public static final JSONArray obj2JSONArray(Context context, List<? extends Object> list) {
        JSONArray result = new JSONArray();
        for(Object o : list) {
            JSONObject json = obj2JSONObject(context, o);
            if(json != null) {
                result.put(json);
            }
        }
        return result;
    }

    public static final JSONObject obj2JSONObject(Context context, Object object) {
        JSONObject dst = null;
        try {
            if(object == null) {
                // Thrown only to reach the shared catch while dst is still null, so a null input
                // returns null instead of an empty object.
                throw new IllegalAccessException();
            }

            dst = new JSONObject();
            Field[] fields = object.getClass().getFields();
            // the first failing field stops the conversion; fields already put are kept
            for(Field f : fields) {
                if(f.getType() == String.class) {
                    // Passing a null String value to put removes the name in org.json, so null
                    // string fields are absent from the output.
                    dst.put(f.getName(), (String) f.get(object));
                } else if(f.getType() == int.class) {
                    dst.put(f.getName(), (int) f.get(object));
                } else if(f.getType() == float.class) {
                    dst.put(f.getName(), (float) f.get(object));
                } else if(f.getType() == boolean.class) {
                    dst.put(f.getName(), (boolean) f.get(object));
                } else if(f.getType() == byte.class) {
                    dst.put(f.getName(), (byte) f.get(object));
                } else if(f.getType() == long.class) {
                    dst.put(f.getName(), (long) f.get(object));
                } else if(f.getType() == short.class) {
                    dst.put(f.getName(), (short) f.get(object));
                } else if(f.getType() == double.class) {
                    dst.put(f.getName(), (double) f.get(object));
                } else if(f.getType() == char.class) {
                    dst.put(f.getName(), (char) f.get(object));
                } else if(f.getType() == List.class) {
                    List list = (List) f.get(object);
                    JSONArray jsonArray = new JSONArray();
                    if(list != null) {
                        for(int i=0; i<list.size(); i++) {
                            JSONObject json = obj2JSONObject(context, list.get(i));
                            if(json != null) {
                                jsonArray.put(json);
                            }
                        }
                    }
                    dst.put(f.getName(), jsonArray);
                } else if(!(Modifier.isStatic(f.getModifiers()) && f.getType().isInstance(object))) {
                    JSONObject json = obj2JSONObject(context, f.get(object));
                    if(json != null) {
                        dst.put(f.getName(), json);
                    }
                }
            }
        } catch (IllegalAccessException | JSONException e2) {

        }

        return dst;
    }

}
