/*
 * Callback that turns one MapperInput into a result object.
 */
package app.work.callback;

public interface WorkMapper {
    public abstract Object transform(app.mapping.MapperInput object);
}
