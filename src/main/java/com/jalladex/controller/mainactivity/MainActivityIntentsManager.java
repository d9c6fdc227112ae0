/*
 * Abstract hook that subclasses implement to launch an Intent whose result comes back under
 * requestCode.
 */
package com.jalladex.controller.mainactivity;

import android.content.Intent;

public abstract class MainActivityIntentsManager {
	
	public abstract void startActivityForResult(Intent intent, int requestCode);

}
