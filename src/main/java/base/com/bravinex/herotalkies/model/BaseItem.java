package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Base of the items handed between screens as Parcelables (Video2). It holds no fields itself;
 * subclasses write their own data after calling super.writeToParcel and read it back after
 * super(in).
 */
public abstract class BaseItem implements Parcelable {

    public BaseItem() {
    }

    public BaseItem(JSONObject json) {
    }

    protected BaseItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
