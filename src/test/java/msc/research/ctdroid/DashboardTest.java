/*
 * Checks the launcher screen end to end: the parameter set-up on first launch, the screen each
 * button opens, the reload after the preference screen returns, the store popup, the exit prompt
 * and the DashboardLayout grid. Each test starts the dashboard through launch(), which also
 * asserts that it is the app's first launcher activity, and follows started intents with
 * startNext. The last test exercises DrawableWrapper's forwarding of bounds, alpha, visibility and
 * callbacks over a small bitmap drawable.
 */
package msc.research.ctdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import msc.research.dashboard.DashboardLayout;

public class DashboardTest extends AppTestBase {

    private AndroidDashboardDesignActivity launch() {
        // setPackage limits the query to this app, so the first entry is its own launcher.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // An empty list throws IndexOutOfBoundsException here, which fails the test.
        assertEquals(AndroidDashboardDesignActivity.class.getName(), launchers.get(0).activityInfo.name);
        return start(AndroidDashboardDesignActivity.class, main);
    }

    @Test
    public void firstLaunchStoresSld99AndLoadsItsParameters() {
        // Clearing the preferences and loading the Kandawala parameters first means the asserts
        // pass only if launch itself stores SLD99 and reloads its parameters.
        prefs.edit().clear().commit();
        GridConverter.loadKandawalaParams();
        launch();
        assertEquals("SLD99+TM", prefs.getString("param", ""));
        assertEquals("SLD99+TM", GridConverter.getGridName());
    }

    @Test
    public void eachButtonStartsItsScreen() {
        Activity dashboard = launch();
        int[] buttons = {R.id.btn_gps, R.id.btn_database, R.id.btn_converter, R.id.btn_help, R.id.btn_preferences};
        Class<?>[] screens = {CTDroidLiteActivity.class, WaypointOverview.class, GeographicToProjectedActivity.class,
                HelpAndAboutActivity.class, PrefsActivity.class};
        // Clicks run in order on the one dashboard, and startNext takes each intent off the queue,
        // so the i-th started screen belongs to the i-th button.
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            Activity screen = startNext();
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.isFinishing());
        }
        Activity help = startHelp(dashboard);
        assertEquals("About (Ver: 4.57):", text(help, R.id.textViewAbout));
        assertTrue(help.findViewById(R.id.textViewHelp).isShown());
        assertTrue(text(help, R.id.textViewHelp).contains("Documents/CTDroid/code.txt"));

        // At the run's own SDK level the map button only shows the use_place toast and starts
        // nothing.
        dashboard.findViewById(R.id.btn_map).performClick();
        assertEquals(app.getString(R.string.use_place), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // SDK_INT is forced to 26 for the map path and set back in finally, so an assert failure
        // cannot leave it changed for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        try {
            dashboard.findViewById(R.id.btn_map).performClick();
            Activity map = startNext();
            assertEquals(GoogleMapsActivity.class, map.getClass());
            assertFalse(map.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    private Activity startHelp(Activity dashboard) {
        dashboard.findViewById(R.id.btn_help).performClick();
        return startNext();
    }

    @Test
    public void returnFromPreferencesReloadsTheChosenParameters() {
        Activity dashboard = launch();
        dashboard.findViewById(R.id.btn_preferences).performClick();
        // The preference screen is started for a result; its recorded intent is needed to send the
        // result back.
        Intent sent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        prefs.edit().putString("param", "KANDAWALA+TM").commit();
        // Even a cancelled result must make the dashboard reload the parameters named by the
        // preference changed above.
        shadowOf(dashboard).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals("KANDAWALA+TM", GridConverter.getGridName());
    }

    @Test
    public void popupBoxStoresShowAddAndTryOpensTheStorePage() {
        launch();
        // The popup shows only after queued main-looper work has run.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.cb_dismiss).performClick();
        // Ticking cb_dismiss stores SHOWADD as false.
        assertFalse(prefs.getBoolean("SHOWADD", true));
        popup.getContentView().findViewById(R.id.tryplace).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        popup.getContentView().findViewById(R.id.dismiss).performClick();
        assertFalse(popup.isShowing());

        // With SHOWADD false a new launch opens no popup, so the latest popup is still the old
        // one.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        launch();
        ShadowLooper.idleMainLooper();
        assertEquals(before, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void backAsksBeforeExit() {
        Activity dashboard = launch();
        dashboard.onBackPressed();
        assertTrue(latestDialog().isShowing());
        // The dashboard stays open while the question waits for an answer.
        assertEquals("Are you sure you want to exit the application?", dialogMessage());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void dashboardLayoutPutsTheSixButtonsInSeparateCells() {
        Activity dashboard = launch();
        // The buttons' parent must be a DashboardLayout for the layout checks below.
        ViewGroup grid = (ViewGroup) dashboard.findViewById(R.id.btn_gps).getParent();
        assertTrue(grid instanceof DashboardLayout);
        Set<String> cells = new HashSet<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View button = grid.getChildAt(i);
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
            // Each button is keyed by its top-left corner; six distinct keys mean no two buttons
            // share a cell.
            cells.add(button.getLeft() + "," + button.getTop());
        }
        assertEquals(6, cells.size());
        // With the sixth button gone, a fresh 480 by 480 measure and layout must still put the
        // first two buttons in different columns.
        grid.getChildAt(5).setVisibility(View.GONE);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 480);
        assertNotEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(1).getLeft());
    }

    @Test
    public void drawableWrapperForwardsToTheWrappedDrawable() {
        // A real 4 by 4 bitmap gives the inner drawable content to draw and alpha to take.
        BitmapDrawable inner = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        android.support.v7.d.a.DrawableWrapper wrapper = new android.support.v7.d.a.DrawableWrapper(inner);
        assertEquals(inner, wrapper.getWrappedDrawable());
        // setBounds triggers onBoundsChange, which copies the bounds to the inner drawable.
        wrapper.setBounds(1, 2, 30, 40);
        assertEquals(wrapper.getBounds(), inner.getBounds());
        wrapper.setAlpha(10);
        assertEquals(10, inner.getAlpha());
        // These calls pass through DrawableCompat; only auto-mirroring is read back.
        wrapper.setTint(0xFF0000FF);
        wrapper.setTintMode(PorterDuff.Mode.SRC);
        wrapper.setTintList(ColorStateList.valueOf(0xFF0000FF));
        wrapper.setAutoMirrored(true);
        assertTrue(wrapper.isAutoMirrored());
        wrapper.setHotspot(1, 1);
        wrapper.setHotspotBounds(0, 0, 1, 1);
        wrapper.jumpToCurrentState();
        wrapper.draw(new Canvas());
        // setVisible ORs both results, and the inner drawable must also turn invisible.
        wrapper.setVisible(false, false);
        assertFalse(inner.isVisible());

        final boolean[] invalidated = {false};
        wrapper.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { invalidated[0] = true; }
            public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            public void unscheduleDrawable(Drawable who, Runnable what) { }
        });
        // The inner drawable's callback is the wrapper, which invalidates itself and so reaches
        // the callback set above.
        inner.invalidateSelf();
        assertTrue(invalidated[0]);
        ColorDrawable next = new ColorDrawable();
        // Swapping moves the callback: the old drawable loses it and the new one points at the
        // wrapper.
        wrapper.setWrappedDrawable(next);
        assertEquals(null, inner.getCallback());
        assertEquals(wrapper, next.getCallback());
    }
}
