/*
 * Immutable value pairing a username with a password, both final and annotated non-null.
 */
package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;

public class Credentials {
	public final @NonNull String username;
	public final @NonNull String password;

	public Credentials(@NonNull String username, @NonNull String password) {
		this.username = username;
		this.password = password;
	}
	
}
