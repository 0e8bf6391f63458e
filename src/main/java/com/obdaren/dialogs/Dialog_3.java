/*
 * Shows a dialog with one text field and two buttons. The caller supplies the title, both button
 * labels and the hint. onCreate inflates the layout, finds each view by name through the services
 * resource manager, and wires the buttons. Either button passes the field's current text to the
 * matching TextListener method and then dismisses the dialog.
 */
package com.obdaren.dialogs;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdaren.knotmaps.ObdaRenApplication;

public class Dialog_3 extends Dialog {
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager; 
	
	EditText _editText;
	
	View.OnClickListener _acceptListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// _editText is assigned only in onCreate, which runs before the dialog is shown and
			// can be clicked.
			_listener.onButton1(_editText.getText().toString());
			dismiss();
		}
	};

	View.OnClickListener _rejectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_listener.onButton2(_editText.getText().toString());
			dismiss();
		}
	};
	
	TextListener _listener;
	String _title;
	String _btnText1;
	String _btnText2;
	String _hint1;
	
	public Dialog_3(Context context, TextListener listener, String title, String buttonText1, String buttonText2, String hint1){
		super(context);
		_listener = listener;
		_title = title;
		_btnText1 = buttonText1;
		_btnText2 = buttonText2;
		_hint1 = hint1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(_services._resourceManager.getLayoutID("dialog_3"));
		setTitle(_title);
		_editText = (EditText)findViewById(_services._resourceManager.getResourceId("dialog_3_edittext_1"));
		_editText.setHint(_hint1);
		Button buttonOK = (Button)findViewById(_services._resourceManager.getResourceId("dialog_3_button_1"));
		buttonOK.setText(_btnText1);
		buttonOK.setOnClickListener(_acceptListener);
		Button buttonReject = (Button)findViewById(_services._resourceManager.getResourceId("dialog_3_button_2"));
		buttonReject.setText(_btnText2);
		buttonReject.setOnClickListener(_rejectListener);	
	}
	/**
	 * Both callbacks receive the typed text, so the caller decides what each button means for it.
	 */
	public static interface TextListener {
		void onButton1(String text);
		void onButton2(String text);
	}
	

}
