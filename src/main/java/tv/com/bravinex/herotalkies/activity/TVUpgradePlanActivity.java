/*
 * Lets a user pick and buy a plan. onCreate reads "from_login_page", finds the plan fragment in
 * the layout and registers itself as its selection listener. loadPlans then fetches three prices
 * with Volley and, while a progress indicator shows, hands the fragment three fixed plans built
 * from them. Choosing a plan asks for confirmation, sends a purchase request with the plan's id,
 * shows the server's reply and closes. Back navigation also closes the screen, opening migration
 * first when the screen was reached from login.
 */
package tv.com.bravinex.herotalkies.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Plan;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.TVUpgradePlanActivityFragment;

public class TVUpgradePlanActivity extends BaseActivity2 implements TVUpgradePlanActivityFragment.PlanSelectListener {
    private TVUpgradePlanActivityFragment planFragment;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    /**
     * Checked in the purchase callback: while it is false, a successful purchase by a logged-in
     * user opens migration.
     */
    private boolean purchased = false;
    /**
     * Set from the "from_login_page" intent extra, or false when the extra is absent. It decides
     * where back navigation goes.
     */
    public boolean fromLoginPage = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.tv_activity_upgrade_plan);
        fromLoginPage = getIntent().getBooleanExtra("from_login_page", false);
        ButterKnife.bind(this);
        // The fragment must be declared in the layout under this id, because setPlanListener is
        // called on it without a null check.
        this.planFragment = (TVUpgradePlanActivityFragment) getSupportFragmentManager().findFragmentById(R.id.upgrade_plan_fragment);
        this.planFragment.setPlanListener(this);
        loadPlans();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public void loadPlans() {
        // The indicator stays visible until either callback hides it. Existing plans are cleared
        // first, so a reload does not add to an old list.
        this.progressBar.setVisibility(View.VISIBLE);
        if (this.planFragment != null) {
            this.planFragment.clearPlans();
        }
        Request request = (Request) HerotalkiesSdk.getInstance().sessionManager.fetchPlanPrices(new Callbacks.FloatCallback() {
            @Override
            public void onResult(float f, float f2, float f3, String s) {
                // The three prices map in order to BASIC, STANDARD and FAMILY. Each label is the
                // string, a space, then the float; for example, s "X" and f 99.0 give "X 99.0".
                if (TVUpgradePlanActivity.this.planFragment != null) {
                    ArrayList<Plan> arrayList = new ArrayList<>();
                    Plan plan = new Plan("BASIC", s + " " + f, "Web and Mobile only", 1, false, "720p", false, "basic-monthly");
                    Plan plan2 = new Plan("STANDARD", s + " " + f2, "Across All Platforms", 2, true, "1080p", true, "standard-monthly");
                    Plan plan3 = new Plan("FAMILY", s + " " + f3, "Across All Platforms", 4, true, "1080p", true, "family-monthly");
                    arrayList.add(plan);
                    arrayList.add(plan2);
                    arrayList.add(plan3);
                    TVUpgradePlanActivity.this.planFragment.setPlans(arrayList);
                }
                TVUpgradePlanActivity.this.progressBar.setVisibility(View.GONE);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError herotalkiesError) {
                // On failure the server's message is shown and the indicator is hidden, leaving
                // the plan list empty.
                Toast.makeText(TVUpgradePlanActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                TVUpgradePlanActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
        if (request != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
    }

    @Override
    public void onPlanSelected(final Plan plan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Request request = HerotalkiesSdk.getInstance().sessionManager.purchasePlan(plan.getPlanId(), new Callbacks.StringCallback2() {
                    @Override
                    public void onResult(String str) {
                        Toast.makeText(TVUpgradePlanActivity.this, (CharSequence) str, Toast.LENGTH_SHORT).show();
                        // After a successful reply the activity finishes whether or not migration
                        // was opened.
                        if (HerotalkiesSdk.isLoggedIn() && !TVUpgradePlanActivity.this.purchased) {
                            ActivityLauncher.openMigration(TVUpgradePlanActivity.this);
                        }
                        TVUpgradePlanActivity.this.finish();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError herotalkiesError) {
                        herotalkiesError.printStackTrace();
                        Toast.makeText(TVUpgradePlanActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                HerotalkiesSdk.getInstance().requestQueue.add(request);
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Runs the superclass back handling first, then opens migration only when fromLoginPage is
        // true, and finishes in both cases.
        super.onBackPressed();
        if (fromLoginPage) {
            ActivityLauncher.openMigration(this);
            finish();
        } else {
            finish();
        }
    }
}
