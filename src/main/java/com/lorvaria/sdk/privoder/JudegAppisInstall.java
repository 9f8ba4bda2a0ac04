/*
 * Reports whether the app with the fixed package name APPPACK_NAME is installed, by asking the
 * package manager for its package info.
 */
package com.lorvaria.sdk.privoder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class JudegAppisInstall {

	private static final String APPPACK_NAME = "cn.lorvaria.phoneassist";

	/**
	 * Returns false for a null context or when the lookup throws NameNotFoundException; the
	 * GET_GIDS flag only shapes the returned info, which is used just for the null check.
	 */
	public static boolean isAppInstall(Context context) {
		PackageInfo packageInfo;
		boolean applicationIsInstall = false;

		if (context != null) {
			final PackageManager packageManager = context.getPackageManager();
			String packname = APPPACK_NAME;
			try {
				packageInfo = packageManager.getPackageInfo(packname,
						PackageManager.GET_GIDS);

				if (packageInfo != null) {
					applicationIsInstall = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				applicationIsInstall = false;
				e.printStackTrace();
			}
		}
		return applicationIsInstall;
	}
}
