/*
 * Shows the available plans as one horizontal row of cards and reports a click on any plan not
 * named "basic" to a listener. The row and its adapter are created in onViewCreated, so setPlans
 * and clearPlans do nothing until then. Callers supply the plans through setPlans, which replaces
 * the row's contents, and register a PlanSelectListener to receive the choice.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.os.Bundle;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import base.com.bravinex.herotalkies.model.Plan;

import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.presenter.PlanPresenter;

public class TVUpgradePlanActivityFragment extends RowsSupportFragment {

    private ArrayObjectAdapter rowsAdapter;
    private ArrayObjectAdapter planAdapter;
    private PlanSelectListener planListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Aligns the row 50 dp from the top.
        setAlignment((int) DisplayUtils.dpToPx(50, getActivity()));

        // No zoom, but the focus dimmer, select effect and shadows are on, and the cards sit on a
        // single line.
        ListRowPresenter listRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE
                , true);
        listRowPresenter.setNumRows(1);
        listRowPresenter.setSelectEffectEnabled(true);
        listRowPresenter.setShadowEnabled(true);
        rowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        this.setAdapter(rowsAdapter);

        PlanPresenter planPresenter = new PlanPresenter(getActivity());
        planAdapter = new ArrayObjectAdapter(planPresenter);

        // The only row has an empty header title and holds the plan cards.
        rowsAdapter.add(new ListRow(new HeaderItem(""), planAdapter));
        // The selection listener does nothing; only clicks act.
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {
            }

        });


        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                if (item != null && item instanceof Plan) {
                    Plan itemClicked = (Plan) item;
                    // The listener is skipped if none is set, or if the plan's name is "basic" in
                    // any letter case. A null name would throw here.
                    if (planListener != null && !itemClicked.getName().equalsIgnoreCase("basic")) {
                        planListener.onPlanSelected(itemClicked);
                    }

                }

            }

        });
    }

    /**
     * planAdapter is null before onViewCreated, so calls made earlier are ignored.
     */
    public void clearPlans(){
        if (planAdapter!=null)
        planAdapter.clear();
    }

    /**
     * Clears the row and then adds the plans in list order. Before the view exists, the plans are
     * dropped rather than kept for later.
     */
    public void setPlans(ArrayList<Plan> plans){
        if (planAdapter!=null) {
            planAdapter.clear();
            for (Plan plan : plans) {
                planAdapter.add(plan);
            }
        }
    }

    public void setPlanListener(PlanSelectListener planListener) {
        this.planListener = planListener;
    }

    public interface PlanSelectListener{
        void onPlanSelected(Plan plan);
    }



}
