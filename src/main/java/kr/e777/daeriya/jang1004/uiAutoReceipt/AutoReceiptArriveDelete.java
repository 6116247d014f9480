/*
 * Confirmation screen for deleting bookmarks. For type BOOKMARKDELETE it copies up to cnt strings
 * from extras "del0", "del1" and so on; the delete button then shows a completion toast and
 * closes, and cancel just closes.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptArriveDelete extends AutoReceiptBase {

	private int searchType = 0;	
	private int cnt = 0;
	/**
	 * Fixed capacity of 20, so the cnt extra must not exceed 20 or the copy loop runs past the
	 * array.
	 */
	private String[] del = new String[20];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_receipt_arrive_delete);
		
		findViewById(R.id.arrive_delete_cancel).setOnClickListener(this);
		findViewById(R.id.arrive_delete).setOnClickListener(this);
		
		if (getIntent().getExtras() != null){
			setInitialize();
		}
	}
	private void setInitialize(){
		searchType = getIntent().getExtras().getInt("type");
		if(searchType==AutoReceiptArriveSet.BOOKMARKDELETE){
			cnt = getIntent().getExtras().getInt("cnt");
			for(int i=0;i<cnt;i++){
				del[i] = getIntent().getExtras().getString("del"+i);
			}
		}		
	}

	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.arrive_delete:
			Toast.makeText(mCtx, "삭제가 완료되었습니다", Toast.LENGTH_LONG).show();
			finish();
			break;
		case R.id.arrive_delete_cancel:
			finish();
			break;
		}
	}

}
