package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of resources as one result (the body of a list request).
 */
public class ResourcesListResource<T extends AbstractResource> extends AbstractResource {

	@NonNull
	public final List<T> resources;

	public ResourcesListResource(@Nullable List<T> resources) {
		super();
		this.resources = resources == null ? new ArrayList<T>() : resources;
	}

}
