package kr.e777.daeriya.jang1004.kakao;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the local-search client. Its JSON names are snake_case (address_name, road_address).
 */
public class DefaultRestClientKakao<T> {

    /**
     * The local-search service's address, a setting: by default the stand-in on this machine.
     */
    public static String baseUrl = "http://127.0.0.1:8777/";

    public T getClient(Class<? extends T> service) {
        GsonBuilder gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson.create())).build().create(service);
    }
}
