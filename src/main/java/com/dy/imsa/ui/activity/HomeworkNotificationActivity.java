/*
 * Displays one homework notice passed in as a Serializable HomeworkMsg under the key homeworkMsg,
 * and finishes at once when it is absent. Sender, receiver, date and title are shown as given. The
 * content is parsed as HTML, turned into links by DataUtil.convertToUrl, and made tappable with a
 * link movement method.
 */
package com.dy.imsa.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.message.HomeworkMsg;
import com.dy.imsa.ui.support.DataUtil;
import com.dy.imsa.ui.support.textspan.LongClickableLinkMovementMethod;

public class HomeworkNotificationActivity extends BaseActivity {

    TextView mSender;
    TextView mReceiver;
    TextView mDate;
    TextView mTitle;
    TextView mContent;

    HomeworkMsg mHomeworkMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            mHomeworkMsg = (HomeworkMsg) getIntent().getSerializableExtra("homeworkMsg");
        }

        if (mHomeworkMsg == null) {
            finish();
            // Returning before setContentView keeps initData from touching a null message or
            // unbound views.
            return;
        }
        setContentView(R.layout.activity_homework_notification);
        initCustomTitle("作业通知");
        mSender = (TextView) findViewById(R.id.tv_sender);
        mReceiver = (TextView) findViewById(R.id.tv_receiver);
        mDate = (TextView) findViewById(R.id.tv_date);
        mTitle = (TextView) findViewById(R.id.tv_homework_title);
        mContent = (TextView) findViewById(R.id.tv_homework_content);

        initData();
    }

    private void initData() {
        mSender.setText(mHomeworkMsg.getSender());
        mReceiver.setText(mHomeworkMsg.getReceiver());
        mDate.setText(mHomeworkMsg.getFormatDate());
        mTitle.setText(mHomeworkMsg.getTitle());
        mContent.setText(DataUtil.convertToUrl(Html.fromHtml(mHomeworkMsg.getContent())));
        // Without a movement method the link spans would be drawn but would not respond to taps.
        mContent.setMovementMethod(LongClickableLinkMovementMethod.getInstance());
    }

}
