/*
 * Fills each used-trip row with a state badge, date, start and arrival point, reusing row views
 * through a ViewHolder stored as the view's tag. Tapping a row opens AutoReceiptHistoryDetail with
 * the item's string form under "data".
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptUsedListAdapter extends MySimpleBaseListAdapter<AutoReceiptUsedVO> {
	private Context mCtx;
	private LayoutInflater mInflater;

	public AutoReceiptUsedListAdapter(Context mCtx, ArrayList<AutoReceiptUsedVO> aList) {
		super(aList);
		this.mCtx = mCtx;
		mInflater = LayoutInflater.from(this.mCtx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// getItem returns null past the list end; the view is then returned without being filled.
		AutoReceiptUsedVO item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.auto_receipt_used_item_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.vStateText = convertView.findViewById(R.id.state_txt);
			viewHolder.vDateText = convertView.findViewById(R.id.date_txt);
			viewHolder.vStartText = convertView.findViewById(R.id.start_txt);
			viewHolder.vArriveText = convertView.findViewById(R.id.arrive_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			// "complete" and "ready" get blue badges, "stay" an orange one, and any other state
			// shows the cancel label on black.
			if (item.getState().equals("complete")) {
				viewHolder.vStateText.setText(mCtx.getString(R.string.auto_receipt_complete));
				viewHolder.vStateText.setBackgroundResource(R.drawable.blue_round_bg);
			} else if (item.getState().equals("ready")) {
				viewHolder.vStateText.setText(mCtx.getString(R.string.auto_receipt_receipt));
				viewHolder.vStateText.setBackgroundResource(R.drawable.blue_round_bg);
			} else if (item.getState().equals("stay")) {
				viewHolder.vStateText.setText(mCtx.getString(R.string.auto_receipt_stay));
				viewHolder.vStateText.setBackgroundResource(R.drawable.main_bt_orange);
			} else {
				viewHolder.vStateText.setText(mCtx.getString(R.string.auto_receipt_cancel));
				viewHolder.vStateText.setBackgroundResource(R.drawable.black_round_bg);
			}
			// Empty fields are set too, so a recycled view keeps nothing of its previous item.
			viewHolder.vDateText.setText(item.getDate());
			viewHolder.vStartText.setText(item.getStartPoint());
			viewHolder.vArriveText.setText(item.getArrivePoint());
			// A new listener is set on every bind, so a recycled row opens the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mCtx, AutoReceiptHistoryDetail.class);
					intent.putExtra("data", item.toString());
					mCtx.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		public TextView vStateText;
		public TextView vDateText;
		public TextView vStartText;
		public TextView vArriveText;
	}
}
