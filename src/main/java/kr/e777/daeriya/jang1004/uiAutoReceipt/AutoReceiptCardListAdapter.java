/*
 * Spinner adapter that draws each AutoReceiptCardVO as a row with its card name and card number,
 * inflating rowResourceId only when no recycled view is passed in. getView binds the closed
 * spinner row and getDropDownView binds the rows of the open list, and the two differ only in the
 * fixed text size set for the closed row.
 */
package kr.e777.daeriya.jang1004.uiAutoReceipt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.e777.daeriya.jang1004.R;

public class AutoReceiptCardListAdapter extends ArrayAdapter<AutoReceiptCardVO> {

    /**
     * name, number, cardName and cardNumber are scratch fields overwritten on every bind, so they
     * only ever reflect the row bound last.
     */
    int rowResourceId;
    String name, number;
    Context mCtx;
    TextView cardName, cardNumber;

    public AutoReceiptCardListAdapter(Context context, int rowResourceId, ArrayList<AutoReceiptCardVO> list) {
        super(context, rowResourceId, list);

        this.rowResourceId = rowResourceId;
        this.mCtx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(rowResourceId, null);
        }

        AutoReceiptCardVO cardListVO = getItem(position);

        name = cardListVO.getCardName();
        cardName = view.findViewById(R.id.item_card_name);
        // setTextSize(float) takes scaled pixels, so the closed row always shows 14sp whatever the
        // layout sets, while drop-down rows keep the layout's size.
        cardName.setTextSize(14.0f);
        cardName.setText(name);

        number = cardListVO.getCardNumber();
        cardNumber = view.findViewById(R.id.item_card_number);
        cardNumber.setTextSize(14.0f);
        cardNumber.setText(number);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(rowResourceId, null);
        }

        AutoReceiptCardVO cardListVO = getItem(position);

        name = cardListVO.getCardName();
        cardName = view.findViewById(R.id.item_card_name);
        cardName.setText(name);

        number = cardListVO.getCardNumber();
        cardNumber = view.findViewById(R.id.item_card_number);
        cardNumber.setText(number);

        return view;
    }
}
