/*
 * Starts whichever activity the manifest marks as launcher, inside Robolectric with native
 * graphics, and saves what its window draws. The launcher intent is resolved through the package
 * manager, and the class named by the first match is built and set up. Its decor view, laid out by
 * setup, is drawn into a bitmap of its own size and written out as a PNG.
 */
package msc.research.ctdroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity, saves a
 * screenshot of its screen as target/screenshot.png and prints where. Run with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("msc.research.ctdroid");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first resolved activity is taken; an empty result fails here with an index error
        // before anything is drawn.
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Width and height come from the laid-out decor view; createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + start.getName() + "; screenshot: " + file);
    }
}
