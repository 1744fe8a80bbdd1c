/*
 * Parcelable item details passed to ConfirmActivity as an intent extra and used there to build the
 * full-wallet request; the fields are final and set once.
 */
package androidpay;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfo implements Parcelable {

    public final String name;

    /**
     * Amounts are in micros, millionths of the currency unit, so 12500000 means 12.5.
     */
    public final long priceMicros;

    public final long shippingPriceMicros;

    public final String currencyCode;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other misreads the parcel.
     */
    protected ItemInfo(Parcel in) {
        name = in.readString();
        priceMicros = in.readLong();
        shippingPriceMicros = in.readLong();
        currencyCode = in.readString();
    }

    public ItemInfo(String name, String subtotal, long priceMicros, long shippingPriceMicros,
                    String currencyCode, String taxPrice) {
        this.name = name;
        this.priceMicros = priceMicros;
        this.shippingPriceMicros = shippingPriceMicros;
        this.currencyCode = currencyCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(priceMicros);
        dest.writeLong(shippingPriceMicros);
        dest.writeString(currencyCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(Parcel in) {
            return new ItemInfo(in);
        }

        @Override
        public ItemInfo[] newArray(int size) {
            return new ItemInfo[size];
        }
    };
}
