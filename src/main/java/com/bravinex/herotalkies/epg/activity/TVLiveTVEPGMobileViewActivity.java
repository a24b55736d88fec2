/*
 * Shows a mobile TV guide for one of seven days and starts playback or casting of whatever the
 * user taps. onCreate builds the repository, controller, settings and presenter in that order,
 * because each later object takes the earlier ones; it then selects the first day and binds the
 * sync service. Program taps go through onProgramClick to playProgram, and channel taps build a
 * playlist of every channel. Both paths cast when a cast session is connected and otherwise hand a
 * track list to EpgNavigator. A shared Handler and refreshRunnable poll the bound EPGSyncService
 * once a second while it syncs, to show the spinner, and onDestroy stops that loop and unbinds.
 */
package com.bravinex.herotalkies.epg.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.TrackList;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.MenuAdapterFactory;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.data.Channel;
import com.bravinex.herotalkies.epg.data.ChannelGuide;
import com.bravinex.herotalkies.epg.data.DateItem;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgDataListener;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.epg.data.EpgSettings;
import com.bravinex.herotalkies.epg.epg.EpgPresenter;
import com.bravinex.herotalkies.epg.epg.ProgramClickListener;
import com.bravinex.herotalkies.epg.sync.EPGSyncService;
import com.bravinex.herotalkies.epg.timer.SilentTimerListener;
import com.bravinex.herotalkies.epg.tvinput.TvInputHelper;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.EpgController;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TVLiveTVEPGMobileViewActivity extends BaseActivity implements View.OnClickListener {
	private EpgRepository epgStore;
	private EpgController epgController;
	private TvInputHelper tvInputHelper;
	private EpgSettings epgSettings;
	private EpgPresenter epgPresenter;
	/**
	 * Replaced on every sort_clicked; SortItemClickListener dismisses whichever popup was created
	 * last.
	 */
	private PopupWindow sortPopup;
	private RecyclerView dateRecyclerView;

	private AVLoadingIndicatorView progressView;
	/**
	 * Set as soon as bindService is requested, so unbindSyncService unbinds at most once per bind.
	 */
	private boolean serviceBound;
	/**
	 * Null until onServiceConnected and again after disconnection; updateProgressVisibility treats
	 * null as not syncing.
	 */
	private EPGSyncService syncService;
	/**
	 * Holds the one pending refreshRunnable post. Every scheduler removes the old callback before
	 * replacing it, and the runnable clears this field when it runs.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvlive_tvepgview_mobile);
		// On API 19 and above the window may draw behind the system bars, so the logo's bottom
		// margin is raised by the bottom bar height to keep it clear of them.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		findViewById(R.id.ivSort).setOnClickListener(this);

		ImageView logo = findViewById(R.id.ivLebaraLogo);
		ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams)logo.getLayoutParams();
		logoParams.bottomMargin = DisplayUtils.getBottomBarHeight(this);

		dateRecyclerView = (RecyclerView)findViewById(R.id.date_select_recycler_view);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		dateRecyclerView.setLayoutManager(layoutManager);
		DateAdapter adapter = new DateAdapter();
		dateRecyclerView.setAdapter(adapter);

		// Seven day entries with offsets 0 down to -6, and only the first two get explicit titles.
		// Index 0 is selected before the list first binds, so no notify is needed.
		adapter.addDate(new DateItem(0, "Today"));
		adapter.addDate(new DateItem(-1, "Yesterday"));
		adapter.addDate(new DateItem(-2));
		adapter.addDate(new DateItem(-3));
		adapter.addDate(new DateItem(-4));
		adapter.addDate(new DateItem(-5));
		adapter.addDate(new DateItem(-6));
		adapter.setSelectedIndex(0);

		progressView = findViewById(R.id.progressView);
		progressView.setVisibility(View.GONE);

		// setup epg store
		epgStore = new EpgRepository(this);

		epgStore.setListener(new EpgRepository.EpgStoreListener() {
			@Override
			public void onLoadStarted() { // no-op

			}

			@Override
			public void onLoadFinished() { // no-op

			}
		});

		epgStore.load();

		// The controller wraps the store, and the presenter below takes both, so this construction
		// order has to hold.
		epgController = new EpgController(epgStore);
		epgController.addListener(controllerListener);
		epgController.start();

		tvInputHelper = new TvInputHelper(this);
		epgSettings = new EpgSettings(this);
		epgSettings.setListener("invalid", epgDataListener);
		epgSettings.setEnabled(true);
		epgSettings.load();

		Runnable onLoadStart = new Runnable() {

			@Override
			public void run() {
			}
		};

		Runnable onLoadEnd = new Runnable() {

			@Override
			public void run() {
			}
		};

		epgPresenter = new EpgPresenter(this, epgController, tvInputHelper, epgStore, epgSettings,
				new SilentTimerListener(), onLoadStart, onLoadEnd, new ProgramClickListener() {

			@Override
			public void onProgramClick(ChannelGuide.GuideEntry guideEntry) {
				if(guideEntry == null || guideEntry.program == null){
					return;
				}


				// A program starting after now cannot be played yet, so only a dialog is shown. A
				// program that has already started, live or past, goes to playProgram.
				if(guideEntry.program.getStartTime() > System.currentTimeMillis()){
					new MaterialDialog.Builder(TVLiveTVEPGMobileViewActivity.this)
							.title("Future Program")
							.content("Grab your bowl of popcorn! We''ll stream the future in a short bit.")
							.positiveText("Ok")
							.show()
					;
				}else{
					playProgram(guideEntry);
				}
			}

			@Override
			public void onChannelClick(EpgChannel channel) {
				// Playing needs a logged-in user and a playable channel. Otherwise the live TV
				// dialog opens with the channel's image.
				if (HerotalkiesSdk.isLoggedIn() && channel.isPlayable()) {
					// With a connected cast session only the tapped channel is cast, starting at
					// the current time, and no playlist is built.
					if(CastManager.getInstance(TVLiveTVEPGMobileViewActivity.this).isConnected2()){
						CastManager.getInstance(TVLiveTVEPGMobileViewActivity.this).castLiveTvSimple(channel.getId(), channel.getName(), channel.getId(), (int)channel.getTimezoneOffset(), channel.isTimeShifted(), Calendar.getInstance().getTimeInMillis(), channel.getImageUrl(), null);
					}
					else {
						// Otherwise every stored channel becomes one live item starting now, and
						// selectedPos is the tapped channel's index. For example, tapping the
						// third of five channels gives 2; it stays 0 if no id matches.
						List<EpgChannel> channels = epgStore.getChannels();

						ArrayList<ContentItem> playlist = new ArrayList<>();
						int selectedPos = 0;

						if (channels != null){
							for (int i = 0; i < channels.size(); i++){
								EpgChannel currChannel = channels.get(i);
								ContentItem item = ContentItem.createTimed(
										currChannel.getId(), currChannel.getId(),
										(int)currChannel.getTimezoneOffset(),
										currChannel.isTimeShifted(),
										System.currentTimeMillis(),
										0,
										"LIVETV",
										currChannel.getImageUrl());
								item.setTimedLabels("", currChannel.getName(), currChannel.getName());
								playlist.add(item);
								if (currChannel.getId().equals(channel.getId())){
									selectedPos = i;
								}
							}
						}
						// tlist stays null when the store has no channels, and the navigator is
						// still called for the tapped channel alone.
						TrackList tlist = null;
						if (playlist.size() > 0){
							tlist = TrackList.ofTracks(selectedPos, playlist, 0);
						}

						EpgNavigator.playChannel(TVLiveTVEPGMobileViewActivity.this, channel.getName(), channel.getId(), channel.getId(), (int)channel.getTimezoneOffset(), channel.isTimeShifted(), System.currentTimeMillis(), 0, tlist);
					}
				}else{
					// For a guest or an unplayable channel, the app instance receives the
					// channel's image URL instead of playback starting.
					getAppInstance().onActivityMessage(TVLiveTVEPGMobileViewActivity.this, channel.getImageUrl());
				}
			}
		});

		// Loads the range for Today and schedules the first sync-progress check 500 ms later.
		selectDate(adapter.getDate(0), 0);

		bindSyncService();
	}

	/**
	 * Looks up the program's channel, then either casts the program or builds a playlist from the
	 * tapped channel's guide row for the player to step through.
	 */
	private void playProgram(ChannelGuide.GuideEntry guideEntry) {
		if(epgStore != null){
			EpgChannel channel = epgStore.getChannel(guideEntry.program.getChannelId());

			if(channel != null){

				if (HerotalkiesSdk.isLoggedIn() && channel.isPlayable()) {

					if(CastManager.getInstance(TVLiveTVEPGMobileViewActivity.this).isConnected2()){
						CastManager.getInstance(TVLiveTVEPGMobileViewActivity.this).castLiveTv(guideEntry.program.getId(), guideEntry.program.getTitle(), guideEntry.program.getChannelId(),(int)channel.getTimezoneOffset(), channel.isTimeShifted(), guideEntry.program.getStartTime(), guideEntry.program.getEndTime(), channel.getImageUrl(), null);
					}
					else {
						// The playlist covers only this channel's row in the presenter's guide,
						// not every channel.
						ChannelGuide data = epgPresenter.getGuide();

						ArrayList<ContentItem> playlist = new ArrayList<>();
						int channels = data.getProgramCount(guideEntry.channel);
						int selectedPos = 0;

						for (int i = 0; i < channels; i++){
							ChannelGuide.GuideEntry entry = data.getEntry(guideEntry.channel, i);
							if (entry.program == null){
								continue;
							}

							// Only entries that started before now are added. The variable named
							// duration holds the end time; while that end is still ahead, the item
							// is treated as live, with start set to now and duration 0. An entry
							// from 10:00 to 11:00 seen at 10:30 becomes start 10:30 and 0, while
							// one from 9:00 to 9:30 keeps 9:00 and its 9:30 end.
							if (entry.startTime < System.currentTimeMillis()){
								long start = entry.startTime;
								long duration = entry.endTime;
								if (duration > System.currentTimeMillis()){
									start = System.currentTimeMillis();
									duration = 0;
								}
								ContentItem item = ContentItem.createTimed(
										entry.program.getId(), entry.program.getChannelId(),
										(int)channel.getTimezoneOffset(), channel.isTimeShifted(),
										start,
										duration,
										"LIVETV",
										entry.program.getStreamUrl());
								item.setTimedLabels(entry.program.getTitle(), data.getChannel(entry.program.getChannelId()).getName(), null);
								playlist.add(item);
								// selectedPos counts positions in playlist, not in the guide row,
								// since skipped entries would shift the row index.
								if (entry.program.equals(guideEntry.program)){
									selectedPos = playlist.size() -1;
								}
							}
						}
						TrackList tlist = null;
						if (playlist.size() > 0){
							tlist = TrackList.ofTracks(selectedPos, playlist, 0);
						}

						// The tapped program gets the same live-or-past rule before it is handed
						// to the navigator with the track list.
						long start = guideEntry.program.getStartTime();
						long duration = guideEntry.program.getEndTime();
						if (duration > System.currentTimeMillis()){
							start = System.currentTimeMillis();
							duration = 0;
						}

						EpgNavigator.playProgramme(TVLiveTVEPGMobileViewActivity.this, guideEntry.program.getTitle(), guideEntry.program.getId(), guideEntry.program.getChannelId(), (int)channel.getTimezoneOffset(), channel.isTimeShifted(), start, duration, tlist);
					}
				}else{
					getAppInstance().onActivityMessage(TVLiveTVEPGMobileViewActivity.this, channel.getImageUrl());
				}

			}
		}else{
			Toast.makeText(this, "Something went wrong!!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the guide on every resume; the completion callback does nothing.
		epgPresenter.load(new Runnable() {

			@Override
			public void run() {

			}
		});
	}
	/**
	 * Registered in onCreate and removed in onDestroy; all four callbacks are empty.
	 */
	private final EpgController.EpgControllerListener controllerListener = new EpgController.EpgControllerListener() {
		@Override
		public void onLoadStarted() {

		}

		@Override
		public void onLoadFinished() {

		}

		@Override
		public void onChannelUpdated(EpgChannel channel) {

		}

		@Override
		public void onChannelReplaced(EpgChannel channel, EpgChannel other) {

		}
	};

	private final EpgDataListener epgDataListener = new EpgDataListener() {

		@Override
		public void onChannelLoaded(String id, Channel channel) { // no-op

		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling the pending refresh here stops the polling loop from touching the progress
		// view after the activity is destroyed.
		epgController.removeListener(controllerListener);
		unbindSyncService();
		if(handler != null){
			handler.removeCallbacks(refreshRunnable);
		}

		super.onDestroy();
	}

	/**
	 * Runs the normal back handling and then calls finish as well.
	 */
	public void back_pressed(View view){
		onBackPressed();
		finish();
	}

	/**
	 * Applies the day's start and end times to the presenter. Any pending refresh is then replaced
	 * with one 500 ms later, so quick taps on several dates leave a single scheduled check.
	 */
	private void selectDate(DateItem dateItem, int position) {
		epgPresenter.setTimeRange(dateItem.getStartTime(), dateItem.getEndTime());

		if(handler != null){
			handler.removeCallbacks(refreshRunnable);
		}
		handler = new Handler();
		handler.postDelayed(refreshRunnable , 500);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivSort) {
			sort_clicked(v);
		}
	}

	public void sort_clicked(View view)  {

		// A new popup is built on every tap and kept in sortPopup so the item listener can dismiss
		// it. The 10 dp value is passed as the vertical offset below the anchor, aligned to its
		// right edge.
		sortPopup = createSortPopup();
		int horizontalMargin = (int)DisplayUtils.dpToPx(10.0F, this);
		PopupWindowCompat.showAsDropDown(sortPopup, view, 0, horizontalMargin,
				Gravity.RIGHT);
	}

	public PopupWindow createSortPopup() {

		PopupWindow popupWindow = new PopupWindow(this);

		ListView listView = new ListView(this);

		String [] strings = {"Default", "A - Z", "Z - A"};
		listView.setAdapter(new MenuAdapterFactory().createMenuAdapter(strings, this));
		listView.setOnItemClickListener(new TVLiveTVEPGMobileViewActivity.SortItemClickListener());

		// A focusable popup with a background closes on an outside tap or on back.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(getResources().getInteger(R.integer.DropDownWindowWidth));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listView);
		popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_window_border));
		return popupWindow;
	}

	class SortItemClickListener implements AdapterView.OnItemClickListener {


		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			Context context = adapterView.getContext();
			Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
			animation.setDuration(10);
			view.startAnimation(animation);


			// The tapped row index picks which EpgChannel action object is passed to sort; the
			// labels in createSortPopup fill rows 0, 1 and 2.
			switch (i) {
				case 0: // Default
					epgPresenter.sort(new EpgChannel.ProgramPlayAction(context));
					break;
				case 1: // A - Z
					epgPresenter.sort(new EpgChannel.ProgramRecordAction(context));
					break;
				case 2: // Z - A
					epgPresenter.sort(new EpgChannel.ProgramRemindAction(context));
					break;
				case 3:
					epgPresenter.sort(new EpgChannel.ProgramShareAction(context));
					break;
			}

			// Dismisses the popup created by the most recent sort_clicked.
			sortPopup.dismiss();
		}
	}

	private class DateAdapter extends RecyclerView.Adapter{

		/**
		 * Index of the highlighted date; bindHolder compares each position against it.
		 */
		private int selectedIndex = 0;
		private ArrayList<DateItem> dates;

		public DateAdapter(){
			super();
			this.dates = new ArrayList<>();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((DateViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateHolder(parent, viewType);
		}

		public DateViewHolder inflateHolder(ViewGroup parent, int viewType) {

			Context c = parent.getContext();
			View v = LayoutInflater.from(c).inflate(R.layout.item_date_selector_epg, parent, false);

			return new DateViewHolder(v);
		}

		/**
		 * Colours the row by whether it is selected, and installs a click handler that captures
		 * this binding's position.
		 */
		public void bindHolder(DateViewHolder holder, final int position) {
			DateItem currItem = dates.get(position);
			holder.titleView.setText(currItem.getTitle());
			holder.subtitleView.setText(currItem.getDateText());

			if (selectedIndex == position){
				holder.itemBackground.setBackgroundColor(Color.argb(0xff, 0xba, 0x1c, 0x14));
				holder.titleView.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
				holder.subtitleView.setTextColor(Color.argb(0x66, 0xff, 0xff, 0xff));
			} else {
				holder.itemBackground.setBackgroundColor(Color.argb(0xff, 0x17, 0x17, 0x17));
				holder.titleView.setTextColor(Color.argb(0x33, 0xff, 0xff, 0xff));
				holder.subtitleView.setTextColor(Color.argb(0x33, 0xff, 0xff, 0xff));
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int oldSelected = selectedIndex;
					selectedIndex = position;
					// Tapping the date already selected does nothing. Otherwise both the new row
					// and the old row are rebound so their colours swap, and the new date's range
					// is loaded.
					if (oldSelected != selectedIndex){
						notifyItemChanged(selectedIndex);
						notifyItemChanged(oldSelected);
						notifySelection(selectedIndex);
					}
				}
			});
		}

		private void notifySelection(int i) {
			selectDate(dates.get(i), i);
		}

		@Override
		public int getItemCount() {
			return dates.size();
		}

		/**
		 * Changes the index without notifying, so the colours only change on the next bind.
		 */
		public void setSelectedIndex(int index){
			this.selectedIndex = index;
		}

		public void addDate(DateItem dateItem){
			dates.add(dateItem);
		}

		public DateItem getDate(int i){
			return dates.get(i);
		}

	}

	private class DateViewHolder extends RecyclerView.ViewHolder{

		private final View itemBackground;
		private final TextView titleView;
		private final TextView subtitleView;

		/**
		 * The item layout must contain item_bg, textView1 and textView2, because bindHolder uses
		 * all three.
		 */
		public DateViewHolder(View itemView) {
			super(itemView);
			itemBackground = itemView.findViewById(R.id.item_bg);
			titleView = (TextView)itemView.findViewById(R.id.textView1);
			subtitleView = (TextView)itemView.findViewById(R.id.textView2);
		}
	}

	/**
	 * Shows the spinner while the bound service reports syncing and reschedules itself every
	 * second through refreshRunnable. Once syncing stops, or no service is bound, the spinner
	 * hides and the loop ends.
	 */
	private void updateProgressVisibility() {
		boolean progress = syncService != null && syncService.isSyncing();
		progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
		if (progress) {
			if(handler != null){
				handler.removeCallbacks(refreshRunnable);
			}
			handler = new Handler();
			handler.postDelayed(refreshRunnable , 1000);
		}
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Clearing handler first marks that no post is pending, so updateProgressVisibility
			// creates a fresh Handler only if another check is needed.
			handler = null;
			updateProgressVisibility();
		}
	};

	void bindSyncService() {
		bindService(new Intent(this, EPGSyncService.class), syncConnection,
				Context.BIND_AUTO_CREATE);
		// Becomes true right after the bind request, before onServiceConnected arrives.
		serviceBound = true;
	}

	void unbindSyncService() {
		if (serviceBound) {
			unbindService(syncConnection);
			serviceBound = false;
		}
	}

	private ServiceConnection syncConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casting to LocalBinder assumes the service runs in this process. The spinner check
			// runs at once after connecting.
			syncService = ((EPGSyncService.LocalBinder) service).getService();
			updateProgressVisibility();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the reference cleared, the next progress check hides the spinner and stops
			// polling.
			syncService = null;
		}
	};

}
