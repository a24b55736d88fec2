/*
 * Refreshes TV recommendation cards in two passes, chosen by the intent action. Any other action,
 * including none, queues a network fetch of the new-release list. On success the movies are stored
 * in Realm under the category "new-release", and the service is started again with
 * ACTION_REFRESH_FROM_DATABASE. Both the success and the error callback release the wakeful
 * intent. The refresh pass reads those stored documents back and posts up to five recommendation
 * notifications on television devices.
 */
package com.bravinex.herotalkies.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;

import common.logging.Logger;

import com.android.volley.Request;
import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.download.IndexableDocument;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;

public class UpdateRecommendationsService  extends IntentService {

    public UpdateRecommendationsService() {
        super("RecommendationsService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
       // A null action goes to the network branch, because the null check comes before equals.
       if(intent.getAction()!=null && intent.getAction().equals("ACTION_REFRESH_FROM_DATABASE")){
           Log.d("RecommendationsService","Updating recommendation cards");

           // Any exception while building or posting cards is logged, so the worker does not
           // crash.
           try {
               showRecommendations();
           } catch (Exception e) {
               Logger.log(e);
           }
       }else {
           // The request is only created here and is queued at the end of this branch, so
           // onHandleIntent returns before either callback runs.
           Request request = HerotalkiesSdk.getInstance().dataStore.fetchMainContentList(Movie.class, ContentRow.getNewReleasesQuery(), new Callbacks.ContentListCallback() {
               @Override
               public void onLiveContent(String heading, ArrayList movies, ArrayList movies2, boolean isHeader) {

               }

               @Override
               public void onContent(String heading, ArrayList movies, Movie2 header, ArrayList movies2, boolean isHeader, final boolean isWatchListPresent) {
                   try {
                       // Saved under the same category string that showRecommendations queries, so
                       // the two must stay in step. This callback runs on the main thread, where the
                       // cards' blocking poster loads can't run: the refresh shows them on the worker.
                       saveRecommendations(movies, "new-release");
                       startService(new Intent(getApplicationContext(), UpdateRecommendationsService.class).setAction("ACTION_REFRESH_FROM_DATABASE"));
                   } catch (Exception e) {
                       Logger.log(e);
                   }
                   // This sits outside the try, so the wakeful intent is released even when saving
                   // or restarting the service throws.
                   RefreshReminderReceiver.completeWakefulIntent(intent);

               }
           }, new ErrorListener() {
               @Override
               public void onError(HerotalkiesError error) {
                   // A failed fetch releases the wakeful intent too, leaving any earlier stored
                   // cards untouched.
                   RefreshReminderReceiver.completeWakefulIntent(intent);

               }
           });
           HerotalkiesSdk.getInstance().requestQueue.add(request);
       }
    }


    public void showRecommendations(){
        UiModeManager uiModeManager = (UiModeManager)this.getSystemService(this.UI_MODE_SERVICE );
        // Cards are posted only when the device is in television UI mode and runs API 21 or later.
        if("app".startsWith("tv") || (uiModeManager.getCurrentModeType() ==  Configuration.UI_MODE_TYPE_TELEVISION && Build.VERSION.SDK_INT >= 21)) {
            HeroTalkiesApplication application = (HeroTalkiesApplication) getApplication();

            // Sorting is on the id string field, newest-first by that ordering, so the first five
            // rows become the five cards.
            io.realm.RealmResults recommendatios = HeroTalkiesApplication.getAppIndexRealm().where(IndexableDocument.class).equalTo("category","new-release").findAllSorted("id",Sort.DESCENDING);
            // The i<=4 bound caps the loop at indices 0 through 4, which is at most five cards
            // even when more rows exist.
            for (int i = 0; i < recommendatios.size() && i<=4 ; i++) {
                IndexableDocument doc = (IndexableDocument) recommendatios.get(i);
                if(doc!=null){
                    RecommendationNotification notification =  new RecommendationNotification(getApplicationContext());
                    Notification mRecommendationBuilder = null;
                    try {
                        Bundle mExtras = new Bundle();

                        // The display-name extra carries the title in the bundle that setExtras2
                        // attaches to the card.
                        mExtras.putString("com.amazon.extra.DISPLAY_NAME", doc.getTitle());

                        // The priority falls by one per position: PRIORITY_MAX is 2, so card 0
                        // gets 2 and card 4 gets -2. A non-numeric document id makes parseInt
                        // throw, which lands in the catch below and skips that card.
                        mRecommendationBuilder = notification
                                .setImageUrl(doc.getImageUrl())
                                .setId(Integer.parseInt(doc.getId()))
                                .setPriority2(Notification.PRIORITY_MAX - i)
                                .setTitle(doc.getTitle())
                                .setText("New Releases")
                                .setSmallIcon2(R.drawable.ic_default_notification)
                                .setGroup2("New Releases")
                                .setContentIntent2(buildContentIntent(doc))
                                .setExtras2(mExtras)
                                .build2();
                    } catch (Exception e) {
                        // A failure leaves the notification null, so only this card is skipped and
                        // the loop goes on.
                        e.printStackTrace();
                    }
                    if (mRecommendationBuilder != null) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The ids run from 670 to 674 by position, so each refresh replaces the
                        // cards in the same slots instead of adding new ones.
                        notificationManager.notify(i + 670, mRecommendationBuilder);
                    }
                }
            }
        }
    }
    /**
     * Builds a pending intent that views the document's link.
     */
    private PendingIntent buildContentIntent(IndexableDocument video) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(video.getLink()));
        // Every card uses request code 0, but the intents differ by their data URI, so each link
        // gets its own PendingIntent. A repeated link reuses and updates the existing one.
        return PendingIntent.getActivity(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT, null);
    }

    /**
     * Does nothing when the Realm is null or the list is null or empty; otherwise all inserts run
     * in one transaction.
     */
    public static void saveRecommendations(final ArrayList<Movie> movies , final String category) {

        if(HeroTalkiesApplication.appRealm!=null  && movies !=null && movies.size()>0) {
            HeroTalkiesApplication.appRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < movies.size(); i++) {
                        Movie movie = movies.get(i);
                        IndexableDocument document = new IndexableDocument();
                        // The source detail id is preferred; the plain id is used only when it
                        // is empty.
                        if (!android.text.TextUtils.isEmpty(movie.getSourceDetailId())) document.setId(movie.getSourceDetailId());
                        else document.setId(movie.getObjectId());
                        document.setDescription(movie.getSynopsis());
                        document.setImageUrl(movie.getThumbnailUrl());
                        document.setLink(movie.getWebUrl());
                        document.setTitle(movie.getName());
                        document.setReleaseDate(movie.getReleasedDate());
                        document.setCategory(category);
                        document.setGenre(movie.getGenres());
                        // Skips a movie whose id already exists under this category, including one
                        // copied earlier in this same loop. Existing rows are never updated.
                        if (realm.where(IndexableDocument.class).equalTo("id", document.getId()).equalTo("category", category).findFirst() != null) continue;
                        realm.copyToRealm(document);
                    }
                }
            });
        }
    }
}
