/*
 * Builds a SeparatedListAdapter from two SimpleAdapter sections on a Robolectric activity and
 * checks its positions and the views a laid-out ListView makes for them. setUp gives each test a
 * fresh activity whose content is the ListView; a test sets the adapter, then calls layout so
 * child views exist before they are read.
 */
package com.obdaren.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdaren.knotmaps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

	private Activity activity;
	private ListView list;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		activity.setContentView(list);
	}

	/**
	 * Without a measure and layout pass the ListView has no children; the 2000-pixel height is
	 * meant to hold all six rows so getChildAt can reach positions 4 and 5.
	 */
	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/**
	 * Each title becomes a row map under the key title, so getItem returns that map and text1
	 * shows the title.
	 */
	private SimpleAdapter section(String... titles) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		for (String title : titles) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", title);
			rows.add(row);
		}
		return new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 });
	}

	/**
	 * The lists count one header position before each section, as EventListActivity does.
	 */
	@Test
	public void sectionRowsFollowTheirHeader() {
		SeparatedListAdapter adapter = new SeparatedListAdapter(activity);
		adapter.addSection("01/02", section("a", "b", "c"));
		adapter.addSection("01/02", section("d"));
		list.setAdapter(adapter);
		layout();

		// Header, a, b, c take positions 0 to 3 and header, d take 4 and 5, so 6 in all, even
		// though both headers share the text 01/02.
		assertEquals(6, adapter.getCount());
		assertEquals("01/02", adapter.getItem(0));
		assertEquals("c", ((Map<?, ?>) adapter.getItem(3)).get("title"));
		assertEquals("01/02", adapter.getItem(4));
		assertEquals("d", ((Map<?, ?>) adapter.getItem(5)).get("title"));
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(4));
		assertTrue(adapter.isEnabled(5));

		// With the list at its top, child index equals adapter position.
		assertEquals("01/02", ((TextView) list.getChildAt(4).findViewById(R.id.list_header_title)).getText().toString());
		assertEquals("d", ((TextView) list.getChildAt(5).findViewById(android.R.id.text1)).getText().toString());
	}

}
