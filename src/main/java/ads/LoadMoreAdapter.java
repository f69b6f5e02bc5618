/*
 * Supplies the view holder for the load-more row: createViewHolder inflates the load_more layout
 * into a LoadMoreHolder, which adds nothing to the base ad holder beyond binding that view.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlelor.video.R;

public class LoadMoreAdapter {
    private LoadMoreAdapter() {
    }

    public LoadMoreAdapter(AdHolderFactory.AdConfig config) {

    }

    public AdHolderFactory.BaseAdHolder createViewHolder(Context context, ViewGroup parent, boolean isCompact) {
        // The view is inflated with attachToRoot false, so parent only supplies layout params and
        // the caller attaches the view.
        return new LoadMoreHolder(LayoutInflater.from(context).inflate(R.layout.load_more, parent, false));
    }

    public class LoadMoreHolder extends LoadMoreBaseHolder {
        public LoadMoreHolder(View itemView) {
            super(itemView);
        }

    }


    public class LoadMoreBaseHolder extends AdHolderFactory.BaseAdHolder {

        public LoadMoreBaseHolder(View itemView) {
            super(itemView);
        }


    }
}
