/*
 * Shows a leanback guided-step screen that asks the user to confirm logging out from this device.
 * The activity adds the fragment as root only on first creation. The fragment supplies the header,
 * custom layouts, one info-only row and the Cancel and OK actions. OK sends a logout request
 * through the SDK's session manager and, on success, opens the login screen and finishes. Cancel
 * just finishes the activity.
 */
package tv.com.bravinex.herotalkies.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidanceStylist.Guidance;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;

import java.util.List;

public class LogoutGuidedActivity extends BaseActivity2 {

    /**
     * These action ids are compared in onGuidedActionClicked, so the two values must differ for
     * the branches to be told apart.
     */
    static int ACTION_OK = 1;
    static int  ACTION_CANCEL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the framework restores the existing fragment, so adding another one here
        // would stack a second copy.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new LogoutGuidedFragment(), android.R.id.content);
        }
    }

    public static class LogoutGuidedFragment extends GuidedStepSupportFragment {

        @Override
        public @NonNull
        Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon;
            // Resources.getDrawable is used on API 21 and below, while newer versions use
            // Context.getDrawable, which exists from API 21 on.
            if (Build.VERSION.SDK_INT <= 21)
            {
                icon = getActivity().getResources().getDrawable(R.drawable.signout1x);
            }
            else
            {
                icon = getActivity().getDrawable(R.drawable.signout1x);
            }

            String title = "Logout";
            String breadcrumb = "Do want to logout from this device?";
            String description = "";
            // The question goes into the breadcrumb slot and the description is left empty.
            Guidance guidance = new Guidance(title,
                    breadcrumb, description, icon);
            return guidance;
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guidedstep_second_guidance;
                }
            };
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            return new GuidedActionsStylist() {
                @Override
                public int onProvideItemLayoutId() {
                    // Below API 21 the app's own item layout is used; from 21 on, leanback's
                    // default layout is used.
                    return (Build.VERSION.SDK_INT < 21)? R.layout.tv_lb_guided_actions_items : super.onProvideItemLayoutId();
                }
            };
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            // This row is info-only, disabled and not focusable, so it shows as text that cannot
            // be selected and focus lands on the actions below it.
            GuidedAction action = new GuidedAction.Builder()
                    .title("Logout pananuma?")
                    .multilineDescription(true)
                    .infoOnly(true)
                    .enabled(false)
                    .focusable(false)
                    .build();

            actions.add(action);

            // Cancel is added before OK, so it is listed first.
            action = new GuidedAction.Builder().id(ACTION_CANCEL).title("CANCEL (recommended)").build();
            actions.add(action);

            action = new GuidedAction.Builder().id(ACTION_OK).title("OK").build();
            actions.add(action);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            if(action.getId() == ACTION_OK ) {
               // When no user is logged in, OK does nothing and the screen stays open.
               if(HerotalkiesSdk.isLoggedIn())
                logout();
            }else if(action.getId() == ACTION_CANCEL) {
                getActivity().finish();
            }

        }

        private void logout() {
            // The request is only built here and is queued at the end of the method, so both
            // callbacks run after the server answers.
            Request request = HerotalkiesSdk.getInstance().sessionManager.logout(
                    new Callbacks.StatusCallback2() {
                        @Override
                        public void onComplete() {
                            Toast.makeText(getActivity(),"Logged out successfully!",Toast.LENGTH_LONG).show();
                            // The login screen is opened before this one finishes, so going back
                            // does not return to the logout prompt.
                            ActivityLauncher.openLogin(getActivity());
                            getActivity().finish();
                        }

                        @Override
                        public boolean shouldStop() {
                            return false;
                        }

                        @Override
                        public boolean shouldRetry() {
                            return false;
                        }

                    },
                    new ErrorListener() {

                        @Override
                        public void onError(HerotalkiesError volleyError) {
                            // The error details are ignored and a fixed message is shown instead;
                            // the screen stays open so the user can try again.
                            Toast.makeText(getActivity(),"Problem in Sign out. Please try after some time!",Toast.LENGTH_LONG).show();
                        }
                    });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
    }
}
