package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdaren.dataitems.CustomMapLoadManager;
import com.obdaren.datamanager.EventDataManager;
import com.obdaren.host.HostCalendar;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.tasks.TaskCompleteListener;
import com.obdaren.utility.VenueUpdater;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A venue's information and events from the content server stand-in (started by .ci/run): the
 * type lists, their filter and detail pages, events and the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
	private static final String MALL = "5b1e0c2a-7d44-4f0e-9a61-3c8f2d9e7a10";
	private static final String HILLCREST = "9c3a7f18-2e5b-4d6c-8b0a-41f7e2d5c903";

	private final ObdaRenApplication _app = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _app._servicesManager;

	/** Idles the main looper until done holds (background loads post their results to it). */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Before
	public void openServices() throws Exception {
		HostCalendar.install();
		assertTrue(_services.loadGlobalProperties(_app));
		_services.open();
		_services.createHandler();
		new VenueUpdater(new Handler(Looper.getMainLooper()), _app).updateVenues();
		idleUntil(() -> _services._venueDataManager._items.size() == 3);
	}

	/** The venue's information types, as MapActivity loads them once the venue is open. */
	private void openVenue(String uuid) throws Exception {
		_services._mapItemDataManager.setCurrentVenue(_services._venueDataManager._itemHash.get(uuid));
		_services._preferences.savePreference("UUID", uuid);
		_services._eventUpdater.updateBaseUrl();
		final boolean[] loaded = {false};
		_services._informationDataManager.updateTypeAsync(uuid, _services._eventUpdater._baseUrl + "info.xml", false, new TaskCompleteListener() {
			public void onComplete() {
				loaded[0] = true;
			}
		}, _app);
		idleUntil(() -> loaded[0]);
	}

	private static RoboMenu menuOf(Activity list) {
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		return menu;
	}

	/** The list's rows as its views show them: each row's first text. */
	private static String rows(ListView list) {
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.information_list_row_text_1_a);
			if (text == null) {
				text = (TextView) row.findViewById(row instanceof TextView ? R.id.list_header_title : R.id.list_complex_title);
			}
			rows.append(text.getText()).append('|');
		}
		return rows.toString();
	}

	/** Picks the tag in the filter screen the list opened and hands its result back to the list. */
	private static void filterByTag(Activity list, String tag) {
		list.onOptionsItemSelected(menuOf(list).findItem(R.id.filterevents));
		Intent filterIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(CategoryKeywordFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
		Activity filter = Robolectric.buildActivity(CategoryKeywordFilterActivity.class, filterIntent).setup().get();
		ListView tags = (ListView) filter.findViewById(R.id.ListViewSelectedCategories);
		shadowOf(tags).populateItems();
		for (int i = 0; i < tags.getChildCount(); i++) {
			View row = tags.getChildAt(i);
			if (((TextView) row.findViewById(R.id.CategoryKeywordTextView)).getText().toString().equals(tag)) {
				((CheckBox) row.findViewById(R.id.CategoryKeywordCheckBox)).performClick();
			}
		}
		filter.findViewById(R.id.BtnFilter).performClick();
		assertTrue(filter.isFinishing());
		shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	@Test
	public void typeListsShowEntriesFilterNarrowsBothAndRowsOpenTheirPage() throws Exception {
		openVenue(MALL);
		Intent intent = new Intent(_app, InformationListTabsActivity.class);
		intent.putExtra("infotype", "News");
		// By date tapped while the type's list still loads: that tab reads the list when created.
		List<Runnable> loads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		InformationListTabsActivity tabs = Robolectric.buildActivity(InformationListTabsActivity.class, intent).setup().get();
		TabHost host = tabs.getTabHost();
		host.setCurrentTab(1);
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		loads.forEach(Runnable::run);
		idleUntil(() -> host.getTabWidget().getTabCount() == 2);
		assertEquals("by News", ((TextView) host.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_label)).getText());

		InformationListActivity byName = (InformationListActivity) tabs.getLocalActivityManager().getActivity("byEvent");
		idleUntil(() -> byName.getListView().getAdapter() != null);
		assertEquals("Two for one lattes|New screen opens|", rows(byName.getListView()));

		// A tag picked on the by-name tab narrows it and the by-date tab.
		filterByTag(byName, "cinema");
		assertEquals("New screen opens|", rows(byName.getListView()));
		host.setCurrentTab(1);
		InformationListByDateActivity byDate = (InformationListByDateActivity) tabs.getLocalActivityManager().getActivity("byDate");
		assertEquals("12/21|New screen opens|", rows(byDate.getListView()));

		// Cleared, the by-date tab lists the lattes each day up to 12/20 and the new screen on 12/21.
		byDate.onOptionsItemSelected(menuOf(byDate).findItem(R.id.clearfilterevents));
		String byDateRows = rows(byDate.getListView());
		assertTrue(byDateRows, byDateRows.endsWith("|Two for one lattes|12/20|Two for one lattes|12/21|New screen opens|"));

		// The row opens its page from the content server.
		byName.getListView().performItemClick(byName.getListView().getChildAt(0), 0, 0);
		Intent details = shadowOf(byName).getNextStartedActivity();
		assertEquals(5, details.getIntExtra("mapitem", -1));
		InformationDetailsActivity page = Robolectric.buildActivity(InformationDetailsActivity.class, details).setup().get();
		WebView web = (WebView) page.findViewById(R.id.eventwebview);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/" + MALL + "/News2.html"));
		assertTrue(new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8").contains("<h1>New screen opens</h1>"));
	}

	@Test
	public void eventsOfASecondVenueReplaceTheFirsts() throws Exception {
		openVenue(MALL);
		new CustomMapLoadManager(_app, null, _services._mapItemDataManager.getCurrentVenue(), false).loadEvents(false);
		assertEquals("[1, 2, 3]", _services._actionDataManager._actions.keySet().toString());

		openVenue(HILLCREST);
		new CustomMapLoadManager(_app, null, _services._mapItemDataManager.getCurrentVenue(), false).loadEvents(false);
		assertEquals("[4]", _services._actionDataManager._actions.keySet().toString());
		EventDataManager saved = new EventDataManager();
		assertTrue(saved.loadEvents(_app, HILLCREST));
		assertEquals("[4]", saved._actions.keySet().toString());
	}

	@Test
	public void eventPageShows() throws Exception {
		openVenue(MALL);
		new CustomMapLoadManager(_app, null, _services._mapItemDataManager.getCurrentVenue(), false).loadEvents(false);
		Intent intent = new Intent(_app, EventDetails.class);
		intent.putExtra("event_id", 1);
		EventDetails details = Robolectric.buildActivity(EventDetails.class, intent).setup().get();
		WebView web = (WebView) details.findViewById(R.id.eventwebview);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(_services._eventUpdater._baseUrl + "Event1.html", shadowOf(web).getLastLoadedUrl());
	}
}
