/*
 * Feeds an ExpandableListView with upgrade-plan rows. Each UpgradeGroup becomes one group header
 * showing its title and a marker, with exactly one child showing its subtitle. The marker depends
 * on kind: a number, a given icon, or a check or clear mark. Views are reused through convertView,
 * so each marker view is reset before the group's kind is applied. setGroups replaces the list of
 * groups and clearGroups empties it.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.R;

import java.util.ArrayList;

public class UpgradePlanAdapter extends BaseExpandableListAdapter{
	private Context context;
    private ArrayList<UpgradeGroup> groups;

    public UpgradePlanAdapter(Context context, ArrayList<UpgradeGroup> groups){

        this.context = context;
        this.groups = groups;
    }

    /**
     * One header plus its single detail line; kind decides whether value or icon is shown.
     */
    public static class UpgradeGroup
    {
        public String title;
        public String subtitle;
        public int kind; // 1 - number, 2 - icon, otherwise check or clear mark
        public int value; // number shown for kind 1; otherwise 1 - check, anything else - clear
        public GoogleMaterial.Icon icon;



        /**
         * For kinds that use value; icon stays null.
         */
        public UpgradeGroup(String title, String subtitle, int kind, int value) {
            this.title = title;
            this.subtitle = subtitle;
            this.kind = kind;
            this.value = value;
        }

        /**
         * Meant for kind 2; value stays 0, so with any kind other than 1 or 2 this group would
         * show a clear mark.
         */
        public UpgradeGroup(String title, String subtitle, int kind, GoogleMaterial.Icon icon) {
            this.title = title;
            this.subtitle = subtitle;
            this.kind = kind;
            this.icon = icon;
        }
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each group has exactly one child.
		return groups.get(groupPosition).subtitle;
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return arg1;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean arg2, View convertView, ViewGroup arg4) {
		
		String childText = (String) getChild(groupPosition, childPosition);
		
		// Only a missing convertView is inflated; a reused one just has its text replaced.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_upgrade_livetv_plan, null);
		}
		
		TextView txtListChild = (TextView) convertView.findViewById(R.id.expandedListItem);
		
		txtListChild.setText(childText);
		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int i) {
        return 1;
	}

	@Override
	public Object getGroup(int i) {
		return this.groups.get(i).title;
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPositon) {
		return groupPositon;
	}

    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup arg3) {

        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_upgrade_plan, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.tvListGroupTitle);

        TextView tvIndicator = (TextView) convertView.findViewById(R.id.tvTextIcon);

        IconicsImageView ivDetail = (IconicsImageView) convertView.findViewById(R.id.ivDetail);

        // Reset first because a reused header may still show another group's number or icon.
        tvIndicator.setText("");

        tvIndicator.setSelected(isExpanded);
        ivDetail.setVisibility(View.GONE);

        if(groups.get(groupPosition).kind == 1)
        {
            // E.g. kind 1 with value 3 shows "3".
            tvIndicator.setText(""+groups.get(groupPosition).value);
        }

        else if(groups.get(groupPosition).kind == 2)
        {
            ivDetail.setVisibility(View.VISIBLE);
            ivDetail.setImageDrawable(new IconicsDrawable(context).icon(groups.get(groupPosition).icon).color(Color.parseColor("#ffffff")));
        }

        else {

            GoogleMaterial.Icon icon;
            int size;
            // Only value 1 means done; 0, 2 or any other value shows the clear mark.
            if(groups.get(groupPosition).value == 1)
            {
                icon = GoogleMaterial.Icon.gmd_done;
                // The check gets 2 dp of padding and the clear mark 3 dp, both drawn in the same
                // image view.
                size = 2;
            }
            else
            {
                icon = GoogleMaterial.Icon.gmd_clear;
                size = 3;
            }

            ivDetail.setVisibility(View.VISIBLE);
            ivDetail.setImageDrawable(new IconicsDrawable(context).icon(icon).paddingDp(size).color(Color.parseColor("#ffffff")));
        }

        lblListHeader.setText(headerTitle);

        return convertView;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

    public void setGroups(ArrayList<UpgradeGroup> groups)
    {
        // Does not notify the list; the caller must call notifyDataSetChanged to see the new
        // groups.
        this.groups = groups;
    }

    public void clearGroups()
    {
        // Assigns a new empty list instead of clearing the old one, so a list the caller passed in
        // is left unchanged.
        this.groups = new ArrayList<>();
        super.notifyDataSetChanged();
    }

}
