/*
 * Declares the single method that receives sign-in credentials, which may be null.
 */
package com.jalladex.view.login.integration;

import android.support.annotation.Nullable;

import com.jalladex.controller.service.integration.Credentials;

interface IntegrationAuthContract {
	void handleCredentials(@Nullable Credentials _authData);
}
