/*
 * Shows the videos of one Category passed in the intent extra "key_category". It fills the header
 * with the back image, the name and the title colour, loads the category background on a worker
 * thread and posts it to the main thread, and hosts a CategoryVideoListFragment. After a state
 * restore it reuses the tagged fragment. The base title bar is off, so this screen wires its own
 * back button. If the extra is missing, it logs the problem and finishes before any view setup.
 */
package com.evlelor.video.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;
import com.evlelor.video.fragment.CategoryVideoListFragment;
import com.evlelor.video.nativelib.Analytics;
import com.evlelor.video.nativelib.Category;
import com.evlelor.video.util.AppUtils;
import com.evlelor.video.util.Logger;

public class CategoryVideoListActivity extends BaseActivity {

    private static final String logTag = CategoryVideoListActivity.class.getSimpleName();

    private CategoryVideoListFragment categoryFragment;
    private Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; if it is null, the base class still inflates the layout and
        // the screen then finishes below.
        category = getIntent().getParcelableExtra("key_category");
        super.onCreate(savedInstanceState);

        if(category == null){
            Logger.error(logTag, "mCategory is null, exit...");
            finish();
            return;
        }

        setupViews(savedInstanceState != null);
        setupFragment(savedInstanceState != null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only reached with a non-null category, because a finish() inside onCreate goes straight
        // to onDestroy without calling onResume.
        Analytics.get().logScreenCategory(category.getName());
    }

    @Override
    protected boolean showTitleBar(){
        return false;
    }

    private void setupViews(boolean isRestoreFromState){
        ImageView backView = (ImageView) ViewFinder.findView(this, R.id.back_view);
        AppUtils.loadImage(this, backView, category.getBack(), R.drawable.back);
        // Wired here because showTitleBar returns false, so BaseActivity skips the back view.
        ViewFinder.findView(this, R.id.back).setOnClickListener(this);
        TextView categoryName = (TextView) ViewFinder.findView(this, R.id.category_name);
        categoryName.setText(category.getName());
        String titleColor = category.getTitleColor();
        // A null or empty colour string falls back to the word_light resource; anything else goes
        // through Color.parseColor, which expects forms such as "#RRGGBB".
        categoryName.setTextColor(TextUtils.isEmpty(titleColor)? getResources().getColor(R.color.word_light):
                Color.parseColor(titleColor));

        // load the background bitmap off the main thread, then apply it on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until the bitmap is ready, which is why this runs on its own
                    // thread; MIN_VALUE for both sizes asks Glide for the original image size.
                    final Bitmap bitmap = Glide.with(CategoryVideoListActivity.this)
                            .load(category.getBackground()).asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the root view's background; if loading fails, the exception
                            // is only logged and the layout's own background stays.
                            ViewFinder.findView(CategoryVideoListActivity.this, R.id.root)
                                    .setBackground(new BitmapDrawable(CategoryVideoListActivity.this.getResources(), bitmap));
                        }
                    });

                } catch (Exception e) {
                    Logger.error(logTag, "load background error =>"+ e.toString());
                }

            }
        }).start();
    }

    private void setupFragment(boolean restore){
        FragmentManager fragmentManager = getFragmentManager();
        // After a restore, the FragmentManager has already re-attached the fragment under its
        // class-name tag, so looking it up first avoids adding a second copy.
        if(restore){
            try{
                categoryFragment = (CategoryVideoListFragment) fragmentManager.findFragmentByTag(CategoryVideoListFragment.class.getSimpleName());
            }catch (Exception e){
                Logger.error(logTag, "exception occur while restore fragment: " + e);
            }
        }
        // Also taken when the lookup found nothing or threw, so a fresh fragment is added under
        // the same tag.
        if(categoryFragment == null){
            // category fragment
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            categoryFragment = CategoryVideoListFragment.newInstance(category);
            transaction.add(R.id.fragment_container, categoryFragment, CategoryVideoListFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.category_video_list_layout;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
