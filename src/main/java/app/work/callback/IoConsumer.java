/*
 * Callback that consumes one object and may throw IOException.
 */
package app.work.callback;

import java.io.IOException;

public interface IoConsumer {
    public abstract void accept(Object object) throws IOException;
}
