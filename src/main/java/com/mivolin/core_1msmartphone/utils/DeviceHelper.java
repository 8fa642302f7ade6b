/*
 * Gathers device facts for the rest of the app: build brand, model and SDK level, a tablet flag, a
 * network hardware address, a hashed device id and the default locale. The address lookup tries
 * the Wi-Fi connection info first, then the wlan0 interface, then a value derived from the hashed
 * id, and stores the chosen address through PreferencesHelper. The tablet flag is computed once
 * from an Activity's display and cached in a static field, so the first isTabletByActivity call
 * needs a usable Activity. Some results are packed into fixed-size byte arrays: 5 bytes for the
 * version, 6 for the address and 20 for the id.
 */
package com.mivolin.core_1msmartphone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Silences lint for the class: it lower-cases and formats without a Locale, and it reads
 * ANDROID_ID and the Wi-Fi address.
 */
@SuppressLint({ "DefaultLocale", "HardwareIds" })
public class DeviceHelper {

	// constants

	private static final String TAG = "1m_cDeviceHelper";
	private static final String TAG_LOG = "cDeviceHelper ";

	// dataset

	static private Boolean tablet = null;

	// methods

	public static String getDeviceBrandModelAndroidVersion() {
		// The number after "Android" is the SDK level, for example 33, not the release name.
		return "brand " + Build.BRAND + ", model " + Build.MODEL + ","
				+ " Android "
				+ getAndroidVersion();
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	// Layout is { 2 | 1 | 1 | 1 }: the first release part as two bytes from
	// Converter.intToByteArray_2, then three parts of one byte each.
	public static byte[] getAndroidVersion_ByteArray_5Bytes() {
		byte[] result = new byte[5];
		byte[] buf;
		try {
			String androidVersion = Build.VERSION.RELEASE;

			// add .0 if needed
			char separatorVal = ".".charAt(0);
			int curValue = StringHelper.getCountMatchesSymbol(androidVersion,
					separatorVal);
			int maxValue = 3;
			if (curValue < maxValue) {
				for (int i = 0; i < maxValue - curValue; i++) {
					androidVersion += ".0";
				}
			}

			// If data has fewer than four entries, data[i] throws, and the catch below builds the
			// fallback layout.
			int[] data = Converter.getIntArrayFromOktantString(androidVersion);
			// 5 bytes for version {A.B.C.D} { 2 | 1 | 1 | 1 }
			buf = Converter.intToByteArray_2(data[0], false);
			System.arraycopy(buf, 0, result, 0, 2);
			for (int i = 1; i < 4; i++) {
				// Fills result[2..4] from parts 1..3; the byte cast keeps only the low 8 bits of
				// each part.
				result[i + 1] = (byte) (data[i]);
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(
					TAG_LOG + "getAndroidVersion_ByteArray_5Bytes() "
							+ "Exception = " + e + ", "
							+ "Build.VERSION.RELEASE = "
							+ Build.VERSION.RELEASE
			);
			// The fallback uses a different layout: byte 0 stays zero and bytes 1..4 hold the SDK
			// level.
			buf = Converter.intToByteArray_4(getAndroidVersion(), false);
			// A fresh array drops any bytes written before the exception.
			result = new byte[5];
			System.arraycopy(buf, 0, result, 1, 4);
		}

		return result;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	// Only the first call measures the display; later calls ignore the argument and return the
	// cached flag.
	public static boolean isTabletByActivity(Activity activity) {
		if (tablet == null)
			checkIsTablet(activity);
		return tablet;
	}

	// Reads the "android_device_type" int from default preferences; 1 means tablet, and a missing
	// key counts as 0. This does not use or set the cached display check.
	public static boolean isTabletByStoredPref() {
		SharedPreferences m_shp = PreferenceManager
				.getDefaultSharedPreferences(
						AppCore.getContext());
		int typePref = m_shp.getInt("android_device_type", 0);
		return typePref == 1;
	}

	private static void checkIsTablet(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Converts pixels to inches on each axis. For example, 1080x2400 px at 400 dpi gives 2.7 x
		// 6.0 in, a diagonal of about 6.58, which counts as a tablet.
		float yInches = metrics.heightPixels / metrics.ydpi;
		float xInches = metrics.widthPixels / metrics.xdpi;
		double diagonalInches = Math.sqrt(xInches *
				xInches + yInches * yInches);
		tablet = diagonalInches >= 6.5;
	}

	// Returns a lower-case, colon-separated address and always stores the result with
	// PreferencesHelper.setMacOwnDevice, replacing any earlier value.
	public static String getDeviceMacAsString(Context context) {
		String myMAC = "";

		// from Wi-Fi signal
		WifiManager wifiMgr = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		try {
			// A null address makes toLowerCase throw; the catch turns that into all zeros so the
			// next fallback runs.
			myMAC = wifiInfo.getMacAddress();

			myMAC = myMAC.toLowerCase();

		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG
					+ "getDeviceMacAsString() Exception = " + e);
			myMAC = "00:00:00:00:00:00";
		}

		// Both this fixed value and all zeros count as unusable and trigger the interface lookup.
		if (myMAC.equals("02:00:00:00:00:00") || myMAC.equals(
				"00:00:00:00:00:00")) {
			myMAC = getMacAddress("wlan0");
		}

		// derive a locally administered MAC from the device id
		if (myMAC == "" || myMAC.equals("00:00:00:00:00:00")) {
			String androidID = getUid(context);
			byte[] androidIDBytes = Converter.getByteArrayFromHexString(
					androidID);
			// Takes the first six bytes of the decoded hashed id.
			byte[] subArr = Arrays.copyOfRange(androidIDBytes, 0, 6);
			// Clears the two low bits and then sets bit 1, giving a unicast, locally administered
			// first byte. For example, 0x57 becomes 0x54 and then 0x56.
			subArr[0] &= 0xfc;
			subArr[0] |= 2;

			myMAC = Converter.bytesToHexWithChar(subArr, ':', false);
		}

		PreferencesHelper.setMacOwnDevice(myMAC);

		return myMAC;
	}

	public static byte[] getDeviceMacAsByteArray(Context context) {
		String myMAC = getDeviceMacAsString(context);
		byte[] macBytes = Converter
				.getByteArrayFromHexString(myMAC.replace(":", ""));
		// If conversion yields fewer than six bytes, six zero bytes are returned; longer arrays
		// are returned unchanged.
		return macBytes.length < 6 ? new byte[6] : macBytes;
	}

	// Only the first interface whose name matches macType (ignoring case) is used; a null macType
	// matches the first interface. A match with no hardware address returns "".
	private static String getMacAddress(String macType) {
		try {
			List<NetworkInterface> all = Collections.list(
					NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (macType != null && !nif.getName()
						.equalsIgnoreCase(macType))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null)
					return "";

				StringBuilder macBuilder = new StringBuilder();
				for (int i = 0; i < macBytes.length; i++) {
					// Each byte becomes two upper-case hex digits and a colon, for example
					// {0x0A,0xB1} gives "0A:B1:". The trailing colon is removed below.
					macBuilder.append(String.format("%02X:", macBytes[i]));
				}

				if (macBuilder.length() > 0) {
					macBuilder.deleteCharAt(macBuilder.length() - 1);
				}

				String macAddress = macBuilder.toString().toLowerCase();

				// store only a non-empty address
                if (!macAddress.equals("00:00:00:00:00:00"))
					PreferencesHelper.setMacOwnDevice(macAddress);

				return macAddress;
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(
					TAG_LOG + "getMacAddress() "
			);
		}

		// Reached on no match or an exception; returns the stored address, with the all-zero
		// string passed as the default.
		return PreferencesHelper.getMacOwnDevice("00:00:00:00:00:00");
	}

	// Hashes ANDROID_ID with Security.makeSHA1Hash and upper-cases it, so repeated calls on the
	// same device give the same string.
	public static String getUid(Context context) {
        String theUniqueAndroidDeviceId =
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		theUniqueAndroidDeviceId =
				Security.makeSHA1Hash(theUniqueAndroidDeviceId).toUpperCase();

		return theUniqueAndroidDeviceId;
	}

	public static byte[] getUidForServer_20Bytes(Context context) {
		byte[] uidBytes = Converter.getByteArrayFromHexString(getUid(context));

		byte[] finalBytes = new byte[20];
		// Copies at most 20 bytes: shorter input leaves trailing zeros and longer input is
		// truncated. Forty hex characters decode to exactly 20 bytes.
		System.arraycopy(uidBytes, 0, finalBytes, 0, Math.min(
				uidBytes.length,
						finalBytes.length));

		return finalBytes;
	}

	public static String getLocale() {
		// Uses Locale.toString form such as "en_US".
		return Locale.getDefault().toString();
	}

	// Both brand checks do a substring test on Build.BRAND lower-cased with the default locale.
	public static boolean isMeizu() {
		return Build.BRAND.toLowerCase().contains("meizu");
	}

	public static boolean isXiaomi() {
		return Build.BRAND.toLowerCase().contains("xiaomi");
	}
}
