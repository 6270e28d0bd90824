/*
 * Shows graded tests as an expandable list, where each group is a test and its children are the
 * papers that test refers to. The constructor calls parsePC once, which flattens the bean into the
 * list field. Every count, group, child and row lookup reads from that list. Group rows show the
 * title, a date range or expiry notice, and an arrow whose click listener expands or collapses the
 * group through the ExpandableListView passed in. Child rows show each paper's question total and
 * a badge chosen from the first exam's status.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.EvaluationBean;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ThemeUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ExpandableListView适配器
 * 
 */
public class EvaluatingAdapter extends BaseExpandableListAdapter {
	/**
	 * Built only by parsePC in the constructor and never replaced, so a new bean needs a new
	 * adapter.
	 */
	List<NewlyCourseOrTestTwoAdapter.PC> list ;
	private EvaluationBean bean;
	private Context context;
	private ExpandableListView listView;
	/**
	 * Title length limit passed to ScreenUtil.subString when a group is collapsed.
	 */
	public static final int MAX_SIZE = 45;
	public EvaluatingAdapter(Context context, EvaluationBean bean, ExpandableListView listView) {
		this.context = context;
		this.bean = bean;
		this.listView = listView;
		parsePC();
	}
	/**
	 * For each test, copies its fields into a PC and looks up each id in aids in the paper map.
	 * Papers are added in aids order, so child position j corresponds to aids.get(j).
	 */
	private void parsePC(){
		list = new ArrayList<NewlyCourseOrTestTwoAdapter.PC>();
		List<NewlyCourseDetailBean.Items.TestM> testList = bean.data.test;
		LinkedTreeMap<String, NewlyCourseDetailBean.Items.Paper> paper = bean.data.paper;
		for (int i = 0; i < testList.size(); i++) {
			NewlyCourseDetailBean.Items.TestM testM = testList.get(i);
			NewlyCourseOrTestTwoAdapter.PC pc = new NewlyCourseOrTestTwoAdapter.PC(testM._id,testM.aids,testM.cost_time,testM.desc,testM.end_time,testM.multi,testM.start_time,testM.status,testM.time,testM.title);
			for (int j = 0; j < pc.aids.size(); j++) {
				String key = pc.aids.get(j);
				NewlyCourseDetailBean.Items.Paper paperObj = paper.get(key);
				pc.papers.add(paperObj);
			}
			list.add(pc);
		}
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).papers.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).papers.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds returns false to match, so the list cannot
		// keep rows tied to items across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
		ViewHolderGroup vh;
		if (convertView == null) {

			vh = new ViewHolderGroup();
			convertView = View.inflate(context,
					R.layout.item_evaluating_list_group, null);
			vh.view_bottom = convertView.findViewById(R.id.view_bottom);
			vh.link_bottom = convertView.findViewById(R.id.link_bottom);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.img_ex = (ImageView) convertView.findViewById(R.id.img_ex);
			vh.img_time = (ImageView) convertView.findViewById(R.id.img_icotime);
			// The listener is created once per inflated view; its fields are refreshed on every
			// bind below so a recycled row toggles the group it currently shows.
			vh.onClick = new MOnClick(groupPosition, isExpanded, vh);

			vh.img_ex.setOnClickListener(vh.onClick);

			convertView.setTag(vh);			
		} else {
			vh = (ViewHolderGroup) convertView.getTag();
		}
		NewlyCourseOrTestTwoAdapter.PC pc = list.get(groupPosition);
		// The full title is stored as the tag so that both branches below read it from the same
		// place. The collapsed branch shortens it and the expanded branch shows it in full.
		vh.tv_title.setTag(pc.title);
		if(isExpanded){
			vh.img_ex.setImageResource(R.drawable.course_jiantou_up);
			vh.tv_title.setText(vh.tv_title.getTag().toString());
			vh.link_bottom.setVisibility(View.VISIBLE);
			vh.view_bottom.setVisibility(View.GONE);
		}else{
			vh.img_ex.setImageResource(R.drawable.course_jiantou_down);
			String str = ScreenUtil.subString(vh.tv_title.getTag().toString(), MAX_SIZE);
			
			vh.link_bottom.setVisibility(View.GONE);
			vh.tv_title.setText(str);
			vh.view_bottom.setVisibility(View.VISIBLE);
		}
		// Passing the current isExpanded to the listener lets a tap collapse an open group and
		// expand a closed one.
		vh.onClick.groupPosition = groupPosition;
		vh.onClick.isEx = isExpanded;
		vh.onClick.vh = vh;
		setTime(pc, vh);
		return convertView;
	}
	/**
	 * Times are epoch milliseconds, since they are compared with currentTimeMillis and passed to
	 * Date. A nonzero end_time in the past shows the expired string and the red clock icon. An
	 * end_time of 0 shows only the start date in yyyy-MM-dd. Otherwise both dates appear in
	 * yy-MM-dd, so a start and end in the same month show as a range of two short dates.
	 */
	private void setTime(NewlyCourseOrTestTwoAdapter.PC pc, ViewHolderGroup vh){
		
		if(pc.end_time != 0 && pc.end_time < System.currentTimeMillis()){
			vh.tv_time.setText(context.getResources().getString(R.string.verude));
			vh.tv_time.setTextColor(Color.parseColor("#F29CA6"));
			vh.img_time.setImageResource(R.drawable.test_none_red);
		}else{
			vh.img_time.setImageResource(R.drawable.test_none);
			vh.tv_time.setTextColor(context.getResources().getColor(R.color.text_time));
			if(pc.end_time == 0){
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				String endstr = sdf2.format(new Date(pc.start_time));
				vh.tv_time.setText("时间: 将于" + endstr +"开始");
			}else{
				SimpleDateFormat sdf2 = new SimpleDateFormat("yy-MM-dd");
				String startstr = sdf2.format(new Date(pc.start_time));
				String endstr = sdf2.format(new Date(pc.end_time));
				vh.tv_time.setText("时间:"+ startstr +"~" + endstr);
			}
		}
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild vh;
		if (convertView == null) {
			vh = new ViewHolderChild();
			convertView = View.inflate(context,
					R.layout.item_evaluating_list_child, null);

			
			vh.view_bottom = convertView.findViewById(R.id.view_bottom);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_complete_count = (TextView) convertView.findViewById(R.id.tv_complete_count);
			vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolderChild) convertView.getTag();
		}
		// Only the last child of a group shows the bottom view, which sets it apart from the next
		// group.
		if(isLastChild){
			vh.view_bottom.setVisibility(View.VISIBLE);
		}else{
			vh.view_bottom.setVisibility(View.GONE);
		}
		NewlyCourseOrTestTwoAdapter.PC pc = list.get(groupPosition);
		NewlyCourseDetailBean.Items.Paper a = pc.papers.get(childPosition);
		vh.tv_title.setText(a.title);
		//设置总题目
		int length = 0;
		// The total is the sum of the three item counts, and stays 0 when idx or itemc is null.
		// For example, counts of 2, 10 and 3 show a total of 15, while a total of 0 leaves the
		// count text empty.
		if(a.idx != null  && a.idx.itemc != null){
			length =  a.idx.itemc.e_text + a.idx.itemc.e_sel + a.idx.itemc.e_fill;
		}
		if(length>0){
			vh.tv_count.setText(context.getResources().getString(R.string.together) + length + context.getResources().getString(R.string.subject));
		}else{
			vh.tv_count.setText("");
		}
		// Clearing the badge first keeps a recycled view from showing the previous paper's badge
		// when the status matches none of the branches below.
		vh.tv_complete_count.setText("");
		vh.tv_complete_count.setBackgroundResource(0);
		if(a.exams!=null&&a.exams.length > 0){
			// Only the first exam entry decides the badge.
			NewlyCourseDetailBean.Items.Paper.Exams exam = a.exams[0];
			if(exam.exam != null ){
				// Status 200 with notc and notp both 0 shows the score. Status 200 with either one
				// non-zero shows the "correct" badge. Status 100 shows count/total. Any other
				// status leaves the badge cleared.
				if(exam.exam.status == 200 && exam.notc == 0 && exam.notp == 0){//全改完
					int score = exam.score;//实得总分
					vh.tv_count.append("," + context.getResources().getString(R.string.result) + score + context.getResources().getString(R.string.score));
					String str = (String)vh.tv_count.getText().toString();
					// The span covers the score digits plus one character before them, measured
					// from the end of the text. For example, with a score of 85 and text 20
					// characters long, characters 17 to 19 are coloured.
					SpannableStringBuilder builder = new SpannableStringBuilder(str);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#82DD64"));
					builder.setSpan(
							blueSpan,
							str.length() - String.valueOf(score).length() - 1,
							str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.tv_count.setText(builder);
					
					vh.tv_complete_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					vh.tv_complete_count.setText(context.getResources().getString(R.string.loogover));
					vh.tv_complete_count.setBackgroundResource(R.drawable.shape_evaluation_circle_simple_green);
					vh.tv_complete_count.setTextColor(Color.parseColor("#82DD64"));
				}else if((exam.exam.status == 200 && exam.notc != 0) || (exam.exam.status == 200 && exam.notp != 0)){//未打完
					vh.tv_complete_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					vh.tv_complete_count.setText(context.getResources().getString(R.string.correct));
					vh.tv_complete_count.setTextColor(Color.parseColor("#E6E6E6"));
					vh.tv_complete_count.setBackgroundResource(R.drawable.shape_evaluation_circle_simple_gray);
				}else if(exam.exam.status == 100){//已做完.未阅卷
					vh.tv_complete_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					// Shows the exam's count over the paper's total, for example 7/15.
					vh.tv_complete_count.setText(exam.count + "/" + length);
					vh.tv_complete_count.setBackgroundResource(R.drawable.shape_evaluation_circle_green);
					int color = ThemeUtil.getThemeColor(context);
					vh.tv_complete_count.setTextColor(color);
				}
			}
		}else{
			// A paper with no exams gets the same themed badge with 0 as the count.
			vh.tv_complete_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			vh.tv_complete_count.setBackgroundResource(R.drawable.shape_evaluation_circle_green);
			int color = ThemeUtil.getThemeColor(context);
			vh.tv_complete_count.setTextColor(color);
			vh.tv_complete_count.setText("0/" + length);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ViewHolderGroup {
		public ImageView img_ex,img_time;
		public View view_bottom, link_bottom;
		public MOnClick onClick;
		public TextView tv_title, tv_time;
	}

	/**
	 * Holds the group position and expanded state last bound to its row; a tap on any view other
	 * than img_ex is ignored.
	 */
	class MOnClick implements android.view.View.OnClickListener {
		public int groupPosition;
		public boolean isEx;
		public ViewHolderGroup vh;

		public MOnClick(int groupPosition, boolean isEx, ViewHolderGroup vh) {
			this.groupPosition = groupPosition;
			this.isEx = isEx;
			this.vh = vh;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_ex) {
				if (isEx) {
					listView.collapseGroup(groupPosition);
				} else {
					listView.expandGroup(groupPosition);
				}
			}
		}

	}
	
	class ViewHolderChild{
		public View view_bottom;
		public TextView tv_title,tv_complete_count,tv_count;
	}

}
