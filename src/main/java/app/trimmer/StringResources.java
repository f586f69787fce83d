/*
 * Single Android string resource id, short_seconds, kept as a mutable static.
 */
package app.trimmer;

public abstract class StringResources {
    public static int short_seconds = 2131953030;
}
