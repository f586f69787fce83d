/*
 * One CastCallback type whose behaviour depends on kind. With kind 0, the target is a CastSession
 * and each event is relayed to that session's registered callbacks. With kind 1, the target is an
 * ExpandedControllerActivity and only device-name changes are acted on. Other combinations fall
 * back to the CastCallback base method, except volume changes, which are dropped.
 */
package app.cast.session;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import callback.CastCallback;

import java.util.HashSet;

public final class ForwardingCastCallback extends CastCallback {
    /**
     * Chooses the branch in every override, and it must match the target's runtime type, or the
     * casts throw ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ForwardingCastCallback(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActiveInputStateChanged(int state) {
        switch (kind) {
            case 0:
                // Forward to a copy of the callbacks
                for (CastCallback callback : new HashSet<>(((CastSession) target).callbacks)) {
                    callback.onActiveInputStateChanged(state);
                }
                return;
            default:
                super.onActiveInputStateChanged(state);
                return;
        }
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        switch (kind) {
            case 0:
                {
                    final CastSession session = (CastSession) target;
                    // Session handling and clearState run before listeners are told, so each
                    // listener sees the session already reset for this errorCode.
                    CastSession.handleApplicationDisconnect(session, errorCode);
                    session.clearState(errorCode);
                    for (CastCallback callback : new HashSet<>(session.callbacks)) {
                        callback.onApplicationDisconnected(errorCode);
                    }
                    return;
                }
            default:
                super.onApplicationDisconnected(errorCode);
                return;
        }
    }

    @Override
    public void onApplicationMetadataChanged(ApplicationMetadata metadata) {
        switch (kind) {
            case 0:
                // Forward to a copy of the callbacks
                for (CastCallback callback : new HashSet<>(((CastSession) target).callbacks)) {
                    callback.onApplicationMetadataChanged(metadata);
                }
                return;
            default:
                super.onApplicationMetadataChanged(metadata);
                return;
        }
    }

    @Override
    public void onApplicationStatusChanged() {
        switch (kind) {
            case 0:
                // Forward to a copy of the callbacks
                for (CastCallback callback : new HashSet<>(((CastSession) target).callbacks)) {
                    callback.onApplicationStatusChanged();
                }
                return;
            default:
                super.onApplicationStatusChanged();
                return;
        }
    }

    @Override
    public void onDeviceNameChanged() {
        switch (kind) {
            // This is the only event a kind-1 instance handles itself; in every other override it
            // takes the non-zero path.
            case 1:
                {
                    int ignored = ExpandedControllerActivity.Q;
                    ((ExpandedControllerActivity) target).n();
                    return;
                }
            default:
                super.onDeviceNameChanged();
                return;
        }
    }

    @Override
    public void onStandbyStateChanged(int state) {
        switch (kind) {
            case 0:
                // Forward to a copy of the callbacks
                for (CastCallback callback : new HashSet<>(((CastSession) target).callbacks)) {
                    callback.onStandbyStateChanged(state);
                }
                return;
            default:
                super.onStandbyStateChanged(state);
                return;
        }
    }

    @Override
    public void onVolumeChanged() {
        switch (kind) {
            case 0:
                // Forward to a copy of the callbacks
                for (CastCallback callback : new HashSet<>(((CastSession) target).callbacks)) {
                    callback.onVolumeChanged();
                }
                return;
            // Unlike the other overrides, non-zero kinds do not call the base method here, so the
            // event goes nowhere.
            default:
                return;
        }
    }
}
