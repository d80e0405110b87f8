/*
 * Hosts a single TimelineFragment that fills the screen, filtered by one of the userid, tags or
 * courseid intent extras. The fragment sits in a FrameLayout whose id, 273, is also used to find
 * and add it. Results from launched activities and the right-button refresh are passed to the
 * fragment only while it is visible. The refresh applies only when a course id was supplied.
 */
package com.solrenor.brother.ui.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseTitleActivity;

public class TimeLineListActivity extends BaseTitleActivity {
    FrameLayout container;
    TimelineFragment timeLineFragment;
    int userId;
    String tags;
    String courseId;

    /**
     * Forwards results to the fragment, so it can apply posts returned from screens it opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(timeLineFragment != null && timeLineFragment.isVisible()){
            timeLineFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableTranslucentStatusBar();
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        // A missing userid gives 0, which onStart treats as "no user filter".
        userId=getIntent().getIntExtra("userid",0);
        tags=getIntent().getStringExtra("tags");
        courseId=getIntent().getStringExtra("courseid");
    }

    @Override
    protected void onStart() {
        // The fragment is created once and takes one filter in priority order: user id, then tag,
        // then course id. One restored after recreation has lost its filter, so it is set again
        // before super.onStart creates the fragment's view.
        if(timeLineFragment==null){
            timeLineFragment=(TimelineFragment)getSupportFragmentManager().findFragmentById(273);
            if(timeLineFragment==null){
                timeLineFragment=new TimelineFragment();
            }
            if(userId>0){
                timeLineFragment.userId=userId;
            }else if(!StringUtils.isEmpty(tags)){
                timeLineFragment.tag=tags;
            }else if(!StringUtils.isEmpty(courseId)){
                timeLineFragment.courseId =courseId;
            }
        }
        super.onStart();
        // A fragment that is not yet added is added into container 273, and one that is added but
        // hidden is shown again.
        if(!timeLineFragment.isAdded()){
            getSupportFragmentManager().beginTransaction().add(273,timeLineFragment).show(timeLineFragment).commitAllowingStateLoss();
        }else if(!timeLineFragment.isVisible()){
            getSupportFragmentManager().beginTransaction().show(timeLineFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected View createContentView() {
        // The id must match the 273 used in onStart for findFragmentById and add.
        container=new FrameLayout(this);
        container.setId(273);
        return container;
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
        // Refresh runs only in course mode; without a course id the button does nothing.
        if(StringUtils.isEmpty(courseId))return ;
        if(timeLineFragment != null && timeLineFragment.isVisible()){
            timeLineFragment.onRefresh();
        }
    }
}
