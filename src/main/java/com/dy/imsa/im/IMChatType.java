/*
 * Defines the row-kind codes and the row holders for a chat message list, plus helpers that parse
 * a message's raw content bytes. Each holder subclass has a static get. It inflates the holder's
 * layout only when no view is passed in, tags the view with a new holder and returns it; a
 * passed-in view comes back untouched. Callers therefore read the holder back with getTag and must
 * pass in only views that were inflated for the same kind of row. ViewHolder2Message sends touches
 * on the message text to a URL span listener first and on to the surrounding content layout
 * otherwise. getFInfo and getITNotify decode the bytes as JSON and return null on a syntax error.
 */
package com.dy.imsa.im;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.bean.ITNotify;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.ui.support.textspan.CustomUrlOnTouchListener;
import com.dy.imsa.util.DateUtil;
import com.aldeza.util.GsonUtil;
import com.dy.imsa.view.DefaultImageView;
import com.dy.imsa.view.RoundedCornerLayout;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.view.ImageView;

public class IMChatType {


    /**
     * Row-kind codes. Within this class only IT_MY is read, to choose the own-message layout in
     * ViewHolder2Message.get.
     */
    public static final int IT_OTHER = 0;
    public static final int IT_MY = 1;
    public static final int IT_TIME = 2;
    public static final int IT_NOTIFY = 3;
    public static final int SRV_NOTIFY = 4;
    public static final int IT_NEW_MEMBER = 5;
    public static final int IT_TV_NOTIFY = 6;
    public static final int IT_ASK_TIP= 7;
    public static final int IT_HIDE = 8;

    /**
     * Decodes msg.c with the default charset and parses it as FInfo. It returns null on a JSON
     * syntax error; other failures, such as a null c, are not caught and propagate.
     */
    public static FInfo getFInfo(ImDb.MsgG msg) {
        FInfo fInfo = null;
        try {
            String json = new String(msg.c);
            fInfo = FInfo.fromJson(json);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return fInfo;
    }

    /**
     * Same as getFInfo, but parses into ITNotify with the shared Gson instance; it returns null on
     * a JSON syntax error.
     */
    public static ITNotify getITNotify(ImDb.MsgG msg) {
        ITNotify notify = null;
        try {
            String json = new String(msg.c);
            notify = GsonUtil.getInstance().fromJson(json, ITNotify.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return notify;
    }

    /**
     * Scans in order for the first message whose i equals m.i and returns its index, or -1 if none
     * matches. For example, with ids [a, b, c] and m.i = b it returns 1. Any exception, such as a
     * null i on an element, ends the scan and returns -1, even if a later element would match.
     */
    public static int findSameMsg(List<ImDb.MsgG> msgs, ImDb.MsgG m) {
        int exPosition = -1;
        for (int i = 0; i < msgs.size(); i++) {
            try {
                ImDb.MsgG msg = msgs.get(i);
                if (!msg.i.equals(m.i)) continue;
                exPosition = i;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return exPosition;
    }

    /**
     * Keeps the row's root view so subclasses can look up its children; msg is never set in this
     * class.
     */
    static class ViewHolder {

        public ViewHolder(View parent) {
            mParent = parent;
        }


        public View findViewById(@IdRes int id) {
            return mParent.findViewById(id);
        }

        ImDb.MsgG msg;
        public View mParent;
    }

    /**
     * A single holder looks up the text, image, file, course recommendation, course Q&A and voice
     * views together. Any id missing from the inflated layout leaves that field null.
     */
    static class ViewHolder2Message extends ViewHolder {
        public ViewHolder2Message(View parent) {
            super(parent);
            this.portrait = (DefaultImageView) findViewById(R.id.msl_chat_item_msg_portrait_iv);
            this.name = (TextView) findViewById(R.id.msl_chat_item_msg_name);
            this.content = (TextView) findViewById(R.id.msl_chat_item_msg_content);
            this.photo = (android.widget.ImageView) findViewById(R.id.msl_chat_item_msg_img_iv);
            this.status = (android.widget.ImageView) findViewById(R.id.msl_chat_item_msg_status);
            this.imgShade = findViewById(R.id.msl_chat_item_msg_img_shade);
            this.progress = (ProgressBar) findViewById(R.id.msl_chat_item_msg_progressbar);
            this.contentLayout = findViewById(R.id.msl_chat_item_msg_content_layout);
            this.imgLayout = findViewById(R.id.msl_chat_item_msg_img_layout);
            this.imgRate = (TextView) findViewById(R.id.msl_chat_item_msg_img_rate);
            this.imgRCLayout = (RoundedCornerLayout) findViewById(R.id.msl_chat_item_msg_img_rc_layout);

            this.fileLayout = findViewById(R.id.msl_chat_item_msg_file_layout);
            this.fileName = (TextView) findViewById(R.id.msl_chat_item_msg_file_name);
            this.fileSize = (TextView) findViewById(R.id.msl_chat_item_msg_file_size);
            this.fileStatus = (TextView) findViewById(R.id.msl_chat_item_msg_file_status);
            this.fileIcon = (android.widget.ImageView) findViewById(R.id.msl_chat_item_msg_file_icon);
            this.fileProgress = (ProgressBar) findViewById(R.id.msl_chat_item_msg_file_progressbar);

            this.courseName = (TextView)findViewById(R.id.course_recommend_course_name);
            this.coursePrice = (TextView)findViewById(R.id.course_recommend_course_price);
            this.courseTeacherName = (TextView)findViewById(R.id.course_recommend_teacher_name);
            this.courseCover = (ImageView)findViewById(R.id.course_recommend_course_iv);
            this.courseRecommendLayout = findViewById(R.id.msl_chat_item_msg_course_recommend_layout);

            this.courseQuestion = (TextView)findViewById(R.id.course_question);
            this.courseAnswer = (TextView)findViewById(R.id.course_answer);
            this.courseQALayout = findViewById(R.id.msl_chat_item_msg_course_qa_layout);

            this.voiceLayout = findViewById(R.id.msl_chat_item_msg_voice);
            this.voiceIcon = (android.widget.ImageView)findViewById(R.id.ic_record);
            this.voiceDuration = (TextView)findViewById(R.id.tv_record_duration);

            this.tvLab = findViewById(R.id.tvLab);
            // Set at construction, so each holder's content view routes its touches through that
            // holder's cached listener.
            content.setOnTouchListener(getOnContentTouchListener());
        }

        DefaultImageView portrait;
        TextView name;
        TextView content;
        View imgLayout;
        View fileLayout;
        android.widget.ImageView photo;
        View imgShade;
        ProgressBar progress;
        TextView imgRate;
        android.widget.ImageView status;
        View contentLayout;
        RoundedCornerLayout imgRCLayout;

        TextView fileName;
        TextView fileSize;
        TextView fileStatus;
        android.widget.ImageView fileIcon;
        ProgressBar fileProgress;

        TextView courseName;
        TextView coursePrice;
        TextView courseTeacherName;
        ImageView courseCover;
        View courseRecommendLayout;

        TextView courseQuestion;
        TextView courseAnswer;
        View courseQALayout;

        View voiceLayout;
        android.widget.ImageView voiceIcon;
        TextView voiceDuration;

        View tvLab;


        /**
         * it chooses a layout only when inflating. A passed-in view keeps the layout it was built
         * with, so a view built for IT_MY must not be passed in for another kind of row.
         */
        public static View get(Context ctx, View view, int it) {
            if (view == null) {

                if (it == IT_MY) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_msg_my, null);
                } else {
                    view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_msg_other, null);
                }
                ViewHolder2Message holder = new ViewHolder2Message(view);
                view.setTag(holder);
            }

            return view;
        }

        private View.OnTouchListener onContentTouchListener;
        private CustomUrlOnTouchListener customUrlOnTouchListener;

        /**
         * Built once per holder and then cached. On the content view, a touch the URL listener
         * does not consume is replayed on contentLayout; touches on any other view go straight to
         * contentLayout. Returning false leaves the event unconsumed, so the touched view still
         * runs its own handling.
         */
        public View.OnTouchListener getOnContentTouchListener() {
            if (onContentTouchListener == null) {
                onContentTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (v.getId() == R.id.msl_chat_item_msg_content) {
                            if (!getCustomUrlOnTouchListener().onTouch(v, event)) {
                                // 当用户没有点击到content上的url，则需要将事件传给contentLayout
                                contentLayout.onTouchEvent(event);
                            }
                        } else {
                            // 其它view直接传递
                            contentLayout.onTouchEvent(event);
                        }

                        return false;
                    }
                };
            }
            return onContentTouchListener;
        }

        /**
         * Created lazily, one per holder, and kept for later touches.
         */
        public CustomUrlOnTouchListener getCustomUrlOnTouchListener() {
            if (customUrlOnTouchListener == null) {
                customUrlOnTouchListener = new CustomUrlOnTouchListener();
            }
            return customUrlOnTouchListener;
        }
    }

    static class ViewHolder2Tip extends ViewHolder {
        public ViewHolder2Tip(View parent) {
            super(parent);
            tip = (TextView) findViewById(R.id.msl_chat_item_tip);
        }

        TextView tip;

        public static View get(Context ctx, View view) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_tip, null);
                ViewHolder2Tip holder = new ViewHolder2Tip(view);
                view.setTag(holder);
            }
            return view;
        }
    }

    static class ViewHolder2WarningTip extends ViewHolder {
        public ViewHolder2WarningTip(View parent) {
            super(parent);
            tip = (TextView) findViewById(R.id.msl_chat_item_warning_tip);
        }

        TextView tip;

        /**
         * Unlike the other get methods, this one inflates against parent without attaching to it,
         * so the params on the layout root are kept.
         */
        public static View get(Context ctx, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_warning_tip, parent, false);
                ViewHolder2WarningTip holder = new ViewHolder2WarningTip(view);
                view.setTag(holder);
            }
            return view;
        }
    }

    static class ViewHolder2Time extends ViewHolder {
        public ViewHolder2Time(View parent) {
            super(parent);
            msgTime = (TextView) findViewById(R.id.msl_chat_item_time);
        }

        TextView msgTime;

        public static View get(Context ctx, View view) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_time, null);
                ViewHolder2Time holder = new ViewHolder2Time(view);
                view.setTag(holder);
            }
            return view;
        }
    }

    static class ViewHolder2SRVNotify extends ViewHolder {
        public ViewHolder2SRVNotify(View parent) {
            super(parent);
            content = (TextView) findViewById(R.id.msl_chat_item_notify_content);
            sendPerson = (TextView) findViewById(R.id.msl_chat_item_notify_send_person);
            receivePerson = (TextView) findViewById(R.id.receive_person_name);
            time = (TextView) findViewById(R.id.msl_chat_item_notify_timestamp);
            title = (TextView) findViewById(R.id.msl_chat_item_notify_title);
        }

        TextView time;
        TextView title;
        TextView sendPerson;
        TextView receivePerson;
        TextView content;

        /**
         * Inflates the notify layout and looks up its title, time, sender, receiver and content
         * views.
         */
        public static View get(Context ctx, View view) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_notify, null);
                ViewHolder2SRVNotify holder = new ViewHolder2SRVNotify(view);
                view.setTag(holder);
            }
            return view;
        }
    }

    static class ViewHolder2TVNotify extends ViewHolder {
        public ViewHolder2TVNotify(View parent) {
            super(parent);
            title = (TextView) findViewById(R.id.tv_title);
            subtitle = (TextView) findViewById(R.id.tv_subtitle);
            compere = (TextView) findViewById(R.id.tv_compere);
            duration = (TextView) findViewById(R.id.tv_duration);
            desc = (TextView) findViewById(R.id.tv_desc);
            enterTV = (TextView) findViewById(R.id.tv_enter_tv);
            content = findViewById(R.id.ll_content);
            descSecondary = findViewById(R.id.ll_desc_secondary);
            enter = findViewById(R.id.ll_bottom);
        }

        TextView title;
        TextView subtitle;
        TextView compere;
        TextView duration;
        TextView desc;
        TextView enterTV;
        View content;
        View descSecondary;
        View enter;

        public static View get(Context ctx, View view) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_msg_tv_notify, null);
                ViewHolder2TVNotify holder = new ViewHolder2TVNotify(view);
                view.setTag(holder);
            }
            return view;
        }

        /**
         * Fills the TV notice row from courseTV. What it shows depends on whether the item is of
         * the start, forbidden or coming type, checked separately below.
         */
        public void bindHolder(CourseTV courseTV) {
            title.setText(courseTV.getSubjectName());
            subtitle.setText(courseTV.getCourseName());
            // Builds the start–stop text once and stores it on the CourseTV, so later binds of the
            // same object reuse the cached string.
            if(courseTV.getFormatTime() == null) {
                String start = DateUtil.getChinieseFormatDate(courseTV.getStartTime()), end = DateUtil.getChinieseFormatDate(courseTV.getStopTime());
                courseTV.setFormatTime("时间: " + start + " - " + end);
            }
            duration.setText(courseTV.getFormatTime());
            compere.setText("主讲人: " + courseTV.getUserName());
            // Only start-type items get the content label before the description; all others show
            // the bare description.
            if (courseTV.isStartTVType()) {
                desc.setText("内容: " + courseTV.getDescription());
            } else {
                desc.setText(courseTV.getDescription());
            }
            // The enter text is green only for coming-type items and gray for all others.
            if(courseTV.isComingTVType()) {
                enterTV.setTextColor(enterTV.getResources().getColor(R.color.green));
            } else  {
                enterTV.setTextColor(enterTV.getResources().getColor(R.color.font_gray2));
            }
            // Start-type items read "enter live room"; all others read "view course details".
            enterTV.setText(courseTV.isStartTVType() ? "进入直播室" : "查看课程详情");
            // Start-type items show both the secondary description and the enter bar, forbidden
            // items hide both, and every other item hides only the secondary description.
            if (courseTV.isStartTVType()) {
                descSecondary.setVisibility(View.VISIBLE);
                enter.setVisibility(View.VISIBLE);
            } else if(courseTV.isForbiddenTVType()) {
                descSecondary.setVisibility(View.GONE);
                enter.setVisibility(View.GONE);
            } else {
                descSecondary.setVisibility(View.GONE);
                enter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The hidden-row layout is inflated, but no child views are looked up.
     */
    static class ViewHolder2ITHide extends ViewHolder {
        public ViewHolder2ITHide (View parent) {
            super(parent);
        }

        public static View get(Context ctx, View view) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_msg_hide, null);
                ViewHolder2ITHide holder = new ViewHolder2ITHide(view);
                view.setTag(holder);
            }
            return view;
        }
    }

    /**
     * Holds the views of the friend-notification layout: the content area, the name, content and
     * verify texts, the avatar and two buttons.
     */
    static class ViewHolder2ITNotify extends ViewHolder {
        public ViewHolder2ITNotify(View parent) {
            super(parent);
            contentLayout = findViewById(R.id.msl_chat_item_itnotify_content_layout);
            name = (TextView) findViewById(R.id.msl_chat_item_name_tv);
            content = (TextView) findViewById(R.id.msl_chat_item_content_tv);
            verify = (TextView) findViewById(R.id.msl_chat_item_verify_tv);
            portrait = (ImageView) findViewById(R.id.msl_chat_item_my_avatar);
            button1 = (Button) findViewById(R.id.msl_chat_item_btn_1);
            button2 = (Button) findViewById(R.id.msl_chat_item_btn_2);
        }

        View contentLayout;
        TextView name;
        TextView content;
        TextView verify;
        ImageView portrait;
        Button button1;
        Button button2;

        public static View get(Context ctx, View view) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_item_notify_for_friend, null);
                ViewHolder2ITNotify holder = new ViewHolder2ITNotify(view);
                view.setTag(holder);
            }

            return view;
        }
    }

}
