/*
 * Shows a dialog with two text fields and one button. The caller supplies the title, the button
 * label and both hints. onCreate inflates the layout, finds the views by name through the services
 * resource manager, and sets the hints and label. The button passes both texts, first field then
 * second, to the TextListener and dismisses the dialog.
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

public class SimpleEditText_2_ButtonDialog extends Dialog {
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager; 
	
	EditText _editText;
	EditText _editText2;
	View.OnClickListener _okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_listener.setText(_editText.getText().toString(),_editText2.getText().toString());
			dismiss();
		}
	};

	TextListener _listener;
	String _title;
	String _btnText;
	String _hint1;
	String _hint2;
	
	public SimpleEditText_2_ButtonDialog(Context context, TextListener listener, String title, String buttonText, String hint1, String hint2){
		super(context);
		_listener = listener;
		_title = title;
		_btnText = buttonText;
		_hint1 = hint1;
		_hint2 = hint2;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(_services._resourceManager.getLayoutID("simple_edittext_2_button"));
		setTitle(_title);
		// This reuses the view names edit_text and simple_edittext_add from the one-field dialog,
		// so this layout must define views with those same names.
		_editText = (EditText)findViewById(_services._resourceManager.getResourceId("edit_text"));
		_editText2 = (EditText)findViewById(_services._resourceManager.getResourceId("edit_text_2"));
		_editText.setHint(_hint1);
		_editText2.setHint(_hint2);
		Button buttonOK = (Button)findViewById(_services._resourceManager.getResourceId("simple_edittext_add"));
		buttonOK.setText(_btnText);
		buttonOK.setOnClickListener(_okListener);	
	}
	public static interface TextListener {
		void setText(String text, String text2);
	}
	

}
