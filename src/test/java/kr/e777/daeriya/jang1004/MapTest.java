/*
 * Opens the map screen from the booking form's start, via and end buttons and follows its answers
 * back. The answers come from the camera target with its looked-up address, from an address or
 * keyword search, and from the latest, home and bookmark shortcuts. A shortcut's list screen
 * answers the map, which answers the form. returnResult passes each answer along, because every
 * screen is built on its own.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import kr.e777.daeriya.jang1004.db.DaeriyaDbAdapter;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArrive;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveVO;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptMain;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptMap;

/**
 * Jobs 3, 4 and 5: the map screen, its search and its shortcuts, as the form opens it.
 */
public class MapTest extends AppTest {

    private AutoReceiptMain main;
    private ShadowActivity.IntentForResult request;
    private AutoReceiptMap map;

    /**
     * The first read of the next started activity clears any request the form made while being set
     * up, so the second read is the map request from the button. The wait lasts until the map
     * shows an address for its first position.
     */
    private void openMap(int button) throws Exception {
        main = Robolectric.buildActivity(AutoReceiptMain.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult();
        click(main, button);
        request = shadowOf(main).getNextStartedActivityForResult();
        map = Robolectric.buildActivity(AutoReceiptMap.class, request.intent).setup().get();
        waitFor(() -> !text(map, R.id.map_my_addr).isEmpty());
    }

    /**
     * Hands the result of a finished screen back to the one that started it.
     */
    private static void returnResult(Activity from, Activity to, Intent request) {
        // The sender must already be finishing. Its result code and intent then reach the receiver
        // as if the system had delivered them.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private ListView search(String query) throws Exception {
        ((EditText) map.findViewById(R.id.point_edit)).setText(query);
        click(map, R.id.search_point_btn);
        return searchResults();
    }

    private static String title(ListView list, int position) throws Exception {
        return ((TextView) row(list, position)).getText().toString();
    }

    /**
     * The one-slot array lets the callback lambda store the map. The wait covers a callback that
     * runs after getMapAsync returns.
     */
    static GoogleMap googleMap(Activity activity, int id) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * A map that gets ready only after a second, as on a slow phone's first load.
     */
    @Implements(SupportMapFragment.class)
    public static class SlowMap {
        @RealObject
        SupportMapFragment fragment;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onMapReady(ReflectionHelpers.getField(fragment, "map")), 1000);
        }
    }

    /**
     * Moves the camera, selects its target while the address lookup is still running, and checks
     * that the screen waits for it without blocking.
     */
    private void selectCameraTarget() throws Exception {
        // The address set on KoreanGeocoder.line begins with the country. The screen is expected
        // to show it without that word and with a trailing newline.
        KoreanGeocoder.line = "대한민국 서울특별시 중구 세종대로 99";
        googleMap(map, R.id.auto_receipt_map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.5658, 126.9751), 17));
        waitFor(() -> text(map, R.id.map_my_addr).equals("서울특별시 중구 세종대로 99\n"));
        // While the latch is held, the select click returns with the screen still open, so the
        // answer waits for the address rather than blocking the click. Releasing the latch lets
        // the screen finish with the camera's latitude.
        KoreanGeocoder.held = new CountDownLatch(1);
        click(map, R.id.map_select);
        assertFalse(map.isFinishing());
        KoreanGeocoder.held.countDown();
        waitFor(map::isFinishing);
        assertEquals(37.5658, shadowOf(map).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void cameraTargetFillsTheFormsEndPoint() throws Exception {
        openMap(R.id.search_end_point_btn);
        assertEquals("도착지", text(map, R.id.base_title_bar_title));
        assertEquals("도착지로 설정", text(map, R.id.map_submit));
        assertEquals(R.drawable.sub_icon_flag_end, shadowOf(((ImageView) map.findViewById(R.id.start_flag)).getDrawable()).getCreatedFromResId());
        selectCameraTarget();
        returnResult(map, main, request.intent);
        // The form shows the address as the map displayed it, without the country.
        assertEquals("서울특별시 중구 세종대로 99", text(main, R.id.end_point_text));
    }

    @Test
    public void cameraIsFollowedWithoutLocationPermission() throws Exception {
        // With both location permissions denied, the map still follows the camera.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMap(R.id.search_end_point_btn);
        selectCameraTarget();
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.maps", shadows = SlowMap.class)
    public void cameraIsFollowedWhenTheMapIsReadyLate() throws Exception {
        openMap(R.id.search_end_point_btn);
        selectCameraTarget();
    }

    @Test
    public void addressSearchPickIsSubmitted() throws Exception {
        openMap(R.id.search_start_point_btn);
        assertEquals("출발지로 설정", text(map, R.id.map_submit));
        ListView list = search("세종대로 110");
        assertEquals("서울 중구 태평로1가 31 서울특별시청", title(list, 0));
        // Clicking a result copies its title into the search field. Submitting then answers with
        // that place's coordinates.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("서울 중구 태평로1가 31 서울특별시청", text(map, R.id.point_edit));
        click(map, R.id.map_submit);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(126.978652, result.getDoubleExtra("lng", 0), 1e-9);
        returnResult(map, main, request.intent);
        assertEquals("서울 중구 태평로1가 31 서울특별시청", text(main, R.id.start_point_text));
    }

    @Test
    public void keywordSearchNotFoundAndEmptyText() throws Exception {
        openMap(R.id.search_middle_point_btn);
        assertEquals("경유지로 설정", text(map, R.id.map_submit));
        ListView list = search("덕수궁");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("덕수궁", title(list, 0));
        // The results show in a dialog, which is closed before the next search.
        ShadowDialog.getLatestDialog().dismiss();

        list = search("없는 곳");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("검색 결과가 없습니다", title(list, 0));
        // A search that finds nothing still lists one row. Clicking that row closes the dialog and
        // picks nothing.
        list.performItemClick(row(list, 0), 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) map.findViewById(R.id.point_edit)).setText("");
        click(map, R.id.search_point_btn);
        assertEquals("위치를 입력해주세요", toast());
    }

    @Test
    public void latestDestinationGoesThroughTheMapIntoTheForm() throws Exception {
        // The list shows the newest destination first, so the earlier Gangnam Station booking is
        // row 1.
        book("서울역", "강남역", "20");
        book("서울역", "롯데월드타워", "25");
        openMap(R.id.search_end_point_btn);
        click(map, R.id.latest_btn);
        ShadowActivity.IntentForResult latest = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(AutoReceiptMap.LATELY, latest.intent.getIntExtra("type", 0));
        AutoReceiptArrive arrive = Robolectric.buildActivity(AutoReceiptArrive.class, latest.intent).setup().get();
        ListView list = arrive.findViewById(R.id.arrive_listview);
        assertEquals("강남역", ((TextView) row(list, 1).findViewById(R.id.arrive_set_address)).getText().toString());
        row(list, 1).performClick();
        click(arrive, R.id.lately_arrive);
        // The choice passes from the list screen to the map, then from the map to the form.
        returnResult(arrive, map, latest.intent);
        returnResult(map, main, request.intent);
        assertEquals("강남역", text(main, R.id.end_point_text));
    }

    @Test
    public void homeAndBookmarkShortcuts() throws Exception {
        openMap(R.id.search_end_point_btn);
        // With nothing saved, the home button only shows a toast. The bookmark list shows its own
        // toast and finishes at once.
        click(map, R.id.home_btn);
        assertEquals("설정된 집이 없습니다", toast());
        click(map, R.id.book_mark_btn);
        AutoReceiptArrive empty = Robolectric.buildActivity(AutoReceiptArrive.class, shadowOf(map).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("설정된 즐겨찾기가 없습니다", toast());
        assertTrue(empty.isFinishing());

        DaeriyaDbAdapter db = new DaeriyaDbAdapter(app).open();
        AutoReceiptArriveVO home = new AutoReceiptArriveVO();
        home.setAddress("서울 송파구 올림픽로 300");
        home.setLat("37.5126");
        home.setLng("127.1025");
        // The same value object is stored twice: first as arrive type 1, then with a new address
        // as type 2. The home button returns the first and the bookmark list the second.
        home.setArrive_type("1");
        db.InsertArrive(home);
        home.setAddress("서울 용산구 한강대로 405");
        home.setArrive_type("2");
        db.InsertArrive(home);

        click(map, R.id.book_mark_btn);
        ShadowActivity.IntentForResult bookmarks = shadowOf(map).getNextStartedActivityForResult();
        AutoReceiptArrive arrive = Robolectric.buildActivity(AutoReceiptArrive.class, bookmarks.intent).setup().get();
        row(arrive.findViewById(R.id.arrive_listview), 0);
        // Confirming without a row click answers with the only bookmark.
        click(arrive, R.id.lately_arrive);
        assertEquals("서울 용산구 한강대로 405", shadowOf(arrive).getResultIntent().getStringExtra("address"));

        // The home button answers the form straight from the map, with no list screen in between.
        click(map, R.id.home_btn);
        returnResult(map, main, request.intent);
        assertEquals("서울 송파구 올림픽로 300", text(main, R.id.end_point_text));
    }
}
