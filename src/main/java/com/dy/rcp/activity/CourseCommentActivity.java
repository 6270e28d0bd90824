/*
 * Collects a course review (text, three star ratings, a good/middle/bad choice and optional
 * photos) and posts it for the course and topic ids passed in the launching Intent. onCreate reads
 * the extras and initView wires the widgets. The commit click checks the input and then either
 * submits at once or waits on PickPhotoWithUploadView, whose upload callback submits once
 * handlePhotos reports completion and isNeedToSend is set. submitToServer packs everything into
 * form pairs and posts them with submitComment as the callback, which reports the outcome,
 * dismisses loadingDialog and finishes the activity on success.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.PickPhotoWithUploadView;
import com.dy.rcp.view.RatingStar;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程评论写内容的界面
 */
public class CourseCommentActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private TextView tv_titlebar_title, tv_title, tv_commit;
	private EditText edt_content;
	private ImageView img_back;
	private org.cny.awf.view.ImageView img_title;
	private RadioGroup commentGroup;
	/**
	 * Matches the good radio choice, so an untouched group submits 3; onCheckedChanged maps good,
	 * middle and bad to 3, 2 and 1.
	 */
	private int score = 3;
	private LoadingDialog loadingDialog;
	private Logger logger = LoggerFactory.getLogger(getClass());
	private PickPhotoWithUploadView pick_photo_view;

	RatingStar courseDescStar;
	RatingStar courseServiceStar;
	RatingStar courseQualityStar;
	/**
	 * -1 means not yet rated; each counter changes only through its star widget's listener, and
	 * onClick refuses to submit while any of the three is still -1.
	 */
	int courseDescStarNum = -1;
	int courseServiceStarNum = -1;
	int courseQualityStarNum = -1;


	/**
	 * submitToServer adds one true entry per post, and the submitComment callbacks each remove the
	 * head entry behind a size check, so removal never hits an empty list.
	 */
	public List<Boolean> asyncDealList;

	private int commentTopicId;
	private String courseId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		// Stays false until commit is pressed, so photo uploads that finish earlier do not trigger
		// a submission from the upload callback.
		isNeedToSend = false;
		initView();

		Intent intent = getIntent();
		String[] pics = intent.getStringArrayExtra("img");
		commentTopicId = intent.getIntExtra("commentTopicId", -1);
		courseId = intent.getStringExtra("courseId");

		//数据异常
		if (commentTopicId == -1 || courseId == null || courseId.equals("")) {
			// finish() does not return from onCreate, so the setup below still runs for this
			// finishing activity.
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Only the first picture is shown, resized through ImageTools.MyCourseImageSize.
		if (pics != null && pics.length >= 1) {
			img_title.setUrl(ImageTools.MyCourseImageSize(pics[0]));
		}

		if (intent.getStringExtra("title") != null) {
			tv_title.setText(intent.getStringExtra("title"));
		} else {
			tv_title.setText("");
		}
		
		//记录尚未完成的提交请求
		asyncDealList = new ArrayList<Boolean>();
	}


	private boolean isNeedToSend;

	private void initView() {
		tv_titlebar_title = (TextView) findViewById(R.id.tittleBarText);
		tv_titlebar_title.setText("课程评价");

		img_back = (ImageView) findViewById(R.id.backImg);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);

		img_title = (org.cny.awf.view.ImageView) findViewById(R.id.comment_intput_title_img);
		tv_title = (TextView) findViewById(R.id.comment_intput_title);

		//评分控件
		courseDescStar = (RatingStar) findViewById(R.id.rs_course_desc);
		courseServiceStar = (RatingStar) findViewById(R.id.rs_course_service);
		courseQualityStar = (RatingStar) findViewById(R.id.rs_course_quality_);

		//初始化评分
		courseDescStar.setStarCount(0);
		courseServiceStar.setStarCount(0);
		courseQualityStar.setStarCount(0);

		//gap
		courseDescStar.setPaddingSize(30);
		courseServiceStar.setPaddingSize(30);
		courseQualityStar.setPaddingSize(30);

		//监听评分
		courseDescStar.setOnStarChangedListener(new RatingStar.OnStarChangedListener() {
			@Override
			public void onChange(RatingStar starWidget, int newStarNum) {
				courseDescStarNum = newStarNum;
			}
		});
		courseServiceStar.setOnStarChangedListener(new RatingStar.OnStarChangedListener() {
			@Override
			public void onChange(RatingStar starWidget, int newStarNum) {
				courseServiceStarNum = newStarNum;
			}
		});
		courseQualityStar.setOnStarChangedListener(new RatingStar.OnStarChangedListener() {
			@Override
			public void onChange(RatingStar starWidget, int newStarNum) {
				courseQualityStarNum = newStarNum;
			}
		});


		commentGroup = (RadioGroup) findViewById(R.id.comment_select_group);
		commentGroup.setOnCheckedChangeListener(this);

		edt_content = (EditText) findViewById(R.id.comment_content);

		tv_commit = (TextView) findViewById(R.id.sub_comment);
		tv_commit.setOnClickListener(this);

		pick_photo_view = (PickPhotoWithUploadView) findViewById(R.id.pick_photo_view);
		pick_photo_view.setCallBack(new PickPhotoWithUploadView.UploadPhotosCallBack() {

			@Override
			public void onSuccess(List<String> urls) {
				// A true result means the photos are handled and the urls are joined with "|",
				// skipping empty ones, e.g. ["a", "", "b"] gives "a|b"; on false nothing is sent
				// from this call.
				boolean isFinish = pick_photo_view.handlePhotos();

				if (isFinish) {
					String imgs = "";
					for (int i = 0; i < urls.size(); i++) {
						if (urls.get(i).length() > 0) {

							if (i == urls.size() - 1) {
								imgs += urls.get(i);
							} else {
								imgs += urls.get(i) + "|";
							}
						}
					}

					if (isNeedToSend) {
						submitToServer(imgs, edt_content.getText().toString().trim());
					}
				}
			}

			@Override
			public void onFail() {
				// loadingDialog is created only once commit is pressed, and an upload can fail before.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtil.toastShort("抱歉，上传图片失败了~ 请重试");
			}
		});

	}


	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.backImg) {
			finish();
		} else if (vid == R.id.sub_comment) {
			String msg = edt_content.getText().toString().trim();
			if (msg.length() < 1) {
				ToastUtil.toastShort("评论内容不能为空");
			} else {


				//判断是否评分
				if (-1 == courseDescStarNum
						|| -1 == courseServiceStarNum
						|| -1 == courseQualityStarNum) {
					ToastUtil.toastShort("评分全部都不能为空");
				} else {

					//判断到底有没有 图片等待上传
					if (pick_photo_view.getPhotos() != null && pick_photo_view.getPhotos().size() == 0) {

						isNeedToSend = true;

						submitToServer("", msg);
					} else {
						// The dialog is made before handlePhotos so that onFail and submitComment
						// can dismiss it; submitToServer keeps it while it is showing instead of
						// creating another.
						loadingDialog = new LoadingDialog(this, "正在提交评价..", true);
						isNeedToSend = true;
						boolean isFinish = pick_photo_view.handlePhotos();

						// While uploads are pending nothing is posted here; the picker's onSuccess
						// callback submits once handlePhotos returns true, because isNeedToSend is
						// now set.
						if (isFinish) {
							String imgs = "";

							// Joined the same way as in the upload callback, skipping empty urls.
							if (pick_photo_view.getUploadQueueUrls() != null) {
								for (int i = 0; i < pick_photo_view.getUploadQueueUrls().size(); i++) {
									if (pick_photo_view.getUploadQueueUrls().get(i).length() > 0) {

										if (i == pick_photo_view.getUploadQueueUrls().size() - 1) {
											imgs += pick_photo_view.getUploadQueueUrls().get(i);
										} else {
											imgs += pick_photo_view.getUploadQueueUrls().get(i) + "|";
										}
									}
								}
							}
							submitToServer(imgs, msg);
						}
					}
				}


			}
		}
	}


	/**
	 * 客户端提交服务器的评价回调方法封装
	 */
	public HCallback.HCacheCallback submitComment = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase request, String cache, Throwable err) throws Exception {
			ToastUtil.toastShort("当前网络不可用，请检查");
			// submitToServer always leaves loadingDialog non-null before posting, so no null check
			// is needed here.
			loadingDialog.dismiss();


			if (asyncDealList.size() > 0) {
				asyncDealList.remove(0);
			}
		}


		@Override
		public void onSuccess(CBase request, HResp res, String data) throws Exception {
			try {


				logger.debug("comment url : {}", res.toString());

				JSONObject obj = new JSONObject(data);
				// A non-zero code is a rejected comment; the server's msg is appended to the toast
				// and the activity stays open for another try.
				if (obj.getInt("code") != 0) {
					ToastUtil.toastShort("评价失败" + obj.getString("msg"));

					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}

					return;
				} else {

					ToastUtil.toastShort("评价成功");
				}
			} catch (Exception e) {
				// A reply that is not JSON or lacks code or msg is a failed comment, not a sent one.
				ToastUtil.toastShort("评价失败");
				loadingDialog.dismiss();
				return;
			}

			// Reached only after a code-0 response; a non-zero code or an unreadable reply returns
			// early.
			loadingDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("haveComment", true);
			// After a code-0 reply the activity closes and returns the user to the previous
			// screen.
			CourseCommentActivity.this.finish();

			if (asyncDealList.size() > 0) {
				asyncDealList.remove(0);
			}
		}


		@Override
		public void onError(CBase request, Throwable err) throws Exception {
			super.onError(request, err);

			if (asyncDealList.size() > 0) {
				asyncDealList.remove(0);
			}
		}

		@Override
		public void onProcEnd(CBase request, HResp res, OutputStream stream) throws Exception {
			super.onProcEnd(request, res, stream);

			// Each of these callbacks drops an entry on its own; the size guard keeps removal from
			// throwing when another callback has already emptied the list.
			if (asyncDealList.size() > 0) {
				asyncDealList.remove(0);
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's current selection rather than checkedId; an id outside the three
		// choices leaves score unchanged.
		int checkedButtonId = group.getCheckedRadioButtonId();
		if (checkedButtonId == R.id.course_comment_listview_sel_good) {
			score = 3;
		} else if (checkedButtonId == R.id.course_comment_listview_sel_middle) {
			score = 2;
		} else if (checkedButtonId == R.id.course_comment_listview_sel_bad) {
			score = 1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards picker results so PickPhotoWithUploadView can take in the photos it asked for.
		pick_photo_view.handleResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * 提交评价到服务器
	 */
	private void submitToServer(String imgs, String msg) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("courseId", courseId));
		pairs.add(new BasicNameValuePair("topicId", String.valueOf(commentTopicId)));
		pairs.add(new BasicNameValuePair("msg", msg));

		// attrs is JSON text built by concatenation, with every value quoted as a string; e.g.
		// score 3, imgs "a|b" and stars 4, 5, 3 give
		// {"SCORE":"3","IMG":"a|b","DESC":"4","SERVICE":"5","QUALITY":"3"}.
		String attrs = "{\"SCORE\":\"" + score + "\",\"IMG\":\"" + imgs
				+ "\",\"DESC\":\"" + courseDescStarNum
				+ "\",\"SERVICE\":\"" + courseServiceStarNum
				+ "\",\"QUALITY\":\"" + courseQualityStarNum + "\"}";
		pairs.add(new BasicNameValuePair("attrs", attrs));

		// Reuses the dialog from the photo path while it is showing; the direct path has none yet,
		// so one is made here.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new LoadingDialog(this, "正在提交评价..", true);
		}

		// The entry is counted before the post so the callback's removal has an entry to match.
		asyncDealList.add(true);

		H.doPost(Config.submitCommentSrv(), pairs, submitComment);
	}

}
