/*
 * Base for the app's screens: onCreate locks landscape orientation and inflates the layout that
 * the subclass returns from getLayoutId. Unless a subclass turns showTitleBar off, it also fills
 * the title text from getTitleText and wires the back view to onClick, which finishes the screen.
 */
package com.evlelor.video.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.evlelor.video.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected boolean mStopState;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        mStopState = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        if(showTitleBar()){
            ((TextView)ViewFinder.findView(this, R.id.activity_title)).setText(getTitleText());
            ViewFinder.findView(this, R.id.back).setOnClickListener(this);
        }
    }

    protected boolean showTitleBar(){
        return true;
    }

    protected String getTitleText(){
        return "";
    }

    /**
     * Called inside onCreate before any subclass code after super.onCreate runs, so it must not
     * rely on fields that the subclass sets later.
     */
    protected abstract int getLayoutId();

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
