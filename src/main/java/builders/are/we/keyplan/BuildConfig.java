package builders.are.we.keyplan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "builders.are.we.keyplan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod_prod";
    public static final int VERSION_CODE = 64;
    public static final String VERSION_NAME = "1.15.0";
    public static final String DATABASE_NAME = "app.db";
    public static final Integer DATABASE_VERSION = 13;
    public static final String ENV = "prod_prod";
    public static final String ENV_DISPLAY_NAME = "";
    public static final String SENTRY_URL = "https://SENTRY_KEY_PLACEHOLDER@errors.example/12";
    public static final String SERVER_HOST = "server.example";
    public static final String SERVER_URL = "https://server.example/api/v1/";
    public static final Integer SERVER_PORT = 443;
}
