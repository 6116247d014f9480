/*
 * Robolectric tests of the auto-receipt entry screen, each building AutoReceiptMain with setup()
 * and checking what it shows, the screen it starts, and how it uses the LocationManager. The
 * shadowed LocationManager, reached through the inherited app context, is the state the tests work
 * on: one turns the network provider off before the screen starts, one watches its listeners
 * across the lifecycle, and one pushes a GPS fix before a second screen is built. That last test
 * passes only if the fix outlives the first activity and reaches the map intent of the next.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptMain;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptMap;

/**
 * Job 1: the app's start.
 */
public class StartTest extends AppTest {

    @Test
    public void formShowsAndAsksTheMapForTheStartPoint() {
        // setup() runs the whole start of the lifecycle, create through resume and visible, so the
        // checks below see the screen as a user first would.
        AutoReceiptMain main = Robolectric.buildActivity(AutoReceiptMain.class).setup().get();
        assertEquals("자동접수", text(main, R.id.base_title_bar_title));
        assertEquals("출발지를 설정해주세요", text(main, R.id.start_point_text));
        assertEquals("경유지를 설정해주세요", text(main, R.id.middle_point_text));
        assertEquals("도착지를 설정해주세요", text(main, R.id.end_point_text));
        // With the providers left as Robolectric sets them, no location prompt appears, unlike
        // locationOffShowsThePrompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The map is started for a result with no tap; its "type" extra says which point it is to
        // choose.
        Intent map = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AutoReceiptMap.class.getName(), map.getComponent().getClassName());
        assertEquals(AutoReceiptMain.START_POINT, map.getIntExtra("type", 0));
    }

    @Test
    public void closingBeforeAFixStopsListening() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<AutoReceiptMain> main = Robolectric.buildActivity(AutoReceiptMain.class).setup();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Listeners registered during setup must be gone by the end of destroy.
        main.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationOffShowsThePrompt() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is turned off; the prompt follows from that alone.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildActivity(AutoReceiptMain.class).setup();
        assertEquals(app.getString(R.string.msg_location_check01), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLocationFixCentresTheMapNextTime() {
        Robolectric.buildActivity(AutoReceiptMain.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5546);
        fix.setLongitude(126.9706);
        fix.setAccuracy(10);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Idling runs any main-thread work queued by the fix before the next screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        AutoReceiptMain next = Robolectric.buildActivity(AutoReceiptMain.class).setup().get();
        Intent map = shadowOf(next).getNextStartedActivityForResult().intent;
        // The coordinates travel as strings, so the doubles must survive conversion exactly:
        // 37.5546 gives "37.5546".
        assertEquals("37.5546", map.getStringExtra("lat"));
        assertEquals("126.9706", map.getStringExtra("lng"));
    }
}
