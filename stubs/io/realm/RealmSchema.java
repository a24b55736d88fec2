/*
 * Stand-in for Realm's RealmSchema: the classes a store holds, by name. A model class is added
 * with its fields the first time the store keeps or queries it; a migration can get, create and
 * extend classes.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public synchronized RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    public synchronized boolean contains(String className) {
        return classes.containsKey(className);
    }

    synchronized RealmObjectSchema ensure(Class<?> clazz) {
        RealmObjectSchema schema = classes.get(clazz.getSimpleName());
        if (schema == null) {
            schema = new RealmObjectSchema(clazz.getSimpleName());
            classes.put(clazz.getSimpleName(), schema);
        }
        for (java.lang.reflect.Field field : RealmFields.fields(clazz)) {
            if (!schema.hasField(field.getName())) {
                schema.addField(field.getName(), field.getType());
            }
        }
        return schema;
    }
}
