// Stand-in for Realm's io.realm.RealmModel (the real Realm loads native code only on Android devices).
package io.realm;

/** Marks a class whose objects can be kept in a Realm. */
public interface RealmModel {
}
