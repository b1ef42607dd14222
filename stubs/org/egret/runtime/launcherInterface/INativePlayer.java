/*
 * Stand-in for the Egret runtime's player interface (no registry serves the runtime): only the
 * handler type that MainActivity registers for the game's JS.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A native handler that the game's JS calls by name with a message. */
    interface INativeInterface {
        void callback(String message);
    }
}
