/*
 * Adds no behaviour of its own to EpgPresenter and only fixes how it is built. The constructor
 * forwards the activity, controller, TV input helper, repository, settings, timer listener and
 * both load callbacks to the parent in the same order. It passes null for the parent's last
 * parameter, so all loading and display comes from EpgPresenter.
 */
package com.bravinex.herotalkies.epg.epg;

import android.app.Activity;

import com.bravinex.herotalkies.epg.EpgController;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.epg.data.EpgSettings;
import com.bravinex.herotalkies.epg.timer.TimerListener;
import com.bravinex.herotalkies.epg.tvinput.TvInputHelper;

/** The guide shown full screen without clicks (TV): today's guide, kept in step with the sync. */
public class EpgScreenPresenter extends EpgPresenter {

    public EpgScreenPresenter(Activity activity, EpgController controller, TvInputHelper tvInputHelper,
                              EpgRepository repository, EpgSettings settings, TimerListener timerListener,
                              Runnable onLoadStart, Runnable onLoadEnd) {
        super(activity, controller, tvInputHelper, repository, settings, timerListener, onLoadStart,
                onLoadEnd, null);
    }
}
