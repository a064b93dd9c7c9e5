/*
 * Carries one premium offer's product id and display texts between screens as a Parcelable. The
 * private Parcel constructor and writeToParcel must read and write the same seven values in the
 * same order, or every field after a mismatch is read wrongly.
 */
package com.pelvorix.android.pop.app.premium;

import android.os.Parcel;
import android.os.Parcelable;

/** A premium offer: the product to buy and how the offer screen shows it. */
public class PremiumInfo implements Parcelable {
    public String productId;
    public boolean defaultStyle;
    public String badgeText;
    public String buttonText;
    public String priceText;
    public String originalPrice;
    public String price;

    public PremiumInfo() {
    }

    private PremiumInfo(Parcel in) {
        productId = in.readString();
        // The boolean travels as an int: 1 for true and 0 for false, and any non-zero value reads
        // back as true.
        defaultStyle = in.readInt() != 0;
        badgeText = in.readString();
        buttonText = in.readString();
        priceText = in.readString();
        originalPrice = in.readString();
        price = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeInt(defaultStyle ? 1 : 0);
        dest.writeString(badgeText);
        dest.writeString(buttonText);
        dest.writeString(priceText);
        dest.writeString(originalPrice);
        dest.writeString(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses CREATOR to rebuild instances and arrays when the parcel is read.
     */
    public static final Creator<PremiumInfo> CREATOR = new Creator<PremiumInfo>() {
        @Override
        public PremiumInfo createFromParcel(Parcel in) {
            return new PremiumInfo(in);
        }

        @Override
        public PremiumInfo[] newArray(int size) {
            return new PremiumInfo[size];
        }
    };
}
