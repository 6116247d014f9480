/*
 * Collects card details for an automatic receipt in a dimmed dialog, either typed fresh or picked
 * from cards saved in the local database, and hands the result back through cardVO. onCreate wires
 * the views, opens DaeriyaDbAdapter, fills the spinner with a placeholder entry followed by the
 * saved cards, and installs a watcher that inserts hyphens into the card number. Choosing a
 * spinner entry either fills and locks the fields or clears and unlocks them, and sets idTemp,
 * which the input and delete buttons then use. After dismissal a caller reads getCancel(), which
 * the input button sets to true when it accepts a card, and then getAutoReceiptCardVO().
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;
import kr.e777.daeriya.jang1004.db.DaeriyaDbAdapter;

public class AutoReceiptCard extends Dialog implements View.OnClickListener {

    private Context mCtx;
    private CheckBox cb;
    private EditText cardName, cardNumber, cardMonth, cardYear, cardEmail;
    private TextWatcher textNumber;
    private TextView cardDelete;
    protected DaeriyaDbAdapter mDb;
    private AutoReceiptCardVO cardVO;
    private Spinner spinner;
    private ArrayList<AutoReceiptCardVO> cardList;
    /**
     * First holds the id-0 placeholder entry at the head of the spinner list, then the full record
     * of whichever saved card is selected.
     */
    private AutoReceiptCardVO voTemp;
    private AutoReceiptCardListAdapter adapter;
    /**
     * Id of the selected saved card, or 0 while the placeholder is selected; the input button
     * passes it to InsertCardCheck and the delete button removes that row.
     */
    private int idTemp = 0;
    /**
     * The input button sets this to true when it accepts a card, so callers can tell an accepted
     * card from a plain close after dismissal.
     */
    private Boolean cancel = false;

    public AutoReceiptCardVO getAutoReceiptCardVO() {
        return cardVO;
    }

    public Boolean getCancel() {
        return cancel;
    }

    public void setCancel(Boolean cancel) {
        this.cancel = cancel;
    }

    public AutoReceiptCard(Context context) {
        super(context);
        mCtx = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, so the title is removed ahead of
        // inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams with FLAG_DIM_BEHIND and dimAmount 0.8 dims the screen behind the
        // dialog, where 0 means no dimming and 1 fully dark.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.auto_receipt_card);

        findViewById(R.id.card_input).setOnClickListener(this);
        findViewById(R.id.card_cancel).setOnClickListener(this);
        findViewById(R.id.card_delete).setOnClickListener(this);
        // The label beside the checkbox is clickable too, and onClick toggles the checkbox for it.
        findViewById(R.id.card_check_text).setOnClickListener(this);
        findViewById(R.id.card_check).setOnClickListener(this);

        cb = findViewById(R.id.card_check);

        cardName = findViewById(R.id.card_name);
        cardNumber = findViewById(R.id.card_number);
        cardMonth = findViewById(R.id.card_month);
        cardYear = findViewById(R.id.card_year);
        cardEmail = findViewById(R.id.card_email);
        cardDelete = findViewById(R.id.card_delete);

        cardVO = new AutoReceiptCardVO();

        // The database stays open for the spinner and the buttons; the only close call is in the
        // cancel button's branch.
        mDb = new DaeriyaDbAdapter(mCtx);
        mDb.open();

        textNumber = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hyphens are added at lengths 4, 9 and 14, so 16 digits become the 19-character
                // form the input button requires: typing the fourth digit gives "1234", the
                // watcher makes it "1234-", and so on up to "1234-5678-9012-3456".
                String cardNum = cardNumber.getText().toString();

                // Deleting the hyphen at index 4, 9 or 14 removes one character at that start and
                // leaves length 4, 9 or 14; without this branch the hyphen would be appended again
                // at once and backspace could never get past it.
                if ((start == 4 && before == 1)
                        || (start == 9 && before == 1)
                        || (start == 14 && before == 1)) {
                    // a hyphen was just deleted; don't add it back
                } else if ((cardNum.length() == 4)
                        || (cardNum.length() == 9)
                        || (cardNum.length() == 14)) {
                    // setText here fires the watcher again, but the text is then 5, 10 or 15 long,
                    // so the nested call adds nothing; the cursor is moved to the end because
                    // setText places it at the start.
                    cardNumber.setText(cardNumber.getText().toString() + "-");
                    cardNumber.setSelection(cardNumber.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        cardNumber.addTextChangedListener(textNumber);

        cardList = new ArrayList<>();

        // Entry 0 is a placeholder with id 0 that stands for typing a new card, and the saved
        // cards from SelectCard follow it.
        voTemp = new AutoReceiptCardVO();
        voTemp.set_id(0);
        voTemp.setCardName("최근사용카드");
        cardList.add(voTemp);

        if(mDb.SelectCard() != null) {
            if(mDb.SelectCard().size() > 0) {
                for(AutoReceiptCardVO vo : mDb.SelectCard()) {
                    cardList.add(vo);
                }
            }
        }

        if (cardList != null) {
            spinner = findViewById(R.id.card_spinner);
            adapter = new AutoReceiptCardListAdapter(mCtx, R.layout.auto_receipt_item_card, cardList);
            adapter.setDropDownViewResource(R.layout.auto_receipt_item_card);

            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A saved card (nonzero id) is reloaded in full by SelectionCard, shown
                    // read-only and made the target of the delete button.
                    if (cardList.get(position).get_id() != 0) {
                        cardDelete.setVisibility(View.VISIBLE);
                        voTemp = mDb.SelectionCard(cardList.get(position).get_id());
                        cardName.setText(voTemp.getCardName());
                        cardNumber.setText(voTemp.getCardNumber());
                        cardMonth.setText(voTemp.getCardMonth());
                        cardYear.setText(voTemp.getCardYear());
                        cardEmail.setText(voTemp.getCardEmail());

                        cardName.setEnabled(false);
                        cardName.setClickable(false);

                        cardNumber.setEnabled(false);
                        cardNumber.setClickable(false);

                        cardMonth.setEnabled(false);
                        cardMonth.setClickable(false);

                        cardYear.setEnabled(false);
                        cardYear.setClickable(false);

                        cardEmail.setEnabled(false);
                        cardEmail.setClickable(false);

                        idTemp = cardList.get(position).get_id();
                    } else {
                        cardDelete.setVisibility(View.GONE);

                        cardName.setEnabled(true);
                        cardName.setClickable(true);

                        cardNumber.setEnabled(true);
                        cardNumber.setClickable(true);

                        cardMonth.setEnabled(true);
                        cardMonth.setClickable(true);

                        cardYear.setEnabled(true);
                        cardYear.setClickable(true);

                        cardEmail.setEnabled(true);
                        cardEmail.setClickable(true);

                        // The typed card is a new one, not the saved card chosen before.
                        idTemp = 0;
                        // Clearing the fields also fires the number watcher, but empty text
                        // matches none of its lengths.
                        cardInit();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_input:
                // Email is the only field that may be left empty.
                if (cardName.getText().toString().isEmpty() || cardNumber.getText().toString().isEmpty() || cardMonth.getText().toString().isEmpty() || cardYear.getText().toString().isEmpty()) {
                    // 입력값 누락
                    Toast.makeText(mCtx, "누락된 항목이 있습니다. 기입해주세요.", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Month and year are read as integers, so "07" counts as 7.
                int month = Integer.parseInt(cardMonth.getText().toString());
                int year = Integer.parseInt(cardYear.getText().toString());

                // Each failed check shows its own toast, so several may appear at once; the
                // combined test below then stops the save if any of them failed.
                if(cardNumber.getText().toString().length() != 19) {
                    //등록불가
                    Toast.makeText(mCtx, "카드번호가 정상입력되지 않았습니다", Toast.LENGTH_SHORT).show();
                }
                if(month <= 0 || month >= 13) {
                    //등록불가
                    Toast.makeText(mCtx, "유효하지 않은 월입니다.", Toast.LENGTH_SHORT).show();
                }
                // Years 16 through 98 pass as typed, for example 25, while 15 or 99 fail.
                if(year <= 15 || year >= 99) {
                    //등록불가
                    Toast.makeText(mCtx, "유효하지 않은 년도입니다.", Toast.LENGTH_SHORT).show();
                }

                if (!cb.isChecked()) {
                    //동의체크안함
                    Toast.makeText(mCtx, "동의조건에 체크해주세요", Toast.LENGTH_SHORT).show();
                }
                if ((cardNumber.getText().toString().length() != 19) || (month <= 0 || month >= 13) || (year <= 15 || year >= 99) || (!cb.isChecked())) {
                    break;
                }
                if(cardEmail.getText().toString().isEmpty()) {
                    cardEmail.setText("");
                }

                // When InsertCardCheck returns true for idTemp, the typed values are handed back
                // through cardVO without inserting; otherwise they are inserted first, and the
                // dialog closes only if InsertCard succeeds.
                if(mDb.InsertCardCheck(idTemp)) {
                    cardVO.setCardName(cardName.getText().toString());
                    cardVO.setCardNumber(cardNumber.getText().toString());
                    cardVO.setCardMonth(cardMonth.getText().toString());
                    cardVO.setCardYear(cardYear.getText().toString());
                    cardVO.setCardEmail(cardEmail.getText().toString());

                    setCancel(true);
                    dismiss();
                } else {
                    cardVO.setCardName(cardName.getText().toString());
                    cardVO.setCardNumber(cardNumber.getText().toString());
                    cardVO.setCardMonth(cardMonth.getText().toString());
                    cardVO.setCardYear(cardYear.getText().toString());
                    cardVO.setCardEmail(cardEmail.getText().toString());

                    if (mDb.InsertCard(cardVO)) {
                        setCancel(true);
                        dismiss();
                    } else {
                        Toast.makeText(mCtx, "다시 시도해주세요", Toast.LENGTH_SHORT).show();
                        // A failed insert clears every field, so the card has to be typed again.
                        cardInit();
                    }
                }
                break;
            case R.id.card_cancel:
                mDb.close();
                this.dismiss();
                break;
            case R.id.card_delete:
                // Removes the row for idTemp, the saved card currently shown; the spinner shows
                // this button for saved cards and hides it for the placeholder.
                mDb.deleteCard(idTemp);
                Toast.makeText(mCtx, "카드내역을 삭제하였습니다", Toast.LENGTH_SHORT).show();

                this.dismiss();
                break;
            case R.id.card_check_text:
                if(cb.isChecked()) {
                    cb.setChecked(false);
                } else {
                    cb.setChecked(true);
                }
                break;
        }
    }

    /**
     * Empties all five fields; it runs when the placeholder is chosen and after a failed insert.
     */
    private void cardInit() {
        cardName.setText("");
        cardNumber.setText("");
        cardMonth.setText("");
        cardYear.setText("");
        cardEmail.setText("");
    }
}
