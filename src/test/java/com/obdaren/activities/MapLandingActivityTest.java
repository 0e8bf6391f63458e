/*
 * Starts the landing screen through Launch and checks several things against the content server's
 * venue list. It checks the map tab's markers and the distance, alphabetical and saved lists. It
 * also checks the category filter across a restart, search by typing and speech, deleting a saved
 * venue by long press, posting feedback, the marker callout and its buttons, and shutdown on back.
 * startAndUpdateController feeds a location fix near the zoo and waits until the venue manager
 * stops editing, so the lists are filled before a test reads them. list switches to a tab and
 * returns the VenueListActivity embedded for it. names reads venue names from that list's adapter
 * in the order shown.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obdaren.adapters.IconNameDetails;
import com.obdaren.host.Launch;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.vo.VenueVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The landing screen started from the launcher, with its venue list from the content server. */
@RunWith(RobolectricTestRunner.class)
public class MapLandingActivityTest {

    /**
     * Venue ids from the content server's list. MapFilePaths names each venue's folder by its id.
     */
    private static final String MALL = "5b1e0c2a-7d44-4f0e-9a61-3c8f2d9e7a10";
    private static final String ZOO = "e2d4b6a8-1c3f-4e5a-8d7b-9f0a2c4e6b11";
    private static final String UNIVERSITY = "9c3a7f18-2e5b-4d6c-8b0a-41f7e2d5c903";

    private MapLandingActivity startAndUpdate() {
        return startAndUpdateController().get();
    }

    private ActivityController<MapLandingActivity> startAndUpdateController() {
        // Launch.start returns the controller, so callers can drive pause, resume and destroy
        // later.
        ActivityController<MapLandingActivity> landing = Launch.start(MapLandingActivity.class);
        // A fix by the zoo: the zoo, then the university, then the mall by distance.
        Launch.fix(40.4840, -79.9200);
        // The update runs after the fix, so the distance order uses this position.
        waitForUpdate();
        return landing;
    }

    private static void waitForUpdate() {
        // Waits up to 30 seconds for the venue manager to stop editing. The assertion fails if the
        // update never finishes in that time.
        assertTrue(Launch.idleUntil(
                () -> !ObdaRenApplication.getInstance()._servicesManager._venueDataManager.getIsEditing(), 30000));
    }

    private static VenueListActivity list(MapLandingActivity landing, String tab) {
        // Switches the tab host to the tab's tag. The tab's list is read from its embedded
        // activity, which is stored under that same tag.
        landing.getTabHost().setCurrentTabByTag(tab);
        // A condition that holds at once lets pending main-looper work run before the tab's
        // activity is fetched.
        Launch.idleUntil(() -> true, 0);
        return (VenueListActivity) landing.getLocalActivityManager().getActivity(tab);
    }

    private static List<String> names(MapLandingActivity landing, String tab) {
        return names(list(landing, tab));
    }

    private static List<String> names(VenueListActivity list) {
        ListAdapter adapter = list.getListView().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter row is a VenueVO, and the name shown in the list is its _name.
            names.add(((VenueVO) adapter.getItem(i))._name);
        }
        return names;
    }

    @Test
    public void launcherShowsTheContentServersVenuesInEachTabsOrder() {
        // Maps downloaded before: the saved tab lists these.
        Context context = RuntimeEnvironment.getApplication();
        // Called to make each venue's folder, which makes the zoo and the mall count as
        // downloaded, so the Recent tab lists them.
        MapFilePaths.getMapDirectory(context, ZOO);
        MapFilePaths.getMapDirectory(context, MALL);

        MapLandingActivity landing = startAndUpdate();

        GoogleMapViewActivity map = (GoogleMapViewActivity) landing.getLocalActivityManager().getActivity("Map");
        // The map keeps its markers in overlays keyed by category name, with one venue in each of
        // the three categories.
        assertEquals(1, map._itemizeOverlayHash.get("Zoo").size());
        assertEquals(1, map._itemizeOverlayHash.get("Mall").size());
        assertEquals(1, map._itemizeOverlayHash.get("University").size());
        // Ordered from the fix by the zoo: zoo nearest, then university, then mall.
        assertEquals(List.of("Riverfront Zoo", "Hillcrest University", "Riverside Mall"), names(landing, "Dist"));
        assertEquals(List.of("Hillcrest University", "Riverfront Zoo", "Riverside Mall"), names(landing, "Alpha"));
        assertEquals(List.of("Riverside Mall", "Riverfront Zoo"), names(landing, "Recent"));
    }

    @Test
    public void switchingTheLocationProviderOnKeepsTheLastFix() {
        MapLandingActivity landing = startAndUpdate();
        LocationManager lm = (LocationManager) landing.getSystemService(Context.LOCATION_SERVICE);

        // Turns the GPS provider off and on again. The screen must stay open and the last fix must
        // survive the toggle.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Launch.idleUntil(() -> true, 0);

        assertFalse(landing.isFinishing());
        // The delta is zero, so the saved latitude must be exactly the fixed 40.4840.
        assertEquals(40.4840, ObdaRenApplication.getInstance()._servicesManager._gpsUtility.get_lastLat(), 0);
    }

    @Test
    public void filterIconKeepsTheCheckedCategoriesInTheListsAndOnTheMapAcrossAStart() {
        ActivityController<MapLandingActivity> controller = startAndUpdateController();
        MapLandingActivity landing = controller.get();

        landing.findViewById(R.id.main_filter_img).performClick();
        IntentForResult request = shadowOf((Activity) landing).getNextStartedActivityForResult();
        assertEquals(CategoryFilterActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(118, request.requestCode);
        // Backing out of the filter leaves the app open.
        shadowOf((Activity) landing).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(landing.isFinishing());

        // Builds the filter screen from the intent the landing screen sent, as if the phone had
        // started it.
        CategoryFilterActivity picker = Robolectric.buildActivity(CategoryFilterActivity.class, request.intent).setup().get();
        Launch.idleUntil(() -> true, 0);
        assertEquals("Filter Maps", picker.getTitle().toString());
        ListView categories = picker.findViewById(R.id.ListViewSelectedCategories);
        List<String> rows = new ArrayList<String>();
        // Reads the row labels from the laid-out children. The categories appear sorted by name.
        for (int i = 0; i < categories.getChildCount(); i++) {
            rows.add(((TextView) categories.getChildAt(i).findViewById(R.id.CategoryKeywordTextView)).getText().toString());
        }
        assertEquals(List.of("Mall", "University", "Zoo"), rows);
        // The third row is Zoo. Toggling its box leaves Zoo as the only checked category, so only
        // the zoo's venue stays in the lists and on the map.
        categories.getChildAt(2).findViewById(R.id.CategoryKeywordCheckBox).performClick();
        picker.findViewById(R.id.BtnFilter).performClick();
        assertTrue(picker.isFinishing());

        // The landing screen is paused while the filter is in front and receives the result before
        // it resumes, as on a phone.
        controller.pause();
        shadowOf((Activity) landing).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
        Launch.idleUntil(() -> true, 0);

        GoogleMapViewActivity map = (GoogleMapViewActivity) landing.getLocalActivityManager().getActivity("Map");
        assertEquals(1, map._itemizeOverlayHash.get("Zoo").size());
        // Filtered-out categories keep their overlay key with no items, so the key lookup still
        // succeeds.
        assertEquals(0, map._itemizeOverlayHash.get("Mall").size());
        assertEquals(0, map._itemizeOverlayHash.get("University").size());
        assertEquals(List.of("Riverfront Zoo"), names(landing, "Dist"));
        assertEquals(List.of("Riverfront Zoo"), names(landing, "Alpha"));

        // The next start refreshes the venue list from the server; the saved filter stays.
        controller.pause().stop().destroy();
        Launch.idleUntil(() -> !ObdaRenApplication.getInstance()._servicesManager._opened, 1000);
        landing = startAndUpdate();
        // After a fresh update from the server, the distance list still holds only the zoo.
        assertEquals(List.of("Riverfront Zoo"), names(landing, "Dist"));
    }

    @Test
    public void searchBoxFiltersByNameAsTypedAndTheSpeakButtonFillsIt() {
        // A speech recognizer on the phone, so the lists offer the speak button.
        ComponentName recognizer = new ComponentName("org.example.speech", "org.example.speech.RecognizeActivity");
        // Registering an activity that answers the speech-recognition intent makes the list find a
        // recognizer and offer the speak button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        ActivityController<MapLandingActivity> landing = startAndUpdateController();
        VenueListActivity list = list(landing.get(), "Alpha");

        EditText search = list.findViewById(R.id.listview_search_edit);
        // The list filters as text is appended, and both venues whose names start with "Riv"
        // remain.
        search.append("Riv");
        assertEquals(List.of("Riverside Mall", "Riverfront Zoo"), names(list));

        list.findViewById(R.id.listview_search_btn).performClick();
        IntentForResult speech = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals(117, speech.requestCode);
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(List.of("hillcrest", "hill crest")));
        // The phone pauses the screen for the recognizer and resumes it after the result.
        landing.pause();
        shadowOf(list).receiveResult(speech.intent, Activity.RESULT_OK, heard);
        landing.resume();
        assertEquals("hillcrest", search.getText().toString());
        assertEquals(List.of("Hillcrest University"), names(list));
    }

    @Test
    public void savedTabsLongPressDeletesTheVenuesFolderAndRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapFilePaths.getMapDirectory(context, ZOO);
        File items = new File(MapFilePaths.getMapDirectoryFile(context, MALL, "items.xml"));
        // Writing a file into the mall's folder gives the delete a non-empty folder to remove.
        Files.write(items.toPath(), "<items/>".getBytes());
        VenueListActivity saved = list(startAndUpdate(), "Recent");
        assertEquals(List.of("Riverside Mall", "Riverfront Zoo"), names(saved));

        // A finger held on the mall's row opens its menu.
        ListView rows = saved.getListView();
        View mall = rows.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // Only the finger-down event is sent. Idling for twice the long-press timeout lets the
        // long press fire and open the row's menu.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, mall.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        // The row's menu appears as a popup window whose content is a ListView.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View delete = row(menu, "Delete Map");
        // Clicks the menu row at the position the list reports for the "Delete Map" view.
        menu.performItemClick(delete, menu.getPositionForView(delete), 0);
        Launch.idleUntil(() -> true, 0);

        assertEquals("Riverside Mall deleted", ShadowToast.getTextOfLatestToast());
        // The mall's whole folder is gone while the zoo's folder remains, so the delete only
        // reached the chosen venue.
        assertFalse(items.getParentFile().exists());
        assertTrue(new File(MapFilePaths.getMapRootDirectory(context), ZOO).exists());
        assertEquals(List.of("Riverfront Zoo"), names(saved));
    }

    /** The child of the list that shows the text. */
    private static View row(ListView list, String text) {
        // Searches each visible child's views for the text and returns the first child that has
        // it. It throws an AssertionError when no child does.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    @Test
    public void feedbackIconPostsTheFormToTheFeedbackSetting() throws Exception {
        MapLandingActivity landing = Launch.start(MapLandingActivity.class).get();
        landing.findViewById(R.id.main_feedback_img).performClick();
        Intent form = shadowOf((Activity) landing).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), form.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, form).setup().get();

        // The form's post shows up as a new "feedback-" file in this folder. The names present
        // before the send are kept so that only the new file counts.
        File received = new File("/tmp/obdaren-content/received");
        List<String> before = Arrays.asList(received.list());
        ((EditText) feedback.findViewById(R.id.feedback_layout_name)).setText("Ann Lee");
        ((EditText) feedback.findViewById(R.id.feedback_layout_email)).setText("ann@example.org");
        ((EditText) feedback.findViewById(R.id.feedback_layout_comment)).setText("The map tab is handy");
        feedback.findViewById(R.id.feedback_layout_send).performClick();
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        List<String> posted = new ArrayList<String>();
        for (String name : received.list()) {
            if (name.startsWith("feedback-") && !before.contains(name)) {
                posted.add(new String(Files.readAllBytes(new File(received, name).toPath()), "UTF-8"));
            }
        }
        // The body is form-encoded: spaces become "+" and "@" becomes "%40". The fields come in
        // the order mkaction, name, email, comment.
        assertEquals(List.of("mkaction=sendcomment&name=Ann+Lee&email=ann%40example.org&comment=The+map+tab+is+handy"), posted);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapTabsMarkerShowsItsCalloutWhoseButtonsOpenTheVenueItsFeaturesAndDirections() {
        // The first fix comes after the venue list: the map moves to it, the markers keep no distance.
        MapLandingActivity landing = Launch.start(MapLandingActivity.class).get();
        // Waits for the venue list before sending the fix, so the fix arrives after the markers
        // are placed.
        waitForUpdate();
        Launch.fix(40.4840, -79.9200);
        GoogleMapViewActivity map = (GoogleMapViewActivity) landing.getLocalActivityManager().getActivity("Map");
        VenueVO university = ObdaRenApplication.getInstance()._servicesManager._venueDataManager._itemHash.get(UNIVERSITY);
        // GeoPoint takes degrees times a million as ints, so 40.4443 becomes about 40,444,300.
        GeoPoint point = new GeoPoint((int) (university._latitude * 1e6), (int) (university._longitude * 1e6));

        // The phone draws the map, which places the markers, before a finger taps one.
        View screen = landing.getWindow().getDecorView();
        // Drawing the whole window once lays out the map and places the markers, so the projection
        // below gives real screen points.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Point marker = map.mapView.getProjection().toPixels(point, null);
        // Taps 4 px above the marker's projected point, where the marker is drawn.
        SampleVenue.tap(map.mapView, marker.x, marker.y - 4);

        assertEquals(View.VISIBLE, map._calloutMarker.getVisibility());
        assertEquals("Hillcrest University", map._calloutName.getText().toString());
        assertEquals("200 College Avenue, Pittsburgh, PA  (no GPS data)", map._calloutDetails.getText().toString());
        // Both buttons beside the long address stay on the 320-px screen.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Launch.idleUntil(() -> true, 0);
        // Each callout button must have width and lie entirely between x 0 and the screen's width.
        for (int button : new int[] { R.id.marker_image_more, R.id.marker_image_dir }) {
            View shown = map._calloutMarker.findViewById(button);
            int[] at = new int[2];
            shown.getLocationOnScreen(at);
            assertTrue(shown.getWidth() > 0 && at[0] >= 0 && at[0] + shown.getWidth() <= screen.getWidth());
        }
        // The resource each icon was made from shows the venue's features: map on, directions off,
        // location on, events on. These match the detail rows of the features list below.
        assertEquals(R.drawable.features_map_on, shadowOf(map._itemsFeature.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.features_directions_off, shadowOf(map._routingFeature.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.features_location_on, shadowOf(map._gpsFeature.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.features_events_on, shadowOf(map._eventsFeature.getDrawable()).getCreatedFromResId());

        map._calloutMarker.findViewById(R.id.marker_image_more).performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(UNIVERSITY, open.getStringExtra("uuid"));

        map._calloutMarker.findViewById(R.id.marker_image_dir).performClick();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent is a navigation URI carrying the university's latitude and
        // longitude.
        assertEquals("google.navigation:q=40.4443,-79.9532", directions.getDataString());

        map.findViewById(R.id.google_features).performClick();
        Intent features = shadowOf(map).getNextStartedActivity();
        // The features button passes the id of the venue whose callout is open.
        assertEquals(UNIVERSITY, features.getStringExtra("venue"));
        MapFeaturesActivity list = Robolectric.buildActivity(MapFeaturesActivity.class, features).setup().get();
        assertEquals("Features: Hillcrest University", list.getTitle().toString());
        List<String> details = new ArrayList<String>();
        ListAdapter rows = list.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            details.add(((IconNameDetails) rows.getItem(i))._details);
        }
        assertEquals(List.of("Map is available", "Routing is not available", "GPS tracking is available",
                "Events/Sales information is available"), details);

        // The same marker tapped again hides the callout; its more button then opens nothing.
        marker = map.mapView.getProjection().toPixels(point, null);
        SampleVenue.tap(map.mapView, marker.x, marker.y - 4);
        assertEquals(View.INVISIBLE, map._calloutMarker.getVisibility());
        map._calloutMarker.findViewById(R.id.marker_image_more).performClick();
        // No intent is started, because the more button does nothing once the callout is hidden.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void backKeyShutsTheServicesDownAndFinishes() {
        ActivityController<MapLandingActivity> controller = startAndUpdateController();
        MapLandingActivity landing = controller.get();
        ObdaRenServicesManager services = ObdaRenApplication.getInstance()._servicesManager;
        NotificationManager notifications = (NotificationManager) landing.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the services are open, exactly one notification is posted.
        assertEquals(1, shadowOf(notifications).size());

        // The key goes to the tab in focus, whose finish finishes the landing screen.
        landing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        landing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(landing.isFinishing());
        // The phone then destroys the finished screen.
        controller.pause().stop().destroy();
        Launch.idleUntil(() -> true, 0);

        // Destroying the finished screen closes the services and removes their notification.
        assertFalse(services._opened);
        assertEquals(0, shadowOf(notifications).size());
    }
}
