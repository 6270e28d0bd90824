/*
 * Puts one reply-type FragmentDiscussInvitation into the layout's container; the fragment does all
 * loading and paging of the messages.
 */
package com.dy.rcp.activity.circle;

import android.os.Bundle;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.view.fragment.FragmentDiscussInvitation;
import com.dy.rcpsdk.R;

/**
 * 学习圈的新消息：别人对我的帖子的回复和点赞（personMsg，服务器同时记为已读），
 * 由回复列表 FragmentDiscussInvitation 不带课程和用户时按 Config.getUsrMessage 分页读取
 */
public class CircleUnreadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcpfinish_activity_circle_unread);
        // Only on a fresh start. After a restore, the fragment manager already holds the restored
        // fragment, and replacing it would throw that fragment and its state away.
        if (savedInstanceState == null) {
            FragmentDiscussInvitation fragment = new FragmentDiscussInvitation();
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentDiscussInvitation.TYPE, FragmentDiscussInvitation.TYPE_REPLY);
            fragment.setArguments(bundle);
            // replace rather than add, so the container holds just this one fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.rcpfinish_fl_unread, fragment).commit();
        }
    }
}
