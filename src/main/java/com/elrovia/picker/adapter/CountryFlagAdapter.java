/*
 * Binds a list of countries to rows of a list view. getView reuses a row when one is passed in,
 * finding its title and icon views once and keeping them in a ViewHolder tag. It then sets the
 * country name and starts a Glide load of the flag image, whose address is built from the country
 * code.
 */
package com.elrovia.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrovia.picker.model.Country;
import com.bravinex.herotalkies.R;

import java.util.List;
import java.util.Locale;

/*
 * Adapter of the country list, shows each country's name and flag on the list view
 */
public class CountryFlagAdapter extends BaseAdapter {

		List<Country> countries;
		private Context context;
		LayoutInflater inflater;

		public CountryFlagAdapter(Context context, List<Country> aryList) {
			this.context = context;
			// The list object passed in is kept, not copied, so later changes to it show in
			// getCount and getView.
			this.countries = aryList;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			final Country ary = countries.get(position);

			final ViewHolder holder;

			if (view == null) {
				holder = new ViewHolder();

				view = inflater.inflate(R.layout.row, null);

				holder.title = (TextView) view.findViewById(R.id.row_title);
				holder.icon = (ImageView) view.findViewById(R.id.row_icon);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.title.setText(ary.getName());

			// Locale.ENGLISH keeps lowercasing independent of the device locale, so a code such as
			// "IN" becomes "in" even on a Turkish device.
			String flagUrl = "http://images.example/Images/Android/signup_country_flags/flag_" + ary.getCode().toLowerCase(Locale.ENGLISH) + ".png";
			Glide.with(context).load(flagUrl).into(holder.icon);
			return view;
		}

		static class ViewHolder {
			public TextView title;
			public ImageView icon;
		}
}
