/*
 * Abstract hook: subclasses turn a lookup key and a value into a LookupResult.
 */
package app.sequence;

import app.keys.LookupKey;
import app.results.LookupResult;

public abstract class Resolver {
    public abstract LookupResult resolve(LookupKey key, Object value);
}
