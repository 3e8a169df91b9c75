/*
 * Dispatches events by string type to listeners on one shared instance, held either strongly or
 * through weak references. addListener picks the store by its flag, dispatch calls strong
 * listeners first and then weak ones, and removeListener clears the listener from both stores for
 * that type.
 */
package com.dramelor.ziktalk2.andre;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

// Event dispatcher keyed by event type
public class Couple {
    public interface Listener {
        void onEvent(Object e);
    }

    private HashMap<String, ArrayList<WeakReference<Listener>>> weakListeners = new HashMap<>();
    private static HashMap<Object, ArrayList<Listener>> listenersByObject = new HashMap<>();
    private HashMap<String, ArrayList<Listener>> listeners = new HashMap<>();
    private static Couple instance;

    /**
     * Created lazily on the first call; every caller then shares its listener maps.
     */
    public static Couple getInstance() {
        if (instance == null) {
            instance = new Couple();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void dispatch(String type, Object e) {
        if (listeners.containsKey(type)) {
            // Iterating a clone lets a listener add or remove listeners for this type during
            // dispatch without a ConcurrentModificationException; such changes take effect on the
            // next dispatch.
            ArrayList<Listener> l2 = (ArrayList<Listener>) listeners.get(type).clone();
            for (Listener l : l2) {
                l.onEvent(e);
            }
        }

        if (weakListeners.containsKey(type)) {
            ArrayList<WeakReference<Listener>> w = (ArrayList<WeakReference<Listener>>) weakListeners.get(type).clone();
            for (WeakReference<Listener> k : w) {
                // Entries whose listener has been garbage collected are skipped but stay in the
                // list.
                if (k.get() == null) continue;
                k.get().onEvent(e);
            }
        }
    }

    public void addListener(String type, Listener listener, boolean autoRemoveWhenObjectGone) {
        if (autoRemoveWhenObjectGone) {
            if (!weakListeners.containsKey(type)) {
                weakListeners.put(type, new ArrayList<>());
            }
            weakListeners.get(type).add(new WeakReference<>(listener));
        } else {
            if (!listeners.containsKey(type)) {
                listeners.put(type, new ArrayList<>());
            }
            listeners.get(type).add(listener);
        }
    }

    public void removeListener(String type, Listener listener) {
        if (weakListeners.containsKey(type)) {
            ArrayList<WeakReference<Listener>> l = weakListeners.get(type);
            // Walking backwards keeps the remaining indices valid after each removal; every weak
            // entry holding this same instance is removed.
            for (int i = l.size() - 1; i >= 0; i--) {
                if (l.get(i).get() == listener) l.remove(i);
            }
        }
        if (listeners.containsKey(type)) {
            // Removes only the first matching entry, so a listener added twice stays registered
            // once.
            listeners.get(type).remove(listener);
        }
    }
}
