/*
 * Turns a list of AutoDaeriLocationVO items into rows that each show the item's title, reusing
 * recycled rows through a ViewHolder tag.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptLocationListAdapter extends MySimpleBaseListAdapter<AutoDaeriLocationVO>
{
    private final Context mCtx;
    private final LayoutInflater mInflater;

    public AutoReceiptLocationListAdapter(Context context, ArrayList<AutoDaeriLocationVO> items) {
        super(items);
        mCtx = context;
        mInflater = LayoutInflater.from(mCtx);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;
        AutoDaeriLocationVO item = getItem(position);

        // A new row is inflated only when there is no recycled view, and its TextView is cached in
        // the tag so later calls skip findViewById.
        if (view == null) {
            view = mInflater.inflate(R.layout.auto_receipt_item_list, parent, false);
            holder = new ViewHolder();
            holder.vListText = view.findViewById(R.id.list_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null item leaves the recycled row's old text in place.
        if (item != null) {
            holder.vListText.setText(item.getTitle());
        }
        return view;
    }

    private class ViewHolder {
        public TextView vListText;
    }
}
