/*
 * Holds one rentable movie's price, watch window and display images as final public fields, and
 * carries them between screens as a Parcelable. The Parcel constructor reads in the order
 * writeToParcel writes: one string, one int, then four strings. Changing one side without the
 * other shifts every later field.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie offered for rent: its price, the hours a rental may be watched, and what the rent
 * screens show of the movie.
 */
public class RentModel implements Parcelable {
    public final String price;
    public final int rentalHours;
    public final String contentId;
    public final String name;
    public final String thumbnailUrl;
    public final String overlayUrl;

    /**
     * Stores the values unchecked; price stays text, and rentalHours is a count of hours.
     */
    public RentModel(String price, int rentalHours, String contentId, String name, String thumbnailUrl, String overlayUrl) {
        this.price = price;
        this.rentalHours = rentalHours;
        this.contentId = contentId;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.overlayUrl = overlayUrl;
    }

    public int getRentalHours() {
        return rentalHours;
    }

    protected RentModel(Parcel in) {
        price = in.readString();
        // rentalHours is the only int, written with writeInt, so it must be read with readInt at
        // this same place.
        rentalHours = in.readInt();
        contentId = in.readString();
        name = in.readString();
        thumbnailUrl = in.readString();
        overlayUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeInt(rentalHours);
        dest.writeString(contentId);
        dest.writeString(name);
        dest.writeString(thumbnailUrl);
        dest.writeString(overlayUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RentModel> CREATOR = new Creator<RentModel>() {
        @Override
        public RentModel createFromParcel(Parcel in) {
            return new RentModel(in);
        }

        @Override
        public RentModel[] newArray(int size) {
            return new RentModel[size];
        }
    };
}
