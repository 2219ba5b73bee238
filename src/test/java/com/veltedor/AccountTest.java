package com.veltedor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.dravitix.abovebeyond.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.veltedor.btlinker.FeedbackActivity;
import com.veltedor.btlinker.ForgotPasswordActivity;
import com.veltedor.btlinker.LoginActivity;
import com.veltedor.btlinker.RegisterActivity;
import com.veltedor.btlinker.UserGetImgIcon;
import com.veltedor.btlinker.UserInfoActivity;
import com.veltedor.btlinker.UserInfoDetail;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.WheelHeightActivity;
import com.veltedor.layout.MainRight;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BluetoothLeService;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.lib.util.XrzUtils;
import com.veltedor.stubs.AppServer;
import com.veltedor.stubs.BandHost;
import com.veltedor.stubs.BandStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Holds picked pictures and the cloud folder; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppServer.startForApp();
		app = RuntimeEnvironment.getApplication();
		// The constructors run first, and the statics are reset after them, so each test starts
		// logged out with empty credentials whatever the constructors loaded.
		new UserInfor(app);
		new MainRight(app);
		MainRight.bLoginstate = false;
		UserInfor.sLoginName = "";
		UserInfor.sLoginPassword = "";
		UserInfor.sRegistDate = "";
		UserInfor.bRememberPassword = false;
		// With no platform account set, third-party login fails until a test sets one, as
		// thirdPartyAccountIsRegisteredOnFirstUseAndLogsInLater does.
		ShareSDK.setAccount(SinaWeibo.NAME, null, null, null, null);
	}

	@After
	public void tearDown() {
		server.stop();
		// Each picture test points this property at its own temporary path; clearing it keeps that
		// path out of the next test.
		System.clearProperty(BaiduBCS.DIR_PROPERTY);
	}

	@Test
	public void registerMakesANewAccount() throws Exception {
		RegisterActivity activity = register("amy@mail.example", "secret", "secret");
		assertEquals(text(R.string.Registed_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// A login straight to the server, whose JSON reply carries a result of success only when
		// the account exists with this password.
		assertEquals("success", result(logIn("amy@mail.example", "secret")));
	}

	@Test
	public void registerRefusesAnExistingNameMismatchedPasswordsAndANonAddress() throws Exception {
		// Registered straight on the server, so the screen's attempt with the same name meets an
		// existing account.
		XrzServer.Regist(app, "amy@mail.example", "first");
		assertFalse(register("amy@mail.example", "secret", "secret").isFinishing());
		assertEquals(text(R.string.User_name_already_exist), ShadowToast.getTextOfLatestToast());
		// Each call builds a new screen and resets the toasts, so the assertion after it sees only
		// that attempt's toast; here the confirmation differs from the password.
		register("bob@mail.example", "secret", "secrte");
		assertEquals(text(R.string.Duplicated_Password_is_not_same_to_first_one), ShadowToast.getTextOfLatestToast());
		// A name with no at sign gets the registration hint, and the failed login below shows
		// neither of the last two attempts created an account.
		register("bob.mail.example", "secret", "secret");
		assertEquals(text(R.string.regist_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("fail", result(logIn("bob@mail.example", "secret")));
	}

	@Test
	public void passwordLoginBringsTheProfileBack() throws Exception {
		account("amy@mail.example", "secret", "Amy");
		LoginActivity login = logInOnScreen("amy@mail.example", "secret");
		assertTrue(login.isFinishing());
		assertEquals(text(R.string.Login_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(MainRight.bLoginstate);
		// These values come from the profile that account stored on the server: the nickname,
		// women and 158.
		assertEquals("Amy", UserInfor.sNickname);
		assertEquals("women", UserInfor.sSex);
		assertEquals("158", UserInfor.sHeight);
		// The screen stores the password and a logged-in flag in the BTLinkerUserInfo preferences,
		// read back here from the application.
		assertEquals("secret", app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getString("loginPassword", ""));
		assertTrue(app.getSharedPreferences("BTLinkerUserInfo", Context.MODE_PRIVATE).getBoolean("loginState", false));
	}

	@Test
	public void wrongPasswordIsAMistake() throws Exception {
		account("amy@mail.example", "secret", "Amy");
		assertFalse(logInOnScreen("amy@mail.example", "secrte").isFinishing());
		assertEquals(text(R.string.Password_mistake), ShadowToast.getTextOfLatestToast());
		assertFalse(MainRight.bLoginstate);
	}

	@Test
	public void thirdPartyAccountIsRegisteredOnFirstUseAndLogsInLater() throws Exception {
		// Sets a platform account with user id 5501 and a nickname; the server profile made from
		// it below has sex women.
		ShareSDK.setAccount(SinaWeibo.NAME, "5501", "Amy", "f", null);
		assertTrue(logInWithSinaWeibo().isFinishing());
		assertTrue(MainRight.bLoginstate);
		// The server account is named after the platform followed by the platform's user id.
		JSONObject profile = new JSONObject(XrzServer.userDetailServer("SinaWeibo5501"));
		assertEquals("Amy", profile.getString("nickname"));
		assertEquals("women", profile.getString("sex"));
		// a returning user logs in with the platform's user id: the login reply fills the profile
		assertEquals("", UserInfor.sRegistDate);
		assertTrue(logInWithSinaWeibo().isFinishing());
		// Compared with a direct login that uses the user id as the password, the same credentials
		// a returning platform user signs in with.
		assertEquals(new JSONObject(logIn("SinaWeibo5501", "5501")).getString("registdate"), UserInfor.sRegistDate);
	}

	@Test
	public void noPlatformAccountSignsNothingIn() throws Exception {
		assertFalse(logInWithSinaWeibo().isFinishing());
		assertEquals(text(R.string.auth_error), ShadowToast.getTextOfLatestToast());
		assertFalse(MainRight.bLoginstate);
	}

	@Test
	public void forgottenPasswordIsAskedOfTheServer() throws Exception {
		account("amy@mail.example", "secret", "Amy");
		// Password recovery reads these static login fields, so they are set before the login
		// screen is built.
		UserInfor.sLoginName = "amy@mail.example";
		UserInfor.sLoginPassword = "secret";
		UserInfor.sEmail = "amy@mail.example";
		Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.login_forgot_password).performClick();
		// The reminder's toast follows a server reply, so the test polls rather than checking
		// right away.
		until(() -> text(R.string.Password_sent).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reminderRefusesANameThatIsNoAddress() throws Exception {
		// A platform-made name without an at sign is refused at once, so the literal toast is
		// checked with no polling.
		UserInfor.sLoginName = "SinaWeibo5501";
		Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.login_forgot_password).performClick();
		assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
	}

	// the app server down or silent after an earlier call that succeeded

	@Test
	public void loginWhileTheServerIsDownIsNoSuccess() throws Exception {
		account("amy@mail.example", "secret", "Amy");
		// The account exists, but the server is gone before the login, so the request cannot
		// connect.
		server.stop();
		LoginActivity login = logInOnScreen("amy@mail.example", "secret");
		assertEquals(text(R.string.URL_validation_fails), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(MainRight.bLoginstate);
	}

	@Test
	public void registerKeepsTheScreenWhileTheServerIsSilentAndThenFails() throws Exception {
		account("bob@mail.example", "b", "Bob");
		// An ephemeral loopback port with a backlog of one that accepts a connection but never
		// answers; the try block closes it at the end.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Points the app's static servlet address at the silent socket.
			XrzServer.ServletpathServlet = "http://127.0.0.1:" + silent.getLocalPort() + "/server/ManagerServlet";
			RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
			((EditText) activity.findViewById(R.id.name)).setText("amy@mail.example");
			((EditText) activity.findViewById(R.id.password)).setText("secret");
			((EditText) activity.findViewById(R.id.confirmpwd)).setText("secret");
			long start = System.currentTimeMillis();
			activity.findViewById(R.id.register_btn).performClick();
			// The click returns within 2 seconds, so the request does not block the main thread
			// while the server is silent.
			assertTrue(System.currentTimeMillis() - start < 2000);
			// it reads the request, then hangs up without a reply
			try (Socket asked = silent.accept()) {
				// Reading one byte proves the request arrived before the connection is closed with
				// no reply.
				asked.getInputStream().read();
			}
			until(() -> text(R.string.Registed_failed).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void pickersValueShowsInTheProfile() {
		UserInfor.sHeight = "170";
		// The controller is kept so the profile can be paused and resumed after the picker
		// returns.
		ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
		profile.get().findViewById(R.id.et_height).performClick();
		Intent next = shadowOf(profile.get()).getNextStartedActivity();
		assertEquals(WheelHeightActivity.class.getName(), next.getComponent().getClassName());
		// Starts the picker from the intent the profile sent, so it receives the extras the
		// profile put in.
		Robolectric.buildActivity(WheelHeightActivity.class, next).setup();
		// the wheel turned up by two rows, then OK
		View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheel_month);
		// Drags from the wheel's centre upward by two row heights, taken from the first child's
		// height.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - 2 * ((ViewGroup) wheel).getChildAt(0).getHeight();
		// Down, move and up are spaced one second apart, and the looper then runs a second more so
		// the wheel settles.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The new height is checked only after a pause and resume of the profile: 170 at the start
		// plus two rows gives 172.
		profile.pause().resume();
		assertEquals("172", text(profile.get(), R.id.et_height));
	}

	@Test
	public void profileShowsTheBandAndSaveSendsItToTheBandAndTheServer() throws Exception {
		// The band is linked before the login, so the profile opens with a live band.
		BandStandIn band = linkBand();
		account("amy@mail.example", "secret", "Amy");
		logInAs("amy@mail.example", "secret");
		// These step lengths come back as the 50, 60 and 70 in the band's personal values below.
		UserInfor.sWalkingStepLen = "50";
		UserInfor.sJogStepLen = "60";
		UserInfor.sRunningStepLen = "70";
		UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
		// Battery and version arrive from the band after the screen opens, so the first is polled.
		until(() -> text(profile, R.id.et_synch_battery).equals("100%"));
		assertEquals("01.01.00", text(profile, R.id.et_synch_version));
		((EditText) profile.findViewById(R.id.et_name)).setText("Amy B");
		((EditText) profile.findViewById(R.id.et_Email)).setText("Amy");
		profile.findViewById(R.id.sex_man).performClick();
		// Clears earlier broadcasts, so replies lists only the band's replies to this save.
		shadowOf(app).clearBroadcastIntents();
		profile.findViewById(R.id.btn_commit).performClick();
		until(() -> replies().contains("8111B7"));
		// The three replies come in this order, the last one being the one polled for just above.
		assertEquals(Arrays.asList("8111B2", "8111D6", "8111B7"), replies());
		assertArrayEquals(new int[] { 170, 65, 1, 50, 60, 70, 500 }, band.personal);
		// the field edits the name after its first eight characters, which stay
		assertEquals("BTL00901Amy", band.name);
		assertEquals(text(R.string.sync_successful), ShadowToast.getTextOfLatestToast());
		// The nickname reaches the server after the sync toast, so the server profile is polled.
		until(() -> nickname("amy@mail.example").equals("Amy B"));
		assertEquals("men", new JSONObject(XrzServer.userDetailServer("amy@mail.example")).getString("sex"));
	}

	@Test
	public void pickedPictureIsCroppedSavedUploadedAndShown() throws Exception {
		// Points the cloud store at a new folder, so an upload becomes a file under it.
		System.setProperty(BaiduBCS.DIR_PROPERTY, tmp.newFolder("cloud").getPath());
		logInAs("amy@mail.example", "secret");
		// The registration value is part of both the local picture path and the cloud path checked
		// below.
		UserInfor.sRegistDate = "20260101";
		UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
		Activity popup = follow(profile, R.id.user_image);
		Activity getter = follow(popup, R.id.btn_pick_photo);
		// the gallery hands back a 300 x 200 picture
		File picked = picture(300, 200);
		Uri uri = Uri.parse("content://gallery.example/images/7");
		// A cursor whose every column is index 0 and holds the picked file's path, so a query on
		// the gallery address resolves to that file.
		shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return picked.getPath();
			}

			@Override
			public void close() {
			}
		});
		// Opens the picked file anew each time the address is read.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(picked);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		Intent gallery = shadowOf(getter).getNextStartedActivity();
		// The gallery's answer carries the address, and the getter answers it by starting the
		// cropper.
		shadowOf(getter).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = shadowOf(getter).getNextStartedActivity();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		// Done does nothing until the cropper has its square ready, and nothing more once it saves
		until(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing());
		// The cropper's result code and intent are handed back to the getter, which then saves and
		// uploads the square.
		shadowOf(getter).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		until(getter::isFinishing);
		String local = XrzUtils.getUserLocalAbsPathUserIamge("20260101", "amy@mail.example");
		Bitmap saved = BitmapFactory.decodeFile(local);
		// The 300 x 200 picture comes back square after cropping.
		assertEquals(saved.getWidth(), saved.getHeight());
		// The upload lands under the cloud folder, at btlinker, then the registration value, then
		// the login name, then the login name with .png.
		assertTrue(new File(System.getProperty(BaiduBCS.DIR_PROPERTY),
				"btlinker/20260101/amy@mail.example/amy@mail.example.png").exists());
		// Results travel back in order: the getter's to the popup, then the popup's to the
		// profile.
		back(popup, getter);
		back(profile, popup);
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_image)).getDrawable()).getBitmap();
		assertEquals(saved.getWidth(), shown.getWidth());
	}

	@Test
	public void takenPictureShows() throws Exception {
		UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
		Activity popup = follow(profile, R.id.user_image);
		popup.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(popup).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera answers with a 40 x 30 thumbnail in the data extra, which the profile then
		// shows unscaled.
		shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		back(profile, popup);
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_image)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertTrue(UserInfor.sImageFilePath.endsWith(".jpg"));
	}

	@Test
	public void anotherUsersProfileIsShownAndFollowed() throws Exception {
		account("bob@mail.example", "b", "Bob");
		account("amy@mail.example", "secret", "Amy");
		logInAs("amy@mail.example", "secret");
		// The intent names the user to show and an empty picture, so only the profile text is
		// loaded.
		UserInfoDetail detail = Robolectric.buildActivity(UserInfoDetail.class,
				new Intent().putExtra("username", "bob@mail.example").putExtra("usericon", "")).setup().get();
		until(() -> text(detail, R.id.et_name).equals("Bob"));
		assertEquals("158", text(detail, R.id.et_height));
		assertEquals("Town", text(detail, R.id.et_City));
		detail.findViewById(R.id.btn_commit).performClick();
		until(() -> text(R.string.Notice_success).equals(ShadowToast.getTextOfLatestToast()));
		// Following adds the shown user as the first entry in the logged-in user's friend list on
		// the server.
		assertEquals("bob@mail.example",
				new JSONArray(XrzServer.FriendServer("amy@mail.example")).getJSONObject(0).getString("username"));
	}

	// feedback, password recovery, the profile's band field, the picture upload

	@Test
	public void feedbackTheServerDoesNotTakeIsShownAsNotSent() {
		// The screen shows the save-error toast, stays open and has closed its dialog after the
		// request.
		FeedbackActivity page = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) page.findViewById(R.id.et_feedback)).setText("More colours, please");
		page.findViewById(R.id.btn_feedback).performClick();
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(text(R.string.userinfo_sava_error), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void passwordRecoveryIsAskedOfTheServerForTheAccountsAddress() {
		account("amy@mail.example", "secret", "Amy");
		account("bob@mail.example", "b", "Bob");
		UserInfor.sLoginName = "amy@mail.example";
		ForgotPasswordActivity page = Robolectric.setupActivity(ForgotPasswordActivity.class);
		EditText address = page.findViewById(R.id.et_forgotpassword);
		// An address other than the logged-in name's gets the save-error toast and the screen
		// stays; the logged-in name's own address gets the success toast and the screen finishes.
		address.setText("bob@mail.example");
		page.findViewById(R.id.btn_forgotpassword_ok).performClick();
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(text(R.string.userinfo_sava_error), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		address.setText("amy@mail.example");
		page.findViewById(R.id.btn_forgotpassword_ok).performClick();
		until(page::isFinishing);
		assertEquals(text(R.string.userinfo_sava_success), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bandAddressShownInTheProfileIsNotSavedAsTheEmail() {
		UserInfor.sDeviceName = "BTLinker-01";
		UserInfor.sMacAddress = "12:34:56:78:9A:BC";
		UserInfor.sEmail = "amy@mail.example";
		UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
		// With a band set, the Email field shows the band's address, and committing leaves the
		// stored email unchanged.
		assertEquals("12:34:56:78:9A:BC", text(profile, R.id.et_Email));
		profile.findViewById(R.id.btn_commit).performClick();
		assertEquals("amy@mail.example", UserInfor.sEmail);
	}

	@Test
	public void failedPictureUploadIsShownAsAFailure() throws Exception {
		// a file where the cloud's folder should be: the upload throws
		System.setProperty(BaiduBCS.DIR_PROPERTY, tmp.newFile("cloud").getPath());
		logInAs("amy@mail.example", "secret");
		UserInfor.sRegistDate = "20260101";
		UserGetImgIcon getter = Robolectric.setupActivity(UserGetImgIcon.class);
		// Hands the getter a crop result directly, with a 40 x 40 picture as the output, skipping
		// the gallery and cropper.
		shadowOf(getter).callOnActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture(40, 40))));
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(text(R.string.UserImage_error), ShadowToast.getTextOfLatestToast());
		// After a failed upload the getter stays open.
		assertFalse(getter.isFinishing());
	}

	/** An account on the server with a profile: a woman of 158 cm living in Town. */
	private void account(String user, String password, String nickname) {
		XrzServer.Regist(app, user, password);
		XrzServer.commitServer(user, password, nickname, "1990-02-03", "women", "158", "50", user, null, "Town", "3",
				"60", "400", "");
	}

	/**
	 * Sets only the static login fields, with no server request, as after a successful login.
	 */
	private static void logInAs(String user, String password) {
		UserInfor.sLoginName = user;
		UserInfor.sLoginPassword = password;
		MainRight.bLoginstate = true;
	}

	/**
	 * Returns once the first toast appears, whatever its text, so the caller checks the outcome.
	 */
	private static LoginActivity logInOnScreen(String user, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_edit_account)).setText(user);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		until(() -> ShadowToast.shownToastCount() > 0);
		return login;
	}

	private LoginActivity logInWithSinaWeibo() {
		// Toasts are reset first, so an auth error left from an earlier attempt cannot end the
		// wait early.
		ShadowToast.reset();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.lay_otherlogin).performClick();
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.login_gridView);
		// Clicks the first platform in the popup's grid, the only one the tests give an account.
		grid.performItemClick(null, 0, 0);
		until(() -> login.isFinishing() || text(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));
		return login;
	}

	/**
	 * Clears the static link state so Init binds and connects afresh, then lets the looper run a
	 * second for the binding to finish.
	 */
	private static BandStandIn linkBand() {
		BTLinkerUtils.m_bBoundService = false;
		BTLinkerUtils.m_btsBluetoothLeService = null;
		BTLinkerUtils.m_bConnected = false;
		BandStandIn band = BandHost.start(BandStandIn.DEFAULT_NAME, BandStandIn.DEFAULT_ADDRESS);
		BandHost.bind(band);
		BTLinkerUtils.Init(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BTLinkerUtils.BLECommandFinished(false);
		return band;
	}

	/** The heads of the band's replies broadcast so far, each once, in order. */
	private List<String> replies() {
		// Each broadcast's data is cut to its first eight characters with the spaces removed, so
		// data beginning "81 11 B2" gives the head 8111B2; data shorter than eight characters
		// would throw.
		List<String> heads = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
			String head = data == null ? null : data.substring(0, 8).replace(" ", "");
			if (head != null && !heads.contains(head))
				heads.add(head);
		}
		return heads;
	}

	/** Clicks the view and brings up the screen that the click starts. */
	private static Activity follow(Activity from, int id) throws ClassNotFoundException {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Builds whatever activity the click started, loading its class by the name in the
		// intent's component.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
				next).setup().get();
	}

	/** Hands the finished screen's result back to the one that started it. */
	private static void back(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		// The started-for-result intent is needed so the result reaches the request the screen
		// made.
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private File picture(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// TemporaryFolder refuses a name that already exists, so a test can call this once.
		File file = tmp.newFile("picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A red picture saved as a JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static RegisterActivity register(String name, String password, String confirm) {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		((EditText) activity.findViewById(R.id.name)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((EditText) activity.findViewById(R.id.confirmpwd)).setText(confirm);
		// Toasts are reset after the screen is set up, so only the click's toast ends the wait.
		ShadowToast.reset();
		activity.findViewById(R.id.register_btn).performClick();
		until(() -> ShadowToast.shownToastCount() > 0);
		return activity;
	}

	/** Runs the main looper until the app's own threads have brought the condition about. */
	private static void until(BooleanSupplier done) {
		// Up to 200 rounds, each 50 ms of looper time and 20 ms of real sleep: about 4 seconds of
		// wall time and 10 seconds of looper time before timed out fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static String logIn(String user, String password) {
		// The login call's eight other arguments are left empty.
		return XrzServer.loginServer(user, password, "", "", "", "", "", "", "", "");
	}

	private static String nickname(String user) {
		try {
			// An error or missing profile gives an empty name, so until keeps polling instead of
			// failing.
			return new JSONObject(XrzServer.userDetailServer(user)).getString("nickname");
		} catch (Exception e) {
			return "";
		}
	}

	private static String result(String reply) {
		try {
			// A reply that is not JSON with a result field is returned as it came.
			return new JSONObject(reply).getString("result");
		} catch (Exception e) {
			return reply;
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
