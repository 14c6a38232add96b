package com.ixsazo.ic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where a permission refused for good can be given.
 */
public class PermissionPageUtils {
	private final Activity activity;

	private PermissionPageUtils(Activity activity) {
		this.activity = activity;
	}

	public static PermissionPageUtils GetInstance(Activity activity) {
		return new PermissionPageUtils(activity);
	}

	public void jumpPermissionPage() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}
}
