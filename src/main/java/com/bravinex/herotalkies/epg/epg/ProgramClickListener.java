package com.bravinex.herotalkies.epg.epg;

import com.bravinex.herotalkies.epg.data.ChannelGuide;
import com.bravinex.herotalkies.epg.data.EpgChannel;

/** Clicks on the guide: a programme cell (or a gap, whose program is null) and a channel. */
public interface ProgramClickListener {
    void onProgramClick(ChannelGuide.GuideEntry guideEntry);

    void onChannelClick(EpgChannel channel);
}
