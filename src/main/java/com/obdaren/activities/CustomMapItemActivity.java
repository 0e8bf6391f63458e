/*
 * Builds a detail screen for one custom map item from intent extras: a top row with the item's
 * image beside its name and description, then two columns of detail names and values. These rows
 * are placed in the inherited main layout, with the inherited find button below them. The image
 * bitmap is looked up by key through the application's resource manager. All views are created in
 * code inside onCreate, relative to the base class's layout, which super.onCreate must set up
 * first.
 */
package com.obdaren.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.knotmaps.ObdaRenApplication;

public class CustomMapItemActivity extends CustomMapItemActivityBase {
	
	final private ObdaRenApplication _application = ObdaRenApplication.getInstance();
	
	LinearLayout m_TopLayout;
	
	ImageView m_ImageView;
	
	LinearLayout m_NameDescriptionLayout;

	TextView m_NameView;
	TextView m_DescriptionView;
	
	LinearLayout m_DetailsLayout;
	LinearLayout m_DetailsNames;
	LinearLayout m_DetailsValues;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	
    	// DetailNames and DetailValues are parallel arrays: entry i of each forms one detail row.
    	String sName = extras.getString("Name");
    	String sDescription = extras.getString("Description");
    	String sImage = extras.getString("Image");
    	String [] sNames = extras.getStringArray("DetailNames");
    	String [] sValues = extras.getStringArray("DetailValues");
    	
    	m_NameView = new TextView(this.getBaseContext());
    	// Style 1 is Typeface.BOLD and 0 is Typeface.NORMAL; if no family named Calibri exists
    	// Android falls back to the default family.
    	m_NameView.setTypeface(Typeface.create("Calibri",1));
    	m_NameView.setTextSize(18f);
        // Alpha 100 out of 255 makes the text partly transparent.
        m_NameView.setTextColor(Color.argb(100,207,77,13));
        m_NameView.setText(sName);
        
    	m_DescriptionView = new TextView(this.getBaseContext());
    	m_DescriptionView.setTypeface(Typeface.create("Calibri",0));
    	m_DescriptionView.setTextSize(14f);
        m_DescriptionView.setText(sDescription);
        
        m_NameDescriptionLayout = new LinearLayout(this.getBaseContext());
        m_NameDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
        m_NameDescriptionLayout.addView(m_NameView);
        m_NameDescriptionLayout.addView(m_DescriptionView);

        m_NameDescriptionLayout.setPadding(5, 0, 0, 0);
        
		// If the resource manager returns null, setImageBitmap(null) leaves the image view empty
		// and the name column starts at the left edge.
		Bitmap imageBitmap = _application._servicesManager._resourceManager.getImage(sImage);
    	m_ImageView = new ImageView(this.getBaseContext());
    	m_ImageView.setImageBitmap(imageBitmap);
    	
        m_TopLayout = new LinearLayout(this.getBaseContext());

        m_TopLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        m_TopLayout.addView(m_ImageView);
        
        m_TopLayout.addView(m_NameDescriptionLayout);
        
        // Padding values are raw pixels, not density-independent units, so they look smaller on
        // denser screens.
        m_TopLayout.setPadding(3, 3, 3, 8);
        
        m_DetailsLayout = new LinearLayout(this.getBaseContext());
        m_DetailsLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        m_DetailsLayout.setPadding(4, 0, 0, 0);

        m_DetailsNames = new LinearLayout(this.getBaseContext());
        m_DetailsNames.setOrientation(LinearLayout.VERTICAL);
        
        m_DetailsValues = new LinearLayout(this.getBaseContext());
        m_DetailsValues.setOrientation(LinearLayout.VERTICAL);
        
        m_DetailsValues.setPadding(5, 0, 0, 0);
        
        // sValues must be at least as long as sNames or sValues[i] throws
        // ArrayIndexOutOfBoundsException; a null sNames throws NullPointerException, and an empty
        // one adds no rows. Names and values go into separate vertical columns, so a row stays
        // level only while its name and value take the same height.
        for (int i = 0; i < sNames.length; i++)
        {
        	TextView vName = new TextView(this.getBaseContext());
        	vName.setTypeface(Typeface.create("Calibri",0));
        	vName.setTextSize(14f);
        	vName.setTextColor(Color.argb(100,207,77,13));
	        vName.setText(sNames[i]);
	        m_DetailsNames.addView(vName);
	        
	    	TextView vValue = new TextView(this.getBaseContext());
	    	vValue.setTypeface(Typeface.create("Calibri",0));
	    	vValue.setTextSize(14f);
	        vValue.setText(sValues[i]);
	        m_DetailsValues.addView(vValue);
        }

        m_DetailsLayout.addView(m_DetailsNames);
        m_DetailsLayout.addView(m_DetailsValues);
        
        // The main layout is a RelativeLayout: the details go below the top row and the button
        // below the details.
        m_TopLayout.setId(1031);
        // Ids are needed so the BELOW rules can refer to these views; they must differ from each
        // other and from other views in m_MainLayout.
        m_DetailsLayout.setId(1032);
        RelativeLayout.LayoutParams params_details = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params_details.addRule(RelativeLayout.BELOW, m_TopLayout.getId());
        RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params_button.addRule(RelativeLayout.BELOW, m_DetailsLayout.getId());
        // m_MainLayout and m_btnFindItTo are not declared here, so they come from
        // CustomMapItemActivityBase and must exist after super.onCreate; the top row gets default
        // parameters and sits at the top.
        m_MainLayout.addView(m_TopLayout);
        m_MainLayout.addView(m_DetailsLayout, params_details);
        m_MainLayout.addView(m_btnFindItTo, params_button);
    }
}
