/* Stand-in for the host's core framework: a registry of cores by their interface. */
package com.yymobile.core;

import java.util.HashMap;
import java.util.Map;

public final class ICoreManagerBase {
    private static final Map<Class<?>, Object> CORES = new HashMap<>();

    private ICoreManagerBase() {
    }

    public static <T> void addCore(Class<T> type, T core) {
        CORES.put(type, core);
    }

    public static <T> T getCore(Class<T> type) {
        return type.cast(CORES.get(type));
    }
}
