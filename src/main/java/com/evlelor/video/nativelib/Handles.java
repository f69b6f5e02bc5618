/*
 * Four handles, Featured, VideoList, CategoryList and CollectionList, each wrap a Feed subclass
 * that differs only in its path, fixed parameter, ad identity and the observer method that deliver
 * calls. start stores the observer before loading, because deliver reads it when a response
 * arrives. reload starts a new generation and stop makes pending answers stale, while orientation
 * changes affect only later requests.
 */
package com.evlelor.video.nativelib;

import com.norbelor.nativelib.ListChange;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The list handles: each keeps its observer and loads its server list through a Feed.
 */
final class Handles {

    static final class Featured extends FeaturedHandle {
        /**
         * Replaced on each start, so deliveries go to the newest observer.
         */
        private VideoListObserver mObserver;
        private final Feed mFeed;

        Featured(boolean landscape) {
            // No fixed parameter, and items use the featured ad identity.
            mFeed = new Feed("featured", null, null, AdHelper.IDENTITY_FEATURED, landscape) {
                @Override
                void deliver(ArrayList<ListChange> changes, AnyList list) {
                    mObserver.onVideosUpdate(changes, list);
                }

                @Override
                void onFirstPage(JSONObject page) {
                    // Only page 1 comes here, so the notification data follows the first featured
                    // page of each load.
                    Core.keepNotificationData(page);
                }
            };
        }

        @Override
        public void start(VideoListObserver observer) {
            // Set before load, because the answer calls deliver on mObserver.
            mObserver = observer;
            mFeed.load();
        }

        @Override
        public void stop() {
            // Keeps the observer and only drops pending answers.
            mFeed.stop();
        }

        @Override
        public void onOrientationChange(boolean landscape) {
            // Takes effect from the next request; items already loaded keep their orientation
            // until a reload.
            mFeed.mLandscape = landscape;
        }

        @Override
        public void reload() {
            // Like start but keeping the current observer; the old list is replaced by a fresh
            // one.
            mFeed.load();
        }
    }

    static final class VideoList extends VideoListHandle {
        private VideoListObserver mObserver;
        private final Feed mFeed;

        VideoList(long listId, boolean landscape) {
            // Sends the list id as the "id" parameter to the collection path, so listId 12 goes
            // out as id "12".
            mFeed = new Feed("collection", "id", listId, AdHelper.IDENTITY_VIDEO_LIST_LOADING, landscape) {
                @Override
                void deliver(ArrayList<ListChange> changes, AnyList list) {
                    mObserver.onVideosUpdate(changes, list);
                }
            };
        }

        @Override
        public void start(VideoListObserver observer) {
            mObserver = observer;
            mFeed.load();
        }

        @Override
        public void stop() {
            mFeed.stop();
        }

        @Override
        public void onOrientationChange(boolean landscape) {
            mFeed.mLandscape = landscape;
        }

        @Override
        public void reload() {
            mFeed.load();
        }
    }

    static final class CategoryList extends CategoryListHandle {
        private CategoryListObserver mObserver;
        private final Feed mFeed;

        CategoryList(boolean landscape) {
            // Uses the featured ad identity, the same as Featured.
            mFeed = new Feed("categories", null, null, AdHelper.IDENTITY_FEATURED, landscape) {
                @Override
                void deliver(ArrayList<ListChange> changes, AnyList list) {
                    mObserver.onCategoriesUpdate(changes, list);
                }
            };
        }

        @Override
        public void start(CategoryListObserver observer) {
            mObserver = observer;
            mFeed.load();
        }

        @Override
        public void stop() {
            mFeed.stop();
        }

        @Override
        public void onOrientationChange(boolean landscape) {
            mFeed.mLandscape = landscape;
        }

        @Override
        public void reload() {
            mFeed.load();
        }
    }

    static final class CollectionList extends CollectionListHandle {
        private CollectionListObserver mObserver;
        private final Feed mFeed;

        CollectionList(long categoryCode, boolean landscape) {
            // Sends the category code as "code" to the category path, with the collection-list ad
            // identity.
            mFeed = new Feed("category", "code", categoryCode, AdHelper.IDENTITY_COLLECTION_LIST_LOADING, landscape) {
                @Override
                void deliver(ArrayList<ListChange> changes, AnyList list) {
                    mObserver.onCollectionsUpdate(changes, list);
                }
            };
        }

        @Override
        public void start(CollectionListObserver observer) {
            mObserver = observer;
            mFeed.load();
        }

        @Override
        public void stop() {
            mFeed.stop();
        }

        @Override
        public void onOrientationChange(boolean landscape) {
            mFeed.mLandscape = landscape;
        }

        @Override
        public void reload() {
            mFeed.load();
        }
    }
}
