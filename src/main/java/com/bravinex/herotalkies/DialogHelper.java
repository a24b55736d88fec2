package com.bravinex.herotalkies;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;

public class DialogHelper {

    public static void showRenewSubscriptionDialog(Context context) {
        showManageSubscriptionDialog(context, null);
    }

    /**
     * Both callbacks report 0 to okClick, so the caller receives the same value from either one. A
     * null okClick makes both callbacks do nothing.
     */
    public static void showManageSubscriptionDialog(Context context, final DialogInterface.OnClickListener okClick) {
        f.a_2 builder = new f.a_2(context);
        builder.a("Renew Subscription")
                .b("Please manage your subscription from your iPhone. For further queries contact us.")
                .c("Contact us")
                .d("Ok")
                .a(new f.j() {
                    @Override
                    public void a(@NonNull f dialog, @NonNull b_2 which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 0);
                        }
                    }
                }).b(new f.j() {
                    @Override
                    public void a(@NonNull f dialog, @NonNull b_2 which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 0);
                        }
                    }
                }).a(true);
        builder.d();

    }

    /**
     * The first callback reports 1 and the second reports 0, so okClick can tell them apart. A
     * null okClick makes both do nothing.
     */
    public static void showCannotManageSubscriptionDialog(Context context, final DialogInterface.OnClickListener okClick) {
        f.a_2 builder = new f.a_2(context);
        builder.a("Renew Subscription")
                .b("You cannot manage your subscription from here. For further queries contact us.")
                .c("Contact us")
                .d("Ok")
                .a(new f.j() {
                    @Override
                    public void a(@NonNull f dialog, @NonNull b_2 which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 1);
                        }
                    }
                }).b(new f.j() {
                    @Override
                    public void a(@NonNull f dialog, @NonNull b_2 which) {
                        if (okClick != null) {
                            okClick.onClick(dialog, 0);
                        }
                    }
                }).a(true);
        builder.d();

    }

    /**
     * The callback body is empty, so using it runs no app code.
     */
    public static void showNoSubscriptionDialog(Context context) {
        f.a_2 builder = new f.a_2(context);
        builder.b(context.getString(R.string.alert_message_no_subscription))
                .c("OK")
                .a(new f.j() {
                    @Override
                    public void a(@NonNull f dialog, @NonNull b_2 which) {
                    }
                });
        builder.d();
    }

    public static void showNotSubscribedDialog(Context context) {
        f.a_2 builder = new f.a_2(context);
        builder.a("Not Subscribed")
                .b("You are not subscribed to TV pack. Please contact our support.")
                .c("Ok");
        builder.d();
    }

    public static void showUserNotAuthorizedDialog(Context context) {
        f.a_2 builder = new f.a_2(context);
        builder.b(context.getString(R.string.user_not_authorized))
                .c("OK");
        builder.d();
    }

    /**
     * context is final because the anonymous callback captures it to open the login screen.
     */
    public static void showLoginRequiredDialog(final Context context) {
        f.a_2 builder = new f.a_2(context);
        builder.b(context.getString(R.string.user_not_logged_in_error_message))
                .d("Back")
                .c("Login")
                .a(new f.j() {
                    @Override
                    public void a(@NonNull f dialog, @NonNull b_2 which) {
                        ActivityLauncher.openLogin(context);
                    }
                });
        builder.d();
    }

    /**
     * context is captured by the callback, which passes false to openUpgradePlan.
     */
    public static void showUpgradePlanDialog(final Context context) {
        f.a_2 builder = new f.a_2(context);
        builder.b(context.getString(R.string.alert_message_upgrade_your_plan))
                .d("Not Now")
                .c("Upgrade Plan")
                .a(new f.j() {
                    @Override
                    public void a(@NonNull f dialog, @NonNull b_2 which) {
                        ActivityLauncher.openUpgradePlan(context, false);
                    }
                });
        builder.d();
    }

    /**
     * The first callback is always registered. The second is registered only when showOK is true
     * and otherButtonTitle is non-null and non-empty. Both report 0 to choiceClick, and a null
     * choiceClick makes both do nothing.
     */
    public static void showConfirmDialog(Context context, String message,
            String cancelButtonTitle, boolean showOK, String otherButtonTitle,
            final DialogInterface.OnClickListener choiceClick) {

        f.a_2 builder = new f.a_2(context);
        builder.b(message);
        builder.d(cancelButtonTitle);
        builder.b(new f.j() {
            @Override
            public void a(@NonNull f dialog, @NonNull b_2 which) {
                if (choiceClick != null) {
                    choiceClick.onClick(dialog, 0);
                }
            }
        });
        if (showOK && otherButtonTitle != null && !otherButtonTitle.equals("")) {
            builder.c(otherButtonTitle);
            builder.a(new f.j() {
                @Override
                public void a(@NonNull f dialog, @NonNull b_2 which) {
                    if (choiceClick != null) {
                        choiceClick.onClick(dialog, 0);
                    }
                }
            });
        }
        builder.d();
    }
}
