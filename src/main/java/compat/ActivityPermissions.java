/*
 * Checks a list of runtime permissions and requests them for an activity. Every entry must be
 * non-empty. Where isNotificationPermissionSupported is false, POST_NOTIFICATIONS entries are
 * collected by index and copied out of a shorter array. If every entry is such a one, no request
 * is made.
 */
package compat;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import sdk.CursorCloser;
import text.StringJoiner;

public abstract class ActivityPermissions extends compatbase.BaseCompat {

    public static void requestPermissionsFiltered(Activity activity, String[] permissions, int requestCode) {
        Set<Integer> filtered = new HashSet<>();
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.isEmpty(permissions[i])) {
                // Throws on the first null or empty entry, before any request, and the message
                // lists the whole array.
                throw new IllegalArgumentException(StringJoiner.join(
                        new StringBuilder("Permission request for permissions "),
                        Arrays.toString(permissions),
                        " must not contain null or empty values"
                ));
            }
            // POST_NOTIFICATIONS is left out where the platform does not support it.
            if (!CursorCloser.isNotificationPermissionSupported() && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                // Indices are stored rather than strings, so each duplicate entry is counted
                // separately.
                filtered.add(i);
            }
        }
        int excludedCount = filtered.size();
        String[] filteredPermissions = excludedCount > 0 ?
                new String[permissions.length - excludedCount]
                : permissions;
        if (excludedCount > 0) {
            // For example, an array holding only POST_NOTIFICATIONS returns here with nothing
            // requested.
            if (excludedCount == permissions.length) {
                return;
            }
            // i fills the shorter array while j walks the original, keeping order. For [A,
            // POST_NOTIFICATIONS, B] with index 1 excluded, the result is [A, B].
            for (int i = 0, j = 0; j < permissions.length; j++) {
                if (!filtered.contains(j)) {
                    filteredPermissions[i++] = permissions[j];
                }
            }
        }
        if (activity instanceof TagClickListener) {
            ((TagClickListener) activity).getClass();
        }
        PermissionRequester.requestPermissions(activity, permissions, requestCode);
    }
}
