/*
 * Shows two lists of discussion posts in a ViewPager, with two radio buttons as tabs, for one user
 * in one course or without a course. onCreate reads courseId and uid from the intent, binds views
 * and listeners, and builds the two FragmentDiscussInvitation pages. Only then does it set the
 * pager adapter, because the adapter reads listFragment. The radio buttons and the pager keep each
 * other in step: rb_reply maps to page 0 and rb_send to page 1. Activity results go to
 * fragmentSend, which the adapter keeps pointing at the fragment instance the pager shows.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentDiscussInvitation;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的圈子入口
 */
public class MyInvitationActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private static final String VALUE_COURSE_ID = "courseId";
    private static final String VALUE_TARGET_UID = "uid";
    ViewPager viewpager;
    RadioButton rb_reply;
    RadioButton rb_send;

    /**
     * 返回键视图
     */
    ImageView img_back;
    /**
     * 标题 文本视图
     */
    TextView tv_title;
    /**
     * 顶部布局
     */
    RelativeLayout rela_top_not;

    /**
     * 课程 id
     */
    private String courseId;
    /**
     * 对方UID;
     */
    private String targetUid;

    /**
     * 跳入标识
     */
    public static final int REQUEST_CODE = 22;

    /**
     * Holds the page order; indexes 0 and 1 match the rb_reply and rb_send tabs.
     */
    List<FragmentDiscussInvitation> listFragment;
    FragmentDiscussInvitation fragmentSend;
    FragmentDiscussInvitation fragmentReply;

    /**
     * Returns the live list, including the instances swapped in by instantiateItem.
     */
    public List<FragmentDiscussInvitation> getListFragment() {
        return listFragment;
    }

    public static final Intent getPostDetailJumpIntent(Context context, String courseId, String uid) {
        Intent intent = new Intent(context, MyInvitationActivity.class);
        intent.putExtra(VALUE_COURSE_ID, courseId);
        intent.putExtra(VALUE_TARGET_UID, uid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitation);
        // remoteData runs first because initView and init both branch on courseId.
        remoteData();
        initView();
        init();
        viewpager.setAdapter(new MPageAdapter(getSupportFragmentManager()));
    }

    private void remoteData() {
        courseId = getIntent().getStringExtra(VALUE_COURSE_ID);
        targetUid = getIntent().getStringExtra(VALUE_TARGET_UID);
    }

    /**
     * 初始化 Fragment 列表
     */
    private void init() {
        listFragment = new ArrayList<FragmentDiscussInvitation>();
        // With a course id, the pages come from the two factory methods and page 0 is
        // fragmentSend. Without one, page 0 is fragmentReply with type 1 and page 1 is
        // fragmentSend with type 2. An empty courseId counts as no course.
        if (courseId != null && !courseId.isEmpty()) {
            fragmentSend = FragmentDiscussInvitation.getMyPostFragment(courseId, targetUid);
            fragmentReply = FragmentDiscussInvitation.getMyPostReplyFragment(courseId, targetUid);
            listFragment.add(fragmentSend);
            listFragment.add(fragmentReply);
        } else {
            fragmentReply = new FragmentDiscussInvitation();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            fragmentReply.setArguments(bundle);
            fragmentSend = new FragmentDiscussInvitation();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("type", 2);
            fragmentSend.setArguments(bundle2);
            listFragment.add(fragmentReply);
            listFragment.add(fragmentSend);
        }
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        rb_reply = (RadioButton) findViewById(R.id.rb_reply);
        rb_send = (RadioButton) findViewById(R.id.rb_send);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rela_top_not = (RelativeLayout) findViewById(R.id.rela_top_not);
        viewpager.addOnPageChangeListener(new MPageViewChangeListener());
        rb_reply.setOnCheckedChangeListener(this);
        rb_send.setOnCheckedChangeListener(this);
        img_back.setOnClickListener(this);
        if (courseId != null && !courseId.isEmpty()) {
            // Course mode relabels the tabs; the uid check below overrides these labels when the
            // target is the logged-in user.
            rb_reply.setText("Ta的圈子");
            rb_send.setText("Ta回复的圈子");
            tv_title.setText("学习圈详情");
        }
        String curUid = Dysso.getUid();
        // A null targetUid never matches, so the earlier labels stay.
        if (targetUid != null && targetUid.equals(curUid)) {
            rb_reply.setText("我的圈子");
            rb_send.setText("我回复的圈子");
            tv_title.setText("学习圈详情");
        }
    }

    /**
     * V4包版本
     */
    class MPageAdapter extends FragmentPagerAdapter {

        public MPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
            // position yet.
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the manager may hand back a restored fragment instead of getItem's.
            FragmentDiscussInvitation f = (FragmentDiscussInvitation) super.instantiateItem(container, position);
            FragmentDiscussInvitation old = listFragment.get(position);
            // Comparing by identity with the old entry decides which field to update, so
            // fragmentSend and fragmentReply keep referring to the fragments the pager shows.
            if (old == fragmentSend) {
                fragmentSend = f;
            } else if (old == fragmentReply) {
                fragmentReply = f;
            }
            listFragment.set(position, f);
            return f;
        }
    }

    class MPageViewChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist, because both branches of init add exactly two
            // fragments.
            if (position == 1) {
                // setChecked fires onCheckedChanged, which calls setCurrentItem on the page
                // already selected, so the round trip stops there.
                rb_send.setChecked(true);
                rb_reply.setChecked(false);
            } else if (position == 0) {
                rb_send.setChecked(false);
                rb_reply.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.rb_send && isChecked) {
            viewpager.setCurrentItem(1);
            // Unchecking the other button fires this listener with isChecked false, which both
            // branches ignore.
            rb_send.setChecked(true);
            rb_reply.setChecked(false);
        } else if (id == R.id.rb_reply && isChecked) {
            viewpager.setCurrentItem(0);
            rb_reply.setChecked(true);
            rb_send.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only fragmentSend receives results; it is page 0 in course mode and page 1 otherwise.
        fragmentSend.onActivityResult(requestCode, resultCode, data);
    }
}
