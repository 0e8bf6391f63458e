/*
 * Builds a registration form in code and checks its fields on each text change, enabling Register
 * only when every checked field passes. Clicking Register writes the form values and four true
 * flags into the shared preferences. A background thread then reads those values back and calls
 * createAccount on the shared jabber connection. It posts mSuccess or mFailed to the UI thread
 * through _mainBarLayout. _registerThread links the worker to the activity's lifetime: onDestroy
 * interrupts and clears it, and both result runnables return early once it is null.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.ValidateInput;
import com.obdaren.widgets.UIBarLayout;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;

public class XMPPAccount extends Activity {
    private static final String TAG = "XMPPAccount";

    /**
     * App-wide services object, shared with other screens; preferences, display metrics and the
     * jabber connection are all reached through it.
     */
    private final ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;

    EditText _username;
    EditText _email;
    EditText _zip;
    EditText _password;
    EditText _reTypePassword;
    TextView _optionalNames;
    EditText _firstName;
    EditText _lastName;

    ValidationLayout _usernameLabel;
    ValidationLayout _zipLabel;
    ValidationLayout _emailLabel;
    ValidationLayout _passwordLabel;
    ValidationLayout _reTypePasswordLabel;
    ValidationLayout _firstNameLabel;
    ValidationLayout _lastNameLabel;

    Button _register;

    LinearLayout _controllLayout;
     UIBarLayout _mainBarLayout;
     ScrollView _mainScrollview;

    /**
     * Stays false until onCreate has created every field, label and the button, because
     * checkValidation dereferences all of them without null checks.
     */
    boolean validationReady = false;

    /**
     * Non-null from the moment Register is clicked until onDestroy; mSuccess and mFailed treat
     * null as the sign that the activity is being torn down.
     */
    private Thread _registerThread = null;

    // guards against re-entrant validation while text is changing
    boolean bIgnoreTextChange = false;

    View.OnKeyListener _keyListener = new View.OnKeyListener() {

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    // Returning false leaves the key event unconsumed, so the field still receives it after
	    // the check.
	    checkValidation();
	    return false;
	}
    };

    TextWatcher _watcher = new TextWatcher() {

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    // The flag is set before the check and cleared after it, so any text change made during
	    // the check returns here without starting a second, nested validation.
	    if (!bIgnoreTextChange) {
		bIgnoreTextChange = true;
		checkValidation();
		bIgnoreTextChange = false;
	    }
	}

    };

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	switch (id) {
	case LOGIN_DIALOG:
	    _loginDialog = ProgressDialog.show(this, "", "Connecting...", true);
	    // Cancelable, so the user can close the spinner while the registration thread keeps
	    // running.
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

    View.OnClickListener _registerClicked = new View.OnClickListener() {

	@Override
	public void onClick(View v) {

	    // The spinner is shown before any work starts; mSuccess or mFailed dismisses it later.
	    showDialog(LOGIN_DIALOG);

	    String username = _username.getText().toString();
	    String password = _password.getText().toString();
	    String email = _email.getText().toString();
	    String zip = _zip.getText().toString();
	    String firstName = _firstName.getText().toString();
	    String lastName = _lastName.getText().toString();
	    
	    //save the settings;
	    _services._preferences.savePreference("username", username);
	    _services._preferences.savePreference("password", password);
	    _services._preferences.savePreference("email", email);
	    _services._preferences.savePreference("zip", zip);
	    _services._preferences.savePreference("firstname", firstName);
	    _services._preferences.savePreference("lastname", lastName);
	    // These four flags are forced to true for every newly registered account, whatever was
	    // stored before.
	    _services._preferences.savePreference("savepassword", true);
	    _services._preferences.savePreference("autologin", true);
	    _services._preferences.savePreference("gpsupdate", true);
	    _services._preferences.savePreference("sharegps", true);
	    
	    
	    // The worker reads every value back from preferences rather than from the locals above, so
	    // it depends on the savePreference calls having finished first.
	    _registerThread = new Thread(new Runnable() {
		public void run() {
		    try {
			Map<String, String> accountAttrs = new HashMap<String, String>();
			accountAttrs.put("email", _services._preferences.getString("email"));
			accountAttrs.put("zip", _services._preferences.getString("zip"));
			// Joins the two optional names with one space, so "Ada" and "" give "Ada " and two
			// empty fields give " ".
			String name = new StringBuilder().append(_services._preferences.getString("firstname")).append(" ").append(_services._preferences.getString("lastname")).toString();
			accountAttrs.put("name", name);
			_services._jabberConnection.createAccount(_services._preferences.getString("username"), _services._preferences.getString("password"),
				accountAttrs);			
			// post runs the runnable on the UI thread, where dismissing the dialog and finishing
			// the activity must happen.
			_mainBarLayout.post(mSuccess);
		    } catch (XMPPException e) {			
			 _mainBarLayout.post(mFailed);			
		    }catch (Exception e) {
			// Every failure, XMPPException or otherwise, takes the same path: the dialog closes,
			// the form stays open, and the user can edit and retry.
			_mainBarLayout.post(mFailed);			 
		    }
		    
		}
	    });
	    _registerThread.start();
	}
    };
    
    final Runnable mSuccess = new Runnable() {
	public void run() {
	    // Disconnects right after registering, before the null check, so this happens even if the
	    // activity was already destroyed.
	    _services._jabberConnection.disconnect();	    
	    if (_registerThread == null) {
		return;
	    }
	    dismissDialog(LOGIN_DIALOG);
	    Intent intent = new Intent();
	    // RESULT_OK is what XMPPLogin.onActivityResult waits for before it logs in with the saved
	    // credentials.
	    setResult(RESULT_OK, intent);
	    finish();
	}
    };

    final Runnable mFailed = new Runnable() {
	public void run() {
	    if (_registerThread == null) {
		return;
	    }
	    dismissDialog(LOGIN_DIALOG);	
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);

 

	// Density converts the dp heights below to pixels; at density 1.5, 26 and 52 become 39 and 78.
	final float scale = (this._services._displayMetrics.density);
	LinearLayout.LayoutParams layout;

	int navHeight = (int) (26 * scale);
	int toolbarHeight = (int) (52 * scale);

	_mainBarLayout = new UIBarLayout(getBaseContext(), true, navHeight, false, toolbarHeight);
	_mainBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	_mainBarLayout._mainView.setBackgroundColor(Color.BLACK);	
	_mainBarLayout.setTitle("Register Account");

	_mainScrollview = new ScrollView(this);
	_mainScrollview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	_controllLayout = new LinearLayout(this);
	_controllLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	// Padding is in raw pixels, not scaled by density.
	_controllLayout.setPadding(30, 45, 30, 0);
	_controllLayout.setOrientation(LinearLayout.VERTICAL);
	_mainScrollview.addView(_controllLayout);

	// Username
	_usernameLabel = new ValidationLayout(this, "Username:", IVALID_LENGTH);
	_usernameLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_usernameLabel);

	_username = new EditText(this);
	_username.addTextChangedListener(_watcher);
	_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	_username.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_username);

	// Email
	_emailLabel = new ValidationLayout(this, "Email:", IVALID_EMAIL);
	_emailLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_emailLabel);

	_email = new EditText(this);
	_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	_email.addTextChangedListener(_watcher);
	_email.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_email);

	// Zip
	_zipLabel = new ValidationLayout(this, "Zip:", IVALID_ZIP);
	_zipLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_zipLabel);

	_zip = new EditText(this);
	// Numeric keyboard only; what counts as a valid zip is decided by ValidateInput.isPostalCode.
	_zip.setInputType(InputType.TYPE_CLASS_NUMBER);
	_zip.addTextChangedListener(_watcher);
	_zip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_zip);

	// Password
	_passwordLabel = new ValidationLayout(this, "Password:", IVALID_LENGTH);
	_passwordLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_passwordLabel);

	_password = new EditText(this);
	_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	_password.addTextChangedListener(_watcher);
	_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
	_password.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_password);

	// Re Type Password
	_reTypePasswordLabel = new ValidationLayout(this, "Retype Password:", "Passwords must match");
	_reTypePasswordLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_reTypePasswordLabel);

	_reTypePassword = new EditText(this);
	_reTypePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	_reTypePassword.addTextChangedListener(_watcher);
	_reTypePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
	_reTypePassword.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_reTypePassword);

	// Optional
	_optionalNames = new TextView(this);	
	_optionalNames.setTextColor(Color.WHITE);
	_optionalNames.setText("Optional: Supply a name if you want your friends to be able to search and find your username");
	layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	layout.topMargin = 25;
	layout.bottomMargin = 15;
	_optionalNames.setLayoutParams(layout);
	_controllLayout.addView(_optionalNames);

	// first name
	_firstNameLabel = new ValidationLayout(this, "First Name:", "");
	_firstNameLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_firstNameLabel);

	// The name fields get no text watcher, so they never affect whether Register is enabled.
	_firstName = new EditText(this);
	_firstName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_firstName);

	// Last Name
	_lastNameLabel = new ValidationLayout(this, "Last Name:", "");
	_lastNameLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_lastNameLabel);

	_lastName = new EditText(this);
	_lastName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	_controllLayout.addView(_lastName);

	_register = new Button(this);
	_register.setText("Register");
	_register.setOnClickListener(_registerClicked);
	layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	layout.topMargin = 20;
	_register.setLayoutParams(layout);
	_controllLayout.addView(_register);


	_mainBarLayout._mainView.addView(_mainScrollview, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	setContentView(_mainBarLayout);
	
	// Enabled only now that every view exists; the first check sets the button state before the
	// user types anything.
	validationReady = true;
	checkValidation();

	_register.setOnClickListener(_registerClicked);

    }
    
    @Override
    public void onDestroy() {
	// Interrupting and clearing the thread makes a result runnable that is posted later return
	// before it touches the dialog.
	if(_registerThread != null){
	    _registerThread.interrupt();	    
	    _registerThread = null;
	}
	
	_email = null;
	_zip = null;
	_password = null;
	_reTypePassword = null;
	_firstName = null;
	_lastName = null;
	super.onDestroy();
    }

    /**
     * Resets the five checked labels to valid, then each rule may mark its own label invalid and
     * clear valid. The button is enabled only if no rule failed, so each run recomputes the state
     * from scratch.
     */
    private void checkValidation() {
	if (validationReady) {
	    boolean valid = true;

	    _usernameLabel.setValid(true);
	    _emailLabel.setValid(true);
	    _zipLabel.setValid(true);
	    _passwordLabel.setValid(true);
	    _reTypePasswordLabel.setValid(true);

	    // Username
	    boolean bContainesSpaces = _username.getText().toString().contains(" ");

	    // A space takes priority over the length message: "ab c" fails the space test, so the
	    // label reads IVALID_SPACES even though the text is also short.
	    if (bContainesSpaces || !ValidateInput.isValidLength(_username, 5)) {
		if (bContainesSpaces) {
		    _usernameLabel.setInvalidMessage(IVALID_SPACES);
		} else {
		    _usernameLabel.setInvalidMessage(IVALID_LENGTH);
		}
		valid = false;
		_usernameLabel.setValid(false);
	    }

	    // email
	    bContainesSpaces = _email.getText().toString().contains(" ");

	    if (bContainesSpaces || !ValidateInput.isEmailAddress(_email, true)) {
		if (bContainesSpaces) {
		    _emailLabel.setInvalidMessage(IVALID_SPACES);
		} else {
		    _emailLabel.setInvalidMessage(IVALID_EMAIL);
		}
		valid = false;
		_emailLabel.setValid(false);
	    }

	    // zip
	    bContainesSpaces = _zip.getText().toString().contains(" ");

	    // Here the space test only chooses the message; whether the zip fails is decided by
	    // isPostalCode alone.
	    if (!ValidateInput.isPostalCode(_zip, true)) {
		if (bContainesSpaces) {
		    _zipLabel.setInvalidMessage(IVALID_SPACES);
		} else {
		    _zipLabel.setInvalidMessage(IVALID_ZIP);
		}
		valid = false;
		_zipLabel.setValid(false);
	    }

	    // Password
	    bContainesSpaces = _password.getText().toString().contains(" ");

	    if (bContainesSpaces || !ValidateInput.isValidLength(_password, 5)) {
		if (bContainesSpaces) {
		    _passwordLabel.setInvalidMessage(IVALID_SPACES);
		} else {
		    _passwordLabel.setInvalidMessage(IVALID_LENGTH);
		}
		valid = false;
		_passwordLabel.setValid(false);
	    }

	    // Re Type Password
	    bContainesSpaces = _reTypePassword.getText().toString().contains(" ");

	    // No setInvalidMessage call here, so the label keeps the "Passwords must match" text from
	    // its constructor, even when the failure is a space.
	    if (bContainesSpaces || !ValidateInput.isMatching(_password, _reTypePassword)) {
		valid = false;
		_reTypePasswordLabel.setValid(false);
	    }		

	    if (valid) {
		_register.setEnabled(true);
	    } else {
		_register.setEnabled(false);
	    }
	}
    }

    /**
     * Shared by the label constructors in onCreate and by checkValidation, which swaps between
     * them.
     */
    public static final String IVALID_LENGTH = "Must be at least 5 characters";
    public static final String IVALID_SPACES = "Cannot contain spaces";
    public static final String IVALID_EMAIL = "Must be a valid email";
    public static final String IVALID_ZIP = "Must be a valid zip";
}
