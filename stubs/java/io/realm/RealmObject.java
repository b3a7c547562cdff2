// Stand-in for Realm's io.realm.RealmObject (the real Realm loads native code only on Android devices).
package io.realm;

/** Base class of stored models; it has no fields, so Gson sees only the model's own. */
public abstract class RealmObject implements RealmModel {
}
