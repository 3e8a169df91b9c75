/*
 * A key-value store that notifies the listeners registered for a key whenever that key's value
 * changes. Listeners are held through weak references, one list per key. A listener no longer
 * strongly referenced elsewhere is pruned the next time its key notifies. Adding or removing a
 * listener from inside a callback is queued and applied after the outermost notification ends.
 * This way the per-key lists are not changed by those calls while they are being walked.
 */
package com.dramelor.ziktalk2.ui.reusable;

import com.dramelor.ziktalk2.andre.ZLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.commons.lang3.tuple.MutableTriple;
import org.apache.commons.lang3.tuple.Triple;

public class Cache<K, V> {

    /**
     * Codes that tag each queued listener change in postponed.
     */
    private static Integer ACTION_ADD = 1;
    private static Integer ACTION_REMOVE = 2;

    private HashMap<K, V> values;
    private HashMap<K, LinkedList<WeakReference<CacheListener<K, V>>>> listeners;
    private boolean notifying = false;
    // listener changes requested while notifying, applied afterwards
    private ArrayList<Triple<Integer, K, CacheListener<K, V>>> postponed;

    public Cache() {
        super();
        this.values = new HashMap<K, V>();
        this.listeners = new HashMap<K, LinkedList<WeakReference<CacheListener<K, V>>>>();
        this.postponed = new ArrayList<Triple<Integer, K, CacheListener<K, V>>>();
    }

    private void notifyListeners(final K key, final V value) {
        // Saving and restoring the flag supports nested notifications, such as a listener calling
        // put, so only the outermost call runs the queue.
        final boolean wasNotifying = this.notifying;
        this.notifying = true;

        final LinkedList<WeakReference<CacheListener<K, V>>> listenerList = this.listeners.get(key);
        if (listenerList != null) {
            final ListIterator<WeakReference<CacheListener<K, V>>> iterator = listenerList.listIterator();
            while (iterator.hasNext()) {
                final CacheListener<K, V> listener = iterator.next().get();
                if (listener == null) {
                    // Cleared references are pruned during the walk, so dead listeners are dropped
                    // only when their key notifies.
                    iterator.remove();
                } else {
                    listener.onValueChanged(key, value);
                }
            }
        }

        // Only the outermost call clears it, before runPostponed, so that the queued actions apply
        // directly instead of being queued again.
        this.notifying = wasNotifying;

        if (!wasNotifying) {
            this.runPostponed();
        }
    }

    private void runPostponed() {
        // notifying is false here, so addListener and removeListener apply their changes directly
        // instead of queueing them again.
        for (final Triple<Integer, K, CacheListener<K, V>> postponed : this.postponed) {
            if (postponed.getLeft().equals(ACTION_ADD)) {
                this.addListener(postponed.getMiddle(), postponed.getRight());
            } else if (postponed.getLeft().equals(ACTION_REMOVE)) {
                this.removeListener(postponed.getMiddle(), postponed.getRight());
            } else {
                // Reached only by a queued entry whose code is neither ACTION_ADD nor
                // ACTION_REMOVE; the entry is logged and skipped.
                ZLog.d("Cache", "put : INVALID POSTPONED ACTION=" + postponed.getLeft());
                ZLog.d("Cache", "put : INVALID POSTPONED ACTION=" + postponed.getLeft());
                ZLog.d("Cache", "put : INVALID POSTPONED ACTION=" + postponed.getLeft());
                ZLog.d("Cache", "put : INVALID POSTPONED ACTION=" + postponed.getLeft());
            }
        }

        // Cleared only after every queued change has been applied.
        this.postponed.clear();
    }

    /**
     * Adding the same listener twice stores two references, so it is called twice per change.
     */
    public void addListener(final K key, final CacheListener<K, V> listener) {
        if (this.notifying) {
            this.postponed.add(new MutableTriple<Integer, K, CacheListener<K, V>>(Cache.ACTION_ADD, key, listener));
            return;
        }

        if (!this.listeners.containsKey(key)) {
            this.listeners.put(key, new LinkedList<WeakReference<CacheListener<K, V>>>());
        }

        this.listeners.get(key).add(new WeakReference<CacheListener<K, V>>(listener));
    }

    /**
     * Notifies only when the key has an entry, passing the stored value even if that value is
     * null.
     */
    public void renotify(final K key) {
        if (this.values.containsKey(key)) {
            this.notifyListeners(key, this.values.get(key));
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean contains(final K key) {
        return this.values.containsKey(key);
    }

    public V get(final K key) {
        return this.values.get(key);
    }

    public void put(final K key, final V value) {
        this.putForced(key, value, false);
    }

    public void putForced(final K key, final V value, final boolean force) {
        // An equal value is skipped unless force is set. For example, put("a", 1) twice notifies
        // once, while putForced("a", 1, true) notifies again.
        if (!force && this.values.containsKey(key) && this.values.get(key).equals(value)) {
            return;
        }

        this.values.put(key, value);
        this.notifyListeners(key, value);
    }

    /**
     * Matches by identity and removes only the first matching reference; later duplicates stay
     * registered.
     */
    public void removeListener(final K key, final CacheListener<K, V> listener) {
        if (this.notifying) {
            this.postponed.add(new MutableTriple<Integer, K, CacheListener<K, V>>(Cache.ACTION_REMOVE, key, listener));
            return;
        }

        final LinkedList<WeakReference<CacheListener<K, V>>> listeners = this.listeners.get(key);
        if (listeners == null) {
            return;
        }

        final ListIterator<WeakReference<CacheListener<K, V>>> iterator = listeners.listIterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }

            // A cleared reference yields null here and is stepped past, not removed.
            final CacheListener<K, V> candidate = iterator.next().get();
            if (candidate == listener) {
                iterator.remove();
                break;
            }
        }
    }
}
