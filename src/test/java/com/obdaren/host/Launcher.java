package com.obdaren.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdaren.activities.MapLandingActivity;
import com.obdaren.knotmaps.ObdaRenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): starts the app from its launcher activity, lets it fetch its venue
 * list, then shows each tab as a user taps through them: a picture of the screen in
 * target/start-TAG.png and the text on it. -Dfix=LAT,LON gives the phone a GPS fix after the
 * start. Not run by a plain `mvn test` (pom.xml's surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MapLandingActivity activity = Launch.start(MapLandingActivity.class).get();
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
            Launch.idleUntil(() -> true, 0);
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            String file = "target/start-" + tabs.getCurrentTabTag() + ".png";
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + file);
            printText(screen);
        }
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
