/*
 * Lets the user find a place by typed text and store it in the local database as home or as a
 * bookmark. A search first tries address lookup and falls back to keyword lookup when nothing
 * matches. Results from either lookup go to a list dialog. Picking an entry with coordinates sets
 * lat, lng and isSearched and moves the map marker. The insert button then saves those values. The
 * map is obtained asynchronously into gmap, which the marker code depends on.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;
import kr.e777.daeriya.jang1004.kakao.AddressToGEOVO;
import kr.e777.daeriya.jang1004.kakao.KeywordVO;
import kr.e777.daeriya.jang1004.kakao.RetrofitServiceKakao;
import kr.e777.daeriya.jang1004.util.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks an arrival point by address or keyword search and saves it locally as home (type
 * HOMEUPDATE) or as a bookmark (type BOOKMARKINSERT), the types that AutoReceiptArriveSet sends.
 */
public class AutoReceiptArriveInsert extends AutoReceiptBase implements OnMapReadyCallback {

	private int searchType = 0;
	private EditText arriveEdit;
	private TextView arriveInsert;
	private GoogleMap gmap;
	private SupportMapFragment supportmap;
	
	/**
	 * Start as the saved current location and are replaced by the coordinates of the picked
	 * result; these strings are what gets saved.
	 */
	private String lat, lng;

	private JSONObject channelObj;

	private Dialog progressDialog = null;
	
	public String DAUM_COORDINATE = "https://apis.daum.net/local/geo/addr2coord?apikey=YOUR_DAUM_API_KEY&q=%s&output=json";
	public String QUERY_KEYWORD = "https://apis.daum.net/local/v1/search/keyword.json?apikey=YOUR_DAUM_API_KEY&query=%s&output=json";
	private AutoReceiptCustomDialog cDialog;
	
	/**
	 * Becomes true only when a result with coordinates is picked; saving requires it.
	 */
	private boolean isSearched = false;
	protected boolean check = false;
	
	private AutoDaeriLocationVO item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.auto_receipt_arrive_insert);
		
		arriveEdit = findViewById(R.id.arrive_insert_text);
		arriveInsert = findViewById(R.id.arrive_insert);
		arriveEdit.requestFocus();
		
		findViewById(R.id.arrive_search).setOnClickListener(this);
		arriveInsert.setOnClickListener(this);
		
		// Non-cancelable spinner shown while a search is running; each callback path dismisses it
		// when it ends the search.
		progressDialog= new Dialog(this, R.style.Dialog);
		progressDialog.setCancelable(false);
		progressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		if (getIntent().getExtras() != null){
			setInitialize();
		}
	}
	private void setInitialize(){
		searchType = getIntent().getExtras().getInt("type");
		String title_str = "";
		
		if(searchType==AutoReceiptArriveSet.HOMEUPDATE){
			title_str = getString(R.string.auto_receipt_at_home);
		} else if(searchType==AutoReceiptArriveSet.BOOKMARKINSERT){
			title_str = getString(R.string.auto_receipt_book_mark);
		}

		
		
		// Until a search result is picked, the marker and saved coordinates come from the stored
		// location preference.
		lat = String.valueOf(pref.getLocationLat());
		lng = String.valueOf(pref.getLocationLon());
		
		setTitle(title_str);
		supportmap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.auto_receipt_arrive_map);
		supportmap.getMapAsync(this);
		
		// Waits 300 ms so onMapReady has likely assigned gmap; if it has not, the
		// NullPointerException is caught and no initial marker is drawn.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					LatLng origin = new LatLng( Double.parseDouble(lat), Double.parseDouble(lng));
					gmap.addMarker(new MarkerOptions().position(origin));

					//지도 카메라  조정
					gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, 17.0F));
				} catch (NullPointerException e){
					e.printStackTrace();
				}
			}
		}, 300);
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gmap = googleMap;
	}

	public void onClick(View v) {
		super.onClick(v);
		
		AutoReceiptArriveVO mArriveVO = new AutoReceiptArriveVO();

		switch (v.getId()) {
		case R.id.arrive_search:
			if(arriveEdit.getText().toString().length() > 0)
				getCoordinate();
			else{
				Toast.makeText(mCtx, getString(R.string.auto_receipt_inform_point), Toast.LENGTH_LONG).show();
			}
			break;			
		case R.id.arrive_insert:
			// Both a picked result and non-empty text are needed; editing the text after picking
			// does not reset isSearched, so the typed text is saved with the picked coordinates.
			if(!isSearched || arriveEdit.getText().toString().length() == 0){
				Toast.makeText(mCtx, getString(R.string.auto_receipt_inform_point), Toast.LENGTH_LONG).show();
			}else{
				// finish only schedules closing, so the database work below still runs and its
				// toasts still appear.
				finish();
				if(searchType==AutoReceiptArriveSet.HOMEUPDATE){
					mArriveVO.setAddress(arriveEdit.getText().toString());
					mArriveVO.setLat(lat);
					mArriveVO.setLng(lng);
					// Arrival type "1" marks home and "2" (below) marks a bookmark.
					mArriveVO.setArrive_type("1");

					// Before inserting a new home, the first existing home row is deleted by its
					// id, quoted for use in the delete statement.
					if(mDb.SelectHome()!=null&&mDb.SelectHome().size()>0){
						String _del = "'"+mDb.SelectHome().get(0).get_id()+"'";
						mDb.deleteArrive(_del);
					}

					check = mDb.InsertArrive(mArriveVO);
					if(check) {
						Toast.makeText(mCtx, R.string.auto_receipt_home_success, Toast.LENGTH_LONG).show();
					} else Toast.makeText(mCtx, R.string.auto_receipt_home_fail, Toast.LENGTH_LONG).show();

				} else if(searchType==AutoReceiptArriveSet.BOOKMARKINSERT){
					mArriveVO.setAddress(arriveEdit.getText().toString());
					mArriveVO.setLat(lat);
					mArriveVO.setLng(lng);
					mArriveVO.setArrive_type("2");

					check = mDb.InsertArrive(mArriveVO);

					if(check){
						Toast.makeText(mCtx, R.string.auto_receipt_bookmark_success, Toast.LENGTH_LONG).show();
					} else Toast.makeText(mCtx, R.string.auto_receipt_bookmark_fail, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	/**
	 * Starts the two-step search; the keyword fallback reuses the Kakao service created here, so
	 * keyword must not run before this method.
	 */
	public void getCoordinate() {
		// UI 입력을 받고, 레트로핏 호출
		final String address = arriveEdit.getText().toString();
		if(TextUtils.isEmpty(address)){
			Utils.toastShowing(mCtx, getString(R.string.auto_receipt_toast_address_null));
			return;
		}
		progressDialog.show();
		
		retrofitServiceKakao = defaultRestClientKakao.getClient(RetrofitServiceKakao.class);
		retrofitServiceKakao.getInfoFromAddress(address,1,30).enqueue(new Callback<AddressToGEOVO>() {
			@Override
			public void onResponse(Call<AddressToGEOVO> call, Response<AddressToGEOVO> response) {
				if(response.isSuccessful()) {
					AddressToGEOVO addressVo = response.body();
					final ArrayList<AutoDaeriLocationVO> a = new ArrayList<>();
					int length = addressVo.documents.size();
					// With matches, each becomes a list entry titled by its address name plus the
					// building name when a road address is present; y is taken as latitude and x
					// as longitude.
					if(length != 0){
						for(int i = 0; i < length; i++){
							String place_name = addressVo.documents.get(i).addressName;
							String lat = addressVo.documents.get(i).y;
							String lng = addressVo.documents.get(i).x;
							if(addressVo.documents.get(i).roadAddress != null){
								String road_address = addressVo.documents.get(i).roadAddress.buildingName;
								place_name += " "+road_address;
							}
							AutoDaeriLocationVO vo = new AutoDaeriLocationVO();
							vo.setTitle(place_name);
							vo.setLat(lat);
							vo.setLon(lng);
							a.add(vo);
						}
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						showAddressListDialog(a);
					} else if(length == 0 ){
						keyword(address);
					}
				} else {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}
			@Override
			public void onFailure(Call<AddressToGEOVO> call, Throwable t) {
				Utils.toastShowing(mCtx, getString(R.string.network_error_retry));
				t.printStackTrace();
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});
	}
	
	AdapterView.OnItemClickListener locationOnItemClick= new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
				AutoDaeriLocationVO picked = (AutoDaeriLocationVO)parent.getAdapter().getItem(position) ;
				// The "not found" entry has no point to pick; it only closes the list.
				if (picked.getLat() == null) {
					cDialog.dismiss();
					return;
				}
				item = picked;
				isSearched = true;
				arriveEdit.setText(item.getTitle());
				// 저장 시 선택한 위치의 좌표를 사용
				lat = item.getLat();
				lng = item.getLng();
				// Earlier markers are not removed, so each pick adds another marker to the map.
				LatLng origin = new LatLng( Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng()));
				gmap.addMarker(new MarkerOptions().position(origin));
				gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, 17.0F));
				cDialog.dismiss();
			}
	};		

	/**
	 * A new dialog is built for every result set, and cDialog always refers to the latest one,
	 * which the item listener dismisses.
	 */
	private void showAddressListDialog(ArrayList<AutoDaeriLocationVO> a) {
		cDialog = new AutoReceiptCustomDialog(mCtx, a, locationOnItemClick);
		cDialog.show();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * The result is delivered through the callback; the return value is always 0.
	 */
	public int keyword(String address){

		retrofitServiceKakao.getInfoFromKeyword(address).enqueue(new Callback <KeywordVO> () {
			@Override
			public void onResponse(Call<KeywordVO> call, Response<KeywordVO> response) {
				final ArrayList<AutoDaeriLocationVO> aList = new ArrayList<>();
				// The "not found" entry gets a title but no coordinates, so picking it only closes
				// the dialog.
				AutoDaeriLocationVO vo_not_found = new AutoDaeriLocationVO();
				vo_not_found.setTitle(getString(R.string.not_found));
				vo_not_found.setType(1);
				if (response.isSuccessful()) {
					KeywordVO keywordVO = response.body();
					int length = keywordVO.documents.size();
					if(length == 0)  {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						aList.add(vo_not_found);
						showAddressListDialog(aList);
					} else {
						for(int i = 0; i < length; i++){
							String placeName = keywordVO.documents.get(i).placeName;
							String placeAddress = keywordVO.documents.get(i).addressName;
							String placeRoadAddress = keywordVO.documents.get(i).roadAddressName;
							String lat=keywordVO.documents.get(i).y;
							String lng=keywordVO.documents.get(i).x;
							AutoDaeriLocationVO vo_list = new AutoDaeriLocationVO();
							vo_list.setType(1);
							vo_list.setTitle(placeName);
							// The subtitle prefers the road address and falls back to the lot
							// address when the road one is empty.
							if(TextUtils.isEmpty(placeRoadAddress)){
								vo_list.setSubTitle(placeAddress);
							} else {
								vo_list.setSubTitle(placeRoadAddress);
							}
							vo_list.setLat(lat);
							vo_list.setLon(lng);
							aList.add(vo_list);
						}
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						showAddressListDialog(aList);
					}
				} else {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					aList.add(vo_not_found);
					showAddressListDialog(aList);
				}
			}
			@Override
			public void onFailure(Call<KeywordVO> call, Throwable t) {
				Utils.toastShowing(mCtx, getString(R.string.network_error_retry));
				t.printStackTrace();
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});
		return 0;
	}
}
