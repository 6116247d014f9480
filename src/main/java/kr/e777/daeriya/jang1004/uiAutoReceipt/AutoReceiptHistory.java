/*
 * Screen that lists the user's past requests, built on AutoReceiptBase, whose content area, title,
 * REST client and context it uses. OnGetUsedList sends an empty JSON object on a client tagged
 * "AUTO_LOC_LIST". When the reply arrives, it maps each item of the reply's "list" array to an
 * AutoReceiptUsedVO and sets a new adapter on the list view. The fetch runs from onCreate and
 * again from every onResume, so returning to the screen reloads it.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;
import kr.e777.daeriya.jang1004.network.RetrofitService;
import kr.e777.daeriya.jang1004.util.Utils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoReceiptHistory extends AutoReceiptBase {

    private ListView mList;
    private AutoReceiptUsedListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.auto_receipt_history_list);
        setTitle(getString(R.string.auto_receipt_history));

        mList = findViewById(R.id.arrive_listview);
        OnGetUsedList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OnGetUsedList();
    }

    /**
     * Adds nothing to the click handling of AutoReceiptBase.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void OnGetUsedList() {

        retrofitService = defaultRestClient.getClient(RetrofitService.class, getUserAgent(), "AUTO_LOC_LIST");
        Call<ResponseBody> request = retrofitService.getLatestList("{}");

        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ArrayList<AutoReceiptUsedVO> list = new ArrayList<>();
                    // A reply whose text has no "list" still gets a new, empty adapter, which
                    // clears the rows shown before; an error status leaves body() null, and the
                    // catch below shows the error toast.
                    String responseJSON = response.body().string();

                    if (responseJSON.contains("list")) {
                        JSONObject jsonObject = new JSONObject(responseJSON);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            AutoReceiptUsedVO vo = new AutoReceiptUsedVO();
                            vo.setId(json.getString("id"));
                            vo.setState(json.getString("reg_type"));

                            // reg_date is split on a space into date and time, so "YYYY-MM-DD
                            // hh:mm" becomes date "YYYY.MM.DD" and time "hh:mm"; a value without a
                            // space makes regDate[1] throw, and the whole reply ends in the error
                            // toast.
                            String[] regDate = json.getString("reg_date").split(" ");
                            String date = regDate[0].replace("-", ".");

                            vo.setDate(date);
                            vo.setTime(regDate[1]);
                            vo.setStartPoint(json.getString("addr_start"));
                            vo.setArrivePoint(json.getString("addr_stop"));
                            vo.setPayment(json.getString("exp_charge"));

                            list.add(vo);
                        }
                    }

                    // Any missing key or parse error throws before this point, so no new rows are
                    // shown and the previous adapter stays in place.
                    mAdapter = new AutoReceiptUsedListAdapter(mCtx, list);
                    mList.setAdapter(mAdapter);
                } catch (Exception e) {
                    Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
            }
        });
    }
}
