/*
 * Shows, for a vote passed as the serializable "voteInfo" extra, each option's title, a percentage
 * bar and a grid of the users who chose it, and opens a user's profile when a member in a grid is
 * tapped. setupView maps each option, by its number 1 to 4, onto one of four fixed slots in the
 * layout. For each slot it adds a VoteProgressView through setupProgressView and defers filling
 * the slot's grid until that grid's first layout. setupMemberGV then gives a VoteMemberAdapter the
 * grid's measured width and routes item clicks to onItemClick, which reads the user id from the
 * tapped item.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.common.ui.BaseActivity;
import com.calrafen.R;
import com.calrafen.disconver.adapter.VoteMemberAdapter;
import com.calrafen.disconver.entity.VoteInfo;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.KeyValueObject;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.VoteProgressView;

import org.apache.log4j.Logger;

/**
 * 投票人数
 */
public class VoteUserActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Records the failures caught when a tapped member cannot be opened.
     */
    private final Logger mLogger = Logger.getLogger(this.getClass());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_user);
        findViewById(R.id.iv_back).setOnClickListener(this);
        VoteInfo voteInfo = (VoteInfo) getIntent().getSerializableExtra("voteInfo");
        mHandler = new ActivityHandler(this, null);
        setupView(voteInfo);
    }

    private void setupView(final VoteInfo voteInfo) {
        // Each option is placed by its number, not its list index, so options can arrive in any
        // order; numbers outside 1 to 4 match no slot and are skipped, and a repeated number adds
        // a second bar to the same slot.
        for (int i = 0; i < voteInfo.votes.size(); i++) {
            final VoteInfo.SubVoteInfo info = voteInfo.votes.get(i);
            switch (info.number) {
                case 1:
                    // Only slots that have an option are made visible here.
                    findViewById(R.id.layout_option1).setVisibility(View.VISIBLE);
                    LinearLayout layoutVoteProgress1 = (LinearLayout) findViewById(R.id.layout_vote_progress1);
                    VoteProgressView progressView1 = new VoteProgressView(this);
                    layoutVoteProgress1.addView(progressView1);
                    // Slot 1 uses text size 15 with its own colour and progress drawable; the
                    // other three slots differ only in these resources and their view ids.
                    setupProgressView(progressView1,15,R.color.progress1,R.drawable.progress1,info);
                    final GridViewInScollView gv1 = (GridViewInScollView) findViewById(R.id.gv1);
                    gv1.setTag(1);
                    // The grid is filled on its first global layout because its width is only
                    // known after layout, and setupMemberGV passes that width to the adapter.
                    ViewTreeObserver observer1 = gv1.getViewTreeObserver();
                    if (observer1 != null) {
                        observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                setupMemberGV(gv1, info);
                                // The listener removes itself, so the adapter is built once and
                                // later layouts do not replace it.
                                ViewTreeObserver observer = gv1.getViewTreeObserver();
                                if (observer != null) {
                                    observer.removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }
                    break;
                case 2:
                    // Slot 2 repeats the slot 1 steps with its own layouts, grid and resources.
                    findViewById(R.id.layout_option2).setVisibility(View.VISIBLE);
                    LinearLayout layoutVoteProgress2 = (LinearLayout) findViewById(R.id.layout_vote_progress2);
                    VoteProgressView progressView2 = new VoteProgressView(this);
                    layoutVoteProgress2.addView(progressView2);
                    setupProgressView(progressView2,15,R.color.progress2,R.drawable.progress2,info);
                    final GridViewInScollView gv2 = (GridViewInScollView) findViewById(R.id.gv2);
                    gv2.setTag(2);
                    ViewTreeObserver observer2 = gv2.getViewTreeObserver();
                    if (observer2 != null) {
                        observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                setupMemberGV(gv2, info);
                                ViewTreeObserver observer = gv2.getViewTreeObserver();
                                if (observer != null) {
                                    observer.removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }
                    break;
                case 3:
                    // Slot 3 repeats the same steps with its own views and resources.
                    findViewById(R.id.layout_option3).setVisibility(View.VISIBLE);
                    LinearLayout layoutVoteProgress3 = (LinearLayout) findViewById(R.id.layout_vote_progress3);
                    VoteProgressView progressView3 = new VoteProgressView(this);
                    layoutVoteProgress3.addView(progressView3);
                    setupProgressView(progressView3,15,R.color.progress3,R.drawable.progress3,info);
                    final GridViewInScollView gv3 = (GridViewInScollView) findViewById(R.id.gv3);
                    gv3.setTag(3);
                    ViewTreeObserver observer3 = gv3.getViewTreeObserver();
                    if (observer3 != null) {
                        observer3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                setupMemberGV(gv3, info);
                                ViewTreeObserver observer = gv3.getViewTreeObserver();
                                if (observer != null) {
                                    observer.removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }
                    break;
                case 4:
                    // Slot 4 repeats the same steps with its own views and resources.
                    findViewById(R.id.layout_option4).setVisibility(View.VISIBLE);
                    LinearLayout layoutVoteProgress4 = (LinearLayout) findViewById(R.id.layout_vote_progress4);
                    VoteProgressView progressView4 = new VoteProgressView(this);
                    layoutVoteProgress4.addView(progressView4);
                    setupProgressView(progressView4,15,R.color.progress4,R.drawable.progress4,info);
                    final GridViewInScollView gv4 = (GridViewInScollView) findViewById(R.id.gv4);
                    gv4.setTag(4);
                    ViewTreeObserver observer4 = gv4.getViewTreeObserver();
                    if (observer4 != null) {
                        observer4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                setupMemberGV(gv4, info);
                                ViewTreeObserver observer = gv4.getViewTreeObserver();
                                if (observer != null) {
                                    observer.removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setupProgressView(VoteProgressView progressView, int textSize, int textColorResId,
    int progressDrawableResId, VoteInfo.SubVoteInfo info) {
        // Every bar has the same 400 by 20 size; the option text becomes the title and the
        // option's percent is handed over as the bar's maximum progress.
        progressView.setProgressBarSize(400,20);
        progressView.setTitle(info.info);
        // Colour and drawable arrive as resource ids and are resolved here, so callers pass R
        // values, not resolved objects.
        progressView.setTextSizeAndColor(textSize, getResources().getColor(textColorResId));
        progressView.setProgressDrawable(getResources().getDrawable(progressDrawableResId));
        progressView.setMaxProgress(info.percent);
    }

    private void setupMemberGV(GridViewInScollView gridView, VoteInfo.SubVoteInfo info) {
        // Runs inside the layout listener, so getWidth returns the measured width rather than 0.
        gridView.setHaveScrollbar(false);
        // All grids share this activity as their click listener; onItemClick tells them apart by
        // reading the tapped grid's own adapter.
        gridView.setOnItemClickListener(this);
        VoteMemberAdapter memberAdapter = new VoteMemberAdapter(this);
        memberAdapter.setGridViewWidth(gridView.getWidth());
        memberAdapter.setData(info.getUserList());
        gridView.setAdapter(memberAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The parent is the grid that was tapped, so its adapter holds only that option's
            // users.
            GridView gv = (GridView) parent;
            VoteMemberAdapter memberAdapter = (VoteMemberAdapter) gv.getAdapter();
            KeyValueObject keyValueObject = memberAdapter.getItem(position);
            // The item key is parsed as the user id, so a key "1024" opens UserInfoActivity with
            // userId 1024; a key that is not a number throws NumberFormatException, which, like
            // any other failure here, shows a toast and is logged instead of opening the profile.
            long userId = Long.parseLong(keyValueObject.key);
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        } catch (Exception e) {
            showToast(R.string.failed_load_user);
            mLogger.error(e.getMessage(),e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click that arrives here closes the
        // screen.
        finish();
    }
}
