package com.bravinex.herotalkies.offlineDownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Device;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.widget.DropDownMenu;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * settings page available for the downloads
 */
public class SettingPCD extends AppCompatActivity {

    /**
     * These views are assigned by ButterKnife.bind in onCreate and cleared by the binding's
     * unbind.
     */
    @BindView(R.id.tbBatteryCharging)
    Switch DownloadOnlyWhenCharging;
    @BindView(R.id.btBatteryLevel)
    TextView batteryLevel;
    @BindView(R.id.rgNetwork)
    RadioGroup networkSelection;
    @BindView(R.id.ivArrowBack)
    ImageView backArrow;
    @BindView(R.id.tvAvailableSpace)
    TextView tvAvailableSpace;
    @BindView(R.id.tvStorageLocation)
    TextView tvStorageLocation;
    @BindView(R.id.storagelocationholder)
    View storagelocationholder;
    @BindView(R.id.downloadDevicesLayout)
    LinearLayout downloadDevicesLayout;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.download_device_error)
    TextView download_device_error;
    /**
     * This is the default shared preferences file, the same one saveStorageName writes the storage
     * name to.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind needs the content view to be set first; until it runs, every @BindView
        // field above is null.
        setContentView(R.layout.activity_offline_download_settings_page);
        ButterKnife.bind(this);
        //getting the instance of the shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        /**
         * on clicking the back arrow we go back to the last page we were using
         */
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //getting the minimum battery level defined for downloading
        String minimumBatteryLevel = "Minimum Battery Level To Download : " + OfflineDownloads.getPrefetchBatteryLevel(this) + " %";
        // The label shows the saved minimum level and is refreshed by the input dialog below.
        batteryLevel.setText(minimumBatteryLevel);
        /**
         * on clicking the battery level we open an input dialog for the minimum battery level
         */
        batteryLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(SettingPCD.this)
                        .title("Enter Minimum Battery Level")
                        .inputRangeRes(0, 3, android.R.color.holo_red_light) // allowing an input of 0 to 3 characters
                        .negativeText("cancel")//setting the text on the cancel button
                        .input(null, null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // On adding the data we get the result from this method
                                Log.e("Input", "is done");
                                int level;
                                try {
                                    // The input is limited to 3 characters, so the parsed value is
                                    // at most 999. Empty or non-numeric text throws and is
                                    // ignored.
                                    level = Integer.parseInt(input.toString());
                                } catch (NumberFormatException ex) {
                                    return; // empty or non-numeric input keeps the current level
                                }
                                // Values over 100 are clamped, so entering 250 shows and stores
                                // 100, while entering 40 stores 40.
                                if (level > 100) //if the value is more than 100 we need to set it to 100 because not more than that
                                {
                                    batteryLevel.setText("Minimum Battery Level To Download : " + 100 + " %");
                                    OfflineDownloads.setPrefetchBatteryLevel(SettingPCD.this, 100);
                                } else //if the value is not more than 100 we show that value
                                {
                                    batteryLevel.setText("Minimum Battery Level To Download : " + input.toString() + " %");
                                    OfflineDownloads.setPrefetchBatteryLevel(SettingPCD.this, level);
                                }
                            }
                        })
                        .show();
            }
        });
        //only downloading on charging or not
        DownloadOnlyWhenCharging.setChecked(OfflineDownloads.isChargingOnly(this));
        // setChecked runs before this listener is attached, so restoring the saved value does not
        // call setChargingOnly again.
        DownloadOnlyWhenCharging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OfflineDownloads.setChargingOnly(SettingPCD.this, isChecked);
            }
        });
        /**
         * checking the radio button that matches the saved network preference
         */
        if ((OfflineDownloads.getNetworkType(this) & 2) == 2) //check for getting the type of network for download
            networkSelection.check(R.id.rbWifiCellular);
        else
            networkSelection.check(R.id.rbWifi);
        // This listener is attached after the saved choice is checked, so restoring the state does
        // not write it back. Wi-Fi only stores 0 and Wi-Fi plus cellular stores 2, the same bit
        // the check above tests with & 2.
        networkSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbWifi) {
                    //rbWifi was selected
                    Log.e("Only Wifi", "was selected");
                    OfflineDownloads.setNetworkPreference(SettingPCD.this, 0);
                    OfflineDownloads.applyNetworkPreference(SettingPCD.this);
                } else {
                    //rbWifiCellular is selected
                    Log.e("Wifi and celluar", "was selected");
                    OfflineDownloads.setNetworkPreference(SettingPCD.this, 2);
                    OfflineDownloads.applyNetworkPreference(SettingPCD.this);
                }
            }
        });
        //getting the available space and updating that to the textview
        updateAvailableSpace();
        tvStorageLocation.setText(getStorageName());//getting the storage name and showing that to the textview
        /**
         * clicking on the storage location opens the storage selector
         */
        storagelocationholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorageSelectorDialog.showStorageSelector(SettingPCD.this, storageSelectedListener);
                //go to the dialog where you select the location where you need to get the files
            }
        });

        // Devices are only fetched for a logged-in user. Otherwise the list stays empty and no
        // error text is shown.
        if (HerotalkiesSdk.isLoggedIn()) {
            loadDownloadDevices();
        }
    }

    /**
     * from this stage we fetch the devices from where the download has happened
     */
    private void loadDownloadDevices() {
        // Old rows and the old error text are cleared first, so loading again does not leave
        // duplicate rows.
        progressBar.setVisibility(View.VISIBLE);
        //clearing the old device rows and the error text before fetching
        downloadDevicesLayout.removeAllViews();
        download_device_error.setVisibility(View.GONE);
        //making the required request and the settng the callback for the success
        Request request = HerotalkiesSdk.getInstance()
                .dataStore.fetchDownloadDevices(new Callbacks.DownloadDevicesCallback() {
                    @Override
                    public void onDevices(ArrayList<Device> devices) {
                        // The rows are numbered from 0, so the first device without info is
                        // labelled "Device 0".
                        if (devices.size() > 0) {
                            //adding a row for every device
                            for (int i = 0; i < devices.size(); i++) {
                                // This is final so the menu listener and the delete dialog act on
                                // the device of this row.
                                final Device device = devices.get(i);//get the device from it's current position
                                //setting the device basic content views
                                final View itemView = LayoutInflater.from(SettingPCD.this).inflate(R.layout.item_download_devices, null);
                                // if the content is empty we need to show the device i.e., the number of device as treated by us
                                if (TextUtils.isEmpty(device.getDeviceInfo()))
                                    ((TextView) itemView.findViewById(R.id.device_name)).setText("Device " + i);
                                else //if the content is present we show the device name
                                    ((TextView) itemView.findViewById(R.id.device_name)).setText(device.getDeviceInfo());
                                //if we select the menu icon it will open a box having a data delete option
                                //when the option is clicked will open a prompt which gives us the delete option
                                itemView.findViewById(R.id.device_menu).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DropDownMenu dropDownMenu = new DropDownMenu(SettingPCD.this);//creating the drop down menu
                                        dropDownMenu.addItem("Delete", new DropDownMenu.MenuAction() {
                                            @Override
                                            public void run() {
                                                //when the clicking the delete button will open a dialog with the offline deletion info
                                                showDeleteDeviceDialog(device, itemView);
                                            }
                                        });
                                        dropDownMenu.show(v);
                                    }
                                });
                                //adding the layout to the downloadDevicesLayout layout
                                downloadDevicesLayout.addView(itemView);
                            }
                            //the devices are loaded and the inflation of each layout is done
                            progressBar.setVisibility(View.GONE);
                        } else {
                            //on informing that no devices are available the progress bar will be hidden and will show the info of no devices added
                            download_device_error.setText("You don't have any active devices");
                            download_device_error.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error)//on any error we inform that we cannot fetch the devices
                    {
                        download_device_error.setText("Failed to fetch device details");
                        download_device_error.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // The request does nothing until it is queued. The callbacks above run only when it
        // completes.
        HerotalkiesSdk.getInstance().requestQueue.add(request);//adding the request to the request queue for calling it
    }

    /**
     * we see a alert dialog and if we confirm that delete button the content will be deleted
     *
     * @param device     the device to remove
     * @param deviceView the content which needs to deleted
     */
    private void showDeleteDeviceDialog(final Device device, final View deviceView) {
        // The device is removed only when the positive button is pressed. Cancel sends nothing.
        new MaterialDialog.Builder(this)
                .title("Warning!!")
                .content("This will delete downloaded content from this device")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //when we click on delete button the request to remove the device is sent to the server
                        Request request = HerotalkiesSdk.getInstance().dataStore
                                .removeDownloadDevice(device.getDeviceId(), new Callbacks.RemoveDeviceCallback() {
                                    @Override
                                    public void onDeviceRemoved() {                   //once the request is  successful it should remove the devices from the layout
                                        // The row is removed only after the server confirms. On
                                        // error the row stays and the error message is shown
                                        // instead.
                                        downloadDevicesLayout.removeView(deviceView);
                                        IntentHelper.startDownloadService(SettingPCD.this);
                                        Toast.makeText(SettingPCD.this, "Device successfully removed!!", Toast.LENGTH_LONG).show();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onError(HerotalkiesError error)//on any error it shows the error message
                                    {
                                        Toast.makeText(SettingPCD.this,
                                                error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                    }
                })
                .show();
    }

    /**
     * refreshes the storage location and the available space once a storage is selected
     */
    private StorageSelectorDialog.OnStorageSelectedListener storageSelectedListener = new StorageSelectorDialog.OnStorageSelectedListener() {
        // This runs after the selector has saved the new path and name, so both labels show the
        // new storage.
        @Override
        public void onStorageSelected() {
            //callback from the dialog that informs the new location and the space available at the current location
            tvStorageLocation.setText(getStorageName());
            updateAvailableSpace();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * shows the available space, in GB if more than one GB is free, otherwise in MB
     */
    public void updateAvailableSpace() {
        StorageStats storageStats = new StorageStats(this);//used to get the available space
        long availableGigaBytes = storageStats.getAvailableGigabytes();
        // The test is strictly greater than one, so a reading of exactly 1 GB is shown in
        // megabytes.
        if (availableGigaBytes > 1) {
            tvAvailableSpace.setText(availableGigaBytes + " GB");//showing that to the text view
        } else {//otherwise we show the space in megabytes
            long availableMegaBytes = storageStats.getAvailableMegabytes();
            tvAvailableSpace.setText(availableMegaBytes + " MB");
        }
    }

    /**
     * the name of the storage from where we have download the offline videos
     *
     * @return the name of the storage from where we are collecting the offline videos
     */
    public String getStorageName() {
        // The default matches the name of the first entry in the storage selector, so the label
        // reads the same before any storage has been chosen.
        return preferences.getString("offline_storage_name", "Phone Storage");
    }

    /**
     * a simple method to adding the txt to the shared preferences as string
     *
     * @param context the context to get the shared preferences from
     * @param name    the storage name to save
     */
    public static void saveStorageName(Context context, String name) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("offline_storage_name", name);
        // commit writes synchronously, so the new name is already stored when the selector calls
        // onStorageSelected and getStorageName reads it.
        edit.commit();
    }
}
