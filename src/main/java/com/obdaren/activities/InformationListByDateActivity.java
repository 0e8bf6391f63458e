/*
 * Shows one information type grouped under date headers, with each date's items as title and
 * caption rows. onCreate picks the list or a "No data available!" message once, from the item
 * count at that moment. Each onStart runs loadAdapter, which walks the type's _infoDataByDate map,
 * sorts each date's items, applies the same keyword filter as the by-name list and joins the
 * per-date SimpleAdapters in a SeparatedListAdapter. _listItems records which list position holds
 * which item, so that clicks can open the details screen. Menu and result handling follow
 * InformationListActivity.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdaren.adapters.SeparatedListAdapter;
import com.obdaren.datamanager.InformationDataManager.InfoDataItem;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.AlphanumComparator;
import com.obdaren.utility.CalendarUtility;
import com.obdaren.vo.InformationData;
import com.obdaren.vo.InformationDataList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InformationListByDateActivity extends Activity {
	private static final String TAG = "EventListActivity";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	private String _infoType;
	private ListView _thisList;
	/**
	 * Layout and view ids are resolved by name at construction. SimpleAdapter binds ITEM_TITLE to
	 * titleId and ITEM_CAPTION to captionId.
	 */
	private int twoTierListRow = _resources.getLayoutID("two_tier_list_row");
	private int titleId = _resources.getResourceId("list_complex_title");
	private int captionId = _resources.getResourceId("list_complex_caption");
	/**
	 * Maps list positions, counting section headers, to the item shown there; header positions get
	 * no entry.
	 */
	private HashMap<Integer, InfoDataItem> _listItems = new HashMap<Integer, InfoDataItem>();
	RelativeLayout _emptyLayout;
	private TextView _emptyView;

	final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> list, View v, int pos, long id) {
			// Positions without an entry, such as section headers, do nothing. The URL follows the
			// same Domain/UUID/type+id.html pattern as the by-name list.
			if (_listItems.containsKey(pos)) {
				InfoDataItem dataItem = _listItems.get(pos);
				if (dataItem != null) {
					Intent intent = new Intent(InformationListByDateActivity.this, InformationDetailsActivity.class);
					intent.putExtra("id", pos);
					intent.putExtra("infotype", _infoType);
					String _baseUrl = _services._preferences.getString("Domain") + "/" + _services._preferences.getString("UUID") + "/";
					String sUrl = _baseUrl + _infoType + dataItem._vo._id + ".html";
					intent.putExtra("url", sUrl);
					intent.putExtra("mapitem", dataItem._vo.mapId);
					startActivityForResult(intent, 120);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		_infoType = intent.getExtras().getString("infotype");
		this.setTitle(_infoType);
		_thisList = new ListView(this);
		_thisList.setOnItemClickListener(_itemClickListener);

		// The choice is made only here. loadAdapter never swaps views, so an empty message stays
		// even if items appear later.
		InformationDataList infoItems = _services._informationDataManager.get(_infoType);
		if (infoItems.size() > 0) {
			this.setContentView(_thisList);
		} else {
			_emptyLayout = new RelativeLayout(this);
			_emptyLayout.setLayoutParams(new LayoutParams(android.view.WindowManager.LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			_emptyView = new TextView(this);
			_emptyView.setTextSize(26F);
			_emptyView.setText("No data available!");
			_emptyLayout.addView(_emptyView, relParams);
			this.setContentView(_emptyLayout);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilding on every start makes a return from the filter or details screen show the
		// current filters.
		loadAdapter();
	}

	public void loadAdapter() {
		int position = 0;
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);

		// Caches one row map per name, so items that share a _name reuse the first one's row. For
		// two items named "Sale" with descriptions A and B, both rows show A.
		Map<String, Map<String, ?>> sortedInfoMap = new HashMap<String, Map<String, ?>>();
		InformationDataList infoItems = _services._informationDataManager.get(_infoType);
		Set<Calendar> dateKeys = infoItems._infoDataByDate.keySet();
		for (Calendar cal : dateKeys) {
			List<Map<String, ?>> section = new LinkedList<Map<String, ?>>();
			ArrayList<InformationData> infosByDate = infoItems._infoDataByDate.get(cal);
			// sort infos by title
			Collections.sort(infosByDate, new AlphanumComparator());

			for (InformationData vo : infosByDate) {
				// An item passes when its tags contain any trimmed keyword, ignoring case; items
				// that fail are skipped before they take a position.
				if (infoItems._filters != null && infoItems._filters.size() > 0) {
					boolean bFound = false;
					for (String key : infoItems._filters) {
						if (vo.tags.toLowerCase().contains(key.toLowerCase().trim())) {
							bFound = true;
							break;
						}
					}
					if (bFound == false) {
						continue;
					}
				}
				Map<String, ?> info;
				if (sortedInfoMap.containsKey(vo._name)) {
					info = sortedInfoMap.get(vo._name);
				} else {
					info = createItem(vo._name, vo.description);
					sortedInfoMap.put(vo._name, info);
				}
				section.add(info);
				// Positions count the header too. The first header is 0, its two items are 1 and
				// 2, position++ after the section makes 3 the next header, and that section's
				// items start at 4.
				_listItems.put(++position, new InfoDataItem(cal, vo));

			}
			// A date whose items were all filtered out adds no header and does not advance
			// position, which keeps the numbering aligned with the rows on screen.
			if (section.isEmpty() == false) {
				SimpleAdapter sectionAdapter = new SimpleAdapter(this, section, twoTierListRow, new String[] {ITEM_TITLE, ITEM_CAPTION}, new int[] {titleId, captionId});
				// The header text is the section's date formatted by
				// CalendarUtility._mmddTextFormat.
				adapter.addSection(CalendarUtility._mmddTextFormat.get().format(cal.getTime()), sectionAdapter);
				position++;
			}
		}
		_thisList.setAdapter(adapter);
		_thisList.invalidate();
	}

	public ListView getListView() {
		return _thisList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 106 reloads the sections. Other results finish this activity only when
		// "finishnow" is true, and pass that flag back to the caller.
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
			if (item.getItemId() == _resources.getResourceId("clearfilterevents")) {
				InformationDataList infoItems = _services._informationDataManager.get(_infoType);
				// Clears the shared filter list for this type, then rebuilds; the by-name list
				// sees the change on its next load.
				infoItems._filters.clear();
				loadAdapter();
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void resetDataSource() {
		onContentChanged();
	}

	private void filterEvents() {
		Intent markerIntent = new Intent(this, CategoryKeywordFilterActivity.class);
		markerIntent.putExtra("infotype", _infoType);
		startActivityForResult(markerIntent, 106);
	}

	/**
	 * The keys match the from-array given to SimpleAdapter, which binds them to the title and
	 * caption views.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

}
