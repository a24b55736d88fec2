/*
 * Builds its layout in code: a row of three card holders, a tabbed pager of plan details, and a
 * Continue button. Prices live in static fields that outlast the screen. A weak reference to the
 * live screen lets the static updatePlanOptions reach it without holding on to a closed activity.
 * Cards appear in onCreate when a price is already known, or later when updatePlanOptions runs.
 * Tapping a card and swiping a tab both go through selectPlan, which keeps the highlighted card,
 * the pager page and selectedPrice on the same plan index.
 */
package com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import base.com.bravinex.herotalkies.AnalyticsTracker;
import base.com.bravinex.herotalkies.model.PlanItem;
import base.com.bravinex.herotalkies.model.Settings2;

import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.FragmentTabsAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.BasicPlanDetails;
import com.bravinex.herotalkies.fragments.FamilyPlanDetails;
import com.bravinex.herotalkies.fragments.PlanFragment;
import com.bravinex.herotalkies.fragments.StandardPlanDetails;

import java.lang.ref.WeakReference;

/**
 * The plan screen: the basic, standard and family plans, each as a card (PlanFragment) and as a
 * tab of details. BasicPlanDetails fetches the prices into the static fields here and calls
 * updatePlanOptions. Continue opens the card payment for the chosen plan. NewPlanActivity is the
 * name launches use ("open_home_page", "referral").
 */
public class Plans extends BaseActivity {

    /** Prices as the plan request gives them, e.g. "9.99". */
    public static String basicPrice;
    public static String standardPrice;
    public static String familyPrice;
    /** The price of the plan the user has chosen; the standard plan's once the prices arrive. */
    public static String selectedPrice;
    public static String affiliate;

    /**
     * All three arrays are indexed by plan number 0 to 2, the same index used by cards, the pager
     * pages and priceOf. PLAN_IDS holds the values handed to payment.
     */
    private static final String[] PLAN_IDS = {"basic-monthly", "standard-monthly", "family-monthly"};
    private static final String[] PLAN_NAMES = {"Basic", "Standard", "Family"};
    private static final String[] PLAN_DESCRIPTIONS = {
            "Web and Mobile only, 1 screen, 720p",
            "All platforms, 2 screens, 1080p, offline downloads, 5.1 sound",
            "All platforms, 4 screens, 1080p, offline downloads, 5.1 sound"};

    /**
     * The most recently created screen. It is weak so a closed screen can be collected, and
     * onDestroy clears it only while it still points at that screen.
     */
    private static WeakReference<Plans> current;

    /**
     * Filled by showPlanCards. Entries stay null until prices are known, and selectPlan skips any
     * null entry.
     */
    private final PlanFragment[] cards = new PlanFragment[3];
    private ViewPager detailsPager;
    /**
     * Index into the plan arrays. It starts on the standard plan, so the first showPlanCards
     * highlights that card.
     */
    private int selectedPlan = 1;

    /**
     * Puts the fetched prices on the plan cards of the screen that is showing.
     */
    public static void updatePlanOptions() {
        // Gets null when no screen exists or the screen was collected. The isActivityDestroyed
        // check also covers a screen that is still referenced but already torn down, so no
        // fragments are added to it.
        Plans plans = current == null ? null : current.get();
        if (plans != null && !plans.isActivityDestroyed()) {
            plans.showPlanCards();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any price can be shown, so a fetch that finishes after this line reaches this
        // screen.
        current = new WeakReference<>(this);
        setTitle("Choose your plan");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout cardRow = new LinearLayout(this);
        cardRow.setId(R.id.plan_cards);
        cardRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(cardRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < cards.length; i++) {
            final int plan = i;
            LinearLayout holder = new LinearLayout(this);
            // Each holder needs its own id to serve as a fragment container; showPlanCards finds
            // the holders by their position in cardRow.
            holder.setId(View.generateViewId());
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPlan(plan);
                }
            });
            // A width of 0 with weight 1 splits the row into three equal columns.
            cardRow.addView(holder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        detailsPager = new ViewPager(this);
        detailsPager.setId(R.id.plans_pager);
        PagerTabStrip strip = new PagerTabStrip(this);
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        stripParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        stripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        stripParams.gravity = Gravity.TOP;
        detailsPager.addView(strip, stripParams);
        // A height of 0 with weight 1 gives the pager all the height left over after the cards and
        // the button.
        root.addView(detailsPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button btContinue = new Button(this);
        btContinue.setText("Continue");
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueToPayment();
            }
        });
        root.addView(btContinue);
        setContentView(root);

        // The three detail tabs are all kept alive: BasicPlanDetails writes the prices into the
        // views of the other two.
        detailsPager.setOffscreenPageLimit(2);
        FragmentTabsAdapter details = new FragmentTabsAdapter(getSupportFragmentManager());
        details.addFragment(new BasicPlanDetails(), PLAN_NAMES[0]);
        details.addFragment(new StandardPlanDetails(), PLAN_NAMES[1]);
        details.addFragment(new FamilyPlanDetails(), PLAN_NAMES[2]);
        detailsPager.setAdapter(details);
        // Swiping to a tab selects its plan. selectPlan moves the pager only when the page
        // differs, so this listener and setCurrentItem do not call each other endlessly.
        detailsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPlan(position);
            }
        });
        // Prices fetched on an earlier visit are still in the static fields, so the cards can be
        // shown at once; basicPrice alone is checked as the sign that prices are present.
        if (basicPrice != null) {
            showPlanCards();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have replaced current, so only a reference to this screen is
        // cleared.
        if (current != null && current.get() == this) {
            current = null;
        }
    }

    private String priceOf(int plan) {
        // Plan 0 is basic, 1 is standard, and any other value is family.
        return plan == 0 ? basicPrice : plan == 1 ? standardPrice : familyPrice;
    }

    private void showPlanCards() {
        LinearLayout cardRow = (LinearLayout) findViewById(R.id.plan_cards);
        for (int i = 0; i < cards.length; i++) {
            // The last argument marks the standard plan; for example, i = 1 gives true.
            PlanItem item = new PlanItem(PLAN_NAMES[i], PLAN_DESCRIPTIONS[i], priceOf(i), i == 1);
            // The first call adds the card fragments, and later calls only update their prices, so
            // each holder keeps a single fragment.
            if (cards[i] == null) {
                cards[i] = PlanFragment.newInstance(item);
                // commitNowAllowingStateLoss attaches the card at once, so selectPlan below
                // reaches cards that are already attached, and it does not throw if the state has
                // already been saved.
                getSupportFragmentManager().beginTransaction()
                        .replace(cardRow.getChildAt(i).getId(), cards[i])
                        .commitNowAllowingStateLoss();
            } else {
                cards[i].setPlanPrice(item);
            }
        }
        // Reapplies the current choice to the new prices. On the first show this picks the
        // standard plan and sets selectedPrice.
        selectPlan(selectedPlan);
    }

    private void selectPlan(int plan) {
        selectedPlan = plan;
        // selectedPrice stays null while prices are unknown, and that makes Continue do nothing.
        selectedPrice = priceOf(plan);
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (i == plan) {
                cards[i].highlight();
            } else {
                cards[i].dim();
            }
        }
        // This guard keeps the page-change listener, which calls back into this method, from
        // setting the page a second time.
        if (detailsPager.getCurrentItem() != plan) {
            detailsPager.setCurrentItem(plan);
        }
    }

    private void continueToPayment() {
        if (selectedPrice == null) {
            return;
        }
        // The referral is passed to payment as given, and is null when the extra is absent.
        Settings2 referral = extras.getParcelable("referral");
        AnalyticsTracker.trackPlanSelected(PLAN_NAMES[selectedPlan]);
        IntentHelper.openPayment(this, PLAN_IDS[selectedPlan], null, null, selectedPrice, referral);
        // After signup the plan screen stays under payment, so going back from payment returns
        // here and onBackPressed can then lead home; otherwise the plan screen closes.
        if (!extras.getBoolean("open_home_page", false)) {
            finish();
        }
    }

    /**
     * Leaving the plans after signup ("open_home_page") goes on to the home screen.
     */
    @Override
    public void onBackPressed() {
        if (extras.getBoolean("open_home_page", false)) {
            // Finishing after starting home keeps the plan screen out of the back stack.
            IntentHelper.openMigrationHome(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
