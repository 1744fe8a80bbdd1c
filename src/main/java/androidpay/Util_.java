/*
 * Turns a micro amount into a price string; 12500000 becomes 12.5 in price_format.
 */
package androidpay;

import android.content.Context;

import com.velvevo.calltaxi.R;

public class Util_ {
    public static String formatPrice(Context context, long microAmount) {
        return context.getString(R.string.price_format, microAmount / 1E06);
    }
}
