/*
 * Drives the about screen under Robolectric against a local app-server stub that is started before
 * each test and stopped after it. Before each test a connected Wi-Fi network is faked. One test
 * goes through the feedback button, the update offer, the download and the hand-off to the package
 * installer. The other raises the installed version to the offered one and expects the
 * latest-version toast instead of a dialog.
 */
package com.veltedor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.AboutActivity;
import com.veltedor.stubs.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * A fresh stub server per test, stopped in stopServer so no test sees another's server.
	 */
	private AppServer server;
	private AboutActivity about;

	@Before
	public void setUp() throws Exception {
		server = AppServer.startForApp();
		Context app = RuntimeEnvironment.getApplication();
		// Puts a connected Wi-Fi network into the shadow connectivity manager, so a connectivity
		// query made by the screen finds a network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		about = Robolectric.setupActivity(AboutActivity.class);
		// The version name the screen reads under Robolectric is 1.0, older than the 1.1 that the
		// offer dialog below names.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_versionCode)).getText().toString());
		about.findViewById(R.id.Feedback_layout).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(about).getNextStartedActivity().getAction());

		about.findViewById(R.id.checkUpdate_layout).performClick();
		// Advances the main looper's clock by 400 ms, so work the click posted, such as showing
		// the offer dialog, gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version: 1.1\nUpdate now?", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The download finishes off the main thread, so this polls in real time: up to 100 rounds
		// of a 50 ms sleep and a looper idle, about 5 seconds, stopping at the first started
		// activity.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(about).getNextStartedActivity();
		}
		assertNotNull(install);
		AlertDialog downloading = ShadowAlertDialog.getLatestAlertDialog();
		// A full progress bar shows the download dialog saw every byte before the installer was
		// started.
		assertEquals(100, ((ProgressBar) downloading.findViewById(R.id.pb_update_progress)).getProgress());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compares the downloaded file byte for byte with the package the stub serves, read
		// relative to the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/host/com/veltedor/stubs/BTLinker-1.1.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void withTheNewestVersionInstalledItSaysSo() {
		Context app = RuntimeEnvironment.getApplication();
		// Setting the shadow package manager's version name to 1.1 before the screen is created
		// makes it equal to the server's offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.checkUpdate_layout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
	}
}
