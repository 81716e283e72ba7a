/* Stand-in for the protocol SDK's utilities: only the check that the plug-in calls. */
package com.yyproto.utils;

public final class FP {
    private FP() {
    }

    public static boolean empty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
