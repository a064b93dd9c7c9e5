/*
 * Collects device and app facts for a Context as static helpers: package name, screen size and
 * density, app version, manufacturer, model, carrier operator, SDK level, locale and network type.
 * Most lookups catch exceptions and return an empty string instead of throwing; the version code
 * returns -1. The three screen values share getDisplayMetrics, which fills fresh metrics from the
 * default display and returns null on failure.
 */
package com.nortavel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo {
	/**
	 * This one is not guarded, so a null context or a failing call throws to the caller.
	 */
	public static String getPackageName(Context context) {
    	return context.getApplicationContext().getPackageName();
    }
	public static String getScreenHeight(Context context) {
		try {
			DisplayMetrics displayMetrics = getDisplayMetrics(context);
			// A null result from getDisplayMetrics becomes an empty string, so this never returns
			// null.
			return displayMetrics == null ? "" : String.valueOf(displayMetrics.heightPixels);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getScreenWidth(Context context) {
		try {
			DisplayMetrics displayMetrics = getDisplayMetrics(context);
			return displayMetrics == null ? "" : String.valueOf(displayMetrics.widthPixels);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package details, since only the version fields are read.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo != null ? packageInfo.versionName : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// -1 marks an unknown version code, both for a missing package record and for any
			// exception.
			return packageInfo != null ? packageInfo.versionCode : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getManufacturer(Context context) {
		try {
			return Build.MANUFACTURER;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getModel(Context context) {
		try {
			return Build.MODEL;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetworkOperator(Context context) {
	      try {
	         // The service name comes from the decoder, and a failed lookup or cast lands in the
	         // catch and yields an empty string.
	         return ((TelephonyManager)context.getSystemService(StringDecoder.decode(""))).getNetworkOperator();
	      } catch (Exception e) {
	         return "";
	      }
	   }
	public static String getSdkVersion(Context context) {
		try {
			return String.valueOf(Build.VERSION.SDK_INT);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDensityDpi(Context context) {
		try {
			DisplayMetrics displayMetrics = getDisplayMetrics(context);
			return displayMetrics == null ? "" : Integer.toString(displayMetrics.densityDpi);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocale(Context context) {
		try {
			return context.getResources().getConfiguration().locale.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetworkType(Context context) {
		try {
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService(StringDecoder.decode("")))
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				String networkType = activeNetworkInfo.getTypeName();
				// For one particular type name, compared in lower case, the more specific subtype
				// name is returned instead; any other type name is returned unchanged.
				if (StringDecoder.decode("").equals(networkType.toLowerCase())) {
					networkType = activeNetworkInfo.getSubtypeName();
				}
				return networkType;
			}
		} catch (Exception e) {
		}
		// Reached when there is no active network or a lookup failed; the fallback text comes from
		// the decoder rather than being empty.
		return StringDecoder.decode("");
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		try {
			Display defaultDisplay = ((WindowManager) context.getSystemService(StringDecoder.decode("")))
					.getDefaultDisplay();
			// Any failure here, such as a missing window service, returns null, and each caller
			// turns that into an empty string.
			DisplayMetrics metrics = new DisplayMetrics();
			defaultDisplay.getMetrics(metrics);
			return metrics;
		} catch (Exception e) {
			return null;
		}
	}
}
