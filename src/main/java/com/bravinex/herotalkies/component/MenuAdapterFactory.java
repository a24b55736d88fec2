/*
 * Builds string list adapters for popup menus whose rows are plain white text views.
 */
package com.bravinex.herotalkies.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MenuAdapterFactory {
    public ArrayAdapter<String> createMenuAdapter(final String[] array,final Context context){
        // getView creates a new TextView for each row instead of inflating the stock layout or
        // reusing convertView. The row's position is stored as its tag, text is 14 sp, and padding
        // comes from integer resources applied as pixel values.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, array){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String item = getItem(position);
                TextView textView = new TextView(context);
                textView.setText(item);
                textView.setTag(position);
                textView.setTextSize(14);
                textView.setPadding(context.getResources().getInteger(R.integer.PopupMenuLeftPadding),context.getResources().getInteger(R.integer.PopupMenuTopPadding),context.getResources().getInteger(R.integer.PopupMenuRightPadding),context.getResources().getInteger(R.integer.PopupMenuBottomPadding));
                textView.setTextColor(Color.WHITE);
                return textView;
            }
        };
        return adapter;
    }
}
