/*
 * Shows a full-screen dialog with a non-focusable title line, one clickable text row per string,
 * and a Close row. The title, strings, listener and initial focus index travel in the arguments
 * Bundle built by newInstance. onCreateView unpacks them and styles the window, then onViewCreated
 * builds the rows from those fields. Clicking a string row passes its text to the listener and
 * dismisses the dialog, while Close only dismisses.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinex.herotalkies.R;

import java.util.ArrayList;

public class SelectionDialogFragment extends DialogFragment implements View.OnClickListener {

    public float dimAmount = 4.5f;
    String title = "";
    ArrayList<String> items;
    ItemSelectListener listener;
    int focusIndex = 0;
    /**
     * The listener is stored with putParcelable, so any implementation must be Parcelable. A
     * focusIndex of -1 asks for no initial focus.
     */
    public static SelectionDialogFragment newInstance(String title, ArrayList<String> items, ItemSelectListener listener, int focusIndex) {
        SelectionDialogFragment fragment = new SelectionDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("items", items);
        args.putParcelable("listener", listener);
        args.putString("title", title);
        args.putInt("override_focus", focusIndex);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here, before the view exists, so the fields are filled by the
        // time onViewCreated builds rows. A missing focus key falls back to 0, which focuses the
        // first string.
        items = getArguments().getStringArrayList("items");
        listener = getArguments().getParcelable("listener");
        title = getArguments().getString("title");
        focusIndex = getArguments().getInt("override_focus", 0);
        this.getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_fragment_bg));
        this.getDialog().getWindow().setDimAmount(0.85f);
        // requestFeature has to run before the window's content is set, so it comes before the
        // layout is inflated and returned.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = inflater.inflate(R.layout.tv_dialog_fragment_dynamic,
                container);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.tv_rl_dialog_fragment_dynamic);

        LayoutInflater inflaterTest = (LayoutInflater) relativeLayout
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One LayoutParams object sizes the title, every item and Close: 550 by 70 pixels, with a
        // 12 pixel gap below each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(550, 70);
        layoutParams.setMargins(0,0,0,12);
        addTitle:
        {
            // The title reuses the item layout but is made non-clickable and non-focusable, with
            // no background, so it reads as a label and D-pad focus skips it.
            View view1 = inflaterTest.inflate(R.layout.tv_item_dialog_fragment, null);
            TextView textView = (TextView) view1.findViewById(R.id.tv_textView_item);
            textView.setText(title);
            textView.setClickable(false);
            textView.setFocusable(false);
            textView.setBackground(null);
            textView.setLayoutParams(layoutParams);
            relativeLayout.addView(view1);
        }
        for (int i = 0; i < items.size(); i++) {
            View v = inflaterTest.inflate(R.layout.tv_item_dialog_fragment, null);

            TextView tvTest = (TextView) v.findViewById(R.id.tv_textView_item);
            tvTest.setText(items.get(i));
            // Every item row shares this fragment as its click listener, and onClick reads the
            // row's text back.
            tvTest.setOnClickListener(this);


            tvTest.setLayoutParams(layoutParams);

            relativeLayout.addView(v);
            // With focusIndex 2 and five strings, the third row takes focus. An index of -1, or
            // one past the end of the list, matches no row, so the loop requests no focus.
            if (focusIndex != -1 && i == focusIndex){
                v.requestFocus();
            }
        }
        // Close is built in code rather than inflated. Its focus listener turns the text red when
        // focused and white otherwise. Its own click handler dismisses without calling the
        // listener.
        final TextView closeTextView = new TextView(getContext());
        closeTextView.setText("Close");
        closeTextView.setTextSize(18);
        closeTextView.setPadding(16,5,16,5);
        closeTextView.setGravity(Gravity.CENTER);


        closeTextView.setFocusable(true);
        closeTextView.setClickable(true);
        closeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    closeTextView.setTextColor(getResources().getColor(R.color.herotalkies_red));
                }else {
                    closeTextView.setTextColor(Color.WHITE);
                }

            }
        });

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        closeTextView.setLayoutParams(layoutParams);
        relativeLayout.addView(closeTextView);
    }

    @Override
    public void onClick(View view) {
        // Only item rows register this fragment, so the view here is always one of their
        // TextViews. The chosen value is its displayed text.
        TextView tv = (TextView) view;
        listener.onItemSelected(tv.getText().toString());
        dismiss();
    }

    /**
     * Extends Parcelable so an instance can be placed in the arguments Bundle.
     */
    public interface ItemSelectListener extends Parcelable{
         void onItemSelected(String value);
    }
}
