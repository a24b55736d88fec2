/*
 * Holds one registered device, built from a JSON reply or a parcel, with its active flag, its id
 * and an optional info text.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Parcelable{

    private final boolean active;
    private final String deviceId;
    private String deviceInfo;

    /**
     * is_active and device_id are required and throw JSONException when missing; deviceInfo stays
     * null when device_info is absent or JSON null.
     */
    public Device(JSONObject json) throws JSONException {
        this.active = json.getBoolean("is_active");
        this.deviceId = json.getString("device_id");
        if(!json.isNull("device_info")) {
            this.deviceInfo = json.getString("device_info");
        }
    }

    protected Device(Parcel in) {
        active = in.readByte() != 0;
        deviceId = in.readString();
        deviceInfo = in.readString();
    }

    /**
     * The field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(deviceId);
        dest.writeString(deviceInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public boolean isActive() {
        return active;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }
}
