package app.permission;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Texts of a privacy prompt shown before a permission is asked for, and the permission group
 * whose "always allow" choice is remembered (none: the prompt offers only a request button).
 */
public class PermissionRequest {
    @StringRes public final int title;
    @StringRes public final int messageRes;
    /**
     * null until setPermissionGroup is called. It is the only field that can change after
     * construction.
     */
    @Nullable public String permission;

    public PermissionRequest(@StringRes int title, @StringRes int messageRes) {
        this.title = title;
        this.messageRes = messageRes;
    }

    public void setPermissionGroup(@Nullable String permission) {
        this.permission = permission;
    }
}
