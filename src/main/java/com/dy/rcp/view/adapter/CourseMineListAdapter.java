/*
 * Binds the user's enrolled courses into swipeable list rows, reusing each row's views through a
 * ViewHolder stored as the row's tag. getView inflates or reuses a row and stores its holder in
 * the shared viewHolder field. dealItemData then fills that holder from the CourseSearchResult at
 * the position, with the status checks and setViewEnable deciding which controls look and act
 * enabled. Click listeners read the row position or course id back from view tags set during
 * binding. They open live, study, detail or learning-trace screens, or an appraise dialog that is
 * created once and reused. A map keyed by course id picks the evaluate button text and pre-fills
 * that dialog.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.ui.activity.GuideStudyActivity;
import com.dy.rcp.activity.CourseLiveActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.AppraiseBean;
import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcp.bean.CourseStudyImpl;
import com.dy.rcp.bean.CourseTV;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.BottomDialogClickLister;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.BaseSwipListAdapter;
import com.dy.sdk.view.SendAppraiseDialog;
import com.dy.sdk.view.dialog.BottomDialog;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CourseMineListAdapter extends BaseSwipListAdapter {
	private static final String TAG = "CourseMineListAdapter";
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so getCount and getItem always reflect the caller's current
	 * list contents.
	 */
	private LinkedList<CourseSearchResult> courseMineList;// 我的课程Adapter数据
	private int courseType = 10;
	private GiveUpLearningClickListener listener;

	/**
	 * Status codes compared with getStatus(); only 300 and 400 change how a row looks, so any
	 * other value, including 100 and 500, renders as a normal row.
	 */
	public static final int STATUS_NORMAL = 100;// 正常课程
	public static final int STATUS_CLOSE = 300; // 已下架课程
	public static final int STATUS_FORBIDDEN = 400; // 已禁用课程
	public static final int STATUS_OFF = 500;
	
	/**
	 * Keyed by course id as returned by getId(); a missing key means no appraisal entry exists for
	 * that course.
	 */
	private HashMap<String, AppraiseBean.DataEntity.AppsEntity> appMap;// 评论
	/**
	 * Holder of the row most recently handled by getView; dealItemData and setViewEnable write
	 * into it, so they are only correct when called right after getView assigned it.
	 */
	ViewHolder viewHolder;
	/**
	 * Built on the first appraise request and reused for every row afterwards; setTargetId points
	 * it at the clicked course each time.
	 */
	SendAppraiseDialog appraiseDialog;

	public CourseMineListAdapter(Context context,
			LinkedList<CourseSearchResult> courseMineList, int courseType,
			GiveUpLearningClickListener listener,
			HashMap<String, AppraiseBean.DataEntity.AppsEntity> appMap) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.courseMineList = courseMineList;
		this.courseType = courseType;
		this.listener = listener;
		this.appMap = appMap;
		
	}

	@Override
	public int getCount() {
		return courseMineList.size();
	}

	@Override
	public CourseSearchResult getItem(int position) {
		return courseMineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners are attached only on first inflation; they read the position from tags
		// refreshed on every bind, so a recycled row acts on its new item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coursemine_item, null);
			viewHolder = new ViewHolder();
			viewHolder.detailName = (TextView) convertView.findViewById(R.id.coursemine_item_courseName);
			viewHolder.iv_coursemine_org_auth=(ImageView) convertView.findViewById(R.id.iv_coursemine_org_auth);
			viewHolder.detailImg = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.coursemine_item_mine_image_item);
			viewHolder.courseLabel = (TextView) convertView.findViewById(R.id.coursemine_item_mine_image_item_label);
			viewHolder.relStudyResult = (RelativeLayout) convertView.findViewById(R.id.lin_item_study_result);
			viewHolder.tv_course_score = (TextView) convertView.findViewById(R.id.tv_item_score);
			viewHolder.lin_learn_score = (LinearLayout) convertView.findViewById(R.id.lin_learn_score);
			viewHolder.tv_course_credit = (TextView) convertView.findViewById(R.id.tv_item_credit);
			viewHolder.courseMine_layout = (RelativeLayout) convertView.findViewById(R.id.coursemine_item_courseMine_layout);
			viewHolder.courseItem = (View) convertView.findViewById(R.id.course_item_layout);
			viewHolder.tv_learn_percent = (TextView) convertView.findViewById(R.id.tv_learn_percent);
			viewHolder.learntrace = (Button) convertView.findViewById(R.id.coursemine_item_button_learntrace);
			viewHolder.evaluate = (Button) convertView.findViewById(R.id.coursemine_item_button_evaluate);
			viewHolder.tvLayout = (View) convertView.findViewById(R.id.ll_tv_title);
			viewHolder.livingTV = (TextView) convertView.findViewById(R.id.tv_living);
			viewHolder.enterTV = (TextView) convertView.findViewById(R.id.tv_enter);
			
			viewHolder.lin_train = (LinearLayout) convertView.findViewById(R.id.lin_train_time);
			viewHolder.tv_train = (TextView) convertView.findViewById(R.id.tv_train_time);
			viewHolder.lin_service_end = (LinearLayout) convertView.findViewById(R.id.lin_service_end_time);
			viewHolder.tv_serviceEnd = (TextView) convertView.findViewById(R.id.tv_service_end_time);
			viewHolder.btn_start_learn = (Button) convertView.findViewById(
					R.id.coursemine_item_button_start_learn);
			
			viewHolder.courseMine_layout.setOnClickListener(onClickTVListener);
			viewHolder.btn_start_learn.setOnClickListener(onClickTVListener);
			viewHolder.tvLayout.setOnClickListener(onClickTVListener);
			
			viewHolder.onAppraiseClick = new OnAppraiseClick();
			viewHolder.evaluate.setOnClickListener(viewHolder.onAppraiseClick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A binding failure is only printed, and the row is still returned, possibly half filled
		// or showing values from the item it last displayed.
		try {
			dealItemData(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 处理数据
	 * 
	 * @param position
	 */
	private void dealItemData(final int position) throws Exception {
		// These tags are set before anything that can throw, so clicks on a recycled row map to
		// this position even if a later step fails.
		viewHolder.courseMine_layout.setTag(position);
		viewHolder.tvLayout.setTag(position);
		viewHolder.btn_start_learn.setTag(position);
		final CourseSearchResult courseSearchResult = courseMineList.get(position);
		String img = getImgUrl(position);
		// getImgUrl yields "" when the course has no images; in that case null is passed instead
		// of a sized URL.
		if(!"".equals(img)){
			viewHolder.detailImg.setUrl(ImageTools.MyCourseImageSize(img));
		}else{
			viewHolder.detailImg.setUrl(null);
		}
		viewHolder.detailName.setText(courseSearchResult.getTitle());
		if(courseSearchResult.isOrgAuthed()){
			viewHolder.iv_coursemine_org_auth.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_coursemine_org_auth.setVisibility(View.GONE);
		}
		
		// Every branch sets the label, alpha, enabled flags and button colours, because rows are
		// recycled and would otherwise keep the previous item's look; closed courses stay fully
		// usable and are only labelled.
		if (isClose(courseSearchResult)) {//已下架
			viewHolder.btn_start_learn.setBackgroundResource(R.drawable.selector_btn_green_stroke);
			viewHolder.btn_start_learn.setTextColor(context.getResources().getColor(R.color.color_theme));
			viewHolder.btn_start_learn.setEnabled(true);
			viewHolder.courseLabel.setVisibility(View.VISIBLE);
			viewHolder.courseLabel.setText("已下架");
			viewHolder.courseLabel.setBackgroundResource(R.drawable.img_course_state_down_label);
			viewHolder.learntrace.setVisibility(View.VISIBLE);
			viewHolder.courseItem.setAlpha(1f);
			viewHolder.btn_start_learn.setEnabled(true);
			viewHolder.courseMine_layout.setEnabled(true);
			setViewEnable(true);
		}
		else if (isForbidden(courseSearchResult)) {
			viewHolder.courseLabel.setVisibility(View.VISIBLE);
			viewHolder.courseLabel.setText("已禁用");
			viewHolder.courseLabel.setBackgroundResource(R.drawable.img_course_state_forbid_label);
			viewHolder.learntrace.setVisibility(View.VISIBLE);
			setViewEnable(false);
			viewHolder.btn_start_learn.setBackgroundResource(R.drawable.shape_round_btn_gray_stroke_normal);
			viewHolder.btn_start_learn.setTextColor(context.getResources().getColor(R.color.progress_background_color));
			viewHolder.btn_start_learn.setEnabled(false);//不可学习
			viewHolder.courseMine_layout.setEnabled(false);
			viewHolder.courseItem.setAlpha((float) 0.6);
		}
		else {
			viewHolder.btn_start_learn.setBackgroundResource(R.drawable.selector_btn_green_stroke);
			viewHolder.btn_start_learn.setTextColor(context.getResources().getColor(R.color.color_theme));
			viewHolder.btn_start_learn.setEnabled(true);
			viewHolder.courseLabel.setVisibility(View.GONE);
			viewHolder.learntrace.setVisibility(View.VISIBLE);
			viewHolder.btn_start_learn.setEnabled(true);
			viewHolder.courseMine_layout.setEnabled(true);
			viewHolder.courseItem.setAlpha(1);
			setViewEnable(true);
		}
		if (courseSearchResult.isShowLivingTip()) {
			viewHolder.tvLayout.setVisibility(View.VISIBLE);
			viewHolder.livingTV.setText(courseSearchResult.getLivingTip());
		} else {
			viewHolder.tvLayout.setVisibility(View.GONE);
		}
		
		// A fresh listener is made on every bind and captures this position directly, unlike the
		// tag-based listeners attached at inflation.
		viewHolder.learntrace.setOnClickListener(new LearnTraceOnClickListener(position));
		CourseSearchResult.LearnProgress learnProgress = courseSearchResult.getExtra();
		if(learnProgress!=null){
			int learnNumber = learnProgress.getLearnedItem();
			int countNumber = learnProgress.getTotalItem();
			// A zero or negative total shows 0% and avoids dividing by zero; otherwise the cast
			// truncates, e.g. 3 of 8 gives 0.375, so 37%, and 199 of 200 gives 99%.
			if (countNumber <=0) {
				viewHolder.tv_learn_percent.setText("0%");
			} else {
				float progress = (float) learnNumber / (float) countNumber;
				int progress2 = (int) (progress * 100);
				viewHolder.tv_learn_percent.setText(progress2 + "%");
			}
			//学习成绩
			if(learnProgress.getTotalScore()!=null){
				viewHolder.relStudyResult.setVisibility(View.VISIBLE);
				viewHolder.tv_course_score.setText(learnProgress.getTotalScore().toString()+"分");
			}else{
				viewHolder.relStudyResult.setVisibility(View.GONE);
			}
			
			//学习课分
			if(learnProgress.getObtainCredit()!=null){
				viewHolder.lin_learn_score.setVisibility(View.VISIBLE);
				viewHolder.tv_course_credit.setText(learnProgress.getObtainCredit().toString()+"分");
			}else{
				viewHolder.lin_learn_score.setVisibility(View.GONE);
			}
			String joinCls = learnProgress.getJoinCls();
			// Hidden first so a recycled row never shows the previous course's date; it is shown
			// only when joinCls is non-empty and the static group map has an entry for it,
			// formatted as yyyy-MM-dd.
			viewHolder.lin_service_end.setVisibility(View.GONE);
			if(!Tools.isStringNull(joinCls)&&(CourseSearchResult.getGroupMap()!=null)&&(CourseSearchResult.getGroupMap().get(joinCls)!=null)){
				viewHolder.lin_service_end.setVisibility(View.VISIBLE);
				CourseSearchResult.Group group=(CourseSearchResult.Group) CourseSearchResult.getGroupMap().get(joinCls);
				viewHolder.tv_serviceEnd.setText(com.dy.ebssdk.util.Tools.formatMilliseconds2Time(group.ext.cls.end_time, "yyyy-MM-dd"));
			}
			String joinAct = learnProgress.getJoinAct();
			// Same pattern as the service end date: hidden by default and shown only when joinAct
			// resolves in the static activity map, displaying the activity duration formatted by
			// formatLong2Day.
			viewHolder.lin_train.setVisibility(View.GONE);
			if(!Tools.isStringNull(joinAct)&&(CourseSearchResult.getJoinActMap()!=null)&&(CourseSearchResult.getJoinActMap().get(joinAct)!=null)){
				viewHolder.lin_train.setVisibility(View.VISIBLE);
				CourseSearchResult.JoinActivity jActivity=(CourseSearchResult.JoinActivity) CourseSearchResult.getJoinActMap().get(joinAct);
				viewHolder.tv_train.setText(com.dy.rcp.util.Tools.formatLong2Day(jActivity.getDuration()));
				if(jActivity.getPrice() <= 0){
				}else{//面授
					String price = "￥" + jActivity.getPrice();
				}
				
			}
		}else{
			// Without progress data the percent text is a plain 0 and every score, credit and date
			// section is hidden.
			viewHolder.tv_learn_percent.setText("0");
			viewHolder.relStudyResult.setVisibility(View.GONE);
			viewHolder.lin_learn_score.setVisibility(View.GONE);
			viewHolder.lin_service_end.setVisibility(View.GONE);
			viewHolder.lin_train.setVisibility(View.GONE);
		}

		// No entry gives iwantcomment; an entry with no contents, or an empty first text, gives
		// appendAppraise; otherwise myAppraise. The course id placed in the tag below is what
		// OnAppraiseClick reads.
		AppraiseBean.DataEntity.AppsEntity appEntity = appMap.get(courseSearchResult.getId());
		if (appEntity == null) {
			viewHolder.evaluate.setText(context.getString(R.string.iwantcomment));
		} else if ((appEntity.getContents() == null || appEntity.getContents().isEmpty()) || appEntity.getContents().get(0).getText().equals("")) {
			viewHolder.evaluate.setText(context.getString(R.string.appendAppraise));
		} else {
			viewHolder.evaluate.setText(context.getString(R.string.myAppraise));
		}
		viewHolder.evaluate.setTag(courseSearchResult.getId());
	}

	/**
	 * Styles the trace and evaluate buttons together, using the theme colour when enabled and gray
	 * when disabled; the start button is styled separately by the caller.
	 */
	private void setViewEnable(boolean isEnable) {
		if(isEnable){
			viewHolder.learntrace.setBackgroundResource(R.drawable.selector_btn_green_stroke);
			viewHolder.learntrace.setTextColor(ThemeUtil.getThemeColor(context));
			viewHolder.evaluate.setBackgroundResource(R.drawable.selector_btn_green_stroke);
			viewHolder.evaluate.setTextColor(ThemeUtil.getThemeColor(context));
		}else{
			viewHolder.learntrace.setBackgroundResource(R.drawable.shape_round_btn_gray_stroke_normal);
			viewHolder.learntrace.setTextColor(context.getResources().getColor(R.color.progress_background_color));
			viewHolder.evaluate.setBackgroundResource(R.drawable.shape_round_btn_gray_stroke_normal);
			viewHolder.evaluate.setTextColor(context.getResources().getColor(R.color.progress_background_color));
		}
		viewHolder.learntrace.setEnabled(isEnable);
		viewHolder.evaluate.setEnabled(isEnable);
	}
	

	/**
	 * 获取Img
	 * 
	 * @param position
	 * @return
	 */
	private String getImgUrl(int position) {

		List<String> imgs = courseMineList.get(position).getImgs();
		// Returns the first image URL, or "" when the list is null or empty.
		return (imgs == null || imgs.size() == 0) ? "" : imgs.get(0);
	}

	/**
	 * 是否禁用
	 * 
	 * @param csr
	 * @return
	 */
	private boolean isForbidden(CourseSearchResult csr) {
		int status = csr.getStatus();
		return STATUS_FORBIDDEN == status;
	}

	/**
	 * 是否下架
	 * 
	 * @param csr
	 * @return
	 */
	private boolean isClose(CourseSearchResult csr) {
		int status = csr.getStatus();
		return STATUS_CLOSE == status;
	}


	/**
	 * Position is fixed when the listener is created at bind time. Tourists are sent to account
	 * binding, and forbidden courses only show a toast. Otherwise GuideStudyActivity opens with
	 * the title, uid, course id and user name, using a slide transition that requires context to
	 * be an Activity.
	 */
	class LearnTraceOnClickListener implements View.OnClickListener {
		int position;

		public LearnTraceOnClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			try {
				if(Dysso.isTourist()&&context!=null){
					Dysso.startToBindAccount((Activity)context);
				}else{
					CourseSearchResult courseSearchResult = courseMineList
							.get(position);
					if(isForbidden(courseSearchResult)){
						CToastUtil.toastShort(context,"该课程已被禁用");
					}else{
						String courseName = courseSearchResult.getTitle();
						Intent learnIntent = GuideStudyActivity.getStartIntent(
								context, courseName, Dysso.getUid(),
								courseSearchResult.getId(), Dysso.getUserName());
						context.startActivity(learnIntent);
						((Activity) context).overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 条目点击事件
	 */
	class CourseMineOnClickListener implements View.OnClickListener {
		int position;
		public CourseMineOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			CourseSearchResult csr = courseMineList.get(position);
			if (isForbidden(csr)) {// 已禁用
				CToastUtil.toastShort(context, "该课程已被禁用");
				return;
			}
			CourseStudyImpl.startCourseContent(context, csr, null);
		}

	}

	/**
	 * Subclasses supply commitGiveUp. onClick takes the position from the clicked view's Integer
	 * tag and shows a three-choice bottom dialog: the top choice commits with false, the centre
	 * choice, which also leaves the group, commits with true, and the bottom choice only cancels;
	 * each choice dismisses the dialog. The dialog is built from the context field, which only the
	 * Context constructor sets.
	 */
	public static abstract class GiveUpLearningClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			final int position = (Integer) view.getTag();
			final BottomDialog bottomDialog2 = new BottomDialog(context);
			bottomDialog2.show("仅放弃学习",
					"放弃学习并退出群组", "取消",
					R.color.greenBg,
					R.color.greenBg, new BottomDialogClickLister(){

						@Override
						public void onClickTop(){
							commitGiveUp(position,false);
							bottomDialog2.dismiss();
						}

						@Override
						public void onClickCenter() {
							commitGiveUp(position, true);
							bottomDialog2.dismiss();
						}

						@Override
						public void onClickBottom() {
							bottomDialog2.dismiss();
						}

					});

			bottomDialog2.show();
		}

		private int position;
		public GiveUpLearningClickListener(int position) {
			this.position=position;
		}

		public GiveUpLearningClickListener(Context context){
			this.context=context;
			this.inflater=LayoutInflater.from(context);

		}

		/**
		 * isQuite is true only for the centre dialog choice, whose text adds leaving the group to
		 * giving up learning.
		 */
		public abstract void commitGiveUp(int position,boolean isQuite);

		Context context;
		LayoutInflater inflater;
		boolean isSelected=false;
	}

	@Override
	public boolean getSwipEnableByPosition(int position) {
		return true;
	}

	/**
	 * Shared by three views per row and dispatched on view id, with the position taken from tags
	 * set in dealItemData. The live title opens CourseLiveActivity only when a current TV item
	 * exists; start-learn toasts for forbidden courses and otherwise launches the course content;
	 * a row click opens the course detail with a slide transition, which requires an Activity
	 * context.
	 */
	View.OnClickListener onClickTVListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			int id = v.getId();

			if (id == R.id.ll_tv_title) {
				CourseSearchResult csr = courseMineList.get(position);
				CourseTV.CourseTVItem courseTVItem = csr.getCurrentTVItem();
				if (courseTVItem != null) {
					context.startActivity(CourseLiveActivity.getLiveIntent(context,csr.getId(),courseTVItem.get_id(),courseTVItem.getSubjectName()));
				}
			} else if (id == R.id.coursemine_item_button_start_learn) {
				CourseSearchResult csr2 = courseMineList.get(position);
				if (isForbidden(csr2)) {// 已禁用
					CToastUtil.toastShort(context, "该课程已被禁用");
					return;
				}
				CourseStudyImpl.startCourseContent(context, csr2, null);
			} else if (id == R.id.coursemine_item_courseMine_layout) {
				CourseSearchResult courseSearchResult = courseMineList
				.get(position);
				Intent intent = NewlyCourseDetailActivity
				.getIntent(context, courseSearchResult.getTitle(), courseSearchResult.getId());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	};

	/**
	 * Acts only when the tag is an Integer position; any other tag type is ignored.
	 */
	View.OnClickListener mEvaluateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj instanceof Integer) {
				int position = (Integer) obj;
				CourseSearchResult csr = getItem(position);
				showAppraiseDialog(csr);
			}
		}
	};

	/**
	 * 显示 审批评论界面
	 * @param csr
	 */
	private void showAppraiseDialog(CourseSearchResult csr){
		// The first call fixes the course id passed to the constructor; later calls retarget the
		// dialog through setTargetId. The dialog is then reset to score 1 with empty text before
		// showing.
		if(appraiseDialog == null){
			appraiseDialog = new SendAppraiseDialog(context,csr.getId(),Config.getAppraiseAddr(),Dysso.getToken(),Dysso.getUid());
		}
		appraiseDialog.setText(1, "", true);
		appraiseDialog.setTargetId(csr.getId());
		appraiseDialog.show();
	}

	/**
	 * 评价按钮点击事件
	 */
	class OnAppraiseClick implements View.OnClickListener {
		public OnAppraiseClick() {
		}

		@Override
		public void onClick(View v) {
			if (Dysso.isTourist()) {
				Dysso.startToBindAccount((Activity) context);
				return;
			}
			String cid = (String) v.getTag();
			if (appraiseDialog == null) {
				appraiseDialog = new SendAppraiseDialog(context, cid, Config.getAppraiseAddr(), Dysso.getToken(), Dysso.getUid());
			}
			appraiseDialog.setUpDatacontent("");
			AppraiseBean.DataEntity.AppsEntity appEntity = appMap.get(cid);
			appraiseDialog.setTargetId(cid);
			if (appEntity == null) {
				appraiseDialog.setText(1, "", true);
				appraiseDialog.getEdTextContent().setText("");
			} else if (appEntity.getContents() != null && !appEntity.getContents().isEmpty() && !appEntity.getContents().get(0).getText().equals("")) {
				// 已有评价内容
				appraiseDialog.setText(appEntity.getScores().getVote(), appEntity.getContents().get(0).getText(), false);
			} else {
				// 只有评分，追加评价
				appraiseDialog.setText(appEntity.getScores().getVote(), "", false);
				if (appEntity.getContents() != null && !appEntity.getContents().isEmpty()) {
					appraiseDialog.setUpdateId(appEntity.getId(), appEntity.getContents().get(0).getCid());
				}
			}
			appraiseDialog.show();
		}
	}

	/**
	 * One holder per inflated row, stored as the row's tag, so findViewById runs only once per row
	 * view.
	 */
	class ViewHolder{
		org.cny.awf.view.ImageView detailImg;
		ImageView iv_coursemine_org_auth;
		Button learntrace, evaluate, btn_start_learn;
		TextView detailName, livingTV, enterTV, courseLabel, tv_learn_percent, tv_course_score,tv_course_credit,tv_serviceEnd,tv_train; // tv_learn_percent: 学习进度百分比
		LinearLayout lin_learn_score, lin_train, lin_service_end;
		RelativeLayout relStudyResult, courseMine_layout;
		View courseItem;
		View tvLayout;
		OnAppraiseClick onAppraiseClick;
	}
}
