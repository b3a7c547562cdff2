// Stand-in for Realm's io.realm.RealmQuery (the real Realm loads native code only on Android devices).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/** Conditions on the fields of one model class; all of them must hold. */
public class RealmQuery<E extends RealmModel> {
    private final List<RealmModel> table;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(List<RealmModel> table) {
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // A field of another type simply fails to match in this stub, unlike Realm, which throws
        // IllegalArgumentException when the field's type differs from the value's.
        conditions.add(o -> Objects.equals(value, Realm.fieldValue(o, fieldName)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(o -> Objects.equals(value, Realm.fieldValue(o, fieldName)));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        conditions.add(o -> {
            Object field = Realm.fieldValue(o, fieldName);
            if (field == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return field.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return field.toString().contains(value);
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(table);
        for (RealmModel object : table) {
            if (conditions.stream().allMatch(c -> c.test(object))) {
                results.add((E) object);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
