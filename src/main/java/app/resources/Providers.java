/*
 * Shared ProviderFactory instances for kinds 0, 1 and 2; each still creates a new object per get.
 */
package app.resources;

public abstract class Providers {
    public static final ProviderFactory listProvider = new ProviderFactory(0);
    public static final ProviderFactory cacheProvider = new ProviderFactory(1);
    public static final ProviderFactory mainHandlerProvider = new ProviderFactory(2);
}
