/*
 * Presents a single-choice list of arrival points and hands the chosen one back to the screen that
 * started it. The "type" extra picks the source. Bookmarks are read synchronously from the local
 * database. Recent points arrive later, from a Retrofit callback that builds the adapter.
 * MyCustomAdapter keeps one checked row in a boolean array. Pressing the arrive button reads that
 * row through getCheckedItem and returns its address and coordinates as result extras.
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

/**
 * Lists arrival points, either recent ones fetched from the server (type LATELY) or bookmarks from
 * the local database (type BOOKMARK), and returns the checked one to the caller.
 */
public class AutoReceiptArrive extends AutoReceiptBase {
	/**
	 * Source type from the "type" extra; it is also reused as the result code passed to setResult.
	 */
	private int searchType = 0;
	private ArrayList<AutoReceiptArriveVO> arriveArray;
	/**
	 * Stays null until data is loaded, which the arrive button uses to tell whether there is
	 * anything to pick.
	 */
	private MyCustomAdapter mAdapter;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.auto_receipt_arrive_list);
		
		mList = findViewById(R.id.arrive_listview);
		findViewById(R.id.lately_arrive).setOnClickListener(this);
		findViewById(R.id.lately_cancel).setOnClickListener(this);
		
		// Without extras no type is known and no list is loaded, so the screen stays empty.
		if (getIntent().getExtras() != null){
			setInitialize();
		}
	}
	private void setInitialize(){
		searchType = getIntent().getExtras().getInt("type");
		
		String title_str = "";
		// For LATELY the title is set at once but the rows appear only when the network callback
		// runs.
		if(searchType== AutoReceiptMap.LATELY){
			title_str = getString(R.string.auto_receipt_latest_str);
			
			OnGetLatestList();
			
		} else if(searchType== AutoReceiptMap.BOOKMARK){
			title_str = getString(R.string.auto_receipt_book_mark_str);
			arriveArray = mDb.SelectBookmark();
			// An empty or null bookmark list closes the screen right away after the toast instead
			// of showing an empty list.
			if((arriveArray != null)&&(arriveArray.size()>0)){
				mAdapter=new MyCustomAdapter(mCtx,R.layout.auto_receipt_arrive_set_text_list,arriveArray);
				mList.setAdapter(mAdapter);
			} else {
				Toast.makeText(mCtx, "설정된 즐겨찾기가 없습니다", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		setTitle(title_str);
	}

	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.lately_arrive:
			// 정보 전달
			if(mAdapter!=null){
				// getCheckedItem can return null when the list has no rows, and then the button
				// does nothing.
				AutoReceiptArriveVO selected = mAdapter.getCheckedItem();
				if(selected!=null){
					Intent arrive_intent = new Intent();
					arrive_intent.putExtra("address",selected.getAddress());
					arrive_intent.putExtra("lat",selected.getLat());
					arrive_intent.putExtra("lng",selected.getLng());
					// The caller receives lat and lng as strings, exactly as stored in the VO,
					// with searchType as the result code.
					setResult(searchType, arrive_intent);
					finish();
				}

			} else {
				Toast.makeText(mCtx, "선택된 도착지가 없습니다.", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.lately_cancel:
			finish();
			break;
		}		
		
	}
	
	/**
	 * Single choice is kept in the parallel array check, indexed like stateList; at most one entry
	 * is true after any setCheck call.
	 */
	private class MyCustomAdapter extends ArrayAdapter<AutoReceiptArriveVO>{
		public ArrayList<AutoReceiptArriveVO> stateList;
		private boolean[] check;
		private boolean isFirst = true;
		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<AutoReceiptArriveVO> object) {
			super(context, textViewResourceId, object);
			this.stateList = object;
			// The array is sized once, so rows added to the list later would have no check slot.
			check = new boolean[stateList.size()];
		}
		
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			View v = convertView;
            ViewHolder holder = null;

            if(v == null){
            	System.out.println("devlog getView convertView == null");
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.auto_receipt_arrive_set_text_list,null);

                holder = new ViewHolder();
                holder.listview_item = v.findViewById(R.id.listview_item);
                holder.lat = v.findViewById(R.id.arrive_set_lat);
                holder.lng = v.findViewById(R.id.arrive_set_lng);
                holder.address = v.findViewById(R.id.arrive_set_address);
                holder.cb = v.findViewById(R.id.arrive_set_cb);
                // For HOME the checkbox is hidden, though rows can still be clicked to change the
                // check state.
                if(searchType==AutoReceiptMap.HOME){
                	holder.cb.setVisibility(View.GONE);
                }

                v.setTag(holder);
            }
            else holder = (ViewHolder)v.getTag();
            
            final AutoReceiptArriveVO p = getItem(position);

            if(p != null){
                holder.address.setText(p.getAddress());
                holder.lat.setText(p.getLat());
                holder.lng.setText(p.getLng());
                // The whole row, not only the checkbox, selects this position.
                holder.listview_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setCheck(position);			
					}
				});
                
                // The first row actually drawn with a non-null item becomes checked by default, so
                // a selection exists before any click.
                if(isFirst){
                	check[position]=true;
                	isFirst = false;
                	System.out.println("devlog isFirst");
                }
                // The checkbox is always set from the array, because recycled views may still show
                // another row's state.
                if(check[position]){
                	System.out.println("devlog check position "+position);
                	holder.cb.setChecked(true);
                } else {
                	System.out.println("devlog uncheck position "+position);
                	holder.cb.setChecked(false);
                }

            }

            return v;			
		}
		/**
		 * Clearing every slot before setting one keeps the choice single; notifyDataSetChanged
		 * redraws the visible rows so their checkboxes follow.
		 */
		public void setCheck(int position){
			System.out.println("devlog setCheck "+ position);
			for(int i=0;i<check.length;i++){
				check[i] = false;
			}
			check[position] = true;
			notifyDataSetChanged();        	
		}
		/**
		 * Scans in list order and returns the first checked item, or null when none is checked.
		 */
		public AutoReceiptArriveVO getCheckedItem(){
			for(int i=0;i<check.length;i++){
				if(check[i]) return stateList.get(i);
			}
			return null;
		}		
        private class ViewHolder{
        	RelativeLayout listview_item;
        	TextView address;
        	TextView lat;
        	TextView lng;
            CheckBox cb;
        }		
	}
	/**
	 * Asks the server for recent arrival points with a JSON body of {"isShow":true} sent as a
	 * string.
	 */
	private void OnGetLatestList(){
		JSONObject param = new JSONObject();
		try {
			param.put("isShow", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			retrofitService = defaultRestClient.getClient(RetrofitService.class, getUserAgent(), "AUTO_LOC_LIST");
			retrofitService.getLatestList(param.toString()).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try{
						JSONObject mJsonObject;
						arriveArray = new ArrayList<AutoReceiptArriveVO>();
						String result = response.body().string();
						// Only a body containing the text "list" is parsed; any other body leaves
						// arriveArray empty, yet an adapter with no rows is still installed.
						if(result.contains("list")){
							JSONObject resultFinal = new JSONObject(result);
							JSONArray jarr = resultFinal.getJSONArray("list");
							for(int i = 0; i<jarr.length(); i++){
								mJsonObject = jarr.getJSONObject(i);
								AutoReceiptArriveVO item = new AutoReceiptArriveVO();
								// Each entry maps addr_stop, addr_stop_lat and addr_stop_lng onto
								// the VO's address, lat and lng.
								item.setAddress(mJsonObject.getString("addr_stop"));
								item.setLat(mJsonObject.getString("addr_stop_lat"));
								item.setLng(mJsonObject.getString("addr_stop_lng"));
								arriveArray.add(item);
							}
						}
						mAdapter=new MyCustomAdapter(mCtx,R.layout.auto_receipt_arrive_set_text_list,arriveArray);
						mList.setAdapter(mAdapter);
							
					} catch (Exception e){
						Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
					}
				}
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
				}
			});
		} catch (Exception e){
			Utils.toastShowing(mCtx, getString(R.string.toast_error_showing));
		}
	}

}
