/*
 * Carries a plan's name, description, price text and popularity flag between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subscription plan as the phone plan page shows it.
 */
public class PlanItem implements Parcelable {
    public String name;
    public String description;
    public String priceText;
    public boolean mostPopular;

    public PlanItem(String name, String description, String priceText, boolean mostPopular) {
        this.name = name;
        this.description = description;
        this.priceText = priceText;
        this.mostPopular = mostPopular;
    }

    protected PlanItem(Parcel in) {
        name = in.readString();
        description = in.readString();
        priceText = in.readString();
        // The flag travels as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        mostPopular = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(priceText);
        dest.writeByte((byte) (mostPopular ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild PlanItem objects and arrays from a Parcel, for example when a list
     * travels in an Intent or Bundle.
     */
    public static final Creator<PlanItem> CREATOR = new Creator<PlanItem>() {
        @Override
        public PlanItem createFromParcel(Parcel in) {
            return new PlanItem(in);
        }

        @Override
        public PlanItem[] newArray(int size) {
            return new PlanItem[size];
        }
    };
}
