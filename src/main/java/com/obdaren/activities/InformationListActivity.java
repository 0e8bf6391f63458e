/*
 * Shows the items of one information type as a plain list, narrowed by the keyword filters stored
 * with that type. onCreate reads the "infotype" extra and builds the ListView and a standby "No
 * data available!" layout. Each onStart asks the information data manager to load the type, and
 * its completion callback runs loadAdapter, which filters the items and switches between the list
 * and the empty layout. The filter menu opens CategoryKeywordFilterActivity, and its result
 * (request 106) triggers a reload. Results from the details screen that carry "finishnow" close
 * this activity and pass the same flag to its caller.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.tasks.TaskCompleteListener;
import com.obdaren.vo.InformationData;
import com.obdaren.vo.InformationDataList;
import com.obdaren.widgets.ImageData;
import com.obdaren.widgets.ImageViewDelayLoad;

import java.util.ArrayList;

public class InformationListActivity extends Activity {
	/**
	 * These initializers chain from the application singleton, so the application and its services
	 * manager must exist before this activity is instantiated.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	private String _infoType;
	private ListView _thisList;
	RelativeLayout _emptyLayout;
	private TextView _emptyView;
	/**
	 * Builds the details URL as Domain + "/" + UUID + "/" + type + item id + ".html", so Domain
	 * "d", UUID "u", type "Events" and id 7 give "d/u/Events7.html"; the "id" extra carries the
	 * list position, not the item id.
	 */
	final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
			InformationData infoData = (InformationData) adapter.getItemAtPosition(index);
			Intent intent = new Intent(InformationListActivity.this, InformationDetailsActivity.class);
			intent.putExtra("id", index);
			intent.putExtra("infotype", _infoType);
			String _baseUrl = _services._preferences.getString("Domain") + "/" + _services._preferences.getString("UUID") + "/";
			String sUrl = _baseUrl + _infoType + infoData._id + ".html";
			intent.putExtra("url", sUrl);
			intent.putExtra("mapitem", infoData.mapId);
			startActivityForResult(intent, 120);
		}
	};
	InformationListAdapter _apater;
	/**
	 * Text views in the order getView fills them; getView writes at most two labels, so only the
	 * first two entries are read.
	 */
	public static final int[] labels = new int[] {R.id.information_list_row_text_1_a, R.id.information_list_row_text_2_a, R.id.information_list_row_text_3_a, R.id.information_list_row_text_1_a, R.id.information_list_row_text_2_b};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any setContentView call, or the platform rejects
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() is null when the intent has no extras, so callers must supply "infotype".
		_infoType = intent.getExtras().getString("infotype");
		this.setTitle(_infoType);
		_thisList = new ListView(this);
		_thisList.setOnItemClickListener(_itemClickListener);
		this.setContentView(_thisList);
		// Built now but shown only when loadAdapter finds nothing to list.
		_emptyLayout = new RelativeLayout(this);
		_emptyLayout.setLayoutParams(new LayoutParams(android.view.WindowManager.LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_emptyView = new TextView(this);
		_emptyView.setTextSize(26F);
		_emptyView.setText("No data available!");
		_emptyLayout.addView(_emptyView, relParams);
		_services._informationDataManager._showMapOnInfoActivityFinishHack = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, and the adapter is rebuilt only in the callback, so the list stays
		// unchanged until loading completes.
		_services._informationDataManager.loadInfo(_infoType, _services.getCurrentUUID(), new TaskCompleteListener() {

			@Override
			public void onComplete() {
				loadAdapter();
			}
		}, this);

	}

	public void loadAdapter() {
		InformationDataList infoItems = _services._informationDataManager.get(_infoType);
		ArrayList<InformationData> filterd = new ArrayList<InformationData>();
		// An item is kept when its tags contain any trimmed keyword, ignoring case; the break
		// stops an item from being added once per matching keyword. With tags "Music, Outdoor" and
		// filters ["outdoor ", "jazz"], the item is added once. A null or empty filter list keeps
		// every item.
		if (infoItems._filters != null && infoItems._filters.size() > 0) {
			for (InformationData vo : infoItems) {
				for (String key : infoItems._filters) {
					if (vo.tags.toLowerCase().contains(key.toLowerCase().trim())) {
						filterd.add(vo);
						break;
					}
				}
			}
		} else {
			filterd.addAll(infoItems);
		}
		// Each call creates a new adapter over a new snapshot rather than updating the old one.
		_apater = new InformationListAdapter(this, filterd);
		_thisList.setAdapter(_apater);
		// Swaps to the empty layout when nothing matches, and puts the list back when a later
		// reload finds items.
		if (_apater.getCount() == 0) {
			this.setContentView(_emptyLayout);
		} else if (_thisList.getParent() == null) {
			this.setContentView(_thisList);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(_resources.getMenuID("eventlistmenu"), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		if (item.getItemId() == _resources.getResourceId("filterevents")) {
			filterEvents();
			handled = true;
		} else {
			// The filter list lives in the manager's InformationDataList, so clearing it also
			// affects any other screen that reads this type. The handled flag then comes from the
			// superclass.
			if (item.getItemId() == _resources.getResourceId("clearfilterevents")) {
				InformationDataList infoItems = _services._informationDataManager.get(_infoType);
				infoItems._filters.clear();
				loadAdapter();
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void filterEvents() {
		Intent markerIntent = new Intent(this, CategoryKeywordFilterActivity.class);
		markerIntent.putExtra("infotype", _infoType);
		startActivityForResult(markerIntent, 106);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 106 reloads whatever the result code is, which picks up filters the filter
		// screen changed. Other requests, such as 120 from details, finish only when the returned
		// extras have "finishnow" set to true.
		if (requestCode == 106) {
			loadAdapter();
		} else if (data != null) {
			boolean finishThis = data.getExtras().getBoolean("finishnow");
			if (finishThis) {
				Intent intent = new Intent();
				intent.putExtra("finishnow", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Adapts the filtered snapshot; item ids are simply positions.
	 */
	class InformationListAdapter extends BaseAdapter {

		Context _context;
		ArrayList<InformationData> _items;

		/**
		 * Instantiates a new information list adapter.
		 * 
		 * @param context
		 * @param items
		 *            the items
		 */
		public InformationListAdapter(Context context, ArrayList<InformationData> items) {
			_context = context;
			_items = items;
		}

		public void setItems(ArrayList<InformationData> items) {
			_items = items;
		}

		@Override
		public int getCount() {
			return _items.size();
		}

		@Override
		public Object getItem(int index) {
			return _items.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// Reuses the recycled row when one is given, and inflates information_list_row
			// otherwise.
			View v = view;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.information_list_row, null);
			}
			// if image is available load
			InformationData data = (InformationData) getItem(index);
			// Shows and starts the delayed image only when the image string is non-null and
			// non-empty, requesting it at 50 by 50.
			if (data.image == null == false && !data.image.equals("")) {
				ImageViewDelayLoad imageDelayLoad = (ImageViewDelayLoad) v.findViewById(R.id.information_list_row_image);
				imageDelayLoad.setVisibility(View.VISIBLE);
				ImageData loadData = new ImageData(data.image, 1, 50, 50);
				imageDelayLoad.startDisplay(loadData);
			}
			// indexer packs the texts upward, so an empty name moves the description into the
			// first label: a name of "" and a description of "Free" put "Free" in labels[0].
			int indexer = 0;
			if (data._name.equals("") == false) {
				TextView title = (TextView) v.findViewById(labels[indexer]);
				title.setText(data._name);
				indexer++;
			}
			if (data.description.equals("") == false) {
				TextView title = (TextView) v.findViewById(labels[indexer]);
				title.setText(data.description);
				indexer++;
			}
			return v;
		}
	}

	/**
	 * Returns the list built in onCreate, even while the empty layout is the content view.
	 */
	public ListView getListView() {
		return _thisList;
	}
}
