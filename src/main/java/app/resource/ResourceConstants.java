/*
 * Holds two int constants that callers compile in as literal values.
 */
package app.resource;

/**
 * Resource ids.
 */
public final class ResourceConstants {

    public static final int firstResId = 0x7f0e0005;

    public static final int secondResId = 0x7f0e0113;

}
