/*
 * Shows a dialog titled Add Contact with one text field and one button. Pressing the button hands
 * the field's text to the TextListener and dismisses the dialog. In onCreate, the layout and views
 * are found by name through the services resource manager.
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

public class SimpleEditTextButtonDialog extends Dialog {
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager; 
	
	EditText _editText;
	
	View.OnClickListener _okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is passed even when it is empty, and nothing here checks it.
			_listener.setText(_editText.getText().toString());
			dismiss();
		}
	};

	TextListener _listener;
	
	public SimpleEditTextButtonDialog(Context context, TextListener listener){
		super(context);
		_listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(_services._resourceManager.getLayoutID("simple_edittext_button"));
		// Unlike the other two dialogs, the title is fixed here rather than passed in.
		setTitle("Add Contact");
		_editText = (EditText)findViewById(_services._resourceManager.getResourceId("edit_text"));
		Button buttonOK = (Button)findViewById(_services._resourceManager.getResourceId("simple_edittext_add"));
		buttonOK.setOnClickListener(_okListener);	
	}
	public static interface TextListener {
		void setText(String text);
	}
	

}
