/*
 * Produces notification ids through a shared instance. Each call creates its own Random and draws
 * from a fixed range.
 */
package com.dramelor.ziktalk2.ui.enums;

import java.util.Random;

public final class NotificationId {
    public static final NotificationId INSTANCE = new NotificationId();

    private NotificationId(){}

    // Random id in the range [10000000, 20000000).
    public final int generateId() {
        return new Random().nextInt(10000000) + 10000000;
    }
}
