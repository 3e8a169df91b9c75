/*
 * Callback given a scroll direction, answering with a boolean.
 */
package com.dramelor.ziktalk2.andre;

public interface EndlessScrollListener {
    boolean onScroll(int direction);
}
