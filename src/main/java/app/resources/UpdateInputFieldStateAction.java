/*
 * Action named update_input_field_state carrying a hint, enabled flag, attachment settings and
 * input type; every field is a reference that can be null, so a reader must check enabled and
 * inputType before unboxing them.
 */
package app.resources;

public final class UpdateInputFieldStateAction extends NamedAction {
    public final String hint;
    public final Boolean enabled;
    public final ActionType attachmentSettings;
    public final Integer inputType;

    public UpdateInputFieldStateAction(String hint, Boolean enabled, ActionType attachmentSettings, Integer inputType) {
        super("update_input_field_state");
        this.hint = hint;
        this.enabled = enabled;
        this.attachmentSettings = attachmentSettings;
        this.inputType = inputType;
    }
}
