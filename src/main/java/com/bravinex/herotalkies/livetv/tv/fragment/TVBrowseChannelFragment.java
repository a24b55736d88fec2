/*
 * Shows channels as a single horizontal card row whose header shows a counter such as '3 / 120',
 * and asks its listener for more channels as the selection nears the end. The host sets the
 * listener, the total label and the has-more flag, then fills the row with replaceChannels or
 * replaceChannelsAndSelect. The adapters exist only after onActivityCreated, so those calls do
 * nothing before it. Each selection updates the presenter's selected card, the row's stored index
 * and the header text, then notifies the listener; clicks are forwarded too.
 */
package com.bravinex.herotalkies.livetv.tv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model2.Channel;

import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.livetv.tv.presenter.ChannelPresenter;

import java.util.ArrayList;

public  class TVBrowseChannelFragment extends RowsSupportFragment {


	private ArrayObjectAdapter rowsAdapter;
	private ArrayObjectAdapter channelAdapter;
	private ChannelPresenter cardPresenter;
	private ChannelHeaderPresenter headerPresenter;
	private ChannelListener listener;

	/**
	 * Load-more fires only while this is true; the host sets it through setHasMoreChannels.
	 */
	private boolean hasMoreChannels = false;
	/**
	 * Selecting one of the last four cards triggers a load-more request, since the test is index >
	 * size - 5.
	 */
	private final int prefetchDistance = 5;
	/**
	 * Text shown after the slash in the header counter.
	 */
	private String totalLabel = "0";


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setAlignment((int) DisplayUtils.dpToPx(50.0F, getActivity()));
		headerPresenter = new ChannelHeaderPresenter();
		// No zoom on focus and no focus dimming; setNumRows(1) keeps every card in one line.
		ListRowPresenter lrp = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
		lrp.setHeaderPresenter(headerPresenter);
		lrp.setNumRows(1);
		lrp.setSelectEffectEnabled(false);
		lrp.setShadowEnabled(true);
		rowsAdapter = new ArrayObjectAdapter(lrp);
		setAdapter(rowsAdapter);

		cardPresenter = new com.bravinex.herotalkies.livetv.tv.presenter.ChannelPresenter(getActivity(), true);
		channelAdapter = new ArrayObjectAdapter(cardPresenter);
		// The only row; its header item is blank because ChannelHeaderPresenter draws the counter
		// instead.
		rowsAdapter.add(new ChannelRow(new HeaderItem(""), channelAdapter));

		setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {

			@Override
			public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

				// Null view holders and items that are not channels are ignored.
				if (itemViewHolder == null || !(item instanceof Channel))
					return;

				Channel eachChannel = (Channel) item;
				int index = channelAdapter.indexOf(item);
				cardPresenter.setSelectedChannel(eachChannel);

				// Example: with 20 cards the request starts at index 16 (16 > 20 - 5), unless the
				// listener reports a load running or no more pages exist.
				if(listener != null && !listener.isLoading() && hasMoreChannels && channelAdapter.size() > 0 && index > channelAdapter.size() - prefetchDistance)
				{
					requestMoreChannels();
				}

				if (row instanceof ChannelRow) {

					ChannelRow channelRow = (ChannelRow) row;
					channelRow.setSelectedIndex(index);
					if(headerPresenter != null) {
						// The header is rebound directly so the counter follows the selection;
						// index 2 with total '120' shows '3 / 120'.
						headerPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), row);
					}
				}

				if(listener != null)
				{
					listener.onChannelSelected(eachChannel);
				}
			}
		});


		setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
			@Override
			public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

				Channel eachChannel = (Channel) item;


				// Null items are ignored; all others go to the listener.
				if(item != null)
				{
					if(listener != null)
					{
						listener.onChannelClicked(eachChannel);
					}
				}
			}
		});

	}


	public void setTotalLabel(String label)
	{
		totalLabel = label;
	}


	/**
	 * Replaces all cards and marks the first as selected. The change notice on position 0 rebinds
	 * that card so its selected state is drawn. An empty list just clears the row.
	 */
	public void replaceChannels(ArrayList<Channel> arrayList)
	{
		if(channelAdapter != null)
		{
			channelAdapter.clear();
			for(Channel eachChannel : arrayList)
			{
				channelAdapter.add(eachChannel);
			}
			if(channelAdapter.size() > 0)
			{
				cardPresenter.setSelectedChannel((Channel) channelAdapter.get(0));
				channelAdapter.notifyItemRangeChanged(0, 1);
			}
		}
	}


	public void setHasMoreChannels(boolean flag)
	{
		hasMoreChannels = flag;
	}


	/**
	 * Also clears the presenter's selected channel, so no card is drawn as selected.
	 */
	public void clearChannels()
	{
		if(channelAdapter != null)
		{
			channelAdapter.clear();
			cardPresenter.setSelectedChannel((Channel) null);
		}
	}


	/**
	 * Replaces all cards without touching the presenter's selected channel. For any start position
	 * other than 0 or -1, it moves to that card in row 0 without smooth scrolling.
	 */
	public void replaceChannelsAndSelect(ArrayList<Channel> arrayList, int initialSelectedPos)
	{

		if(channelAdapter != null)
		{
			channelAdapter.clear();

			for(Channel eachChannel : arrayList)
			{
				channelAdapter.add(eachChannel);
			}

			if(initialSelectedPos != -1 && initialSelectedPos != 0)
			{
				ListRowPresenter.SelectItemViewHolderTask task = new ListRowPresenter.SelectItemViewHolderTask(initialSelectedPos);
				task.setSmoothScroll(false);
				setSelectedPosition(0, true, task);
			}
		}
	}


	private void requestMoreChannels()
	{
		if(listener != null)
		{
			listener.onLoadMore2();
		}
	}


	/**
	 * Remembers the last selected card position for the header counter; it starts at 0.
	 */
	public class ChannelRow extends ListRow {

		private int selectedIndex;

		ChannelRow(HeaderItem headerItem, ObjectAdapter adapter) {
			super(headerItem, adapter);
		}


		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}


		public int getSelectedIndex() {
			return selectedIndex;
		}
	}


	private class ChannelHeaderPresenter extends RowHeaderPresenter {

		ChannelHeaderPresenter() {
			// Layout id 0 and no select animation, because onCreateViewHolder inflates its own
			// layout.
			super(0, false);
			setNullItemVisibilityGone(true);
		}


		@Override
		public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_home_list_header, parent, false);
			HeaderViewHolder vh = new HeaderViewHolder(v);
			vh.titleView = (TextView) v.findViewById(R.id.textView);
			vh.titleView.setPadding(0, 10, 100, 0);
			vh.subtitleView = (TextView) v.findViewById(R.id.textView2);
			vh.subtitleView.setPadding(0, 10, 10, 0);
			vh.titleView.setText("");
			vh.subtitleView.setText("");
			return vh;
		}


		/**
		 * Only a ChannelRow header is shown, and its counter stays empty until the row has cards.
		 * Null or other items hide the header.
		 */
		@Override
		public void onBindViewHolder(Presenter.ViewHolder holder, Object item)
		{
			HeaderViewHolder vh = (HeaderViewHolder) holder;

			if (item != null)
			{
				if (item instanceof ChannelRow)
				{
					ChannelRow channelRow = (ChannelRow) item;
					vh.titleView.setText("");
					String str = "";
					if (channelRow.getAdapter().size() > 0)
					{
						str = (channelRow.getSelectedIndex() + 1) + " / " + totalLabel;
					}
					vh.subtitleView.setText(str);
					vh.view.setVisibility(View.VISIBLE);
				}
				else
				{
					vh.view.setVisibility(View.GONE);
				}
			}
			else
			{
				vh.view.setVisibility(View.GONE);
			}
		}


		/**
		 * Left empty, like onSelectLevelChanged below, so unbinding and selection-level changes
		 * leave the header views as they are.
		 */
		@Override
		public void onUnbindViewHolder(Presenter.ViewHolder holder) {
		}


		@Override
		protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
		}


		private class HeaderViewHolder extends RowHeaderPresenter.ViewHolder {

			TextView titleView;
			TextView subtitleView;


			HeaderViewHolder(View view) {
				super(view);
			}
		}
	}


	public void setListener(ChannelListener listener)
	{
		this.listener = listener;
	}


	/**
	 * Implemented by the host. onLoadMore2 is called when the selection nears the end, after
	 * isLoading has been checked to avoid duplicate requests.
	 */
	public interface ChannelListener {

		void onChannelSelected(Channel channel);

		void onChannelClicked(Channel channel);

		void onLoadMore2();

		boolean isLoading();
	}
}
