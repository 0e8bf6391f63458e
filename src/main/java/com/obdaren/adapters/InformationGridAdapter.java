/*
 * Supplies grid cells for information types: first the types from the application's
 * InformationDataManager, then a locally added list of common types. Positions below the manager's
 * type count map into the manager's list and higher ones map into the common list. The count is
 * re-read on every call, so the split follows the manager's current size. Each cell shows an icon
 * loaded through ImageViewDelayLoad, a black title and a count badge.
 */
package com.obdaren.adapters;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.datamanager.InformationDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.vo.InformationType;
import com.obdaren.widgets.ImageData;
import com.obdaren.widgets.ImageViewDelayLoad;

import java.util.ArrayList;

public class InformationGridAdapter extends BaseAdapter {
	private final  ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;
	
	private final InformationDataManager _informationDataManager = _services._informationDataManager;

	Context _context;

	private ArrayList<InformationType> _commonTypes = new ArrayList<InformationType>();

	public void addCommon(InformationType infoType)
	{
		_commonTypes.add(infoType);
	}

	public InformationGridAdapter(Context ctx)
	{
		_context = ctx;
	} 

	@Override
	public int getCount() 
	{
		return _informationDataManager.getTypes().size() + _commonTypes.size();
	}

	@Override
	public Object getItem(int position) 
	{
		int count = _informationDataManager.getTypes().size();
		// For example, with 3 manager types and 2 common ones, position 4 returns
		// _commonTypes.get(1).
		return (position < count) ? _informationDataManager.getTypes().get(position) : _commonTypes.get(position - count);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The cell is inflated against parent without attaching it, so it gets the grid's
			// layout parameters.
			v = li.inflate(R.layout.information_grid_cell, parent, false);
		}

		// A negative position skips binding and returns the view as it was inflated or recycled.
		if (position >= 0) {
			InformationType type = (InformationType) getItem(position);

			ImageViewDelayLoad imageDelayLoad = (ImageViewDelayLoad) v.findViewById(R.id.information_grid_cell_image);
			ImageData loadData = new ImageData(type.icon, 1, 50, 50);
			imageDelayLoad.loadFromCache(loadData, _services.getCurrentUUID());

			TextView title = (TextView) v.findViewById(R.id.information_grid_cell_title);
			title.setText(type.name);
			title.setTextColor(Color.BLACK);

			// Show a badge if needed
			if (type.count >= 0) {
				RelativeLayout badgeLayout = (RelativeLayout) v.findViewById(R.id.information_grid_cell_badge_layout);
				badgeLayout.setVisibility(View.VISIBLE);

				TextView bagdeCount = (TextView) v.findViewById(R.id.information_grid_cell_badge_count);
				bagdeCount.setText(String.valueOf(type.count));
			} else {
				// A negative count hides the badge, while a count of 0 still shows it. This branch
				// is needed because a recycled cell may still have its badge visible.
				v.findViewById(R.id.information_grid_cell_badge_layout).setVisibility(View.GONE);
			}
		}

		return v;
	}
}
