/*
 * Covers the booking history list and the booking detail screen. Bookings made through the server
 * appear newest first, each with a coloured state. A row click opens the detail with the booking
 * packed into one comma-separated "data" extra. The detail changes the fare or cancels through
 * AUTO_LOC_UPDATE, and a refused update leaves the booking as it was.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptHistory;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptHistoryDetail;

/**
 * Jobs 9 and 10: the booking history and a booking's detail.
 */
public class HistoryTest extends AppTest {

    /**
     * Reads a text view inside a list row rather than inside a screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ListView openHistory() {
        AutoReceiptHistory history = Robolectric.buildActivity(AutoReceiptHistory.class).setup().get();
        assertEquals("이용내역", text(history, R.id.base_title_bar_title));
        return history.findViewById(R.id.arrive_listview);
    }

    /**
     * Builds a detail screen from a data string in the form the list sends, so states and fares
     * can be set without the server.
     */
    private AutoReceiptHistoryDetail openDetail(String data) {
        Intent intent = new Intent(app, AutoReceiptHistoryDetail.class).putExtra("data", data);
        return Robolectric.buildActivity(AutoReceiptHistoryDetail.class, intent).setup().get();
    }

    @Test
    public void listShowsEachBookingsStateAndOpensItsDetail() throws Exception {
        book("서울역", "강남역", "20");
        book("서울특별시청", "덕수궁", "15");
        // Booking 1 is cancelled, so it is row 1, below the newer booking 2.
        server("AUTO_LOC_UPDATE", "{\"id\":\"1\",\"type\":\"cancel\"}");
        ListView list = openHistory();

        View ready = row(list, 0);
        View cancelled = row(list, 1);
        assertEquals("접수", text(ready, R.id.state_txt));
        assertEquals(R.drawable.blue_round_bg, background(ready.findViewById(R.id.state_txt)));
        assertEquals("취소", text(cancelled, R.id.state_txt));
        assertEquals(R.drawable.black_round_bg, background(cancelled.findViewById(R.id.state_txt)));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(ready, R.id.date_txt));
        assertEquals("서울특별시청", text(ready, R.id.start_txt));
        assertEquals("덕수궁", text(ready, R.id.arrive_txt));

        ready.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoReceiptHistoryDetail.class.getName(), detail.getComponent().getClassName());
        // The extra holds id, state, date, time, start, arrive and fare, with the fare in won: the
        // "15" given to book arrives as 15000.
        assertTrue(detail.getStringExtra("data").matches("2,ready,\\d{4}\\.\\d\\d\\.\\d\\d,\\d\\d:\\d\\d:\\d\\d,서울특별시청,덕수궁,15000"));
    }

    @Test
    public void detailChangesTheFareThenCancels() throws Exception {
        book("서울역", "강남역", "15");
        View row = row(openHistory(), 0);
        row.performClick();
        AutoReceiptHistoryDetail detail = Robolectric.buildActivity(AutoReceiptHistoryDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("접수", text(detail, R.id.history_detail_state));
        assertEquals("강남역", text(detail, R.id.history_detail_arrive));
        // A ready booking shows its fare with a separator and shows the change and cancel buttons.
        assertEquals("15,000원", text(detail, R.id.history_detail_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.history_set).getVisibility());

        click(detail, R.id.history_money_change);
        // From 15, the big minus reaches the floor of 10 and the small minus is then refused. The
        // small plus makes it 11, which saves as 11000 and shows as "11,000원".
        click(detail.dialog, R.id.history_minus_max_money);
        click(detail.dialog, R.id.history_minus_min_money);
        assertEquals("10000원이하를 선택하실 수 없습니다", toast());
        click(detail.dialog, R.id.history_plus_min_money);
        click(detail.dialog, R.id.history_money_change_ok);
        waitFor(() -> !detail.dialog.isShowing());
        assertEquals("수정되었습니다.\n감사합니다.", toast());
        assertEquals("11,000원", text(detail, R.id.history_detail_price));
        click(detail, R.id.history_money_change);
        click(detail.dialog, R.id.history_money_change_no);
        assertEquals("11,000원", text(detail, R.id.history_detail_price));
        assertEquals("11000", new JSONObject(server("AUTO_LOC_LIST", "{}")).getJSONArray("list").getJSONObject(0).getString("exp_charge"));

        click(detail, R.id.history_cancel);
        // Confirming the cancel finishes the detail, and the reopened history shows the booking as
        // cancelled.
        click(detail.cDialog, R.id.history_ok);
        waitFor(detail::isFinishing);
        assertEquals("취소되었습니다.\n감사합니다.", toast());
        assertEquals("취소", text(row(openHistory(), 0), R.id.state_txt));
    }

    @Test
    public void refusedChangeAndCancelLeaveTheBooking() throws Exception {
        refuse("AUTO_LOC_UPDATE");
        // With the update refused, both dialogs close with the error toast. The price stays 15,000
        // and the screen stays open.
        AutoReceiptHistoryDetail detail = openDetail("1,ready,2026.12.17,10:00:00,서울역,강남역,15000");
        click(detail, R.id.history_money_change);
        click(detail.dialog, R.id.history_plus_min_money);
        click(detail.dialog, R.id.history_money_change_ok);
        waitFor(() -> !detail.dialog.isShowing());
        assertEquals("오류가 발생하였습니다", toast());
        assertEquals("15,000원", text(detail, R.id.history_detail_price));

        click(detail, R.id.history_cancel);
        click(detail.cDialog, R.id.history_ok);
        waitFor(() -> !detail.cDialog.isShowing());
        assertEquals("오류가 발생하였습니다", toast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnBooking() throws Exception {
        book("서울역", "강남역", "20");
        book("", "", "15");
        ListView list = openHistory();
        // Binds row 0, whose booking has empty points, into the view that already shows row 1's
        // points. The fields must come back empty rather than keep the old text.
        View row = list.getAdapter().getView(0, row(list, 1), list);
        assertEquals("", text(row, R.id.start_txt));
        assertEquals("", text(row, R.id.arrive_txt));
    }

    @Test
    public void detailStatesAndThousandsSeparators() {
        // complete, stay and cancel each get their own label, and a completed booking hides the
        // change and cancel buttons. Fares get a separator every three digits, as in 1,234,567.
        AutoReceiptHistoryDetail complete = openDetail("7,complete,2026.12.01,09:30:00,서울역,강남역,1234567");
        assertEquals("완료", text(complete, R.id.history_detail_state));
        assertEquals("1,234,567원", text(complete, R.id.history_detail_price));
        assertEquals(View.GONE, complete.findViewById(R.id.history_set).getVisibility());

        AutoReceiptHistoryDetail stay = openDetail("8,stay,2026.12.01,09:30:00,서울역,강남역,150000");
        assertEquals("대기", text(stay, R.id.history_detail_state));
        assertEquals("150,000원", text(stay, R.id.history_detail_price));

        AutoReceiptHistoryDetail cancel = openDetail("9,cancel,2026.12.01,09:30:00,서울역,강남역,9000");
        assertEquals("취소", text(cancel, R.id.history_detail_state));
        assertEquals("9,000원", text(cancel, R.id.history_detail_price));

        AutoReceiptHistoryDetail small = openDetail("10,ready,2026.12.01,09:30:00,서울역,강남역,9000");
        click(small, R.id.history_money_change);
        // A 9000 fare opens the change dialog at 9, below the floor of 10 that the step buttons
        // keep.
        assertEquals("9", ((TextView) small.dialog.findViewById(R.id.history_expectation_payment_edit)).getText().toString());
        assertFalse(cancel.findViewById(R.id.history_set).isShown());
    }
}
