/*
 * Shows a short toast with the given text on the given context.
 */
package kr.e777.daeriya.jang1004.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void toastShowing(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
