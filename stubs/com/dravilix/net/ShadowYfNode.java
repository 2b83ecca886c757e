package com.dravilix.net;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Stand-in for the node's native library libyfnode, which can't be had here: a Robolectric shadow
 * of YfNode that answers the natives the project calls. Start does the native side's part that
 * YfNode sets out: it picks the cache root and gateway through YfNode, makes the node's cache
 * folder and writes the node's config into configPath/yfnode.conf. It is also its own
 * ShadowProvider (META-INF/services), through which Robolectric runs its @Resetter between tests.
 */
@Implements(YfNode.class)
public class ShadowYfNode implements ShadowProvider {

	private static String deviceInfo;
	private static String imei;
	private static String uid;

	@Implementation
	protected static void SetDeviceInfo(String brand, String model, String imei) {
		deviceInfo = brand + "/" + model + "/" + imei;
		ShadowYfNode.imei = imei;
	}

	@Implementation
	protected static int Start(String configPath, String sdcardPath, String packageName) {
		if (uid != null)
			return YfNode.YFRESULT_INSTANCE_ALREADY_EXIST;
		if (imei == null || imei.isEmpty())
			return YfNode.YFRESULT_NO_DEVICE_ID;
		File config = new File(configPath);
		if (!config.isDirectory() && !config.mkdirs())
			return YfNode.YFRESULT_DIRECTORY_NOT_ACCESS;
		try {
			String root = YfNode.GetExtendedMemoryPath();
			int gateway = YfNode.GetGatewayIp();
			String id = UUID.nameUUIDFromBytes(deviceInfo.getBytes(StandardCharsets.UTF_8)).toString();
			File cache = new File(root != null ? root : sdcardPath, "yfnode/" + id);
			if (!cache.isDirectory() && !cache.mkdirs())
				return YfNode.YFRESULT_DIRECTORY_NOT_ACCESS;
			Files.write(new File(config, "yfnode.conf").toPath(), ("uid=" + id
					+ "\npackage=" + packageName
					+ "\ncache=" + cache.getAbsolutePath()
					+ "\ngateway=" + (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "."
					+ (gateway >> 16 & 0xff) + "." + (gateway >>> 24) + "\n").getBytes(StandardCharsets.UTF_8));
			uid = id;
		} catch (IOException e) {
			return YfNode.YFRESULT_DIRECTORY_NOT_ACCESS;
		}
		YfNode.CallBack(YfNode.YFRESULT_OK, uid);
		return YfNode.YFRESULT_OK;
	}

	@Implementation
	protected static String GetUid() {
		return uid;
	}

	@Implementation
	protected static int Stop() {
		uid = null;
		return YfNode.YFRESULT_OK;
	}

	@Resetter
	public static void reset() {
		deviceInfo = null;
		imei = null;
		uid = null;
	}

	@Override
	public void reset(ClassTracker classTracker) {
		reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
