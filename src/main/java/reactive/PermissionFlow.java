package reactive;

import callbacks.CallbackAdapter;

/**
 * A request for permissions that has not run yet: observe runs it and tells the adapter once
 * whether all of them were granted.
 */
public final class PermissionFlow {

    private final permissions.PermissionRequester requester;
    private final String[] permissions;

    public PermissionFlow(permissions.PermissionRequester requester, String[] permissions) {
        this.requester = requester;
        this.permissions = permissions;
    }

    public void observe(CallbackAdapter adapter) {
        requester.run(permissions, adapter);
    }
}
