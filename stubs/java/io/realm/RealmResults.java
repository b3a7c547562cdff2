// Stand-in for Realm's io.realm.RealmResults (the real Realm loads native code only on Android devices).
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** The objects a query found, in stored order, as they were when it ran. */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {
    private final List<RealmModel> table;

    RealmResults(List<RealmModel> table) {
        this.table = table;
    }

    /** Removes these objects from the database; the results are empty afterwards. */
    public boolean deleteAllFromRealm() {
        Set<Object> found = Collections.newSetFromMap(new IdentityHashMap<>());
        found.addAll(this);
        table.removeIf(found::contains);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
