package app.chat;

import com.dub.app.ou.R;

import app.permission.PermissionRequest;
import app.permission.PrivacyPromptHelper;

/**
 * Camera action for the photo picker; like the gallery action it asks for privacy consent first
 * when a prompt applies, then starts the camera.
 */
class CameraPickListener implements Runnable {

	final AppController controller;
	final int requestCode;
	final boolean flag;

	/**
	 * The flag is passed unchanged to captureImage.
	 */
	CameraPickListener(AppController controller, int requestCode, boolean flag) {
		this.controller = controller;
		this.requestCode = requestCode;
		this.flag = flag;
	}

	@Override
	public void run() {
		// Wrapped in a Runnable so the same capture can run at once or after the prompt.
		final Runnable capture = new Runnable() {
			@Override
			public void run() {
				controller.activity.captureImage(requestCode, flag);
			}
		};
		// With no prompt due, the camera starts directly on the calling thread.
		if (controller.shouldShowPrivacyPrompt()) {
			PermissionRequest permission = new PermissionRequest(R.string.ct_privacy_prompt_camera_title,
					R.string.ct_privacy_prompt_camera_message);
			permission.setPermissionGroup("AppManagedPermissions");
			new PrivacyPromptHelper(controller.activity).show(permission, capture, null);
		} else {
			capture.run();
		}
	}
}
