package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.ObdaRenServicesManager;

import android.os.Handler;
import android.os.Looper;

import com.obdaren.http.ApacheHttpUtil;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.utility.VenueUpdater;
import com.obdaren.vo.VenueVO;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app, pointed at the content server stand-in by its XML/global.xml (started by .ci/run),
 * fills its venue list and reads the sample venue's events (MapActivityTest downloads and installs
 * the venue itself).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {
	private static final String MALL = "5b1e0c2a-7d44-4f0e-9a61-3c8f2d9e7a10";

	@Test
	public void venueListFillsAndEventsLoad() throws Exception {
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

		// Events: the HEAD's Last-Modified is kept, then the events file is read.
		services._preferences.savePreference("UUID", MALL);
		services._eventUpdater.updateBaseUrl();
		services._eventUpdater.updateEvents(app, MALL);
		assertEquals(3, services._actionDataManager._actions.size());
		assertEquals(ApacheHttpUtil.getHttpFileLastModifed(domain + "/" + MALL + "/events.xml"),
				services._preferences.getLong("lastEventsModDate", -555));
	}
}
