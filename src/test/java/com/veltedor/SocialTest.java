/*
 * Runs the friends, fans, ranking and bulletin screens under Robolectric against an AppServer
 * started for each test, with four users registered and amy logged in. Helpers set up the server
 * directly through XrzServer (follow, walk) and read it back (followed). The screens' own requests
 * answer from worker threads, so await() alternates short real sleeps with main looper steps until
 * a condition holds. pull() hides the header's last-update line and triggers a refresh, so that
 * line turning visible again marks the end of a pull, and offline() removes the active network.
 * Rows are read as fresh adapter views, so names() covers every item, on screen or not.
 */
package com.veltedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.abovebeyond.R;
import com.veltedor.btlinker.AddFriendsWindow;
import com.veltedor.btlinker.FriendsFansListView;
import com.veltedor.btlinker.FriendsNoticeListView;
import com.veltedor.btlinker.RankingActivity;
import com.veltedor.btlinker.UserInfoDetail;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.btlinker.mActivity;
import com.veltedor.layout.MainRight;
import com.veltedor.layout.PullToRefreshView;
import com.veltedor.lib.network.XrzServer;
import com.veltedor.stubs.AppServer;
import com.veltedor.stubs.BcsImageDownloader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private AppServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Started first, since the registrations below go to it.
		server = AppServer.startForApp();
		app = RuntimeEnvironment.getApplication();
		BcsImageDownloader.install(app);
		for (String user : new String[] { "amy", "bob", "cat", "dan" })
			XrzServer.Regist(app, user, "pw");
		// The screens read this login flag, and tests that clear it check the logged-out path.
		MainRight.bLoginstate = true;
		UserInfor.sLoginName = "amy";
		UserInfor.sLoginPassword = "pw";
	}

	@After
	public void tearDown() {
		server.stop();
		MainRight.bLoginstate = false;
		UserInfor.sLoginName = "Anony";
	}

	@Test
	public void followedAccountsAreListedAndUnfollowingTheSecondRowKeepsTheOthers() throws Exception {
		// amy follows three accounts, and the list is asserted in the order they were followed.
		follow("amy", "bob", "cat", "dan");
		ActivityController<FriendsNoticeListView> screen = Robolectric.buildActivity(FriendsNoticeListView.class).setup();
		ListView list = screen.get().getListView();
		await(() -> list.getAdapter() != null);
		assertEquals("[bob, cat, dan]", names(list, R.id.tv_friends_nickname).toString());
		// Row views exist only after layout; the first wait only saw the adapter.
		await(() -> list.getChildCount() == 3);
		// Taps the button in cat's row and confirms the dialog.
		list.getChildAt(1).findViewById(R.id.friends_radiobutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[bob, dan]", names(list, R.id.tv_friends_nickname).toString());
		screen.pause().stop().destroy();
		// The server's own list must drop cat too, not only the adapter.
		await(() -> followed("amy").equals("[bob, dan]"));
	}

	@Test
	public void followingByAccountAnswersNewUnknownAndAlreadyFollowed() throws Exception {
		follow("amy", "bob");
		FriendsNoticeListView screen = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get();
		await(() -> screen.getListView().getAdapter() != null);
		// Each lookup is judged by the toast it ends with: cat is new and gets followed, eve is
		// not registered, and bob is already followed.
		findFollowing(screen, "cat", R.string.add_friends_success);
		assertEquals("[bob, cat]", followed("amy"));
		findFollowing(screen, "eve", R.string.no_exist);
		findFollowing(screen, "bob", R.string.Exist_already);
	}

	@Test
	public void fansAreListed() throws Exception {
		// Fans are the accounts that follow amy; cat and amy herself are not among them.
		follow("bob", "amy");
		follow("dan", "amy");
		FriendsFansListView screen = Robolectric.buildActivity(FriendsFansListView.class).setup().get();
		await(() -> screen.getListView().getAdapter() != null);
		assertEquals("[bob, dan]", names(screen.getListView(), R.id.tv_friends_nickname).toString());
	}

	@Test
	public void addFriendsWindowFollowsAnAccountAndRefusesAnEmptyField() throws Exception {
		// With the field empty, OK only shows a toast.
		AddFriendsWindow window = Robolectric.buildActivity(AddFriendsWindow.class).setup().get();
		window.findViewById(R.id.btn_ok).performClick();
		assertEquals(app.getString(R.string.friends_not_be_empty), ShadowToast.getTextOfLatestToast());
		((EditText) window.findViewById(R.id.friends_edit_account)).setText("cat");
		window.findViewById(R.id.btn_ok).performClick();
		// The window closes itself once the follow succeeds.
		await(window::isFinishing);
		assertEquals(app.getString(R.string.add_friends_success), ShadowToast.getTextOfLatestToast());
		assertEquals("[cat]", followed("amy"));
	}

	@Test
	public void followingThatTheServerRefusesIsToldAsFailure() throws Exception {
		// logged in as an account that the server does not know: it answers "fail"
		UserInfor.sLoginName = "zed";
		AddFriendsWindow window = Robolectric.buildActivity(AddFriendsWindow.class).setup().get();
		((EditText) window.findViewById(R.id.friends_edit_account)).setText("cat");
		window.findViewById(R.id.btn_ok).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.add_friends_error), ShadowToast.getTextOfLatestToast());
		// A refused follow leaves the window open.
		assertFalse(window.isFinishing());
		FriendsNoticeListView screen = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get();
		await(() -> screen.getListView().getAdapter() != null);
		// The find box on the list screen reports the same refusal.
		findFollowing(screen, "cat", R.string.add_friends_error);
	}

	@Test
	public void rankingListsTheTopByDistanceAndMyRank() throws Exception {
		walk("bob", "12");
		walk("cat", "30");
		// amy's own nickname and distance come from UserInfor, not from a walk() call.
		UserInfor.sNickname = "Amy";
		UserInfor.sKilometer = "8";
		RankingActivity screen = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.ranking_listview);
		await(() -> list.getAdapter() != null);
		// Order: cat 30, bob 12, Amy 8, then dan, who never committed a distance; amy's row
		// carries the nickname set above.
		assertEquals("[cat, bob, Amy, dan]", names(list, R.id.tv_ranking_nickname).toString());
		assertEquals("[1, 2, 3, 4]", names(list, R.id.tv_rank_ranking).toString());
		// The footer repeats amy's nickname, distance and rank 3.
		assertEquals("[Amy, 8, 3]", texts(screen, R.id.tv_ranking_my_nickname, R.id.tv_ranking_my_km, R.id.tv_ranking_my_rank));
	}

	@Test
	public void bulletinsOfTheLanguageAreListedAndNoneWhenLoggedOut() throws Exception {
		mActivity screen = Robolectric.buildActivity(mActivity.class).setup().get();
		await(() -> screen.getListView().getAdapter() != null);
		assertEquals("[Welcome, Sleep report, Summer ranking]", names(screen.getListView(), R.id.tv_title).toString());
		MainRight.bLoginstate = false;
		// A screen opened while logged out only toasts and sets no adapter.
		mActivity loggedOut = Robolectric.buildActivity(mActivity.class).setup().get();
		await(() -> app.getString(R.string.Please_login_first).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(loggedOut.getListView().getAdapter());
		// the loading screen in front is told to close
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("UpdateFinished", sent.get(1).getStringExtra("Action"));
	}

	// A pull leaves the rows shown to the adapter until the answer reaches the main thread, and
	// the header closes whatever the answer.

	@Test
	public void bulletinPullKeepsTheRowsShownAndCompletesOffline() throws Exception {
		mActivity screen = Robolectric.buildActivity(mActivity.class).setup().get();
		ListView list = screen.getListView();
		await(() -> list.getAdapter() != null);
		// Taken before the pull so the adapter can be compared while the answer is still queued.
		List<Object> shown = items(list);
		View updated = pull(screen, R.id.pull_refresh_view_message);
		assertEquals(shown, items(list));
		await(() -> updated.getVisibility() == View.VISIBLE);
		// With no network, the pull still has to close its header.
		offline();
		pull(screen, R.id.pull_refresh_view_message);
		await(() -> updated.getVisibility() == View.VISIBLE);
	}

	@Test
	public void friendsPullKeepsTheRowsShownAndCompletesLoggedOut() throws Exception {
		follow("amy", "bob");
		FriendsNoticeListView screen = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get();
		ListView list = screen.getListView();
		await(() -> list.getAdapter() != null);
		// cat is followed only on the server, so the screen keeps showing bob alone until a pull.
		follow("amy", "cat");
		List<Object> shown = items(list);
		View updated = pull(screen, R.id.pull_refresh_view);
		assertEquals(shown, items(list));
		// The pull's answer brings in cat.
		await(() -> list.getCount() == 2);
		// Logged out and then offline, each pull must still end with the header closed.
		MainRight.bLoginstate = false;
		pull(screen, R.id.pull_refresh_view);
		await(() -> updated.getVisibility() == View.VISIBLE);
		offline();
		pull(screen, R.id.pull_refresh_view);
		await(() -> updated.getVisibility() == View.VISIBLE);
	}

	@Test
	public void fansPullKeepsTheRowsShownAndAReplyThatIsNoListFails() throws Exception {
		follow("bob", "amy");
		FriendsFansListView screen = Robolectric.buildActivity(FriendsFansListView.class).setup().get();
		ListView list = screen.getListView();
		await(() -> list.getAdapter() != null);
		// dan becomes a fan on the server after the screen has loaded.
		follow("dan", "amy");
		List<Object> shown = items(list);
		View updated = pull(screen, R.id.pull_refresh_view_fans);
		assertEquals(shown, items(list));
		await(() -> list.getCount() == 2);
		// a server that answers with other JSON than the list: here its version file
		XrzServer.ServletpathServlet = XrzServer.Servletpath + "/version.json";
		pull(screen, R.id.pull_refresh_view_fans);
		await(() -> updated.getVisibility() == View.VISIBLE);
		// The reply that is not a list gives the failure toast and leaves the rows the list had.
		assertEquals(app.getString(R.string.show_friends_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("[bob, dan]", names(list, R.id.tv_friends_nickname).toString());
		offline();
		pull(screen, R.id.pull_refresh_view_fans);
		await(() -> updated.getVisibility() == View.VISIBLE);
	}

	@Test
	public void rankingPullKeepsTheRowsShownAndRowsOpenAfterAFailedOrOfflinePull() throws Exception {
		walk("bob", "12");
		RankingActivity screen = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.ranking_listview);
		await(() -> list.getAdapter() != null);
		// cat's distance is committed after the screen loaded, so only a pull can show it.
		walk("cat", "30");
		List<Object> shown = items(list);
		View updated = pull(screen, R.id.main_pull_refresh_view);
		assertEquals(shown, items(list));
		await(() -> updated.getVisibility() == View.VISIBLE);
		// a pull that the server refuses (the profile's commit fails), then one without network
		UserInfor.sLoginPassword = "wrong";
		for (int i = 0; i < 2; i++) {
			if (i == 1)
				offline();
			pull(screen, R.id.main_pull_refresh_view);
			await(() -> updated.getVisibility() == View.VISIBLE);
			// A row must still open the user's details after a failed pull or an offline one.
			list.performItemClick(rowOf(list, 0), 0, 0);
			// Each round drains one start, so the second round checks a new one.
			assertEquals(UserInfoDetail.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void rankingOpenedOfflineShowsNoLoadingThatNothingCloses() {
		offline();
		Robolectric.buildActivity(RankingActivity.class).setup();
		// Nothing is awaited: the check is that setup itself showed no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	// The rules the screens rest on.

	@Test
	public void followedListComesFromTheCacheUntilAPull() throws Exception {
		follow("amy", "bob");
		FriendsNoticeListView first = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get();
		await(() -> first.getListView().getAdapter() != null);
		follow("amy", "cat");
		FriendsNoticeListView second = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get();
		// Read at once with no wait: the second screen shows the list without cat, so that list is
		// not a new answer from the server.
		assertEquals("[bob]", names(second.getListView(), R.id.tv_friends_nickname).toString());
		ShadowToast.reset();
		// Calls the refresh listener directly rather than through pull(); the toast that ends it
		// is the signal to read the list again.
		second.onHeaderRefresh((PullToRefreshView) second.findViewById(R.id.pull_refresh_view));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("[bob, cat]", names(second.getListView(), R.id.tv_friends_nickname).toString());
	}

	@Test
	public void afterScrollingTheButtonOfARowUnfollowsThatRow() throws Exception {
		String[] many = new String[12];
		// Registers u10 to u21 on the server, and amy then follows all twelve.
		for (int i = 0; i < many.length; i++)
			XrzServer.Regist(app, many[i] = "u" + (10 + i), "pw");
		follow("amy", many);
		ListView list = Robolectric.buildActivity(FriendsNoticeListView.class).setup().get().getListView();
		await(() -> list.getChildCount() > 0);
		// Scrolls half the list's height at a time until u21, at position 11, is on screen.
		while (list.getLastVisiblePosition() < 11)
			list.scrollListBy(list.getHeight() / 2);
		// the top row now is a row view that the list recycled from a row scrolled away
		list.getChildAt(0).findViewById(R.id.friends_radiobutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		List<String> names = names(list, R.id.tv_friends_nickname);
		// The twelve rows drop to eleven. The assertion expects the top row after scrolling to be
		// u17, at position 7.
		assertEquals(11, names.size());
		assertFalse(names.contains("u17"));
	}

	@Test
	public void rankingRowOpensTheUserWithTheDefaultIconWhenHeHasNone() throws Exception {
		walk("bob", "12");
		RankingActivity screen = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.ranking_listview);
		await(() -> list.getAdapter() != null);
		// Clicks position 0, the only row, bob, through a fresh row view.
		list.performItemClick(rowOf(list, 0), 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserInfoDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("bob", intent.getStringExtra("username"));
		// bob never set an icon, so the default icon's address is passed on.
		assertEquals("http://bcs.duapp.com/btlinker/default.png", intent.getStringExtra("usericon"));
	}

	@Test
	public void rankingIsNotFetchedWhenTheProfileCommitFails() throws Exception {
		// The password no longer matches, so the server refuses the profile commit.
		UserInfor.sLoginPassword = "wrong";
		RankingActivity screen = Robolectric.buildActivity(RankingActivity.class).setup().get();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.Ranking_error), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) screen.findViewById(R.id.ranking_listview)).getAdapter());
	}

	private void findFollowing(FriendsNoticeListView screen, String account, int answer) throws Exception {
		// Cleared so that a toast from an earlier lookup cannot satisfy the wait.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.edit)).setText(account);
		screen.findViewById(R.id.btn_find).performClick();
		// Waits for the exact expected text; any other answer runs out the wait and fails there.
		await(() -> app.getString(answer).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void follow(String user, String... friends) {
		// Writes each follow straight to the server, with no screen involved.
		for (String friend : friends)
			XrzServer.FriendAddServer(user, friend);
	}

	private static void walk(String user, String km) {
		// Commits a profile for the user with the given km, the value the ranking orders by; the
		// other fields are fixed.
		XrzServer.commitServer(user, "pw", user, "1990-01-01", "men", "170", "65", "", "", "", km, "50", "500", "");
	}

	private static String followed(String user) throws Exception {
		// The answer is a JSON array of objects, one per followed account, each read by its
		// username.
		JSONArray array = new JSONArray(XrzServer.FriendServer(user));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++)
			names.add(array.getJSONObject(i).getString("username"));
		// Rendered like "[bob, dan]" to match the assertions' strings.
		return names.toString();
	}

	private void offline() {
		// The connectivity manager then reports no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Hides the header's line of the last update, pulls the header as the user does and gives
	 * the screen's worker a second, its answer to the main thread left waiting; returns the line.
	 */
	private static View pull(Activity screen, int pullView) throws Exception {
		PullToRefreshView view = (PullToRefreshView) screen.findViewById(pullView);
		View updated = view.findViewById(R.id.pull_to_refresh_updated_at);
		// Hidden first so that seeing it visible again shows this pull finished.
		updated.setVisibility(View.GONE);
		((PullToRefreshView.OnHeaderRefreshListener) screen).onHeaderRefresh(view);
		// Runs what the listener posted at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A real sleep without stepping the looper: the worker gets time to answer, but its answer
		// stays queued for the main thread until the caller steps the looper.
		Thread.sleep(1000);
		return updated;
	}

	/** The items that the list's adapter holds. */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i));
		return items;
	}

	private static View rowOf(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so reads do not depend on which
		// rows are laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		// Covers every adapter item, including rows scrolled off screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) rowOf(list, i).findViewById(id)).getText().toString());
		return names;
	}

	private static String texts(Activity activity, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(((TextView) activity.findViewById(id)).getText().toString());
		return texts.toString();
	}

	private static void idle() {
		// Runs the tasks already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the worker threads' answers have made the condition true. */
	private static void await(Callable<Boolean> done) throws Exception {
		// At most 250 rounds of 20 ms real sleep plus 20 ms of looper time, about 5 s. The sleep
		// lets the worker threads run, and the looper step delivers what they posted.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Checked once more so that a timeout fails as an assertion.
		assertTrue(done.call());
	}
}
