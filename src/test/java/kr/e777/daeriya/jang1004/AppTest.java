package kr.e777.daeriya.jang1004;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kr.e777.daeriya.jang1004.kakao.DefaultRestClientKakao;
import kr.e777.daeriya.jang1004.network.DefaultRestClient;
import kr.e777.daeriya.jang1004.network.RetrofitService;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptCustomDialog;
import standin.BookingServer;
import standin.StandIns;

/**
 * What every test shares: its own stand-in server with the app's two address settings pointed at
 * it, location permission granted as a user would, and a geocoder that names every point with the
 * address in {@link KoreanGeocoder#line}, on a phone whose GPS and network location are on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.KoreanGeocoder.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected HttpServer server;
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        server = StandIns.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DefaultRestClient.baseUrl = url;
        DefaultRestClientKakao.baseUrl = url;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        KoreanGeocoder.line = "대한민국 서울특별시 중구 세종대로 110";
        KoreanGeocoder.held = new CountDownLatch(0);
    }

    @After
    public void stopStandIns() {
        server.stop(0);
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds, while
     * network calls and background tasks finish on their own threads.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Robolectric draws no frames, so the drawer's slide is drawn here, frame by frame, to its end.
     */
    protected static void settleDrawer(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The rows of a list once it has laid them out.
     */
    protected static View row(ListView list, int position) throws InterruptedException {
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * The list of the search-result dialog, once a search has shown it.
     */
    protected static ListView searchResults() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoReceiptCustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.popup_listview);
    }

    /**
     * From here on, a new, empty booking server answers the action {@code mode} with an error status.
     */
    protected void refuse(String mode) {
        BookingServer booking = new BookingServer();
        server.removeContext("/auto_receipt");
        server.createContext("/auto_receipt", exchange -> {
            if (exchange.getRequestURI().getQuery().equals("mode=" + mode)) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            } else {
                booking.handle(exchange);
            }
        });
    }

    /**
     * Calls the booking server as the app does, through its own client, and returns the answer.
     */
    protected String server(String tag, String json) throws Exception {
        RetrofitService service = new DefaultRestClient<RetrofitService>().getClient(RetrofitService.class, "test", tag);
        return service.getLatestList(json).execute().body().string();
    }

    /**
     * A booking as the form sends it: fare in thousands of won.
     */
    protected void book(String start, String stop, String charge) throws Exception {
        server("AUTO_INSERT", "{\"addr_start\":\"" + start + "\",\"addr_stop\":\"" + stop
                + "\",\"addr_stop_lat\":37.4979,\"addr_stop_lng\":127.0276,\"exp_charge\":\"" + charge + "\",\"charge_type\":\"cash\"}");
    }

    @Implements(Geocoder.class)
    public static class KoreanGeocoder {
        static String line;
        /** Each lookup waits for this, up to 2 s, as a slow network lookup does. */
        static CountDownLatch held;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            held.await(2, TimeUnit.SECONDS);
            Address address = new Address(Locale.KOREA);
            address.setAdminArea("서울특별시");
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            List<Address> result = new ArrayList<>();
            result.add(address);
            return result;
        }
    }
}
