/*
 * Shows a full-screen dialog listing the places offline downloads can be stored, and saves the one
 * the user taps. onViewCreated builds the list: phone storage first, then the path from
 * OfflineDownloads.getSdCardPath when one is given and its total size reads above zero. Each entry
 * is a DownloadInfo whose text holds the path, url the formatted total size and image url the
 * formatted free size; the inner adapter reads these to draw a name, a free-space line and an
 * animated bar of used space. A tap stores the path as the media path and the name through
 * SettingPCD.saveStorageName, dismisses the dialog and then calls the listener that
 * showStorageSelector set.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;

import java.util.ArrayList;

public class StorageSelectorDialog extends DialogFragment {
    @BindView(R.id.storage_list_view)
    ListView storage_list_view;
    /**
     * Checked for null before use, so a selection is still saved when no listener was given.
     */
    public StorageSelectorDialog.OnStorageSelectedListener storageSelectedListener;//notified once a storage has been selected
    /**
     * Shared by the adapter and the click handler; both index it by list position, with phone
     * storage at index 0.
     */
    public ArrayList<DownloadInfo> storageItems = new ArrayList<DownloadInfo>();//what are the storage items used

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {//if the fragment is shown as a dialog
            // Window styling is done here, before the content view is attached, because
            // requestFeature is only accepted before content is added; the window then fills the
            // screen and a tap outside cancels the dialog.
            if (getDialog().getWindow() != null) {//in that fragment we  check the window created and setting it up to translucent
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_fragment_background);
                getDialog().getWindow().setDimAmount(0.85f);
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                getDialog().setCanceledOnTouchOutside(true);
            }
        }
        return inflater.inflate(R.layout.ht_dialog_list_fragment, container);//creating a view with a list and we set the dialog to be created as a dialog
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        storageItems = new ArrayList<>();//the storage items that are fed to the adapter
        StorageStats storageStats = new StorageStats(getActivity());
        // The phone entry's total and free figures are measured at this storage root, while the
        // path it saves is the app's own files folder beneath it.
        String instalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        DownloadInfo deviceDownloadInfo = new DownloadInfo();
        deviceDownloadInfo.setName("Phone Storage");
        String packageName = getActivity().getPackageName();
        // Storage root plus Android/data/<package>/files/; this is the path handed to setMediaPath
        // when the entry is chosen.
        deviceDownloadInfo.setText(Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/files/");
        deviceDownloadInfo.setUrl(storageStats.formatBytes(storageStats.totalBytesAt(instalPath)));
        deviceDownloadInfo.setImageUrl(storageStats.formatBytes(storageStats.availableBytesAt(instalPath)));
        storageItems.add(deviceDownloadInfo);//the phone storage is always the first item

        // A null result, or a path whose total size reads zero or less, adds no second entry, so
        // the list then holds phone storage alone.
        String sdcardPath = OfflineDownloads.getSdCardPath(getActivity(), true);//collecting the second details on the external storage devices

        if (sdcardPath != null) {
            if (storageStats.totalBytesAt(sdcardPath) > 0) {
                DownloadInfo sdDownloadInfo = new DownloadInfo();
                sdDownloadInfo.setText(sdcardPath);
                sdDownloadInfo.setName("External Storage");
                sdDownloadInfo.setImageUrl(storageStats.formatBytes(storageStats.availableBytesAt(sdcardPath)));
                sdDownloadInfo.setUrl(storageStats.formatBytes(storageStats.totalBytesAt(sdcardPath)));
                storageItems.add(sdDownloadInfo);
            }
        }
        // Passing true makes each row show and animate its usage bar when the usage can be read.
        storage_list_view.setAdapter(new StorageSelectorDialog.StorageListAdapter(getActivity(), true));//set the items adapter to the list
        storage_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into storageItems because the adapter lists entries
                // in the same order.
                DownloadInfo item = storageItems.get(position);//the selected item's path becomes the media path
                if (position == 0) { // if we are selecting the phone storage
                    OfflineDownloads.setMediaPath(getActivity(), item.getText());//set the media path
                    SettingPCD.saveStorageName(getActivity(), item.getName());//setting the name of the path
                    dismiss();
                } else {
                    OfflineDownloads.setMediaPath(getActivity(), item.getText());
                    SettingPCD.saveStorageName(getActivity(), item.getName());
                    dismiss();
                }
                // Runs after the choice has been saved, so the listener (SettingPCD refreshes its
                // storage name and free space) reads the new values.
                if (storageSelectedListener != null) {
                    storageSelectedListener.onStorageSelected();
                }
            }
        });
    }

    /**
     * Any earlier dialog under the StorageSelector tag is removed in the same transaction, so only
     * one is shown; adding to the back stack lets Back pop it.
     */
    public static void showStorageSelector(FragmentActivity activity, StorageSelectorDialog.OnStorageSelectedListener onStorageSelectedListener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        StorageSelectorDialog storageSelectorDialog = new StorageSelectorDialog();//the dialog that lists the available storages
        storageSelectorDialog.storageSelectedListener = onStorageSelectedListener;
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("StorageSelector");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        storageSelectorDialog.show(ft, "StorageSelector");//showing the storage selector as a dialog fragment
    }

    public interface OnStorageSelectedListener {
        void onStorageSelected();
    }

    /**
     * Draws one row per storageItems entry. memoryBar and usedPercent are scratch fields
     * overwritten on every getView, so animateBar must run inside the same getView call that set
     * them.
     */
    private class StorageListAdapter extends BaseAdapter {
        private Context context;
        private boolean animateBar;
        private ProgressBar memoryBar;
        private int usedPercent;

        public StorageListAdapter(Context context, boolean animateBar) {
            this.context = context;//the context used to inflate the rows
            this.animateBar = animateBar;//whether the memory bar is shown and animated
        }

        @Override
        public int getCount() {
            return storageItems.size();
        }

        @Override
        public Object getItem(int position)//getting the item from the storage items
        {
            return storageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // -1 marks usage as unknown; it stays -1 when getFreePercent throws, and that hides
            // the bar.
            usedPercent = -1;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_storage, parent, false);
            TextView storageNameTextView = (TextView) v.findViewById(R.id.storage_name);
            TextView memoryStatus = (TextView) v.findViewById(R.id.memory_status);
            memoryBar = (ProgressBar) v.findViewById(R.id.memory_bar);
            // Doubles the bar's drawn height.
            memoryBar.setScaleY(2f);

            DownloadInfo storageItem = storageItems.get(position);
            SpannableStringBuilder sb = new SpannableStringBuilder(storageItem.getName() + " (" + storageItem.getUrl() + ")");
            // For the name "Phone Storage", the "(" sits at index 14, so findCountStart returns 15
            // and the italics cover the size and the closing parenthesis.
            sb.setSpan(new StyleSpan(Typeface.ITALIC), findCountStart(sb), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The image url field carries the formatted free space, so the row reads as the size
            // followed by "free".
            String memoryStatusText = String.format("%1$s free", storageItem.getImageUrl());
            storageNameTextView.setText(sb);
            memoryStatus.setText(memoryStatusText);

            try {
                usedPercent = getFreePercent(storageItem.getText());
            } catch (MemoryNotAccessibleException e) {
                e.printStackTrace();
            }

            // Progress and animation are applied only when usage was read; otherwise the bar is
            // removed from the layout.
            if (animateBar && usedPercent != -1) {
                memoryBar.setMax(100);
                memoryBar.setProgress(usedPercent);
                animateBar(position);
            } else {
                memoryBar.setVisibility(View.GONE);
            }

            return v;
        }

        /**
         * Runs a ProgressAnimation on memoryBar with 0 and usedPercent as its bounds for 500 ms,
         * easing in and out; every row after the first starts 300 ms later.
         */
        private void animateBar(int position) {
            ProgressAnimation anim = new ProgressAnimation(memoryBar, 0, usedPercent);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            if (position > 0) {
                anim.setStartOffset(300);
            }
            memoryBar.startAnimation(anim);
        }

        private int findCountStart(SpannableStringBuilder builder) {
            // Index just after the first "(", or 0 when there is none, since indexOf then gives
            // -1.
            return builder.toString().indexOf("(") + 1;
        }

        /**
         * Returns the used share of the volume as a whole percent, not the free share.
         */
        private int getFreePercent(String storageItemPath) throws MemoryNotAccessibleException {
            StorageStats storageStats = new StorageStats(getActivity());
            long availableBytesAt = storageStats.availableBytesAt(storageItemPath);
            long totalBytesAt = storageStats.totalBytesAt(storageItemPath);

            // A total of zero or less would divide by zero or give no usable ratio, so this throws
            // and getView leaves the bar hidden.
            if (totalBytesAt <= 0) { //the size of this storage can't be read
                throw new MemoryNotAccessibleException("Cannot compute memory for " + storageItemPath);
            }

            // Multiplying before dividing keeps whole-percent precision in long arithmetic: with 1
            // of 3 bytes free, 100/3 truncates to 33 and the result is 67.
            return (int) (100 - (availableBytesAt * 100) / totalBytesAt);
        }
    }
}
