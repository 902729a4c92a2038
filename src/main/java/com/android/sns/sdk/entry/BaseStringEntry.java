/*
 * Parses a JSON string and copies values into the fields of the runtime class that are marked with
 * JsonParse, keyed by the annotation's from name. The constructor calls parseEntry before any
 * subclass constructor body runs. Subclasses that override parseEntry therefore see only baseJson
 * and the parsed fields, and any field a subclass gives an initializer would overwrite what
 * parseEntry set.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.annotation.JsonParse;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.util.JsonUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class BaseStringEntry {
    private final String TAG = "BaseStringEntry";
    protected final JSONObject baseJson;
    public final String source;

    public BaseStringEntry(String source) {
        baseJson = JsonUtil.createJsonObj(source);
        this.source = source;
        this.parseEntry();
    }

    void parseEntry() {
        // When baseJson is null, no field is touched and every field keeps its Java default.
        if (null != this.baseJson) {
            // getDeclaredFields returns only the runtime class's own fields, so annotated fields
            // declared in a superclass are not filled by this loop.
            Field[] declaredFields = getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                if (ReflectHelper.isAnnotation(field, JsonParse.class)) {
                    String key = ReflectHelper.getAnnotationValue(field, JsonParse.class, "from");
                    String classMsg = field.getType().getName();
                    // Field types other than int, String, boolean, float and String[] leave value
                    // null. For int and float, a default of 0 is passed to the lookup.
                    Object value = null;
                    if ("int".equalsIgnoreCase(classMsg))
                        value = JsonUtil.getInt(this.baseJson, key, 0);
                    if ("java.lang.String".equalsIgnoreCase(classMsg))
                        value = JsonUtil.getString(this.baseJson, key);
                    if ("boolean".equalsIgnoreCase(classMsg))
                        value = JsonUtil.getBoolean(this.baseJson, key);
                    if ("float".equalsIgnoreCase(classMsg))
                        value = (float)(JsonUtil.getDouble(this.baseJson, key, 0.0));
                    if (field.getType().equals(String[].class))
                        value = JsonUtil.getStringArray(this.baseJson, key);
                    ReflectHelper.setField(this, field, value);
                }
            }
        }
    }
}
