/*
 * Shows a full-screen dialog with a title, a subtitle, a dimmed grayscale image and one action
 * button, used to push the user toward signing up or changing a subscription. Builder picks the
 * texts and the button behaviour from the requested type (download, watch or live TV) and from
 * HerotalkiesSdk's login and subscription state. It then hands them to the fragment through
 * setters that must run before the dialog is shown. The texts, image URL and many-layout flag
 * survive recreation through onSaveInstanceState and onCreateView, but the button listener is not
 * saved, so after recreation the button only dismisses. showDialog replaces any dialog already
 * shown under the same tag.
 */
package com.bravinex.herotalkies.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.activity.HomeActivity;

import java.util.Locale;

public class HTDialogFragment extends DialogFragment {
    @BindView(R.id.dialog_bg_layout) View dialog_bg_layout;
    @BindView(R.id.movie_image) ImageView movie_image;
    @BindView(R.id.closeDetails) ImageView closeDetails;
    @BindView(R.id.title_text) TextView title_text;
    @BindView(R.id.subtitle_text) TextView subtitle_text;
    @BindView(R.id.bar_button) Button bar_button;
    @BindView(R.id.manylayout) View manylayout;
    @BindView(R.id.manyItem) ImageView manyItem;
    @BindView(R.id.many_sub_text) TextView many_sub_text;
    /**
     * These fields are filled by the setters before showing and read in onViewCreated to fill the
     * bound views.
     */
    private String title;
    private String subtitle;
    private String buttonText;
    private View.OnClickListener buttonListener;
    private String imageUrl;
    /**
     * Controls whether manylayout is shown; only Builder sets it, through the private setter.
     */
    private boolean manyLayoutVisible;
    /**
     * Type codes compared in Builder.build; 0 is the unset value that build checks for.
     */
    public static int TYPE_DOWNLOAD = 1;
    public static int TYPE_WATCH = 2;
    public static int TYPE_LIVE_TV = 3;

    private static HTDialogFragment createInstance() {
        HTDialogFragment htDialogFragment = new HTDialogFragment();
        return htDialogFragment;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("titleText",title);
        outState.putString("subTitleText",subtitle);
        outState.putString("buttonText",buttonText);
        outState.putString("urlImageAsBackground",imageUrl);
        outState.putBoolean("manylayoutVisibility",manyLayoutVisible);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window styling and state restore happen only when the dialog and its window exist;
        // requestFeature has to run before the dialog's content is set, which is why it is done
        // here rather than in onViewCreated.
        if(getDialog() !=null && getDialog().getWindow()!=null){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_fragment_background);
            getDialog().getWindow().setDimAmount(0.85f);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().setCanceledOnTouchOutside(true);
            if (savedInstanceState != null) {
                this.title = savedInstanceState.getString("titleText");
                this.subtitle = savedInstanceState.getString("subTitleText");
                this.buttonText = savedInstanceState.getString("buttonText");
                this.imageUrl = savedInstanceState.getString("urlImageAsBackground");
                this.manyLayoutVisible = savedInstanceState.getBoolean("manylayoutVisibility");

            }
        }
        return inflater.inflate(R.layout.ht_dialog_fragment, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        title_text.setText(title);
        subtitle_text.setText(subtitle);
        if(manyLayoutVisible) {
            manylayout.setVisibility(View.VISIBLE);
            // The value is shown with a plus sign, so 18 becomes "18+", and null shows an empty
            // text.
            Integer manyNum = HerotalkiesSdk.getInstance().dataStore.getMovieCategoryId();
            many_sub_text.setText(manyNum != null ? manyNum +"+" : "");
        }else{manylayout.setVisibility(View.GONE);}
        closeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon cancels the dialog, while the action button dismisses it.
                getDialog().cancel();
            }
        });

        bar_button.setText(buttonText);
        bar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is gone before the
                // listener finishes the activity or opens another screen.
                getDialog().dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                }
            }
        });
        // The image is loaded only when a URL was set, but the grayscale filter is applied in
        // either case.
        if (imageUrl != null) {
            Glide.with(movie_image.getContext()).load(imageUrl).into(movie_image);
        }
        applyGrayscale(movie_image);
    }

    /**
     * Setting saturation to 0 removes all colour, and the 0.6 alpha dims the image behind the
     * text.
     */
    private void applyGrayscale(ImageView imageitem) {
        ColorMatrix matrix = new ColorMatrix();
        imageitem.setAlpha(0.6f);
        matrix.setSaturation(0);
        imageitem.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Any fragment already registered under the tag is removed in the same transaction that shows
     * this one, and the back-stack entry lets Back pop the dialog; show commits the transaction.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        show(ft, tag);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    /**
     * Private, so only Builder inside this class sets it.
     */
    private void setManyLayoutVisible(boolean isVisible){
        this.manyLayoutVisible = isVisible;
    }
    /**
     * Collects the dialog type and optional image URL, then build turns them into a configured
     * HTDialogFragment; context is used later by the button listeners to finish the host or start
     * screens.
     */
    public static class Builder {
        private final Context context;
        private int type;
        private String imageUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public HTDialogFragment.Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Any type other than the three constants matches no branch, so the returned dialog has no
         * texts and no button listener.
         */
        public HTDialogFragment build() {
            if (type == 0) {
                new RuntimeException("Please provide type");
            }
            HTDialogFragment htDialogFragment = HTDialogFragment.createInstance();
            if (type == TYPE_DOWNLOAD) {
                htDialogFragment.setManyLayoutVisible(true);
                htDialogFragment.setTitle("Unlimited Downloads");
                // Logged-out users and users with no subscription get the trial offer; a logged-in
                // user's trial length comes from getTrialDays, so 14 gives "14-day", while
                // logged-out users see "7-day".
                if (!HerotalkiesSdk.isLoggedIn() || HerotalkiesSdk.hasNoSubscription()) {
                    String trialPeriodText;
                    if (HerotalkiesSdk.isLoggedIn()) {
                        trialPeriodText = HerotalkiesSdk.getCurrentUser().getTrialDays() + "-day";
                    } else {
                        trialPeriodText = "7-day";
                    }
                    htDialogFragment.setSubtitle(String.format(Locale.ENGLISH, "You need a Cinemora Subscription to Download Movies. We've got you covered. Start your %s free trail now.", trialPeriodText));
                    htDialogFragment.setButtonText("Start Free Trial");
                } else if (HerotalkiesSdk.isPremium()) {
                    if (HerotalkiesSdk.getCurrentUser().downloadAllowed) {
                        new RuntimeException("Should not have came here!!");
                    } else {
                        // Premium users whose plan lacks downloads are sent to update the plan.
                        htDialogFragment.setSubtitle("Your current subscription does not have option to download. Please update your subscription.");
                        htDialogFragment.setButtonText("Update Plan");
                    }
                } else {
                    // Logged-in users who have a subscription but are not premium get the
                    // expired-subscription text.
                    htDialogFragment.setSubtitle("Your Subscription for Cinemora is expired. You need a Cinemora Subscription to Download Movies.");
                    htDialogFragment.setButtonText("Activate Now");
                }

                htDialogFragment.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Login and plan state are read when the button is pressed, not when the
                        // dialog was built. Management type 0 opens the account screen, 1 shows
                        // the renew dialog, and any other value opens the new-plan screen. Except
                        // with HomeActivity, the host is finished before a new screen opens, so
                        // context must be an Activity for that cast.
                        if (HerotalkiesSdk.isLoggedIn()) {
                            if (HerotalkiesSdk.isPremium() && HerotalkiesSdk.getCurrentUser().downloadAllowed) {
                                if (!(context instanceof HomeActivity)) {
                                    ((Activity) context).finish();
                                }
                                IntentHelper.openAccount(context);
                            } else {
                                int subscriptionManagePlan = HerotalkiesSdk.getCurrentUser().getManageSubscriptionType();
                                if (subscriptionManagePlan == 0) {
                                    if (!(context instanceof HomeActivity)) {
                                        ((Activity) context).finish();
                                    }
                                    IntentHelper.openAccount(context);
                                } else if (subscriptionManagePlan == 1) {
                                    DialogHelper.showRenewSubscriptionDialog(context);
                                } else {
                                    if (!(context instanceof HomeActivity)) {
                                        ((Activity) context).finish();
                                    }
                                    IntentHelper.openNewPlan(context, null, false);
                                }
                            }
                        } else {
                            // Logged-out users go to signup, and the label records the download
                            // context.
                            IntentHelper.openSignup(context, "offline download");
                        }
                    }
                });

                // The URL is copied only when given, so the dialog keeps a null URL and skips
                // image loading otherwise.
                if (imageUrl != null) {
                    htDialogFragment.setImageUrl(imageUrl);
                }
            }else if (type == TYPE_WATCH) {
                // Watch uses the same routing as download, but the subtitle depends only on login,
                // subscription and premium state.
                htDialogFragment.setManyLayoutVisible(true);
                htDialogFragment.setTitle("You can't watch this video now");
                if (!HerotalkiesSdk.isLoggedIn() || HerotalkiesSdk.hasNoSubscription()) {
                    htDialogFragment.setSubtitle("Don't worry. Start your Free Week now & Enjoy all our Movies, TV & videos.");
                    htDialogFragment.setButtonText("Start Free Trial");
                } else if (!HerotalkiesSdk.isPremium()) {
                    htDialogFragment.setSubtitle("Don't worry. You can start your subscription now & Enjoy all our Movies, TV & videos.");
                    htDialogFragment.setButtonText("Activate Now");
                } else {
                    new RuntimeException("Should not have came here!!");
                }

                // Routes by management type at click time: 0 opens the account screen, 1 the renew
                // dialog, and any other value the new-plan screen.
                htDialogFragment.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HerotalkiesSdk.isLoggedIn()) {
                            int subscriptionManagePlan = HerotalkiesSdk.getCurrentUser().getManageSubscriptionType();
                            if (subscriptionManagePlan == 0) {
                                if (!(context instanceof HomeActivity)) {
                                    ((Activity) context).finish();
                                }
                                IntentHelper.openAccount(context);
                            } else if (subscriptionManagePlan == 1) {
                                DialogHelper.showRenewSubscriptionDialog(context);
                            } else {
                                if (!(context instanceof HomeActivity)) {
                                    ((Activity) context).finish();
                                }
                                IntentHelper.openNewPlan(context, null, false);
                            }
                        } else {
                            IntentHelper.openSignup(context, "video song");
                        }
                    }
                });

                if (imageUrl != null) {
                    htDialogFragment.setImageUrl(imageUrl);
                }
            }else if (type == TYPE_LIVE_TV) {
                // Live TV hides the many-layout and offers the trial only to logged-out users;
                // every logged-in user sees the upgrade text.
                htDialogFragment.setManyLayoutVisible(false);
                htDialogFragment.setTitle("Watch TV in Mobile");
                if (!HerotalkiesSdk.isLoggedIn()) {
                    htDialogFragment.setSubtitle("Don't worry. Start your Free Week now & Enjoy all our Movies, TV & videos.");
                    htDialogFragment.setButtonText("Start Free Trial");
                } else {
                    htDialogFragment.setSubtitle("Don't worry. You can start your subscription now & Enjoy all our Movies, TV & videos.");
                    htDialogFragment.setButtonText("Upgrade Plan");
                }

                htDialogFragment.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HerotalkiesSdk.isLoggedIn()) {
                            int subscriptionManagePlan = HerotalkiesSdk.getCurrentUser().getManageSubscriptionType();
                            if (subscriptionManagePlan == 0) {
                                if (!(context instanceof HomeActivity)) {
                                    ((Activity) context).finish();
                                }
                                IntentHelper.openAccount(context);
                            } else if (subscriptionManagePlan == 1) {
                                DialogHelper.showRenewSubscriptionDialog(context);
                            } else {
                                // For management types other than 0 and 1, a cannot-manage dialog
                                // is shown whose button finishes the host unless it is
                                // HomeActivity and then opens a support email.
                                DialogHelper.showCannotManageSubscriptionDialog(context, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!(context instanceof HomeActivity)) {
                                            ((Activity) context).finish();
                                        }
                                        IntentHelper.sendSupportEmail(context);
                                    }
                                });
                            }
                        } else {
                            IntentHelper.openSignup(context, "live tv");
                        }
                    }
                });

                if (imageUrl != null) {
                    htDialogFragment.setImageUrl(imageUrl);
                }
            }
            // The fragment is returned without being shown; callers then use showDialog or show.
            return htDialogFragment;
        }
    }
}
