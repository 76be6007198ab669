/*
 * Shows a web page inside a WebView behind a splash screen, and offers exit dialogs, a cache
 * clear, and a menu for choosing the server. The page address comes from a saved preference, or a
 * default, plus the screen size as a query string, and is always loaded through getFlash.
 * splashHandler drives timing: it polls staus, which onPageFinished sets, before hiding the
 * splash, and polls NETCONN after the user is sent to network settings. setWebView must run before
 * the first getFlash so that the page callbacks are in place when loading starts.
 */
package sunflower.cn.thsz.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CacheManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tools.cn.thsz.www.NetworkDetector;

public class SunflowerActivity extends Activity {
	public Context mContext;
	private WebView mWebView;
	private ProgressDialog proBarDialog;
	private LinearLayout splash;
	private Animation animComing, animGo;
	private CheckNetChange netChange;
	/**
	 * Static and public; within this class it is only read, by the THENETCONN poll.
	 */
	public static boolean NETCONN = false;
	/**
	 * Set by getFlash so that the next onPageFinished clears history; Back from a freshly loaded
	 * page then reaches the exit dialog instead of earlier pages.
	 */
	private boolean bCalledByGetFlash = false;
	private String URL = null;
	/**
	 * Stays 0 until the first onPageFinished sets it to 1; the STOPSPLASH poll waits on it.
	 */
	private int staus = 0; 
	Handler myHandler;
	HandlerThread myThread;
	private static final int STOPSPLASH = 0;
	private static final int CLEARSPLISH = 1;
	private static final int THENETCONN = 2;

	private static final long SPLASHTIME = 1000;
	
	private EditText urlEdit;
	private Spinner urlSpinner;
	private ArrayAdapter<String> urlAdapter;
    private String peizhiUrl;
    /**
     * Parallel to UrlList: index i labels UrlList[i], so both arrays must keep the same length and
     * order. Index 0 in both holds the same text, meaning "use the typed address".
     */
    public static final String[] UrlListStrs = { "不使用推荐配置", "童话识字乐园主站", "好好学习站点", "天天向上站点" };
    public static final String[] UrlList = { "不使用推荐配置", "www.site.example/AndroidV1.htm", "b1.site.example/AndroidV1.htm", "b2.site.example/AndroidV1.htm" };

    private Handler splashHandler = new Handler() {
		// Each case reschedules itself at SPLASHTIME (1000 ms) until its condition holds, so these
		// are polls rather than single events.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STOPSPLASH:
					System.out.println("handleMessage");
					if(staus == 1) {
						splash.startAnimation(animGo);
						// Gives the going animation 3000 ms before the splash is removed.
						sendEmptyMessageDelayed(CLEARSPLISH, 3000);
					} else {
						sendEmptyMessageDelayed(STOPSPLASH, SPLASHTIME);
					}
					break;
				case CLEARSPLISH:
					splash.setVisibility(LinearLayout.GONE);
					System.out.println("splash had gone");
					mWebView.setVisibility(WebView.VISIBLE);
					mWebView.requestFocus();
					// Loads the page a second time once the splash is gone, with a fresh history.
					getFlash();
					break;
				case THENETCONN:
					System.out.println("NETCONN==>" + NETCONN);
						if(NETCONN) {
							// The receiver was registered in onCreate; this branch or onDestroy
							// unregisters it.
							unregisterReceiver(netChange);
							netChange = null;
							getFlash();
						} else {
							sendEmptyMessageDelayed(THENETCONN, SPLASHTIME);
						}
					break;
			}
			super.handleMessage(msg);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate");
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mWebView = (WebView) findViewById(R.id.webView);
		splash = (LinearLayout) findViewById(R.id.splashscreen);
		animComing = AnimationUtils.loadAnimation(this, R.anim.coming);
		animGo = AnimationUtils.loadAnimation(this, R.anim.going);
		proBarDialog = new ProgressDialog(this);
		Window window = proBarDialog.getWindow();
	    WindowManager.LayoutParams lp = window.getAttributes(); //获取对话框当前的参数值
	    lp.alpha = 0.5f; //透明度
	    window.setAttributes(lp);
		proBarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proBarDialog.setMessage("正在载入...");
		// The splash poll starts at once, whether or not the network is up.
		splashHandler.sendEmptyMessageDelayed(STOPSPLASH, SPLASHTIME);
		netChange = new CheckNetChange();
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChange, ifilter);
		// Installs the WebView clients before any load.
		setWebView();
		final boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
									.setTitle("没有可用的网络")
									.setMessage("是否对网络进行设置？");
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Starts polling for connectivity after opening settings; the page loads only
					// once NETCONN turns true.
					startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 1);
					splashHandler.sendEmptyMessageDelayed(THENETCONN, SPLASHTIME);
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
					dialog.cancel();
					quit();
				}
			}).show();
		} else {
			  getFlash();
		}
	}

	public void getFlash() {
		System.out.println("getFlash");
		bCalledByGetFlash = true;
		String urlTemp = getShareUrl(); 
		if( urlTemp != null && urlTemp.contains("site.example"))
		{
			if(!urlTemp.contains("http://") && !urlTemp.contains("https://"))
				URL = "http://" + urlTemp + getWH();
			else
				URL = urlTemp + getWH();
		}
		else
			URL =  "http://www.site.example/AndroidV1.htm" + getWH();

		splash.startAnimation(animComing);
		mWebView.loadUrl(URL);
		mWebView.requestFocus();
		System.out.println("url==>"+ URL);
	}

    public void setWebView() {
		System.out.println("setWebView");
    	mWebView.setScrollBarStyle(1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
	        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Settles the page's confirm() as cancelled straight away and shows a native exit
				// dialog instead; returning true tells the WebView the prompt was handled.
				result.cancel();
				AlertDialog.Builder b = new AlertDialog.Builder(SunflowerActivity.this)
										.setTitle("退出？")
										.setMessage("是否确定退出");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						quit();
					}
				}).setNeutralButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
						dialog.cancel();
					}
				}).show();
	            return true;
	        }
	    });

		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true after firing ACTION_VIEW means any page-started navigation opens in
			// another app, so the WebView only ever shows pages passed to loadUrl.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				System.out.println("shouldOverrideUrlLoading get the url = > "+ url);
				Uri uri = Uri.parse(url);
			   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				SunflowerActivity.this.startActivity(intent);
				return true;
			}
			
			public void onPageFinished(WebView view, String url) {
				System.out.println("onPageFinished");
				if (proBarDialog != null) {
					proBarDialog.dismiss();
				}
				// Releases the splash poll in splashHandler.
				staus = 1;

				mWebView.requestFocus();

				if(bCalledByGetFlash == true) {
					mWebView.clearHistory();
					bCalledByGetFlash = false;
					System.out.println("clearHistory");
				}

				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("onPageStarted");
				proBarDialog.show();
				super.onPageStarted(view, url, favicon);
			}
		});

		// Maps density to default zoom: low to CLOSE, medium to MEDIUM, high to FAR; any other
		// value, such as 320 dpi, keeps MEDIUM.
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		System.out.println("screenDensity==>" + screenDensity);

		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
			mWebView.getSettings().setDefaultZoom(zoomDensity);
	}

	@Override
	protected void onPause() {
		System.out.println("onPause");
		super.onPause();
		// pauseTimers affects every WebView in the process and is undone in onResume.
		mWebView.pauseTimers();
		if( isFinishing() ) {
            // When finishing, the page is replaced with a blank one and the WebView is detached by
            // swapping the content view, before its own onPause is invoked.
            mWebView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
            callHiddenWebViewMethod("onPause");
        }
	}

	@Override
	protected void onResume() {
		System.out.println("onResume");
		mWebView.resumeTimers();
		callHiddenWebViewMethod("onResume");
		super.onResume();
	}
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it on mWebView; lookup or
	 * call failures are only printed, so a missing method is skipped silently.
	 */
	private void callHiddenWebViewMethod(String name){
        if( mWebView != null ) {
            try {
                Method method = WebView.class.getMethod( name );
                method.invoke( mWebView );
            } catch(NoSuchMethodException e) {
            	System.out.println("No such method: " + name + e);
            } catch(IllegalAccessException e) {
            	System.out.println("Illegal Access: " + name + e);
            } catch(InvocationTargetException e) {
            	System.out.println("Invocation Target Exception: " + name + e);
            }
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only a first Back press counts; a repeating Back and all other keys go to the default
		// handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0) && !mWebView.canGoBack()) {
			proBarDialog.dismiss();
			getOutOfApp();
		} else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	public void getOutOfApp() {
		AlertDialog.Builder b = new AlertDialog.Builder(SunflowerActivity.this)
								.setTitle("退出")
								.setMessage("确定要退出程序吗？");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				quit();
			}
		}).setNeutralButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
				dialog.cancel();
			}
		}).show();
	}

    /**
     * Brings up the home screen, then ends the whole process with System.exit, so onDestroy and
     * the other lifecycle logs after it never run.
     */
    public void quit(){
		Intent startMain = new Intent(Intent.ACTION_MAIN);    
        startMain.addCategory(Intent.CATEGORY_HOME);    
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        startActivity(startMain);    
        System.exit(0);  
    }

	@Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        getMenuInflater().inflate(R.menu.menu, menu); 
        return super.onCreateOptionsMenu(menu); 
    } 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.cach:
				// Passing the current time as beforeTime deletes every cache file last modified
				// before now; the page is then reloaded.
				clearCacheFolder(CacheManager.getCacheFileBaseDir(), System.currentTimeMillis());
				getFlash();
				break;
			case R.id.setUrl:
				setUrl();
				break;
			case R.id.about:
				Intent intent = new Intent();
				intent.setClass(SunflowerActivity.this, about.class);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

			/**
			 * Walks the tree depth first: it empties a subdirectory, then tries to delete it. It
			 * counts successful deletions of files older than the beforeTime timestamp. A failure
			 * partway through is printed, and the count so far is returned.
			 */
			private int clearCacheFolder(File dir, long beforeTime) {
				int deletedFiles = 0;
				if (dir!= null && dir.isDirectory()) {
					try {
						for (File child:dir.listFiles()) {
							if (child.isDirectory()) {
								deletedFiles += clearCacheFolder(child, beforeTime);
							}
							if (child.lastModified() < beforeTime) {
								if (child.delete()) {
									deletedFiles++;
								}
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println("del " + deletedFiles + " cacheFiles");
				return deletedFiles;
			}

	private String getShareUrl()
	{
		// MODE_PRIVATE keeps it to the app; key "url" returns null when nothing was saved.
		SharedPreferences sharedata = getSharedPreferences("shareurl", MODE_PRIVATE); 
		String shareUrl = sharedata.getString("url", null);
		return shareUrl;
	}

	private void setShareUrl(String url)
	{
		SharedPreferences.Editor sharedata = getSharedPreferences("shareurl", MODE_PRIVATE).edit(); 
		sharedata.putString("url", url);
		// commit writes synchronously, so the following getFlash reads the new value.
		sharedata.commit();
	}

	private void setUrl()
	{
		View layoutView = getLayoutInflater().inflate(R.layout.url_dialog_view, null);
		urlEdit = (EditText) layoutView.findViewById(R.id.id_url_dialog_urlEdt);
		urlEdit.setText(getShareUrl());
		urlEdit.setOnClickListener(
				 new View.OnClickListener()
				    {
				     @Override
				     public void onClick(View v)
				     {
				    		// Tapping the text field resets the spinner to index 0, which makes
				    		// the typed text win on confirm.
				    		urlSpinner.setSelection(0); 
				     }
				    });
		urlSpinner = (Spinner) layoutView.findViewById(R.id.id_url_dialog_spinner);
		urlAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, UrlListStrs);
		urlAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		urlSpinner.setAdapter(urlAdapter);
		urlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			 @Override
			 public void onNothingSelected(AdapterView<?> parent) {
			 }

			 @Override
			 public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				 System.out.println("选择了==> " + position);
				 parent.setVisibility(View.VISIBLE);
				 // Keeps the address for the chosen index, but the field shows the label, so
				 // choosing index 2 stores UrlList[2] while displaying UrlListStrs[2].
				 peizhiUrl = UrlList[position];
				 if(position != 0)
					 urlEdit.setText(UrlListStrs[position]);
			 }

		 });

		new AlertDialog.Builder(this).setTitle("选择服务器")
				.setIcon(android.R.drawable.ic_dialog_info).setView(layoutView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 holds the same text in both arrays, so this match means no
						// preset: the typed text is saved instead.
						if(peizhiUrl.contentEquals(UrlListStrs[0])) {
							peizhiUrl = urlEdit.getText().toString();
						}
						setShareUrl(peizhiUrl);
						System.out.println("peizhiUrl===>" + peizhiUrl);
						getFlash();
					}
				})
				.setNegativeButton("取消", null).show();
	}

	/**
	 * Returns only the "?w=<width>&h=<height>" suffix from the current display metrics, for
	 * example "?w=480&h=800"; the time string built alongside is only printed.
	 */
	public String getWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dmWidthPiexls = dm.widthPixels;
		int dmHightPixels = dm.heightPixels;
		System.out.println("===>" + dm.densityDpi);
		SimpleDateFormat sim = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
		java.sql.Date date= new Date(System.currentTimeMillis());
		String timeStr = sim.format(date);
		// Characters 6 to 8 of the yyMMddHHmmss text are the hour, which doHour shifts.
		int temp = Integer.parseInt(timeStr.substring(6, 8));
		timeStr = timeStr.substring(0, 6) + doHour(temp) + timeStr.substring(8, 12);
		System.out.println("===>" + timeStr);
		String whStr = "?w=" + dmWidthPiexls + "&h=" + dmHightPixels;
		System.out.println(whStr);
		return whStr;
	}

	// Shifts the hour by 8 and returns it as two digits
	public String doHour(int h)
	{
		String nHour;
		// Wraps past midnight and pads to two digits: 20 gives 28, then 4, then "04". The wrap
		// assumes h is below 24.
		int temp = h + 8;
		if(temp >= 24) {
			temp = temp - 24;
		}
		if(temp < 10) {
			nHour = "0" + temp;
		} else {
			nHour = "" + temp ;
		}
		return nHour;
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		// Ends this activity's polls and receiver; a recreated activity starts its own.
		splashHandler.removeCallbacksAndMessages(null);
		if (netChange != null)
			unregisterReceiver(netChange);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		System.out.println("onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		System.out.println("onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		super.onStop();
	}
}
