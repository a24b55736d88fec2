/*
 * Binds SignupActivity's annotated view fields to views in the given source, and clears them
 * again. The constructor looks up each id and assigns the view to the target's package-private
 * field. Any missing or wrongly typed view raises an error that names the field. unbind nulls the
 * same fields and can be called only once.
 */
package com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.mikepenz.iconics.view.IconicsImageView;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class SignupActivity_ViewBinding implements Unbinder {
    private SignupActivity target;

    /**
     * Runs on the UI thread, usually through ButterKnife.bind in onCreate, before any field of the
     * target is used.
     */
    @UiThread
    public SignupActivity_ViewBinding(SignupActivity target, View source) {
        this.target = target;

        target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tvLogin, "field 'tvLogin'", TextView.class);
        target.tvForgotPassword = Utils.findRequiredViewAsType(source, R.id.tvForgotPassword, "field 'tvForgotPassword'", TextView.class);
        target.btSignUp = Utils.findRequiredViewAsType(source, R.id.btSignUp, "field 'btSignUp'", Button.class);
        target.etFullName = Utils.findRequiredViewAsType(source, R.id.etFullName, "field 'etFullName'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", ShowHidePasswordEditText.class);
        target.btGoogleFrame = Utils.findRequiredViewAsType(source, R.id.btGoogleFrame, "field 'btGoogleFrame'", Button.class);
        target.pbSignupProgress = Utils.findRequiredViewAsType(source, R.id.pbSignupProgress, "field 'pbSignupProgress'", AVLoadingIndicatorView.class);
        target.etReferralCode = Utils.findRequiredViewAsType(source, R.id.etReferralCode, "field 'etReferralCode'", EditText.class);
        target.referralTick = Utils.findRequiredViewAsType(source, R.id.ReferralValid, "field 'referralTick'", IconicsImageView.class);
        target.referralText = Utils.findRequiredViewAsType(source, R.id.ReferralText, "field 'referralText'", TextView.class);
        target.PBReferealValid = Utils.findRequiredViewAsType(source, R.id.PBReferealValid, "field 'PBReferealValid'", ProgressBar.class);
        target.signupbg = Utils.findRequiredViewAsType(source, R.id.signupbg, "field 'signupbg'", ImageView.class);
        // referralLayout is declared as a plain View, so no typed lookup or cast is needed.
        target.referralLayout = Utils.findRequiredView(source, R.id.referralLayout, "field 'referralLayout'");
        target.loginButton = Utils.findRequiredViewAsType(source, R.id.btFacebook, "field 'loginButton'", LoginButton.class);
        target.btFacebookFrame = Utils.findRequiredViewAsType(source, R.id.btFacebookFrame, "field 'btFacebookFrame'", Button.class);
        target.btGoogle = Utils.findRequiredViewAsType(source, R.id.btGoogle, "field 'btGoogle'", SignInButton.class);
    }

    @Override
    public void unbind() {
        SignupActivity target = this.target;
        // A second unbind throws; target is cleared before the fields so later calls always fail.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this every bound field is null, which is why SignupActivity.onSaveInstanceState
        // checks its EditTexts for null.
        target.tvLogin = null;
        target.tvForgotPassword = null;
        target.btSignUp = null;
        target.etFullName = null;
        target.etEmail = null;
        target.etPassword = null;
        target.btGoogleFrame = null;
        target.pbSignupProgress = null;
        target.etReferralCode = null;
        target.referralTick = null;
        target.referralText = null;
        target.PBReferealValid = null;
        target.signupbg = null;
        target.referralLayout = null;
        target.loginButton = null;
        target.btFacebookFrame = null;
        target.btGoogle = null;
    }
}
