/*
 * Intermediate action type that passes its name unchanged to BaseAction.
 */
package app.resources;

public abstract class NamedAction extends BaseAction {
    public NamedAction(String s) {
        super(s);
    }
}
