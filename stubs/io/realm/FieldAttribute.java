/*
 * Stand-in for Realm's FieldAttribute: the attributes a schema field can carry.
 */
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
