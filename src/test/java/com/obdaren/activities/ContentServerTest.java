package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.ObdaRenServicesManager;

import android.os.Handler;
import android.os.Looper;

import com.obdaren.dataitems.CustomMapLoadManager;
import com.obdaren.datamanager.MapItemDataManager.LevelItem;
import com.obdaren.http.ApacheHttpUtil;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.AssetLoader;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.utility.VenueUpdater;
import com.obdaren.vo.VenueVO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app, pointed at the content server stand-in by its XML/global.xml (started by .ci/run),
 * fills its venue list and downloads and installs the sample venue.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {
	private static final String MALL = "5b1e0c2a-7d44-4f0e-9a61-3c8f2d9e7a10";

	@Test
	public void venueListFillsAndTheSampleVenueInstalls() throws Exception {
		ObdaRenApplication app = ObdaRenApplication.getInstance();
		ObdaRenServicesManager services = app._servicesManager;
		assertTrue(services.loadGlobalProperties(app));
		services.open();
		services.createHandler();

		// The list: the bundled XML/maps.xml first, then the server's maps.xml replaces it.
		new VenueUpdater(new Handler(Looper.getMainLooper()), app).updateVenues();
		for (int i = 0; i < 200 && services._venueDataManager._items.size() < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, services._venueDataManager._items.size());
		VenueVO mall = services._venueDataManager._itemHash.get(MALL);
		assertEquals("Riverside Mall", mall._name);
		assertEquals(1, mall._mapRoutingFeature);
		assertEquals(1, mall._mapEventsFeature);
		File list = new File(MapFilePaths.getMapDirectoryFile(app, "", "maps.xml"));
		String domain = services._preferences.getString("Domain");
		assertEquals(ApacheHttpUtil.getHttpFileLastModifed(domain + "/maps.xml"), list.lastModified());

		// The package, through MapActivity's download thread.
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).get();
		assertTrue(activity.new ProgressThread(activity.handler, mall, activity).downloadMap(MALL));

		// Unpacked entry by entry as MapActivity.loadMap does.
		services._mapItemDataManager.setCurrentVenue(mall);
		CustomMapLoadManager loader = new CustomMapLoadManager(app, null, mall, false);
		loader.reset();
		ZipInputStream zip = new ZipInputStream(app.openFileInput(MALL + ".zip"));
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			String name = entry.getName();
			if (name.contains("vertices.xml")) {
				loader.loadVertecesStream(zip);
			} else if (name.contains("edges.xml")) {
				loader.loadEdgesStream(zip);
			} else if (name.contains("items.xml")) {
				loader.loadMapItemsStream(zip);
			} else {
				FileOutputStream out = new FileOutputStream(MapFilePaths.getMapDirectoryFile(app, MALL, name));
				byte[] buf = new byte[2096];
				int len;
				while ((len = zip.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
				if (name.contains("categories-en.xml")) {
					loader.loadCategoriesXML();
				} else if (name.contains("levels.xml")) {
					loader.loadLevelsXML();
				}
			}
		}
		zip.close();

		assertTrue(MapFilePaths.getInstalledMaps(app).contains(MALL));
		assertEquals(9, services._mapItemDataManager._items.size());
		assertEquals("Coffee Corner", services._mapItemDataManager._itemHash.get(2).getName());
		assertEquals(7, services._mapItemDataManager._graphStorage._vertexArray.size());
		// A route from the Book Nook on level 0 to the Cinema on level 1 runs over the stairs edge.
		assertEquals(6, services._mapItemDataManager._graphStorage.execute(0, 6).to._id);
		assertEquals(3, services._categoryDataManager._rootCategories.size());
		LevelItem ground = services._mapItemDataManager._levelItemsById.get(0);
		assertNotNull(services._mapItemDataManager._levelItemsById.get(1));
		assertTrue(new File(ground.filename).isFile());
		assertEquals(800, AssetLoader.loadImageFromFile(ground.filename, false).getWidth());

		// Events: the HEAD's Last-Modified is kept, then the events file is read.
		services._preferences.savePreference("UUID", MALL);
		services._eventUpdater.updateBaseUrl();
		services._eventUpdater.updateEvents(app, MALL);
		assertEquals(3, services._actionDataManager._actions.size());
		assertEquals(ApacheHttpUtil.getHttpFileLastModifed(domain + "/" + MALL + "/events.xml"),
				services._preferences.getLong("lastEventsModDate", -555));
	}
}
