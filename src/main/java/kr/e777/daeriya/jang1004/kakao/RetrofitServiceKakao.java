/*
 * Declares the place-search endpoints as GET calls; Retrofit builds them on
 * DefaultRestClientKakao's base address.
 */
package kr.e777.daeriya.jang1004.kakao;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The local-search service: places by address, and by keyword.
 */
public interface RetrofitServiceKakao {

    /**
     * page and size are sent as given; the answer maps onto AddressToGEOVO through snake_case
     * naming.
     */
    @GET("v2/local/search/address.json")
    Call<AddressToGEOVO> getInfoFromAddress(@Query("query") String query, @Query("page") int page, @Query("size") int size);

    @GET("v2/local/search/keyword.json")
    Call<KeywordVO> getInfoFromKeyword(@Query("query") String query);
}
