/*
 * Lets the user edit the expected charge of one auto-receipt entry in a dimmed dialog and sends
 * the new value to the server. The constructor takes the full amount string, and onCreate drops
 * its last three characters so the field shows thousands. The step buttons change that value by 1
 * or 5, with a floor of 10. Confirm posts the id, the amount and an "update" type. A successful
 * response stores the new thousands value in charge and sets cancel to true before dismissing, so
 * a dismiss listener can read getCancel and getCharge to see what changed.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import kr.e777.daeriya.jang1004.R;
import kr.e777.daeriya.jang1004.network.DefaultRestClient;
import kr.e777.daeriya.jang1004.network.RetrofitService;
import kr.e777.daeriya.jang1004.util.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AutoReceiptHistoryCustomDialog extends Dialog implements View.OnClickListener {
    private Context mCtx;
    private String id;
    /**
     * Holds the full amount string until onCreate trims it to thousands, and the edited thousands
     * text after a successful save.
     */
    private String charge;
    private String userAgent;
    /**
     * Stays false unless the update call gets a successful response. Callers use it to tell a
     * saved change from a plain close.
     */
    private Boolean cancel = false;
    private TextView expectationPayment;

    public AutoReceiptHistoryCustomDialog(Context context, String id, String charge, String userAgent) {

        // The translucent no-title theme lets the dimmed activity show around the dialog's layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mCtx = context;
        this.id = id;
        this.charge = charge;
        this.userAgent = userAgent;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public Boolean getCancel() {
        return cancel;
    }

    public void setCancel(Boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes as a whole, leaving only the dim
        // flag and its 0.8 amount set.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.auto_receipt_history_custom_dialog);

        findViewById(R.id.history_plus_max_money).setOnClickListener(this);
        findViewById(R.id.history_plus_min_money).setOnClickListener(this);
        findViewById(R.id.history_minus_max_money).setOnClickListener(this);
        findViewById(R.id.history_minus_min_money).setOnClickListener(this);
        findViewById(R.id.history_money_change_ok).setOnClickListener(this);
        findViewById(R.id.history_money_change_no).setOnClickListener(this);
        expectationPayment = findViewById(R.id.history_expectation_payment_edit);

        // Amount is shown in thousands of won
        charge = charge.substring(0,charge.length() - 3);

        expectationPayment.setText(charge);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.history_plus_max_money:{
                // Parses the shown thousands value, so adding 5 raises the charge by 5,000 won.
                // Text that is not an integer throws NumberFormatException here.
                int t = Integer.parseInt(expectationPayment.getText().toString());
                t = t + 5;
                expectationPayment.setText(Integer.toString(t));
                break;
            }
            case R.id.history_plus_min_money:{
                int t = Integer.parseInt(expectationPayment.getText().toString());
                t = t + 1;
                expectationPayment.setText(Integer.toString(t));
                break;
            }
            case R.id.history_minus_max_money:{
                int t = Integer.parseInt(expectationPayment.getText().toString());
                t = t - 5;
                // The floor is 10, which is 10,000 won. For example, 14 - 5 = 9 fails the check,
                // so the text stays at 14 and only the toast appears.
                if(t >= 10) {
                    expectationPayment.setText(Integer.toString(t));
                }else{
                    // The same warning toast is used by both minus buttons.
                    Toast.makeText(mCtx,"10000원이하를 선택하실 수 없습니다", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.history_minus_min_money:{
                int t = Integer.parseInt(expectationPayment.getText().toString());
                t = t - 1;
                if(t >= 10) {
                    expectationPayment.setText(Integer.toString(t));
                }else{
                    Toast.makeText(mCtx,"10000원이하를 선택하실 수 없습니다", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.history_money_change_ok:{
                // exp_charge is sent in the thousands unit shown on screen, for example "25"
                // rather than "25000".
                JSONObject json = new JSONObject();
                try {
                    json.put("id", id);
                    json.put("exp_charge", expectationPayment.getText().toString());
                    json.put("type", "update");
                } catch (JSONException e) {
                    // If a put fails, the partly filled object is still sent.
                    e.printStackTrace();
                }
                OnAutoReceipt(json);
                break;
            }
            case R.id.history_money_change_no:{
                this.dismiss();
                break;
            }
            default:
                break;
        }
    }
    private void OnAutoReceipt(JSONObject json) {
        // A new client is built for each request, using the stored user agent and the
        // "AUTO_LOC_UPDATE" tag. The JSON travels as a single string argument.
        RetrofitService rService = new DefaultRestClient<RetrofitService>().getClient(RetrofitService.class, userAgent, "AUTO_LOC_UPDATE");
        Call<ResponseBody> call = rService.getLatestList(json.toString());

        // enqueue runs the request asynchronously, and each branch below ends by dismissing the
        // dialog.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status saved nothing, so it takes the failure path.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {

                    Toast.makeText(mCtx, "수정되었습니다.\n감사합니다.", Toast.LENGTH_SHORT).show();
                    // Saves the thousands text. AutoReceiptHistoryDetail appends "000" to it when
                    // it rebuilds the screen.
                    setCharge(expectationPayment.getText().toString());
                    setCancel(true);
                    // Dismissing fires the caller's dismiss listener, which reads the charge and
                    // cancel values set just above.
                    AutoReceiptHistoryCustomDialog.this.dismiss();

                } catch (Exception e) {
                    Utils.toastShowing(mCtx, mCtx.getString(R.string.toast_error_showing));
                    e.printStackTrace();
                    AutoReceiptHistoryCustomDialog.this.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // cancel stays false on this path, so the caller keeps the previous charge.
                Utils.toastShowing(mCtx, mCtx.getString(R.string.toast_error_showing));
                t.printStackTrace();
                AutoReceiptHistoryCustomDialog.this.dismiss();
            }
        });
    }
}
