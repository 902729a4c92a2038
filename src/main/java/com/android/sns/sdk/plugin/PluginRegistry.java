package com.android.sns.sdk.plugin;

/**
 * Plugin names and the controllers behind them. The ad manager also takes the ad config as the
 * communication plugin. FIRST_PLUGIN..FOURTH_PLUGIN are the slots set up with the game activity;
 * a slot without a controller is skipped.
 */
public final class PluginRegistry {

    public static final String ADVERT = "advert";
    public static final String COMMUNICATE = "communicate";
    public static final String ANALYSE = "analyse";

    public static final String FIRST_PLUGIN = ADVERT;
    public static final String SECOND_PLUGIN = ANALYSE;
    public static final String THIRD_PLUGIN = "third";
    public static final String FOURTH_PLUGIN = "fourth";

    private PluginRegistry() {
    }

    /**
     * @return the controller for the name, or null when the name has none
     */
    public static PluginController getPlugin(String name) {
        if (ADVERT.equals(name) || COMMUNICATE.equals(name)) {
            return AdvertPluginManager.getInstance();
        }
        if (ANALYSE.equals(name)) {
            return AnalysePluginManager.getInstance();
        }
        return null;
    }
}
