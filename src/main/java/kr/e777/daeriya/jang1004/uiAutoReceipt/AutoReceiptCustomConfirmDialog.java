/*
 * Dimmed yes/no dialog whose OK button runs the listener given by the caller and whose cancel
 * button just dismisses it. The dialog does not close itself on OK, so the caller's listener has
 * to dismiss it if it should go away.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptCustomConfirmDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener okOnItemClick;

    public AutoReceiptCustomConfirmDialog(Context context, View.OnClickListener okOnItemClick) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.okOnItemClick = okOnItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.auto_receipt_custom_confirm_dialog);

        // The caller's listener receives the OK button view, not the dialog, so it needs its own
        // reference to the dialog in order to dismiss it.
        findViewById(R.id.popup_ok).setOnClickListener(okOnItemClick);
        findViewById(R.id.popup_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popup_cancel) {
            dismiss();
        }
    }
}
