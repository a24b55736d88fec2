/*
 * Test screen whose three buttons seed, open and wipe the live TV guide data. The first button
 * reads channel and program arrays from bundled JSON assets, turns each object into ContentValues
 * through channelToValues and programToValues, and bulk-inserts them through the content resolver.
 * The second opens either the TV or the mobile guide screen, and the third deletes every channel
 * and program row. programToValues reads the dateFormat field that onCreate sets, so it must not
 * run before onCreate.
 */
package com.bravinex.herotalkies.epg.activity;

import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravinex.herotalkies.component.BaseApplication;
import com.bravinex.herotalkies.epg.EpgController;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.JsonAssetReader;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.TimeUtils;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.LiveTVContract;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestLiveTVActivity extends AppCompatActivity implements View.OnClickListener{

    private DateFormat dateFormat;
    private static final String TAG = TestLiveTVActivity.class.getSimpleName();
    private static final long[] durationsMillis = {
        TimeUnit.MINUTES.toMillis(15),
        TimeUnit.MINUTES.toMillis(45),
        TimeUnit.MINUTES.toMillis(90),
        TimeUnit.MINUTES.toMillis(60),
        TimeUnit.MINUTES.toMillis(30),
        TimeUnit.MINUTES.toMillis(45),
        TimeUnit.MINUTES.toMillis(60),
        TimeUnit.MINUTES.toMillis(90),
        TimeUnit.HOURS.toMillis(5)
    };

    private static long totalDurationMillis = 0l;


    static {
        // The static block sums the nine slot lengths once at class load:
        // 15+45+90+60+30+45+60+90+300 minutes = 735 minutes, which is 44,100,000 ms in
        // totalDurationMillis.
        for( long duration: durationsMillis) {
            totalDurationMillis += duration;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_live_tv);

        // Shared parser for the program start_at and end_at strings; programToValues depends on
        // this being set before any program is converted.
        dateFormat = TimeUtils.DATE_FORMAT;

        EpgNavigator.initialize(this);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
    }


    /**
     * Each callback only writes its own name to the log at error level, with no other side effect.
     */
    private final EpgController.EpgControllerListener channelListener = new EpgController.EpgControllerListener() {
        @Override
        public void onLoadFinished() {
            Log.e(TAG, "onLoadFinished");
        }

        @Override
        public void onBrowsableChannelListChanged() {
            Log.e(TAG, "onBrowsableChannelListChanged");
        }

        @Override
        public void onCurrentChannelUnavailable(EpgChannel channel) {
            Log.e(TAG, "onCurrentChannelUnavailable");
        }

        @Override
        public void onChannelChanged(EpgChannel channel, EpgChannel fromChannel) {
            Log.e(TAG, "onChannelChanged");
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.button1){
            Toast.makeText(TestLiveTVActivity.this, "Adding Test data", Toast.LENGTH_SHORT).show();
            try {
                // Channels go in as one bulk insert after the whole array is converted, so a read
                // or parse failure here inserts nothing and the outer catch shows the failure
                // toast.
                JSONArray channelJsonParams = JsonAssetReader.readJsonArray(this, "all_channels.json");
                ContentValues[] channelContentValues = new ContentValues[channelJsonParams.length()];
                for (int i = 0; i < channelContentValues.length; i++) {
                    channelContentValues[i] = channelToValues(channelJsonParams.getJSONObject(i));
                }
                getContentResolver().bulkInsert(LiveTVContract.ChannelsTable.CONTENT_URI, channelContentValues);
                // Programs are inserted only after the channel insert has run, so a failure from
                // here on leaves the channel rows already written.
                JSONArray programsJsonParams = JsonAssetReader.readJsonArray(this, "all_program_19_jun.json");
                List<ContentValues> contentValues = new ArrayList<>();
                for (int i = 0; i < programsJsonParams.length(); i++) {
                    // One bad program is logged and skipped so the rest still load; a program
                    // missing a required field comes back as null and is also left out.
                    try {
                        ContentValues values = programToValues(programsJsonParams.getJSONObject(i));
                        if (values != null) {
                            contentValues.add(values);
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        Log.e(TAG, "Falied to parse a program " + programsJsonParams.getJSONObject(i).toString());
                    }
                }
                // The array holds only the kept programs, so skipped entries leave no null slots
                // for bulkInsert.
                ContentValues[] devContentValues = contentValues.toArray(new ContentValues[0]);
                getContentResolver().bulkInsert(LiveTVContract.ProgramsTable.CONTENT_URI, devContentValues);
                Toast.makeText(TestLiveTVActivity.this, "Test data added successfully", Toast.LENGTH_SHORT).show();
            } catch (Exception je) {
                je.printStackTrace();
                Toast.makeText(TestLiveTVActivity.this, "Test data add failed", Toast.LENGTH_SHORT).show();
            }
        }else if(vId == R.id.button2){
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            // The TV guide opens when the session key begins with "tv" or the device reports
            // television UI mode, so a key of "tv_abc" on a phone still gets the TV screen; every
            // other case gets the mobile guide.
            if(BaseApplication.sessionKey.startsWith("tv")||uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                startActivity(new Intent(TestLiveTVActivity.this, TVLiveTVEPGViewActivity.class));
            }
            else {
                startActivity(new Intent(TestLiveTVActivity.this, TVLiveTVEPGMobileViewActivity.class));
            }
        }else if(vId == R.id.button3){
            // Null selections delete every row in each table.
            getContentResolver().delete(LiveTVContract.ChannelsTable.CONTENT_URI, null, null);
            getContentResolver().delete(LiveTVContract.ProgramsTable.CONTENT_URI, null, null);
        }

    }



    /**
     * Maps one program JSON object to program-table columns, skipping keys that are absent or JSON
     * null. It returns null, after logging, when ht_id, title, channel_id or either time is
     * missing, and a time string dateFormat cannot parse throws ParseException to the caller.
     */
    public ContentValues programToValues(JSONObject program) throws ParseException, JSONException {
        ContentValues values = new ContentValues();

        if (!program.isNull("id")) {
            values.put("ht_id",
                program.getString("id"));
        }

        if (!program.isNull("channel_id")) {
            values.put("channel_id",
                program.getString("channel_id"));
        }

        if (!program.isNull("title")) {
            values.put("title",
                program.getString("title"));
        }

        if (!program.isNull("image")) {
            String url = program.getString("image");
            if (url.startsWith("//")) {
                url = "https:"+url;
            }
            values.put("image_url", url);
        }


        // Times are stored as epoch milliseconds from the parsed Date, the form the provider's
        // start_time and end_time window query compares against.
        if (!program.isNull("start_at")) {
            values.put(
                    "start_time_utc_millis",
                    dateFormat.parse(program.getString("start_at")).getTime()
            );
        }

        if (!program.isNull("end_at")) {
            values.put(
                    "end_time_utc_millis",
                    dateFormat.parse(program.getString("end_at")).getTime()
            );
        }

        if (!values.containsKey("ht_id")
                || !values.containsKey("title")
                || !values.containsKey("channel_id")
                || !values.containsKey("start_time_utc_millis")
                || !values.containsKey("end_time_utc_millis")) {
            //There is something wrong with this program.
            Log.e(TAG, "Found invalid program "+program.toString());
            values = null;
        }
        return values;
    }

    /**
     * Maps one channel JSON object to channel-table columns, skipping absent or JSON-null keys;
     * unlike programToValues it never returns null. The provider replaces existing channels by
     * lebara_id, and the table declares display_name NOT NULL, so a channel without a name fails
     * on insert.
     */
    public ContentValues channelToValues(JSONObject channel) throws JSONException {
        ContentValues values = new ContentValues();


        if (!channel.isNull("id")) {
            // ht_id is read as an int to match the INTEGER column; a non-numeric id throws
            // JSONException and aborts the whole channel load.
            values.put("ht_id",
                channel.getInt("id"));
        }

        if (!channel.isNull("lebara_id")) {
            values.put("lebara_id",
                channel.getString("lebara_id"));
        }

        if (!channel.isNull("name")) {
            values.put("display_name",
                channel.getString("name"));
        }


        if (!channel.isNull("synopsis")) {
            String url = channel.getString("synopsis");
            values.put("synopsis", url);
        }

        if (!channel.isNull("image")) {
            String url = channel.getString("image");
            if (url.startsWith("//")) {
                url = "https:"+url;
            }
            values.put("image_url", url);
        }

        if (!channel.isNull("number")) {
            values.put("display_number",
                channel.getString("number"));
        }

        if (!channel.isNull("free")) {
            values.put("free",
                    channel.getBoolean("free"));
        }

        if (!channel.isNull("published")) {
            values.put("published",
                channel.getBoolean("published"));
        }
        return values;
    }

}
