/*
 * Drives AutoReceiptArriveInsert as a user would. It opens the screen with a type extra and waits
 * for the map to show a marker, then types a query, searches and taps the first row of the result
 * dialog. The first test checks that a second saved home replaces the first. The second checks
 * that a bookmark needs both a picked place and non-empty text.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.db.DaeriyaDbAdapter;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveInsert;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveVO;

/**
 * Job 14: saving a home or a bookmark from a search.
 */
public class ArriveInsertTest extends AppTest {

    private AutoReceiptArriveInsert open(int type) throws Exception {
        Intent intent = new Intent(app, AutoReceiptArriveInsert.class).putExtra("type", type);
        AutoReceiptArriveInsert screen = Robolectric.buildActivity(AutoReceiptArriveInsert.class, intent).setup().get();
        // The map fragment's view is read as a TextView; waiting until its text contains 마커 keeps
        // a search from starting before the map is ready.
        waitFor(() -> mapText(screen).contains("마커"));
        return screen;
    }

    private static String mapText(AutoReceiptArriveInsert screen) {
        Fragment map = screen.getSupportFragmentManager().findFragmentById(R.id.auto_receipt_arrive_map);
        return ((TextView) map.getView()).getText().toString();
    }

    private static void pick(AutoReceiptArriveInsert screen, String query) throws Exception {
        ((EditText) screen.findViewById(R.id.arrive_insert_text)).setText(query);
        click(screen, R.id.arrive_search);
        ListView list = searchResults();
        // Picks row 0 of the results; row() first waits for the list to lay it out.
        list.performItemClick(row(list, 0), 0, 0);
    }

    @Test
    public void pickedHomeIsSavedAndReplacesTheOldOne() throws Exception {
        // 1002 opens the home form, as the title check below confirms.
        AutoReceiptArriveInsert first = open(1002);
        assertEquals("집", text(first, R.id.base_title_bar_title));
        pick(first, "올림픽로 300");
        // The marker text carries the picked place's lat,lon, which shows that the pick reached
        // the map.
        assertTrue(mapText(first).contains("마커 37.5126,127.1025"));
        click(first, R.id.arrive_insert);
        assertTrue(first.isFinishing());
        assertEquals("집이 저장되었습니다", toast());

        AutoReceiptArriveInsert second = open(1002);
        pick(second, "서울역");
        click(second, R.id.arrive_insert);
        // A new adapter reads the table the screen wrote; exactly one home shows that the second
        // save replaced the first.
        ArrayList<AutoReceiptArriveVO> homes = new DaeriyaDbAdapter(app).open().SelectHome();
        assertEquals(1, homes.size());
        assertEquals("서울역", homes.get(0).getAddress());
        assertEquals("37.554648", homes.get(0).getLat());
        assertEquals("126.970606", homes.get(0).getLng());
    }

    @Test
    public void bookmarkNeedsAPickAndText() throws Exception {
        AutoReceiptArriveInsert screen = open(1004);
        assertEquals("즐겨찾기", text(screen, R.id.base_title_bar_title));
        pick(screen, "없는 곳");
        // Tapping the first row for a query with no match closes the dialog but picks nothing, so
        // the typed text alone is refused below.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) screen.findViewById(R.id.arrive_insert_text)).setText("경복궁");
        click(screen, R.id.arrive_insert);
        assertEquals("위치를 입력해주세요", toast());
        pick(screen, "경복궁");
        ((EditText) screen.findViewById(R.id.arrive_insert_text)).setText("");
        click(screen, R.id.arrive_insert);
        // A picked place with empty text is refused too, and the screen stays open.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.arrive_insert_text)).setText("우리 동네 경복궁");
        click(screen, R.id.arrive_insert);
        assertEquals("즐겨찾기에 저장되었습니다", toast());
        AutoReceiptArriveVO saved = new DaeriyaDbAdapter(app).open().SelectBookmark().get(0);
        // The saved name is the typed text, not the name of the search result.
        assertEquals("우리 동네 경복궁", saved.getAddress());
        assertEquals("37.579617", saved.getLat());
    }
}
