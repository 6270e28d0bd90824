/*
 * Small focusable popup offering up to three actions on a piece of content: copy its text, delete
 * it or report it. Call setData before show. show hides each action whose value is empty and hides
 * a divider when no action sits before it. It then places the popup centered horizontally above
 * the anchor. A click copies the trimmed text, forwards deletion to DelReplyCall or opens the
 * report screen with the stored id, then dismisses.
 */
package com.dy.rcp.view.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldeza.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.ReportActivity;
import com.dy.sso.util.Dysso;

public class CopyDelReportPopupWindow extends PopupWindow implements View.OnClickListener {
    private View mChildView;
    private Context mContext;
    private TextView mTvCopy;
    private TextView mTvDel;
    private TextView mTvReport;
    private View delLayout;
    private View reportLayout;
    private View delLine;
    private View reportLine;

    public CopyDelReportPopupWindow(Context context, View contentView, int width, int height) {
        // The true argument makes the popup focusable. The content view passed in is replaced by
        // the inflated layout below.
        super(contentView, width, height, true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        mContext = context;
        mChildView = LayoutInflater.from(mContext).inflate(R.layout.rcp_copy_report_del_layout, null, false);
        mTvCopy = (TextView) mChildView.findViewById(R.id.tvCopy);
        mTvDel = (TextView) mChildView.findViewById(R.id.tvDel);
        mTvReport = (TextView) mChildView.findViewById(R.id.tvReport);
        delLayout = mChildView.findViewById(R.id.delLayout);
        reportLayout = mChildView.findViewById(R.id.reportLayout);
        delLine = mChildView.findViewById(R.id.delLine);
        reportLine = mChildView.findViewById(R.id.reportLine);
        setContentView(mChildView);
        initListener();
    }

    private void initListener() {
        mTvCopy.setOnClickListener(this);
        mTvDel.setOnClickListener(this);
        mTvReport.setOnClickListener(this);
    }

    private String mCopyText;
    private String mDelIDText;
    private String mReportIDText;

    public void setData(String copyText, String delIDText, String reportIDText) {
        mCopyText = copyText;
        mDelIDText = delIDText;
        mReportIDText = reportIDText;
    }

    public void show(View anchor) {
        if (TextUtils.isEmpty(mCopyText)) {
            mTvCopy.setVisibility(View.GONE);
        } else {
            mTvCopy.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(mDelIDText)) {
            delLayout.setVisibility(View.GONE);
        } else {
            // The delete divider shows only when copy sits above it, so the popup never starts
            // with a line.
            if(mTvCopy.getVisibility()==View.GONE){
                delLine.setVisibility(View.GONE);
            }else{
                delLine.setVisibility(View.VISIBLE);
            }
            delLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(mReportIDText)) {
            reportLayout.setVisibility(View.GONE);
        } else {
            // The report divider shows only if copy or delete is visible before it.
            if(mTvCopy.getVisibility()==View.GONE&&delLayout.getVisibility()==View.GONE){
                reportLine.setVisibility(View.GONE);
            }else{
                reportLine.setVisibility(View.VISIBLE);
            }
            reportLayout.setVisibility(View.VISIBLE);
        }
        int offset = -(ScreenUtil.dip2px(anchor.getContext(), 40) + anchor.getMeasuredHeight());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x centers the popup on the anchor using getWidth, the width given to the constructor,
        // and y puts its top 40dp above the anchor's top. Example: an anchor at x 100, width 200,
        // with popup width 160 gives 100 + 100 - 80 = 120.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - getWidth() / 2, location[1] - ScreenUtil.dip2px(anchor.getContext(), 40));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvReport) {
            // Passes the current token, the stored report id and the fixed type discuss.
            mContext.startActivity(ReportActivity.getJumpIntent(Dysso.getToken(), mReportIDText, mContext,"discuss"));
        } else if (id == R.id.tvDel) {
            if (delReplyCall != null)
                delReplyCall.delReply();
        } else if (id == R.id.tvCopy) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copy is visible only for non-empty text, so mCopyText is non-null here; it is
            // trimmed before copying.
            cmb.setText(mCopyText.trim());
        }
        // Every branch, and any other id, ends by closing the popup.
        dismiss();
    }

    private DelReplyCall delReplyCall;

    public void setDelReplyCall(DelReplyCall delReplyCall) {
        this.delReplyCall = delReplyCall;
    }

    public interface DelReplyCall {
        void delReply();
    }
}
