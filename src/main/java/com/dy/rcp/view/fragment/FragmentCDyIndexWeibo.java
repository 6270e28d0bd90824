/*
 * Contains only CourseWeiboHandler, a Handler on the main Looper that leaves all message handling
 * to the caller's Callback.
 */
package com.dy.rcp.view.fragment;

import android.os.Handler;
import android.os.Looper;

/**
 * 旧版课程动态的“微博”页不在本版中，只留下它的Handler类型：RCPApp保存最近登记的CourseWeiboHandler，
 * 别的界面从RCPApp取出它发消息，消息由登记时传入的Callback在主线程处理。
 */
public class FragmentCDyIndexWeibo {

    public static class CourseWeiboHandler extends Handler {
        public CourseWeiboHandler(Handler.Callback callback) {
            super(Looper.getMainLooper(), callback);
        }
    }
}
