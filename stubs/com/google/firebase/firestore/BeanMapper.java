// Stand-in for the Cloud Firestore SDK (a cloud document database, not available here): turns JavaBeans into field maps and back.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

final class BeanMapper {

    private BeanMapper() {
    }

    /** Strings, numbers, booleans and null stay; any other object becomes a map of its getters' values. */
    static Object toValue(Object o) {
        if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) {
            return o;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Method m : o.getClass().getMethods()) {
            String n = m.getName();
            if (m.getParameterTypes().length == 0 && !Modifier.isStatic(m.getModifiers())
                    && m.getDeclaringClass() != Object.class && n.startsWith("get") && n.length() > 3) {
                fields.put(Character.toLowerCase(n.charAt(3)) + n.substring(4), toValue(call(m, o)));
            }
        }
        return fields;
    }

    /** Creates the bean with its no-arg constructor and sets each stored field through its setter. */
    static <T> T toObject(Map<?, ?> fields, Class<T> clazz) {
        try {
            T target = clazz.getConstructor().newInstance();
            for (Method m : clazz.getMethods()) {
                String n = m.getName();
                if (m.getParameterTypes().length != 1 || !n.startsWith("set") || n.length() <= 3) {
                    continue;
                }
                Object value = fields.get(Character.toLowerCase(n.charAt(3)) + n.substring(4));
                Class<?> type = m.getParameterTypes()[0];
                if (value instanceof Map) {
                    value = toObject((Map<?, ?>) value, type);
                } else if (value instanceof Number && (type == int.class || type == Integer.class)) {
                    value = ((Number) value).intValue();
                } else if (value instanceof Number && (type == long.class || type == Long.class)) {
                    value = ((Number) value).longValue();
                }
                if (value != null || !type.isPrimitive()) {
                    m.invoke(target, value);
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not deserialize " + clazz.getName(), e);
        }
    }

    private static Object call(Method m, Object target) {
        try {
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + target.getClass().getName(), e);
        }
    }
}
