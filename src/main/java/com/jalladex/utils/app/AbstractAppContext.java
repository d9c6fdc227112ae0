package com.jalladex.utils.app;

import android.support.annotation.NonNull;

/** Class that wraps the platform context used in your App */
public abstract class AbstractAppContext<T> {
	
	@NonNull
	public final T platformContext;
	
	/**
	 * The platform context is kept as given and must not be null.
	 */
	public AbstractAppContext(@NonNull T platformContext) {
		this.platformContext = platformContext;
	}
	
	/**
	 * Called at most once per process by AbstractAppBranding, from the first context that asks for
	 * a color.
	 */
	@NonNull
	protected abstract AbstractAppBranding<? extends AbstractAppContext<T>> createAppBranding();
	
	
}
