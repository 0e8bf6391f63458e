/*
 * Robolectric tests that feed small XML strings and one HTTP response to the app's loaders and
 * check the objects they build. setUp opens the application's services manager before each test,
 * and the tests reach the category, information, map item and marker library managers through it.
 * The HTTP case serves a single Last-Modified header from a local server on a free port. The other
 * cases parse inline streams, and the last sorts events with AlphanumComparator.
 */
package com.obdaren.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ObdaRen.Library.ObdaRenServicesManager;

import com.obdaren.http.ApacheHttpUtil;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.vo.CategoryVO;
import com.obdaren.vo.EventVO;
import com.obdaren.vo.InformationType;
import com.obdaren.vo.MarkerLibraryVO;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The loaders of AssetLoader on small files of the formats in README, reached through the
 * managers that call them, and the date rules built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

	private ObdaRenServicesManager _services;

	@Before
	public void setUp() {
		// The application's own manager is used and opened before each test, and the tests read
		// its data managers afterwards.
		_services = ObdaRenApplication.getInstance()._servicesManager;
		_services.open();
	}

	/**
	 * Uses the platform default charset; every input here is plain ASCII, so the choice has no
	 * effect.
	 */
	private static ByteArrayInputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes());
	}

	@Test
	public void datesOfHttpHeadersAndEventsAreRead() throws Exception {
		// Port 0 asks the system for a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Last-Modified", "Sun, 06 Nov 1994 08:49:37 GMT");
			// A length of -1 sends the headers with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			long modified = ApacheHttpUtil.getHttpFileLastModifed("http://127.0.0.1:" + server.getAddress().getPort() + "/events.xml");
			// The header's time as milliseconds since the epoch, in GMT.
			assertEquals(784111777000L, modified);
		} finally {
			server.stop(0);
		}

		HashMap<Integer, EventVO> events = new HashMap<Integer, EventVO>();
		// No keywords tag is given, so keywords default to an empty string, while map_info_id is
		// read as a number.
		assertTrue(AssetLoader.loadEvents("<events><event><eventId>4</eventId><name>Sale</name>"
				+ "<map_info_id>12</map_info_id><date start=\"01/02/12 10:30\" end=\"01/02/12 12:00\"/>"
				+ "</event></events>", events));
		EventVO sale = events.get(4);
		assertEquals("Sale", sale._name);
		assertEquals("", sale._keywords);
		assertEquals(12, sale._map_info_id);
		// Event times are read as GMT, month first, so 01/02/12 10:30 is the second day of the
		// first month; the end, 12:00, lies 90 minutes after the start.
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		start.clear();
		start.set(2012, Calendar.JANUARY, 2, 10, 30);
		assertEquals(start.getTimeInMillis(), sale._dates.get(0)._startTime.getTimeInMillis());
		assertEquals(start.getTimeInMillis() + 90 * 60 * 1000, sale._dates.get(0)._endTime.getTimeInMillis());

		// An empty document makes loadEvents return false.
		assertFalse(AssetLoader.loadEvents("", events));
	}

	@Test
	public void nodeValuesOfChildSelfAndMissingTags() throws Exception {
		// icon is absent and must read as empty, count is child text, and single supplies both its
		// own text and its item attribute.
		String xml = "<infos><info><name>News</name><description>Latest news</description>"
				+ "<file>news.xml</file><count>3</count><single item=\"7\">true</single></info></infos>";
		_services._informationDataManager.initialLoad(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream(xml)));

		InformationType type = _services._informationDataManager.getTypes().get(0);
		assertEquals("News", type.name);
		assertEquals("", type.icon);
		assertEquals(3, type.count);
		assertTrue(type.isSingle);
		assertEquals(7, type.mapItem);
	}

	@Test
	public void settingsCategoriesAndMarkerLibrariesLoad() {
		// Each child of configuration is stored as a string preference under its tag name.
		_services.loadConfigurationProperties(stream("<configuration><Domain>http://localhost:1</Domain>"
				+ "<AdMobrefresh>0</AdMobrefresh></configuration>"));
		assertEquals("http://localhost:1", _services._preferences.getString("Domain"));
		assertEquals("0", _services._preferences.getString("AdMobrefresh"));

		// Category 1 lists 2 and 3 as subcategories, so the roots are the two that are no one's
		// child: 1 and 4.
		_services._categoryDataManager.initialLoad(stream("<categories>"
				+ "<category><ID>1</ID><name>Food</name><subCat>2</subCat><subCat>3</subCat></category>"
				+ "<category><ID>2</ID><name>Cafes</name><mapItem>10</mapItem><mapItem>11</mapItem></category>"
				+ "<category><ID>3</ID><name>Restaurants</name><mapItem>12</mapItem></category>"
				+ "<category><ID>4</ID><name>Shops</name><mapItem>13</mapItem></category>"
				+ "</categories>"));
		assertEquals(2, _services._categoryDataManager._rootCategories.size());
		assertTrue(_services._categoryDataManager._rootCategories.contains(1));
		assertTrue(_services._categoryDataManager._rootCategories.contains(4));
		CategoryVO cafes = _services._categoryDataManager._categories.get(2);
		assertEquals("Cafes", cafes._name);
		assertEquals(2, cafes._mapItems.size());
		// subCats keep document order: index 1 is the second subCat, 3.
		assertEquals(Integer.valueOf(3), _services._categoryDataManager._categories.get(1)._subCats.get(1));

		// Marker libraries are present without any input in this test; chevron holds five images
		// keyed by drawable id.
		MarkerLibraryVO chevron = _services._markerLibraryDataManager._libraries.get("chevron");
		assertEquals(5, chevron._library.size());
		assertEquals("chevron0", chevron._library.get(R.drawable.chevron0));
		// The image name pushpin7 resolves to the library pushpin.
		assertEquals("pushpin", _services._markerLibraryDataManager.getLibraryForImageName("pushpin7"));
	}

	@Test
	public void indentedMapItemsLoad() {
		// Newlines and indentation put whitespace text nodes between the elements, which the
		// loaders must skip.
		String xml = "<items>\n  <item>\n    <ID>7</ID>\n    <name>Kiosk</name>\n"
				+ "    <level>1</level>\n    <vertex>2</vertex>\n    <points>\n      <pt>\n        <x>10</x>\n"
				+ "        <y>20</y>\n      </pt>\n    </points>\n    <Box>\n      <min>\n        <x>10</x>\n"
				+ "        <y>20</y>\n      </min>\n      <max>\n        <x>50</x>\n        <y>60</y>\n"
				+ "      </max>\n    </Box>\n  </item>\n</items>";
		_services._mapItemDataManager.initialLoad(stream(xml), "venue");
		assertEquals(1, _services._mapItemDataManager._items.size());
		assertEquals("Kiosk", _services._mapItemDataManager._itemHash.get(7).getName());
		assertEquals(60, _services._mapItemDataManager._items.get(0)._vo._maxY);
		// level feeds _layeyerId and vertex feeds _vertextId.
		assertEquals(1, _services._mapItemDataManager._items.get(0)._vo._layeyerId);
		assertEquals(2, _services._mapItemDataManager._items.get(0)._vo._vertextId);

		// The loader's sync path reads the same file through the DOM, with the same layer and vertex.
		_services._mapItemDataManager.loadItemsXML(stream(xml), "venue");
		assertEquals(1, _services._mapItemDataManager._items.get(0)._vo._layeyerId);
		assertEquals(2, _services._mapItemDataManager._items.get(0)._vo._vertextId);
	}

	@Test
	public void eventsSortByNumberInName() {
		ArrayList<EventVO> events = new ArrayList<EventVO>();
		// Digit runs compare as numbers, so Sale 2 comes before Sale 10, Sale 1b before Sale 2
		// since 1 is less than 2, and Music leads because M sorts before S.
		for (String name : new String[] { "Sale 10", "Sale 2", "Music", "Sale 1b" }) {
			EventVO vo = new EventVO();
			vo._name = name;
			events.add(vo);
		}
		Collections.sort(events, new AlphanumComparator());
		assertEquals("[Music, Sale 1b, Sale 2, Sale 10]", events.toString());
	}

}
