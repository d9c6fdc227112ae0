package com.jalladex.studentlifemobileapi.resource.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * One optional request parameter of a param set: a null value is not sent.
 */
public final class RequestParam<T> {

	@NonNull public final String name;
	@Nullable private T value;

	public RequestParam(@NonNull final String name) {
		this.name = name;
	}

	public void setValue(@Nullable final T value) {
		this.value = value;
	}

	@Nullable
	public T getValue() {
		return value;
	}

	/** Puts the value under its name when it is set. */
	public void putInto(@NonNull final Map<String, Object> params) {
		// A parameter can never be sent as JSON null; setValue(null) drops it from the request.
		if (value != null) params.put(name, value);
	}
}
