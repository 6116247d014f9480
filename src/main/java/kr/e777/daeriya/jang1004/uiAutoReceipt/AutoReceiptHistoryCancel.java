/*
 * Sends a cancellation for the request id given at construction when OK is pressed, then closes
 * the dialog whatever the outcome. The body {"id": id, "type": "cancel"} goes through
 * getLatestList on a client tagged "AUTO_LOC_UPDATE" with the caller's user agent. A success
 * status shows a confirmation toast and sets the cancel flag, while an error status or network
 * failure shows the error toast. The other button only dismisses.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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

/**
 * Confirmation for cancelling one request by id. getCancel() turns true once the server accepts.
 */
public class AutoReceiptHistoryCancel extends Dialog implements View.OnClickListener {

    private Context mCtx;
    private String id, userAgent;
    /**
     * Set to true only in the success path of onResponse, and read by the caller after the dialog
     * closes to learn whether the server accepted the cancel.
     */
    private Boolean cancel = false;

    public AutoReceiptHistoryCancel(Context context, String id, String userAgent) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mCtx = context;
        this.id = id;
        this.userAgent = userAgent;
    }

    public Boolean getCancel() {
        return cancel;
    }

    public void setCancel(Boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.auto_receipt_history_cancel);

        findViewById(R.id.history_no).setOnClickListener(this);
        findViewById(R.id.history_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_no:
                dismiss();
                break;
            case R.id.history_ok:
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put throws only for a null name or a non-finite number, so with these
                // literal names the catch does not run.
                try {
                    jsonObject.put("id", id);
                    jsonObject.put("type", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                OnAutoReceipt(jsonObject);
                break;
        }
    }

    private void OnAutoReceipt(JSONObject jsonObject) {
        DefaultRestClient<RetrofitService> defaultRestClient = new DefaultRestClient<>();
        RetrofitService retrofitService = defaultRestClient.getClient(RetrofitService.class, userAgent, "AUTO_LOC_UPDATE");
        // Uses the same getLatestList method as the history screen, here on a client created with
        // the tag "AUTO_LOC_UPDATE" and with the JSON text as its argument.
        Call<ResponseBody> request = retrofitService.getLatestList(jsonObject.toString());

        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status cancelled nothing, so it takes the failure path.
                if (!response.isSuccessful()) {
                    // Wrapping the response in an HttpException reuses the failure handler, so
                    // both paths show the toast, log and dismiss the same way.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The catch also dismisses, so every reply ends with the dialog closed.
                try {
                    Toast.makeText(mCtx, "취소되었습니다.\n감사합니다.", Toast.LENGTH_SHORT).show();
                    setCancel(true);
                    dismiss();
                } catch (Exception e) {
                    Utils.toastShowing(mCtx, mCtx.getString(R.string.toast_error_showing));
                    e.printStackTrace();
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.toastShowing(mCtx, mCtx.getString(R.string.toast_error_showing));
                t.printStackTrace();
                // Dismissing here leaves cancel false, which tells the caller that nothing was
                // cancelled.
                dismiss();
            }
        });
    }
}
