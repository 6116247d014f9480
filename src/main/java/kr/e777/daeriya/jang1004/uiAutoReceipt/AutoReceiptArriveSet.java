/*
 * Shows one of three destination lists, chosen by the "type" extra: latest destinations fetched
 * from the server, or the home destination and bookmarks read from the local database mDb. Each
 * row's checkbox writes its state into the item object. The delete and bookmark buttons then scan
 * those flags through the adapter's list. Deleting latest destinations is sent to the server, and
 * other deletions go to mDb. Afterwards the shown list is cut down to the kept rows. Adding or
 * changing a home or bookmark opens AutoReceiptArriveInsert, and the list reloads in onResume when
 * that screen returns.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;
import kr.e777.daeriya.jang1004.network.RetrofitService;
import kr.e777.daeriya.jang1004.util.Utils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoReceiptArriveSet extends AutoReceiptBase {
	public static final int LATELYDELETE = 1001;
	public static final int HOMEUPDATE = 1002;
	public static final int HOMEDELETE = 1003;
	/**
	 * HOMEUPDATE and BOOKMARKINSERT are sent as the "type" extra to AutoReceiptArriveInsert. Their
	 * values overlap the base class's screen types (1002 is also BOOKMARK_SET), so they only mean
	 * an action to the screen that receives them.
	 */
	public static final int BOOKMARKINSERT = 1004;
	public static final int BOOKMARKDELETE = 1005;
	private Intent intent;	
	private LinearLayout latelySetLayer,homeSetLayer,bookmarkSetLayer;	
	private TextView homeSetLeftBtn;	
	private ListView arriveSetListview;	
	/**
	 * Holds LATELY_SET, HOME_SET or BOOKMARK_SET once setInitialize has run. Any other value shows
	 * no layer and an empty title.
	 */
	private int searchType = 0;
	/**
	 * Null whenever the loaded list is empty. deleteLocation and insertBookMark check for null
	 * before reading rows.
	 */
	private MyCustomAdapter dataAdapter = null;
	/**
	 * Replaced on every load. The adapter wraps this same object, so changes to it show up in the
	 * list view once the adapter is notified.
	 */
	private ArrayList<AutoReceiptArriveVO> arriveList;
	private AutoReceiptCustomConfirmDialog confirmDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates this screen into the base class's stub. It must run before the findViewById
		// calls below, or they return null.
		setContent(R.layout.auto_receipt_arrive_set_list);
		findViewById(R.id.lately_set_insert).setOnClickListener(this);
		findViewById(R.id.lately_set_delete).setOnClickListener(this);
		findViewById(R.id.home_set_update).setOnClickListener(this);
		findViewById(R.id.home_set_delete).setOnClickListener(this);
		findViewById(R.id.bookmark_set_insert).setOnClickListener(this);
		findViewById(R.id.bookmark_set_delete).setOnClickListener(this);
		latelySetLayer = findViewById(R.id.lately_set_layer);
		homeSetLayer = findViewById(R.id.home_set_layer);
		bookmarkSetLayer = findViewById(R.id.bookmark_set_layer);
		arriveSetListview = findViewById(R.id.arrive_set_listview);
		// This is the same view as the home_set_update button. Its label switches between update
		// and insert depending on whether a home entry exists.
		homeSetLeftBtn = findViewById(R.id.home_set_update);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		if (getIntent().getExtras() != null) {
			// Reloads on every resume, so data saved in AutoReceiptArriveInsert is shown on
			// return. Without extras, nothing is loaded.
			setInitialize();
		}
	}
	
	private void setInitialize() {
		// getInt returns 0 if the key is missing, which matches no branch below.
		searchType = getIntent().getExtras().getInt("type");
		String title = "";
		arriveList = new ArrayList<>();
		if (searchType == LATELY_SET) {
			title = getString(R.string.auto_receipt_latest_destination);
			latelySetLayer.setVisibility(View.VISIBLE);
			homeSetLayer.setVisibility(View.GONE);
			bookmarkSetLayer.setVisibility(View.GONE);			
			// The fetch is asynchronous, so arriveList is still empty here and the adapter is
			// cleared below. The response callback attaches the real list later.
			OnGetLatestList();
		} else if (searchType == HOME_SET) {
			title = getString(R.string.auto_receipt_at_home);
			latelySetLayer.setVisibility(View.GONE);
			homeSetLayer.setVisibility(View.VISIBLE);
			bookmarkSetLayer.setVisibility(View.GONE);
			arriveList = mDb.SelectHome();
			// SelectHome may return null, which is treated like an empty list. For example, one
			// stored home gives the label "update", and none gives "insert".
			if (arriveList != null && arriveList.size() != 0) {
				homeSetLeftBtn.setText(getText(R.string.auto_receipt_update));
			} else {
				homeSetLeftBtn.setText(getText(R.string.auto_receipt_insert));
			}
		} else if (searchType == BOOKMARK_SET) {
			title = getString(R.string.auto_receipt_book_mark);
			latelySetLayer.setVisibility(View.GONE);
			homeSetLayer.setVisibility(View.GONE);
			bookmarkSetLayer.setVisibility(View.VISIBLE);			
			arriveList = mDb.SelectBookmark();
		}
		// An adapter is attached only for a non-empty list. It wraps arriveList itself, so the
		// later clear/addAll calls in deleteLocation change what the list view shows. An empty
		// reload takes away the rows of an earlier load.
		if (arriveList != null && arriveList.size() > 0) {
			dataAdapter = new MyCustomAdapter(AutoReceiptArriveSet.this,
					R.layout.auto_receipt_arrive_set_text_list, arriveList);
			arriveSetListview.setAdapter(dataAdapter);
		} else {
			dataAdapter = null;
			arriveSetListview.setAdapter(null);
		}
		setTitle(title);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles drawer and title-bar ids first. Ids that only this screen uses
		// fall through the base switch untouched.
		super.onClick(v);
		intent = new Intent(mCtx, AutoReceiptArriveInsert.class);
		switch (v.getId()) {
			case R.id.lately_set_insert: // 최신목적지 > 북마크 입력
				insertBookMark();
				break;
			case R.id.lately_set_delete: // 최신목적지 > 최신목적지 삭제
				showDeletePopup();
				break;
			case R.id.home_set_update: // 목적지 > 수정, 입력
				intent.putExtra("type", HOMEUPDATE);
				startActivity(intent);
				break;
			case R.id.home_set_delete: // 목적지 > 삭제
				showDeletePopup();
				break;
			case R.id.bookmark_set_insert: // 북마크 > 추가
				intent.putExtra("type", BOOKMARKINSERT);
				startActivity(intent);
				break;
			case R.id.bookmark_set_delete: // 북마크 > 삭제
				showDeletePopup();
				break;
		}
	}
	
	/**
	 * The delete runs only when the dialog's confirm listener fires. The listener can read
	 * confirmDialog because the field is assigned before show() is called.
	 */
	private void showDeletePopup() {
		confirmDialog = new AutoReceiptCustomConfirmDialog(mCtx, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteLocation();
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}
	
	private class MyCustomAdapter extends ArrayAdapter<AutoReceiptArriveVO> {		
		/**
		 * Holds the same list that was passed in, which is arriveList. Deletions applied to
		 * arriveList are therefore seen through getStateList.
		 */
		private ArrayList<AutoReceiptArriveVO> stateList;
		
		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<AutoReceiptArriveVO> stateList) {
			super(context, textViewResourceId, stateList);
			this.stateList = stateList;
		}
		
		public ArrayList<AutoReceiptArriveVO> getStateList() {
			return stateList;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept in the view's tag. The click listener is
			// attached only when a view is newly inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.auto_receipt_arrive_set_text_list, null);
				holder = new ViewHolder();
				holder.listview_item = convertView.findViewById(R.id.listview_item);
				holder.id = convertView.findViewById(R.id.arrive_set_id);
				holder.address = convertView.findViewById(R.id.arrive_set_address);
				holder.cb = convertView.findViewById(R.id.arrive_set_cb);
				// Home rows hide the checkbox, because a home delete removes every row regardless
				// of selection.
				if (searchType == HOME_SET) {
					holder.cb.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
				holder.listview_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Assumes the checkbox is the first child of the row layout. The item is
						// read from the checkbox tag, which is rebound on each getView, so a
						// recycled row toggles its current item.
						CheckBox cb = (CheckBox) ((RelativeLayout) v).getChildAt(0);
						cb.setChecked(!cb.isChecked());
						AutoReceiptArriveVO arriveVO = (AutoReceiptArriveVO) cb.getTag();
						arriveVO.setSelected(cb.isChecked());
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AutoReceiptArriveVO arriveSet = getItem(position);
			if (arriveSet != null) {
				holder.address.setText(arriveSet.getAddress());
				holder.cb.setText(arriveSet.getCb());
				// Restores the check from the item, so a recycled view does not carry over the
				// previous row's check.
				holder.cb.setChecked(arriveSet.isSelected());
				holder.cb.setTag(arriveSet);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			RelativeLayout listview_item;
			TextView id;
			TextView address;
			CheckBox cb;
		}
	}
	
	// 최신목적지는 서버에 삭제 요청, 나머지는 로컬 DB에서 삭제
	private void deleteLocation() {
		// Shows a toast and stops when no adapter is attached, for example on an empty list or
		// while the latest list is still loading.
		if (dataAdapter == null || dataAdapter.getStateList() == null || dataAdapter.getStateList().size() <= 0) {
			Toast.makeText(mCtx, getString(R.string.auto_receipt_toast_error_not_delete_item), Toast.LENGTH_LONG).show();
			return;
		}
		
		ArrayList<AutoReceiptArriveVO> stateList = dataAdapter.getStateList();
		ArrayList<AutoReceiptArriveVO> keptList = new ArrayList<>();
		if (stateList.size() == 0) {
			return;
		}
		
		String idArr = "";
		for (int i = 0; i < stateList.size(); i++) {
			AutoReceiptArriveVO state = stateList.get(i);
			// For HOME_SET every row is deleted whether checked or not. Rows that are not deleted
			// go into keptList and remain on screen. idArr holds quoted, comma-separated ids,
			// for example 3 and 7 give "'3','7'".
			if (state.isSelected() || searchType == HOME_SET) {
				if (idArr.length() == 0) {
					idArr += "'" + state.get_id() + "'";
				} else {
					idArr += ",'" + state.get_id() + "'";
				}
			} else {
				keptList.add(state);
			}
		}
		if (idArr.length() <= 0) {
			Toast.makeText(mCtx, getString(R.string.auto_receipt_toast_notice_delete_selection), Toast.LENGTH_LONG).show();
			return;
		}
		// The server delete is asynchronous, and the screen below is updated without waiting for
		// it. On an error response, OnGetLatestDelete reloads the list to bring the rows back.
		if (searchType == LATELY_SET) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("idArr", idArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			OnGetLatestDelete(jsonObj);
		} else {
			mDb.deleteArrive(idArr);
		}
		// Updates arriveList in place instead of replacing it, because the adapter holds that very
		// object.
		arriveList.clear();
		arriveList.addAll(keptList);
		dataAdapter.notifyDataSetChanged();
		if (searchType == HOME_SET) {
			// Every home row has just been deleted, so the button goes back to "insert".
			homeSetLeftBtn.setText(getText(R.string.auto_receipt_insert));
		}
	}
	
	/**
	 * Copies the checked latest-destination rows into the local database as bookmarks. The
	 * empty-list toast reuses the "nothing to delete" message.
	 */
	private void insertBookMark() {
		if (dataAdapter == null || dataAdapter.getStateList() == null || dataAdapter.getStateList().size() <= 0) {
			Toast.makeText(mCtx, getString(R.string.auto_receipt_toast_error_not_delete_item), Toast.LENGTH_LONG).show();
			return;
		}
		
		ArrayList<AutoReceiptArriveVO> stateList = dataAdapter.getStateList();
		boolean success = false;
		boolean failure = false;
		if (stateList.size() == 0) {
			return;
		}
		
		for (int i = 0; i < stateList.size(); i++) {
			AutoReceiptArriveVO arriveVO = stateList.get(i);
			if (arriveVO.isSelected()) {
				// Each checked row is saved with arrive_type "2". One failed insert shows the
				// failure toast, and no toast appears when nothing is checked.
				arriveVO.setArrive_type("2");
				if (mDb.InsertArrive(arriveVO)) {
					success = true;
				} else {
					failure = true;
				}
			}
		}
		if (failure) {
			Toast.makeText(mCtx, R.string.auto_receipt_bookmark_fail, Toast.LENGTH_LONG).show();
		} else if (success) {
			Toast.makeText(mCtx, R.string.auto_receipt_bookmark_success, Toast.LENGTH_LONG).show();
		}
	}
	
	private void OnGetLatestList() {
		JSONObject jsonObj = new JSONObject();
		try {
			// Requests only entries marked to be shown. A response body without the text "list"
			// leaves the result empty.
			jsonObj.put("isShow", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		retrofitService = defaultRestClient.getClient(RetrofitService.class, getUserAgent(), "AUTO_LOC_LIST");
		retrofitService.getLatestList(jsonObj.toString()).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					arriveList = new ArrayList<>();
					String temp = response.body().string();
					if (temp.contains("list")) {
						JSONObject newObj = new JSONObject(temp);
						// Each array element must have id, addr_stop, addr_stop_lat and
						// addr_stop_lng. If any is missing, or the body is null or malformed, the
						// catch shows an error toast.
						JSONArray jArray = newObj.getJSONArray("list");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObject = jArray.getJSONObject(i);
							AutoReceiptArriveVO arriveSet = new AutoReceiptArriveVO();
							arriveSet.set_id(jsonObject.getInt("id"));
							arriveSet.setAddress(jsonObject.getString("addr_stop"));
							arriveSet.setLat(jsonObject.getString("addr_stop_lat"));
							arriveSet.setLng(jsonObject.getString("addr_stop_lng"));
							arriveList.add(arriveSet);
						}
					}
					// An empty result leaves the adapter unattached, which keeps the null state
					// set in setInitialize.
					if (arriveList.size() > 0) {
						dataAdapter = new MyCustomAdapter(AutoReceiptArriveSet.this, R.layout.auto_receipt_arrive_set_text_list, arriveList);
						arriveSetListview.setAdapter(dataAdapter);
					}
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
	
	private void OnGetLatestDelete(JSONObject obj) {
		retrofitService = defaultRestClient.getClient(RetrofitService.class, getUserAgent(), "AUTO_LOC_DEL");
		// The body carries idArr, the quoted, comma-separated id string built in deleteLocation. A
		// successful response needs no action, because the screen was already updated.
		retrofitService.getLatestDelete(obj.toString()).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The server kept the rows: say so, and show again what it still holds.
				if (!response.isSuccessful()) {
					Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
					OnGetLatestList();
				}
			}
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
			}
		});
	}
}
