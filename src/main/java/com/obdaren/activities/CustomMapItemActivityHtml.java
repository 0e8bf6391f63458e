/*
 * Shows a map item as an HTML page in a WebView, fetched through FileCacheManager from the event
 * updater's base URL plus the "mapFile" extra. It builds on the base class's RelativeLayout. The
 * Route To button is added at the bottom only when "vertexId" is not -1 and "routing" is true, and
 * in that case the web view is placed above it through id 1030. A progress dialog shown in
 * onCreate is dismissed on cache completion, on page finish or on page error. Link clicks are
 * routed by InsideWebViewClient: tel: opens the dialer, map content loads in place, and anything
 * else goes to an external viewer.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.FileCacheManager;

public class CustomMapItemActivityHtml extends CustomMapItemActivityBase {

	private final static String TAG = "CustomMapItemActivityHtml";

	/**
	 * Read when the activity is constructed, so the application singleton and its services manager
	 * must already exist.
	 */
	final private ObdaRenApplication _application = ObdaRenApplication.getInstance();
	final private ObdaRenServicesManager _services = _application._servicesManager;

	WebView m_WebView;

	LinearLayout _webLayout;

	ProgressDialog _loadDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();

		String mapFile = extras.getString("mapFile");
		String name = extras.getString("name");

		setTitle(name);

		// Bundle.getInt gives 0 when "vertexId" is missing, so an absent extra counts as a real
		// vertex rather than -1.
		int vertexId = extras.getInt("vertexId");
		boolean hasRouting = extras.getBoolean("routing");

		_webLayout = new LinearLayout(_thisContext);

		// Both conditions are required; for example, vertexId 5 with routing false adds no button,
		// and the web view fills the whole layout.
		if (vertexId != -1 && hasRouting) {
			RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			params_button.addRule(RelativeLayout.CENTER_IN_PARENT);
			params_button.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The margins are in density-independent units; at density 2.0 this gives 16 pixels
			// above and 20 below.
			params_button.setMargins(0, (int) (8 * m_fScale), 0, (int) (10 * m_fScale));

			m_MainLayout.addView(m_btnFindItTo, params_button);
		}

		m_WebView = new WebView(_thisContext);
		m_WebView.setWebViewClient(new InsideWebViewClient());
		m_WebView.setBackgroundColor(Color.BLACK);
		m_WebView.setOnCreateContextMenuListener(this);
		m_WebView.getSettings().setJavaScriptEnabled(true);

		// Page scripts can reach a MapItemHtmlJsHandler under the name "obdaren"; this only works
		// because JavaScript was enabled on the line above.
		m_WebView.addJavascriptInterface(new MapItemHtmlJsHandler(this), "obdaren");

		RelativeLayout.LayoutParams params_center = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		// Uses the same condition as the button block, so the ABOVE rule only refers to id 1030
		// when that button is actually in the layout.
		if (vertexId != -1 && hasRouting) {
			params_center.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// keep the web view above the route button
			params_center.addRule(RelativeLayout.ABOVE, 1030);
		}

		m_MainLayout.addView(m_WebView, params_center);

		_loadDialog = ProgressDialog.show(CustomMapItemActivityHtml.this, "", "Loading...", true);
		// Cancelable, so the back key can close the dialog while the load is still pending.
		_loadDialog.setCancelable(true);

		_loadDialog.show();

		String uuid = _services._mapItemDataManager.getCurrentUUID();
		// The base URL is refreshed before it is read, so the page URL uses the current base.
		_services._eventUpdater.updateBaseUrl();
		String url = _services._eventUpdater._baseUrl + mapFile;

		FileCacheManager fileManager = new FileCacheManager();
		fileManager.loadUrl2(CustomMapItemActivityHtml.this, false, uuid, url, new FileCacheManager.IFileCacheManagerListener() {
			@Override
			public void onPercent(int percent) {
			}

			@Override
			public void onComplete(FileCacheManager.FileCacheResult result) {
				if (!result._error) {
					// On success the cached file name is loaded; on error an inline message is
					// shown instead.
					m_WebView.loadUrl(result._filename);
				} else {
					// there is no cache available
					// so there is no connection
					String data = "<div style=\"text-align: center; color: #ffffff;\"><h1>No internet connection available</h1></div>";
					m_WebView.loadData(data, "text/html", "utf-8");
				}
				_loadDialog.dismiss();
			}
		});
	}

	Thread _loadThread = null;

	protected void onDestroy() {
		if (_loadThread != null) {
			_loadThread.interrupt();
			_loadThread = null;
		}

		// Also dismissed here, in case the activity closes before any load callback has run.
		_loadDialog.dismiss();

		super.onDestroy();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		WebView webview = (WebView) v;
		WebView.HitTestResult result = webview.getHitTestResult();

		if (null != result) {

			result.getType();
		}
	}

	/**
	 * Returns true for every URL, so the WebView never navigates on its own. Any in-place load
	 * goes through view.loadUrl.
	 */
	private class InsideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} else if (isMapContentUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					// If no app can handle the URL, the exception is printed and the current page
					// stays.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			return true;
		}

		/**
		 * file: URLs always count, because cached pages are loaded from files. A null or empty
		 * base URL matches nothing else, since an empty prefix would otherwise match every URL.
		 */
		private boolean isMapContentUrl(String url) {
			if (url.startsWith("file:")) {
				return true;
			}
			String baseUrl = _services._eventUpdater._baseUrl;
			return baseUrl != null && baseUrl.length() > 0 && url.startsWith(baseUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			_loadDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			_loadDialog.dismiss();
		}
	}
}
