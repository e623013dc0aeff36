// Stand-in for the Cloud Firestore SDK (a cloud document database, not available here): turns JavaBeans into field maps and back.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class BeanMapper {
    private static final int MAX_DEPTH = 500;

    private BeanMapper() {
    }

    // ---- object -> fields ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> toFields(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Document data must not be null");
        }
        Object value = toValue(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid document data: " + data.getClass().getName());
        }
        return (Map<String, Object>) value;
    }

    static Object toValue(Object o) {
        return toValue(o, 0);
    }

    private static Object toValue(Object o, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Object too deep (a cycle?) at " + o.getClass().getName());
        }
        if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) o) {
                list.add(toValue(item, depth + 1));
            }
            return list;
        }
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                map.put(String.valueOf(e.getKey()), toValue(e.getValue(), depth + 1));
            }
            return map;
        }
        Map<String, Object> fields = new TreeMap<>();
        for (Method m : o.getClass().getMethods()) {
            String name = propertyOfGetter(m);
            if (name != null) {
                fields.put(name, toValue(invoke(m, o), depth + 1));
            }
        }
        return new LinkedHashMap<>(fields);
    }

    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class || m.isBridge() || m.isSynthetic()) {
            return null;
        }
        String n = m.getName();
        Class<?> r = m.getReturnType();
        if (n.startsWith("get") && n.length() > 3 && r != void.class) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    // ---- fields -> object ----

    static <T> T toObject(Map<String, Object> fields, Class<T> clazz) {
        return toObject(fields, clazz, "");
    }

    private static <T> T toObject(Map<?, ?> fields, Class<T> clazz, String where) {
        T target;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            if (!Modifier.isPublic(constructor.getModifiers())) {
                throw new IllegalArgumentException("Class " + clazz.getName() + " has no public no-arg constructor");
            }
            makeAccessible(constructor);
            target = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + clazz.getName() + " has no public no-arg constructor", e);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Constructor of " + clazz.getName() + " failed", e.getCause());
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : clazz.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                    && m.getName().startsWith("set") && m.getName().length() > 3 && !m.isBridge()) {
                setters.put(m.getName(), m);
            }
        }
        for (Map.Entry<?, ?> e : fields.entrySet()) {
            String field = String.valueOf(e.getKey());
            Method setter = setters.get("set" + capitalize(field));
            if (setter == null) {
                continue; // unknown fields are ignored
            }
            Type type = setter.getGenericParameterTypes()[0];
            Object value = convert(e.getValue(), type, where + "/" + field);
            if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
                continue;
            }
            invoke(setter, target, value);
        }
        return target;
    }

    private static Object convert(Object value, Type type, String where) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return toValue(value); // a copy, so the stored document is never shared
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (raw == int.class || raw == Integer.class) {
                return n.intValue();
            } else if (raw == long.class || raw == Long.class) {
                return n.longValue();
            } else if (raw == double.class || raw == Double.class) {
                return n.doubleValue();
            } else if (raw == float.class || raw == Float.class) {
                return n.floatValue();
            } else if (raw == short.class || raw == Short.class) {
                return n.shortValue();
            } else if (raw == byte.class || raw == Byte.class) {
                return n.byteValue();
            } else if (raw == Number.class) {
                return n;
            }
        } else if (value instanceof Boolean) {
            if (raw == boolean.class || raw == Boolean.class) {
                return value;
            }
        } else if (value instanceof String) {
            if (raw == String.class || raw == CharSequence.class) {
                return value;
            }
            if (raw.isEnum()) {
                return enumValue(raw, (String) value, where);
            }
        } else if (value instanceof List) {
            if (raw.isAssignableFrom(ArrayList.class)) {
                Type itemType = typeArgument(type, 0);
                List<Object> list = new ArrayList<>();
                int i = 0;
                for (Object item : (List<?>) value) {
                    list.add(convert(item, itemType, where + "/" + i++));
                }
                return list;
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (raw.isAssignableFrom(LinkedHashMap.class)) {
                Type valueType = typeArgument(type, 1);
                Map<String, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    copy.put(String.valueOf(e.getKey()), convert(e.getValue(), valueType, where + "/" + e.getKey()));
                }
                return copy;
            }
            if (!raw.isPrimitive() && !raw.isInterface() && !raw.isArray() && !Collection.class.isAssignableFrom(raw)
                    && !Map.class.isAssignableFrom(raw)) {
                return toObject(map, raw, where);
            }
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass().getSimpleName() + " to "
                + raw.getName() + " at " + (where.isEmpty() ? "/" : where));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name, String where) {
        try {
            return Enum.valueOf((Class) raw, name);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("No enum constant " + name + " in " + raw.getName() + " at " + where, e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        return Object.class; // type variables and wildcards: keep the stored value
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    // ---- helpers ----

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            makeAccessible(m);
            return m.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot call " + m, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /** A public member of a class that is itself not public (or nested in one) needs this to be callable from here. */
    private static void makeAccessible(java.lang.reflect.AccessibleObject member) {
        try {
            member.setAccessible(true);
        } catch (RuntimeException ignored) {
            // the call itself reports the problem, if any
        }
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
