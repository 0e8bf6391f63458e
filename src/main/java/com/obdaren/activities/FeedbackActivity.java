/*
 * Collects a name, email and comment and posts them as a URL-encoded form, with "mkaction" set to
 * "sendcomment", to the address stored in preferences under "Feedback". The click handler builds
 * the parameters, sends the request directly, reads the response body, shows a thank-you toast and
 * then closes the screen. Protocol and IO exceptions are caught and dropped, so on failure no
 * toast appears, but the screen still closes.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FeedbackActivity extends Activity
{
	private static final String TAG = "FeedbackActivity";
	
	private final ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;
	EditText _name;
	EditText _email;
	EditText _comment;
	
	Button _send;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle("Feedback");
        setContentView(_services._resourceManager.getLayoutID("feedback_layout"));
        
        // Each field starts empty every time the screen is created.
        _name = (EditText) findViewById(_services._resourceManager.getResourceId("feedback_layout_name"));
        _name.setText("");
        _email = (EditText) findViewById(_services._resourceManager.getResourceId("feedback_layout_email"));
        _email.setText("");
        _comment = (EditText) findViewById(_services._resourceManager.getResourceId("feedback_layout_comment"));
        _comment.setText("");
        _send = (Button) findViewById(_services._resourceManager.getResourceId("feedback_layout_send"));
        _send.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// add name value pairs to POST
			    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			    postParameters.add(new BasicNameValuePair("mkaction", "sendcomment"));
			    postParameters.add(new BasicNameValuePair("name", _name.getText().toString()));
			    postParameters.add(new BasicNameValuePair("email", _email.getText().toString()));
			    postParameters.add(new BasicNameValuePair("comment", _comment.getText().toString()));
			    
				try
				{
			        // Create a new HttpClient and Post Header
				    HttpClient httpclient = new DefaultHttpClient();
				    // The target address is read from preferences on each send rather than cached.
				    HttpPost httppost = new HttpPost(_services._preferences.getString("Feedback"));

				    // attach POST data
			        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
			        httppost.setEntity(formEntity);

				    // Execute HTTP Post Request
				    HttpResponse response = httpclient.execute(httppost);
				    
				    // The body is read fully but the text is not used; reaching this line is what
				    // counts as success.
				    EntityUtils.toString(response.getEntity());
				    
				    Toast.makeText(FeedbackActivity.this, "Thanks for your feedback", Toast.LENGTH_LONG).show();
				    
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
				
				// Runs after both a success and a caught exception, so the screen closes either
				// way.
				finish();
			}
		});
	}
	
	
}
