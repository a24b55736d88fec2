/*
 * Feeds app content to Firebase App Indexing. saveMovies turns Movie objects into
 * IndexableDocument rows in the application Realm. When the IntentService is started, it reads
 * every IndexableDocument from the app-index Realm, builds a note digital document Indexable from
 * each one and sends them all in a single FirebaseAppIndex.update call. Any exception in that run
 * is printed and not retried.
 */
package com.bravinex.herotalkies.service;

import android.app.IntentService;
import android.content.Intent;

import base.com.bravinex.herotalkies.model.Movie;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.download.IndexableDocument;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

    public class AppIndexingService extends IntentService {

        public AppIndexingService() {
            super("AppIndexingService");
        }

        /**
         * Runs on the IntentService worker thread, handling one intent at a time.
         */
        @Override
        protected void onHandleIntent(Intent intent) {

            try {
                ArrayList<Indexable> list = new ArrayList<>();
                HeroTalkiesApplication app = (HeroTalkiesApplication) getApplication();

                Realm realm = HeroTalkiesApplication.getAppIndexRealm();

                RealmResults<IndexableDocument> movieRealmResults = realm.where(IndexableDocument.class).findAll();

                // Null rows are skipped. Each other row maps its name, text, URL and image URL
                // directly onto the builder.
                for (int count = 0; count < movieRealmResults.size(); count++) {
                    IndexableDocument document = movieRealmResults.get(count);
                    if (document != null) {

                        Indexable upd = Indexables.noteDigitalDocumentBuilder()
                                .setName(document.getName())
                                .setText(document.getText())
                                .setUrl(document.getUrl())
                                .setImage(document.getImageUrl())
                                .build();
                        list.add(upd);


                    }
                }

                // When there are no rows, Firebase is not called at all.
                if (list.size() > 0) {
                    Indexable[] indexableArray = list.toArray(new Indexable[list.size()]);
                    FirebaseAppIndex.getInstance().update(indexableArray);
                }
                this.stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing when the application Realm is null or the list is null or empty. Otherwise
         * every movie is written in one synchronous transaction on the calling thread, so the rows
         * commit together or not at all. Genres become the document keywords.
         */
        public static void saveMovies(final ArrayList<Movie> movies) {
            if (HeroTalkiesApplication.appRealm != null && movies != null && movies.size() > 0) {

                HeroTalkiesApplication.appRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int count = 0; count < movies.size(); count++) {
                            Movie m = movies.get(count);
                            IndexableDocument d = new IndexableDocument();

                            // The source detail id is preferred as the row id; the plain id is
                            // used only when it is empty.
                            if (!android.text.TextUtils.isEmpty(m.getSourceDetailId())) {
                                d.setId(m.getSourceDetailId());
                            } else {
                                d.setId(m.getObjectId());
                            }
                            d.setText(m.getSynopsis());
                            d.setImageUrl(m.getThumbnailUrl());
                            d.setUrl(m.getWebUrl());
                            d.setName(m.getName());
                            d.setKeywords(m.getGenres());
                            realm.copyToRealm(d);
                        }
                    }
                });
            }
        }
    }
