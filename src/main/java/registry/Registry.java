package registry;

import providers.DefaultProvider;

/** Holds the provider that GApplication sets when the program starts. */
public abstract class Registry {

    public static DefaultProvider provider;
}
