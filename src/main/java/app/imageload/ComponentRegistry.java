/*
 * Groups five lists of image-loading components; the constructor stores the given list references
 * directly, so later changes to those lists show through these final fields.
 */
package app.imageload;

import java.util.List;

public final class ComponentRegistry {
    public final List fetchers;
    public final List decoders;
    public final List mappers;
    public final List interceptors;
    public final List keyers;

    public ComponentRegistry(List fetchers, List decoders, List mappers, List interceptors, List keyers) {
        this.fetchers = fetchers;
        this.decoders = decoders;
        this.mappers = mappers;
        this.interceptors = interceptors;
        this.keyers = keyers;
    }
}
