/*
 * List adapter over bitmap and text pairs added by addItem. The closed view shows only the bitmap,
 * while each drop-down row lays the bitmap and text side by side in a horizontal LinearLayout.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewListAdapter extends BaseAdapter
{
	private static final String TAG = "ViewListAdapter";

	private ArrayList<AdapterData> m_Items;
	
	public ViewListAdapter() 
	{
		super();
		m_Items = new ArrayList<ViewListAdapter.AdapterData>();
	}

	public void addItem(Bitmap bm, String sText) 
	{
		m_Items.add(new AdapterData(bm, sText));
	}

	public int getCount() {
		return m_Items.size();
	}

	/**
	 * Returns null for an index past the end; a negative index still throws.
	 */
	public Object getItem(int nIndex) {
		return nIndex < m_Items.size() ? m_Items.get(nIndex) : null;
	}

	/**
	 * The position doubles as the ID, which stays stable because items are only appended.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		AdapterData data = m_Items.get(position);
		
		// A new view is built on every call and convertView is not reused; an out-of-range
		// position throws from get.
		ImageView tmpView = new ImageView(parent.getContext());
		tmpView.setImageBitmap(data.Image);
		tmpView.setAdjustViewBounds(true);
		
		return tmpView;
	}
	
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		AdapterData data = m_Items.get(position);
		
		LinearLayout linLay = new LinearLayout(parent.getContext());
		
		ImageView tmpView = new ImageView(parent.getContext());
		tmpView.setImageBitmap(data.Image);
		
		TextView txtView = new TextView(parent.getContext());
		txtView.setText(data.Text);
		txtView.setPadding(8, 0, 0, 0);
		txtView.setTextColor(Color.BLACK);
		txtView.setTextSize(20);
		
		linLay.addView(tmpView);
		// The text gets an 8-pixel left gap, 20sp size and a fixed 40-pixel row height.
		linLay.addView(txtView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40));		
		return linLay;
	}

	public class AdapterData 
	{
		public String Text;
		public Bitmap Image;
		
		public AdapterData(Bitmap bm, String text) {
			Image = bm;
			Text = text;
		}
	}
}
