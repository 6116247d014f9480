/*
 * Shows one auto-receipt history record passed in the "data" extra as a comma-separated string,
 * and offers buttons to change its charge or cancel it. setInitialize fills the views from that
 * string and runs again each time the charge dialog is dismissed. On those later runs it takes the
 * saved amount from the dialog, or keeps the amount it showed before. If the cancel dialog reports
 * getCancel() as true, the activity finishes.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptHistoryDetail extends AutoReceiptBase
{
    private TextView stateText;
    private TextView dateText;
    private TextView timeText;
    private TextView startText;
    private TextView arriveText;
    private TextView paymentText;
    private LinearLayout historySet;
    /**
     * Stays null until the change button is first pressed; setInitialize uses this to tell its
     * first run from a rerun after the dialog closes.
     */
    public AutoReceiptHistoryCustomDialog dialog = null;
    public AutoReceiptHistoryCancel cDialog = null;
    private String id;
    /**
     * The full amount string currently shown, which is passed to the next charge dialog.
     */
    private String charge;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContent(R.layout.auto_receipt_history_detail);
        setTitle(getString(R.string.auto_receipt_history));


        stateText = findViewById(R.id.history_detail_state);
        dateText = findViewById(R.id.history_detail_date);
        timeText = findViewById(R.id.history_detail_time);
        startText = findViewById(R.id.history_detail_start);
        arriveText = findViewById(R.id.history_detail_arrive);
        paymentText = findViewById(R.id.history_detail_price);

        historySet = findViewById(R.id.history_set);

        findViewById(R.id.history_money_change).setOnClickListener(this);
        findViewById(R.id.history_cancel).setOnClickListener(this);

        // Without extras the views are left empty and id and charge stay null.
        if(getIntent().getExtras() != null){
            setInitialize();
        }
    }

    private void setInitialize() {
        String result = getIntent().getExtras().getString("data");

        // Expected field order: id, state, date, time, start, arrive, charge. Strings with fewer
        // than seven fields change nothing.
        String[] results = result.split(",");
        if(results.length >= 7) {
            id = results[0];
            String stateTxt = "";
            // Only "ready" leaves the change and cancel buttons visible. An unknown state shows
            // empty text and leaves the visibility unchanged.
            if(results[1].equals("complete")){
                stateTxt = getString(R.string.auto_receipt_complete);
                historySet.setVisibility(View.GONE);
            }else if(results[1].equals("cancel")){
                stateTxt = getString(R.string.str_cancel);
                historySet.setVisibility(View.GONE);
            }else if(results[1].equals("ready")){
                stateTxt = getString(R.string.auto_receipt_receipt);
                historySet.setVisibility(View.VISIBLE);
            }else if(results[1].equals("stay")){
                stateTxt = getString(R.string.auto_receipt_stay);
                historySet.setVisibility(View.GONE);
            }
            stateText.setText(stateTxt);
            dateText.setText(results[2]);
            timeText.setText(results[3]);
            startText.setText(results[4]);
            arriveText.setText(results[5]);
            // The intent still carries the original amount, so on a rerun the value comes from the
            // dialog instead.
            if(dialog != null) {
                if (dialog.getCancel()) {
                    // The dialog stores thousands, so "27" becomes "27000".
                    results[6] = dialog.getCharge() + "000";
                } else {
                    // A dialog closed without saving keeps the charge shown before it opened.
                    results[6] = charge;
                }
            }
            charge = results[6];
            // Insert thousands separators
            String paymentTxt = "";
            int k = 1;
            // Walks the digits from the right and puts a comma before every third one, except at
            // the start. For "25000": 0, 00, ",000", "5,000", "25,000". For "100000", i is 0 at
            // the sixth digit, so the result is "100,000" with no leading comma.
            for(int i = results[6].length() - 1; i > -1; i--){
                if((k % 3) == 0 && i < (results[6].length() - 1) && i > 0){
                    paymentTxt = "," + results[6].charAt(i) + paymentTxt;
                }else{
                    paymentTxt = results[6].charAt(i) + paymentTxt;
                }
                k++;
            }
            paymentText.setText(paymentTxt + "원");
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click before the buttons here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.history_money_change:{
                dialog = new AutoReceiptHistoryCustomDialog(mCtx ,id, charge , getUserAgent());
                dialog.show();
                // The listener is attached after show(); when the dialog is dismissed,
                // setInitialize rebuilds the screen using the dialog's result.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setInitialize();
                    }

                });
                break;
            }
            case R.id.history_cancel: {
                cDialog = new AutoReceiptHistoryCancel(mCtx ,id, getUserAgent());
                cDialog.show();
                cDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only a cancel dialog whose getCancel() is true closes this screen. Any
                        // other dismissal leaves the record shown.
                        if(cDialog.getCancel()){
                            finish();
                        }
                    }

                });
                break;
            }
        }
    }
}
