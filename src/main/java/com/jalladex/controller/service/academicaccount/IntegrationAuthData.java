package com.jalladex.controller.service.academicaccount;

import android.support.annotation.NonNull;

/**
 * Credentials for an integration sync; neither field is expected to be null.
 */
public class IntegrationAuthData {
	public final @NonNull String username;
	public final @NonNull String password;

	public IntegrationAuthData(@NonNull String username, @NonNull String password) {
		this.username = username;
		this.password = password;
	}
	
}
