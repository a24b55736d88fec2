/*
 * Extends PopupWindow with a padded list that is filled either from plain strings or from
 * TitledOption entries, and placed around an anchor by numeric position codes. create builds the
 * list content; the plain constructors leave listView null, so no list adapter is set. showAt
 * turns the codes into offsets and gravity for showAsDropDown, and showAutomatically picks codes
 * from where the anchor sits on screen. A tap goes to the shared click listener, then to the
 * tapped entry's own listener, then closes the popup.
 */
package com.bravinex.herotalkies.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.MenuAdapterFactory;

import java.util.ArrayList;

public class DropDownPopup extends PopupWindow {

    private String[] items;
    private ListView listView;
    /**
     * When any entries exist, showAt replaces items with their labels; otherwise items from
     * setItems are shown.
     */
    private ArrayList<TitledOption> entries = new ArrayList<>();
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    public DropDownPopup() {

    }

    public DropDownPopup(Context context) {
        super(context);
    }

    public void addEntry(TitledOption entry, TitledOption.OnOptionSelectedListener listener) {
        entry.listener = listener;
        entries.add(entry);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public static DropDownPopup create(Context context, int width) {
        DropDownPopup popup = new DropDownPopup(context);
        popup.context = context;
        popup.listView = new ListView(context);
        // Four dp of padding on every side; showAt's above-anchor case adds twice this value to
        // the list height.
        int pad = (int) DisplayUtils.dpToPx(4.0F, context);
        popup.listView.setPadding(pad, pad, pad, pad);
        popup.setFocusable(true);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(popup.listView);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_border));
        return popup;
    }

    public void showAutomatically(@NonNull View anchorView, int offsetX, int offsetY) {
        int horizontal = 5;
        int vertical = 1;
        Context context = anchorView.getContext();
        // Edge strips 150 dp wide along the left, right and bottom of the screen decide placement.
        // Example at density 3 on a 1080 by 1920 screen: strips are 450 px, so an anchor spanning
        // x 100 to 200 and y 1800 to 1900 hits left and bottom but not right, giving vertical 1
        // and horizontal 3.
        int distance = (int) DisplayUtils.dpToPx(150.0F, context);
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        Rect visibleRect = new Rect();
        anchorView.getGlobalVisibleRect(visibleRect);
        Rect rectLeft = new Rect(0, 0, distance, height);
        Rect rectRight = new Rect(width - distance, 0, width, height);
        Rect rectBottom = new Rect(0, height - distance, width, height);
        // Rect.intersect narrows visibleRect to the overlapping area on each successful check
        int leftVertical;
        // A left strip hit sets horizontal 3 and takes vertical 1 if the rect also reaches the
        // bottom strip, else 2. Without a left hit, vertical is 1 near the bottom, else 5.
        if (visibleRect.intersect(rectLeft)) {
            horizontal = 3;
            leftVertical = visibleRect.intersect(rectBottom) ? 1 : 2;
        } else {
            leftVertical = Rect.intersects(visibleRect, rectBottom) ? 1 : 5;
        }
        // A right strip hit uses horizontal 4, keeping vertical 1 only if the rect also reaches
        // the bottom strip and 2 otherwise; without it, the vertical from the left check stands.
        if (visibleRect.intersect(rectRight)) {
            if (visibleRect.intersect(rectBottom)) {
                horizontal = 4;
            } else {
                vertical = 2;
                horizontal = 4;
            }
        } else {
            vertical = leftVertical;
        }
        showAt(anchorView, vertical, horizontal, offsetX, offsetY);
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void showAt(@NonNull View anchorView, int verticalPosition, int horizontalPosition, int offsetX, int offsetY) {
        int gravity = 0;
        if (listView != null) {
            if (entries.size() > 0) {
                items = new String[entries.size()];
                for (int i = 0; i < entries.size(); i++) {
                    items[i] = entries.get(i).label;
                }
            }
            listView.setAdapter(new MenuAdapterFactory().createMenuAdapter(items, context));
            // A new listener is set on each show, so entries added since the last show are handled
            // with their current positions.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                    // When the rows came from setItems there may be fewer entries than rows, and
                    // those rows skip the per-entry listener.
                    if (entries.size() > position) {
                        TitledOption option = entries.get(position);
                        if (option.listener != null) {
                            option.listener.onOptionSelected(option, position);
                        }
                    }
                    dismiss();
                }
            });
        }
        View contentView = getContentView();
        // Spec 0 is UNSPECIFIED with size 0, so the content measures to its natural size.
        contentView.measure(0, 0);
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        // showAsDropDown puts the popup's top at the anchor's bottom and each case shifts it up: 0
        // centres it on the anchor, 1 puts it fully above, 3 aligns the tops, 4 shifts it up by
        // its own height; any other code leaves it below.
        switch (verticalPosition) {
            case 0:
                int count = anchorView.getHeight() / 2;
                offsetY -= (count + (contentHeight / 2));
                break;
            case 1:
                if (listView != null) {
                    int pad = (int) DisplayUtils.dpToPx(4.0F, context);
                    pad *= 2;
                    int listHeight = measureListHeight(listView);
                    // Example: three 48 px rows with 2 px dividers measure 148, padding at density
                    // 2 adds 16, and a 40 px anchor makes offsetY fall by 204.
                    offsetY -= listHeight + pad + anchorView.getHeight();
                } else {
                    offsetY -= contentHeight;
                    offsetY -= anchorView.getHeight();
                }
                break;
            case 3:
                offsetY -= anchorView.getHeight();
                break;
            case 4:
                offsetY -= contentHeight;
                break;
        }

        // 0 centres the popup on the anchor, 1 places it to the left, 2 to the right, 4 aligns
        // right edges through Gravity.RIGHT; other codes keep the left edges aligned.
        switch (horizontalPosition) {
            case 0:
                offsetX += (anchorView.getWidth() / 2) - (contentWidth / 2);
                break;
            case 1:
                offsetX -= contentWidth;
                break;
            case 2:
                offsetX += anchorView.getWidth();
                break;
            case 4:
                offsetX += 0;
                gravity = Gravity.RIGHT;
                break;
        }
        PopupWindowCompat.showAsDropDown(this, anchorView, offsetX, offsetY, gravity);
    }

    /**
     * Sums each row's measured height with unconstrained width and height, plus one divider
     * between each pair of rows, reusing one row view as the convert view for every position.
     */
    public int measureListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;

        if (listAdapter != null) {
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            View listItem = null;
            int i;
            for (i = 0; i < listAdapter.getCount(); i++) {
                listItem = listAdapter.getView(i, listItem, listView);
                if (i == 0)
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount()-1);
        }
        return totalHeight;
    }
}
