/*
 * Shows the web page whose URL arrives in the "url" intent extra, in a WebView with a black
 * background that fills a vertical LinearLayout used as the whole content view.
 */
package com.obdaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class ActivityHtml extends Activity
{
	LinearLayout	m_MainLayout;
	WebView			m_WebView;
	String   		m_sUrl;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        // Requires an extras bundle; getExtras returns null when the intent carries none, and this
        // line would then throw.
        m_sUrl = intent.getExtras().getString("url");

		m_MainLayout = new LinearLayout(getBaseContext());
		m_MainLayout.setOrientation(LinearLayout.VERTICAL);
		m_WebView = new WebView(getBaseContext());
		m_WebView.setBackgroundColor(Color.BLACK);
		m_WebView.loadUrl(m_sUrl);
		// FILL_PARENT in both directions lets the WebView take the full layout.
		m_MainLayout.addView(m_WebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        setContentView(m_MainLayout);
    }
}
