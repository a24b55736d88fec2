/*
 * Builds and shows MaterialDialog instances for subscription, login, plan-upgrade and generic
 * confirmation messages. Each method configures a builder and shows it at once, and none returns
 * the dialog. Callers learn about button presses only through the listener they pass in, and the
 * login and upgrade dialogs navigate through ActivityLauncher themselves. Buttons given no
 * callback do nothing beyond what the library does by default.
 */
package com.bravinex.herotalkies;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;

public class DialogHelper {

    public static void showRenewSubscriptionDialog(Context context) {
        // With a null listener, neither button of the manage-subscription dialog reports back to
        // anyone.
        showManageSubscriptionDialog(context, null);
    }

    /**
     * The first callback reports 1 and the second reports 0, so okClick can tell them apart. A
     * null okClick makes both callbacks do nothing.
     */
    public static void showManageSubscriptionDialog(Context context, final DialogInterface.OnClickListener okClick) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Title, content and button labels here are hard-coded strings rather than resources, so
        // they are not localised with the rest of the app.
        builder.title("Renew Subscription")
                .content("Please manage your subscription from your iPhone. For further queries contact us.")
                .positiveText("Contact us")
                .negativeText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 1);
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 0);
                        }
                    }
                }).cancelable(true);
        // Because the dialog is cancelable, closing it with back or an outside tap runs neither
        // button callback, so okClick may never be called at all.
        builder.show();

    }

    /**
     * Uses the same 1 for positive and 0 for negative codes as showManageSubscriptionDialog; only
     * the content text differs, so a listener can be shared between the two.
     */
    public static void showCannotManageSubscriptionDialog(Context context, final DialogInterface.OnClickListener okClick) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title("Renew Subscription")
                .content("You cannot manage your subscription from here. For further queries contact us.")
                .positiveText("Contact us")
                .negativeText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 1);
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 0);
                        }
                    }
                }).cancelable(true);
        builder.show();

    }

    public static void showNoSubscriptionDialog(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // The positive callback is empty, so pressing OK has no effect beyond the library's own
        // handling.
        builder.content(context.getString(R.string.alert_message_no_subscription))
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                });
        builder.show();
    }

    public static void showNotSubscribedDialog(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // No callback is registered, so callers cannot react to this dialog being acknowledged.
        builder.title("Not Subscribed")
                .content("You are not subscribed to TV pack. Please contact our support.")
                .positiveText("Ok");
        builder.show();
    }

    public static void showUserNotAuthorizedDialog(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.user_not_authorized))
                .positiveText("OK");
        builder.show();
    }

    /**
     * context is final because the anonymous callback captures it and uses it after this method
     * has returned.
     */
    public static void showLoginRequiredDialog(final Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.user_not_logged_in_error_message))
                .negativeText("Back")
                .positiveText("Login")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button navigates; "Back" has no callback.
                        ActivityLauncher.openLogin(context);
                    }
                });
        builder.show();
    }

    public static void showUpgradePlanDialog(final Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.alert_message_upgrade_your_plan))
                .negativeText("Not Now")
                .positiveText("Upgrade Plan")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // As with the login dialog, only the positive button acts, and "Not Now"
                        // has no callback.
                        ActivityLauncher.openUpgradePlan(context, false);
                    }
                });
        builder.show();
    }

    /**
     * The first callback is always registered. The second is registered only when showOK is true
     * and otherButtonTitle is non-null and non-empty. They report BUTTON_NEGATIVE and
     * BUTTON_POSITIVE to choiceClick, and a null choiceClick makes both do nothing.
     */
    public static void showConfirmDialog(Context context, String message,
            String cancelButtonTitle, boolean showOK, String otherButtonTitle,
            final DialogInterface.OnClickListener choiceClick) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(message);
        // The negative button is set whatever cancelButtonTitle is, so every confirm dialog gets
        // this button and its callback.
        builder.negativeText(cancelButtonTitle);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (choiceClick != null) {
                    // Reports the platform constant BUTTON_NEGATIVE rather than the 0 and 1 codes
                    // the subscription dialogs use, so a listener written for one style will not
                    // match the other.
                    choiceClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        // Example: showOK true with otherButtonTitle "" gives a single-button dialog. The check is
        // an exact equals, so a title of " " still adds the button.
        if (showOK && otherButtonTitle != null && !otherButtonTitle.equals("")) {
            builder.positiveText(otherButtonTitle);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (choiceClick != null) {
                        choiceClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }
        builder.show();
    }
}
