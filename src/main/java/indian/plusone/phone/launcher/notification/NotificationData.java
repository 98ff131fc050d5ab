/*
 * Keeps one package name with a mutable set of distinct keys; the notification count is the set's
 * size, so adding the same key twice leaves the count at one.
 */
package indian.plusone.phone.launcher.notification;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class will be used to store notification data.
 */

public class NotificationData {

    private final String packageName;
    private final Set<String> keys;

    public NotificationData(String packageName) {
        this(packageName, new HashSet<String>());
    }

    public NotificationData(String packageName, String key) {
        this(packageName, new HashSet<>(Collections.singletonList(key)));
    }

    public NotificationData(String packageName, Set<String> keys) {
        this.packageName = packageName;
        // A null set becomes an empty one, while a non-null set is kept as given, so later changes
        // the caller makes to it show up here.
        this.keys = keys == null ? new HashSet<String>() : keys;
    }

    public void addKey(String key) {
        this.keys.add(key);
    }

    public void addKeys(Set<String> keys) {
        if(keys == null || keys.isEmpty()) {
            return;
        }
        this.keys.addAll(keys);
    }

    public void clearKeys() {
        this.keys.clear();
    }

    /**
     * Returns the live set itself, so changes made through it also change getNumber and isEmpty.
     */
    public Set<String> getKeys() {
        return this.keys;
    }

    public int getNumber() {
        return this.keys.size();
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public void removeKey(String key) {
        // Null and empty keys are ignored and leave the set unchanged.
        if(key == null || key.isEmpty() || !keys.contains(key)) {
            return;
        }
        keys.remove(key);
    }

    public void removeKeys(Set<String> keys) {
        if(keys == null || keys.isEmpty()) {
            return;
        }
        this.keys.removeAll(keys);
    }
}
