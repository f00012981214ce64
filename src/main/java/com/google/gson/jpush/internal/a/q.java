/*
 * Collects a class's fields by reflection, walking from the given class up to just below Object
 * and keying each field under every name it answers to. Factory method a pairs a_3.a(type) with
 * that name-to-field map in a new s. Each field is filtered by the excluder in c, named through
 * b_3 or a c annotation, and wrapped in an r. access$800 resolves a field's adapter, preferring
 * one named by a b annotation.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
    final com.google.gson.jpush.internal.f a_3;
    private final com.google.gson.jpush.j b_3;
    private final com.google.gson.jpush.internal.s c;

    public q(com.google.gson.jpush.internal.f constructorConstructor, com.google.gson.jpush.j fieldNamingPolicy, com.google.gson.jpush.internal.s excluder) {
        this.a_3 = constructorConstructor;
        this.b_3 = fieldNamingPolicy;
        this.c = excluder;
    }

    // Uses the adapter named by the field's annotation if one is given, otherwise the context's adapter.
    static com.google.gson.jpush.al access$800(q factory, com.google.gson.jpush.k context, Field field,
            com.google.gson.jpush.a.a fieldType) {
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        com.google.gson.jpush.al adapter;
        // When g.a returns null for an annotated field, control falls through to the context's
        // adapter instead of failing.
        if (annotation != null) {
            adapter = g.a(factory.a_3, context, fieldType, annotation);
            if (adapter != null) {
                return adapter;
            }
        }
        adapter = context.a(fieldType);
        return adapter;
    }

    /**
     * A field counts for a direction only when both excluder checks return false; a(f, true) and
     * a(f, false) are asked separately.
     */
    private boolean a(Field f, boolean serialize) {
        com.google.gson.jpush.internal.s excluder = this.c;
        if (excluder.a(f.getType(), serialize) || excluder.a(f, serialize)) {
            return false;
        }
        return true;
    }

    /**
     * Interfaces yield an empty map. Otherwise subclass fields are entered before superclass
     * fields, in declaration order per class, since LinkedHashMap keeps insertion order.
     */
    private Map<String, t> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> type, Class<?> raw) {
        Map<String, t> result = new LinkedHashMap<>();
        if (!raw.isInterface()) {
            Type declaredType = type.b();
            Class<?> rawType = raw;
            while (rawType != Object.class) {
                for (Field field : rawType.getDeclaredFields()) {
                    boolean serialize = a(field, true);
                    boolean deserialize = a(field, false);
                    if (serialize || deserialize) {
                        field.setAccessible(true);
                        // Computed from the current type's b(), the class being scanned and the
                        // field's generic type; type is rebound at each level, so these inputs
                        // change as the walk climbs.
                        Type fieldType = com.google.gson.jpush.internal.b.a(type.b(), rawType, field.getGenericType());
                        t previous = null;
                        boolean serializeName = serialize;
                        // Only the first name carries the serialize flag: with primary "x" and
                        // alternate "y", "y" is entered with serialize false but the same
                        // deserialize flag.
                        for (String name : a(field)) {
                            com.google.gson.jpush.a.a fieldTypeToken = com.google.gson.jpush.a.a.a(fieldType);
                            boolean primitive = com.google.gson.jpush.internal.af.a((Type) fieldTypeToken.a());
                            t replaced = result.put(name, new r(this, name, serializeName, deserialize, context, field, fieldTypeToken, primitive));
                            // Only the first displaced entry is kept; the error is raised after
                            // all of this field's names are entered.
                            if (previous == null) {
                                previous = replaced;
                            }
                            serializeName = false;
                        }

                        // Any name already taken by this class or a subclass aborts the scan, and
                        // the message names the originally requested type, captured before the
                        // walk, and the displaced entry's g.
                        if (previous != null) {
                            throw new IllegalArgumentException(declaredType + z + previous.g);
                        }
                    }

                }
                // Moves up one level: the superclass is resolved against the current type before
                // its raw class becomes the next rawType.
                type = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(type.b(), rawType, rawType.getGenericSuperclass()));
                rawType = type.a();
            }
        }
        return result;
    }

    /**
     * Without a c annotation the list holds only b_3.a(field); with one it holds annotation.a()
     * first, then each entry of annotation.b() in order.
     */
    private List<String> a(Field field) {
        com.google.gson.jpush.j namingPolicy = this.b_3;
        com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List<String> aliases = new LinkedList<>();
        if (annotation == null) {
            aliases.add(namingPolicy.a(field));
        } else {
            aliases.add(annotation.a());
            for (String alternate : annotation.b()) {
                aliases.add(alternate);
            }
        }
        return aliases;
    }

    @Override
    public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<T> type) {
        Class<? super T> raw = type.a();
        // Object is assignable from every reference type but not from primitives, so null comes
        // back only for a primitive raw type.
        if (Object.class.isAssignableFrom(raw)) {
            return new s<>(this.a_3.a(type), a(context, type, raw), (byte) 0);
        }
        return null;
    }


    /**
     * Separator placed between the type and the displaced entry's g in the duplicate-name message.
     */
    private static final String z;

    // Decodes the separator used in the duplicate field message above.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyIndex = pos;
                char[] buffer = chars;
                while (true) {
                    char c = buffer[pos];
                    int key;
                    switch (keyIndex % 5) {
                        case 0:
                            key = '%';
                            break;
                        case 1:
                            key = '!';
                            break;
                        case 2:
                            key = '6';
                            break;
                        case 3:
                            key = '`';
                            break;
                        default:
                            key = '5';
                            break;
                    }
                    buffer[pos] = (char) (key ^ c);
                    pos = keyIndex + 1;
                    if (length != 0) {
                        break;
                    }
                    buffer = chars;
                    keyIndex = pos;
                    pos = length;
                }
            } while (length > pos);
        }
        z = new String(chars).intern();
    }
}
