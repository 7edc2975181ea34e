package com.garlavia;

/**
 * Each caller decides argument count and types. Ad callbacks pass true on reward and nothing on
 * close.
 */
public interface Callback {
    /**
     * call when finishing
     *
     * @param args parameters
     */
    void onFinished(Object... args);
}
