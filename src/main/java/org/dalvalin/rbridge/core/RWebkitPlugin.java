package org.dalvalin.rbridge.core;

/**
 * A native plugin of the bridge. Every page call is handed to every registered plugin, and each
 * plugin answers only the calls for its own module.
 */
public abstract class RWebkitPlugin {

    /**
     * Gets calls for every module. Answer only your own, or a call is answered twice.
     */
    public abstract void onPluginCalled(String module, String method, String params, RPromise promise);
}
