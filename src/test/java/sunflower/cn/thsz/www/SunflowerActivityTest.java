/*
 * Drives SunflowerActivity under Robolectric and checks what it visibly does: the start page URL
 * with width and height parameters, the splash screen going away, the no-network path through
 * wireless settings until a connectivity broadcast arrives, the menu actions for cache, server
 * choice and about, back-key handling, page confirm dialogs, outside links and teardown. Shared
 * helpers build the activity, reach its WebView shadow and move the paused main looper's clock so
 * that posted delays run.
 */
package sunflower.cn.thsz.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SunflowerActivityTest {
	/**
	 * Dots and the query mark are escaped, and w and h accept any run of digits, so the match
	 * holds whatever screen size Robolectric reports.
	 */
	private static final String PAGE = "http://www\\.site\\.example/AndroidV1\\.htm\\?w=\\d+&h=\\d+";

	private static SunflowerActivity start() {
		return Robolectric.buildActivity(SunflowerActivity.class).setup().get();
	}

	private static WebView webView(SunflowerActivity activity) {
		return activity.findViewById(R.id.webView);
	}

	private static ShadowWebView page(SunflowerActivity activity) {
		return shadowOf(webView(activity));
	}

	/**
	 * Runs every task posted within that span of looper time; idle(0) runs only tasks that are
	 * already due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Returns the newest dialog shown in the process, so a call made after a new dialog opens sees
	 * that one.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startWithNetworkLoadsPageThenDropsSplash() {
		SunflowerActivity activity = start();
		ShadowWebView page = page(activity);
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches(PAGE));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());

		// The shadow WebView loads nothing, so the page-finished callback is fired by hand; the
		// activity is expected to clear history there.
		page.getWebViewClient().onPageFinished(webView(activity), page.getLastLoadedUrl());
		assertTrue(page.wasClearHistoryCalled());
		// A blank load first means the later match proves the page was loaded again within the
		// four seconds.
		webView(activity).loadUrl("about:blank");
		idle(4);
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen).getVisibility());
		assertEquals(View.VISIBLE, webView(activity).getVisibility());
		assertTrue(page.getLastLoadedUrl().matches(PAGE));
	}

	@Test
	public void startWithoutNetworkWaitsInSettingsUntilConnected() {
		// NETCONN is static and carries over between tests, so it is forced false, and the real
		// network info is kept for restoring later.
		SunflowerActivity.NETCONN = false;
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// A null active network makes NetworkDetector report no connection while the activity
		// starts.
		shadowOf(manager).setActiveNetworkInfo(null);
		SunflowerActivity activity = start();
		assertEquals("没有可用的网络", shadowOf(dialog()).getTitle());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(2);
		// The settings intent is checked only after two seconds of looper time, and no page has
		// been loaded yet.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(page(activity).getLastLoadedUrl());

		// Restoring the network and broadcasting the connectivity action reaches CheckNetChange,
		// which sets NETCONN; one second of idling then lets the activity notice the flag and load
		// the page.
		shadowOf(manager).setActiveNetworkInfo(network);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1);
		assertTrue(SunflowerActivity.NETCONN);
		assertTrue(page(activity).getLastLoadedUrl().matches(PAGE));
	}

	@Test
	public void clearCacheReloadsPage() {
		SunflowerActivity activity = start();
		webView(activity).loadUrl("about:blank");
		shadowOf(activity).clickMenuItem(R.id.cach);
		assertTrue(page(activity).getLastLoadedUrl().matches(PAGE));
	}

	/**
	 * Opens the server dialog, picks a spinner position, optionally types an address, confirms,
	 * and returns the URL then loaded; each idle(0) runs the callbacks queued by the step before,
	 * such as the spinner's selection listener.
	 */
	private static String chooseServer(SunflowerActivity activity, int preset, String typed) {
		shadowOf(activity).clickMenuItem(R.id.setUrl);
		idle(0);
		AlertDialog dialog = dialog();
		((Spinner) dialog.findViewById(R.id.id_url_dialog_spinner)).setSelection(preset);
		idle(0);
		if (typed != null) {
			((EditText) dialog.findViewById(R.id.id_url_dialog_urlEdt)).setText(typed);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		return page(activity).getLastLoadedUrl();
	}

	@Test
	public void chooseServerSavesPresetOrTypedAddress() {
		SunflowerActivity activity = start();
		assertTrue(chooseServer(activity, 2, null).matches("http://b1.site.example/AndroidV1.htm\\?w=\\d+&h=\\d+"));
		assertEquals("b1.site.example/AndroidV1.htm",
				activity.getSharedPreferences("shareurl", Context.MODE_PRIVATE).getString("url", null));

		// Position 0 takes the typed address, saved exactly as typed, scheme included.
		assertTrue(chooseServer(activity, 0, "http://b2.site.example/a.htm").matches("http://b2.site.example/a.htm\\?w=\\d+&h=\\d+"));
		assertEquals("http://b2.site.example/a.htm",
				activity.getSharedPreferences("shareurl", Context.MODE_PRIVATE).getString("url", null));

		// An empty typed address is saved as empty, yet the default page is loaded.
		assertTrue(chooseServer(activity, 0, "").matches(PAGE));
		assertEquals("", activity.getSharedPreferences("shareurl", Context.MODE_PRIVATE).getString("url", null));
	}

	@Test
	public void aboutMenuOpensAboutText() {
		SunflowerActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.about);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(about.class.getName(), intent.getComponent().getClassName());
		about shown = Robolectric.buildActivity(about.class, intent).setup().get();
		assertEquals(shown.getString(R.string.about_text),
				((TextView) shown.findViewById(R.id.about_content)).getText().toString());
	}

	@Test
	public void backGoesBackInPageOrAsksToQuit() {
		SunflowerActivity activity = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		page(activity).setCanGoBack(true);
		// With page history available, back is consumed and goes back once instead of asking to
		// quit.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, page(activity).getGoBackInvocations());

		page(activity).setCanGoBack(false);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("确定要退出程序吗？", shadowOf(dialog()).getMessage());
		// The neutral button only dismisses the quit dialog, leaving the activity running.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertFalse(dialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageConfirmIsCancelledForNativeExitDialog() {
		SunflowerActivity activity = start();
		JsResult result = new JsResult(null);
		// Returning true takes over the page's confirm: the JavaScript result is cancelled and a
		// native exit dialog appears in its place.
		assertTrue(page(activity).getWebChromeClient().onJsConfirm(webView(activity), "", "?", result));
		assertTrue(shadowOf(result).wasCancelled());
		assertEquals("退出？", shadowOf(dialog()).getTitle());
	}

	@Test
	public void followedLinkOpensInAnotherApp() {
		SunflowerActivity activity = start();
		String loaded = page(activity).getLastLoadedUrl();
		String link = "http://www.site.example/story.htm";
		// True means the WebView does not load the link itself, so the last loaded URL stays the
		// same and the link leaves as a VIEW intent.
		assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView(activity), link));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(link), intent.getData());
		assertEquals(loaded, page(activity).getLastLoadedUrl());
	}

	@Test
	public void finishingBlanksAndDetachesPage() {
		ActivityController<SunflowerActivity> controller = Robolectric.buildActivity(SunflowerActivity.class).setup();
		SunflowerActivity activity = controller.get();
		WebView webView = webView(activity);
		assertTrue(shadowOf(webView).wasOnResumeCalled());
		// Pausing while not finishing must leave the WebView unpaused; after finish, the next
		// pause blanks the page, detaches the view and pauses it.
		controller.pause().resume().pause();
		assertFalse(shadowOf(webView).wasOnPauseCalled());
		activity.finish();
		controller.resume().pause();
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertFalse(webView.isAttachedToWindow());
		assertTrue(shadowOf(webView).wasOnPauseCalled());
	}
}
