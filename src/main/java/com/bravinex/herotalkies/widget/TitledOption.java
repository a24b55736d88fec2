/*
 * Pairs a popup row label with the listener DropDownPopup.addEntry attaches, called with the
 * option and its row position.
 */
package com.bravinex.herotalkies.widget;

public class TitledOption {
    public String label;
    public OnOptionSelectedListener listener = null;
    public TitledOption(String label) {
        this.label = label;
    }

    public interface OnOptionSelectedListener {
        public void onOptionSelected(TitledOption option, int position);
    }
}
