package kr.e777.daeriya.jang1004.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Builds the booking server's client. Each request carries the user agent and, as its "mode",
 * the tag that names the server action (AUTO_INSERT, AUTO_LOC_LIST, AUTO_LOC_UPDATE,
 * AUTO_LOC_DEL).
 */
public class DefaultRestClient<T> {

    /**
     * The booking server's address, a setting: by default the stand-in on this machine.
     */
    public static String baseUrl = "http://127.0.0.1:8777/";

    public T getClient(Class<? extends T> service, final String userAgent, final String tag) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request.newBuilder()
                        .header("User-Agent", userAgent)
                        .url(request.url().newBuilder().addQueryParameter("mode", tag).build())
                        .build());
            }
        }).build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).build().create(service);
    }
}
