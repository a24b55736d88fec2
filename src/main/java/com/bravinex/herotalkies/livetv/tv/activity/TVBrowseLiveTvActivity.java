/*
 * Shows a TV browse screen with a row of programmes airing now and a row of channels, both fetched
 * with Volley through the SDK singleton's API client and request queue. On create it loads the
 * live programmes, and only after they arrive does it load the first channel page, so the
 * fragment's clearRows cannot remove the channel row. The fragment reports selections, clicks and
 * load-more requests back through its listener interface. The activity keeps its own copy of every
 * loaded item and fetches further pages on demand, with one shared isLoading flag as the guard.
 */
package com.bravinex.herotalkies.livetv.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.TimeUtils;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.EpgTimeUtils;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.livetv.tv.fragment.TVBrowseLiveTvFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class TVBrowseLiveTvActivity extends BaseActivity2 implements TVBrowseLiveTvFragment.LiveTvListener {


	/**
	 * Set to null in onDestroy; the response callbacks check it, so late responses skip their
	 * fragment updates.
	 */
	private TVBrowseLiveTvFragment browseFragment;

	AVLoadingIndicatorView loadingIndicator;
	ImageView overlayImage;
	ImageView shadeOverlayImage;
	TextView liveTvTitle;

	/**
	 * These mirror what the fragment shows. The channels list is handed to the channel screen on
	 * click, and programs becomes the playlist on a programme click.
	 */
	ArrayList<Channel> channels = new ArrayList<>();
	ArrayList<Programme> programs = new ArrayList<>();

	/**
	 * Shared by both load-more paths, so at most one load-more request is in flight; it is cleared
	 * on result and on error.
	 */
	private boolean isLoading;
	/**
	 * Channel paging state only: programme responses never change it, and it is passed on to the
	 * channel screen.
	 */
	boolean hasMore = false;
	String nextPage = "1";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_browse_live_tv);
		EpgNavigator.initialize(this);

		loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
		overlayImage = (ImageView) findViewById(R.id.tv_ivOverlay);
		shadeOverlayImage = (ImageView) findViewById(R.id.tv_ivShadeTvOverlay);
		liveTvTitle = (TextView) findViewById(R.id.tv_LiveTvTitle);

		browseFragment = (TVBrowseLiveTvFragment) getSupportFragmentManager().findFragmentById(R.id.tvBrowseLiveTvActivityFragment);
		browseFragment.setListener(this);
		loadingIndicator.setVisibility(View.GONE);

		Glide.with(this).load("http://images.example/Images/Android/Tv_Overlay_Shade.png?w=1920").into(shadeOverlayImage);
		loadLiveNowPrograms();
	}


	/**
	 * Loads the first programme page for the current time. The rows are rebuilt: clearRows drops
	 * the existing rows, then a 'Live Now' row is added only if the page is not empty. Channels
	 * are requested only on success, so on error just a toast appears.
	 */
	private void loadLiveNowPrograms() {

		loadingIndicator.setVisibility(View.VISIBLE);

		String today = TimeUtils.currentIsoTime();
		String page = "1";

		Request apiGetPrograms = HerotalkiesSdk.getInstance().apiClient.getLivePrograms(page, today, new Callbacks.BookListCallback() {

			@Override
			public void onResult(ArrayList<Programme> livePrograms, String jsonString, String nextPage, boolean hasMore) {

				if(browseFragment != null)
				{
					programs = livePrograms;
					browseFragment.clearRows();

					if(livePrograms.size() > 0 && browseFragment != null)
					{
						// The label falls back to the item count, so 12 programmes with a null
						// label give '12'.
						String label = jsonString;
						if(label == null)
							label = "" + livePrograms.size();

						browseFragment.addRow(null, livePrograms, true, "Live Now - ", label, hasMore, nextPage);
					}
				}

				loadingIndicator.setVisibility(View.GONE);
				// Chained here so the channel row lands after the programme row and after
				// clearRows has run.
				loadChannels();
			}
		}, new ErrorListener() {

			@Override
			public void onError(HerotalkiesError error) {

				Toast.makeText(TVBrowseLiveTvActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
				loadingIndicator.setVisibility(View.GONE);
			}
		});

		HerotalkiesSdk.getInstance().requestQueue.add(apiGetPrograms);
	}


	/**
	 * An empty first page adds no row and leaves channels, hasMore and nextPage unchanged.
	 */
	private void loadChannels()
	{
		loadingIndicator.setVisibility(View.VISIBLE);
		String page = "1";

		Request apiGetChannels = HerotalkiesSdk.getInstance().apiClient.getAllChannels(page, new Callbacks.PageListCallback() {


			@Override
			public void onResult(ArrayList<Channel> channelsList, String label, String nextPage, boolean hasMore) {

				if(channelsList.size() > 0 && browseFragment != null) {

					channels = channelsList;
					browseFragment.addRow(channelsList, null, false, "TV Channels", label, hasMore, nextPage);
					TVBrowseLiveTvActivity.this.hasMore = hasMore;
					TVBrowseLiveTvActivity.this.nextPage = nextPage;
				}

				loadingIndicator.setVisibility(View.GONE);
			}

		}, new ErrorListener() {

			@Override
			public void onError(HerotalkiesError error) {

				Toast.makeText(TVBrowseLiveTvActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
				loadingIndicator.setVisibility(View.GONE);
			}
		});

		HerotalkiesSdk.getInstance().requestQueue.add(apiGetChannels);
	}


	public void loadMorePrograms(String nextPage)
	{
		isLoading = true;
		String today = TimeUtils.currentIsoTime();
		Request apiGetPrograms = HerotalkiesSdk.getInstance().apiClient.getLivePrograms(nextPage, today, new Callbacks.BookListCallback() {

			@Override
			public void onResult(ArrayList<Programme> livePrograms, String jsonString, String nextPage, boolean hasMore) {

				isLoading = false;
				// Keeping programs in step with the row keeps the playlist built in
				// onProgramClicked matching what is shown.
				programs.addAll(livePrograms);

				if(browseFragment != null) {
					browseFragment.appendRowItems(null, livePrograms, true, hasMore, nextPage);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(HerotalkiesError error) {

				isLoading = false;
				Toast.makeText(TVBrowseLiveTvActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
			}
		});

		HerotalkiesSdk.getInstance().requestQueue.add(apiGetPrograms);
	}



	private void loadMoreChannels(String nextPage)
	{
		isLoading = true;
		Request apiGetChannels = HerotalkiesSdk.getInstance().apiClient.getAllChannels(nextPage, new Callbacks.PageListCallback() {

			@Override
			public void onResult(ArrayList<Channel> channelsList, String label, String nextPage, boolean hasMore) {

				isLoading = false;
				// If the fragment is gone the page is dropped entirely, including from channels
				// and the paging state.
				if(browseFragment != null) {

					browseFragment.appendRowItems(channelsList, null, false, hasMore, nextPage);
					channels.addAll(channelsList);
					TVBrowseLiveTvActivity.this.hasMore = hasMore;
					TVBrowseLiveTvActivity.this.nextPage = nextPage;
				}
			}

		}, new ErrorListener() {

			@Override
			public void onError(HerotalkiesError error) {

				isLoading = false;
				Toast.makeText(TVBrowseLiveTvActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
			}
		});

		HerotalkiesSdk.getInstance().requestQueue.add(apiGetChannels);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onDestroy() {

		browseFragment = null;
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public void onChannelSelected(Channel channel) {

		// Channel overlays are fitted whole (FIT_CENTER), while programme images are stretched to
		// fill (FIT_XY).
		if(channel != null)
		{
			overlayImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			showOverlayImage(channel.getOverlayBg());
		}
	}

	@Override
	public void onProgramSelected(Programme programme) {

		overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
		showOverlayImage(programme.getImage());
	}


	/**
	 * A null URL changes nothing, so the previous image stays visible.
	 */
	public void showOverlayImage(String url)
	{
		if(url != null)
		{
			overlayImage.setVisibility(View.VISIBLE);
			shadeOverlayImage.setVisibility(View.VISIBLE);
			Glide.with(this).load(url).into(overlayImage);
		}
	}


	@Override
	public void onChannelClicked(Channel channel) {

		Intent intent = new Intent(this, TVBrowseChannelActivity.class);
		intent.putExtra("SELECTED_CHANNEL", channel);
		// The whole loaded list and its paging state go along, so the next screen can keep paging
		// the same list.
		intent.putParcelableArrayListExtra("HT_CHANNELS", channels);
		intent.putExtra("NEXT_PAGE", nextPage);
		intent.putExtra("HAS_NEXT_PAGE", hasMore);
		startActivity(intent);
	}


	@Override
	public void onProgramClicked(Programme program) {

		// Playback needs a login and a locally known channel that is subscribed; otherwise a
		// dialog names the failing condition.
		EpgChannel epgChannel = EpgRepository.findChannel(this, program.getChannel().getId());
		if(HerotalkiesSdk.isLoggedIn() && epgChannel != null && epgChannel.isSubscribed())
		{
			ArrayList<ContentItem> tracks = new ArrayList<>();

			// selectedIndex is the clicked programme's position among the converted items, not
			// among programs. For example, with 5 programmes, the clicked one at index 3 and the
			// one at index 1 failing to convert, tracks holds 4 items and selectedIndex is 2. If
			// indexOf returns -1, it stays 0.
			int count = programs.size();
			int programIndex = programs.indexOf(program);
			int selectedIndex = 0;

			for( int i=0; i<count; i++ ) {

				Programme eachProgram = programs.get(i);

				try {

					// Any exception here, such as an unparsable start time, skips just this
					// programme.
					ContentItem item = ContentItem.createTimed(eachProgram.getId(),
							eachProgram.getChannel().getId(),
							eachProgram.getChannel().getTimezoneOffset(),
							eachProgram.getChannel().isTimeshifted(),
							EpgTimeUtils.parseMillis(eachProgram.getStartAt()),
							0L,
							"LIVETV",
							eachProgram.getChannel().getOverlay());

					item.setTimedLabels(eachProgram.getTitle(), eachProgram.getChannel().getName(), null);
					if(i == programIndex)
						selectedIndex = tracks.size();
					tracks.add(item);
				}
				catch( Exception e ) {
					// programmes that cannot be converted are left out of the playlist
				}
			}

			EpgNavigator.playProgramme(this, program, tracks.size()>0? TrackList.ofTracks(selectedIndex, tracks, 0) : null);
		}
		else
		{
			// Login is checked first, so a logged-out user sees the login dialog even when the
			// channel is unknown or unsubscribed.
			if(!HerotalkiesSdk.isLoggedIn())
				new MaterialDialog.Builder(this).title("Login")
					.content("You have to login to access this content")
					.positiveText("Login")
					.show();
			else
				new MaterialDialog.Builder(this).title("Not Subscribed")
					.content("You are not subscribed to TV pack. Please contact our support.")
					.positiveText("Ok")
					.show();
		}
	}


	@Override
	public void onModeChanged(boolean tvListModel, String nextPage) {

		// Requests are ignored while a load-more is running, so repeated scroll events cannot
		// queue duplicate pages. true pages programmes, false pages channels.
		if(!isLoading)
		{
			if (tvListModel) {
				loadMorePrograms(nextPage);
			} else {
				loadMoreChannels(nextPage);
			}
		}
	}


	@Override
	public boolean isLoading() {
		return isLoading;
	}
}
