/*
 * Shows blocking one-button alert dialogs; both helpers build the same non-cancelable dialog and
 * differ only in the message.
 */
package com.bravinex.herotalkies.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    /**
     * Because setCancelable(false) makes back presses and outside taps do nothing, the Ok button
     * is the only way to close the dialog; the caller's listener, if any, then runs with the
     * dialog and the button id.
     */
    public static void showStopPlayingDialog(Context context, final DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Add the buttons
        builder.setMessage("Please Stop Playing in Other Devices to continue!!!")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(listener!=null) listener.onClick(dialog, id);
                    }
                })        .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same as showStopPlayingDialog but with the caller's message; with a null listener, Ok just
     * dismisses the dialog.
     */
    public static void showMessageDialog(Context context, String message, final DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Add the buttons
        builder.setMessage(message)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(listener!=null) listener.onClick(dialog, id);
                    }
                })        .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
