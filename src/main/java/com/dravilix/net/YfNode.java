/*
 * Loads the native "yfnode" library and wraps its start, stop and identity calls with Java-side
 * setup and storage lookup. JStart must run first: it stores the Context that
 * GetExtendedMemoryPath and GetGatewayIp need, and before that they return null or 0. JStart
 * passes Build.SERIAL, Build.MODEL and the ANDROID_ID setting to the native side, then starts it
 * with the app's external files directory, the primary external storage path and the package name.
 * Both storage helpers list volumes through reflection on StorageManager's getVolumeList and add
 * /mnt mounts that searchPath reads from /proc/mounts.
 */
package com.dravilix.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class YfNode {

	/**
	 * Status codes. JStart itself returns only ERROR_PARAMETER or DIRECTORY_NOT_ACCESS; any other
	 * value is passed through unchanged from the native Start.
	 */
	public static final int YFRESULT_OK = 0; // OK
	public static final int YFRESULT_NO_DEVICE_ID = 1; // No device id
	public static final int YFRESULT_INSTANCE_ALREADY_EXIST = 2; // Instance
																	// already
																	// exist
	public static final int YFRESULT_DIRECTORY_NOT_ACCESS = 3; // Directory
																// can't access
	public static final int YFRESULT_ERROR_PARAMETER = 4; // Error parameter

	static {
		// Runs once when the class initializes, so the library is loaded before any native method
		// below can be called.
		System.loadLibrary("yfnode");
	}

	private static native int Start(String configPath, String sdcardPath,
			String packageName);

	public static native String GetRefer();

	private static native String GetUid();

	private static native int Stop();

	private static native void SetDeviceInfo(String brand, String model,
			String imei);

	public static native String GetVersion();


	public static native String GetApp();

	/**
	 * Set only by JStart; GetExtendedMemoryPath and GetGatewayIp bail out while it is still null.
	 */
	private static Context m_context = null;

	/**
	 * 本地cache目录接口
	 */
	public interface NodeCallback {
		String getCachePath();
	}

	/**
	 * When set and it returns a usable directory, GetExtendedMemoryPath uses that path and skips
	 * the volume scan.
	 */
	private static NodeCallback mNodeCallback;

	public static void setNodeCallback(NodeCallback callback) {
		mNodeCallback = callback;
	}

	/**
	 * Builds a newline-joined list and then splits it: removable volumes over 1 GB, then
	 * searchPath entries (each already newline-terminated), then the primary external storage path
	 * last with no trailing newline. Because of that order, split leaves no empty trailing entry.
	 * Any reflection failure returns null.
	 */
	public static String[] getAvailableCachePath(Context context) {
		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			// The result is discarded; the call creates the app's external files directory if it
			// is missing.
			context.getExternalFilesDir(null);
			Class<?> volumeClazz = Class
					.forName("android.os.storage.StorageVolume");

			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			Method getPath = volumeClazz.getMethod("getPath");
			Method isRemovable = volumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(sm);

			String myPath = "";
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);

				// Only removable volumes larger than 1 GB
				if (removable && new File(path).getTotalSpace() > (1024 * 1024 * 1024)) {
					myPath += path + "\n";
				}
			}

			myPath += searchPath();
			myPath += Environment.getExternalStorageDirectory().getAbsolutePath();
			return myPath.split("\n");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null context is rejected before anything is stored. Device info is sent to the native side
	 * before Start.
	 */
	public static int JStart(Context context) {
		if (context == null)
			return YFRESULT_ERROR_PARAMETER;

		m_context = context;
		

		SetDeviceInfo(Build.SERIAL, Build.MODEL,
				Settings.System.getString(context.getContentResolver(),
						Settings.System.ANDROID_ID));


		File sdcardDir = Environment.getExternalStorageDirectory();
		File configPath = m_context.getExternalFilesDir(null);

		String sdcardPath = sdcardDir.getAbsolutePath();
		String configPathStr = configPath.getAbsolutePath();
		String packageName = context.getPackageName();
		
		Log.i("YfNode", "configPath = "+configPathStr);
		Log.i("YfNode", "sdcardPath = "+sdcardPath);
		Log.i("YfNode", "PACKAGE NAME = "+packageName);
		
		// Empty path strings or a missing package name stop the start with DIRECTORY_NOT_ACCESS.
		if (packageName == null || configPathStr.isEmpty() || sdcardPath.isEmpty() || packageName.isEmpty()){
			return YFRESULT_DIRECTORY_NOT_ACCESS;
		}
		return Start(configPathStr, sdcardPath, packageName);
	}

	public static String JGetUid() {
		return GetUid();
	}

	public static void JStop() {
		Stop();
	}


	/**
	 * Unlike getAvailableCachePath, this accepts removable volumes of any size and returns the
	 * single candidate with the largest total space. Example: candidates /a (8 GB) and /b (32 GB)
	 * give /b.
	 */
	public static String GetExtendedMemoryPath() throws IOException {

		if(mNodeCallback != null) {
			String cachePath = mNodeCallback.getCachePath();
			if (cachePath != null && !cachePath.isEmpty() && new File(cachePath).exists() && new File(cachePath).getTotalSpace() > 0) {
				Log.d(TAG,"use set path :"+cachePath);
				// Calls the callback a second time, so the value returned is that second result,
				// not the one that was checked.
				return mNodeCallback.getCachePath();
			}
		}

		if (m_context == null)
			return null;

		StorageManager sm = (StorageManager) m_context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			m_context.getExternalFilesDir(null);
			Class<?> volumeClazz = Class
					.forName("android.os.storage.StorageVolume");

			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			Method getPath = volumeClazz.getMethod("getPath");
			Method isRemovable = volumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(sm);

			String myPath = "";
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);


				if (removable ) {
					myPath += path + "\n";

				}
			}

			myPath += searchPath();
			Log.d(TAG,myPath+","+Environment.getExternalStorageDirectory().getAbsolutePath());

			// Starts from the first candidate. Because the later comparison is strict, the
			// earliest path wins a tie.
			String selectedPath = myPath.split("\n")[0];
			File selectedFile = new File(selectedPath);

			for (String path : myPath.split("\n")) {

				File file = new File(path);

				Log.d(TAG,"found path,its size is :"+file.getTotalSpace());
				if(selectedFile.getTotalSpace()<file.getTotalSpace()){
					selectedPath = path;
					selectedFile = file;
				}


			}
			Log.d(TAG,"selected path and size:"+selectedPath+","+selectedFile.getTotalSpace());

			// If there are no candidates at all, "".split("\n") yields [""], so selectedPath is
			// empty. A path that does not exist reports 0 total space. Either case falls back to
			// primary external storage.
			if(selectedPath.isEmpty() || selectedFile.getTotalSpace()<=0) {
				Log.w(TAG,"selected path is empty,let us select inner sdcard:"+Environment.getExternalStorageDirectory().getAbsolutePath()+",size:"+Environment.getExternalStorageDirectory().getTotalSpace());
				selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			return selectedPath;


		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}

	}

	private static final String TAG = "YfNode";

	/**
	 * Keeps /proc/mounts lines that contain "/mnt" and one of the listed filesystem names. From
	 * each line it takes the text from the first "/mnt" up to the next space, e.g. "dev /mnt/ext1
	 * vfat rw" gives "/mnt/ext1". Only existing paths over 1 GB are kept, each followed by a
	 * newline; the result is "" when nothing matches. An IOException while reading keeps the lines
	 * read so far.
	 */
	private static String searchPath() {
		File mountFile = new File("/proc/mounts");
		List<String> mtabList = new ArrayList<>();
		InputStream is = null;
		try {
			is = new FileInputStream(mountFile);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "GBK"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains("/mnt") &&(line.contains("vfat") || line.contains("ext3") || line.contains("ext4") || line.contains("ntfs") || line.contains("exfat"))) { // just with "vfat", "ext3", "ext4", "ntfs" or "exfat" file system
					mtabList.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (mtabList.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String mount : mtabList) {
			int start = mount.indexOf("/mnt");
			int end = mount.indexOf(" ", start);
			String path = mount.substring(start, end);
			File file = new File(path);
			// Only keep mounted paths larger than 1 GB
			if (file.exists() && file.getTotalSpace() > (1024 * 1024 * 1024)) {
				sb.append(path + "\n");
				Log.d("SelectBusLineDialog", "path: " + mount);
			}
		}
		return sb.toString();
	}


	public static void CallBack(int status, String info) {
	}

	/**
	 * Returns 0 when there is no stored context, no WifiManager or no DhcpInfo; otherwise it
	 * returns DhcpInfo's packed int gateway address as is.
	 */
	public static int GetGatewayIp() {
		if (m_context == null)
			return 0;
		WifiManager wifiManager = (WifiManager) m_context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return 0;
		DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
		if (dhcpinfo == null)
			return 0;
		return dhcpinfo.gateway;
	}

}
