/*
 * Builds the backend calls for a streaming app: ratings, home layout rows, content details,
 * my-lists, playlists, video URLs with the heartbeat and watch-log cycle, downloads and devices,
 * slugs and card payments, plus Algolia searches. Most public methods build a URL from ApiUrls
 * plus the current user's name or auth token from HerotalkiesSdk. They wrap the parsing in an
 * anonymous listener and return the Volley request without queueing it, so the caller adds it to a
 * RequestQueue. Parsed models go to a Callbacks interface and failures go to the ErrorListener as
 * a HerotalkiesError, while Algolia searches start at once and return the client's own request
 * handle. Paged endpoints copy the response headers into a one-element array in an overridden
 * parseNetworkResponse, and the listener reads the page counts from it afterwards. Playback relies
 * on order: performHeartbeat writes its keys into the Video2 before updateWatchLog and
 * stopHeartbeat read them back.
 */
package base.com.bravinex.herotalkies;

import android.content.Context;

import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Device;
import base.com.bravinex.herotalkies.model.Download2;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.PageInfo;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.Track;
import base.com.bravinex.herotalkies.model.SubtitleConfig;
import base.com.bravinex.herotalkies.model.Video2;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import timber.log.Timber;

import com.algolia.search.saas.AlgoliaException;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class which handles the API calls. Almost all the public methods of this class returns a Volley Request
 * which can be added to the Volley RequestQueue.
 * 
 * This class basically contains the code for contructing the API url and constructing the corresponding 
 * Request object and parsing the response into different Model objects.
 */
public class ApiClient {

  /**
   * Created on the first call to getAlgoliaClient with the app id and key from ApiUrls, then
   * reused by both search helpers, so every index is opened through the same client.
   */
  private com.algolia.search.saas.Client algoliaClient;

  /**
   * Used only where DeviceInfo needs a Context: platform, app version and OS name in
   * performHeartbeat, and the app version in updateWatchLog; the download and device methods take
   * their own Context argument instead.
   */
  private final Context context;

  /**
   * Package-private, so instances can only be made by code in this package; the given context is
   * kept for as long as the client lives.
   */
  ApiClient(Context context)
  {
    this.context = context;
  }

  public Movie currentContent = null;
  /** The request a cast start is waiting on; cleared once its content arrives. */
  public Request pendingRequest = null;
  /** Whether subtitles are offered; the players attach the subtitle track only when it says so. */
  public SubtitleConfig config = null;

  // ========= REVIEWS RELATED - START =================
  public static Request fetchReviews(final String contentId, final int pageNumber, final Callbacks.ReviewsCallback callback,
                                   final ErrorListener errorListener) {
    // contentId fills the format slot of REVIEWS_URL and the page becomes the first query
    // parameter, so the token below is added with '&': page 2 ends in
    // "?page=2&authentication_token=" followed by the current user name.
    String URl = String.format(ApiUrls.REVIEWS_URL, contentId) + "?page=" + pageNumber;
    if (HerotalkiesSdk.isLoggedIn()) {
      URl = URl + "&authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    Timber.d("volly request : getMovieReviewsAndRatings");
    // A one-element array lets the anonymous request subclass, which fills it in
    // parseNetworkResponse, and the response listener, which runs afterwards, share the headers
    // even though captured locals must be final.
    final HashMap<String, String>[] headers = new HashMap[1];
    Request request = new JsonArrayRequest(Request.Method.GET, URl, null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {

            // --- fetching the details from headers - start
            int total = 0;
            // These defaults apply only when no header map was captured: total 0, zero pages, page
            // 1 and next page 2; hasNextPage then stays false because totalPages is still 0.
            int totalPages = 0;
            int currentPageNo = 1;
            int nextPageNo = 2;
            if (headers[0] != null) {
              // Integer.parseInt needs each of these headers present and numeric; a missing or
              // non-numeric value throws out of onResponse before any callback or error listener
              // runs.
              total = Integer.parseInt(headers[0].get("X-Total"));
              totalPages = Integer.parseInt(headers[0].get("X-Total-Pages"));
              currentPageNo = Integer.parseInt(headers[0].get("X-Page"));
              // Without X-Next-Page the next page is reported as 1, the same value the other paged
              // methods here report when there is no further page.
              if (headers[0].containsKey("X-Next-Page")) {
                nextPageNo = Integer.parseInt(headers[0].get("X-Next-Page"));
              } else {
                nextPageNo = 1;
              }
            }

            boolean hasNextPage = false;
            // More pages exist whenever the page just read is not the last: X-Total-Pages 5 with
            // X-Page 2 gives true, 5 with 5 gives false, and a zero in either leaves false.
            if (totalPages != 0 && currentPageNo != 0) {
              hasNextPage = totalPages != currentPageNo;
            }

            // --- fetching the details from headers - end

            // Handle response
            ArrayList<Review> reviews = new ArrayList<Review>();
            // A Review that fails to parse is reported to errorListener and skipped while the loop
            // goes on, so one response can produce several error calls and still a callback with
            // the remaining items.
            for (int i = 0; i < response.length(); i++) {
              try {
                JSONObject userObject = response.getJSONObject(i);
                Review review = Review.fromJson(userObject);
                reviews.add(review);
              } catch (Exception e) {
                e.printStackTrace();
                if (errorListener != null) {
                  errorListener.onError(new HerotalkiesError(e, null));
                }
              }
            }

            // Runs even when the array was empty or every item failed, so the callback may receive
            // an empty list alongside earlier error calls.
            if (callback != null) {
              callback.onReviews(reviews, totalPages, total, nextPageNo, hasNextPage);
            }
            
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(error, null));
            }
          }
        }) {
      @Override
      protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Serialise headers
        headers[0] = new HashMap<String, String>(response.headers.size());
        // Volley calls this method before delivering the result, so headers[0] is filled by the
        // time onResponse reads it; entries are copied one by one into the map sized to the header
        // count.
        Set<Entry<String, String>> entries = response.headers.entrySet();
        for (Entry<String, String> entry : entries) {
          headers[0].put(entry.getKey(), entry.getValue());
        }

        // Body parsing is left to JsonArrayRequest, which turns the bytes into the JSONArray
        // handed to onResponse.
        return super.parseNetworkResponse(response);
      }
    };

    return request;
  }

  public static Request deleteReview(int reviewID, final Callbacks.DeleteReviewCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : deleteReviewForId");
    // The id is appended straight onto DELETE_REVIEW_URL, and the current user's auth token, not
    // the user name used elsewhere, goes in the query; getCurrentUser() is dereferenced here, so a
    // user object has to exist.
    String URl = ApiUrls.DELETE_REVIEW_URL + reviewID + "?authentication_token=" + HerotalkiesSdk.getCurrentUser().authToken;
    Request request = new JsonObjectRequest(Request.Method.DELETE, URl, null,
        new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {

            // Any successful reply counts as a deletion; the body is never inspected, so only
            // transport or HTTP failures reach the error listener.
            if (callback != null) {
              callback.onReviewDeleted();
            }
          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }
  
  public static Request addRatingWithReview(String contentId, Float ratingValue, String title, String description,
                                          boolean isAnonymous, final Callbacks.RatingCallback callback, final ErrorListener errorListener) {

    // Params
    JSONObject params = new JSONObject();
    // The JSON body carries the rating, the text fields, the anonymity flag and the user id; a
    // JSONException from put is only printed, and the request still goes out with whatever fields
    // were already set.
    try {
      params.put("content_id", contentId);
      params.put("title", title);
      params.put("description", description);
      params.put("user_id", HerotalkiesSdk.getCurrentUser().userId);
      params.put("rating", ratingValue);
      params.put("anonymous", isAnonymous);
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    
    Timber.d("volly request : addRatingsToMovie");

    Timber.d("PARAMS", "&content_id=" + contentId + "&title=" + title + "&description=" + description + "&user_id=" + HerotalkiesSdk.getCurrentUser().userId + "&rating=" + ratingValue + "&anonymous=" + isAnonymous);

    // The auth token is appended directly to ADD_REVIEW_URL with no separator, so that constant
    // supplies everything before the token value.
    String URl = ApiUrls.ADD_REVIEW_URL + HerotalkiesSdk.getCurrentUser().authToken;

    Request request = new JsonObjectRequest(Request.Method.POST, URl, params,
        new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {

            Timber.d("RES", response.toString());
            // If the reply cannot be read as a Review, the exception is only printed and the
            // callback still runs, with null, rather than the error listener.
            Review reviewVal = null;
            try {
              reviewVal = Review.fromJson(response);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            if (callback != null) {
              callback.onReviewAdded(reviewVal);
            }

          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
        
      }
    });

    return request;
  }
 
  public static Request addRating(String contentId, Float ratingValue, final Callbacks.RatingSimpleCallback callback,
                                final ErrorListener errorListener) {

    Timber.d("volly request : addRatingsToMovie");

    // Params
    JSONObject params = new JSONObject();
    // Only the content id and the rating are sent, unlike addRatingWithReview, which also sends
    // the user id, title, description and anonymity flag.
    try {
      params.put("content_id", contentId);
      params.put("rating", ratingValue);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    //configure the url for add ratings
    String URl = ApiUrls.ADD_RATING_URL + HerotalkiesSdk.getCurrentUser().authToken;

    Request request = new JsonObjectRequest(Request.Method.POST, URl, params,
        new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {

            // Handle response
            if (!response.isNull("status")) {
              if (callback != null) {
                try {
                  boolean value = response.getBoolean("status");
                  if (value == true) {

                    callback.onRatingAdded();

                  } else if (errorListener != null) {

                    errorListener.onError(null);

                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }

          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  // ========= REVIEWS RELATED - END ===================

  // ========== GET PAGE DETAILS - START ======================
  public static Request fetchTopGenres(int count, final Callbacks.GenreListCallback callback,
                                     final ErrorListener errorListener) {
    // count is appended as-is to TOP_GENRES_URL. The body is parsed as a string and then as an
    // array, so a non-array body is reported to errorListener.
    Timber.d("volly request : getTopGenres");

    String url = ApiUrls.TOP_GENRES_URL + count;
    Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {
          JSONArray response = new JSONArray(responseString);
          ArrayList<String> topGenres = new ArrayList<String>();
          for (int i = 0; i < response.length(); i++) {
            JSONObject userObject = response.getJSONObject(i);
            // Entries without a name are skipped silently, so the genre list can be shorter than
            // the array returned by the server.
            if (!userObject.isNull("name")) {
              String name = userObject.getString("name");
              topGenres.add(name);
            }
          }

          if (callback != null) {
            callback.onGenres(topGenres);
          }

        } catch (JSONException e) {
          // Reached when the body is not an array or an element is not an object; genres gathered
          // before the failure are dropped and the callback does not run.
          e.printStackTrace();
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  /**
   * Actors without an "id" are skipped. As in fetchTopGenres, a body that fails to parse is
   * reported to errorListener.
   */
  public static Request fetchTopActors(int count, final Callbacks.ActorListCallback callback, final ErrorListener errorListener) {

    Timber.d("volly request : getTopActors");

    String url = ApiUrls.TOP_ACTORS_URL + count;
    Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {
          JSONArray response = new JSONArray(responseString);
          ArrayList<CastMember> topActors = new ArrayList<CastMember>();
          for (int i = 0; i < response.length(); i++) {
            JSONObject userObject = response.getJSONObject(i);

            if (!userObject.isNull("id")) {
              //Map data
              CastMember actor = new CastMember();
              // getInt still throws for a non-numeric id, which ends the whole parse through the
              // catch below and drops the actors already gathered.
              actor.setId(userObject.getInt("id"));
              if (!userObject.isNull("name")) actor.setName(userObject.getString("name"));
              if (!userObject.isNull("thumbnail_url"))
                actor.setThumbnailUrl("https:" + userObject.getString("thumbnail_url"));
              topActors.add(actor);
            }

          }

          if (callback != null) {
            callback.onActors(topActors);
          }

        } catch (JSONException e) {
          e.printStackTrace();
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  // ========== GET PAGE DETAILS - END ========================

  // ========== MAIN CONTENT GET DATA ==========================
  public Request fetchMainContentList(final Class<?> contentClass, final String pathName, final Callbacks.ContentListCallback callback,
                                    final ErrorListener errorListener)
  {
    Timber.d("volly request : performFetchMoviesListForMainContentLayout");
    // The token is added with '&', which relies on LAYOUT_CONTENT_URL plus pathName already
    // holding a '?' and a first parameter.
    String url = ApiUrls.LAYOUT_CONTENT_URL + pathName;
    if (HerotalkiesSdk.isLoggedIn()) {
      url = url + "&authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    // A StringRequest is used, so the body is parsed as an array inside the listener, where a
    // malformed body is caught instead of surfacing as a Volley parse error.
    Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString)
      {

        // Handle response
        ArrayList<Movie> data = new ArrayList<Movie>();

        try {
          JSONArray response = new JSONArray(responseString);

          // A JSONException stops the loop and keeps the items added so far; an item that
          // parseContent cannot build is still added, as null.
          for (int i = 0; i < response.length(); i++) {

            JSONObject contentObject = response.getJSONObject(i);
            Movie content = parseContent(contentClass, contentObject);
            data.add(content);

          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // The callback always runs, even with an empty or partial list; the two false flags mark
        // the result as neither sub content nor playlists.
        if (callback != null) {
          callback.onContent(pathName, data, null, null, false, false);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }
  
  public Request fetchLayoutContentList(final Class<?> contentClass, final ContentRow row,
                                      final Callbacks.ContentListCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : performFetchMoviesListForLayout");

    // row.target selects the layout path and is passed back to the callback with the data, tying
    // each result to the row that asked for it.
    final String pathName = row.target;
    String url = ApiUrls.LAYOUT_CONTENT_URL + pathName;
    if (HerotalkiesSdk.isLoggedIn()) {
      url = url + "&authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString)
      {

        // A missing body or the literal text null is treated as a server failure and goes to
        // errorListener with "Server Error" as both messages.
        if (responseString != null && !responseString.equals("null")) {

          // row.type picks the parser and is compared ignoring case; a type matching none of the
          // five branches produces neither a callback nor an error.
          if (row.type.equalsIgnoreCase("Main Content")) {
            // Handle response
            ArrayList<Movie> data = new ArrayList<Movie>();

            try {
              JSONArray response = new JSONArray(responseString);

              for (int i = 0; i < response.length(); i++) {

                JSONObject contentObject = response.getJSONObject(i);
                Movie content = parseContent(contentClass, contentObject);
                data.add(content);

              }
            } catch (JSONException e) {
              e.printStackTrace();
            }

            // In onContent the fifth argument flags sub content and the sixth flags playlists; for
            // main content both stay false and the list goes in the second slot.
            if (callback != null) {
              callback.onContent(pathName, data, null, null, false, false);
            }
          } else if (row.type.equalsIgnoreCase("Sub Content")) {
            // Sub content is read as one object rather than an array; if Movie2 cannot be built,
            // the callback still runs with null and the sub content flag set.
            Movie2 subContent = null;
            try {
              JSONObject jsonObject = new JSONObject(responseString);
              subContent = new Movie2(jsonObject);
            } catch (Exception e) {
              e.printStackTrace();
            }

            if (callback != null) {
              callback.onContent(pathName, null, subContent, null, true, false);
            }

          } else if (row.type.equalsIgnoreCase("Playlist")) {

            // Playlists are built one at a time; any failure ends the loop, and the callback gets
            // the playlists built before it.
            ArrayList<Playlist> data = new ArrayList<Playlist>();

            try {
              JSONArray jsonArray = new JSONArray(responseString);
              for (int i = 0; i < jsonArray.length(); i++) {
                data.add(new Playlist((JSONObject) jsonArray.get(i)));
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (callback != null) {
              callback.onContent(pathName, null, null, data, false, true);
            }
          } else if (row.type.equalsIgnoreCase("channels")) {
            ArrayList<Channel> data = new ArrayList<Channel>();

            try {
              JSONArray jsonArray = new JSONArray(responseString);
              // Each channel gets a descending number counted from the end of the array: four
              // channels receive 4, 3, 2 and 1 in array order.
              int totalElements = jsonArray.length();
              for (int i = 0; i < totalElements; i++) {
                data.add(new Channel((JSONObject) jsonArray.get(i), totalElements - i));
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Live rows use onLiveContent instead of onContent; the last flag is true for channels
            // and false for programmes, with the other list left null.
            if (callback != null) {
              callback.onLiveContent(pathName, data, null, true);
            }
          } else if (row.type.equalsIgnoreCase("epgs")) {
            ArrayList<Programme> data = new ArrayList<Programme>();

            try {
              JSONArray jsonArray = new JSONArray(responseString);
              for (int i = 0; i < jsonArray.length(); i++) {
                data.add(new Programme((JSONObject) jsonArray.get(i)));
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (callback != null) {
              callback.onLiveContent(pathName, null, data, false);
            }
          }

        } else {

          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError("Server Error", "Server Error"));
          }

        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error)
      {

        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  /**
   * Create content object of appropriate passed type from the provided class type using Java Reflection API
   */
  private Movie parseContent(Class<?> contentClass, JSONObject jsonObject) {
    Movie content = null;
    // A null class falls back to Movie. The class needs a constructor taking a JSONObject and must
    // be Movie or a subclass; otherwise the exception is printed and null is returned.
    try {
      if (contentClass == null) contentClass = Movie.class;
      Constructor<?> constructor = contentClass.getDeclaredConstructor(JSONObject.class);
      if (constructor != null) {
        content = (Movie) constructor.newInstance(jsonObject);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return content;
  }

  
  public Request fetchMyLists(final Class<?> contentClass, String pageNo, final Callbacks.MyListsCallback callback, final ErrorListener errorListener) {
    Timber.d("volly request : performFetchMyLists");
    // A null page number means the first page; the page size is fixed at 39 in the URL below.
    if (pageNo == null) pageNo = "1";

    // Signed out with a callback: an empty list with zero counts is delivered at once and null is
    // returned. With a null callback the request is built even when signed out.
    if (!HerotalkiesSdk.isLoggedIn() && callback != null) {
      ArrayList<Movie> data = new ArrayList<Movie>();
      callback.onMyLists(data, "0", "0", "0", false);
    } else {
      String url = ApiUrls.MY_LISTS_URL + HerotalkiesSdk.getCurrentUserName() + "&page=" + pageNo + "&per_page=39";
      final HashMap<String, String>[] headers = new HashMap[1];
      Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

        @Override
        public void onResponse(String responseString) {

          // Handle response
          ArrayList<Movie> data = new ArrayList<Movie>();

          try {

            String totalMyLists = "0";
            String totalPages = "0";
            String currentPage = "0";
            String nextPage = "1";
            String total = "0";
            boolean hasNextPage = false;

            // The first JSON value decides the branch: an object is handled as an error reply, an
            // array as the list itself; any other value calls nothing.
            Object json = new JSONTokener(responseString).nextValue();
            if (json instanceof JSONObject) {
              JSONObject jsonObject = new JSONObject(responseString);
              // An object carrying "error" yields an empty list with next page "1" and no further
              // pages; an object without it calls neither listener.
              if (!jsonObject.isNull("error")) {
                if (callback != null) {
                  callback.onMyLists(data, totalPages, totalMyLists, "1", false);
                }
              }
            } else if (json instanceof JSONArray) {
              JSONArray response = new JSONArray(responseString);
              int JSONLength = response.length();

              // --- fetching the details from headers - start
              if (headers[0] != null) {
                total = headers[0].get("X-Total");
                totalPages = headers[0].get("X-Total-Pages");
                currentPage = headers[0].get("X-Page");
                if (headers[0].containsKey("X-Next-Page")) {
                  nextPage = headers[0].get("X-Next-Page");
                } else {
                  nextPage = "1";
                }
              }

              if (totalPages != null && currentPage != null) {
                // String comparison of the page headers: X-Total-Pages "4" with X-Page "2" gives
                // true, while equal strings give false.
                hasNextPage = !totalPages.equals(currentPage);
              }
              // --- fetching the details from headers - end

              if (JSONLength == 0) {
                if (callback != null) {
                  callback.onMyLists(data, totalPages, total, nextPage, hasNextPage);
                }
              } else {

                try {
                  for (int i = 0; i < response.length(); i++) {
                    JSONObject contentObject = response.getJSONObject(i);

                    // Same reflective construction as parseContent, except that an item which
                    // fails is skipped instead of being added as null.
                    try {
                      Class<?> contentClassValue = contentClass;
                      if (contentClass == null) contentClassValue = Movie.class;
                      Constructor<?> constructor = contentClassValue.getDeclaredConstructor(JSONObject.class);
                      if (constructor != null) {
                        Movie content = (Movie) constructor.newInstance(contentObject);
                        data.add(content);
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                  }

                  if (callback != null) {
                    callback.onMyLists(data, totalPages, total, nextPage, hasNextPage);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  if (errorListener != null) {
                    errorListener.onError(new HerotalkiesError(e, null));
                  }
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }

        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }
        }
      }) {
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
          // Serialise headers
          headers[0] = new HashMap<String, String>(response.headers.size());
          Set<Entry<String, String>> entries = response.headers.entrySet();
          for (Entry<String, String> entry : entries) {
            headers[0].put(entry.getKey(), entry.getValue());
          }

          return super.parseNetworkResponse(response);
        }
      };

      return request;
    }

    // Reached only on the signed-out path above, which has already answered through the callback.
    return null;
  }

  // ========== MAIN CONTENT GET DATA ==========================

  // ========== Video Content Page - specific Get methods =======
  public Request fetchMovieDetail(String movieId, final Callbacks.MovieDetailCallback callback,
                                  final ErrorListener errorListener) {

    Timber.d("volly request : performFetchMovieDetail");

    // movieId is appended to CONTENTS_URL and the token joins with '?', so this URL carries no
    // query string of its own.
    String URL = ApiUrls.CONTENTS_URL + movieId;
    if (HerotalkiesSdk.isLoggedIn()) {
      URL = URL + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    Request request = new JsonObjectRequest(Request.Method.GET, URL, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Handle response
            try {
              // Only an explicit true for is_serial builds a Series; a missing or false flag
              // builds a Film. A constructor failure goes to errorListener.
              if (!response.isNull("is_serial") && response.getBoolean("is_serial")) {
                Series series = new Series(response);
                if (callback != null) {
                  callback.onMovieDetail(series);
                }
              } else {
                Film movie = new Film(response);
                if (callback != null) {
                  callback.onMovieDetail(movie);
                }
              }

            } catch (Exception e) {
              e.printStackTrace();
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request fetchEpisodes(String seriesId, String seasonId, final Callbacks.EpisodesCallback callback,
                              final ErrorListener errorListener) {

    Timber.d("volly request : performFetchMovieDetail");

    // EPISODES_URL takes the series id and then the season id in its two format slots.
    String URL = String.format(ApiUrls.EPISODES_URL, seriesId, seasonId);
    if (HerotalkiesSdk.isLoggedIn()) {
      URL = URL + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    Request request = new JsonArrayRequest(Request.Method.GET, URL, null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {
            // Handle response
            try {
              // Parsing happens only when a callback exists, so with a null callback neither
              // parsing nor parse error reporting takes place.
              if (callback != null) {
                ArrayList<EpisodeItem> data = EpisodeItem.fromJsonArray(response);
                callback.onEpisodes(data);
              }

            } catch (Exception e) {
              e.printStackTrace();
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request addMovieToMyLists(String movieId, final Callbacks.MessageCallback callback,
                                 final ErrorListener errorListener) {
    Timber.d("volly request : addMovieToMyLists");
    // The user name follows ADD_TO_MY_LISTS_URL directly, and the content id is added as a
    // separate parameter.
    String url = ApiUrls.ADD_TO_MY_LISTS_URL + HerotalkiesSdk.getCurrentUserName() + "&content_id=" + movieId;
    Request request = new JsonObjectRequest(Request.Method.POST, url, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject responseJson) {
            // Handle response
            try {
              // Any "status" value, true or false, counts as success here; a reply without it
              // produces no call at all.
              if (!responseJson.isNull("status")) {
                if (callback != null) {
                  callback.onMessage("Movie Added to lists successfully!");
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request removeMovieFromMyLists(String movieId, final Callbacks.MessageCallback callback,
                                      final ErrorListener errorListener) {
    Timber.d("volly request : removeMovieFromMyLists");
    // Same contract as addMovieToMyLists, sent as a DELETE and with a different success message.
    String url = ApiUrls.REMOVE_FROM_MY_LISTS_URL + HerotalkiesSdk.getCurrentUserName() + "&content_id=" + movieId;
    Request request = new JsonObjectRequest(Request.Method.DELETE, url, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject responseJson) {
            // Handle response
            try {
              if (!responseJson.isNull("status")) {
                if (callback != null) {
                  callback.onMessage("Movie Deleted from lists successfully!");
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  // =========================================================

  // ========== Home Page Layout - specific Get methods ============
  public Request fetchHomePageItems(final Callbacks.HomeItemsCallback callback, final ErrorListener errorListener) {
    Timber.d("volly request : performFetchListOfItemsInHomePage");
    // The current ISO time goes in as the date parameter, which makes each request URL distinct.
    String urlPath = ApiUrls.HOME_LAYOUT_URL + "&date=" + TimeUtils.currentIsoTime();
    if (HerotalkiesSdk.isLoggedIn()) {
      urlPath += "&authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    Request request = new JsonArrayRequest(Request.Method.GET, urlPath, null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {

            // Handle response
            ArrayList<ContentRow> data = new ArrayList<ContentRow>();

            // Each row needs target, name, position and type; a row missing any of them is printed
            // and skipped. Rows keep the server's order, and position is only stored in the
            // ContentRow.
            for (int i = 0; i < response.length(); i++) {
              try {
                //Map data
                JSONObject userObject = response.getJSONObject(i);
                String target = userObject.getString("target");
                String title = userObject.getString("name");
                int position = userObject.getInt("position");
                String type = userObject.getString("type");

                ContentRow row = new ContentRow(position, title, target, type);
                data.add(row);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            if (callback != null) {
              callback.onHomeItems(data);
            }

          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }

      }
    });

    return request;
  }

  public Request fetchSpotlights(final Callbacks.SpotlightsCallback callback, final ErrorListener errorListener) {
    Timber.d("volly request : getSpotlights");
    String url = ApiUrls.SPOTLIGHTS_URL;
    if (HerotalkiesSdk.isLoggedIn()) {
      url = url + "&authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    Request request = new JsonArrayRequest(Request.Method.GET, url, null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {

            // Handle response
            ArrayList<SpotlightItem> data = new ArrayList<SpotlightItem>();
            // A spotlight entry that throws any exception while parsing is skipped; the callback
            // always gets whatever parsed.
            for (int i = 0; i < response.length(); i++) {
              try {
                //Map data
                JSONObject userObject = response.getJSONObject(i);

                SpotlightItem spotlightItem = SpotlightItem.fromJson(userObject);
                data.add(spotlightItem);

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            if (callback != null) {
              callback.onSpotlights(data);
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request fetchBrowseList(final Callbacks.BrowseListCallback callback, final ErrorListener errorListener) {
    Timber.d("volly request : performFetchBrowseList");
    String url = ApiUrls.BROWSE_URL;

    Request request = new JsonArrayRequest(Request.Method.GET, url, null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {
            // Handle response

            //Keep the browse list in the cache
            HerotalkiesSdk.getInstance().writeFile("Browse_type", response.toString());

            // The raw array has already been written to the Browse_type file that
            // getCachedBrowseList reads back, so the cache keeps even entries that fail to parse
            // in this loop.
            ArrayList<Category> data = new ArrayList<Category>();
            for (int i = 0; i < response.length(); i++) {
              try {
                data.add(Category.fromJson(response.getJSONObject(i)));
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            if (callback != null) {
              callback.onBrowseList(data);
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error)
      {

        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }

      }
    });

    return request;

  }

  public ArrayList<Category> getCachedBrowseList()
  {
    Timber.d("volly request : getBrowselistFromCache");
    // Reads the same file fetchBrowseList writes; null is returned when nothing is cached or the
    // cached text is not a JSON array.
    String browsefromCache = HerotalkiesSdk.getInstance().readFile("Browse_type");
    if (browsefromCache != null) {
      try {
        JSONArray jsonArray = new JSONArray(browsefromCache);
        ArrayList<Category> data = new ArrayList<Category>();
        for (int i = 0; i < jsonArray.length(); i++) {
          try {
            data.add(Category.fromJson(jsonArray.getJSONObject(i)));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        return data;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * The browse list as the search screens take it: they add their own "Cast and Crew" category,
   * so the list's person entry is left out.
   */
  public Request getSearchCategories(final Callbacks.BrowseListCallback callback, final ErrorListener errorListener) {
    // The wrapping callback calls the given callback without a null check, so callback must be
    // non-null.
    return fetchBrowseList(new Callbacks.BrowseListCallback() {
      @Override
      public void onBrowseList(ArrayList<Category> categories) {
        callback.onBrowseList(getSearchCategories(categories));
      }
    }, errorListener);
  }

  /**
   * The cached browse list without its person entry; null when nothing is cached.
   */
  public ArrayList<Category> getSearchCategories() {
    // The cache is parsed afresh on each call, so removing entries from the returned list never
    // changes the stored file.
    return getSearchCategories(getCachedBrowseList());
  }

  private ArrayList<Category> getSearchCategories(ArrayList<Category> browseList) {
    if (browseList != null) {
      // Walking backwards keeps indexes valid while removing: in [A, P, Q] with P and Q matching,
      // index 2 and then 1 go, leaving [A]. The list is changed in place and returned.
      for (int i = browseList.size() - 1; i >= 0; i--) {
        if (browseList.get(i).isCastOrPerson()) browseList.remove(i);
      }
    }
    return browseList;
  }

  // =========================================================

  // ========== MY ACCOUNT STUFF =============================
  
  public Request fetchDataUsage(final Callbacks.StringCallback callback,
                                     final ErrorListener errorListener) {
    // The user name is appended to DATA_USAGE_URL, and the reply's data_usage string is passed on
    // unchanged.
    String url = ApiUrls.DATA_USAGE_URL + HerotalkiesSdk.getCurrentUserName();

    Request request = new JsonObjectRequest(Request.Method.GET, url, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

            try {
              String datausage_option = response.getString("data_usage");
              // The callback is called without a null check; a reply without data_usage is only
              // printed and reaches neither listener.
              callback.onResult(datausage_option);

            } catch (JSONException e) {

              e.printStackTrace();
            }

          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }
  
  public Request updateDataUsage(final Callbacks.StringCallback callback,
                                       final ErrorListener errorListener, String dataUsageOption) {
    // The option is added as a query value without URL encoding; the callback receives the
    // data_usage value the server sends back, not the one passed in.
    String url = ApiUrls.UPDATE_DATA_USAGE_URL + HerotalkiesSdk.getCurrentUserName() + "&data_usage=" + dataUsageOption;

    Request request = new JsonObjectRequest(Request.Method.POST, url, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

            try {
              String newOption = response.getString("data_usage");
              callback.onResult(newOption);
            } catch (JSONException e) {

              e.printStackTrace();
            }

          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }
  
  // =========================================================

  // =========ALGOLIA RELATED - START ===========================
  public com.algolia.search.saas.Request
  searchByCastAndCrewId(String searchString, String pageName, int castNcrewId, String indexName,
                        final int page, final Callbacks.SearchCallback callback, final ErrorListener errorListener) {

    Timber.d("volly request : performFetchForCastAndCrew");
    // "_Content" is the default index for all content searches; the call below asks for 33 hits
    // per page, as every search method here does.
    String index = "_Content";
    if (indexName != null) index = indexName;

    JSONArray filters1 = new JSONArray();
    // The numeric filter, for example "cast_and_crew.id = 42", keeps only content listing that
    // person; pageName further limits the content type.
    filters1.put("cast_and_crew.id = " + castNcrewId);

    return performAlgoliaSearchWithType(searchString, pageName, filters1, null, index, page, 33, callback, errorListener);
  }

  public com.algolia.search.saas.Request
  searchByGenre(String searchString, String categoryName, String indexName, final int page, final Callbacks.SearchCallback callback,
                final ErrorListener errorListener)
  {
    Timber.d("volly request : performFetchForGenre");

    String index = "_Content";
    if (indexName != null) index = indexName;

    JSONArray restrictions2 = new JSONArray();
    // The genre goes in as a facet filter such as "genre_name:Drama" while the query text is
    // empty, so every item in that genre matches.
    restrictions2.put("genre_name:" + searchString);

    return performAlgoliaSearchWithType("", categoryName, null, restrictions2, index, page, 33, callback, errorListener);
  }

  public com.algolia.search.saas.Request
  searchWithFilters(boolean isHD, boolean subtitle, boolean dts, String indexName, String searchString,String categoryName, final int page,
                    final Callbacks.SearchCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : filtersForMainContent");
    String index = "_Content";
    // Here an empty index name also falls back to "_Content", while searchByGenre only replaces
    // null.
    if (indexName != null && !indexName.equals("")) index = indexName;

    JSONArray restrictions2 = new JSONArray();
    // Each flag adds one facet filter; Algolia requires every top-level entry to match, so HD plus
    // subtitles gives ["hd:true", "cc:true"] and only items with both.
    if (searchString != null && !searchString.equals("")) {
      restrictions2.put("genre_name:" + searchString);
    }
    if (isHD) restrictions2.put("hd:true");
    if (subtitle) restrictions2.put("cc:true");
    if (dts) restrictions2.put("audio_channel:5.1");

    return performAlgoliaSearchWithType("", categoryName, null, restrictions2, index, page, 33, callback, errorListener);
  }

  public com.algolia.search.saas.Request
  searchByYear(String searchString, String categoryName, int year, String index, final int page,
               final Callbacks.SearchCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : performFetchForYearWiseSearch");
    String indexName = "_Content";
    if (index != null) indexName = index;
    
    JSONArray filters = new JSONArray();
    // A year of 2015 becomes the numeric filter "year = 2015".
    filters.put("year = " + year);

    return performAlgoliaSearchWithType(searchString, categoryName, filters, null, indexName, page, 33, callback, errorListener);
  }

  public com.algolia.search.saas.Request searchWithAppliedFilters(String query, final String pageName, boolean isHD, boolean subtitle, boolean dts, String indexName, String searchString,
                                                          ArrayList<String> filterGenreIds, ArrayList<Integer> filterYears, ArrayList<CastMember> filterCastAndCrewIds,
                                                          final int page, final Callbacks.FilteredSearchCallback callback, final ErrorListener errorListener)
  {

    Timber.d("volly request : fetchForAppliedFilters");
    // Each non-empty list becomes a parenthesised OR group, and the groups are joined with AND
    // after the type clause.
    String fGenreString = "";
    String fYearString = "";
    String fCastAndCrewStr = "";

    //---------------------- Form filters to retrieve only main content for search
    boolean aConditionIsExists = false;

    if (filterGenreIds != null && filterGenreIds.size() > 0) {
      // Genre names are trimmed and quoted, so names with spaces survive: ["Drama", " Sci Fi"]
      // gives (genre_name:"Drama" OR genre_name:"Sci Fi").
      fGenreString += "genre_name:\"" + filterGenreIds.get(0).trim() + "\"";
      for (int i = 1; i < filterGenreIds.size(); i++) {
        fGenreString += " OR genre_name:\"" + filterGenreIds.get(i).trim() + "\"";
      }
      fGenreString = "("+fGenreString+")";
      aConditionIsExists = true;
    }

    if (filterYears != null && filterYears.size() > 0) {
      // Each year becomes a one-year range, so [2010, 2012] gives (year:2010 TO 2010 OR year:2012
      // TO 2012).
      fYearString += "year:" + filterYears.get(0) + " TO " + filterYears.get(0);
      for (int i = 1; i < filterYears.size(); i++) {
        fYearString += " OR year:" + filterYears.get(i) + " TO " + filterYears.get(i);
      }
      fYearString = "("+fYearString+")";
      aConditionIsExists = true;
    }

    if (filterCastAndCrewIds != null && filterCastAndCrewIds.size() > 0) {
      // Cast ids are compared as numbers without quotes: ids 5 and 9 give (cast_and_crew.id=5 OR
      // cast_and_crew.id=9).
      fCastAndCrewStr += "cast_and_crew.id=" + filterCastAndCrewIds.get(0).getId();
      for (int i = 1; i < filterCastAndCrewIds.size(); i++) {
        fCastAndCrewStr += " OR cast_and_crew.id=" + filterCastAndCrewIds.get(i).getId();
      }
      fCastAndCrewStr = "("+fCastAndCrewStr+")";
      aConditionIsExists = true;
    }

    //---------- Construct filter string
    String fString = "types:\""+pageName+"\"";
    if (aConditionIsExists) {
      if (!fGenreString.equals("")) {
        fString += " AND " + fGenreString;
      }

      if (!fYearString.equals("")) {
        fString += " AND " + fYearString;
      }

      if (!fCastAndCrewStr.equals("")) {
        fString += " AND " + fCastAndCrewStr;
      }
    }

    //------------------ Additional filters from Main Content UI layout
    JSONArray restrictions2 = new JSONArray();
    // A genre from searchString does not set aConditionIsExists, while each of the three flags
    // does, so it alone still allows facets.
    if (searchString != null && !searchString.equals("")) {
      restrictions2.put("genre_name:" + searchString);
    }
    if (isHD) {
      restrictions2.put("hd:true");
      aConditionIsExists = true;
    }
    if (subtitle) {
      restrictions2.put("cc:true");
      aConditionIsExists = true;
    }
    if (dts) {
      restrictions2.put("audio_channel:5.1");
      aConditionIsExists = true;
    }

    String[] facets = null;
    // Genre facets are requested only on the first page of a search with no conditions, so the
    // genre list comes from the widest result set.
    if(!aConditionIsExists && page == 0) {
      facets = new String[1];
      facets[0] = "genre_name";
    }
    // indexName passes through as given, and performAlgoliaSearch turns null or empty into
    // "_Content"; restrictions1 stays null because the year and cast conditions already sit in the
    // filter string.
    return performAlgoliaSearch(query, indexName, fString, null, restrictions2, facets, page, 33, new Callbacks.AlgoliaResultCallback() {
      @Override
      public void onHits(JSONArray hits, JSONObject facets, int nbPages, int nbHits, int pageNumber, boolean hasNextPage) {

        ArrayList<Movie> data = new ArrayList<Movie>();
        boolean errorInParsing = false;

        // A hit that throws any exception while parsing is skipped and flagged, and the loop
        // carries on with the rest.
        for (int i = 0; i < hits.length(); i ++) {
          try {
            data.add(Movie.fromAlgolia(hits.getJSONObject(i)));
          } catch (JSONException e) {
            e.printStackTrace();
            errorInParsing = true;
          } catch (Exception e) {
            e.printStackTrace();
            errorInParsing = true;
          }
        }

        // The error listener runs only when nothing parsed and at least one hit failed; zero hits
        // give the callback an empty list.
        if (errorInParsing == true && data.size() == 0) {

          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError("Error parsing json", "No matches for your filter!"));
          }
        } else {
          if (callback != null) {
            // The filtered results are delivered first; genre facets, when present and non-empty,
            // follow in a second call on the same callback.
            callback.onFilteredResults(data, null, nbPages, nbHits, pageNumber, hasNextPage);
            
            if(facets != null && !facets.isNull("genre_name")) {

              try {
                JSONObject genreFacets = facets.getJSONObject("genre_name");
                ArrayList<HashMap<String, Object>> sortedFacets = new ArrayList<HashMap<String, Object>>();
                // Each facet entry maps a genre name to its hit count, copied into key/value maps
                // so they can be sorted by count.
                Iterator<String> iter = genreFacets.keys();
                while(iter.hasNext()){
                  String key = iter.next();
                  HashMap<String, Object> keyValueMap = new HashMap<String, Object>();
                  keyValueMap.put("key", key);
                  keyValueMap.put("value", genreFacets.getInt(key));
                  sortedFacets.add(keyValueMap);
                }

                // Sort genres by descending hit count
                Collections.sort(sortedFacets, new Comparator() {
                  @Override
                  public int compare(Object o1, Object o2) {
                    return compareValues((HashMap<String, Object>) o1 , (HashMap<String, Object>) o2);
                  }

                  public int compareValues(HashMap<String, Object> map1, HashMap<String, Object> map2) {
                    int a = ((Integer)map1.get("value")).intValue();
                    int b = ((Integer)map2.get("value")).intValue();

                    // Negating compareTo sorts by descending count, so {Drama: 12, Action: 30}
                    // becomes [Action, Drama]; equal counts keep their order because
                    // Collections.sort is stable.
                    return -1 * (new Integer(a)).compareTo(new Integer(b));
                  }
                });

                ArrayList<String> data1 = new ArrayList<String>();

                for(int i = 0; i < sortedFacets.size(); i++) {
                  data1.add((String)sortedFacets.get(i).get("key"));
                }
                  // onGenreFacets is called only when at least one genre came back.
                  if(data1.size() > 0) {
                    callback.onGenreFacets(data1);
                  }
              } catch(Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }, errorListener);
  }

  public com.algolia.search.saas.Request searchCastAndCrew(String query, int page, final Callbacks.CastSearchCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : searchForCastAndCrew");

    // The "Person" index is searched without filters, so only the country rule for signed-in users
    // can apply.
    return performAlgoliaSearch(query, "Person", null, null, null, null, page, 33, new Callbacks.AlgoliaResultCallback() {
      @Override
      public void onHits(JSONArray hits, JSONObject facets, int nbPages, int nbHits, int pageNumber, boolean hasNextPage)
      {
        ArrayList<CastMember> data = new ArrayList<CastMember>();
        boolean errorInParsing = false;

        for (int i = 0; i < hits.length(); i ++) {
          try {
            data.add(CastMember.fromJson(hits.getJSONObject(i)));
          } catch (JSONException e) {
            e.printStackTrace();
            errorInParsing = true;
          }
        }

        // The error listener runs only when every hit failed and there was at least one; three
        // hits with one failure give two results through the callback.
        if (errorInParsing == true && data.size() == 0) {

          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError("Error parsing castncrew json", null));
          }
        } else {
          if (callback != null) {
            callback.onCastResults(data, nbPages, nbHits, pageNumber, hasNextPage);
          }
        }
      }
    }, errorListener);
  }

  public com.algolia.search.saas.Request searchByBrowseType(String searchString, final Category category, final int page,
                                                    final Callbacks.BrowseSearchCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : performSearchForBrowseType");

    //Check whether index is main content or sub content
    String index = "_Content";
    // Categories whose kind is "Sub Content" are searched in the "SubContent" index and all others
    // in "_Content"; the section becomes the types filter.
    if (category.getKind() != null && category.getKind().equals("Sub Content")) index = "SubContent";

    return performAlgoliaSearchWithType(searchString, category.getSection(), null, null, index, page, 33, new Callbacks.SearchCallback() {
      @Override
      public void onSearchResults(ArrayList<Movie> data, ArrayList<String> genres, int totalPages, int totalHits, int nextPage, boolean hasNextPage)
      {
        if (callback != null) {
          // Paging numbers are bundled with the category in a PageInfo, so each page arrives tied
          // to the category it was fetched for.
          callback.onBrowseResults(data, new PageInfo(category, totalPages, totalHits, nextPage, hasNextPage));
        }
      }
    }, errorListener);
  }

  public com.algolia.search.saas.Request searchPlaylists(String searchString, int page, final Callbacks.PlaylistSearchCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : searchAlgoliaForPlaylist");
    return performAlgoliaSearch(searchString, "Playlist", null, null, null, null, page, 33, new Callbacks.AlgoliaResultCallback() {
      @Override
      public void onHits(JSONArray hits, JSONObject facets, int nbPages, int nbHits, int pageNumber, boolean hasNextPage)
      {

        // Search hits are built with Playlist.fromJson; parsing stops at the first failure and
        // keeps the playlists before it.
        ArrayList<Playlist> data = parsePlaylists(hits, true);

        // An empty result, whether there were no hits or the first hit failed to parse, goes to
        // errorListener rather than the callback.
        if (data.size() == 0) {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError("Error parsing castncrew json", null));
          }
        } else {
          if (callback != null) {
            // Counts are turned into strings, the same form the header-based playlist methods
            // pass.
            if (callback != null) callback.onPlaylists(data, nbPages + "", nbHits + "", pageNumber + "", hasNextPage);
          }
        }
      }
    }, errorListener);
  }

  // =========ALGOLIA RELATED - END ===========================

  // =========ALGOLIA HELPER METHODS =======================

  private com.algolia.search.saas.Request
  performAlgoliaSearch(String searchString, String indexName, String fString, JSONArray restrictions1,
                       JSONArray restrictions2, String[] facets, final int page, int hitsPage, final Callbacks.AlgoliaResultCallback callback,
                       final ErrorListener errorListener) {
    Timber.d("volly request : doPerformSearchOnAlgoliaForQuery");

    // Both null and empty index names fall back to "_Content".
    String index = "_Content";
    if (indexName != null) {
      if (!indexName.equals("")) index = indexName;
    }
    String text = searchString != null ? searchString : "";

    // initIndex binds the query to the chosen index on the shared lazily created client.
    com.algolia.search.saas.Index index1 = getAlgoliaClient().initIndex(index);

    // Search string
    com.algolia.search.saas.Query query = new com.algolia.search.saas.Query(text)
        .setHitsPerPage(Integer.valueOf(hitsPage));

    // fString becomes Algolia's filters parameter, restrictions1 numeric filters and restrictions2
    // facet filters; each is set only when given.
    if (fString != null
        && !fString.equals("")) {
      query.setFilters(fString);
    }
    if (restrictions1 != null) {
      query.setNumericFilters(restrictions1);
    }
    // Page 0 is left unset, which is already Algolia's default first page.
    if (page > 0) {
      query.setPage(Integer.valueOf(page));
    }
    
    if (facets != null) {
      query.setFacets(facets);
    }

    // For a logged-in user the country rule joins restrictions2; without a user restrictions2 goes
    // in alone.
    if (HerotalkiesSdk.isLoggedIn()) {
      // Outside India, exclude content restricted in the user's country
      try {
        // A null country adds no country rule, and restrictions2 is applied as given.
        String countryName = HerotalkiesSdk.getCurrentUser().country;
        if (countryName != null && !countryName.equalsIgnoreCase("India")) {
          if (restrictions2 != null) {
            // restrictions2 is modified in place, so the caller's array gains the country entry;
            // the leading '-' negates the facet, excluding items restricted in that country.
            restrictions2.put("restricted_countries_s.country_name:-" + countryName);
            query.setFacetFilters(restrictions2);
          } else {
            JSONArray restrictions21 = new JSONArray();
            restrictions21.put("restricted_countries_s.country_name:-" + countryName);
            query.setFacetFilters(restrictions21);
          }
        }else {
          if (restrictions2 != null) {
            query.setFacetFilters(restrictions2);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (restrictions2 != null) {
      query.setFacetFilters(restrictions2);
    }

    // searchAsync starts the search at once, so unlike the Volley methods nothing needs queueing;
    // the handler runs when the reply or error arrives.
    return index1.searchAsync(query, new com.algolia.search.saas.CompletionHandler() {
      @Override
      public void requestCompleted(JSONObject jsonObject, AlgoliaException error)
      {
        if (error == null) {

          // Result data

          try {

            JSONArray hits = jsonObject.getJSONArray("hits");
            int totalPages = jsonObject.getInt("nbPages");
            int totalHits = jsonObject.getInt("nbHits");
            int currentPage = jsonObject.getInt("page");
            // Algolia pages count from 0, so pageNumber is the next page to ask for: page 0 with
            // nbPages 3 gives 1 and hasNextPage true, page 2 gives 3 and false.
            int pageNumber = page + 1;
            JSONObject facets = null;
            // facets stays null unless the reply includes them, which the callers use to decide
            // whether to build a genre list.
            if(!jsonObject.isNull("facets")) {
              facets = jsonObject.getJSONObject("facets");
            }
            boolean hasNextPage = totalPages > pageNumber;

            if (callback != null) {
              callback.onHits(hits, facets, totalPages, totalHits, pageNumber, hasNextPage);
            }

          } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }

        } else {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }
        }
      }
    });

  }
  
  private com.algolia.search.saas.Request
  performAlgoliaSearchWithType(String searchString, String pageName, JSONArray restrictions1, JSONArray restrictions2, String indexName,
                               final int page, int hitsPage, final Callbacks.SearchCallback callback,
                               final ErrorListener errorListener)
  {

    String index = "_Content";
    // Only null falls back to "_Content" here; an empty index name is used as given.
    if (indexName != null) index = indexName;
    String text = searchString != null ? searchString : "";

    com.algolia.search.saas.Index index1 = getAlgoliaClient().initIndex(index);

    // Search string
    com.algolia.search.saas.Query query = new com.algolia.search.saas.Query(text)
        .setHitsPerPage(Integer.valueOf(hitsPage));

    // The page name limits hits to one value of the types attribute: "Movies" gives
    // types:"Movies".
    if (pageName != null) {
      query.setFilters("types:\""+ pageName +"\"");
    }

    if (restrictions1 != null) {
      query.setNumericFilters(restrictions1);
    }
    if (page > 0) {
      query.setPage(Integer.valueOf(page));
    }
    if (HerotalkiesSdk.isLoggedIn()) {
      // Outside India, exclude content restricted in the user's country
      try {
        String countryName = HerotalkiesSdk.getCurrentUser().country;
        if (countryName != null && !countryName.equalsIgnoreCase("India")) {
          if (restrictions2 != null) {
            restrictions2.put("restricted_countries_s.country_name:-" + countryName);
            query.setFacetFilters(restrictions2);
          } else {
            JSONArray restrictions21 = new JSONArray();
            restrictions21.put("restricted_countries_s.country_name:-" + countryName);
            query.setFacetFilters(restrictions21);
          }
        }else {
          if (restrictions2 != null) {
            query.setFacetFilters(restrictions2);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (restrictions2 != null) {
      query.setFacetFilters(restrictions2);
    }

    return index1.searchAsync(query, new com.algolia.search.saas.CompletionHandler() {
      @Override
      public void requestCompleted(JSONObject jsonObject, AlgoliaException error) {
        if (error == null) {

          try {

            ArrayList<Movie> data = new ArrayList<Movie>();
            JSONArray hits = jsonObject.getJSONArray("hits");
            int totalPages = jsonObject.getInt("nbPages");
            int totalHits = jsonObject.getInt("nbHits");
            int currentPage = jsonObject.getInt("page");

            ArrayList<String> geners = new ArrayList<String>();
            // Genre names are the keys of facets.genre_name in the reply's order; their counts are
            // dropped.
            if (!jsonObject.isNull("facets")) {
              JSONObject facets = jsonObject.getJSONObject("facets");
              JSONObject type = facets.getJSONObject("genre_name");
              Iterator<String> iter = type.keys();
              while(iter.hasNext()){
                String key = iter.next();
                geners.add(key);
              }
            }

            // A single hit that fails to parse throws out of the loop, sending the whole page to
            // errorListener, unlike searchWithAppliedFilters, which skips bad hits.
            for (int i = 0; i < hits.length(); i++) {

              Movie movie = Movie.fromAlgolia(hits.getJSONObject(i));
              data.add(movie);

            }

            // Same paging rule as performAlgoliaSearch: page 1 of 2 pages gives nextPage 2 and
            // hasNextPage false.
            int nextPage = page + 1;
            boolean hasNextPage = totalPages > nextPage;

            if (callback != null) {
              callback.onSearchResults(data, geners, totalPages, totalHits, nextPage, hasNextPage);
            }

          } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }

        } else {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }
        }
      }
    });

  }

  // =========================================================

  // ========= PLAYLIST STUFF - START ==================


  public Request fetchContents(String playlistId, String playlistStatus, String pageNumber,
                              final Callbacks.ContentPageCallback callback,
                              final ErrorListener errorListener)
  {
    // A null status adds nothing; a non-empty status is inserted verbatim between "?" and
    // "authentication_token=", so it must end in its own '&', as in "status=x&".
    if (playlistStatus == null) playlistStatus = "";
    if (pageNumber == null) pageNumber = "1";
    // Pages hold 15 items, sent as per_page.
    final int rowCount = 15;
    
    String urL = ApiUrls.LISTS_URL + "/" + playlistId + "/contents/?" + playlistStatus + "authentication_token=" + HerotalkiesSdk.getCurrentUserName() + "&page=" + pageNumber
        + "&per_page=" + rowCount;

    final HashMap<String, String>[] headers = new HashMap[1];
    Request request = new JsonArrayRequest(Request.Method.GET, urL, null,
        new Response.Listener<JSONArray>() {

          @Override
          public void onResponse(JSONArray response) {

            // Handle response
            ArrayList<Movie2> data = new ArrayList<Movie2>();

            String totalContent = "0";
            // The " " defaults leave hasNextPage false when no headers were captured, because " "
            // equals " ".
            String totalPages = " ";
            String currentPage = " ";
            String nextPage = "1";
            boolean hasNextPage = false;

            int JSONLength = response.length();

            // --- fetching the details from headers - start
            if (headers[0] != null) {
              totalContent = headers[0].get("X-Total");
              totalPages = headers[0].get("X-Total-Pages");
              currentPage = headers[0].get("X-Page");
              if (headers[0].containsKey("X-Next-Page")) {
                nextPage = headers[0].get("X-Next-Page");
              } else {
                nextPage = "1";
              }
            }

            if (totalPages != null && currentPage != null) {
              hasNextPage = !totalPages.equals(currentPage);
            }
            // --- fetching the details from headers - end

            if (JSONLength == 0) {
              if (callback != null) {
                callback.onContents(data, totalPages, totalContent, nextPage, hasNextPage);
              }
            } else {

              // An item that fails to build is skipped, and the callback gets the rest with the
              // header counts.
              for (int i = 0; i < JSONLength; i++) {
                try {
                  JSONObject userObject = response.getJSONObject(i);
                  Movie2 movies2 = new Movie2(userObject);
                  data.add(movies2);
                } catch (Exception e) {
                  e.printStackTrace();
                }

              }

              if (callback != null) {
                callback.onContents(data, totalPages, totalContent, nextPage, hasNextPage);
              }
            }

          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }

      }
    }) {
      @Override
      protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Serialise headers
        headers[0] = new HashMap<String, String>(response.headers.size());
        Set<Map.Entry<String, String>> entries = response.headers.entrySet();
        for (Map.Entry<String, String> entry : entries) {
          headers[0].put(entry.getKey(), entry.getValue());
        }

        return super.parseNetworkResponse(response);
      }
    };

    return request;

  }

  public Request fetchPlaylistsPage(String playlistId, String playlistTypes, final Callbacks.PlaylistPageCallback callback,
                                  final ErrorListener errorListener)
  {
    // The second argument is sent as the page parameter, and the token joins with '&'.
    String url = ApiUrls.PLAYLISTS_URL + playlistId+"?page="+playlistTypes;

    if (HerotalkiesSdk.isLoggedIn()) {
      url = url + "&authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }
    
    final HashMap<String, String>[] headers = new HashMap[1];

    Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {

          // Same split as fetchMyLists: an object with "error" gives an empty track list and zero
          // counts, an object without it calls nothing.
          Object json = new JSONTokener(responseString).nextValue();
          if (json instanceof JSONObject) {
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.isNull("error")) {
              if (callback != null) {
                callback.onTracks(new ArrayList<Track>(), "0", "0", "0", false);
              }
            }
          } else if (json instanceof JSONArray) {

            JSONArray response = new JSONArray(responseString);

            // Handle response
            int JSONLength = response.length();
            ArrayList<Track> tracks = new ArrayList<Track>();

            String totalTracks = "0";
            String totalPages = " ";
            String currentPage = " ";
            String nextPage = "1";
            boolean hasNextPage = false;

            // --- fetching the details from headers - start
            if (headers[0] != null) {
              totalTracks = headers[0].get("X-Total");
              totalPages = headers[0].get("X-Total-Pages");
              currentPage = headers[0].get("X-Page");
              if (headers[0].containsKey("X-Next-Page")) {
                nextPage = headers[0].get("X-Next-Page");
              } else {
                nextPage = "1";
              }
            }

            if (totalPages != null && currentPage != null) {
              hasNextPage = !totalPages.equals(currentPage);
            }
            // --- fetching the details from headers - end
            if (JSONLength == 0) {
              if (callback != null) {
                callback.onTracks(tracks, totalPages, totalTracks, nextPage, hasNextPage);
              }
            } else {
              // A track that fails to build is skipped; the callback gets the others.
              for (int i = 0; i < response.length(); i++) {
                try {
                  tracks.add(new Track((JSONObject) response.get(i)));
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              if (callback != null) {
                callback.onTracks(tracks, totalPages, totalTracks, nextPage, hasNextPage);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    }) {
      @Override
      protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Serialise headers
        headers[0] = new HashMap<String, String>(response.headers.size());
        Set<Map.Entry<String, String>> entries = response.headers.entrySet();
        for (Map.Entry<String, String> entry : entries) {
          headers[0].put(entry.getKey(), entry.getValue());
        }

        return super.parseNetworkResponse(response);
      }
    };

    return request;
  }

  public Request fetchPlaylistDetails(String playlistId, final Callbacks.PlaylistDetailCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : fetchPlaylistDetails");
    // PLAYLIST_DETAILS_URL takes the playlist id in its single format slot.
    String url = String.format(ApiUrls.PLAYLIST_DETAILS_URL, playlistId);
    if (HerotalkiesSdk.isLoggedIn()) {
      url = url + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    }

    Request request = new JsonObjectRequest(Request.Method.GET, url, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject userObject) {

            try {
              Playlist playlist = new Playlist(userObject);
              if (callback != null) {
                callback.onPlaylistDetails(playlist);
              }

            } catch (Exception e) {
              e.printStackTrace();
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }

          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request deleteTrackFromPlaylist(String playlistId, String subContentId, final Callbacks.TrackDeleteCallback callback,
                                       final ErrorListener errorListener)
  {
    Timber.d("volly request : deleteTrackFromPlaylist");

    // The track is addressed by its sub content id under the playlist's playlist_tracks path.
    String url = ApiUrls.PLAYLISTS_URL + playlistId + "/playlist_tracks/" + subContentId + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    Request request = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {
          JSONObject response = new JSONObject(responseString);

          // Status true with a callback reports the deletion; status false, or a null callback,
          // goes to errorListener as "Failed to delete"; a reply without status calls nothing.
          if (!response.isNull("status")) {
            boolean value = response.getBoolean("status");
            if (value == true && callback != null) {

              callback.onTrackDeleted();

            } else {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError("Failed to delete", null));
              }
            }
          }
        } catch (JSONException e) {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;

  }
  
  public Request addTrackToPlaylist(String playlistId, String subContentId, final Callbacks.PlaylistActionCallback callback,
                                  final ErrorListener errorListener) {
    
    Timber.d("volly request : addTrackToPlaylist");
    String urL = ApiUrls.PLAYLISTS_URL+playlistId+"/playlist_tracks?authentication_token=" + HerotalkiesSdk.getCurrentUserName()+"&sub_content_id=" + subContentId;    
    Request request = new StringRequest(Request.Method.POST, urL, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {
          JSONObject response = new JSONObject(responseString);

          // The callback is used without a null check; success false without "errors" calls
          // nothing, and the "errors" value is passed as text.
          if (!response.isNull("success")) {
            boolean value = response.getBoolean("success");
            if (value == true) {

              callback.onPlaylistAction(true, "Added to Playlist");

            } else {
              if (!response.isNull("errors")) {
                String msg = response.getString("errors");               
                callback.onPlaylistAction(false, msg);
              }
            }
          }
        } catch (JSONException e) {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });
    return request;
  }
  
  public Request createPlaylist(String playlistName, String contentId, final Callbacks.PlaylistActionCallback callback,
                              final ErrorListener errorListener) {
    
    Timber.d("volly request : createNewPlaylist");
    
    String url = null;
    try {
      // The name is URL-encoded, and String.valueOf turns null into the text "null"; contentId is
      // appended raw. If encoding throws, url stays null.
      url = ApiUrls.PLAYLISTS_URL + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName() + "&playlist_name=" + URLEncoder.encode(String.valueOf(playlistName), "UTF-8") + "&sub_content_id=" + contentId;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {
          JSONObject response = new JSONObject(responseString);

          // Success false or an "errors" key both report failure; a reply with neither key calls
          // nothing.
          if (!response.isNull("success")) {
            boolean value = response.getBoolean("success");
            if (value == true) {

              callback.onPlaylistAction(true, "Created & Added to Playlist");

            } else {
              callback.onPlaylistAction(false, "Unable to create. Thappache!");
            }
          } else if (!response.isNull("errors")) {
            callback.onPlaylistAction(false, "Unable to create. Thappache!");
          }
        } catch (JSONException e) {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    // LongRetryPolicy replaces Volley's default timeout and retries; create, rename and delete all
    // set it.
    request.setRetryPolicy(new LongRetryPolicy());

    return request;
  }
  
  public Request renamePlaylist(String playlistId, String newVal, final Callbacks.PlaylistActionCallback callback,
                              final ErrorListener errorListener) {
    Timber.d("volly request : updatePlaylistName");
    String url = null;
    try {
      // The playlist id goes in the path, and the new name is URL-encoded as the name parameter.
      url = ApiUrls.PLAYLISTS_URL + playlistId + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName() + "&name=" + URLEncoder.encode(newVal, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {
          JSONObject response = new JSONObject(responseString);
          // Only the presence of "errors" decides; any other JSON object counts as a successful
          // rename.
          if (!response.isNull("errors")) {
            callback.onPlaylistAction(false, "Unable to rename. Thappache!");
          } else {
            callback.onPlaylistAction(true, "Successfully Playlist Renamed");
          }
        } catch (JSONException e) {
          e.printStackTrace();
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }


      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    request.setRetryPolicy(new LongRetryPolicy());

    return request;
  }
  
  public Request deletePlaylist(String playlistId, final Callbacks.PlaylistActionCallback callback,
                              final ErrorListener errorListener) {
    Timber.d("volly request : deleteEntirePlaylist");
    // The id is sent as a query parameter on the collection URL rather than in the path.
    String url = ApiUrls.PLAYLISTS_URL + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName() + "&id=" + playlistId;
    StringRequest request = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {
          JSONObject response = new JSONObject(responseString);
          if (!response.isNull("errors")) {
            callback.onPlaylistAction(false, "Unable to delete. Thappache!");
          } else {
            callback.onPlaylistAction(true, "Successfully Playlist Deleted");
          }
        } catch (JSONException e) {
          e.printStackTrace();
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }


      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    request.setRetryPolicy(new LongRetryPolicy());

    return request;
  }
  
  public Request fetchUserPlaylists(String pageNo, final Callbacks.PlaylistSearchCallback callback,
                                  final ErrorListener errorListener) {
    Timber.d("volly request : getPrivateUserPlaylists");
    // Four playlists per page; pageNo is appended as given.
    String url = ApiUrls.USER_PLAYLISTS_URL + HerotalkiesSdk.getCurrentUserName() + "&page=" + pageNo + "&per_page=4";
    final HashMap<String, String>[] headers = new HashMap[1];
    Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String responseString) {

        try {

          Object json = new JSONTokener(responseString).nextValue();
          if (json instanceof JSONObject) {
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.isNull("error")) {
              if (callback != null) {
                callback.onPlaylists(new ArrayList<Playlist>(), "0", "0", "0", false);
              }
            }
          } else if (json instanceof JSONArray) {
            JSONArray response = new JSONArray(responseString);

            // --- fetching the details from headers - start
            String totalPlaylist = "0";
            String totalPages = " ";
            String currentPage = " ";
            String nextPage = "1";
            boolean hasNextPage = false;
            if (headers[0] != null) {
              totalPlaylist = headers[0].get("X-Total");
              totalPages = headers[0].get("X-Total-Pages");
              currentPage = headers[0].get("X-Page");
              if (headers[0].containsKey("X-Next-Page")) {
                nextPage = headers[0].get("X-Next-Page");
              } else {
                nextPage = "1";
              }
            }

            if (totalPages != null && currentPage != null) {
              hasNextPage = !totalPages.equals(currentPage);
            }
            // --- fetching the details from headers - end
            ArrayList<Playlist> data = parsePlaylists(response, false);
            // An empty page, whether the array was empty or the first item failed, goes to
            // errorListener instead of the callback.
            if (data.size() == 0) {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError("Error parsing castncrew json", null));
              }
            } else {
              if (callback != null) {
                if (callback != null) callback.onPlaylists(data, totalPages, totalPlaylist, nextPage, hasNextPage);
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(e, null));
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    }) {
      @Override
      protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Serialise headers
        headers[0] = new HashMap<String, String>(response.headers.size());
        Set<Map.Entry<String, String>> entries = response.headers.entrySet();
        for (Map.Entry<String, String> entry : entries) {
          headers[0].put(entry.getKey(), entry.getValue());
        }

        return super.parseNetworkResponse(response);
      }
    };
    return request;
  }

  public Request fetchPublicPlaylists(String pageNo, final Callbacks.PlaylistSearchCallback callback,
                                    final ErrorListener errorListener)
  {
    Timber.d("volly request : getPublicPlaylists");
    // Ten playlists per page, with no token, so the call works signed out.
    String url = ApiUrls.PUBLIC_PLAYLISTS_URL + "?page=" + pageNo + "&per_page=10";

    final HashMap<String, String>[] headers = new HashMap[1];
    Request request = new JsonArrayRequest(Request.Method.GET, url, null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {

            // --- fetching the details from headers - start
            String totalPlaylist = "0";
            String totalPages = " ";
            String currentPage = " ";
            String nextPage = "1";
            boolean hasNextPage = false;
            if (headers[0] != null) {
              totalPlaylist = headers[0].get("X-Total");
              totalPages = headers[0].get("X-Total-Pages");
              currentPage = headers[0].get("X-Page");
              if (headers[0].containsKey("X-Next-Page")) {
                nextPage = headers[0].get("X-Next-Page");
              } else {
                nextPage = "1";
              }
            }

            if (totalPages != null && currentPage != null) {
              hasNextPage = !totalPages.equals(currentPage);
            }
            // --- fetching the details from headers - end
            ArrayList<Playlist> data = parsePlaylists(response, false);
            if (data.size() == 0) {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError("Error parsing castncrew json", null));
              }
            } else {
              if (callback != null) {
                if (callback != null) callback.onPlaylists(data, totalPages, totalPlaylist, nextPage, hasNextPage);
              }
            }
          }

        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    }) {
      @Override
      protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Serialise headers
        headers[0] = new HashMap<String, String>(response.headers.size());
        Set<Entry<String, String>> entries = response.headers.entrySet();
        for (Entry<String, String> entry : entries) {
          headers[0].put(entry.getKey(), entry.getValue());
        }

        return super.parseNetworkResponse(response);
      }
    };

    return request;
  }// ========= PLAYLIST STUFF - END ====================

  /**
   * usingJsonFactory picks Playlist.fromJson, used for search hits, or the Playlist constructor,
   * used for API arrays; the first failure stops the loop and keeps the earlier items.
   */
  private ArrayList<Playlist> parsePlaylists(JSONArray response, boolean usingJsonFactory)
  {
    Timber.d("volly request : parsePlayLists");
    int len = response.length();
    ArrayList<Playlist> data = new ArrayList<Playlist>();
    if (len != 0) {
      for (int i = 0; i < len; i++) {
        try {
          if (usingJsonFactory) {
            data.add(Playlist.fromJson((JSONObject) response.get(i)));
          } else {
            data.add(new Playlist((JSONObject) response.get(i)));
          }
        } catch (Exception e) {
          e.printStackTrace();
          break;
        }
      }
    }

    return data;
  }

  // ========= VIDEO FETCH RELATED - START =====================
  public Request fetchPreviewVideoUrl(String contentId, String contentType,
                                    final Callbacks.VideoUrlCallback callback, final ErrorListener errorListener)
  {

    Timber.d("volly request : performPreviewVideoFetchContentUrl");

    String urlPath;
    // The token is added only for signed-in users; signed out, the bare preview path is requested.
    if (HerotalkiesSdk.isLoggedIn()) {
      urlPath = ApiUrls.CONTENTS_URL + contentId + "/preview?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
    } else {
      urlPath = ApiUrls.CONTENTS_URL + contentId + "/preview";
    }

    Request request = new JsonObjectRequest(Request.Method.GET, urlPath, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Handle response
            try {
              Video2 video = new Video2(response);
              // Previews are always marked "Sub Content" and go to the callback directly, with no
              // heartbeat.
              video.contentType = "Sub Content";

              if (callback != null) {
                callback.onVideo(video);
              }

            } catch (Exception e) {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }
  
  public Request fetchVideoContentUrl(final String contentId, final String videoId, final String contentType, final String videoTitle, final String playListId,
                                    final Callbacks.VideoUrlCallback callback, final ErrorListener errorListener)
  {

    Timber.d("volly request : performVideoFetchContentUrl");

    // This default path is used when contentType is null or empty; "preview" switches to the
    // preview path, "tracks/" is inserted before the id, and any other value keeps the video path.
    String urlPath = ApiUrls.CONTENTS_URL + contentId + "/video?authentication_token=" + HerotalkiesSdk.getCurrentUserName();

    if (contentType != null && !contentType.equals("")) {
      if (contentType.equals("preview")) {
        if (HerotalkiesSdk.isLoggedIn()) {
          urlPath = ApiUrls.CONTENTS_URL + contentId + "/preview?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
        } else {
          urlPath = ApiUrls.CONTENTS_URL + contentId + "/preview";
        }
      } else if (contentType.equals("tracks/")) {
        urlPath = ApiUrls.CONTENTS_URL + contentType + contentId + "/video?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
      } else {
        urlPath = ApiUrls.CONTENTS_URL + contentId + "/video?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
      }
    }

    if (urlPath == null) {
      if (errorListener != null) {
        errorListener.onError(new HerotalkiesError("Shouldn't occur. Some case not handled", "Sorry! this movie is not avaialble"));
      }
      return null;
    }

    Request request = new JsonObjectRequest(Request.Method.GET, urlPath, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Handle response
            try {
              Video2 video = new Video2(response);

              // Type mapping: "tracks/" and "preview" are sub content, anything else, including
              // null, is main content.
              if (contentType != null) {
                if (contentType.equals("tracks/")) {
                  video.contentType = "Sub Content";
                } else if (contentType.equals("preview")) {
                  video.contentType = "Sub Content";
                } else {
                  video.contentType = "Main Content";
                }
              } else {
                video.contentType = "Main Content";
              }

              // "vod" is the log type updateWatchLog later sends, and videoId replaces any id the
              // server returned.
              video.extraUrl = "vod";
              video.id = videoId;
              // The analytics calls sit in their own try, so a failure there does not stop the
              // video from being delivered.
              try {
                com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName(videoTitle).putContentType(video.contentType).putContentId(contentId));
                com.crashlytics.android.Crashlytics.setString("video_name", videoTitle);
                com.crashlytics.android.Crashlytics.setString("video_id", contentId);
                com.crashlytics.android.Crashlytics.setString("video_content_type", video.contentType);
              } catch (Exception e) {
                e.printStackTrace();
              }

              // Sub content and the "testing" type reach onVideo at once; everything else first
              // passes a heartbeat, and onVideo then receives the Video2 that the heartbeat filled
              // with its keys.
              if (video.isSubContent()) {
                //For TRACKS (sub content), we are not doing the Heartbeat API call
                if (callback != null) {
                  callback.onVideo(video);
                }
              } else if ("testing".equalsIgnoreCase(contentType)) {
                if (callback != null) {
                  callback.onVideo(video);
                }
              } else {
                
                Request heartBeatReq = performHeartbeat(playListId, video, new Callbacks.HeartbeatCallback() {
                  @Override
                  public void onHeartbeat(Video2 video) {
                    if (callback != null) {
                      callback.onVideo(video);
                    }
                  }

                  @Override
                  public void onHeartbeatFailed() {
                    if (callback != null) {
                      callback.onVideoUnavailable();
                    }
                  }
                }, new ErrorListener() {
                  @Override
                  public void onError(HerotalkiesError error) {
                    if (errorListener != null) {
                      errorListener.onError(new HerotalkiesError(error, null));
                    }
                  }
                });

                // The heartbeat is queued here on the SDK's shared queue, because the caller only
                // holds the outer request.
                HerotalkiesSdk.getInstance().requestQueue.add(heartBeatReq);
              }

            } catch (Exception e) {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }

          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;

  }

  public Request fetchVideoUrlForContent(final String contentId, final String videoId,final String videoTitle, String playListId,
                                       final Callbacks.VideoUrlCallback callback, final ErrorListener errorListener) {

    Timber.d("volly request : performVideoFetchContentUrl");

    // MOVIE_VIDEO_URL takes the content id and then the user name.
    String url = String.format(ApiUrls.MOVIE_VIDEO_URL, contentId, HerotalkiesSdk.getCurrentUserName());
    Request request = new JsonObjectRequest(Request.Method.GET, url, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Handle response
            try {
              Video2 video = new Video2(response);
              video.contentType = "Main Content";
              video.extraUrl = "vod";
              video.id = videoId;
              
              try {
                com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName(videoTitle).putContentType(video.contentType).putContentId(contentId));
                com.crashlytics.android.Crashlytics.setString("video_name", videoTitle);
                com.crashlytics.android.Crashlytics.setString("video_id", contentId);
                com.crashlytics.android.Crashlytics.setString("video_content_type", video.contentType);
              } catch (Exception e) {
                e.printStackTrace();
              }

              if (video.isSubContent()) {
                //For TRACKS (sub content), we are not doing the Heartbeat API call
                if (callback != null) {
                  callback.onVideo(video);
                }
              } else {
                
                // The content id replaces videoId before the heartbeat, so the heartbeat URL ends
                // with the content id.
                video.id = contentId;
                Request heartBeatReq = performHeartbeat(playListId, video, new Callbacks.HeartbeatCallback() {
                  @Override
                  public void onHeartbeat(Video2 video) {
                    if (callback != null) {
                      callback.onVideo(video);
                    }
                  }

                  @Override
                  public void onHeartbeatFailed() {
                    if (callback != null) {
                      callback.onVideoUnavailable();
                    }
                  }
                }, new ErrorListener() {
                  @Override
                  public void onError(HerotalkiesError error) {
                    if (errorListener != null) {
                      errorListener.onError(new HerotalkiesError(error, null));
                    }
                  }
                });

                HerotalkiesSdk.getInstance().requestQueue.add(heartBeatReq);
              }

            } catch (Exception e) {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }


          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request fetchTrackVideoUrl(int index, String contentType,
                                  final Callbacks.TrackVideoCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : performVideoFetchContentUrlForTracks");

    //If the user is logged in then send auth token in the request
    String urlPath = null;
    ArrayList<Playlist> data = new ArrayList<Playlist>();

    if (contentType != null && !contentType.equals("")) {
      if (contentType.equals("tracks/")) {
        // index is used as the track id, giving CONTENTS_URL + "tracks/" + 12 + "/video" for track
        // 12.
        urlPath = ApiUrls.CONTENTS_URL + contentType + index + "/video";
        if (HerotalkiesSdk.isLoggedIn()) {
          urlPath = urlPath + "?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
        }
      }
    }

    // Any contentType other than "tracks/", including null, reports the error and returns null, so
    // there is no request to queue.
    if (urlPath == null) {
      if (errorListener != null) errorListener.onError(new HerotalkiesError("Shouldn't occur. Some case not handled", "Sorry! this movie is not avaialble"));
      return null;
    }

    Request request = new JsonObjectRequest(Request.Method.GET, urlPath, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response)
          {
            // Handle response
            try {
              Video2 video = new Video2(response);
              if (contentType != null) {
                if (contentType.equals("tracks/")) {
                  video.contentType = "Sub Content";
                }
              }
              if (callback != null) {
                callback.onTrackVideo(video);
              }

            } catch (Exception e) {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(e, null));
              }
            }

          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request performHeartbeat(String playListId, final Video2 video, final Callbacks.HeartbeatCallback callback,
                                final ErrorListener errorListener) {

    Timber.d("volly request : performHeartbeatHit");

    String platformName = "";
    String apAppVersion = "";
    String URLEncodedOs = "";
    String playListID = "";
    String urlString = "";
    try {
      // A null or empty playlist id is sent as "0".
      playListID = playListId == null ? "0" : playListId.equals("") ? "0" : playListId;
      // Platform, app version and OS name are URL-encoded because they become query values.
      platformName = URLEncoder.encode(DeviceInfo.getPlatformName(context), "UTF-8");
      apAppVersion = URLEncoder.encode(DeviceInfo.getAppVersion(context, true), "UTF-8");
      URLEncodedOs = URLEncoder.encode(DeviceInfo.getOsName(context), "UTF-8");
      // HEARTBEAT_URL takes the token, playlist id, "vod", platform, app version, OS and video id
      // in that order; if encoding throws, urlString stays empty.
      urlString = String.format(ApiUrls.HEARTBEAT_URL, HerotalkiesSdk.getCurrentUser().authToken, playListID, "vod", platformName, apAppVersion,
          URLEncodedOs, video.id);
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }

    Request request = new JsonObjectRequest(Request.Method.POST, urlString, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Handle response

            if (response.isNull("error")) {
              // Handle success scenario
              try {
                // uniq_key is kept in genre, log_id in label and time_intervel in ageRating;
                // updateWatchLog and stopHeartbeat read genre and label back, so they depend on
                // this step. A missing uniq_key or log_id goes to errorListener.
                video.genre = response.getString("uniq_key");
                video.label = response.getString("log_id");
                if (!response.isNull("time_intervel")) {
                  video.ageRating = response.getString("time_intervel");
                }

                if (callback != null) {
                  callback.onHeartbeat(video);
                }
              } catch (JSONException e) {
                e.printStackTrace();
                if (errorListener != null) {
                  errorListener.onError(new HerotalkiesError(e, null));
                }
              }

            } else {

              // Handle error scenario
              try {
                Timber.d(response.getString("error"));
              } catch (JSONException e) {
                e.printStackTrace();
              }

              // A reply carrying "error" ends in onHeartbeatFailed, which both video fetchers turn
              // into onVideoUnavailable.
              if (callback != null) {
                callback.onHeartbeatFailed();
              }
            }

          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

        NetworkResponse response = error.networkResponse;

        // A 404 with a body becomes "Sorry, preview not available"; every other failure passes the
        // Volley error on.
        if (response != null && response.data != null && response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {

          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError("Sorry, preview not available", null));
          }

        } else {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }
        }

      }
    });

    return request;
  }

  public Request updateWatchLog(final Video2 video, final String totalTime, final Callbacks.LogUpdateCallback callback,
                              final ErrorListener errorListener)
  {
    Timber.d("volly request : performUpdateOnLogApi");
    String updateTime = "0";
    // A null totalTime is sent as "0", but onLogUpdated later receives the original value, null
    // included.
    if (totalTime != null) updateTime = totalTime;
    // LOG_UPDATE_URL takes the token, the heartbeat's uniq_key, the log type, the heartbeat's
    // log_id and the time, in that order.
    String urlPath = String.format(ApiUrls.LOG_UPDATE_URL,
        HerotalkiesSdk.getCurrentUser().authToken,
        video.genre,
        video.extraUrl,
        video.label,
        updateTime);

    // A null or empty uniq_key only produces a message through Timber.d, and the request is built
    // regardless.
    if (video.genre != null) {
      if (video.genre.equalsIgnoreCase("")) {
        Timber.d("Validation: uniq_key empty");
      }
    } else {
      Timber.d("Validation: uniq_key null");
    }

    String val7 = HerotalkiesSdk.getCurrentUser().authToken;
    String val8 = video.genre;
    String val9 = video.extraUrl;
    String val10 = video.label;
    if(val7.equals("") || val8.equals("") || val9.equals("") || val10.equals("")) {

      // When any value is empty, the identifying fields are set as Crashlytics keys, and the
      // request is still sent.
      com.crashlytics.android.Crashlytics.setString("uniq_key",video.genre);
      com.crashlytics.android.Crashlytics.setString("heartbeat_log_id",video.label);
      com.crashlytics.android.Crashlytics.setString("app_version",DeviceInfo.getAppVersion(context, false));
      com.crashlytics.android.Crashlytics.setString("content_id",video.id);
      com.crashlytics.android.Crashlytics.setString("log_type",video.extraUrl);
      com.crashlytics.android.Crashlytics.setString("content_type",video.contentType);

    }

    Request request = new JsonObjectRequest(Request.Method.PUT, urlPath, null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Handle response

            if (response.isNull("error")) {
              // Handle success scenario
              if (callback != null) {
                // The success callback receives totalTime exactly as passed in, not the value sent
                // in the URL.
                callback.onLogUpdated(totalTime);
              }
            } else {

              // Handle error scenario
              if (errorListener != null) {
                // A reply carrying "error" triggers both errorListener and onLogFailed, in that
                // order.
                errorListener.onError(new HerotalkiesError("Error", null));
              }
              try {
                Timber.d(response.getString("error"));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              if (callback != null) {
                callback.onLogFailed();
              }
            }

          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A 500 is handled apart: the keys and the exception are logged to Crashlytics and
        // onLogServerError runs instead of errorListener.
        if (error.networkResponse != null && error.networkResponse.statusCode == 500) {

          com.crashlytics.android.Crashlytics.setString("uniq_key",video.genre);
          com.crashlytics.android.Crashlytics.setString("heartbeat_log_id",video.label);
          com.crashlytics.android.Crashlytics.logException(error);

          if (callback != null) {
            callback.onLogServerError();
          }
        } else {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }
        }

      }
    });

    return request;
  }

  public Request stopHeartbeat(final Video2 video, final Callbacks.StopHeartbeatCallback callback, final ErrorListener errorListener){
    Timber.d("volly request : stopHeartBeat");
    // STOP_HEARTBEAT_URL takes the user name and the uniq_key that the heartbeat stored in genre.
    String urlPath = String.format(ApiUrls.STOP_HEARTBEAT_URL, HerotalkiesSdk.getCurrentUserName(), video.genre);

    Request request = new StringRequest(Request.Method.GET, urlPath,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // Handle response

            if (callback != null) {
              // Any successful reply counts as stopped; the body is not read.
              callback.onHeartbeatStopped();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
          errorListener.onError(new HerotalkiesError(error, null));
        }
      }
    });

    return request;
  }

  public Request fetchDownloads(Context context, String downloadId, final Callbacks.DownloadsCallback callback, final ErrorListener errorListener) {
    // An empty type selects the main content downloads path.
    return fetchDownloadsOfType(context, downloadId, "", callback, errorListener);
  }
  
  public Request fetchTrackDownloads(Context context, String downloadId, final Callbacks.DownloadsCallback callback,
                                   final ErrorListener errorListener) {
    return fetchDownloadsOfType(context, downloadId, "tracks/", callback, errorListener);
  }

  public Request fetchDownloadsOfType(Context context, String downloadId, String downloadType,
                                    final Callbacks.DownloadsCallback callback, final ErrorListener errorListener)
  {

    Timber.d("volly request : performVideoFetchContentUrl");
    String urlPath = null;
    // The request is built when signed in, or when errorListener is null; the else branch is
    // reached only with a non-null errorListener, so calling it there cannot hit null.
    if (HerotalkiesSdk.isLoggedIn() || errorListener == null) {
      if (downloadType != null && !downloadType.equals("")) {
        if (downloadType.equals("tracks/")) {
          urlPath = ApiUrls.CONTENTS_URL + downloadType + downloadId + "/video/downloads?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
        } else {
          urlPath = ApiUrls.CONTENTS_URL + downloadId + "/video/downloads?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
        }
      } else {
        urlPath = ApiUrls.CONTENTS_URL + downloadId + "/video/downloads?authentication_token=" + HerotalkiesSdk.getCurrentUserName();
      }

      final String downloadTypeVal = downloadType;
      // The device id and URL-encoded device name identify which device the downloads are for.
      urlPath = urlPath + "&device_id=" + DeviceInfo.getDeviceId2(context) + "&device_info=" + DeviceInfo.getUrlEncodedDeviceName(context);
      
      Request request = new StringRequest(Request.Method.GET, urlPath, new Response.Listener<String>() {

        @Override
        public void onResponse(String responseString) {

          try {
            JSONArray response = new JSONArray(responseString);
            ArrayList<Download2> data = new ArrayList<Download2>();
            for (int i = 0; i < response.length(); i++) {
              Download2 download = new Download2(response.getJSONObject(i));
              // Same type mapping as fetchVideoContentUrl: "tracks/" and "preview" are sub
              // content, everything else main content.
              if (downloadTypeVal != null) {
                if (downloadTypeVal.equals("tracks/")) {
                  download.contentType = "Sub Content";
                } else if (downloadTypeVal.equals("preview")) {
                  download.contentType = "Sub Content";
                } else {
                  download.contentType = "Main Content";
                }
              } else {
                download.contentType = "Main Content";
              }
              data.add(download);
            }

            // An empty download list goes to errorListener with a message for the user instead of
            // reaching the callback.
            if (data.size() > 0) {
              if (callback != null) {
                callback.onDownloads(data);
              }

            } else {

              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError("No Downloads found", "Sorry!! Download is not available now. Please try again later"));
              }

            }

          } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

          NetworkResponse response = error.networkResponse;
          if (response != null && response.data != null) {
            // A 401 passes the parsed message, which may be null, to onDownloadError rather than
            // errorListener; other statuses pass the Volley error on.
            if (response.statusCode == 401) {
              String errorMessage = parseErrorMessage(response);
              if (errorMessage != null) {
                Timber.d("ErrorMessage is %s", errorMessage);
              }
              if (callback != null) {
                callback.onDownloadError(errorMessage);
              }

            } else {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(error, null));
              }
            }
          } else {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(error, null));
            }
          }

        }
      });
      return request;
    } else {
      errorListener.onError(new HerotalkiesError("Not logged in user", null));
    }
    return null;
  }

  public Request checkDeviceActive(Context context, final Callbacks.ActiveStatusCallback callback,
                                 final ErrorListener errorListener)
  {
    
    Timber.d("volly request : performVideoFetchContentUrl");
    String urlPath = null;
    // Same gate as fetchDownloadsOfType: signed in, or no error listener to report to.
    if (HerotalkiesSdk.isLoggedIn() || errorListener == null) {
      urlPath = ApiUrls.DEVICE_STATUS_URL + HerotalkiesSdk.getCurrentUserName() + "&device_id=" + DeviceInfo.getDeviceId2(context) + "&device_info="
          + DeviceInfo.getUrlEncodedDeviceName(context);

      Request request = new StringRequest(Request.Method.GET, urlPath, new Response.Listener<String>() {
        @Override
        public void onResponse(String responseString) {

          JSONObject response;
          try {
            response = new JSONObject(responseString);
            if (callback != null) {
              // is_active must be present as a boolean; otherwise the JSONException goes to
              // errorListener.
              callback.onActiveStatus(response.getBoolean("is_active"));
            }
          } catch (JSONException e) {
            e.printStackTrace();
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }

        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

          NetworkResponse response = error.networkResponse;
          if (response != null && response.data != null) {
            // A 401 is reported as an inactive device rather than as an error.
            if (response.statusCode == 401) {
              String errorMessage = parseErrorMessage(response);
              if (errorMessage != null) {
                Timber.d("ErrorMessage is %s", errorMessage);
              }
              if (callback != null) {
                callback.onActiveStatus(false);
              }

            } else {
              if (errorListener != null) {
                errorListener.onError(new HerotalkiesError(error, null));
              }
            }
          } else {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(error, null));
            }
          }
        }
      });
      return request;
    } else {
      errorListener.onError(new HerotalkiesError("Not logged in user", null));
    }
    return null;
  }

  public Request fetchDownloadDevices(final Callbacks.DownloadDevicesCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : performFetchDownloadDevicesForUser");
    if (HerotalkiesSdk.isLoggedIn() || errorListener == null) {
      String downloadsUrl = ApiUrls.DOWNLOAD_DEVICES_URL + HerotalkiesSdk.getCurrentUserName();
      Request request = new JsonArrayRequest(Request.Method.GET, downloadsUrl, null,
          new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
              // Handle response
              try {

                ArrayList<Device> devices = new ArrayList<Device>();

                for (int i = 0; i < response.length(); i++) {
                  //Only return the active devices
                  if (new Device(response.getJSONObject(i)).isActive()) {
                    devices.add(new Device(response.getJSONObject(i)));
                  }
                }

                if (callback != null) {
                  callback.onDevices(devices);
                }

              } catch (Exception e) {
                e.printStackTrace();
                if (errorListener != null) {
                  errorListener.onError(new HerotalkiesError(e, null));
                }
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }

        }
      });

      return request;
    } else {
      errorListener.onError(new HerotalkiesError("Not logged in user", null));
    }

    return null;


  }

  public Request removeDownloadDevice(String deviceId, final Callbacks.RemoveDeviceCallback callback,
                                    final ErrorListener errorListener)
  {
    Timber.d("volly request : performRemoveDownloadDevicesForUser");
    if (HerotalkiesSdk.isLoggedIn() || errorListener == null) {
      // The device id is appended raw as a query parameter.
      String downloadsUrl = ApiUrls.REMOVE_DOWNLOAD_DEVICE_URL + HerotalkiesSdk.getCurrentUserName() + "&device_id=" + deviceId;
      Request request = new StringRequest(Request.Method.DELETE, downloadsUrl, new Response.Listener<String>() {
        @Override
        public void onResponse(String responseString) {

          // Any successful reply counts as removed; the body is not read.
          if (callback != null) {
            callback.onDeviceRemoved();
          }

        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }

        }
      });

      return request;
    } else {
      errorListener.onError(new HerotalkiesError("Not logged in user", null));
    }
    return null;
  }
  
  public Request updateDownloadStats(Context context, String downloadableId, String status, String trackType, final Callbacks.DownloadStatsCallback callback,
                                   final ErrorListener errorListener) {
    Timber.d("volly request : performDownloadStatsUpdate");

    // Every value except the device name is appended without URL encoding.
    String downloadStatsUrl = ApiUrls.DOWNLOAD_STATS_URL + HerotalkiesSdk.getCurrentUserName() + "&downloadable_content_id=" + downloadableId + "&device_id=" + DeviceInfo.getDeviceId2(context) + "&download_status=" + status
        + "&device_info=" + DeviceInfo.getUrlEncodedDeviceName(context);

    // trackType is sent as the bitrate parameter only when non-null.
    if (trackType != null) downloadStatsUrl += "&bitrate=" + trackType;

    // The body is an empty JSON object; all parameters travel in the URL.
    Request request = new JsonObjectRequest(Request.Method.POST, downloadStatsUrl, new JSONObject(), new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {

        // Handle response

        if (response.isNull("error")) {
          // Handle success scenario
          if (callback != null) {
            callback.onStatsUpdated();
          }

        } else {

          // Handle error scenario
          try {
            if (callback != null) {
              callback.onStatsError(response.getString("error"));
            }
          } catch (Exception e) {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }
        }

      }
    }, new Response.ErrorListener() {


      @Override
      public void onErrorResponse(VolleyError error) {

        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
          // A 401 passes the parsed message, possibly null, to onStatsError; other failures go to
          // errorListener.
          if (response.statusCode == 401) {

            String errorMessage = parseErrorMessage(response);
            if (errorMessage != null) {
              Timber.d("ErrorMessage is %s", errorMessage);
            }
            if (callback != null) {
              callback.onStatsError(errorMessage);
            }

          } else {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(error, null));
            }
          }
        } else {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }
        }

      }
    });

    return request;

  }

  // =========VIDEO FETCH RELATED - END =====================

  public Request decodeSlug(String slug, final Callbacks.SlugCallback callback, final ErrorListener errorListener)
  {
    Timber.d("volly request : performSlugDecode");
    String downloadsUrl = ApiUrls.SLUG_DECODE_URL + slug;
    // This constructor takes no method; Volley uses GET because the body is null.
    Request request = new JsonObjectRequest(downloadsUrl, null, new Response.Listener<JSONObject>() {
      
      @Override
      public void onResponse(JSONObject response)
      {
        // Handle success scenario
        if (response.isNull("error")) {
          try {
            String id = response.getString("id");
            String name = response.getString("name");
            JSONObject content_type = null;
            String category = null;
            String alias = null;
            
            // type and its category are optional: alias is type.name and category is
            // type.category.name, each left null when absent.
            if (!response.isNull("type")) {
              content_type = response.getJSONObject("type");
              alias = content_type.getString("name");
              if (!content_type.isNull("category")) category = content_type.getJSONObject("category").getString("name");
            }
            if (callback != null) {
              callback.onSlugDecoded(id, name, alias, category);
            }
          } catch (Exception e) {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }
        } else {
          // Handle error scenario
          try {
            if (callback != null) {
              // A reply carrying "error" passes its text to onSlugError.
              callback.onSlugError(response.getString("error"));
            }
          } catch (Exception e) {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(e, null));
            }
          }
        }
        
      }
    }, new Response.ErrorListener() {
      
      @Override
      public void onErrorResponse(VolleyError error)
      {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
          // A 401 passes the parsed message, possibly null, to onSlugError; other failures go to
          // errorListener.
          if (response.statusCode == 401) {
            
            String errorMessage = parseErrorMessage(response);
            if (errorMessage != null) {
              Timber.d("ErrorMessage is %s", errorMessage);
            }
            if (callback != null) {
              callback.onSlugError(errorMessage);
            }
            
          } else {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(error, null));
            }
          }
        } else {
          if (errorListener != null) {
            errorListener.onError(new HerotalkiesError(error, null));
          }
        }
        
      }
    });
    
    return request;
  }

  private String parseErrorMessage(NetworkResponse response) {
    String parsed = null;
    // Only 401 bodies are read, in the shape {"error": {"message": text}}; any other status or
    // shape returns null.
    if (response.statusCode == 401) {
      String errorMessage = new String(response.data);
      try {
        JSONObject jsonObject = new JSONObject(errorMessage);
        parsed = jsonObject.getJSONObject("error").getString("message");
      } catch (Exception e) {
        Timber.e(e, "Error parsing error json @ parse401FromError");
      }
    }

    return parsed;
  }

  public com.algolia.search.saas.Client getAlgoliaClient()
  {
    // Built on the first call and kept, so later searches reuse the same client.
    if (algoliaClient == null) {
      algoliaClient = new com.algolia.search.saas.Client(ApiUrls.ALGOLIA_APP_ID, ApiUrls.ALGOLIA_API_KEY);
    }

    return algoliaClient;
  }

  /**
   * Returns getCount of the first cached category whose section is "Movies"; null when nothing is
   * cached or no section matches.
   */
  public Integer getMovieCategoryId()
  {
    ArrayList<Category> browseList = getCachedBrowseList();
    if (browseList != null) {
      for (int i = 0; i < browseList.size(); i ++) {
        if (browseList.get(i).getSection().equals("Movies")) {
          return browseList.get(i).getCount();
        }
      }
    }
    
    return null;
  }

  /**
   * Sends the card and billing details of a subscription (rental false) or a rental (rental true)
   * to the backend, which charges the card. A reply without "success": true, or an error status
   * such as a declined card, reaches the error listener; the callback gets the reply's status.
   */
  public Request submitCardPayment(JSONObject details, boolean rental, final Callbacks.StringCallback2 callback,
                                   final ErrorListener errorListener) {
    // rental picks payments/rent over payments/card under API_URL; the token goes in the query,
    // and details is sent unchanged as the JSON body.
    String URl = ApiUrls.API_URL + (rental ? "payments/rent" : "payments/card")
        + "?authentication_token=" + HerotalkiesSdk.getCurrentUser().authToken;
    return new JsonObjectRequest(Request.Method.POST, URl, details,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // optBoolean with a false default makes a missing or unreadable success field count as
            // failure.
            if (response.optBoolean("success", false)) {
              if (callback != null) {
                callback.onResult(response.optString("status"));
              }
            } else if (errorListener != null) {
              JSONObject error = response.optJSONObject("error");
              // The failure carries the reply's status and the nested error.message, which is null
              // when the error object or its message is missing.
              errorListener.onError(new HerotalkiesError(response.optString("status"),
                  error != null ? error.optString("message", null) : null));
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (errorListener != null) {
              errorListener.onError(new HerotalkiesError(error, null));
            }
          }
        });
  }
}
