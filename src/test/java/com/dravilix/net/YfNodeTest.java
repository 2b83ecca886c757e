/*
 * Robolectric tests of YfNode's start and of its storage and gateway helpers. Before each test the
 * callback is cleared, and JStart is checked to fail with YFRESULT_NO_DEVICE_ID while no
 * ANDROID_ID is set, so every test begins with the node not running. addVolume registers fake
 * mounted volumes with the shadow StorageManager, which steers which cache paths
 * getAvailableCachePath and GetExtendedMemoryPath return.
 */
package com.dravilix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class YfNodeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application context = RuntimeEnvironment.getApplication();
	private final String primary = Environment.getExternalStorageDirectory().getAbsolutePath();

	@Before
	public void startWithoutDeviceId() {
		// A callback left by an earlier test would otherwise change the path GetExtendedMemoryPath
		// picks.
		YfNode.setNodeCallback(null);
		assertEquals(YfNode.YFRESULT_NO_DEVICE_ID, YfNode.JStart(context));
	}

	/**
	 * The folder name serves as both id and description; removable decides whether the volume can
	 * be listed as a cache path at all.
	 */
	private void addVolume(File path, boolean removable) {
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(path.getName(), path, path.getName(),
				Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(removable).build());
	}

	@Test
	public void startWithoutContextIsAParameterError() {
		assertEquals(YfNode.YFRESULT_ERROR_PARAMETER, YfNode.JStart(null));
	}

	@Test
	public void startWritesTheNodesConfig() throws Exception {
		// Without an ANDROID_ID, JStart returns YFRESULT_NO_DEVICE_ID, as the @Before shows.
		Settings.System.putString(context.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101a8c0;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

		assertEquals(YfNode.YFRESULT_OK, YfNode.JStart(context));
		String uid = YfNode.JGetUid();
		List<String> config = Files.readAllLines(new File(context.getExternalFilesDir(null), "yfnode.conf").toPath());
		assertEquals(Arrays.asList("uid=" + uid, "package=com.lanmelor.node",
				"cache=" + primary + "/yfnode/" + uid, "gateway=192.168.1.1"), config);
		// Start must also have created the cache folder that the config names.
		assertTrue(new File(primary, "yfnode/" + uid).isDirectory());
		YfNode.JStop();
	}

	@Test
	public void gatewayIsZeroWithoutDhcpInfo() {
		assertEquals(0, YfNode.GetGatewayIp());
	}

	@Test
	public void cachePathsKeepLargeRemovableVolumesAndEndWithPrimaryStorage() throws Exception {
		File large = folder.newFolder("large");
		File small = new File(folder.getRoot(), "missing");
		File fixed = folder.newFolder("fixed");
		// small points at a folder that is never created and fixed is not removable, so neither
		// may be listed; only large, an existing removable volume, comes before primary storage.
		addVolume(small, true);
		addVolume(fixed, false);
		addVolume(large, true);

		List<String> paths = Arrays.asList(YfNode.getAvailableCachePath(context));
		assertEquals(large.getAbsolutePath(), paths.get(0));
		// Primary storage closes the list whatever volumes exist.
		assertEquals(primary, paths.get(paths.size() - 1));
		assertFalse(paths.contains(small.getAbsolutePath()));
		assertFalse(paths.contains(fixed.getAbsolutePath()));
	}

	@Test
	public void extendedMemoryPathPrefersAnExistingCallbackPath() throws Exception {
		String chosen = folder.newFolder("chosen").getAbsolutePath();
		// An existing folder returned by the callback wins over every volume.
		YfNode.setNodeCallback(() -> chosen);
		assertEquals(chosen, YfNode.GetExtendedMemoryPath());
	}

	@Test
	public void extendedMemoryPathFallsBackToTheLargestCandidate() throws Exception {
		File missing = new File(folder.getRoot(), "missing");
		// The callback's folder does not exist, so it is passed over; of the two removable volumes
		// only the temporary root exists, so it is the one chosen.
		YfNode.setNodeCallback(missing::getAbsolutePath);
		addVolume(missing, true);
		addVolume(folder.getRoot(), true);
		assertEquals(folder.getRoot().getAbsolutePath(), YfNode.GetExtendedMemoryPath());
	}

	@Test
	public void extendedMemoryPathFallsBackToPrimaryStorage() throws Exception {
		// With no callback and no extra volumes, primary storage is what remains.
		assertEquals(primary, YfNode.GetExtendedMemoryPath());
	}
}
