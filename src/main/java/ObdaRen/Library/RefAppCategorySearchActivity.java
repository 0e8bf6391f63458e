/*
 * Builds its screen in code: a vertical layout holding one spinner filled with three fixed names.
 * The spinner's listener has empty bodies, so picking an entry changes nothing on screen.
 */
package ObdaRen.Library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Hashtable;

public class RefAppCategorySearchActivity extends Activity {
	Context m_Context;
	LinearLayout m_MainLayout;
	Spinner m_CategorySpinner;
	
	private AdapterView.OnItemSelectedListener categorySelector 
	= new AdapterView.OnItemSelectedListener() {
	           public void onItemSelected(AdapterView parent, View v, int position, long id) {
		
	           }
	           public void onNothingSelected(AdapterView arg0) {
	           }
	       };

	private AdapterView.OnItemSelectedListener valueSelector 
	= new AdapterView.OnItemSelectedListener() {
	           public void onItemSelected(AdapterView parent, View v, int position, long id) {
		
	           }
	           public void onNothingSelected(AdapterView arg0) {
	           }
	       };

	String[] m_sCategoryNames = {"one", "two", "three"};
	Hashtable<String, String[]> m_CategoryToValuesMap = new Hashtable<String, String[]>();
	
		    /** Called when the activity is first created. */
		    @Override
		    public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        // The base context is used for every view created here.
		        m_Context = getBaseContext();
		        m_MainLayout = new LinearLayout(m_Context);
		        m_MainLayout.setOrientation(LinearLayout.VERTICAL);
		        
		        // Create Category selector.
		        m_CategorySpinner = new Spinner(m_Context);
				 // Uses the platform's stock layouts for the closed spinner and for its drop-down
				 // rows.
				 ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(m_Context, android.R.layout.simple_spinner_item, m_sCategoryNames);
				 adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				 m_CategorySpinner.setAdapter(adapterCat);
				 m_CategorySpinner.setOnItemSelectedListener(categorySelector);
				 m_MainLayout.addView(m_CategorySpinner);
				 
				 // The layout becomes the whole content view, with the spinner as its only child.
				 setContentView(m_MainLayout);
   }

}
