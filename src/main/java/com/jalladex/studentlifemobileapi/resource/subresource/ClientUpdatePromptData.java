/*
 * Holds the title and message of the app update prompt and gives null-guarded access to them from
 * a Client.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Texts of the app update prompt.
 */
public class ClientUpdatePromptData extends AbstractResource.AbstractSubResource {

	@Nullable
	public String title;
	@Nullable
	public String message;

	public ClientUpdatePromptData(JSONObject obj) throws JSONException {
		super(obj);
		title = optString(obj, "title");
		message = optString(obj, "message");
	}

	/** The client's update prompt title, or null. */
	@Nullable
	public static String getPromptTitle(@Nullable Client client) {
		// Null comes back both when client is null and when it carries no update_prompt_data, so
		// callers need no checks of their own. A set prompt whose title is null also gives null.
		return client == null || client.update_prompt_data == null ? null : client.update_prompt_data.title;
	}

	/** The client's update prompt message, or null. */
	@Nullable
	public static String getPromptMessage(@Nullable Client client) {
		return client == null || client.update_prompt_data == null ? null : client.update_prompt_data.message;
	}

}
