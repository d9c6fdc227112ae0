package com.jalladex.androidutils.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.utils.app.AbstractAppBranding;
import com.jalladex.utils.app.AbstractAppContext;

public class AppContext extends AbstractAppContext<Context> {

	private AppContext(@NonNull Context platformContext) {
		super(platformContext);
	}

	@Override
	protected @NonNull AbstractAppBranding<AppContext> createAppBranding() {
		return new AppBranding();
	}

	@Nullable
	private static AppContext currentInstance;
	/**
	 * The first caller's application context is kept for the life of the process. Later calls return the same
	 * instance and ignore their argument.
	 */
	public static @NonNull AppContext getInstance(Context platformContext) {
		if (currentInstance == null) {
			//initialize
			synchronized (AppContext.class) {
				if (currentInstance == null) {
					currentInstance = new AppContext(platformContext.getApplicationContext());
				}
			}
		}
		return currentInstance;
	}
}
