/*
 * Sign-in screen that pre-fills username and password from the shared preferences and enables
 * Login only while both are non-empty. Login saves the entered values and asks the shared jabber
 * connection to log in, showing a progress dialog. The outcome arrives through
 * _connectionListener, which is registered at the end of onCreate and removed in onDestroy.
 * Register opens XMPPAccount for a result; on RESULT_OK the screen reloads the newly saved
 * credentials and logs in automatically.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.widgets.UIBarLayout;

public class XMPPLogin extends Activity {
    private static final String TAG = "XMPPLogin";

    private final ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;

    EditText _username;
    EditText _password;

    TextView _usernameLabel;
    TextView _passwordLabel;

    Button _login;

    Button _register;

    LinearLayout _controllLayout;
     UIBarLayout _mainBarLayout;

     ScrollView _mainScrollview;

    int _layoutId;

    /**
     * Needed because setText in onCreate fires _watcher before _login exists; without this guard
     * checkValidation would dereference a null button.
     */
    boolean validationReady = false;

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	switch (id) {
	case LOGIN_DIALOG:
	    _loginDialog = ProgressDialog.show(this, "", "Connecting...", true);
	    // Cancelable, so the user can close the spinner without waiting for a connection callback.
	    _loginDialog.setCancelable(true);
	    dialog = _loginDialog;
	    break;
	default:
	    dialog = null;
	}
	return dialog;
    }

    static final int LOGIN_DIALOG = 0;
    ProgressDialog _loginDialog;

    TextWatcher _watcher = new TextWatcher() {

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    checkValidation();
	}

    };


    /**
     * Connection events drive this screen's exit. dismissDialog throws if LOGIN_DIALOG was never
     * shown, for example when the connection reports on its own before Login is pressed, so each
     * call is wrapped and the exception ignored.
     */
    JabberConnection.ConnectionStatusListener _connectionListener = new JabberConnection.ConnectionStatusListener() {

	@Override
	public void onReconnecting() {

	}

	@Override
	public void goOffline() {
	}

	@Override
	public void onConnecting() {

	}

	@Override
	public void goOnline() {
	    try {
		dismissDialog(LOGIN_DIALOG);
	    } catch (Exception e) {

	    }
	    finish();
	}

	@Override
	public void onConnectionFail() {
	    try {
		dismissDialog(LOGIN_DIALOG);
	    } catch (Exception e) {

	    }

	    // A connection failure still closes the screen; only the message tells the user that
	    // reconnection will be tried.
	    Toast.makeText(XMPPLogin.this, "Failed to connect to internet.  Will attempt to auto connect.", Toast.LENGTH_LONG).show();
	    finish();
	}

	@Override
	public void onAuthenticationFail() {
	    // Unlike the other two outcomes, an authentication failure leaves the screen open so the
	    // user can correct the credentials.
	    try {
		dismissDialog(LOGIN_DIALOG);
	    } catch (Exception e) {

	    }
	}

    };

    View.OnClickListener _loginClicked = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    String username = _username.getText().toString();
	    String password = _password.getText().toString();
	    // save the settings;
	    _services._preferences.savePreference("username", username);
	    _services._preferences.savePreference("password", password);

	    login();
	}

    };

    View.OnClickListener _registerClicked = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    Intent i = new Intent(XMPPLogin.this, XMPPAccount.class);
	    // Request code 107 is the one onActivityResult checks for.
	    startActivityForResult(i, 107);
	}

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	// Same dp-to-pixel conversion as the registration screen: at density 2, 26 and 52 become 52
	// and 104.
	final float scale = (this._services._displayMetrics.density);

	int navHeight = (int) (26 * scale);
	int toolbarHeight = (int) (52 * scale);

	_mainBarLayout = new UIBarLayout(getBaseContext(), true, navHeight, false, toolbarHeight);
	_mainBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	_mainBarLayout._mainView.setBackgroundColor(Color.BLACK);
	_mainBarLayout.setTitle("Sign In");

	_mainScrollview = new ScrollView(this);
	_mainScrollview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	_controllLayout = new LinearLayout(this);
	_controllLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	_controllLayout.setPadding(20, 40, 20, 0);
	_controllLayout.setOrientation(LinearLayout.VERTICAL);
	_mainScrollview.addView(_controllLayout);

	_usernameLabel = new TextView(this);
	_usernameLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_usernameLabel.setTextColor(Color.WHITE);
	_usernameLabel.setText("Username:");
	_controllLayout.addView(_usernameLabel);

	_username = new EditText(this);
	_username.addTextChangedListener(_watcher);
	_username.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_username);

	_passwordLabel = new TextView(this);
	_passwordLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_passwordLabel.setTextColor(Color.WHITE);
	_passwordLabel.setText("Password:");
	_controllLayout.addView(_passwordLabel);

	_password = new EditText(this);
	_password.addTextChangedListener(_watcher);
	_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
	_password.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_password);

	// Triggers _watcher, but validationReady is still false, so the button state is only set once
	// it exists.
	_username.setText(_services._preferences.getString("username", ""));
	_password.setText(_services._preferences.getString("password", ""));

	LinearLayout.LayoutParams layout;

	_login = new Button(this);
	_login.setText("Login");
	_login.setOnClickListener(_loginClicked);
	layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	layout.topMargin = 20;
	_login.setLayoutParams(layout);
	_controllLayout.addView(_login);


	_register = new Button(this);
	_register.setText("Register");
	_register.setOnClickListener(_registerClicked);
	layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	layout.topMargin = 20;
	_register.setLayoutParams(layout);
	_controllLayout.addView(_register);

	_mainBarLayout._mainView.addView(_mainScrollview, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	setContentView(_mainBarLayout);
	
	validationReady = true;
	// First check now that _login exists; with both saved values present the button starts
	// enabled.
	checkValidation();
	
	
	// Registered last and removed in onDestroy, so the connection keeps no reference to a
	// destroyed screen.
	_services._jabberConnection.addConnectionStatusListner(_connectionListener);
	
	
    }
    
    @Override
    public void onDestroy() {
	_services._jabberConnection.removeConnectionStatusListner(_connectionListener);
	super.onDestroy();
    }

    public void checkValidation() {
	if (validationReady) {
	    // Only emptiness is checked: "a" and "x" enable Login, while an empty username with any
	    // password disables it.
	    if (_username.getText().length() > 0 && _password.getText().length() > 0) {
		_login.setEnabled(true);
	    } else {
		_login.setEnabled(false);
	    }
	}
    }

    public void login() {
	// The dialog stays up until one of the connection listener callbacks dismisses it.
	showDialog(LOGIN_DIALOG);
	_services._jabberConnection.login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Any result other than RESULT_OK, such as the user backing out of registration, leaves the
	// fields as they were.
	if (resultCode == RESULT_OK) {
	    if (requestCode == 107) {
		_username.setText(_services._preferences.getString("username"));
		_password.setText(_services._preferences.getString("password"));
		login();
	    }
	}
    }
}
