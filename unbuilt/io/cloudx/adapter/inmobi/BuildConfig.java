package io.cloudx.adapter.inmobi;

/**
 * The purpose of this class is to offer relevant access to the adapter's information (e.g. adapter's, Sdk's version name)
 * without exposing the app's BuildConfig class.
 */
public final class BuildConfig {
    /**
     * Adapter's Android package name.
     */
    public static final String LIBRARY_PACKAGE_NAME = "io.cloudx.adapter.inmobi";
    /**
     * Whether this is a debug build.
     */
    public static final boolean DEBUG = false;
    /**
     * The project's build type.
     */
    public static final String BUILD_TYPE = "release";
    /**
     * The adapter's version name.
     */
    public static final String ADAPTER_VERSION_NAME = "11.2.0.0";
    public static final String INMOBI_SDK_VERSION_NAME = "11.2.0";
    /**
     * The minimum Sdk's required version code, int representation
     * example:
     * - "4.0.0", is going to be set to "4000000";
     */
    public static final int MINIMUM_SDK_VERSION_CODE = 4000000;
    /**
     * The minimum Sdk's required version name.
     */
    public static final String MINIMUM_SDK_VERSION_NAME = "4.0.0";
}
