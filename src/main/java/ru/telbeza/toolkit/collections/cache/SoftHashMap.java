/*
 * Values are kept as soft references tied to a single shared queue. When the collector clears a
 * value, its reference lands on that queue, and `expungeStaleEntries` drops the matching entry at
 * the start of `put`, `remove`, `size` and `entrySet`, and at the end of `clear`. `get` also
 * removes an entry whose value it finds already cleared.
 */
package ru.telbeza.toolkit.collections.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hash map whose values are held through soft references: the garbage collector may take them
 * back when memory runs short, and their entries then disappear from the map. Fit for caches.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, SoftValue<K, V>> map_;

    private final ReferenceQueue<V> queue_ = new ReferenceQueue<V>();

    public SoftHashMap() {
        map_ = new HashMap<K, SoftValue<K, V>>();
    }

    public SoftHashMap(int initialCapacity) {
        map_ = new HashMap<K, SoftValue<K, V>>(initialCapacity);
    }

    @Override
    public V get(Object key) {
        SoftValue<K, V> ref = map_.get(key);
        if (ref == null) {
            return null;
        }
        V value = ref.get();
        if (value == null) {
            map_.remove(key);
        }
        return value;
    }

    @Override
    public V put(K key, V value) {
        expungeStaleEntries();
        // The key may have been present while its old value was already cleared, so null is
        // returned in both cases.
        SoftValue<K, V> old = map_.put(key, new SoftValue<K, V>(key, value, queue_));
        return (old == null) ? null : old.get();
    }

    @Override
    public V remove(Object key) {
        expungeStaleEntries();
        SoftValue<K, V> old = map_.remove(key);
        return (old == null) ? null : old.get();
    }

    @Override
    public void clear() {
        map_.clear();
        // Drains the references queued before the clear, so later calls do not poll them again.
        expungeStaleEntries();
    }

    @Override
    public int size() {
        expungeStaleEntries();
        return map_.size();
    }

    /**
     * @return a copy of the entries whose values are still held
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expungeStaleEntries();
        Set<Map.Entry<K, V>> entries = new HashSet<Map.Entry<K, V>>();
        for (Map.Entry<K, SoftValue<K, V>> e : map_.entrySet()) {
            V value = e.getValue().get();
            if (value != null) {
                entries.add(new SimpleImmutableEntry<K, V>(e.getKey(), value));
            }
        }
        return entries;
    }

    @SuppressWarnings("unchecked")
    private void expungeStaleEntries() {
        SoftValue<K, V> ref;
        while ((ref = (SoftValue<K, V>) queue_.poll()) != null) {
            // The identity check keeps a cleared reference that was replaced by a later `put`
            // under the same key from removing the newer value.
            if (map_.get(ref.key_) == ref) {
                map_.remove(ref.key_);
            }
        }
    }

    private static class SoftValue<K, V> extends SoftReference<V> {
        /**
         * The key is kept so that a queued reference, whose value is gone, can still find its map
         * entry.
         */
        private final K key_;

        SoftValue(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            key_ = key;
        }
    }
}
