package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdaren.datamanager.EventDataManager;
import com.obdaren.host.HostCalendar;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A venue's information and events from the content server stand-in (started by .ci/run): the
 * type lists, their filter and detail pages, events and the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
	private static final String MALL = SampleVenue.MALL;
	private static final String HILLCREST = "9c3a7f18-2e5b-4d6c-8b0a-41f7e2d5c903";

	private final ObdaRenApplication _app = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _app._servicesManager;

	/** Idles the main looper until done holds (background loads post their results to it). */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Checks before each wait, so a condition already true costs no sleep; at most 250 rounds
		// of 20 ms, about five seconds.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A timeout fails here, not later on a null drawable or URL.
		assertTrue(done.call());
	}

	@Before
	public void openServices() throws Exception {
		SampleVenue.openServices();
	}

	/** The grid cell of the given position, as MapActivity's info grid shows it. */
	private static View cell(MapActivity map, int position) {
		// findViewWithTag compares with equals, so the position is boxed as an Integer to match an
		// Integer tag.
		return map._gridView.findViewWithTag(Integer.valueOf(position));
	}

	/** Clicks the cell; the intent it started. */
	private static Intent clickCell(MapActivity map, int position) {
		cell(map, position).performClick();
		// getNextStartedActivity consumes the intent, so each click must be read right after it.
		return shadowOf(map).getNextStartedActivity();
	}

	private static RoboMenu menuOf(Activity list) {
		RoboMenu menu = new RoboMenu(list);
		// The activity fills the menu itself, as the system would, so items can then be found by
		// id.
		list.onCreateOptionsMenu(menu);
		return menu;
	}

	/** The list's rows as its views show them: each row's first text. */
	private static String rows(ListView list) {
		// Without populateItems the ListView has no child rows and getChildCount is 0.
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.information_list_row_text_1_a);
			if (text == null) {
				// Header rows are TextViews showing list_header_title; other rows fall back to
				// list_complex_title. Every row ends with '|', so an empty list gives "".
				text = (TextView) row.findViewById(row instanceof TextView ? R.id.list_header_title : R.id.list_complex_title);
			}
			rows.append(text.getText()).append('|');
		}
		return rows.toString();
	}

	/** Picks the tag in the filter screen the list opened and hands its result back to the list. */
	private static void filterByTag(Activity list, String tag) {
		// The filter screen is started for a result; the same intent is passed back at the end so
		// the list can match it.
		list.onOptionsItemSelected(menuOf(list).findItem(R.id.filterevents));
		Intent filterIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(CategoryKeywordFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
		Activity filter = Robolectric.buildActivity(CategoryKeywordFilterActivity.class, filterIntent).setup().get();
		ListView tags = (ListView) filter.findViewById(R.id.ListViewSelectedCategories);
		shadowOf(tags).populateItems();
		for (int i = 0; i < tags.getChildCount(); i++) {
			View row = tags.getChildAt(i);
			if (((TextView) row.findViewById(R.id.CategoryKeywordTextView)).getText().toString().equals(tag)) {
				// Every row whose text equals tag is checked; if none match, nothing is checked.
				row.findViewById(R.id.CategoryKeywordCheckBox).performClick();
			}
		}
		filter.findViewById(R.id.BtnFilter).performClick();
		assertTrue(filter.isFinishing());
		// Delivers the filter's result as if the filter screen had returned to the list.
		shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	@Test
	public void infoGridShowsTheVenuesTypesAndItsAd() throws Exception {
		MapActivity map = SampleVenue.openMap(MALL).get();
		// info.xml: News (two entries) and Hours (a single entry), before the Map cell.
		assertEquals("News", ((TextView) cell(map, 0).findViewById(R.id.information_grid_cell_title)).getText());
		assertEquals("2", ((TextView) cell(map, 0).findViewById(R.id.information_grid_cell_badge_count)).getText());
		assertEquals("Hours", ((TextView) cell(map, 1).findViewById(R.id.information_grid_cell_title)).getText());
		// A type of one entry shows no badge at all, not a badge of 1.
		assertEquals(View.GONE, cell(map, 1).findViewById(R.id.information_grid_cell_badge_layout).getVisibility());
		ImageView icon = (ImageView) cell(map, 0).findViewById(R.id.information_grid_cell_image);
		// The icon loads in the background and is null until its result reaches the main looper.
		idleUntil(() -> icon.getDrawable() != null);
		assertEquals(48, icon.getDrawable().getIntrinsicWidth());

		// The ad strip shows the ad's header page.
		assertEquals(View.VISIBLE, map._adLayout.getVisibility());
		// The ad page also loads asynchronously.
		idleUntil(() -> shadowOf(map._adView).getLastLoadedUrl() != null);
		assertTrue(shadowOf(map._adView).getLastLoadedUrl().endsWith("/" + MALL + "/adheader1.html"));

		// A type of one entry opens its page; one of more opens its lists.
		Intent hours = clickCell(map, 1);
		assertEquals(InformationDetailsActivity.class.getName(), hours.getComponent().getClassName());
		assertEquals(4, hours.getIntExtra("mapitem", -1));
		assertTrue(hours.getStringExtra("url").endsWith("/" + MALL + "/Hours1.html"));
		Intent news = clickCell(map, 0);
		assertEquals(InformationListTabsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("News", news.getStringExtra("infotype"));
	}

	@Test
	public void typeListsShowEntriesFilterNarrowsBothAndShowOnMapReturnsToTheMap() throws Exception {
		MapActivity map = SampleVenue.openMap(MALL).get();
		Intent intent = clickCell(map, 0);
		// By date tapped while the type's list still loads: that tab reads the list when created.
		List<Runnable> loads = new ArrayList<Runnable>();
		// Queues the tabs' background loads instead of running them, so the by-date tab is created
		// while the list is still missing.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		InformationListTabsActivity tabs = Robolectric.buildActivity(InformationListTabsActivity.class, intent).setup().get();
		TabHost host = tabs.getTabHost();
		host.setCurrentTab(1);
		// The pool executor is restored before the queued loads run, so tasks started later run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		loads.forEach(Runnable::run);
		// The second tab is only in place once the queued loads have posted their results.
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
		// By-date rows start with a date header row, here 12/21.
		assertEquals("12/21|New screen opens|", rows(byDate.getListView()));

		// Cleared, the by-date tab lists the lattes each day up to 12/20 and the new screen on 12/21.
		byDate.onOptionsItemSelected(menuOf(byDate).findItem(R.id.clearfilterevents));
		String byDateRows = rows(byDate.getListView());
		// Only the tail is checked; the earlier days also list the lattes.
		assertTrue(byDateRows, byDateRows.endsWith("|Two for one lattes|12/20|Two for one lattes|12/21|New screen opens|"));

		// A row opens its page from the content server.
		host.setCurrentTab(0);
		byName.getListView().performItemClick(byName.getListView().getChildAt(0), 0, 0);
		Intent details = shadowOf(byName).getNextStartedActivity();
		InformationDetailsActivity page = Robolectric.buildActivity(InformationDetailsActivity.class, details).setup().get();
		WebView web = (WebView) page.findViewById(R.id.eventwebview);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/" + MALL + "/News2.html"));
		// The page URL is a file URI, so the page is read straight from disk.
		assertTrue(new String(Files.readAllBytes(Paths.get(URI.create(url))), "UTF-8").contains("<h1>New screen opens</h1>"));

		// Show on map selects the cinema (item 5) and closes the lists back to the map.
		page.findViewById(R.id.btnShowOnMap).performClick();
		assertTrue(page.isFinishing());
		// Results travel one step at a time: the page returns to the list, which finishes its
		// tabs, whose result then reaches the map.
		shadowOf(byName).receiveResult(details, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(tabs.isFinishing());
		// The cast selects the Activity overload of shadowOf for the tabs screen.
		shadowOf(map).receiveResult(intent, shadowOf((Activity) tabs).getResultCode(), shadowOf((Activity) tabs).getResultIntent());
		assertEquals(5, _services._mapItemDataManager._selectedItems.get(0).getID());
		assertTrue(_services._mapItemDataManager.getSelectedLayerData().isShown());
		assertFalse(map._gridView.isShown());
	}

	@Test
	public void eventsOfASecondVenueReplaceTheFirsts() throws Exception {
		// The first venue is torn down completely before the second one opens.
		SampleVenue.openMap(MALL).pause().stop().destroy();
		assertEquals("[1, 2, 3]", _services._actionDataManager._actions.keySet().toString());

		SampleVenue.openMap(HILLCREST);
		// The second venue's events replace the first venue's; they are not added to them.
		assertEquals("[4]", _services._actionDataManager._actions.keySet().toString());
		// Its event's page is on the server.
		Intent open = new Intent(_app, EventDetails.class).putExtra("event_id", 4);
		WebView web = (WebView) Robolectric.buildActivity(EventDetails.class, open).setup().get().findViewById(R.id.eventwebview);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Here the URL is fetched over HTTP, and the server must answer 200.
		assertEquals(200, ((HttpURLConnection) URI.create(shadowOf(web).getLastLoadedUrl()).toURL().openConnection()).getResponseCode());
		// A new manager loads from what was saved for the venue, so the replacement has been
		// written to storage, not only held in memory.
		EventDataManager saved = new EventDataManager();
		assertTrue(saved.loadEvents(_app, HILLCREST));
		assertEquals("[4]", saved._actions.keySet().toString());
	}

	@Test
	public void eventPageShowsAndAddToCalendarLeavesTheEventInTheCalendar() throws Exception {
		SampleVenue.openMap(MALL);
		// As the search starts it for event 2, the sneaker sale at the Shoe Gallery (item 3).
		Intent intent = new Intent(_app, EventDetails.class);
		intent.putExtra("event_id", 2);
		EventDetails details = Robolectric.buildActivity(EventDetails.class, intent).setup().get();
		WebView web = (WebView) details.findViewById(R.id.eventwebview);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page URL is the updater's base URL plus Event<id>.html.
		assertEquals(_services._eventUpdater._baseUrl + "Event2.html", shadowOf(web).getLastLoadedUrl());

		// Its second date picked.
		details.findViewById(R.id.btnAddToCalendar).performClick();
		AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, dates.getListView().getAdapter().getCount());
		// Index 1 picks the second of the two dates.
		shadowOf(dates).clickOnItem(1);
		Cursor event = _app.getContentResolver().query(HostCalendar.EVENTS, new String[] {"title", "eventLocation", "dtstart", "dtend", "hasAlarm"}, null, null, null);
		// The query has no selection, so a count of 1 means exactly one event was written.
		assertEquals(1, event.getCount());
		event.moveToFirst();
		assertEquals("Sneaker Sale", event.getString(0));
		assertEquals(_services._mapItemDataManager._itemHash.get(3).getDisplayName(), event.getString(1));
		// Times are given in UTC, so the check does not depend on the device time zone.
		assertEquals(Instant.parse("2045-12-19T10:00:00Z").toEpochMilli(), event.getLong(2));
		assertEquals(Instant.parse("2045-12-19T21:00:00Z").toEpochMilli(), event.getLong(3));
		assertEquals(1, event.getInt(4));
		event.close();

		details.findViewById(R.id.btnShowOnMap).performClick();
		assertEquals(3, _services._mapItemDataManager._selectedItems.get(0).getID());
		assertTrue(details.isFinishing());
	}
}
