package com.ixsazo.ic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's entry: starts MainActivity, which finishes this activity once it exists.
 */
public class LauncherActivity extends Activity {
	private static LauncherActivity launcher = null;

	public static LauncherActivity getLauncher() {
		return launcher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launcher = this;
		startActivity(new Intent(this, MainActivity.class));
	}
}
