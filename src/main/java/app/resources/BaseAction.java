/*
 * Root of the action types; its constructor takes a name string but stores nothing.
 */
package app.resources;

public abstract class BaseAction {
    public BaseAction(String s) {}
}
