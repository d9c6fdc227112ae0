/*
 * Opens the image picker for a request code, first showing a consent prompt in the app-managed
 * permission group when the controller says a privacy prompt applies. PrivacyCallback holds the
 * same pick step and is handed to the prompt helper to run.
 */
package app.chat;

import com.dub.app.ou.R;

import app.permission.PermissionRequest;
import app.permission.PrivacyPromptHelper;

class GalleryPickRunnable implements Runnable {

    final AppController controller;
    final int requestCode;
    /**
     * Forwarded unchanged to pickImage as its second argument.
     */
    final boolean flag;

    GalleryPickRunnable(AppController controller, int requestCode, boolean flag) {
        this.controller = controller;
        this.requestCode = requestCode;
        this.flag = flag;
    }

	@Override
	public void run() {
		// Ask for consent first when a privacy prompt applies
		if (controller.shouldShowPrivacyPrompt()) {
			PrivacyPromptHelper permissionHelper = new PrivacyPromptHelper(controller.activity);
			PermissionRequest permission = new PermissionRequest(R.string.ct_privacy_prompt_gallery_title,
					R.string.ct_privacy_prompt_gallery_message);
			permission.setPermissionGroup("AppManagedPermissions");
			permissionHelper.show(permission, new PrivacyCallback(this), null);
		} else {
			controller.activity.pickImage(requestCode, flag);
		}
	}
	private static class PrivacyCallback implements Runnable {
		final GalleryPickRunnable pickRunnable;

		public PrivacyCallback(GalleryPickRunnable pickRunnable) {
			this.pickRunnable = pickRunnable;
		}
		@Override
		public void run() {
				pickRunnable.controller.activity.pickImage(pickRunnable.requestCode, pickRunnable.flag);
		}
	}
}
