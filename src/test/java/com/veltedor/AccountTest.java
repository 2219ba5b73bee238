package com.veltedor;

import android.app.Activity;
import android.widget.EditText;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.RegisterActivity;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.stubs.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.startForApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void registerMakesANewAccount() throws Exception {
		RegisterActivity activity = register("amy@mail.example", "secret", "secret");
		assertEquals(text(R.string.Registed_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals("success", new JSONObject(XrzServer.loginServer("amy@mail.example", "secret", "", "", "", "", "",
				"", "", "")).getString("result"));
	}

	@Test
	public void registerRefusesAnExistingNameMismatchedPasswordsAndANonAddress() throws Exception {
		XrzServer.Regist(RuntimeEnvironment.getApplication(), "amy@mail.example", "first");
		assertFalse(register("amy@mail.example", "secret", "secret").isFinishing());
		assertEquals(text(R.string.User_name_already_exist), ShadowToast.getTextOfLatestToast());
		register("bob@mail.example", "secret", "secrte");
		assertEquals(text(R.string.Duplicated_Password_is_not_same_to_first_one), ShadowToast.getTextOfLatestToast());
		register("bob.mail.example", "secret", "secret");
		assertEquals(text(R.string.regist_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("fail", new JSONObject(XrzServer.loginServer("bob@mail.example", "secret", "", "", "", "", "",
				"", "", "")).getString("result"));
	}

	private static RegisterActivity register(String name, String password, String confirm) {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		set(activity, R.id.name, name);
		set(activity, R.id.password, password);
		set(activity, R.id.confirmpwd, confirm);
		activity.findViewById(R.id.register_btn).performClick();
		return activity;
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
