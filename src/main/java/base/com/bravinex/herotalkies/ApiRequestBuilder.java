package base.com.bravinex.herotalkies;

import android.content.Context;

import base.com.bravinex.herotalkies.model.Video2;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import common.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages all HTTP calls. It provides
 * methods which can be used to create a {@link com.android.volley.Request} object to perform an
 * HTTP call. Clients can manually fire the request if needed.
 */
public class ApiRequestBuilder {
	/**
	 * Used only to read device details for the heartbeat URL.
	 */
	private final Context context;

	/**
	 * Package-private, so instances are created only from this package.
	 */
	ApiRequestBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Construct request for {@linkplain com.android.volley.toolbox.JsonArrayRequest} to get list of all channels
	 *
	 * @param page The page number to fetch
	 * @param cb The callback to invoke on success
	 * @param err The callback to invoke on failure or error
	 * @return The request object
	 */
	public  Request getAllChannels(String page, final Callbacks.PageListCallback cb, final ErrorListener err) {
		Logger.log("volly request : getAllChannelList");
		// Fixed page size of 80 channels. The page value goes into the URL exactly as given.
		String reqUrl = ApiConfig.mAllChannelsUrl + "?per_page=80&page=" + page;
		// When logged in, authentication_token carries the signed-in user's token (getCurrentUserName).
		if (HerotalkiesSdk.isLoggedIn()) {
			reqUrl += "&authentication_token=" +
					HerotalkiesSdk.getCurrentUserName();
		}

        // One-element holder, because the listener and the request subclass cannot share a
        // reassigned local. Volley runs parseNetworkResponse before it delivers onResponse, so the
        // headers are filled in by the time the listener reads them.
        final HashMap responseHeaders[] = new HashMap[1];
        return new JsonArrayRequest(Request.Method.GET, reqUrl, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array is reported through err as "No channels", never as an empty page.
                if (response.length() == 0) {
                    if (err != null) {
                        err.onError(new HerotalkiesError("No channels",
                                "No channels found!"));
                    }
                } else {
                    // Used when no headers were captured. Count becomes "0", and page and
                    // total_page are both " ", so hasMore ends up false.
                    String count = " ", total_page = " ", page = " ", nextPage = "1";
                    if (responseHeaders[0] != null) {
                        // The copy is a plain HashMap, so keys must match the header case exactly.
                        // A missing header yields null.
                        count = (String) responseHeaders[0].get("X-Total");
                        total_page = (String) responseHeaders[0].get("X-Total-Pages");
                        page = (String) responseHeaders[0].get("X-Page");
                        if (responseHeaders[0].containsKey("X-Next-Page")) {
                            nextPage = (String) responseHeaders[0].get("X-Next-Page");
                        } else {
                            nextPage = "1";
                        }
                    } else {
                        count = "0";
                    }
                    // For example, X-Page "2" with X-Total-Pages "5" gives true, and "5" with "5"
                    // gives false. If either header is absent, the result is false.
                    boolean hasMore = total_page != null && page != null && !total_page.equals(page);
                    ArrayList<Channel> channelList = new ArrayList<Channel>();
                    int responseLength = response.length();
                    for (int i = 0; i < responseLength; i++) {
                        try {
                            JSONObject channel_item = (JSONObject) response.get(i);
                            // The second argument counts down. With 80 items the first gets 80 and
                            // the last gets 1.
                            channelList.add(new Channel(channel_item,
                                    responseLength - i));
                        } catch (Exception e) {
                            // An item that fails to parse is skipped, and the rest of the page is
                            // still delivered.
                            e.printStackTrace();
                        }
                    }
                    // nextPage is "1" when the server sent no X-Next-Page header.
                    if (cb != null) {
                        cb.onResult(channelList, count,
                                nextPage, hasMore);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (err != null) {
                    // Network and HTTP failures are wrapped and passed to err.
                    err.onError(new HerotalkiesError(error, null));
                }
            }
        })
        {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                // Copies every response header into the holder before the body is parsed.
                responseHeaders[0] = new HashMap(response.headers.size());
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    responseHeaders[0].put(e.getKey(), e.getValue());
                }
                return super.parseNetworkResponse(response);
            }
        };
	}

	/**
	 * Construct request for {@linkplain com.android.volley.toolbox.JsonArrayRequest} to get list of live programs
	 *
	 * @param date The date to fetch programs for
	 * @param page The page number to fetch
	 * @param cb   The callback to invoke on success
	 * @param err  The callback to invoke on failure or error
	 * @return The request object
	 */
	public  Request getLivePrograms(String page, String date, final Callbacks.BookListCallback cb,
											 final ErrorListener err) {
		Logger.log("volly request : getLiveProgramsList");
		// Fixed page size of 60. Page and date are appended unencoded.
		String reqUrl = ApiConfig.mLiveProgramsUrl + "?per_page=60&page=" + page + "&date=" + date;
		if (HerotalkiesSdk.isLoggedIn()) {
			reqUrl += "&authentication_token=" +
					HerotalkiesSdk.getCurrentUserName();
		}
        final HashMap responseHeaders[] = new HashMap[1];
        return new JsonArrayRequest(Request.Method.GET, reqUrl, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Items are parsed before the empty check, so a page where every item fails counts
                // as empty.
                ArrayList<Programme> programmes = new ArrayList<Programme>();
                int responseLength = response.length();
                for (int i = 0; i < responseLength; i++) {
                    try {
                        JSONObject channel_item = (JSONObject) response.get(i);
                        programmes.add(new Programme(channel_item,
                                responseLength - i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String count = " ", total_page = " ", page = " ", nextPage = "1";
                if (responseHeaders[0] != null) {
                    count = (String) responseHeaders[0].get("X-Total");
                    total_page = (String) responseHeaders[0].get("X-Total-Pages");
                    page = (String) responseHeaders[0].get("X-Page");
                    if (responseHeaders[0].containsKey("X-Next-Page")) {
                        nextPage = (String) responseHeaders[0].get("X-Next-Page");
                    } else {
                        nextPage = "1";
                    }
                } else {
                    count = "0";
                }
                boolean hasMore = total_page != null && page != null && !total_page.equals(page);
                // An empty result, or a null cb, sends "No programs" to err instead.
                if (cb != null && programmes.size() > 0) {
                    cb.onResult(programmes, count,
                            nextPage, hasMore);
                } else if (err != null) {
                    err.onError(new HerotalkiesError("No programs",
                            "No programs found!"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (err != null) {
                    err.onError(new HerotalkiesError(error, null));
                }
            }
        })
        {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                responseHeaders[0] = new HashMap(response.headers.size());
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    responseHeaders[0].put(e.getKey(), e.getValue());
                }
                return super.parseNetworkResponse(response);
            }
        };


	}

	/**
	 * Construct request for {@linkplain com.android.volley.toolbox.JsonArrayRequest} to get list of programmes for a channel
	 *
	 * @param channelId The string representing channel ID
	 * @param date The date to fetch programs for
	 * @param page The page number to fetch
	 * @param cb   The callback to invoke on success
	 * @param err  The callback to invoke on failure or error
	 * @return The request object
	 */
	public static Request getChannelPrograms(String channelId, String date, String page,
											final Callbacks.BookListCallback cb, final ErrorListener err) {
		Logger.log("volly request : getChannelProgramsList");
		// mChannelProgramsUrl must hold one format placeholder, which receives the channel ID. Up
		// to 200 programmes per page.
		String reqUrl = String.format(ApiConfig.mChannelProgramsUrl, channelId) +
				"?per_page=200&page=" + page + "&date=" + date;
		if (HerotalkiesSdk.isLoggedIn()) {
			reqUrl += "&authentication_token=" +
					HerotalkiesSdk.getCurrentUserName();
		}
        final HashMap responseHeaders[] = new HashMap[1];
		return new JsonArrayRequest(Request.Method.GET, reqUrl, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                int lenth=response.length();
                // An empty array is reported through err before any parsing starts.
                if (lenth == 0) {
                    if (err != null) {
                        err.onError(new HerotalkiesError("No programs",
                                "No programs found!"));
                    }
                } else {

                    ArrayList<Programme> programmes = new ArrayList<Programme>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject channel_item = (JSONObject) response.get(i);
                            // Here Programme is built without the countdown position used in
                            // getLivePrograms.
                            programmes.add(new Programme(channel_item));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String count = " ", total_page = " ", page = " ", nextPage = "1";
                    // Count stays "0" unless headers were captured, in which case X-Total replaces
                    // it.
                    count = "0";
                    if (responseHeaders[0] != null) {
                        count = (String) responseHeaders[0].get("X-Total");
                        total_page = (String) responseHeaders[0].get("X-Total-Pages");
                        page = (String) responseHeaders[0].get("X-Page");
                        if (responseHeaders[0].containsKey("X-Next-Page")) {
                            nextPage = (String) responseHeaders[0].get("X-Next-Page");
                        } else {
                            nextPage = "1";
                        }
                    }
                    boolean hasMore = total_page != null && page != null && !total_page.equals(page);
                    // A non-empty array whose items all fail to parse still ends in "No programs".
                    if (cb != null && programmes.size() > 0) {
                        cb.onResult(programmes, count,
                                nextPage,
                                hasMore);
                    } else if (err != null) {
                        err.onError(new HerotalkiesError("No programs",
                                "No programs found!"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (err != null) {
                    err.onError(new HerotalkiesError(error, null));
                }
            }
        })
        {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                responseHeaders[0] = new HashMap(response.headers.size());
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    responseHeaders[0].put(e.getKey(), e.getValue());
                }
                return super.parseNetworkResponse(response);
            }
        };
	}

	/**
	 * Construct request for {@linkplain com.android.volley.toolbox.JsonArrayRequest} to get list of filtered programmes
	 *
	 * @param startTime Lower bound of the programme start time
	 * @param endTime Upper bound (exclusive) of the programme start time
	 * @param page The page number to fetch. Set it to null if not using pagination
	 * @param cb   The callback to invoke on success
	 * @param err  The callback to invoke on failure or error
	 * @return The request object
	 */
	public  Request getEpgPrograms(String startTime, String endTime,
											String page, final Callbacks.JsonArrayCallback cb, final ErrorListener err) {
		Logger.log("volly request : getEPGFilter");
		// The first parameter is appended with no separator, so mEpgFilterUrl must already end in
		// '?' or '&'.
		String reqUrl = ApiConfig.mEpgFilterUrl + "start_at_gteq=" + startTime;
		reqUrl += "&start_at_lt=" + endTime;
		// Up to 2000 programmes per page. The offset comes from TimeUtils.defaultOffsetSeconds().
		reqUrl += "&per_page=2000" + "&offset=" + TimeUtils.defaultOffsetSeconds();
		if (HerotalkiesSdk.isLoggedIn()) {
			reqUrl += "&authentication_token=" +
					HerotalkiesSdk.getCurrentUserName();
		}
		// A null page leaves the parameter out entirely.
		if(page!=null){
			reqUrl+="&page="+page;
		}
        final HashMap responseHeaders[] = new HashMap[1];
		return new JsonArrayRequest(Request.Method.GET, reqUrl, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array is reported through err as "No programs".
                if (response.length() == 0) {
                    if (err != null) {
                        err.onError(new HerotalkiesError("No programs",
                                "No programs found!"));
                    }
                } else {
                    String count = " ", total_page = " ", page = " ", nextPage = "1";
                    if (responseHeaders[0] != null) {
                        count = (String) responseHeaders[0].get("X-Total");
                        total_page = (String) responseHeaders[0].get("X-Total-Pages");
                        page = (String) responseHeaders[0].get("X-Page");
                        if (responseHeaders[0].containsKey("X-Next-Page")) {
                            nextPage = (String) responseHeaders[0].get("X-Next-Page");
                        } else {
                            nextPage = "1";
                        }
                    } else {
                        count = "0";
                    }
                    boolean hasMore = total_page != null && page != null && !total_page.equals(page);
                    if (cb != null) {
                        // The raw array is passed on unparsed, and the caller builds the items.
                        cb.onResult(response, count, nextPage,
                                hasMore);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (err != null) {
                    err.onError(new HerotalkiesError(error, null));
                }
            }
        })
        {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                responseHeaders[0] = new HashMap(response.headers.size());
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    responseHeaders[0].put(e.getKey(), e.getValue());
                }
                return super.parseNetworkResponse(response);
            }
        };
	}

	/**
	 * Construct request for {@linkplain com.android.volley.toolbox.JsonObjectRequest} to get URL for a streamed content
	 *
	 * @param programmeId The string representing programme ID
	 * @param cid The string representing channel ID
	 * @param timeOffset The integer representing time offset, or -1 to use the current time
	 * @param timeShiftKey The boolean passed on to the time conversion
	 * @param startTime Start time of the requested stream
	 * @param endTime End time of the requested stream, or 0 for live
	 * @param cb   The callback to invoke on success
	 * @param err  The callback to invoke on failure or error
	 * @return The request object
	 */
	public Request getStreamingUrl(String programmeId, String cid, final int timeOffset,
										   final boolean timeShiftKey, final long startTime,
										   final long endTime, final Callbacks.ContentOrErrorCallback cb,
										   final ErrorListener err) {
		Logger.log("volly request : getStreamingUrl");
		long reqEpochTime;
		// A timeOffset of -1 means "now". Any other value converts startTime through TimeUtils.
		if (timeOffset != -1) {
			reqEpochTime = TimeUtils
					.localToUtcMillis(startTime, timeShiftKey, timeOffset);
		}else {
			reqEpochTime = System.currentTimeMillis();
		}
		// A non-zero endTime means catch-up. In that case startTime is used unconverted and
		// replaces either value above.
		if(endTime != 0){
			reqEpochTime = startTime;
		}
		// mStreamingUrl takes the channel ID, the user name and the epoch time, in that order.
		String reqUrl = String.format(ApiConfig.mStreamingUrl, cid, HerotalkiesSdk.getCurrentUserName(),
				reqEpochTime);
		final long finalReqEpochTime = reqEpochTime;
        final HashMap responseHeaders[] = new HashMap[1];
		return new JsonObjectRequest(Request.Method.GET, reqUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data_item = response.getJSONObject("data");
                    String streamUrl = data_item.getString("url");
                    // The part before '?' is kept. A url without '?' is kept whole.
                    int queryStart = streamUrl.indexOf("?");
                    String streamId = queryStart >= 0 ? streamUrl.substring(0, queryStart) : streamUrl;
                    if (endTime != 0) {
                        streamUrl = streamId;
                        // Both values are scaled by 1000. For example, startTime 100 and endTime
                        // 160 give stream_req_duration=60000.
                        streamUrl += "?stream_req_time=" + finalReqEpochTime * 1000;
                        streamUrl += "&stream_req_duration=" + (endTime - startTime) * 1000;
                    } else {
                        streamUrl = TimeUtils
                                .appendStreamReqTime(streamId, startTime,
                                        timeShiftKey, timeOffset);
                    }
                    // Every URL variant on the video gets the same stream URL.
                    final Video2 video = new Video2();
                    video.fiveChannelAacHlsV4 = streamUrl;
                    video.twoChannelHls = streamUrl;
                    video.fiveChannelAacHls = streamUrl;
                    video.fiveChannelAacPmd = streamUrl;
                    video.fiveChannelAc3Pmd = streamUrl;
                    video.extraUrl = "tv";
                    video.contentType = "LIVETV";
                    final String contentId, trackType, streamUrlCopy=streamUrl;;
                    // endTime 0 tracks a live channel under cid. Otherwise a catch-up programme is
                    // tracked under programmeId.
                    if (endTime == 0) {
                        contentId = cid;
                        trackType = "live";
                        video.id = cid;
                    } else {
                        contentId = programmeId;
                        trackType = "catch_up";
                        video.id = programmeId;
                    }
                    // The video reaches cb only after the heartbeat answers, carrying the log keys
                    // (genre, label, ageRating) set by performHeartbeat.
                    Callbacks.ItemCallback hbCb = new Callbacks.ItemCallback() {
                        @Override
                        public void onResult(Video2 videoi) {
                            video.ageRating = videoi.ageRating;
                            video.label = videoi.label;
                            video.genre = videoi.genre;
                            // An empty stream URL is reported as a generic error.
                            if (cb != null && !streamUrlCopy
                                    .equalsIgnoreCase("")) {
                                cb.onResult(video);
                            } else if (err != null) {
                                err.onError(new HerotalkiesError("Sorry!",
                                        "Oops something went wrong!"));
                            }
                        }

                        @Override
                        public void onEmpty() {
                            if (cb != null) {
                                cb.onError();
                            }
                        }
                    };
                    // The heartbeat goes on the SDK's shared queue here. Only the stream request
                    // itself is returned to the caller.
                    Request hbRequest = performHeartbeat(trackType, video, hbCb,
                            err);
                    if (hbRequest != null) {
                        HerotalkiesSdk.getInstance().requestQueue.add(
                                hbRequest);
                    }
                } catch (JSONException e) {
                    // A missing "data" object or "url" string ends up here.
                    e.printStackTrace();
                    if (err != null) {
                        err.onError(new HerotalkiesError(e, null));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (err != null) {
                    err.onError(new HerotalkiesError(error, null));
                }
            }
        })   {
                 @Override
                 protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                     responseHeaders[0] = new HashMap(response.headers.size());
                     for (Map.Entry<String, String> e : response.headers.entrySet()) {
                         responseHeaders[0].put(e.getKey(), e.getValue());
                     }
                     return super.parseNetworkResponse(response);
                 }
             };
	}

	/**
	 * Sends a heartbeat hit for the given content. On success the tracking values
	 * returned by the server are stored in the content.
	 *
	 * @param event The kind of playback being tracked, e.g. live or catch_up
	 * @param content The {@link Video2} object which is to be hit
	 * @param cb Call back to invoke on success
	 * @param err Callback to invoke on failure or error
	 * @return The request object
	 */
	public  Request performHeartbeat(final String event, final Video2 content,
			final Callbacks.ItemCallback cb, final ErrorListener err) {
		Logger.log("volly request : performHeartbeatHit");
        String reqUrl = null;
        try {
            // mHeartbeatTrackerUrl receives, in order: auth token, "0", extraUrl, platform, app
            // version, OS name and event. UTF-8 is supported on every Java platform, so the catch
            // is not expected to run.
            reqUrl = String.format(ApiConfig.mHeartbeatTrackerUrl,
                    HerotalkiesSdk.getCurrentUser().authToken, "0",
                    content.extraUrl, URLEncoder.encode(
                            DeviceInfo.getPlatformName(context), "UTF-8"), URLEncoder.encode(
                    DeviceInfo.getAppVersion(context, true), "UTF-8"), URLEncoder
                            .encode(DeviceInfo.getOsName(context), "UTF-8"), event);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Any event other than "live", compared ignoring case, is sent with epg_id.
        if (event.equalsIgnoreCase("live")) {
			// The current time in UTC, formatted with a literal 'Z' appended.
			SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdfr.setTimeZone(TimeZone.getTimeZone("UTC"));
			String date = sdfr.format(Calendar.getInstance().getTime());
			reqUrl += "&channel_id=" + content.id + "&date=" + date;
		} else {
			reqUrl += "&epg_id=" + content.id;
		}
		// POST with no body. All data travels in the query string.
		return new JsonObjectRequest(Request.Method.POST, reqUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // isNull is true both for a JSON null and for a missing key, so either one means
                // success.
                if (response.isNull("error")) {
                    try {
                        // uniq_key and log_id are both required. If either is missing, the
                        // JSONException goes to err.
                        content.genre = response.getString("uniq_key");
                        content.label = response.getString("log_id");
                        if (!response.isNull("time_intervel")) {
                            // When time_intervel is absent, the existing ageRating is kept.
                            content.ageRating = response.getString("time_intervel");
                        }
                        if (cb != null) {
                            cb.onResult(content);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (err != null) {
                            err.onError(new HerotalkiesError(e, null));
                        }
                    }
                } else {
                    try {
                        Logger.log(response.getString("error"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A server-side error is reported as unavailable, not through err.
                    if (cb != null) {
                        cb.onEmpty();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // A 404 that has a body gets the "preview not available" message. Every other
                // failure is wrapped as is.
                if (networkResponse != null && networkResponse.data != null &&
                        networkResponse.statusCode == 404) {
                    if (err != null) {
                        err.onError(new HerotalkiesError(
                                "Sorry, preview not available", null));
                    }
                } else if (err != null) {
                    err.onError(new HerotalkiesError(error, null));
                }
            }
        });
	}

}
