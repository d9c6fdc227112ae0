package com.jalladex.utils.store;

import androidx.annotation.NonNull;

/** Class that wraps the platform context used in your App */
public abstract class AbstractStoreHolder<T> {
	
	/**
	 * Final and public, so every reader sees the context given at construction; it never changes
	 * afterwards.
	 */
	@NonNull
	public final T context;
	
	/**
	 * The platform context is kept as given and must not be null.
	 */
	public AbstractStoreHolder(@NonNull T context) {
		this.context = context;
	}
	
	/**
	 * Called at most once per process by AbstractStore, from the first context that asks for
	 * a color.
	 */
	@NonNull
	protected abstract AbstractStore<? extends AbstractStoreHolder<T>> createStore();
	
	
}
