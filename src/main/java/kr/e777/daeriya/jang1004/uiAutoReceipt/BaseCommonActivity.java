/*
 * Sets up, in onCreate, the fields that every screen subclass uses, and closes the database in
 * onDestroy. A subclass must call super.onCreate before touching these fields, or it finds them
 * null.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kr.e777.daeriya.jang1004.db.DaeriyaDbAdapter;
import kr.e777.daeriya.jang1004.kakao.DefaultRestClientKakao;
import kr.e777.daeriya.jang1004.kakao.RetrofitServiceKakao;
import kr.e777.daeriya.jang1004.network.DefaultRestClient;
import kr.e777.daeriya.jang1004.network.RetrofitService;
import kr.e777.daeriya.jang1004.util.E777SharedPreferences;

/**
 * What every screen shares: itself as the context, the settings, an open database that closes
 * with the screen, and the clients of the booking server and the place search.
 */
public class BaseCommonActivity extends AppCompatActivity {

    protected Context mCtx;
    protected E777SharedPreferences pref;
    protected DaeriyaDbAdapter mDb;
    /**
     * Left null here; only the two client builders are made, because the booking client needs an
     * action tag chosen for each call.
     */
    protected RetrofitService retrofitService;
    protected DefaultRestClient<RetrofitService> defaultRestClient;
    protected RetrofitServiceKakao retrofitServiceKakao;
    protected DefaultRestClientKakao<RetrofitServiceKakao> defaultRestClientKakao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        pref = E777SharedPreferences.getInstance(this);
        // Opened once per screen and closed in onDestroy, so it must not be used after the screen
        // is destroyed.
        mDb = new DaeriyaDbAdapter(this).open();
        defaultRestClient = new DefaultRestClient<>();
        defaultRestClientKakao = new DefaultRestClientKakao<>();
    }

    @Override
    protected void onDestroy() {
        mDb.close();
        super.onDestroy();
    }

    /**
     * On a phone running Android 13 this gives the package name followed by " (Android 13)", a
     * value that fits the userAgent argument of DefaultRestClient.getClient.
     */
    public String getUserAgent() {
        return getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
