package com.garlavia.unityPlugin;

import com.garlavia.HostTest;

/** HostTest with the older bridge: the host starts PluginActivity instead of UnityActivity. */
public abstract class PluginHostTest extends HostTest {
    static {
        // Set when the class loads, before any test of a subclass runs and starts the host.
        System.setProperty("garlavia.host.activity", PluginActivity.class.getName());
    }
}
