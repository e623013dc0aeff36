/*
 * Holds the shared string constants: broadcast action names, collection and field names, keys for
 * passing values between screens, and the service endpoints built from one base URL.
 */
package com.torbelia.poetry.util;

public class AppConstants {

    /**
     * Action strings that tag broadcasts; the sender and the receiver that matches on them must
     * use these same constants.
     */
    public class Actions {

        public static final String WIDGET_CLICK = "ACTION_WIDGET_CLICK";

        public static final String SETTING_LANGUAGE = "ACTION_SETTING_LANGUAGE";
        public static final String SETTING_CHANGED_THEME = "ACTION_SETTING_CHANGED_THEME";
        public static final String SETTING_CHANGED_LANGUAGE = "ACTION_SETTING_CHANGED_LANGUAGE";
        public static final String SETTING_CHANGED_NOTIFICATION = "ACTION_SETTING_CHANGED_NOTIFICATION";

    }

    public static final String FAVORITE_COLLECTION = "favorites";
    public static final String FIELD_KEY_ID = "keyId";
    public static final String USER_COLLECTION = "users";

    /**
     * Keys for extras and arguments; the code that stores a value and the code that reads it must
     * use the same key.
     */
    public static final String ARG_ITEM = "item";
    public static final String ARG_ITEM_POSITION = "position";
    public static final String ARG_FAVORITE_ITEM = "fav_item";

    public static final String ARG_NUMBER_OF_POETRY = "count";
    public static final String ARG_NUMBER_OF_VIEWS = "viewed";

    public static final String ARG_ITEM_SNAPSHOT_ID = "snapshot_id";
    public static final String MAIL_ADDRESS = "info@daily-verse.example";

    public static final String SELECTED_LANGUAGE = "language";

    /**
     * Ends with a slash so each endpoint below can be appended directly. The JVM system property
     * poetry.service.url overrides it (runs and tests point it at the stub service on 127.0.0.1).
     */
    private static final String BASE_URL = System.getProperty("poetry.service.url",
            "https://service.daily-verse.example/PoetryService.svc/");

    /**
     * These are computed once when the class loads, so changing the property afterwards has no
     * effect. Callers append path segments such as a language code.
     */
    public static final String POETS_URL = BASE_URL + "GetPoets/";
    public static final String POETRIES_URL = BASE_URL + "GetPoetries/";
    public static final String POET_ABOUT_URL = BASE_URL + "GetPoetAbout/";

}
