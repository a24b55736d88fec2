/*
 * Shows a TV guide screen with the same repository, controller, settings and presenter setup as
 * the mobile guide, but without date selection, click handling, sorting or a sync service.
 * onCreate builds each object in order so the presenter receives the others. onResume reloads the
 * guide, and onDestroy unregisters the controller listener.
 */
package com.bravinex.herotalkies.epg.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bravinex.herotalkies.epg.EpgController;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.data.Channel;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgDataListener;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.epg.data.EpgSettings;
import com.bravinex.herotalkies.epg.epg.EpgScreenPresenter;
import com.bravinex.herotalkies.epg.timer.SilentTimerListener;
import com.bravinex.herotalkies.epg.tvinput.TvInputHelper;

public class TVLiveTVEPGViewActivity extends AppCompatActivity {
	private EpgRepository epgStore;
	private EpgController epgController;
	private TvInputHelper tvInputHelper;
	private EpgSettings epgSettings;
	private EpgScreenPresenter epgPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvlive_tvepgview);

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

		// Unlike the mobile screen, this presenter gets no click listener, and both of its load
		// callbacks are empty.
		epgPresenter = new EpgScreenPresenter(this, epgController, tvInputHelper, epgStore, epgSettings,
				new SilentTimerListener(), onLoadStart, onLoadEnd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guide is loaded again each time the activity resumes; the completion callback does
		// nothing.
		epgPresenter.load(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	/**
	 * All four callbacks are empty. The listener is kept in a field so onDestroy can remove the
	 * same instance it added.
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
		epgController.removeListener(controllerListener);
		
		super.onDestroy();
	}
}
