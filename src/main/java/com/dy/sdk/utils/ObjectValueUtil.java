package com.dy.sdk.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads a value deep inside a bean by a slash-separated path, e.g. "data/crs/title" or
 * "attrs/scope/scopeIds/0": each part is a field name (the JSON name of a gson bean), a map key,
 * or an index into a list or array. A null anywhere on the way gives null.
 */
public class ObjectValueUtil {

    private static final ObjectValueUtil INSTANCE = new ObjectValueUtil();

    private ObjectValueUtil() {
    }

    public static ObjectValueUtil getInstance() {
        return INSTANCE;
    }

    public Object getValueObject(Object bean, String path) {
        if (bean == null || path == null)
            return null;
        Object current = bean;
        for (String part : path.split("/")) {
            if (part.isEmpty())
                continue;
            current = getChild(current, part);
            if (current == null)
                return null;
        }
        return current;
    }

    public boolean isNull(Object bean, String path) {
        return getValueObject(bean, path) == null;
    }

    /**
     * Size of the collection, map or array at path, 0 when there is none.
     */
    public int getCollectionSize(Object bean, String path) {
        Object value = getValueObject(bean, path);
        if (value instanceof Collection)
            return ((Collection) value).size();
        if (value instanceof Map)
            return ((Map) value).size();
        if (value != null && value.getClass().isArray())
            return Array.getLength(value);
        return 0;
    }

    private Object getChild(Object obj, String name) {
        if (obj instanceof Map)
            return ((Map) obj).get(name);
        if (obj instanceof List || obj.getClass().isArray()) {
            int index;
            try {
                index = Integer.parseInt(name);
            } catch (NumberFormatException e) {
                return null;
            }
            if (obj instanceof List) {
                List list = (List) obj;
                return index >= 0 && index < list.size() ? list.get(index) : null;
            }
            return index >= 0 && index < Array.getLength(obj) ? Array.get(obj, index) : null;
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
