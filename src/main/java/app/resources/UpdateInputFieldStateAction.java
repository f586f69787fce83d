package app.resources;

public final class UpdateInputFieldStateAction extends NamedAction {
    /**
     * Always passes the action name update_input_field_state to its parent.
     */
    public UpdateInputFieldStateAction(String hint, Boolean enabled, ActionType maxLength, Integer inputType) {
        super("update_input_field_state");
    }
}
