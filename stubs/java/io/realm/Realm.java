// Stand-in for Realm's io.realm.Realm (the real Realm loads native code only on Android devices):
// an object store kept in memory for the life of the process.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One open database. Databases are keyed by the absolute path of their file (the configuration's
 * name in the files dir of the context given to init), and hold per model class the very objects
 * that were inserted, not copies.
 */
public class Realm {
    private static final Map<String, Map<Class<?>, List<RealmModel>>> databases = new HashMap<>();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    private Map<Class<?>, List<RealmModel>> tables;

    private Realm(Map<Class<?>, List<RealmModel>> tables) {
        this.tables = tables;
    }

    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        String path = new File(context.getFilesDir(), configuration.name).getAbsolutePath();
        return new Realm(databases.computeIfAbsent(path, p -> new HashMap<>()));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(table(clazz));
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /** Replaces the stored object whose primary key equals the object's, else adds it. */
    public void insertOrUpdate(RealmModel object) {
        List<RealmModel> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = fieldValue(object, key.getName());
            for (int i = 0; i < table.size(); i++) {
                if (Objects.equals(value, fieldValue(table.get(i), key.getName()))) {
                    table.set(i, object);
                    return;
                }
            }
        }
        table.add(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    /** A closed instance no longer reaches the database; the stored objects stay. */
    public void close() {
        tables = null;
    }

    private List<RealmModel> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
        }
        return null;
    }

    /** The value of the named field, declared by the object's class or one of its superclasses. */
    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
