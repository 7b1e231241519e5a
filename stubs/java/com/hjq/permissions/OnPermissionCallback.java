// Replacement for XXPermissions (com.hjq.permissions, not served by any registry): the result
// callback of XXPermissions.request.
package com.hjq.permissions;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: the granted ones; all: true when every requested permission is granted. */
    void onGranted(@NonNull List<String> permissions, boolean all);

    /** permissions: the denied ones; never: true when the system will not ask again for one of them. */
    void onDenied(@NonNull List<String> permissions, boolean never);
}
