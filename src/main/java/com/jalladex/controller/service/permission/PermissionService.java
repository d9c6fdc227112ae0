package com.jalladex.controller.service.permission;

import androidx.annotation.NonNull;

import app.prefs.PrefValue;

import com.jalladex.controller.service.REService;

/**
 * What the signed-in user may do: whether the privacy prompt was accepted for good (the grant
 * PrivacyPromptHelper keeps for "AppManagedPermissions") and whether the account's privileges are
 * restricted (see UserService.getCurrentRestriction).
 */
public class PermissionService {

	@NonNull
	private final REService service;

	public PermissionService(@NonNull REService service) {
		this.service = service;
	}

	public boolean hasAcceptedPrivacyPrompt() {
		// Accepted only when the stored grant is exactly Boolean.TRUE; a missing value (the null
		// default) or any other value counts as not accepted.
		return Boolean.TRUE.equals(new PrefValue(service, "AppManagedPermissions", "PermanentPermissionGranted", null).get());
	}

	/**
	 * Any restriction at all counts; its kind is not looked at.
	 */
	public boolean isRestricted() {
		return service.getSessionManager().getCurrentRestriction() != null;
	}
}
