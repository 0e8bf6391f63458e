package com.obdaren.host;

import ObdaRen.Library.RefAppSectionItem;
import ObdaRen.Library.RefAppSectionListAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdaren.activities.MapLandingActivity;
import com.obdaren.activities.PersonalityPanelActivity;
import com.obdaren.activities.RefAppSectionItemActivityFull;
import com.obdaren.knotmaps.ObdaRenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the app from its launcher activity, lets it fetch its venue
 * list, then shows each tab as a user taps through them: a picture of the screen in
 * target/start-TAG.png and the text on it. -Dfix=LAT,LON gives the phone a GPS fix after the
 * start. Further runs start the panel root and the section list the same way
 * (target/start-panel.png, target/start-sections.png). Not run by a plain `mvn test` (pom.xml's
 * surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Waits until the venue data manager stops editing, for at most 30000 ms. The result only
        // picks the message; the tabs are shown either way.
        MapLandingActivity activity = Launch.start(MapLandingActivity.class).get();
        // The format is "LAT,LON": -Dfix=52.5,13.4 gives latitude 52.5 and longitude 13.4. A value
        // without a comma throws at latLon[1].
        String fix = System.getProperty("fix", "");
        if (!fix.isEmpty()) {
            String[] latLon = fix.split(",");
            Launch.fix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
        boolean updated = Launch.idleUntil(
                () -> !ObdaRenApplication.getInstance()._servicesManager._venueDataManager.getIsEditing(), 30000);
        System.out.println(updated ? "Venue list updated" : "Venue list still updating after 30 s");

        TabHost tabs = activity.getTabHost();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            // The condition is true at once, so this only gives Launch.idleUntil one pass after
            // the tab switch and before the picture.
            Launch.idleUntil(() -> true, 0);
            // The tag names the file: a tab tagged "list" gives target/start-list.png.
            show(activity, "target/start-" + tabs.getCurrentTabTag() + ".png");
        }
    }

    /** The framework's panel root, the manifest's other launcher entry, once its splash is gone. */
    @Test
    public void startPanel() throws Exception {
        PersonalityPanelActivity activity = Launch.start(PersonalityPanelActivity.class).get();
        // Runs the main looper 200 ms ahead, so the splash is gone before the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        show(activity, "target/start-panel.png");
    }

    /** The framework's section list, the manifest's third launcher entry. */
    @Test
    public void startSections() throws Exception {
        show(Launch.start(RefAppSectionItemActivityFull.class).get(), "target/start-sections.png");
    }

    /**
     * Draws the decor view at its current size. Bitmap.createBitmap throws if the view has no
     * width or height yet.
     */
    private static void show(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file);
        printText(screen);
    }

    /**
     * Prints depth first. A view that is not shown is skipped with all its children, and empty
     * texts are left out.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Only this adapter's rows are printed. The cast below needs every item to be a
        // RefAppSectionItem.
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof RefAppSectionListAdapter) {
            // The section rows draw their headers into their images.
            ListAdapter rows = ((ListView) view).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                System.out.println(((RefAppSectionItem) rows.getItem(i)).getHeader());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
