/*
 * Observer that does one of two jobs, chosen by kind at construction. With kind 0 it sits between
 * a SingleLiveEvent and the real observer, passing a value on only while the event's shared
 * valueSet flag is set. Any other kind applies each InputState it receives to an InputBox, setting
 * hint, enabled flag, input type and attachment click listener, and takes the default hint and the
 * listener from the InputFieldHelper.
 */
package app.resources;

import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import zendesk.classic.messaging.ui.InputBox;

public final class ObserverWrapper implements Observer {
    public final int kind;
    public final Object target;
    public final Object delegate;

    public ObserverWrapper(Object target, Object delegate, int kind) {
        this.kind = kind;
        this.target = target;
        this.delegate = delegate;
    }

    @Override
    public final void onChanged(Object it) {
        switch (kind) {
            case 0:
                // Forward only a value that was set since the last delivery.
                SingleLiveEvent self = (SingleLiveEvent) target;
                AtomicBoolean flag = self.valueSet;
                // compareAndSet clears the flag atomically, so one setValue is delivered once:
                // with two wrapped observers, the first clears the flag and the second sees false
                // and drops the value.
                if (flag.compareAndSet(true, false)) {
                    Observer observer = (Observer) delegate;
                    observer.onChanged(it);
                }
                break;
            default:
                messaging.InputState inputState = (messaging.InputState) it;
                messaging.InputFieldHelper helper = (messaging.InputFieldHelper) target;
                // A null state leaves the InputBox exactly as it was.
                if (inputState == null) {
                    return;
                }
                String hint = inputState.hint;
                // Fall back to the default hint text when none is given.
                if (!util.StringUtils.hasLength(hint)) {
                    hint = helper.context.getString(messaging.InputFieldHelper.hintResId);
                }
                InputBox inputBox = (InputBox) delegate;
                inputBox.setHint(hint);
                boolean enabled = inputState.enabled;
                inputBox.setEnabled(enabled);
                int inputType = inputState.inputType;
                inputBox.setInputType(inputType);
                // The attachments indicator opens the attachment menu only while the state allows
                // sending attachments; otherwise its click listener is cleared.
                boolean attachmentsEnabled = inputState.attachmentSettings != null
                        && inputState.attachmentSettings.isSendingEnabled();
                inputBox.setAttachmentsIndicatorClickListener(attachmentsEnabled ? helper.attachmentClickListener : null);
                break;
        }
    }
}
