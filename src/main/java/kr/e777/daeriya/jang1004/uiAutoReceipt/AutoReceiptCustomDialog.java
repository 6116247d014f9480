/*
 * Dimmed dialog that lists AutoDaeriLocationVO entries through AutoReceiptLocationListAdapter and
 * hands each row tap to the listener given by the caller. The list and listener passed to the
 * constructor are used only in onCreate, and the cancel button dismisses the dialog.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptCustomDialog extends Dialog implements View.OnClickListener {

    private ListView mList;
    private Context mCtx;
    private AutoReceiptLocationListAdapter mAdapter;
    private ArrayList<AutoDaeriLocationVO> arrayList;
    private AdapterView.OnItemClickListener locationOnItemClick;

    public AutoReceiptCustomDialog(Context context, ArrayList<AutoDaeriLocationVO> arrayList, AdapterView.OnItemClickListener locationOnItemClick) {
        // The translucent no-title theme lets the dimmed background show around the layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mCtx = context;
        this.arrayList = arrayList;
        this.locationOnItemClick = locationOnItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.auto_receipt_custom_dialog);

        mList = findViewById(R.id.popup_listview);
        mAdapter = new AutoReceiptLocationListAdapter(mCtx, arrayList);
        mList.setAdapter(mAdapter);

        // Row taps do not dismiss the dialog here; the caller's listener decides whether to close
        // it.
        mList.setOnItemClickListener(locationOnItemClick);
        findViewById(R.id.popup_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popup_cancel) {
            dismiss();
        }
    }
}
