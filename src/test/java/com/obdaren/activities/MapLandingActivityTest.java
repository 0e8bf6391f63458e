package com.obdaren.activities;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListAdapter;

import com.obdaren.host.Launch;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.vo.VenueVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/** The landing screen started from the launcher, with its venue list from the content server. */
@RunWith(RobolectricTestRunner.class)
public class MapLandingActivityTest {

    private static final String MALL = "5b1e0c2a-7d44-4f0e-9a61-3c8f2d9e7a10";
    private static final String ZOO = "e2d4b6a8-1c3f-4e5a-8d7b-9f0a2c4e6b11";

    private MapLandingActivity startAndUpdate() {
        MapLandingActivity landing = Launch.start(MapLandingActivity.class).get();
        // A fix by the zoo: the zoo, then the university, then the mall by distance.
        Launch.fix(40.4840, -79.9200);
        assertTrue(Launch.idleUntil(
                () -> !ObdaRenApplication.getInstance()._servicesManager._venueDataManager.getIsEditing(), 30000));
        return landing;
    }

    private static List<String> names(MapLandingActivity landing, String tab) {
        landing.getTabHost().setCurrentTabByTag(tab);
        Launch.idleUntil(() -> true, 0);
        VenueListActivity list = (VenueListActivity) landing.getLocalActivityManager().getActivity(tab);
        ListAdapter adapter = list.getListView().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((VenueVO) adapter.getItem(i))._name);
        }
        return names;
    }

    @Test
    public void launcherShowsTheContentServersVenuesInEachTabsOrder() {
        // Maps downloaded before: the saved tab lists these.
        Context context = RuntimeEnvironment.getApplication();
        MapFilePaths.getMapDirectory(context, ZOO);
        MapFilePaths.getMapDirectory(context, MALL);

        MapLandingActivity landing = startAndUpdate();

        GoogleMapViewActivity map = (GoogleMapViewActivity) landing.getLocalActivityManager().getActivity("Map");
        assertEquals(1, map._itemizeOverlayHash.get("Zoo").size());
        assertEquals(1, map._itemizeOverlayHash.get("Mall").size());
        assertEquals(1, map._itemizeOverlayHash.get("University").size());
        assertEquals(List.of("Riverfront Zoo", "Hillcrest University", "Riverside Mall"), names(landing, "Dist"));
        assertEquals(List.of("Hillcrest University", "Riverfront Zoo", "Riverside Mall"), names(landing, "Alpha"));
        assertEquals(List.of("Riverside Mall", "Riverfront Zoo"), names(landing, "Recent"));
    }

    @Test
    public void switchingTheLocationProviderOnKeepsTheLastFix() {
        MapLandingActivity landing = startAndUpdate();
        LocationManager lm = (LocationManager) landing.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Launch.idleUntil(() -> true, 0);

        assertFalse(landing.isFinishing());
        assertEquals(40.4840, ObdaRenApplication.getInstance()._servicesManager._gpsUtility.get_lastLat(), 0);
    }
}
