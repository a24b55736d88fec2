/*
 * Shows a focusable popup list of text labels under an anchor view and runs the action paired with
 * the tapped label. Callers add label and action pairs with addItem, then call show. Each show
 * rebuilds the list adapter from the labels collected so far, and a tap runs the action at the
 * same index before closing the popup.
 */
package com.bravinex.herotalkies.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.MenuAdapterFactory;

import java.util.ArrayList;

public class DropDownMenu implements AdapterView.OnItemClickListener {
    /**
     * Parallel to actions: the label at index i belongs to the action at index i, since both lists
     * grow together only in addItem.
     */
    private ArrayList<String> labels=new ArrayList<String>();
    private ArrayList<MenuAction> actions=new ArrayList<MenuAction>();
    private final Context context;

    private final ListView listView;
    private final PopupWindow window;


    public interface MenuAction {
        public void run();
    }

    public DropDownMenu(Context context) {
        this.context = context;
        final PopupWindow window = new PopupWindow(context);
        final ListView listView = new ListView(context);
        listView.setOnItemClickListener(this);
        this.listView = listView;
        window.setFocusable(true);

        // Width is read from an integer resource as pixels, while height wraps the list rows.
        window.setWidth(context.getResources().getInteger(R.integer.DropDownWindowWidth));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(listView);

        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_border));

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        this.window = window;
    }

    public void addItem(String label, MenuAction action) {
        labels.add(label);
        actions.add(action);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes actions directly, which holds because the adapter is built from
        // labels in the same order.
        actions.get(position).run();
        window.dismiss();
    }

    public void show(View anchor) {
        String[] adapter = labels.toArray(new String[]{});
        listView.setAdapter(new MenuAdapterFactory().createMenuAdapter(adapter, context));
        PopupWindowCompat.showAsDropDown(window, anchor, 0, 0, 0);
    }
}
