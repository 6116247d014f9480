/*
 * Lets the user choose one trip point on a map and hands it back to the calling screen as
 * "location", "lat" and "lng" extras, with the point type it was opened with as the result code.
 * Each camera move reverse-geocodes the camera target into the address label and into selectLat
 * and selectLng, which the select and submit buttons later return through a second geocoding task.
 * A typed query goes to retrofitServiceKakao's address search, falling back to its keyword search
 * when no address matches, and the hits are shown in a dialog whose pick moves the camera and is
 * kept for submit. The point can also come from the stored home row or be relayed from
 * AutoReceiptArrive's recent and bookmark lists.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.e777.daeriya.jang1004.R;
import kr.e777.daeriya.jang1004.kakao.AddressToGEOVO;
import kr.e777.daeriya.jang1004.kakao.KeywordVO;
import kr.e777.daeriya.jang1004.kakao.RetrofitServiceKakao;
import kr.e777.daeriya.jang1004.util.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoReceiptMap extends AutoReceiptBase implements OnMapReadyCallback {
	
	/**
	 * These codes serve two roles: the request codes for AutoReceiptArrive, and the result codes
	 * checked in onActivityResult. The "type" extra read in setInitialize is one of
	 * AutoReceiptMain's point types.
	 */
	public static final int LATELY = 1000;
	
	public static final int HOME = 1001;
	
	public static final int BOOKMARK = 1002;
	
	/**
	 * Sent back as the result code by every setResult here, so the caller learns which point was
	 * chosen; stays 0 when the screen is opened without extras.
	 */
	private int searchType = 0;
	
	private SupportMapFragment supportmap;
	private GoogleMap gmap;
	private LinearLayout destinationSelectLayer;
	private TextView map_my_addr;
	private TextView mapSubmit;
	private EditText pointEdit;
	private AutoReceiptCustomDialog cDialog;
	/**
	 * The entry last picked from the search list; submit returns it only while pointEdit still
	 * holds text.
	 */
	private AutoDaeriLocationVO item;
	private ImageView flag;
	private Geocoder geoCoder;
	/**
	 * Strings from the extras for the first camera position; if either is missing, parseDouble
	 * throws NullPointerException, which the runnable catches, leaving the camera unmoved and no
	 * camera listener set.
	 */
	private String lat;
	private String lng;
	/**
	 * Written by CameraChangedAsynkTask off the main thread and read by onClick; both are 0.0
	 * until a lookup for a camera position succeeds.
	 */
	private double selectLat;
	private double selectLng;
	/**
	 * Built once in onCreate as a non-cancelable spinner; every response and failure path of the
	 * searches dismisses it, and so does onPause.
	 */
	private Dialog progressDialog = null;

	public String DAUM_COORDINATE = "https://apis.daum.net/local/geo/addr2coord?"
			+ "apikey=YOUR_DAUM_API_KEY&q=%s&output=json";

	public String QUERY_KEYWORD = "https://apis.daum.net/local/v1/search/keyword.json?"
			+ "apikey=YOUR_DAUM_API_KEY&query=%s&output=json";

	private JSONObject channelObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.auto_receipt_activity_map);

		map_my_addr = findViewById(R.id.map_my_addr);
		// Uses the default locale and serves only the live address label; the returned address
		// comes from a Korean-locale Geocoder in GetGeoCodeToAddressAsynkTask.
		geoCoder = new Geocoder(this);
		findViewById(R.id.map_select).setOnClickListener(this);
		destinationSelectLayer = findViewById(R.id.destination_select_layer);
		flag = findViewById(R.id.start_flag);
		pointEdit = findViewById(R.id.point_edit);
		mapSubmit = findViewById(R.id.map_submit);
		findViewById(R.id.search_point_btn).setOnClickListener(this);
		findViewById(R.id.latest_btn).setOnClickListener(this);
		findViewById(R.id.home_btn).setOnClickListener(this);
		findViewById(R.id.book_mark_btn).setOnClickListener(this);
		mapSubmit.setOnClickListener(this);

		progressDialog = new Dialog(this, R.style.Dialog);
		progressDialog.setCancelable(false);
		progressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Without extras setInitialize never runs, so no map is requested, no camera listener
		// exists and searchType stays 0.
		if (getIntent().getExtras() != null) {
			setInitialize();
		}
	}

	private void setInitialize() {
		String title = "";
		// getInt yields 0 for a missing "type", which matches none of the branches and leaves the
		// title empty.
		searchType = getIntent().getExtras().getInt("type");
		// Each point type picks its flag icon; the destination layer is hidden for the start point
		// and ends up visible for the middle and end points.
		if (searchType == AutoReceiptMain.START_POINT) {
			title = getString(R.string.auto_receipt_start);
			flag.setImageResource(R.drawable.sub_icon_flag_start);
			destinationSelectLayer.setVisibility(View.GONE);
		} else if (searchType == AutoReceiptMain.MIDDLE_POINT) {
			title = getString(R.string.auto_receipt_middle);
			flag.setImageResource(R.drawable.sub_icon_flag_spot);
			destinationSelectLayer.setVisibility(View.GONE);
			destinationSelectLayer.setVisibility(View.VISIBLE);
		} else if (searchType == AutoReceiptMain.END_POINT) {
			title = getString(R.string.auto_receipt_end);
			flag.setImageResource(R.drawable.sub_icon_flag_end);
			destinationSelectLayer.setVisibility(View.VISIBLE);
		}
		lat = getIntent().getExtras().getString("lat");
		lng = getIntent().getExtras().getString("lng");

		setTitle(title);
		// The title fills the format slot of the button text, so the button names the point being
		// set.
		mapSubmit.setText(String.format(getString(R.string.auto_receipt_point_setting), title));
		supportmap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.auto_receipt_map);
		supportmap.getMapAsync(this);
		// The 300 ms delay gives getMapAsync time to deliver gmap through onMapReady. If gmap is
		// still null, the runnable runs again once the map is ready.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gmap == null) {
					// Keeps a reference to this runnable so the late map callback can run it
					// again; on that run gmap is set and the camera setup goes ahead.
					final Runnable setUp = this;
					supportmap.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							gmap = googleMap;
							setUp.run();
						}
					});
					return;
				}
				try {
					LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
					// Only the my-location layer needs a location permission; without one the
					// camera and its listener are set all the same.
					if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						gmap.setMyLocationEnabled(true);
					}
					// Zoom 17, the same level used when a search result is picked.
					gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
					gmap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
							// AsyncTask's execute runs tasks one at a time on its serial executor,
							// so quick camera moves are looked up in the order they happened.
							new CameraChangedAsynkTask().execute(cameraPosition);
						}
					});
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
			}
		}, 300);

	}

	/**
	 * Only stores the map; the camera, location layer and camera listener are set by
	 * setInitialize's delayed runnable, which waits on gmap being non-null.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gmap = googleMap;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The spinner cannot be cancelled by the user, so it is closed here when the screen leaves
		// the foreground.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private class CameraChangedAsynkTask extends AsyncTask<CameraPosition, Void, Void> {

		@Override
		protected Void doInBackground(CameraPosition... params) {
			CameraPosition pos = params[0];
			LatLng latLng = pos.target;
			try {
				// At most one result is requested. selectLat and selectLng are set only after the
				// lookup returns, so when it throws IOException they keep the previous target and
				// the label is unchanged.
				final List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
				selectLat = latLng.latitude;
				selectLng = latLng.longitude;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// strbuf collects every address line with no separator and each pass sets
						// the label to the text so far, so the last pass wins; with lines "A" and
						// "B" the label becomes "AB" plus a newline. Two fixed prefixes are
						// removed, and an empty result list leaves the label unchanged.
						StringBuffer strbuf = new StringBuffer();
						String str;
						for (Address addr : addresses) {
							for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
								strbuf.append(addr.getAddressLine(i));
								str = strbuf + "\n";
								str = str.replace("대한민국 ", "");
								str = str.replace("남한 ", "");
								map_my_addr.setText(str);
							}
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the recent and bookmark buttons use this intent; the other cases set their result
		// directly or through a lookup.
		Intent intent = new Intent(mCtx, AutoReceiptArrive.class);
		switch (v.getId()) {
			// Returns the camera target. getGeoCodeToAddress looks up its address off the main
			// thread, then sets the result and closes the screen.
			case R.id.map_select:
				getGeoCodeToAddress(Double.toString(selectLat), Double.toString(selectLng));
				break;
			case R.id.search_point_btn:
				// getCoordinate checks for empty text again with TextUtils and shows its own
				// toast.
				if (pointEdit.getText().toString().length() > 0) {
					getCoordinate();
				} else {
					Toast.makeText(mCtx, getString(R.string.auto_receipt_inform_point), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.latest_btn:
				intent.putExtra("type", LATELY);
				// The request code is not checked on return; onActivityResult acts on the result
				// code AutoReceiptArrive sends back.
				startActivityForResult(intent, LATELY);
				break;
			case R.id.home_btn:
				// The home point comes from the first row of mDb.SelectHome(), whose coordinates
				// are stored as strings and parsed here; an empty or null list only shows a toast.
				ArrayList<AutoReceiptArriveVO> aList = mDb.SelectHome();
				if (aList != null && aList.size() > 0) {
					AutoReceiptArriveVO homeVO = aList.get(0);
					Intent intent1 = new Intent();
					intent1.putExtra("location", homeVO.getAddress());
					intent1.putExtra("lat", Double.parseDouble(homeVO.getLat()));
					intent1.putExtra("lng", Double.parseDouble(homeVO.getLng()));
					setResult(searchType, intent1);
					finish();
				} else {
					Toast.makeText(mCtx, getString(R.string.auto_receipt_toast_error_not_home), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.book_mark_btn:
				intent.putExtra("type", BOOKMARK);
				startActivityForResult(intent, BOOKMARK);
				break;
			case R.id.map_submit: {
				Intent intent1;
				// The picked search entry is returned with its title as the location, without
				// geocoding, only when one was picked and the edit text is not empty; otherwise
				// the camera target is geocoded and that task sets the result and finishes, so the
				// break skips setResult here.
				if (item != null && pointEdit.getText().toString().length() != 0) {
					String title = item.getTitle();
					double Lat = Double.parseDouble(item.getLat());
					double Lng = Double.parseDouble(item.getLng());
					intent1 = new Intent();
					intent1.putExtra("location", title);
					intent1.putExtra("lat", Lat);
					intent1.putExtra("lng", Lng);
				} else {
					getGeoCodeToAddress(Double.toString(selectLat), Double.toString(selectLng));
					break;
				}
				setResult(searchType, intent1);
				finish();
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only LATELY and BOOKMARK result codes are relayed; the "address", "lat" and "lng" string
		// extras become "location" and double coordinates. Any other code, such as a cancel,
		// leaves this screen open, as does an empty address.
		if (resultCode == LATELY || resultCode == BOOKMARK) {
			if (data.getExtras() != null && data.getExtras().getString("address").length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("location", data.getExtras().getString("address"));
				intent.putExtra("lat", Double.parseDouble(data.getExtras().getString("lat")));
				intent.putExtra("lng", Double.parseDouble(data.getExtras().getString("lng")));
				setResult(searchType, intent);
				finish();
			}
		}
	}

	private void showAddressListDialog(ArrayList<AutoDaeriLocationVO> aList) {
		// A new dialog is built for each search and kept in cDialog so the item listener can
		// dismiss it.
		cDialog = new AutoReceiptCustomDialog(mCtx, aList, locationOnItemClick);
		cDialog.show();
	}

	AdapterView.OnItemClickListener locationOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AutoDaeriLocationVO picked = (AutoDaeriLocationVO) parent.getAdapter().getItem(position);
			// The "not found" entry has no point to pick; it only closes the list.
			if (picked.getLat() == null) {
				cDialog.dismiss();
				return;
			}
			// Kept for the submit button; the edit text shows the picked title, which also keeps
			// the submit check satisfied.
			item = picked;
			pointEdit.setText(item.getTitle());
			LatLng itemLatLng = new LatLng(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng()));
			gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(itemLatLng, 17));
			cDialog.dismiss();
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Runs an address search for the edit text and lists the hits in a dialog; when no address
	 * matches, keyword runs the same text as a place search. The spinner shows from the start
	 * until a list, an error toast or a failure toast ends the request.
	 */
	public void getCoordinate() {
		final String strAddr = pointEdit.getText().toString();
		if (TextUtils.isEmpty(strAddr)) {
			Utils.toastShowing(mCtx, getString(R.string.auto_receipt_toast_address_null));
		} else {
			progressDialog.show();
			// The client is stored in the field so that keyword, which is called only from this
			// callback, reuses it.
			retrofitServiceKakao = defaultRestClientKakao.getClient(RetrofitServiceKakao.class);
			Call<AddressToGEOVO> callAddress = retrofitServiceKakao.getInfoFromAddress(strAddr, 1, 30);
			callAddress.enqueue(new Callback<AddressToGEOVO>() {
				@Override
				public void onResponse(Call<AddressToGEOVO> call, Response<AddressToGEOVO> response) {
					if (response.isSuccessful()) {
						AddressToGEOVO vo = response.body();
						String item = null;
						ArrayList<AutoDaeriLocationVO> aList = new ArrayList<>();
						int size = vo.documents.size();
						if (size != 0) {
							for (int i = 0; i < size; i++) {
								item = vo.documents.get(i).addressName;
								// The response gives latitude as y and longitude as x.
								String lat = vo.documents.get(i).y;
								String lng = vo.documents.get(i).x;
								if (vo.documents.get(i).roadAddress != null) {
									// When a road address is present its building name is appended
									// after a space, so "X" with building "Y" lists as "X Y".
									item += " " + vo.documents.get(i).roadAddress.buildingName;
								}
								AutoDaeriLocationVO locationVO = new AutoDaeriLocationVO();
								locationVO.setTitle(item);
								locationVO.setLat(lat);
								locationVO.setLon(lng);
								aList.add(locationVO);
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showAddressListDialog(aList);
						} else if (size == 0) {
							// The spinner is left showing here; keyword's callbacks dismiss it.
							keyword(strAddr);
						}
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
					}
				}

				@Override
				public void onFailure(Call<AddressToGEOVO> call, Throwable t) {
					Utils.toastShowing(mCtx, getString(R.string.network_error_retry));
					t.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Searches the text as a place keyword and lists each hit titled with the place name, with the
	 * road address as subtitle or the lot address when the road one is empty. An empty or
	 * unsuccessful response lists a single "not found" entry. The returned 0 comes before any
	 * response and the caller ignores it.
	 */
	public int keyword(String address) {
		Call<KeywordVO> callKeyword = retrofitServiceKakao.getInfoFromKeyword(address);
		callKeyword.enqueue(new Callback<KeywordVO>() {
			@Override
			public void onResponse(Call<KeywordVO> call, Response<KeywordVO> response) {
				ArrayList<AutoDaeriLocationVO> aList = new ArrayList<>();
				// This entry gets no coordinates, so picking it only closes the dialog.
				AutoDaeriLocationVO vo = new AutoDaeriLocationVO();
				vo.setTitle(getString(R.string.not_found));
				vo.setType(1);
				if (response.isSuccessful()) {
					KeywordVO vo2 = response.body();
					int size = vo2.documents.size();
					if (size != 0) {
						for (int i = 0; i < size; i++) {
							String placeName = vo2.documents.get(i).placeName;
							String addressName = vo2.documents.get(i).addressName;
							String roadAddressName = vo2.documents.get(i).roadAddressName;
							String lat = vo2.documents.get(i).y;
							String lng = vo2.documents.get(i).x;
							AutoDaeriLocationVO adlv = new AutoDaeriLocationVO();
							adlv.setType(1);
							adlv.setTitle(placeName);
							if (TextUtils.isEmpty(roadAddressName)) {
								adlv.setSubTitle(addressName);
							} else {
								adlv.setSubTitle(roadAddressName);
							}
							adlv.setLat(lat);
							adlv.setLon(lng);
							aList.add(adlv);
						}
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showAddressListDialog(aList);
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						aList.add(vo);
						showAddressListDialog(aList);
					}
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					aList.add(vo);
					showAddressListDialog(aList);
				}
			}

			@Override
			public void onFailure(Call<KeywordVO> call, Throwable t) {
				// A network failure shows a toast and no list, so the edit text and the previous
				// pick stay as they were.
				Utils.toastShowing(mCtx, getString(R.string.network_error_retry));
				t.printStackTrace();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		return 0;
	}

	/**
	 * Looks up the first address line for the point without blocking the main thread, and returns
	 * it with the point to the caller as "location", "lat" and "lng". The line is "" when
	 * geocoding finds nothing or throws.
	 */
	private void getGeoCodeToAddress(String lat, String lng) {
		new GetGeoCodeToAddressAsynkTask().execute(lat, lng);
	}

	/**
	 * Keeps the input strings so onPostExecute returns the same point; strings from
	 * Double.toString parse back to the exact doubles.
	 */
	private class GetGeoCodeToAddressAsynkTask extends AsyncTask<String, Void, String> {
		private String lat;
		private String lng;

		@Override
		protected String doInBackground(String... params) {
			lat = params[0];
			lng = params[1];
			try {
				Geocoder geocoder = new Geocoder(mCtx, Locale.KOREAN);
				List<Address> address = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
				if (address.size() > 0) {
					String area2 = null;
					String area3 = null;
					String area4 = null;
					// The admin area, or the locality when it is null, decides the outcome: if
					// both are null the task returns an empty line.
					if (address.get(0).getAdminArea() != null) {
						area2 = address.get(0).getAdminArea();
						area3 = address.get(0).getSubAdminArea();
						area4 = address.get(0).getFeatureName();
					} else {
						area2 = address.get(0).getLocality();
						if (address.get(0).getSubLocality() != null && address.get(0).getSubLocality().length() > 0) {
							area3 = address.get(0).getSubLocality();
						} else {
							area3 = address.get(0).getSubAdminArea();
						}
						area4 = address.get(0).getFeatureName();
					}
					String Thoroughfare = address.get(0).getThoroughfare();
					if (area2 != null) {
						if (area2 != null) {
							area2 = area2.trim();
						}
						if (area3 != null) {
							area3 = area3.trim();
						}
						if (area4 != null)
							area4 = area4.trim();
					} else {
						System.out.println("location update addr null");
						return "";
					}
					// The returned text is the first address line with the same two prefixes
					// removed as in the live label.
					String str = address.get(0).getAddressLine(0);
					str = str.replace("대한민국 ", "");
					str = str.replace("남한 ", "");
					return str;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result is set even for an empty line, so the caller always gets the coordinates;
			// for 37.5 and 127.0 with no address found it gets "location" "" with lat 37.5 and lng
			// 127.0.
			setResult(searchType, new Intent().putExtra("location", result)
					.putExtra("lat", Double.parseDouble(lat)).putExtra("lng", Double.parseDouble(lng)));
			finish();
		}

	}
}
