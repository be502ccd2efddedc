/*
 * Builds and wires the plugin's runtime services once, from a PlatformEnvironment and an exit
 * callback. The constructor gathers the application context, version code, a private
 * SharedPreferences file and a settings map. It feeds them to the collaborators in dependency
 * order: screen metrics feed ExitController, which in turn feeds the bridge, the ad router and
 * each ad request. createAdRequest builds a new AdRequest on each call, while every other public
 * method returns an object made in the constructor.
 */
package com.nordanix.plugins.ajavatools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AJavaToolsFactory {
    private final Logger log = LoggerFactory.getLogger("com.nordanix.plugins.ajavatools.AJavaToolsFactory");
    private final PlatformBridge bridge;
    private final Context appContext;
    private final PlatformEnvironment platformEnvironment;
    private final AdRouter adRouter;
    private final EnvironmentAdapter environment;
    private final DisplayInfo screen;
    private final ExitController exitController;
    private final PrefsStore preferences;
    private final PlatformServices services;
    private final AdConfig config;

    public AJavaToolsFactory(PlatformEnvironment platformEnvironment, boolean outputSdkLog, Runnable exitApp) {
        // Both arguments are checked before any collaborator is built.
        Preconditions.checkArgument(platformEnvironment != null, "platformEnvironment == null");
        Preconditions.checkArgument(exitApp != null, "exitApp == null");

        log.info("AJavaTools Version: {}", "2.14.15");

        Context appContext = platformEnvironment.getActivity().getApplicationContext();
        int appVersion = AppUtil.getVersionCode(appContext);
        SharedPreferences localPrefs = appContext.getSharedPreferences("glushared", Context.MODE_PRIVATE);
        Map<String, Object> sizeprofileSettings = AppUtil.getSettingsMap(appContext);

        this.preferences = new PrefsStore(localPrefs, appVersion);
        this.screen = new DisplayInfo(platformEnvironment);
        this.exitController = new ExitController(platformEnvironment, exitApp,
                screen.getScreenWidth(), screen.getScreenHeight());
        // The same settings map is shared by the bridge and AdConfig.
        this.bridge = new PlatformBridge(appContext, exitController, exitApp, sizeprofileSettings, new DeviceIdProvider(appContext));
        this.config = new AdConfig(appContext, sizeprofileSettings);
        this.services = new PlatformServices(platformEnvironment);
        this.adRouter = new AdRouter(appContext, bridge, exitController);
        this.environment = createEnvironment(appContext, outputSdkLog);

        this.platformEnvironment = platformEnvironment;
        this.appContext = appContext;
    }

    private static EnvironmentAdapter createEnvironment(Context context, boolean outputSdkLog) {
        // When outputSdkLog is true, the environment is created with the app's SDK key; otherwise
        // a NoopEnvironment is used.
        return outputSdkLog ? new SdkEnvironment(context, AppUtil.getSdkKey(context)) : new NoopEnvironment();
    }

    public AdRequest createAdRequest(AdRequest.Listener responder) {
        // Uses the fields assigned at the end of the constructor, together with the shared exit
        // controller.
        return new AdRequest(platformEnvironment, appContext, exitController, responder);
    }

    public PrefsStore getPreferences() {
        return preferences;
    }

    public PlatformBridge getBridge() {
        return bridge;
    }

    public ExitController getExitController() {
        return exitController;
    }

    public PlatformServices getServices() {
        return services;
    }

    public DisplayInfo getScreen() {
        return screen;
    }

    public AdConfig getConfig() {
        return config;
    }

    public AdRouter getAdRouter() {
        return adRouter;
    }

    public EnvironmentAdapter getEnvironment() {
        return environment;
    }

}
