package com.veltedor;

import android.app.Application;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.veltedor.lib.email.MultiMailsender;
import com.veltedor.lib.network.BaiDuYunHelp;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.stubs.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		server = AppServer.startForApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void registerLogInAndTheirRefusals() throws Exception {
		assertEquals("success", result(XrzServer.Regist(app, "amy@mail.example", "secret")));
		JSONObject login = new JSONObject(logIn("amy@mail.example", "secret"));
		assertEquals("success", login.getString("result"));
		assertEquals("amy@mail.example", login.getString("email"));
		assertTrue(login.getString("registdate").length() > 0);
		assertEquals("fail", result(logIn("amy@mail.example", "wrong")));
		assertEquals("fail", result(logIn("nobody@mail.example", "secret")));
		assertEquals("exist", result(XrzServer.Regist(app, "amy@mail.example", "other")));
	}

	@Test
	public void followAndList() throws Exception {
		XrzServer.Regist(app, "amy@mail.example", "a");
		XrzServer.Regist(app, "bob@mail.example", "b");
		assertEquals("success", result(XrzServer.FriendAddServer("amy@mail.example", "bob@mail.example")));
		assertEquals("existAlready", result(XrzServer.FriendAddServer("amy@mail.example", "bob@mail.example")));
		assertEquals("noExist", result(XrzServer.FriendAddServer("amy@mail.example", "eve@mail.example")));
		JSONArray friends = new JSONArray(XrzServer.FriendServer("amy@mail.example"));
		assertEquals(1, friends.length());
		assertEquals("bob@mail.example", friends.getJSONObject(0).getString("username"));
		assertEquals("amy@mail.example", new JSONArray(XrzServer.FansServer("bob@mail.example")).getJSONObject(0).getString("username"));
		assertEquals("success", result(XrzServer.FriendCommitServer("amy@mail.example", "")));
		assertEquals(0, new JSONArray(XrzServer.FansServer("bob@mail.example")).length());
	}

	@Test
	public void rankingIsByKilometerBestFirst() throws Exception {
		String[] users = { "amy@mail.example", "bob@mail.example", "cid@mail.example" };
		String[] km = { "3.5", "12", "7" };
		for (int i = 0; i < users.length; i++) {
			XrzServer.Regist(app, users[i], "pw");
			assertEquals("success", result(XrzServer.commitServer(users[i], "pw", "N" + i, "1990-01-01", "women", "160",
					"50", users[i], null, "Town", km[i], "60", "400", "")));
		}
		JSONArray top = new JSONArray(XrzServer.RankingServer("ranking-top10", ""));
		assertEquals("bob@mail.example", top.getJSONObject(0).getString("username"));
		assertEquals("cid@mail.example", top.getJSONObject(1).getString("username"));
		assertEquals("amy@mail.example", top.getJSONObject(2).getString("username"));
		JSONObject me = new JSONObject(XrzServer.RankingServer("ranking-me", "cid@mail.example"));
		assertEquals("2", me.getString("rank"));
		assertEquals("7", me.getString("kilometer"));
	}

	@Test
	public void cloudBackupComesBackIntoANewFolder() throws Exception {
		System.setProperty(BaiduBCS.DIR_PROPERTY, tmp.newFolder("cloud").getPath());
		byte[] data = new byte[5000];
		new Random(7).nextBytes(data);
		File local = new File(tmp.newFolder("db"), "xrz-btlinker-library");
		Files.write(local.toPath(), data);
		assertTrue(BaiDuYunHelp.putObjectByFileDatabase("20260101", "amy@mail.example", local));
		File restored = new File(tmp.getRoot(), "fresh/dir/xrz-btlinker-library");
		assertTrue(BaiDuYunHelp.getObjectWithDestFileDatabase("20260101", "amy@mail.example", restored));
		assertArrayEquals(data, Files.readAllBytes(restored.toPath()));
		assertFalse(BaiDuYunHelp.getObjectWithDestFileDatabase("20260101", "bob@mail.example", restored));
	}

	@Test
	public void mailReachesTheSmtpServer() throws Exception {
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		try {
			greenMail.setUser("mailer@mail.example", "mailer@mail.example", "secret");
			System.setProperty(MultiMailsender.SMTP_PROPERTY, "127.0.0.1:" + greenMail.getSmtp().getPort());
			MultiMailsender.MultiMailSenderInfo info = new MultiMailsender.MultiMailSenderInfo();
			info.setMailServerHost("smtp.mail.example");
			info.setMailServerPort("25");
			info.setValidate(true);
			info.setUserName("mailer@mail.example");
			info.setPassword("secret");
			info.setFromAddress("mailer@mail.example");
			info.setToAddress("amy@mail.example");
			info.setSubject("Reset password");
			info.setContent("Your password is a");
			assertTrue(new MultiMailsender().sendTextMail(info));
			MimeMessage[] received = greenMail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("Reset password", received[0].getSubject());
			assertEquals("amy@mail.example", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("Your password is a", received[0].getContent().toString().trim());
		} finally {
			System.clearProperty(MultiMailsender.SMTP_PROPERTY);
			greenMail.stop();
		}
	}

	private static String logIn(String user, String password) {
		return XrzServer.loginServer(user, password, "", "", "", "", "", "", "", "Town");
	}

	private static String result(String reply) throws Exception {
		return new JSONObject(reply).getString("result");
	}
}
