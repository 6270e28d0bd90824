/*
 * Shows an exam's remaining time in a TextView, updated on each tick as HH:mm:ss. On expiry it
 * shows zeros, toasts that the exam has ended and submits the current paper.
 */
package com.dy.ebssdk.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.dy.ebssdk.doQuestion.upload.UploadAnswer;
import com.dy.ebssdk.newBean.Paper;
import com.dy.sdk.utils.CToastUtil;

import org.cny.awf.net.http.H;

public class CountDownTimerExam extends CountDownTimer {

	private TextView mTextView;
	
	public CountDownTimerExam(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		mTextView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String ctime = Tools.formatCountDownTime(millisUntilFinished, "HH:mm:ss");
		setExamRemainTime(ctime);
	}

	@Override
	public void onFinish() {
		String text = "00:00:00";
		setExamRemainTime(text);
		CToastUtil.toastLong(H.CTX, "考试结束");
		checkSubmitAllAnswers();
	}

	public void setExamRemainTime(String remainTime){
		// The view is made visible on every update, so it may start hidden.
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(remainTime);
	}

	/**
	 * 考试倒计时结束时 提交答卷
	 */
	private void checkSubmitAllAnswers(){
		// Uses whatever paper id Paper.PAPERID holds when the timer finishes.
		UploadAnswer.getInstance(Paper.PAPERID).submitPaper(true);
	}
}
