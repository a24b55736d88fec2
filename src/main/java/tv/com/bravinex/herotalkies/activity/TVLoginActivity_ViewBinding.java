/*
 * Connects the login screen's six views to TVLoginActivity by looking each up by id in the given
 * root view and assigning it to the matching field. ButterKnife.bind in the activity's onCreate
 * uses this class. unbind nulls every field and may be called only once.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TVLoginActivity_ViewBinding implements Unbinder {
    private TVLoginActivity target;

    @UiThread
    public TVLoginActivity_ViewBinding(TVLoginActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type; the quoted field name appears in that error message.
        target.tv_etEmail = Utils.findRequiredViewAsType(source, R.id.tv_etEmail, "field 'tv_etEmail'", EditText.class);
        target.tv_etPassword = Utils.findRequiredViewAsType(source, R.id.tv_etPassword, "field 'tv_etPassword'", EditText.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbLoginProgress, "field 'progressBar'", AVLoadingIndicatorView.class);
        target.tv_btLogin = Utils.findRequiredViewAsType(source, R.id.tv_btLogin, "field 'tv_btLogin'", Button.class);

        target.tv_ivLoginBackground = Utils.findRequiredViewAsType(source, R.id.tv_ivLoginBackground, "field 'tv_ivLoginBackground'", ImageView.class);
        target.tv_ivHTLogo = Utils.findRequiredViewAsType(source, R.id.tv_ivHTLogo, "field 'tv_ivHTLogo'", ImageView.class);
    }

    @Override
    public void unbind() {
        TVLoginActivity target = this.target;
        // A second unbind finds target already null and throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_etEmail = null;
        target.tv_etPassword = null;
        target.progressBar = null;
        target.tv_btLogin = null;

        target.tv_ivLoginBackground = null;
        target.tv_ivHTLogo = null;
    }
}
