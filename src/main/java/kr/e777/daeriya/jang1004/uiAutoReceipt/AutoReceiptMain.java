/*
 * Collects an auto-receipt request: a start point, an optional waypoint and a destination picked
 * on a map screen, an expected fare changed by step buttons, and card or cash payment. It posts
 * them as one JSON string and opens the history screen on success. onCreate wires the buttons,
 * starts location listening and at once opens the map for the start point. Each map result fills a
 * point and recomputes the straight-line distance. Location fixes are saved in pref and reused as
 * the map's initial position; listening stops after the first fix under 2000 m accuracy or when
 * the screen is destroyed. A card submission goes out only when the card dialog's getCancel()
 * reports true.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import kr.e777.daeriya.jang1004.R;
import kr.e777.daeriya.jang1004.network.RetrofitService;
import kr.e777.daeriya.jang1004.util.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/*
1. 자동영수증 사용자 항목
 - 출발지, 목적지 [필수]
 - 경유지 (X 없어도 됨)
 - 예상금액 [필수]
 - 결제우형(카드 / 현금) [필수]
 - 카드일 경우 카드정보 [필수]
*/
public class AutoReceiptMain extends AutoReceiptBase {
    /**
     * These point codes serve as the request code, as the map screen's "type" extra and as the
     * result code that onActivityResult switches on, so they must stay distinct from
     * RESULT_CANCELED, which is handled as a start point.
     */
    public  static final int START_POINT = 1000    ;
    public  static final int MIDDLE_POINT = 1001   ;
    public  static final int END_POINT = 1002      ;
    /**
     * Card is the default payment type, so a user who never taps either button submits as card and
     * needs card data.
     */
    private boolean isCard=true ;
    /**
     * Coordinates of the start, waypoint and destination. A value of 0 means not chosen yet, which
     * calculateDistance checks, so a point lying exactly on the equator or the prime meridian
     * counts as unset.
     */
    private double sLat=0 ;
    private double sLng=0 ;
    private double mLat=0 ;
    private double mLng=0 ;
    private double eLat=0 ;
    private double eLng=0 ;

    private TextView distanceText ;
    private TextView cardBtn ;
    private TextView cashBtn ;
    private TextView startPointText ;
    private TextView middlePointText ;
    private TextView endPointText ;
    private TextView expectationPayment ;
    /**
     * All three search buttons reuse one intent. Each button overwrites the type, lat and lng
     * extras before launching, so no stale value from an earlier search remains.
     */
    private Intent intent ;
    public AutoReceiptCard cardDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContent( R.layout.auto_receipt_activity_main );
        setTitle( getString( R.string.auto_receipt ) );

        distanceText = findViewById( R.id.expectation_distance_text );
        cardBtn = findViewById( R.id.payment_type_card );
        cashBtn = findViewById( R.id.payment_type_cash );
        startPointText = findViewById( R.id.start_point_text );
        middlePointText = findViewById( R.id.middle_point_text );
        endPointText = findViewById( R.id.end_point_text );
        expectationPayment = findViewById( R.id.expectation_payment_edit );


        cardBtn.setOnClickListener( this );
        cashBtn.setOnClickListener( this );
        findViewById( R.id.search_start_point_btn ).setOnClickListener( this );
        findViewById( R.id.search_middle_point_btn ).setOnClickListener( this );
        findViewById( R.id.search_end_point_btn ).setOnClickListener( this );
        findViewById( R.id.submit_auto_receipt_btn ).setOnClickListener( this );
        findViewById( R.id.cancel_btn ).setOnClickListener( this );

        findViewById( R.id.plus_max_money ).setOnClickListener( this );
        findViewById( R.id.plus_min_money ).setOnClickListener( this );
        findViewById( R.id.minus_max_money ).setOnClickListener( this );
        findViewById( R.id.minus_min_money ).setOnClickListener( this );

        // When either provider is off, a dialog offers the settings screen and no listener is
        // registered here.
        if (chkGpsService()) {
            setLocationProvider();
        }

        // Opens the map for the start point at once. The lat/lng passed are the last values saved
        // in pref, since no new fix can have arrived this early.
        intent = new Intent(mCtx, AutoReceiptMap.class) ;
        intent.putExtra( "type" , START_POINT );
        intent.putExtra( "lat" , String.valueOf( pref.getLocationLat() ) );
        intent.putExtra( "lng" , String.valueOf( pref.getLocationLon() ) );
        startActivityForResult( intent , START_POINT );
    }

    @Override
    public void onClick(View v) {
        super.onClick( v );
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish() ;
                break;
            case R.id.payment_type_card:
                isCard = true ;
                changePaymentType() ;
                // The dialog is recreated on each tap, replacing the earlier instance that
                // submission reads. Its dismiss closes the dialog's mDb handle.
                cardDialog = new AutoReceiptCard( mCtx );
                cardDialog.show() ;
                cardDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cardDialog.mDb.close();
                    }
                });
                break;
            case R.id.payment_type_cash:
                isCard = false ;
                changePaymentType() ;
                break;
            case R.id.search_start_point_btn :
                intent.putExtra( "type" , START_POINT);
                intent.putExtra( "lat" , String.valueOf( pref.getLocationLat() ) );
                intent.putExtra( "lng" , String.valueOf( pref.getLocationLon() ) );
                startActivityForResult( intent , START_POINT);
                break;
            case R.id.search_middle_point_btn :
                intent.putExtra( "type" , MIDDLE_POINT);
                intent.putExtra( "lat" , String.valueOf( pref.getLocationLat() ) );
                intent.putExtra( "lng" , String.valueOf( pref.getLocationLon() ) );
                startActivityForResult( intent , MIDDLE_POINT);
                break;
            case R.id.search_end_point_btn :
                intent.putExtra( "type" , END_POINT);
                intent.putExtra( "lat" , String.valueOf( pref.getLocationLat() ) );
                intent.putExtra( "lng" , String.valueOf( pref.getLocationLon() ) );
                startActivityForResult( intent , END_POINT);
                break;
            case R.id.submit_auto_receipt_btn:
                // Checks run in order: the fare first, then the start and destination, where the
                // placeholder string counts as unset just like empty text.
                if (expectationPayment.getText().toString().isEmpty()) {
                    Toast.makeText( mCtx, getString(R.string.auto_receipt_toast_paymnet_null) ,Toast.LENGTH_LONG ).show();
                } else if (startPointText.getText().toString().isEmpty() || startPointText.getText().toString().equals( getString(R.string.auto_receipt_start_setting) ) || endPointText.getText().toString().isEmpty() || endPointText.getText().toString().equals( getString(R.string.auto_receipt_end_setting) )) {
                    Toast.makeText( mCtx, getString(R.string.auto_receipt_toast_point_null),Toast.LENGTH_LONG ).show();
                } else {
                    // With cash, one is made here only so cardDialog is not null. With card chosen
                    // but the dialog never opened (card is the default), setCancel(false) makes
                    // the next check fail, and the card-info toast appears.
                    if(cardDialog == null) {
                        cardDialog = new AutoReceiptCard( mCtx );
                        cardDialog.setCancel( false ) ;
                    }
                    if( (isCard && cardDialog.getCancel() == true ) || !isCard) {
                        JSONObject mObject = new JSONObject() ;
                        try {
                            mObject.put( "addr_start" , startPointText.getText().toString() ) ;
                            // The waypoint key is sent only when a waypoint was picked, judged by
                            // its placeholder text. Only the destination carries coordinates; the
                            // start and waypoint go as address text.
                            if (!middlePointText.getText().toString().equals( getString(R.string.auto_receipt_middle_setting) )) {
                                mObject.put( "addr_pass" , middlePointText.getText().toString() ) ;
                            }
                            mObject.put( "addr_stop" , endPointText.getText().toString() ) ;
                            mObject.put( "addr_stop_lat" , eLat ) ;
                            mObject.put( "addr_stop_lng" , eLng ) ;
                            // The distance goes as the displayed text written by
                            // calculateDistance, in whole kilometres.
                            mObject.put( "exp_distance" , distanceText.getText().toString() ) ;
                            mObject.put( "exp_charge" , expectationPayment.getText().toString() ) ;
                            mObject.put( "charge_type" , (isCard) ? "card" : "cash" ) ;
                            if (isCard) {
                                mObject.put( "card_number" , cardDialog.getAutoReceiptCardVO().getCardNumber() ) ;
                                mObject.put( "card_month" , cardDialog.getAutoReceiptCardVO().getCardMonth() ) ;
                                mObject.put( "card_year" , cardDialog.getAutoReceiptCardVO().getCardYear() ) ;
                            }
                        } catch (JSONException e) {
                            // A JSONException is only printed; the request below is still sent
                            // with the keys put so far.
                            e.printStackTrace();
                        }
                        OnAutoReceipt( mObject ) ;
                    } else {
                        Toast.makeText( mCtx, "카드정보를 입력해주세요", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.plus_max_money:
                // An empty field only asks for the fare; its number input type keeps other text
                // out. The plus buttons have no upper limit.
                if (isPaymentEmpty()) break;
                // The plus buttons step by 5 or 1 from the current number, so 12 becomes 17 or 13.
                int plusMax = Integer.parseInt( expectationPayment.getText().toString() )+5 ;
                expectationPayment.setText( Integer.toString( plusMax ) );
                break;

            case R.id.plus_min_money:
                if (isPaymentEmpty()) break;
                int plusMin = Integer.parseInt( expectationPayment.getText().toString() ) +1 ;
                expectationPayment.setText( Integer.toString( plusMin ) );
                break;

            case R.id.minus_max_money:
                if (isPaymentEmpty()) break;
                // Lowering is refused when the result would fall under 10. From 14, -5 gives 9, so
                // the toast shows and the field keeps 14; from 15 the field becomes 10.
                int minusMax = Integer.parseInt( expectationPayment.getText().toString() ) -5 ;
                if (minusMax >= 10) {
                    expectationPayment.setText( Integer.toString( minusMax ) );
                } else {
                    Toast.makeText( mCtx, "10000원이하를 선택하실 수 없습니다", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.minus_min_money:
                if (isPaymentEmpty()) break;
                // From 10, -1 gives 9 and is refused, so 10 is the lowest value the minus buttons
                // leave in the field.
                int minusMin = Integer.parseInt( expectationPayment.getText().toString() ) -1 ;
                if (minusMin >= 10) {
                    expectationPayment.setText( Integer.toString( minusMin ) );
                } else {
                    Toast.makeText( mCtx, "10000원이하를 선택하실 수 없습니다", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    // The fare buttons step from the number in the field, so an empty field gets the submit's toast.
    private boolean isPaymentEmpty() {
        if (!expectationPayment.getText().toString().isEmpty()) return false;
        Toast.makeText( mCtx, getString(R.string.auto_receipt_toast_paymnet_null) ,Toast.LENGTH_LONG ).show();
        return true;
    }

    /**
     * Gives the selected type the blue background and white text, and greys out the other.
     */
    private void changePaymentType() {
        cardBtn.setBackgroundResource( (isCard) ? R.drawable.main_bt_blue : R.drawable.main_bt_g );
        cardBtn.setTextColor( (isCard) ? Color.WHITE : Color.parseColor( "#dcdcdc" ) );
        cashBtn.setBackgroundResource( (isCard) ? R.drawable.main_bt_g : R.drawable.main_bt_blue );
        cashBtn.setTextColor( (isCard) ? Color.parseColor( "#dcdcdc" ) : Color.WHITE );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // The location settings screen answers RESULT_CANCELED, so coming back from it, or any
        // canceled result, registers the location listeners again.
        if (resultCode == RESULT_CANCELED) {
            setLocationProvider() ;
        }
        // the map screen reports the chosen point type as its result code
        switch (resultCode) {
            // A canceled result that carries extras is treated as a start point. Without extras,
            // only the listener re-registration above happens.
            case RESULT_CANCELED :
            case START_POINT :
                // When no extras come back, the previous point and distance stay unchanged.
                if (data!=null && data.getExtras() != null) {
                    startPointText.setText( data.getExtras().getString( "location" ) );
                    sLat = data.getExtras().getDouble( "lat" );
                    sLng = data.getExtras().getDouble( "lng" );
                    calculateDistance();
                }
                break;
            case MIDDLE_POINT :
                if (data!=null && data.getExtras() != null) {
                    middlePointText.setText( data.getExtras().getString( "location" ) );
                    mLat = data.getExtras().getDouble( "lat" );
                    mLng = data.getExtras().getDouble( "lng" );
                    calculateDistance();
                }
                break;
            case END_POINT :
                if (data!=null && data.getExtras() != null) {
                    endPointText.setText( data.getExtras().getString( "location" ) );
                    eLat = data.getExtras().getDouble( "lat" );
                    eLng = data.getExtras().getDouble( "lng" );
                    calculateDistance();
                }
                break;
        }
    }

    // 출발지(경유지)와 목적지 사이의 직선거리(km)
    private void calculateDistance() {
        // Runs only once the start and destination are both set. A waypoint picked first leaves
        // the distance text as it was until they are.
        if (sLat != 0 && sLng != 0 && eLat != 0 && eLng != 0) {
            Location sLocation = new Location( "point A" );
            Location mLocation = new Location( "point B" );
            Location eLocation = new Location( "point C" );

            sLocation.setLatitude( sLat );
            sLocation.setLongitude( sLng );

            eLocation.setLatitude( eLat );
            eLocation.setLongitude( eLng );

            double distance = 0 ;
            // With a waypoint, the route is two straight legs, start to waypoint plus waypoint to
            // destination; otherwise it is one leg.
            if (mLat != 0 && mLng != 0) {
                mLocation.setLatitude( mLat );
                mLocation.setLongitude( mLng );
                distance = (double) sLocation.distanceTo( mLocation ) + (double) mLocation.distanceTo( eLocation ) ;
            } else {
                distance = sLocation.distanceTo( eLocation );
            }
            // distanceTo gives metres, and dividing by 1000 then casting truncates, so 12,800 m
            // shows as 12 and anything under 1000 m shows as 0.
            int km = (int)(distance / 1000);
            distanceText.setText( ""+km );
        }
    }

    // GPS 기능 체크
    private boolean chkGpsService() {
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Returns true only when both the GPS and network providers are on. The settings screen
        // here is started without a result, so returning from it does not re-register listeners
        // through onActivityResult.
        if (!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) || !(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setMessage(R.string.msg_location_check01);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton(R.string.str_cancel, null).show();
            return  false;
        } else {
            return  true;
        }
    }

    // GPS 기능 리스너 등록
    private LocationManager locationManager;

    private void setLocationProvider() {
        // 리스너 등록
        // 위치정보 받기위한 LocationManger 객체
        locationManager = (LocationManager) mCtx.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // 정확도
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 전원 소비량
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 고도, 방향에 대한 정보를 얻을 것인지
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        // 속도, 어느정도의 돈이 들것인지
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        // Picks the best enabled provider matching the coarse, low-power criteria; the result is
        // null when none is enabled.
        String provider = locationManager.getBestProvider(criteria, true);

        if (provider != null) {
            // Without either location permission, the method returns before any registration,
            // including the GPS listener below.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Updates are requested with zero minimum time and distance, so every fix reaches
            // getLastLocation until removeLocationUpdate runs.
            locationManager.requestLocationUpdates(provider, 0, 0, mBestLocationListener);
            locationManager.requestLocationUpdates(provider, 0, 0, mBestLocationListener);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setTitle("타이틀");
            builder.setMessage("내용");
            builder.setPositiveButton("위치설정", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 0, with the settings screen's canceled result, lands in
                    // onActivityResult's RESULT_CANCELED branch, which calls this method again.
                    startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);
                }
            });
            builder.setNegativeButton(R.string.str_cancel,null).show();
        }
        // The GPS listener is registered in addition to the best-provider one. Both are
        // MapLocationListener instances feeding the same getLastLocation, and each is removed
        // separately.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGpsLocationListener);
        }

    }

    /* CurrentLocation */
    private final MapLocationListener mBestLocationListener = new MapLocationListener() ;

    /* GPSLocation */
    private final MapLocationListener mGpsLocationListener = new MapLocationListener() ;

    /* 위치리스너 */
    private class MapLocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            getLastLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

    }

    /* 위치정보 가져옴 */
    private void getLastLocation(Location location) {
        // Every fix overwrites the saved position that the map screen receives next. Accuracy is a
        // radius in metres, so a 2500 m fix is saved and listening goes on, while a 40 m fix is
        // saved and stops both listeners.
        if (location != null) {
            try {
                pref.setLocationLat( location.getLatitude() );
                pref.setLocationLon( location.getLongitude() );

                if (location.getAccuracy() < 2000.0f) {
                    removeLocationUpdate();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println( "code : 02" );
        }
    }
    // A screen closed before an accurate fix stops listening here.
    @Override
    protected void onDestroy() {
        removeLocationUpdate();
        super.onDestroy();
    }

    // 리스너 제거
    private void removeLocationUpdate() {
        // Nulling the manager turns later calls into no-ops, so the accuracy stop and onDestroy
        // can both run without removing the listeners twice.
        if (locationManager != null) {
            locationManager.removeUpdates(mGpsLocationListener);
            locationManager.removeUpdates(mBestLocationListener);
            locationManager = null;
        }
    }
    private void OnAutoReceipt(final JSONObject mObject) {
        // The service is built for each submission with the "AUTO_INSERT" tag. The JSON goes as
        // one string argument, and the call runs asynchronously, so its callbacks arrive after the
        // button handler has returned.
        retrofitService = defaultRestClient.getClient(RetrofitService.class,   getUserAgent(), "AUTO_INSERT");
        retrofitService.getLatestDelete(mObject.toString() ).enqueue( new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP status the server returns; an error
                // status accepted nothing, so it takes the failure path and the form stays.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    Toast.makeText(
                            mCtx,
                            "접수되었습니다.\n감사합니다.",
                            Toast.LENGTH_LONG).show();
                    // On success, this form closes before the history screen opens, so pressing
                    // back on the history screen does not return here.
                    finish();
                    Intent intent = new Intent(mCtx, AutoReceiptHistory.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors end here with a generic toast, and so do error statuses through
                // the forward above. The form stays filled so the user can submit again.
                Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
            }
        });
    }
}
