/*
 * Holds what one ad request needs: the host's environment, the application context, the
 * ExitController and the host's Listener. All four are set once in the constructor and kept as
 * final references.
 */
package com.nordanix.plugins.ajavatools;

import android.content.Context;

/**
 * One ad request and the host's responder for it.
 */
public class AdRequest {
    private final PlatformEnvironment platformEnvironment;
    private final Context appContext;
    private final ExitController exitController;
    private final AdRequest.Listener listener;

    public AdRequest(PlatformEnvironment platformEnvironment, Context appContext, ExitController exitController, AdRequest.Listener listener) {
        this.platformEnvironment = platformEnvironment;
        this.appContext = appContext;
        this.exitController = exitController;
        this.listener = listener;
    }

    /**
     * The host's responder.
     */
    public interface Listener {
    }
}
