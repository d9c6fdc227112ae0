/*
 * Holds login form values as string properties that can be built empty or parsed from a saved
 * string, and written back to a string by toString so the form can be saved and restored.
 */
package com.jalladex.view.login;

import androidx.annotation.NonNull;

import com.jalladex.utils.GeneralUtils;

import java.util.Properties;

class LoginStateStore {
	public static final String EMAIL_PROPERTY_NAME  = "emailText";
	
	private final Properties properties;
	
	public LoginStateStore() {
		this(null);
	}
	
	public LoginStateStore(String state) {
		properties = state == null ? new Properties() : GeneralUtils.parseProperties(state);
	}
	
	public String get(String propertyName) {
		return properties.getProperty(propertyName);
	}
	
	public void put(String propertyName, String value) {
		// Null values are dropped because Properties, being a Hashtable, throws
		// NullPointerException on a null value.
		if (value == null) return;
		
		properties.put(propertyName, value);
	}

	@Override
	@NonNull
	public String toString() {
		return GeneralUtils.propertiesToString(properties);
	}
}
