/*
 * Checks the booking form. The map screen's answers fill the start, via and end points and the
 * distance, and the fare moves in steps held above a floor. The cash and card buttons swap
 * backgrounds. The card dialog checks its fields, then saves, reuses and deletes cards. A submit
 * books through the server and opens the history. Each test starts from a fresh form built in
 * openForm.
 */
package kr.e777.daeriya.jang1004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.db.DaeriyaDbAdapter;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptCard;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptCardVO;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptHistory;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptMain;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptMap;

/**
 * Jobs 6, 7 and 8: the form's rules, the card dialog and the booking.
 */
public class FormTest extends AppTest {

    private AutoReceiptMain main;

    @Before
    public void openForm() {
        main = Robolectric.buildActivity(AutoReceiptMain.class).setup().get();
    }

    /**
     * The map screen's answer for a point, as the form receives it.
     */
    private void point(int type, String location, double lat, double lng) {
        // The request code is the point type, which is how the form tells start, via and end
        // apart.
        Intent data = new Intent().putExtra("location", location).putExtra("lat", lat).putExtra("lng", lng);
        shadowOf(main).receiveResult(new Intent(main, AutoReceiptMap.class), type, data);
    }

    private AutoReceiptCard openCard() {
        click(main, R.id.payment_type_card);
        return main.cardDialog;
    }

    /**
     * Appends one character at a time, as typing does, instead of setting the whole text. The
     * number field is expected to show a dash after each group of four digits. Because it appends,
     * a second fill adds to the number already there.
     */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static void fill(AutoReceiptCard card, String name, String number, String month, String year, boolean consent) {
        ((EditText) card.findViewById(R.id.card_name)).setText(name);
        type(card.findViewById(R.id.card_number), number);
        ((EditText) card.findViewById(R.id.card_month)).setText(month);
        ((EditText) card.findViewById(R.id.card_year)).setText(year);
        ((CheckBox) card.findViewById(R.id.card_check)).setChecked(consent);
    }

    @Test
    public void distanceRunsThroughTheViaPoint() {
        point(AutoReceiptMain.START_POINT, "서울특별시청", 37.566826, 126.978652);
        point(AutoReceiptMain.END_POINT, "강남역", 37.497942, 127.027610);
        // Seoul City Hall to Gangnam Station shows 8. Adding a via point raises it to 14, so the
        // via leg counts in the distance.
        assertEquals("8", text(main, R.id.expectation_distance_text));
        point(AutoReceiptMain.MIDDLE_POINT, "63빌딩", 37.519700, 126.940300);
        assertEquals("14", text(main, R.id.expectation_distance_text));
    }

    @Test
    public void fareStepsStopAtTheFloorAndPaymentButtonsSwap() {
        // The fare field counts thousands: from the starting 10, the big step adds 5 and the small
        // step 1, giving 16. The minus buttons take it back to 10.
        click(main, R.id.plus_max_money);
        click(main, R.id.plus_min_money);
        assertEquals("16", text(main, R.id.expectation_payment_edit));
        click(main, R.id.minus_max_money);
        click(main, R.id.minus_min_money);
        assertEquals("10", text(main, R.id.expectation_payment_edit));
        // At 10 a further minus is refused with the floor toast, and the value stays 10.
        click(main, R.id.minus_min_money);
        assertEquals("10000원이하를 선택하실 수 없습니다", toast());
        assertEquals("10", text(main, R.id.expectation_payment_edit));
        ((EditText) main.findViewById(R.id.expectation_payment_edit)).setText("");
        // With the field empty, every step button shows the same prompt and changes nothing. The
        // toast is reset so that each button's own toast is read.
        for (int button : new int[] {R.id.plus_max_money, R.id.plus_min_money, R.id.minus_max_money, R.id.minus_min_money}) {
            click(main, button);
            assertEquals("예상금액을 입력해주세요", toast());
            ShadowToast.reset();
        }

        click(main, R.id.payment_type_cash);
        assertEquals(R.drawable.main_bt_blue, background(main.findViewById(R.id.payment_type_cash)));
        assertEquals(R.drawable.main_bt_g, background(main.findViewById(R.id.payment_type_card)));
        // Opening the card dialog is enough to give the card button the blue background;
        // dismissing the dialog doesn't switch it back.
        openCard().dismiss();
        assertEquals(R.drawable.main_bt_blue, background(main.findViewById(R.id.payment_type_card)));
        assertEquals(R.drawable.main_bt_g, background(main.findViewById(R.id.payment_type_cash)));
    }

    @Test
    public void newCardIsSavedThenChosenAgainAndDeleted() throws Exception {
        AutoReceiptCard card = openCard();
        fill(card, "홍길동", "1234567812345678", "12", "29", true);
        assertEquals("1234-5678-1234-5678", ((EditText) card.findViewById(R.id.card_number)).getText().toString());
        // The accepted dialog closes, reports getCancel as true and holds the dashed number. The
        // card is also stored, with its month.
        click(card, R.id.card_input);
        assertFalse(card.isShowing());
        assertTrue(card.getCancel());
        assertEquals("1234-5678-1234-5678", card.getAutoReceiptCardVO().getCardNumber());
        DaeriyaDbAdapter db = new DaeriyaDbAdapter(app).open();
        ArrayList<AutoReceiptCardVO> saved = db.SelectCard();
        assertEquals(1, saved.size());
        assertEquals("12", db.SelectionCard(saved.get(0).get_id()).getCardMonth());

        AutoReceiptCard again = openCard();
        ((Spinner) again.findViewById(R.id.card_spinner)).setSelection(1);
        waitFor(() -> !again.findViewById(R.id.card_name).isEnabled());
        assertEquals("홍길동", ((EditText) again.findViewById(R.id.card_name)).getText().toString());
        // The consent label toggles the box. Confirming a reused card doesn't store a second copy.
        click(again, R.id.card_check_text);
        click(again, R.id.card_input);
        assertTrue(again.getCancel());
        assertEquals("29", again.getAutoReceiptCardVO().getCardYear());
        assertEquals(1, db.SelectCard().size());

        AutoReceiptCard other = openCard();
        Spinner spinner = other.findViewById(R.id.card_spinner);
        spinner.setSelection(1);
        waitFor(() -> !other.findViewById(R.id.card_name).isEnabled());
        // Going back to position 0 enables the fields for a new card, which becomes the second
        // stored one.
        spinner.setSelection(0);
        waitFor(() -> other.findViewById(R.id.card_name).isEnabled());
        fill(other, "김철수", "4321876543218765", "1", "30", true);
        click(other, R.id.card_input);
        assertEquals(2, db.SelectCard().size());

        AutoReceiptCard delete = openCard();
        ((Spinner) delete.findViewById(R.id.card_spinner)).setSelection(1);
        waitFor(() -> !delete.findViewById(R.id.card_name).isEnabled());
        // Deleting at position 1 removes the first saved card, so the second becomes first.
        click(delete, R.id.card_delete);
        assertEquals("카드내역을 삭제하였습니다", toast());
        assertEquals("김철수", db.SelectCard().get(0).getCardName());
    }

    @Test
    public void cardChecksEachShowTheirToast() {
        AutoReceiptCard card = openCard();
        click(card, R.id.card_input);
        assertEquals("누락된 항목이 있습니다. 기입해주세요.", toast());
        fill(card, "홍길동", "123456781234", "12", "29", true);
        click(card, R.id.card_input);
        assertEquals("카드번호가 정상입력되지 않았습니다", toast());
        // Appending "5678" completes the sixteen digits left by the previous fill, so month 13 is
        // what fails now.
        fill(card, "홍길동", "5678", "13", "29", true);
        click(card, R.id.card_input);
        assertEquals("유효하지 않은 월입니다.", toast());
        ((EditText) card.findViewById(R.id.card_month)).setText("1");
        ((EditText) card.findViewById(R.id.card_year)).setText("15");
        click(card, R.id.card_input);
        assertEquals("유효하지 않은 년도입니다.", toast());
        ((EditText) card.findViewById(R.id.card_year)).setText("16");
        // The label click clears consent, so the dialog stays open with the consent toast. A
        // second click restores consent and the dialog closes.
        click(card, R.id.card_check_text);
        click(card, R.id.card_input);
        assertEquals("동의조건에 체크해주세요", toast());
        assertTrue(card.isShowing());
        click(card, R.id.card_check_text);
        click(card, R.id.card_input);
        assertFalse(card.isShowing());
        assertTrue(card.getCancel());
    }

    @Test
    public void bookingGoesToTheServerAndHistoryOpens() throws Exception {
        point(AutoReceiptMain.START_POINT, "서울특별시청", 37.566826, 126.978652);
        point(AutoReceiptMain.END_POINT, "강남역", 37.497942, 127.027610);
        // One big step takes the fare from 10 to 15. The server stores this as 15000, with the end
        // address, its latitude, the cash type and the ready state.
        click(main, R.id.plus_max_money);
        click(main, R.id.payment_type_cash);
        click(main, R.id.submit_auto_receipt_btn);
        // The submit completes later, so the test waits for the form to finish before reading the
        // toast and the started history screen.
        waitFor(() -> main.isFinishing());
        assertEquals("접수되었습니다.\n감사합니다.", toast());
        assertEquals(AutoReceiptHistory.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        JSONArray list = new JSONObject(server("AUTO_LOC_LIST", "{}")).getJSONArray("list");
        assertEquals(1, list.length());
        JSONObject booking = list.getJSONObject(0);
        assertEquals("ready", booking.getString("reg_type"));
        assertEquals("강남역", booking.getString("addr_stop"));
        assertEquals("15000", booking.getString("exp_charge"));
        assertEquals("cash", booking.getString("charge_type"));
        assertEquals(37.497942, booking.getDouble("addr_stop_lat"), 1e-9);
    }

    @Test
    public void refusedBookingKeepsTheForm() throws Exception {
        // With AUTO_INSERT refused, the error toast appears and the form stays open.
        refuse("AUTO_INSERT");
        point(AutoReceiptMain.START_POINT, "서울특별시청", 37.566826, 126.978652);
        point(AutoReceiptMain.END_POINT, "강남역", 37.497942, 127.027610);
        click(main, R.id.payment_type_cash);
        click(main, R.id.submit_auto_receipt_btn);
        waitFor(() -> "오류가 발생하였습니다".equals(toast()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void bookingNeedsPointsAndAnAcceptedCard() throws Exception {
        // With no points, the point prompt shows. Once the fare is cleared, the fare prompt shows
        // even though the points are still missing, so the fare is checked first.
        click(main, R.id.submit_auto_receipt_btn);
        assertEquals("출발지와 도착지를 설정해주세요", toast());
        ((EditText) main.findViewById(R.id.expectation_payment_edit)).setText("");
        click(main, R.id.submit_auto_receipt_btn);
        assertEquals("예상금액을 입력해주세요", toast());
        ((EditText) main.findViewById(R.id.expectation_payment_edit)).setText("10");
        point(AutoReceiptMain.START_POINT, "서울특별시청", 37.566826, 126.978652);
        point(AutoReceiptMain.END_POINT, "강남역", 37.497942, 127.027610);
        // With the fare and points set, no cash pick and no card entered, the card prompt blocks
        // the submit and nothing reaches the server.
        click(main, R.id.submit_auto_receipt_btn);
        assertEquals("카드정보를 입력해주세요", toast());
        assertFalse(main.isFinishing());
        assertEquals("{\"list\":[]}", server("AUTO_LOC_LIST", "{}"));
    }
}
