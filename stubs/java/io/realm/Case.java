// Stand-in for Realm's io.realm.Case (the real Realm loads native code only on Android devices).
package io.realm;

/** Whether a string comparison in a RealmQuery minds upper and lower case. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
