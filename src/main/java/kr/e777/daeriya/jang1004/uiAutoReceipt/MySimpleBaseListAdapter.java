/*
 * Holds the list behind an adapter; a null list counts as empty and getItem returns null for a
 * position at or past the end.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class MySimpleBaseListAdapter<T> extends BaseAdapter {

	protected List<T> mList;

	public MySimpleBaseListAdapter(List<T> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		if (mList != null && mList.size() > position) {
			return mList.get(position);
		}
		return null;
	}

	/**
	 * Swaps the list only; nothing here calls notifyDataSetChanged.
	 */
	public void replaceList(List<T> list) {
		mList = list;
	}
}
