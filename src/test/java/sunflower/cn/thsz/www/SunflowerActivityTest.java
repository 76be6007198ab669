package sunflower.cn.thsz.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SunflowerActivityTest {
	@Test
	public void startWithNetworkLoadsPageThenDropsSplash() {
		SunflowerActivity activity = Robolectric.buildActivity(SunflowerActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webView);
		ShadowWebView page = shadowOf(webView);
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches("http://www\\.site\\.example/AndroidV1\\.htm\\?w=\\d+&h=\\d+"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());

		page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
		assertTrue(page.wasClearHistoryCalled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, activity.findViewById(R.id.splashscreen).getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}
}
