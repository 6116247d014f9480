package kr.e777.daeriya.jang1004.network;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The booking server. Both calls post the JSON that the screens build; the action comes from
 * the tag that DefaultRestClient is given.
 */
public interface RetrofitService {

    @FormUrlEncoded
    @POST("auto_receipt")
    Call<ResponseBody> getLatestList(@Field("data") String json);

    @FormUrlEncoded
    @POST("auto_receipt")
    Call<ResponseBody> getLatestDelete(@Field("data") String json);
}
