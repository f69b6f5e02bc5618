/*
 * Turns entries of an AnyList into list rows and wires their taps to navigation. createViewHolder
 * picks a holder class and layout from the item type. Later, bindList on that holder reads
 * list.at(position) to fill its views and attaches a fresh ItemClickListener. On a tap, that
 * listener builds an Intent for either the category screen or the play-list screen. Holders and
 * listeners share the same AnyList and position, so the list must still hold the expected item at
 * that position when a row is tapped.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.lib.util.DimensionUtils;
import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.View.MyImageView;
import com.evlelor.video.View.RoundedColorDrawable;
import com.evlelor.video.activity.CategoryVideoListActivity;
import com.evlelor.video.activity.VideoPlayListActivity;
import com.evlelor.video.nativelib.AnyList;
import com.evlelor.video.nativelib.Category;
import com.evlelor.video.nativelib.Collection;
import com.evlelor.video.nativelib.ListItem;
import com.evlelor.video.nativelib.Video;
import com.evlelor.video.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoListAdapter {
    public static final String TAG = VideoListAdapter.class.getSimpleName();


    private VideoListAdapter() {
    }

    public VideoListAdapter(AdHolderFactory.AdConfig config) {

    }

    /**
     * Videos and collections share the video layout, categories use the category layout, and any
     * other type returns null.
     */
    public AdHolderFactory.BaseAdHolder createViewHolder(Context context, ViewGroup parent, int type, boolean isCompact) {
        AdHolderFactory.BaseAdHolder holder = null;

        switch (type) {
            case ListItem.TYPE_VIDEO:
            case ListItem.TYPE_COLLECTION:
                // The item type is passed on so the holder's constructor can style collection
                // titles once, at creation.
                holder = new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.video_or_collection_item_layout, parent, false), type);
                break;
            case ListItem.TYPE_CATEGORY:
                holder = new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.category_item_layout, parent, false));
                break;

        }
        return holder;
    }

    /**
     * Keeps the list and the position captured at bind time and resolves the item only when
     * tapped. The activity is held through a WeakReference, so a listener left on a view does not
     * keep a finished activity alive.
     */
    private static class ItemClickListener implements View.OnClickListener {
        private AnyList list;
        private int position;
        private WeakReference<Activity> activityRef;
        private String background;
        private long from;

        public ItemClickListener(Activity activity, AnyList list, int position, String background, long from) {
            this.activityRef = new WeakReference<>(activity);
            this.list = list;
            this.position = position;
            this.background = background;
            this.from = from;
        }

        @Override
        public void onClick(View v) {
            // Once the activity has been collected, the tap is ignored rather than starting
            // anything.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            Intent i = new Intent();
            ListItem item = list.at(position);
            // Each case picks the destination activity and the extras that activity is given.
            switch (item.type()) {
                case ListItem.TYPE_CATEGORY:
                    i.setClass(activityRef.get(), CategoryVideoListActivity.class);
                    i.putExtra("key_category", item.asCategory());
                    break;
                case ListItem.TYPE_VIDEO:
                    i.setClass(activityRef.get(), VideoPlayListActivity.class);
                    ArrayList<Video> videos = new ArrayList<>();
                    // Example: for items [category, video, collection, video] and position 3, the
                    // two non-video items before it each subtract one, giving index 1. That index
                    // points at the clicked video in the two-element list.
                    int currentVideoIndex = position;
                    int count = list.count();
                    // collect only the videos and shift the clicked index past skipped non-video items
                    for (int n = 0; n < count; n++) {
                        ListItem videoListItem = list.at(n);
                        if (videoListItem.type() == ListItem.TYPE_VIDEO) {
                            videos.add(videoListItem.asVideo());
                        } else if (n < position) {
                            currentVideoIndex--;
                        }
                    }
                    i.putExtra("KEY_VIDEO_LIST", videos);
                    i.putExtra("KEY_VIDEO_CUR_POSITION", currentVideoIndex);
                    i.putExtra("KEY_VIDEO_FROM", from);
                    break;
                case ListItem.TYPE_COLLECTION:
                    i.setClass(activityRef.get(), VideoPlayListActivity.class);
                    Collection collection = item.asCollection();
                    i.putExtra("KEY_VIDEO_LIST", collection.getVideos());
                    // The index is cast to int, so the extra is stored as an int, the same type as
                    // in the video case.
                    i.putExtra("KEY_VIDEO_CUR_POSITION", (int) collection.getVideoIndex());
                    i.putExtra("KEY_VIDEO_COLLECTION_ID", collection.getId());
                    // Only collections pass the collection id and the background string on to the
                    // play-list screen.
                    i.putExtra("KEY_VIDEO_BACKGROUND", background);
                    i.putExtra("KEY_VIDEO_FROM", from);
                    break;
            }
            activityRef.get().startActivity(i);

        }
    }

    private static class CategoryViewHolder extends AdHolderFactory.BaseAdHolder {

        private TextView nameView;
        private ImageView iconView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = ViewFinder.find(itemView, R.id.category_name);
            iconView = ViewFinder.find(itemView, R.id.category_image);
        }


        @Override
        public void bindList(Activity activity, AnyList list, int position, String itemCardColor, String background, long from) {
            Category category = list.at(position).asCategory();
            nameView.setText(category.getName());
            AppUtils.loadImage(activity, iconView, category.getIcon(), R.drawable.kids_icon);
            itemView.setOnClickListener(new ItemClickListener(activity, list, position, background, from));
        }
    }

    /**
     * One class serves both videos and collections. The type is fixed when the holder is created,
     * so the white title colour set in the constructor stays for every rebind of that holder.
     */
    private class VideoViewHolder extends AdHolderFactory.BaseAdHolder {
        private MyImageView imageView;
        private TextView titleView;
        private View recentView;

        public VideoViewHolder(View itemView, int videoType) {
            super(itemView);
            titleView = ViewFinder.find(itemView, R.id.video_item_title);
            imageView = ViewFinder.find(itemView, R.id.video_item_image);
            recentView = ViewFinder.find(itemView, R.id.recent);
            //如果是专题，用白色字
            if (videoType == ListItem.TYPE_COLLECTION) {
                titleView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
            }
        }

        @Override
        public void setCardColors(Context context, String itemCardColor) {
            // A null or empty colour leaves the card's layout colours as they are. Any other value
            // must be a format that Color.parseColor accepts, such as #RRGGBB, or it throws
            // IllegalArgumentException.
            if (!TextUtils.isEmpty(itemCardColor)) {
                int color = Color.parseColor(itemCardColor);
                ((CardView) itemView).setCardBackgroundColor(color);

                RoundedColorDrawable bd = new RoundedColorDrawable(color);
                bd.mutate();
                float radius = DimensionUtils.dpToPx(itemView.getContext(), 10);
                // only the bottom-left corner is rounded
                bd.setRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});

                // The recent badge takes the card's colour, so it matches the card at that corner.
                recentView.setBackground(bd);
            }
        }

        @Override
        public void bindList(Activity activity, AnyList list, int position, String itemCardColor, String background, long from) {
            ListItem listItem = list.at(position);

            // Any other item type binds nothing here, so the views keep whatever an earlier bind
            // left in them.
            switch (listItem.type()) {
                case ListItem.TYPE_VIDEO:
                    Video video = listItem.asVideo();
                    imageView.loadImage(video.getPreview(), 8);
                    titleView.setText(video.getTitle());
                    break;
                case ListItem.TYPE_COLLECTION:
                    Collection collection = listItem.asCollection();
                    imageView.loadImage(collection.getPreview(), 8);
                    titleView.setText(collection.getTitle());
                    // Visibility is set on every collection bind, so a recycled holder never keeps
                    // the badge state of a different collection.
                    recentView.setVisibility(collection.getRecent() ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }


            // A new listener is made on each bind, so a recycled holder always navigates for the
            // position it now shows.
            itemView.setOnClickListener(new ItemClickListener(activity, list, position, background, from));

        }
    }

}
