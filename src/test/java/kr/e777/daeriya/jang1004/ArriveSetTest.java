/*
 * Drives AutoReceiptArriveSet over its three lists, each chosen by the type extra. Recent
 * destinations come from the booking server, filled by book(), while home and bookmarks come from
 * the local table, filled by save(). Rows are checked by tapping them, and deletes go through the
 * confirmation dialog's OK button. The last test opens AutoReceiptArriveDelete directly and checks
 * that both of its buttons close it.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.db.DaeriyaDbAdapter;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveDelete;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveInsert;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveSet;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveVO;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptBase;

/**
 * Jobs 11, 12, 13 and 15: recent destinations, home and bookmarks, and the delete confirmation.
 */
public class ArriveSetTest extends AppTest {

    /**
     * Opened before each test on the database the screens use, so rows saved here appear on screen
     * and changes the screens make can be read back here.
     */
    private DaeriyaDbAdapter db;
    /**
     * The screen that open() opened last; confirmDelete clicks on it.
     */
    private AutoReceiptArriveSet screen;

    @Before
    public void openDb() {
        db = new DaeriyaDbAdapter(app).open();
    }

    private ListView open(int type) {
        Intent intent = new Intent(app, AutoReceiptArriveSet.class).putExtra("type", type);
        screen = Robolectric.buildActivity(AutoReceiptArriveSet.class, intent).setup().get();
        return screen.findViewById(R.id.arrive_set_listview);
    }

    private String address(ListView list, int position) throws Exception {
        return ((TextView) row(list, position).findViewById(R.id.arrive_set_address)).getText().toString();
    }

    /**
     * Taps the row, as a user checks it.
     */
    private void check(ListView list, int position) throws Exception {
        // Tapping the whole row must tick its checkbox, or the assertion fails.
        row(list, position).performClick();
        assertTrue(((CheckBox) row(list, position).findViewById(R.id.arrive_set_cb)).isChecked());
    }

    private void confirmDelete(int button) {
        click(screen, button);
        // Clicks OK in the latest dialog, the confirmation that the delete button opened.
        click(ShadowDialog.getLatestDialog(), R.id.popup_ok);
    }

    private void save(String address, String type) {
        AutoReceiptArriveVO vo = new AutoReceiptArriveVO();
        vo.setAddress(address);
        // The coordinates are fixed, so only the address and the type tell rows apart in these
        // tests.
        vo.setLat("37.5");
        vo.setLng("127.0");
        vo.setArrive_type(type);
        db.InsertArrive(vo);
    }

    @Test
    public void recentDestinationsBecomeBookmarksAndAreDeleted() throws Exception {
        // Three bookings give three recent destinations, and the newest, 경복궁, is listed first.
        book("서울역", "강남역", "20");
        book("서울역", "덕수궁", "20");
        book("서울역", "경복궁", "20");
        ListView list = open(AutoReceiptBase.LATELY_SET);
        assertEquals("최근목적지", text(screen, R.id.base_title_bar_title));
        assertEquals("경복궁", address(list, 0));
        check(list, 0);
        // Rows 0 and 2 are 경복궁 and 강남역; once they are saved the bookmark table lists 강남역 first.
        check(list, 2);
        click(screen, R.id.lately_set_insert);
        assertEquals("즐겨찾기에 저장되었습니다", toast());
        ArrayList<AutoReceiptArriveVO> bookmarks = db.SelectBookmark();
        assertEquals(2, bookmarks.size());
        assertEquals("강남역", bookmarks.get(0).getAddress());

        // The two rows are still checked from the save, so this delete removes both and leaves one
        // row at once.
        confirmDelete(R.id.lately_set_delete);
        // The rows leave the list before the server answers; the loop below waits until the
        // server's own list agrees.
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> {
            try {
                // Asks the server directly, through the app's client, until its list holds one
                // entry.
                return new JSONObject(server("AUTO_LOC_LIST", "{\"isShow\":true}")).getJSONArray("list").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Reopening reads the server again and shows only 덕수궁, the row that was never checked.
        ListView reloaded = open(AutoReceiptBase.LATELY_SET);
        assertEquals("덕수궁", address(reloaded, 0));
        assertEquals(1, reloaded.getAdapter().getCount());

        confirmDelete(R.id.lately_set_delete);
        // With nothing checked, confirming gives the select-an-item toast.
        assertEquals("삭제할 항목을 선택해주세요", toast());
    }

    @Test
    public void refusedDeleteShowsTheRowsAgain() throws Exception {
        // From here on the server answers AUTO_LOC_DEL with status 500, while bookings and lists
        // still work.
        refuse("AUTO_LOC_DEL");
        book("서울역", "강남역", "20");
        book("서울역", "덕수궁", "20");
        ListView list = open(AutoReceiptBase.LATELY_SET);
        check(list, 0);
        confirmDelete(R.id.lately_set_delete);
        // The checked row is dropped at once and comes back when the failed delete returns, along
        // with an error toast.
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("오류가 발생하였습니다", toast());
    }

    @Test
    public void emptyReloadClearsTheList() throws Exception {
        book("서울역", "강남역", "20");
        Intent intent = new Intent(app, AutoReceiptArriveSet.class).putExtra("type", AutoReceiptBase.LATELY_SET);
        ActivityController<AutoReceiptArriveSet> latest = Robolectric.buildActivity(AutoReceiptArriveSet.class, intent).setup();
        ListView list = latest.get().findViewById(R.id.arrive_set_listview);
        row(list, 0);
        // Removes the booking through the server directly, outside the screen.
        server("AUTO_LOC_DEL", "{\"idArr\":\"'1'\"}");
        latest.pause().resume();
        // An empty reload sets the adapter to null instead of keeping the old row.
        waitFor(() -> list.getAdapter() == null);
    }

    @Test
    public void homeIsShownUpdatedAndDeleted() throws Exception {
        save("서울 송파구 올림픽로 300", "1");
        ListView list = open(AutoReceiptBase.HOME_SET);
        assertEquals("서울 송파구 올림픽로 300", address(list, 0));
        // With a home stored the button reads 수정; after the delete it reads 등록, on this screen and
        // on a fresh open.
        assertEquals("수정", text(screen, R.id.home_set_update));
        click(screen, R.id.home_set_update);
        Intent insert = shadowOf(screen).getNextStartedActivity();
        assertEquals(AutoReceiptArriveInsert.class.getName(), insert.getComponent().getClassName());
        // Update opens the insert form with type 1002, the home form.
        assertEquals(1002, insert.getIntExtra("type", 0));

        confirmDelete(R.id.home_set_delete);
        // SelectHome returns null, not an empty list, once the home is gone.
        assertNull(db.SelectHome());
        assertEquals("등록", text(screen, R.id.home_set_update));
        open(AutoReceiptBase.HOME_SET);
        assertEquals("등록", text(screen, R.id.home_set_update));
    }

    @Test
    public void bookmarksAreListedAddedAndDeleted() throws Exception {
        save("서울 용산구 한강대로 405", "2");
        save("서울 중구 세종대로 99", "2");
        // A home row is saved as well, to show that the bookmark list and its delete leave it
        // alone.
        save("서울 송파구 올림픽로 300", "1");
        ListView list = open(AutoReceiptBase.BOOKMARK_SET);
        assertEquals(2, list.getAdapter().getCount());
        // The bookmark saved later is listed first.
        assertEquals("서울 중구 세종대로 99", address(list, 0));
        click(screen, R.id.bookmark_set_insert);
        assertEquals(1004, shadowOf(screen).getNextStartedActivity().getIntExtra("type", 0));

        check(list, 0);
        click(screen, R.id.bookmark_set_delete);
        // Cancel keeps both bookmarks; only OK deletes.
        click(ShadowDialog.getLatestDialog(), R.id.popup_cancel);
        assertEquals(2, db.SelectBookmark().size());
        confirmDelete(R.id.bookmark_set_delete);
        ArrayList<AutoReceiptArriveVO> left = db.SelectBookmark();
        assertEquals(1, left.size());
        assertEquals("서울 용산구 한강대로 405", left.get(0).getAddress());
        assertEquals(1, db.SelectHome().size());
    }

    @Test
    public void deleteConfirmationClosesEitherWay() {
        Intent intent = new Intent(app, AutoReceiptArriveDelete.class).putExtra("type", 1005).putExtra("cnt", 2)
                .putExtra("del0", "3").putExtra("del1", "7");
        // The manifest must resolve this intent to the delete screen.
        assertEquals(AutoReceiptArriveDelete.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        AutoReceiptArriveDelete delete = Robolectric.buildActivity(AutoReceiptArriveDelete.class, intent).setup().get();
        click(delete, R.id.arrive_delete);
        assertEquals("삭제가 완료되었습니다", toast());
        // Delete shows the done toast and finishes; cancel below only finishes.
        assertTrue(delete.isFinishing());

        AutoReceiptArriveDelete cancel = Robolectric.buildActivity(AutoReceiptArriveDelete.class, intent).setup().get();
        click(cancel, R.id.arrive_delete_cancel);
        assertTrue(cancel.isFinishing());
    }
}
