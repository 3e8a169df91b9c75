/*
 * Callback that a Cache invokes with a key and its new value.
 */
package com.dramelor.ziktalk2.ui.reusable;

public interface CacheListener<K, V> {

    void onValueChanged(K key, V value);

}
