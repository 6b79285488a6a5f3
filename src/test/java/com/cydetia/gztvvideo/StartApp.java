/*
 * Runs the app once under Robolectric with native graphics on a 1280x720 dp landscape screen,
 * after starting the local API server. It resolves the launcher from the manifest and drives that
 * activity to resumed. It then polls the decor view's texts until they stop changing. The polling
 * shares last and lastChange with stable(), and the final list from that polling is what gets
 * printed after the PNG is written.
 */
package com.cydetia.gztvvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (scripts/start.sh runs it by name; it is no test of the suite): starts the API
 * server replacement, launches the manifest's launcher activity, waits until the screen settles,
 * writes a screenshot (system property "screenshot", default target/home.png) and prints the texts
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry, so the run follows
        // whichever activity the manifest declares.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // setup() drives create, start, resume and visible, so the screen is laid out before
        // polling begins.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch)
                .setup().get();
        View screen = activity.getWindow().getDecorView();
        // The texts are collected afresh on each poll. waitFor idles the main looper between
        // polls, so network answers and image loads reach the views. The run fails after 20 s.
        TestServer.waitFor(() -> stable(texts(screen, new ArrayList<>())), 20000);
        // The bitmap matches the decor view's laid-out size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher + " (screenshot: " + file + "):");
        // Prints the list stable() last kept, skipping the empty entries that stood for images.
        for (String text : last) {
            if (!text.isEmpty()) System.out.println("  " + text);
        }
    }

    private long lastChange;
    private List<String> last = new ArrayList<>();

    /** True once the texts have stayed the same for two seconds. */
    private boolean stable(List<String> now) {
        // List equality is element by element in order, so any changed, added or reordered text
        // restarts the two-second window.
        if (!now.equals(last)) {
            last = now;
            lastChange = System.currentTimeMillis();
        }
        return System.currentTimeMillis() - lastChange > 2000;
    }

    private static List<String> texts(View view, List<String> into) {
        // A shown TextView with text ends the descent there. Hidden or empty ones add nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null) {
            into.add(""); // an image still loading
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
