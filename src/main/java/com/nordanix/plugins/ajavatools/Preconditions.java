/*
 * checkArgument throws an IllegalArgumentException carrying the given message when the expression
 * is false.
 */
package com.nordanix.plugins.ajavatools;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
