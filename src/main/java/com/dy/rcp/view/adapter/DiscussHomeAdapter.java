/*
 * Feeds a pull-to-refresh discussion list from one flat list of mixed rows: marker strings for
 * headers, DiscussComment rows for common questions and DiscussEntity rows for posts. parseBean
 * builds this list in the constructor. setDataNew and setDataHot cut it back at select_position
 * and refill the tail from newList or hotList, while the add methods append further pages and can
 * switch paging off. getView binds every row type into one recycled layout, and the scroll
 * callbacks set action, which decides whether post images load for real or as placeholder grids.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.pull2refresh.view.Pull2RefreshListView.MOnScrollListener;
import com.dy.rcp.BaseApp;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.DiscussActivity;
import com.dy.rcp.activity.DiscussCommentDetailActivity;
import com.dy.rcp.activity.DiscussSearchActivity;
import com.dy.rcp.activity.DiscussSendActivity;
import com.dy.rcp.activity.DiscussSendActivity.UserEntity;
import com.dy.rcp.activity.MyInvitationActivity;
import com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity;
import com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity.ReplysEntity;
import com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity.RootEntity;
import com.dy.rcp.bean.CardBean.Usr;
import com.dy.rcp.bean.DIscussHomeBean;
import com.dy.rcp.bean.DIscussHomeBean.DataEntity;
import com.dy.rcp.listener.OnLongClickCopyReportListener;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.CircleAdapter.GradOnLongItemClick;
import com.dy.rcp.view.adapter.DiscussInvationSendAdapter.MSSOListener;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.CTextView;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * Serves as the adapter and also as the list's scroll, item-click, radio-group and search-icon
 * click listener, so one instance holds both the row data and the reaction to user input.
 */
public class DiscussHomeAdapter extends BaseAdapter implements OnItemClickListener, OnClickListener, OnCheckedChangeListener,
		MOnScrollListener{
	/**
	 * Same object as context, cast in the constructor, so the context passed in must be a
	 * DiscussActivity or construction fails with a ClassCastException.
	 */
	private DiscussActivity activity;
	public boolean isCachce;
	/**
	 * Accumulated discussions of the hot tab; addHotData and addDataAll append each new page here,
	 * and setDataHot copies it back into list.
	 */
	public DIscussHomeBean.DataEntity.HotListEntity hotList;
	/**
	 * Accumulated discussions of the new tab, filled the same way; messageSendError and
	 * SendDiscussError also look up and remove locally sent posts here.
	 */
	public DIscussHomeBean.DataEntity.HotListEntity newList;
	/**
	 * Author records keyed by owner id, merged from each loaded page and read for names and
	 * avatars.
	 */
	private HashMap<String, Usr> usr;
	/**
	 * Which tab fills the tail of list: true for hot, false for new. It decides which page the add
	 * methods copy into list and which load-more flag governs the list view.
	 */
	private boolean isHot;
	public HashMap<String, Usr> getUsr() {
		return usr;
	}

	/**
	 * Rows in display order. Entries are Strings built from the marker constants, DiscussComment
	 * objects or DiscussEntity objects; getView and addObjString branch on the type and on the
	 * string prefix.
	 */
	private List<Object> list = new ArrayList<Object>();
	private Context context;
	/**
	 * Last scroll state: 0 when idle, 1 after a touch scroll. While it is not 0, post grids show
	 * placeholder images instead of the real urls, and going idle rebinds every row.
	 */
	int action = 0;
	/**
	 * Every row view this adapter has inflated, so resetmarkeer can reach all ViewHolders,
	 * including ones not on screen.
	 */
	List<View> itemVieList = new ArrayList<View>();
	private Pull2RefreshListView listView;
	private Gson gson;
	public int newPage = 1;
	public int HotPage = 1;
	/**
	 * First visible position from the last onScroll call; setDataNew and setDataHot replay it
	 * after switching tabs.
	 */
	public int pFirstVisibleItem;
	/**
	 * Saved list positions for the hot and new tabs; setDataHot and setDataNew scroll back to
	 * them, raising a value below select_position up to select_position.
	 */
	public int hotItem;
	public int newItem;
	private RadioGroup rg;
	private Drawable grayCommentCount;

	private Drawable redCommentCount;
	/**
	 * Placeholder url lists indexed by image count minus one, built by setDefaultUlr.
	 */
	private ArrayList<List<String>> listDefault;
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private List<String> list3 = new ArrayList<String>();
	private List<String> list4 = new ArrayList<String>();
	private List<String> list5 = new ArrayList<String>();
	private List<String> list6 = new ArrayList<String>();
	private List<String> list7 = new ArrayList<String>();
	private List<String> list8 = new ArrayList<String>();
	private List<String> list9 = new ArrayList<String>();
	/**
	 * Empty url list handed to the grid by setGridImage when a post has no images.
	 */
	private List<String> listIsemtype = new ArrayList<String>();
	private Drawable question_icon;
	private Drawable post_icon;
	/**
	 * Registers itself on the list view as its scroll and item-click listener, so it must be built
	 * with the list it feeds. parseBean runs before any drawable is loaded and reads the list's
	 * header count to compute select_position.
	 */
	public DiscussHomeAdapter(Context context, Pull2RefreshListView list,
			DIscussHomeBean bean) {
		this.context = context;
		activity = (DiscussActivity) context;
		this.listView = list;
		gson = new Gson();
		parseBean(bean);
		question_icon = context.getResources().getDrawable(R.drawable.question_icon);
		post_icon = context.getResources().getDrawable(R.drawable.post_icon);
		// faceHeight is 1.2 times the bounds height of one sample character measured at text size
		// 16; the int cast drops the fraction, so a 12-pixel glyph gives 14.
		Paint pad = new Paint();
		pad.setTextSize(16);
		Rect p = new Rect();
		pad.getTextBounds("字", 0, 1, p);
		faceHeight = (int) (p.height() * 1.2);
		list.setOnMScrollListener(this);
		logUtil = new LogUtil("DiscussHomeAdapter");
		onClickDisscussCount = new OnClickDisscussCount();
		isLikefalse = context.getResources().getDrawable(R.drawable.img_like_false);
		isLikeTrue = context.getResources().getDrawable(R.drawable.is_like_true);
		setDefaultUlr();
		list.setOnItemClickListener(this);
	
		redCommentCount = context.getResources().getDrawable(R.drawable.shape_disscuss_red_side_back);
		grayCommentCount = context.getResources().getDrawable(R.drawable.shape_disscuss_gray_side_back);
	}
	public List<Object> getList() {
		return list;
	}
	// Placeholder url lists holding 1 to 9 default images, used while scrolling
	private void setDefaultUlr(){
		listDefault = new ArrayList<List<String>>();
		listDefault.add(list1);
		listDefault.add(list2);
		listDefault.add(list3);
		listDefault.add(list4);
		listDefault.add(list5);
		listDefault.add(list6);
		listDefault.add(list7);
		listDefault.add(list8);
		listDefault.add(list9);
		// The inner loop runs i+1 times, so the list at index i holds i+1 copies of the default
		// url: index 0 one copy, index 8 nine copies.
		for (int i = 0; i < listDefault.size(); i++) {
			List<String> li = listDefault.get(i);
			for (int j = 0; j <= i; j++) {
				li.add(CircleAdapter.DEFAULTURL);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView ll, int pScrollState) {
		activity.HideCreateView();
		if (pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			action = 0;
			// Rebinding on idle lets getView replace placeholder grids with real images, since
			// action is now 0.
			notifyDataSetChanged();
		} else if (pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			action = 1;
		}
	}

	/**
	 * Marks the locally added post whose root id equals the marker of the failed send: it gets the
	 * error flag and the send data needed for a retry, then the rows are redrawn. Only the first
	 * match is changed, and nothing happens if no post matches.
	 */
	public void messageSendError(UserEntity userEntity){
		for (int i = 0; i < newList.getDiscuss().size(); i++) {
			Object discus = newList.getDiscuss().get(i);
			if (discus instanceof DiscussEntity) {
				DiscussEntity entity = (DiscussEntity) discus;
				if (entity.getRoot().get_id().equals(userEntity.marker)) {
					entity.setSendError(true);
					entity.setUserEntity(userEntity);
					resetmarkeer();
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * Clears the image-loaded flags on every ViewHolder in itemVieList so the next bind treats
	 * their avatars and grids as not yet set.
	 */
	public void resetmarkeer(){
		for (int i = 0; i < itemVieList.size(); i++) {
			View view = itemVieList.get(i);
			ViewHolder vh = (ViewHolder) view.getTag();
			vh.isSetPhotoImg = false;
			vh.isSetImg = false;
		}
	}
	public int pTotalItemCount;
	public int pVisibleItemCount;
	/**
	 * Stores the scroll values and toggles the activity's pinned hot/new selector. It becomes
	 * visible once firstVisibleItem reaches select_position, the list position of the in-list
	 * selector row, for example both equal to 6. In the other branch firstVisibleItem is below
	 * select_position, and subtracting a header count of zero or more keeps it below, so the
	 * pinned selector is hidden.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		pFirstVisibleItem = firstVisibleItem;
		pVisibleItemCount = visibleItemCount;
		pTotalItemCount = totalItemCount;
		if (getSelect_position() <= firstVisibleItem) {
			activity.getHead_select_view().setVisibility(View.VISIBLE);
		} else {
			if (firstVisibleItem - listView.getHeaderViewsCount() < getSelect_position()) {
				activity.getHead_select_view().setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Row markers stored in list. The count markers carry the number as a suffix, for example
	 * disscusscount5, which addObjString finds by substring and the count views split off again.
	 */
	public static final String DISSCUSS_COUNT = "disscusscount";
	public static final String COMMENT_COUNT = "commentcount";
	public static final String MAX_LINE = "maxline";
	public static final String SELECT_VIEW = "selectview";
	public static final String NONE_DATA = "nonedata";
	private Drawable isLikeTrue;
	private Drawable isLikefalse;
	private LogUtil logUtil;
	private int faceHeight;
	private OnClickDisscussCount onClickDisscussCount;
	/**
	 * Builds the initial rows in a fixed order: own-post count, then, if present, the
	 * common-question count and one DiscussComment per question, then MAX_LINE and SELECT_VIEW,
	 * then the new tab's posts or NONE_DATA. Also stores hotList, newList and usr and sets both
	 * load-more flags on the activity.
	 */
	private void parseBean(DIscussHomeBean bean) {
		DataEntity dataEntity = bean.getData();
		int discussCount = dataEntity.getDiscussCount();
		String discussStr = DISSCUSS_COUNT + discussCount;
		list.add(discussStr);
		DataEntity.CommonEntity comment = dataEntity.getCommon();
		if (comment != null) {
			int commentCount = comment.getCount();
			String commentCountStr = COMMENT_COUNT + commentCount;
			list.add(commentCountStr);
			if (comment.getDiscuss() != null && !comment.getDiscuss().isEmpty()) {
				for (int i = 0; i < comment.getDiscuss().size(); i++) {
					DiscussEntity discuss = comment.getDiscuss().get(i);
					DiscussComment commentEntity = toDiscussComment(discuss);
					list.add(commentEntity);
				}
			}
		}
		hotList = bean.getData().getHotList();
		newList = bean.getData().getNewList();
		usr = bean.getData().getUsr();
		list.add(MAX_LINE);
		list.add(SELECT_VIEW);
		// List position of the SELECT_VIEW row, its index in list plus the header views. Example:
		// count, common count, two questions, MAX_LINE and SELECT_VIEW make six entries, so with
		// one header view the value is 5 + 1 = 6.
		select_position = list.size() - 1 + listView.getHeaderViewsCount();
		// The hot tab starts at the selector row; newItem stays 0 until set elsewhere and is
		// raised to select_position when used.
		hotItem = select_position;
		hotItem = select_position;
		if (newList != null && newList.getDiscuss() != null
				&& !newList.getDiscuss().isEmpty()) {
			list.addAll(newList.getDiscuss());
			isHot = false;
		}else{
			list.add(NONE_DATA);
		}
		if (hotList != null && hotList.getDiscuss() != null
				&& !hotList.getDiscuss().isEmpty()) {
			// A first page of fewer than 10 posts means there is nothing more to fetch, so the hot
			// tab's load-more flag is cleared; an empty or missing list clears it too.
			if (hotList.getDiscuss().size() < 10) {
				activity.hotLoadMore = false;
			} else {
				activity.hotLoadMore = true;
			}
		}else{
			activity.hotLoadMore = false;
		}
		if (newList != null && newList.getDiscuss() != null
				&& !newList.getDiscuss().isEmpty()) {
			if (newList.getDiscuss().size() < 10) {
				activity.newLoadMore = false;
			} else {
				activity.newLoadMore = true;
			}
		}else{
			activity.newLoadMore = false;
		}
		// isHot is false here, since the field starts false and nothing in the constructor sets it
		// true, so only the new tab's flag decides whether the list view may load more.
		if (!isHot && !activity.newLoadMore) {
			listView.setCanLoadMore(false);
		}else if(!isHot && activity.newLoadMore){
			listView.setCanLoadMore(true);
		}else if(isHot && !activity.hotLoadMore){
			listView.setCanLoadMore(false);
		}else if(isHot && activity.hotLoadMore){
			listView.setCanLoadMore(true);
		}
	}
	public int getSelect_position() {
		return select_position;
	}
	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}
	public boolean getIsHot() {
		return isHot;
	}
	
	/**
	 * Copies only id, root and scopes from a common-question discussion into the lighter row type
	 * that getView renders as a question header.
	 */
	private DiscussComment toDiscussComment(DiscussEntity discuss){
		DiscussComment comment = new DiscussComment();
		comment.id = discuss.get_id();
		comment.root = discuss.getRoot();
		comment.scope = discuss.getScopes();
		return comment;
	}
	private int select_position;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public RadioGroup getRg() {
		return rg;
	}
	/**
	 * Holds the views of one recycled row, per-row listener objects that are created once and
	 * retargeted on every bind, and the isSetImg and isSetPhotoImg flags that resetmarkeer clears.
	 */
	public class ViewHolder{
		public DiscussInvationSendAdapter.OnClickZan onClickZan;
		/**
		 * Like state and count copied from the bound post on each bind.
		 */
		public boolean isLike;
		public int isLikeCount;
		public int position;
		public View head_layout;
		public View link;
		public View max_link;
		public View layout_select;
		public RadioGroup rg;
		public RadioButton rbHot;
		public RadioButton rbNew;
		public android.widget.ImageView img_seach;
		public ImageView img_icon;
		public android.widget.ImageView img_next_page;
		public TextView tv_topic;
		public TextView tv_discuss_count;
		public View view_message_layout;
		public ImageView img_photo;
		public TextView tv_name;
		public CTextView tv_content;
		public TextView tv_time;
		public LinearLayout layout_zan;
		public android.widget.ImageView img_zan;
		public TextView tv_zan;
		public LinearLayout layout_message_count;
		public TextView tv_message_count;
		public android.widget.ImageView img_message_count;
		public LinearLayout message_root_view;
		public CGridGalleryView img_grad_view;
		public LinearLayout message_layout;
		public View message_link;
		public View message_link_2;
		public List<String> listUrl;
		public boolean isDiscussEntity;
		public SendDiscussError sendDiscussError;
		public LinearLayout layout_sendError;
		public OnClickSendDiscuss onClickSendDiscuss;
		public CircleAdapter.GradOnLongItemClick gradOnLongItemClick;
		public OnLongClickCopyReportListener onLongContent;
		public OnClickCommentEntity onClickCommentEntity;
		public View none_data;
		public OnClickDiscuss onClickDiscuss;
		public boolean isSetImg;
		public String photoUrl = "";
		public boolean isSetPhotoImg;
	}
	
	/**
	 * Retry handler for the send-error strip of a row: reopens the send screen prefilled with the
	 * failed post's photos and text, then drops the failed row.
	 */
	class SendDiscussError implements OnClickListener{
		UserEntity userEntity;
		int position;
		@Override
		public void onClick(View v) {
			if (userEntity != null) {
				Intent intent = DiscussSendActivity.getJumpIntent(context, userEntity.photos, userEntity.content);
				context.startActivity(intent);
				// list.remove returns the removed row, which is then also removed from newList so
				// switching tabs does not bring it back. position is the list index stored at bind
				// time.
				newList.getDiscuss().remove(list.remove(position));
				resetmarkeer();
				if(RCPApp.messageTempSave != null){
					// Drops the locally saved copy kept under the post's marker.
					RCPApp.messageTempSave.remove(userEntity.marker);
				}
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Appends one loaded page to both tabs. The hot flag compares the accumulated hot list with
	 * 10, while the new flag compares only the incoming page: a new page of 3 ends new paging, but
	 * a hot page of 3 on top of 10 earlier posts gives 13 and keeps hot paging. Only the shown
	 * tab's page goes into list, and paging on the list view is only ever switched off here.
	 */
	public void addDataAll(DIscussHomeBean bean){
		DIscussHomeBean.DataEntity.HotListEntity hotL = bean
				.getData().getHotList();
		DIscussHomeBean.DataEntity.HotListEntity newL = bean
				.getData().getNewList();
		if (hotL != null && hotL.getDiscuss() != null
				&& !hotL.getDiscuss().isEmpty()) {
			hotList.getDiscuss().addAll(hotL.getDiscuss());
			if (hotList.getDiscuss().size() < 10) {
				activity.hotLoadMore = false;
			} else {
				activity.hotLoadMore = true;
			}
		}
		else{
			activity.hotLoadMore = false;
		}
		if (newL != null && newL.getDiscuss() != null
				&& !newL.getDiscuss().isEmpty()) {
			newList.getDiscuss().addAll(newL.getDiscuss());
			if (newL.getDiscuss().size() < 10) {
				activity.newLoadMore = false;
			} else {
				activity.newLoadMore = true;
			}
		}
		else{
			activity.newLoadMore = false;
		}
		if (isHot) {
			if (hotL != null && hotL.getDiscuss() != null
					&& !hotL.getDiscuss().isEmpty()) {
				list.addAll(hotL.getDiscuss());
				notifyDataSetChanged();
			}
			if (!activity.hotLoadMore) {
				listView.setCanLoadMore(false);
			}
		} else {
			if (newL != null && newL.getDiscuss() != null
					&& !newL.getDiscuss().isEmpty()) {
				list.addAll(newL.getDiscuss());
				notifyDataSetChanged();
			}
			if (!activity.newLoadMore) {
				listView.setCanLoadMore(false);
			}
		}
	}
	/**
	 * Merges authors first so the new rows can show names, then appends the hot page; the
	 * load-more flag looks at the accumulated hot list size. Rows reach list only while the hot
	 * tab is showing; otherwise the page waits in hotList until setDataHot.
	 */
	public void addHotData(DIscussHomeBean bean) {
		if (bean.getData().getUsr() != null) {
			usr.putAll(bean.getData().getUsr());
		}
		DIscussHomeBean.DataEntity.HotListEntity hotL = bean
				.getData().getHotList();

		if (hotL != null && hotL.getDiscuss() != null
				&& !hotL.getDiscuss().isEmpty()) {
			hotList.getDiscuss().addAll(hotL.getDiscuss());
			if (hotList.getDiscuss().size() < 10) {
				activity.hotLoadMore = false;
			} else {
				activity.hotLoadMore = true;
			}
		}
		else{
			activity.hotLoadMore = false;
		}

		if (isHot) {
			if (hotL != null && hotL.getDiscuss() != null
					&& !hotL.getDiscuss().isEmpty()) {
				list.addAll(hotL.getDiscuss());
				notifyDataSetChanged();
			}
			if (!activity.hotLoadMore) {
				listView.setCanLoadMore(false);
			}
		}
	}
	
	/**
	 * Same as addHotData for the new tab, except the load-more flag is decided by the incoming
	 * page alone: fewer than 10 posts, or none, ends paging.
	 */
	public void addNewData(DIscussHomeBean bean) {
		if (bean.getData().getUsr() != null) {
			usr.putAll(bean.getData().getUsr());
		}
		DIscussHomeBean.DataEntity.HotListEntity newL = bean
				.getData().getNewList();
		if (newL != null && newL.getDiscuss() != null
				&& !newL.getDiscuss().isEmpty()) {
			newList.getDiscuss().addAll(newL.getDiscuss());
			if (newL.getDiscuss().size() < 10) {
				activity.newLoadMore = false;
			} else {
				activity.newLoadMore = true;
			}
		}
		else{
			activity.newLoadMore = false;
		}
		if (!isHot) {
			if (newL != null && newL.getDiscuss() != null
					&& !newL.getDiscuss().isEmpty()) {
				list.addAll(newL.getDiscuss());
				notifyDataSetChanged();
			}
			if (!activity.newLoadMore) {
				listView.setCanLoadMore(false);
			}
		}
	}

	/**
	 * All row types share one layout. A new view gets its ViewHolder, listeners and styling once
	 * and is recorded in itemVieList; a recycled one reuses them. Before binding, the head click
	 * listener is cleared and hiteAllView hides every optional section, so a row that earlier
	 * showed a post or header does not keep those parts.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_discuss_layout_class, null);
			vh = new ViewHolder();
			vh.link = convertView.findViewById(R.id.link);
			vh.layout_sendError = (LinearLayout) convertView.findViewById(R.id.layout_sendError);
			vh.head_layout = convertView.findViewById(R.id.head_layout);
			vh.none_data = convertView.findViewById(R.id.none_data);
			vh.img_grad_view = (CGridGalleryView) convertView.findViewById(R.id.img_grad_view);
			vh.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			vh.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
			vh.tv_discuss_count = (TextView) convertView.findViewById(R.id.tv_discuss_count);
			vh.img_next_page = (android.widget.ImageView) convertView.findViewById(R.id.img_next_page);
			vh.max_link = convertView.findViewById(R.id.max_link);
			vh.layout_select = convertView.findViewById(R.id.layout_select);
			vh.rg = (RadioGroup) convertView.findViewById(R.id.rg);
			vh.rbHot =  (RadioButton) convertView.findViewById(R.id.rb_heat);
			vh.rbNew =  (RadioButton) convertView.findViewById(R.id.rb_new);
			vh.img_seach = (android.widget.ImageView) convertView.findViewById(R.id.img_seach);
			vh.view_message_layout = convertView.findViewById(R.id.view_message_layout);
			vh.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
			vh.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			vh.tv_content = (CTextView) convertView.findViewById(R.id.tv_content);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.layout_zan = (LinearLayout)convertView.findViewById(R.id.layout_zan);
			vh.img_zan = (android.widget.ImageView)convertView.findViewById(R.id.img_zan);
			vh.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			vh.layout_message_count = (LinearLayout)convertView.findViewById(R.id.layout_message_count);
			vh.tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);
			vh.img_message_count = (android.widget.ImageView) convertView.findViewById(R.id.img_message_count);
			vh.img_grad_view = (CGridGalleryView) convertView.findViewById(R.id.img_grad_view);
			vh.message_layout = (LinearLayout)convertView.findViewById(R.id.message_layout);
			vh.message_link = convertView.findViewById(R.id.message_link);
			vh.message_link_2 = convertView.findViewById(R.id.message_link_2);
			vh.message_link_2.setVisibility(View.GONE);
			vh.sendDiscussError = new SendDiscussError();
			vh.layout_sendError.setOnClickListener(vh.sendDiscussError);
			vh.onClickZan = new DiscussInvationSendAdapter.OnClickZan();
			vh.onClickSendDiscuss = new OnClickSendDiscuss();
			vh.layout_zan.setOnClickListener(vh.onClickZan);
			// The tag records whether the liked drawable is showing; it must be a Boolean before
			// the first bind because addDiscussEntity casts it.
			vh.img_zan.setTag(false);
			vh.rbNew.setChecked(true);
			vh.onClickDiscuss = new OnClickDiscuss();
			vh.view_message_layout.setOnClickListener(vh.onClickDiscuss);
			vh.tv_content.setOnClickListener(vh.onClickDiscuss);
			// Side and top padding of 10 dp, converted to pixels, around the reply block; the
			// bottom gets none.
			vh.message_layout.setPadding(ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10), ScreenUtil.dip2px(context, 10), 0);
			vh.img_grad_view.setHandleUrl(BaseApp.urlListener);
			vh.onClickCommentEntity = new OnClickCommentEntity();
			vh.onLongContent = new OnLongClickCopyReportListener(context);
			vh.tv_content.setOnLongClickListener(vh.onLongContent);
			vh.gradOnLongItemClick = new GradOnLongItemClick();
			vh.gradOnLongItemClick.setData(vh.onLongContent, vh.tv_content);
			vh.img_grad_view.setOnItemLongClickListener(vh.gradOnLongItemClick);
			itemVieList.add(convertView);
			ShapeLoader shapeLoader = ShapeLoader.getInstance();
			SelectorLoader selectorLoader = SelectorLoader.getInstance();
			// Builds a selector background for the content text from two rectangular shapes, one
			// white and one in the message_false color.
			selectorLoader.setBackgroundSelector(vh.tv_content, shapeLoader.getRectBackground(activity.getResources().getColor(R.color.white)), shapeLoader.getRectBackground(activity.getResources().getColor(R.color.message_false)));
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the count and question header rows install a head listener, so it is cleared here
		// for every other row type.
		vh.head_layout.setOnClickListener(null);
		vh.position = position;
		hiteAllView(vh);
		Object obj = list.get(position);
		if (obj instanceof String) {
			vh.isDiscussEntity = false;
			addObjString(obj, vh);
		} else if(obj instanceof DiscussComment){
			vh.isDiscussEntity = false;
			addCommentEntity(obj, vh,position);
		}else if(obj instanceof DiscussEntity){
			vh.isDiscussEntity = true;
			addDiscussEntity(obj,vh);
		}
		return convertView;
	}
	/**
	 * The click position counts header views, so they are subtracted to reach the list index;
	 * headers and out-of-range positions do nothing. Only post rows react: ids starting with
	 * marker belong to locally sent posts still uploading or failed and only show a toast, while
	 * other posts are serialized with Gson and opened in the detail screen with the author map and
	 * server time.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= list.size()) {
			return;
		}
		Object obj = list.get(index);
		if (obj instanceof DiscussEntity) {
			DiscussEntity entity = (DiscussEntity) obj;
			if (entity.getRoot().get_id().startsWith("marker")) {
				if (entity.getSendError()) {
					ToastUtil.toastShort(context.getString(R.string.discussSendError));
				} else {
					ToastUtil.toastShort(context.getString(R.string.discussInLoad));
				}
			} else {
				String json = gson.toJson(entity);
				Intent intent = DiscussCommentDetailActivity.getJumpIntent(context, json, usr, activity.getServiceTime());
				context.startActivity(intent);
			}
		}
	}
	/**
	 * Binds a post row: error strip, listener targets, name, content, time, like and comment
	 * counts, avatar, images and replies. The like drawable is swapped only when the Boolean tag
	 * on img_zan differs from the post's liked state.
	 */
	private void addDiscussEntity(Object obj,ViewHolder vh){
		DiscussEntity entity = (DiscussEntity) obj;
		if (entity.getSendError()) {
			vh.layout_sendError.setVisibility(View.VISIBLE);
		}else{
			vh.layout_sendError.setVisibility(View.GONE);
		}
		// The retry handler needs the list index, which getView has just stored in vh.position.
		vh.sendDiscussError.position = vh.position;
		vh.sendDiscussError.userEntity = entity.getUserEntity();
		vh.onClickSendDiscuss.setDiscussEntity(entity);
		vh.onClickSendDiscuss.setUserName(getUserName(entity.getRoot().getOwnerId()));
		vh.message_link.setVisibility(View.VISIBLE);
		vh.view_message_layout.setVisibility(View.VISIBLE);
		vh.tv_name.setText(getUserName(entity.getRoot().getOwnerId()));
		String str = entity.getRoot().getContent();
		// Null or empty content hides the text view so no blank line is left.
		if (str == null || str.equals("")) {
			vh.tv_content.setVisibility(View.GONE);
		}else{
			vh.tv_content.setVisibility(View.VISIBLE);
			vh.tv_content.setText(entity.getRoot().getContent());
		}
		vh.tv_time.setText(Tools.parseTime(entity.getRoot().getCreateTime(), activity.getServiceTime()));
		vh.tv_zan.setText(entity.getRoot().getCount().getLikeCount() + ""
				+ "");
		vh.tv_message_count.setText(entity.getRoot().getCount()
				.getCommentCount() + "");
		vh.onClickZan.courseId = entity.getRoot().get_id();
		vh.onClickZan.discus = entity;
		vh.onClickZan.homeVh = vh;
		vh.onClickZan.context = context;
		vh.onClickZan.isLikeFalse = isLikefalse;
		vh.onClickZan.isLiketrue = isLikeTrue;
		vh.onClickZan.usr = usr;
		vh.isLikeCount = entity.getRoot().getCount().getLikeCount();
		vh.isLike = entity.getRoot().isIsLiked();
		vh.onClickDiscuss.entity = entity;
		vh.onLongContent.setCoryOrReport(entity.getRoot().getContent(), entity.getRoot().getOwnerId(), entity.getRoot().get_id(), "discuss");
		boolean b = (Boolean) vh.img_zan.getTag();
		if (entity.getRoot().isIsLiked()) {
			if (!b) {
				vh.img_zan.setImageDrawable(isLikeTrue);
				vh.img_zan.setTag(true);
			}
		} else {
			if (b) {
				vh.img_zan.setImageDrawable(isLikefalse);
				vh.img_zan.setTag(false);
			}
		}
		List<String> listImg;
		// Image urls are read by the path root/files/IMG through ObjectValueUtil; null or empty
		// hides the grid.
		listImg = (List<String>) ObjectValueUtil.getInstance().getValueObject(
				entity, "root/files/IMG");
		vh.img_photo.setUrl(getUserPhotoUrl(entity.getRoot().getOwnerId()));
		if (listImg != null && !listImg.isEmpty()) {
			vh.img_grad_view.setVisibility(View.VISIBLE);
			// While idle the grid gets the real urls; during a scroll it gets placeholders of the
			// same count, capped at 9, and the next idle rebind loads the real images. The grid
			// width is the screen width less 30 dp.
			if (action == 0) {
				if (listImg != null && !listImg.isEmpty()) {
					vh.listUrl = listImg;
					vh.img_grad_view.setData(context, listImg,
							ScreenUtil.getScreenWidth(context)
									- ScreenUtil.dip2px(context, 30));
				}
			} else {
				setGridImage(vh.position, vh, entity.getRoot().getFiles()
						.getIMG());
			}

		} else {
			vh.img_grad_view.setVisibility(View.GONE);
		}
		addReply(entity, vh);
	}
	
	/**
	 * A null url becomes the default url. When the url differs from the one the holder last had,
	 * it is recorded, the default image is shown and isSetPhotoImg is cleared; an unchanged url
	 * leaves the view as it is.
	 */
	private void setPhotoImage(ViewHolder vh,String photoUrl) {
		if (photoUrl == null) {
			photoUrl = CircleAdapter.DEFAULTURL;
		}
		if (!vh.photoUrl.equals(photoUrl)) {
			vh.photoUrl = photoUrl;
			vh.img_photo.setUrl(CircleAdapter.DEFAULTURL);
			vh.isSetPhotoImg = false;
		}
	}
	/**
	 * Picks the placeholder list matching the image count: 4 images use index 3 with four default
	 * urls, and 12 images are capped at 9 and use index 8. The grid is reset only when vh.listUrl
	 * is not the same list object as listImg; the test compares references, not contents.
	 */
	private void setGridImage(int position,ViewHolder vh,List<String> listImg){
		vh.position = position;
		vh.isSetImg = false;
		if (listImg != null && !listImg.isEmpty()) {
			int count = listImg.size();
			if (count > 9) {
				count = 9;
			}
			List<String> liUrl = listDefault.get(count - 1);
			if (vh.listUrl != listImg) {
				vh.img_grad_view.setData(context,
						liUrl, ScreenUtil.getScreenWidth(context)
								- ScreenUtil.dip2px(context, 30));
				vh.listUrl = liUrl;
			}
		} else {
			vh.img_grad_view.setData(context,
					listIsemtype, ScreenUtil.getScreenWidth(context)
							- ScreenUtil.dip2px(context, 30));
		}
	 
	}
	
	/**
	 * Reply views inside message_layout are reused: children are added only until there are as
	 * many as replies, never removed, and extra children are hidden. The divider shows only on the
	 * first reply and only when there are two or more: with three replies the first has it and the
	 * others do not, and a single reply has none.
	 */
	private void addReply(DiscussEntity entity,ViewHolder vh){
		List<ReplysEntity> replys = entity.getReplys();
		if (replys != null && !replys.isEmpty()) {
			vh.message_layout.setVisibility(View.VISIBLE);
			while (vh.message_layout.getChildCount() < replys.size()) {
				View view = getReplyChildView();
				vh.message_layout.addView(view);
			}
			for (int i = 0; i < replys.size(); i++) {
				ReplysEntity reply = replys.get(i);
				View view = vh.message_layout.getChildAt(i);
				ReplyChildViewHolder childVh = (ReplyChildViewHolder) view.getTag();
				childVh.tv_name.setText(getUserName(reply.getOwnerId()));
				childVh.tv_content.setText(reply.getContent());
				childVh.tv_child_time.setText(Tools.parseTime(reply.getCreateTime(), activity.getServiceTime()));
				childVh.tv_content.setOnClickListener(vh.onClickDiscuss);
				// The avatar url is kept on the child holder so settingChildReplyImg can reload it
				// later.
				childVh.photoUrl =  getUserPhotoUrl(reply.getOwnerId());
				childVh.img_photo.setUrl(getUserPhotoUrl(reply.getOwnerId()));
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
				if (i >= 1) {
					childVh.message_link.setVisibility(View.GONE);
				}else{
					childVh.message_link.setVisibility(View.VISIBLE);
				}
				if (replys.size() == 1) {
					childVh.message_link.setVisibility(View.GONE);
				}
			}
			if (replys.size() < vh.message_layout.getChildCount()) {
				for (int i = replys.size(); i < vh.message_layout.getChildCount(); i++) {
					vh.message_layout.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}else{
			vh.message_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Styles the shared head layout as a common-question row: 16 sp title cut by
	 * ScreenUtil.subString to 12, creation time in place of the count badge, author avatar, and a
	 * click that opens the question's detail.
	 */
	private void addCommentEntity(Object obj,ViewHolder vh,int position){
		android.view.ViewGroup.LayoutParams par = vh.head_layout.getLayoutParams();
		vh.head_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_tran_2_20000));
		par.height = (int) context.getResources().getDimension(R.dimen.height_high);
		vh.head_layout.setLayoutParams(par);
		vh.tv_topic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		DiscussComment comment = (DiscussComment) obj;
		vh.img_next_page.setVisibility(View.GONE);
		vh.link.setVisibility(View.VISIBLE);
		vh.head_layout.setVisibility(View.VISIBLE);
		vh.tv_topic.setText(ScreenUtil.subString(comment.root.getContent(),12));
		vh.tv_topic.setTextColor(context.getResources().getColor(R.color.discuss_text_sieze_color));
		vh.tv_discuss_count.setBackgroundColor(0x00000000);
		vh.tv_discuss_count.setText(Tools.parseTime(comment.root.getCreateTime(), activity.getServiceTime()));
		vh.tv_discuss_count.setTextColor(context.getResources().getColor(R.color.discuss_text_sieze_color));
		vh.img_icon.setUrl("");
		vh.img_icon.setImageResource(R.drawable.user_head);
		vh.img_icon.setUrl(getUserPhotoUrl(comment.root.getOwnerId()));
		// This color replaces the one set a few lines above, so the time text ends up in
		// comment_count_text_color.
		vh.tv_discuss_count.setTextColor(context.getResources().getColor(R.color.comment_count_text_color));
		vh.onClickCommentEntity.discussComment = comment;
		vh.head_layout.setOnClickListener(vh.onClickCommentEntity);
		// The divider is hidden on the last question row. parseBean always puts MAX_LINE after the
		// questions, so position + 1 stays inside list for these rows.
		if(position > list.size() || !(list.get( position + 1) instanceof DiscussComment)){
			vh.link.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Falls back to the marsUser string when the id is unknown or its record lacks attrs or basic.
	 */
	public String getUserName(String id) {
		Usr u = usr.get(id);
		if (u == null || u.attrs == null || u.attrs.basic == null) {
			return context.getString(R.string.marsUser);
		}
		return u.attrs.basic.nickName;
	}

	/**
	 * Returns an empty string when the map, the user record or its attrs or basic part is missing.
	 */
	public String getUserPhotoUrl(String id) {
		if (usr == null) {
			return "";
		}
		Usr u = usr.get(id);
		if (u == null || u.attrs == null || u.attrs.basic == null) {
			return "";
		}
		return u.attrs.basic.avatar;
	}
	
	/**
	 * Opens the detail screen by id alone, since a question row keeps only id, root and scopes.
	 */
	class OnClickCommentEntity implements OnClickListener{
		public DiscussComment discussComment;
		@Override
		public void onClick(View v) {
			if (discussComment != null) {
				context.startActivity(DiscussCommentDetailActivity.getJumpIntent(context, discussComment.id ));
			}
		}
	}
	
	/**
	 * Matches the marker by substring, checking the own-post count first, then the common count,
	 * the selector, the empty notice and the divider. The SELECT_VIEW branch also stores the row's
	 * RadioGroup in rg and makes this adapter its listener and the search icon's click listener.
	 */
	private void addObjString(Object obj,ViewHolder vh){
		String str = (String) obj;
		if (str.indexOf(DISSCUSS_COUNT) != -1) {
			setDisscussCountView(vh, str);
		} else if (str.indexOf(COMMENT_COUNT) != -1) {
			addCommentMessage(vh, str);
		} else if (str.indexOf(SELECT_VIEW) != -1) {
			if (isHot) {
				vh.rbHot.setChecked(true);
			} else {
				vh.rbNew.setChecked(true);
			}
			vh.layout_select.setVisibility(View.VISIBLE);
			vh.img_seach.setOnClickListener(this);
			// rg is the selector group of whichever row last bound SELECT_VIEW; getRg exposes it,
			// and the holder is kept as its tag.
			rg = vh.rg;
			rg.setTag(vh);
			rg.setOnCheckedChangeListener(this);
		}else if(str.indexOf(NONE_DATA) != -1){
			vh.none_data.setVisibility(View.VISIBLE);
		}else if(str.indexOf(MAX_LINE) != -1){
			vh.max_link.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Parses the count after the commentcount prefix: commentcount150 gives 150 and the badge
	 * reads 99+, while 0 hides both badge and divider. The red background set above is replaced by
	 * the gray drawable at the end.
	 */
	private void addCommentMessage(ViewHolder vh,String str){
		android.view.ViewGroup.LayoutParams par =vh.head_layout.getLayoutParams();
		vh.tv_topic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		par.height = (int) context.getResources().getDimension(R.dimen.height_xxhigh);
		vh.head_layout.setLayoutParams(par);
		vh.head_layout.setOnClickListener(null);
		vh.head_layout.setBackgroundColor(Color.parseColor("#00ffffff"));
		vh.link.setVisibility(View.VISIBLE);
		vh.img_next_page.setVisibility(View.VISIBLE);
		vh.head_layout.setVisibility(View.VISIBLE);
		vh.tv_discuss_count.setTextColor(0xffffffff);
		vh.tv_topic.setText(context.getString(R.string.commentproblem));
		vh.tv_discuss_count.setBackgroundResource(R.drawable.shape_disscuss_red_side_back);
		vh.img_icon.setImageDrawable(question_icon);
		vh.tv_topic.setTextColor(context.getResources().getColor(R.color.diss_message_text_color));
		String count = str.split(COMMENT_COUNT)[1];
		int i = Integer.valueOf(count);
		if (i > 99) {
			count = "99+";
			vh.tv_discuss_count.setVisibility(View.VISIBLE);
		}else if(i == 0){
			vh.link.setVisibility(View.GONE);
			vh.tv_discuss_count.setVisibility(View.GONE);
		}else{
			vh.tv_discuss_count.setVisibility(View.VISIBLE);
			vh.link.setVisibility(View.VISIBLE);
		}
		vh.tv_discuss_count.setText(count);
		vh.tv_discuss_count.setBackgroundDrawable(grayCommentCount);
		vh.tv_discuss_count.setTextColor(0xffffffff);
	}
	
	/**
	 * Without a valid session it starts the SSO login; otherwise it opens the invitation screen,
	 * hides the badge and replaces list entry 0, which parseBean always fills with the own-post
	 * count, with disscusscount0 so a later bind shows no count. The list is not redrawn here.
	 */
	class OnClickDisscussCount implements OnClickListener{
		public ViewHolder vh;
		@Override
		public void onClick(View v) {
			if (!Dysso.isSessionValid()) {
				Dysso.createInstance(context).login(context, new MSSOListener());
			} else {
				Intent intent = new Intent(context,
						MyInvitationActivity.class);
				context.startActivity(intent);
				if (vh != null) {
					vh.tv_discuss_count.setVisibility(View.GONE);
					String str = DISSCUSS_COUNT + 0;
					list.remove(0);
					list.add(0, str);
				}
			}
		}
	}
	
	/**
	 * Styles the head layout as the own-post row with post_icon and the mydiscuss title, and
	 * points the shared onClickDisscussCount at this holder. The count is parsed and capped at 99+
	 * as text, but the badge is set to GONE after the branches, so it stays hidden whatever the
	 * count.
	 */
	private void setDisscussCountView(ViewHolder vh,String str){
		android.view.ViewGroup.LayoutParams par =vh.head_layout.getLayoutParams();
		vh.head_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_tran_2_20000));
		par.height = (int) context.getResources().getDimension(R.dimen.height_xxhigh);
		vh.head_layout.setLayoutParams(par);
		vh.tv_topic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		vh.img_next_page.setVisibility(View.VISIBLE);
		vh.head_layout.setVisibility(View.VISIBLE);
		vh.img_icon.setImageDrawable(post_icon);
		vh.max_link.setVisibility(View.VISIBLE);
		vh.tv_discuss_count.setTextColor(0xffffffff);
		vh.tv_discuss_count.setBackgroundResource(R.drawable.shape_disscuss_red_side_back);
		vh.tv_topic.setTextColor(context.getResources().getColor(R.color.diss_message_text_color));
		vh.tv_topic.setText(context.getString(R.string.mydiscuss));
		vh.head_layout.setOnClickListener(onClickDisscussCount);
		String count = str.split(DISSCUSS_COUNT)[1];
		int i = Integer.valueOf(count);
		if (i > 99) {
			count = "99+";
		}else if(i == 0){
			vh.tv_discuss_count.setVisibility(View.GONE);
		}else{
			vh.tv_discuss_count.setVisibility(View.VISIBLE);
		}
		vh.tv_discuss_count.setVisibility(View.GONE);
		onClickDisscussCount.vh = vh;
		vh.tv_discuss_count.setText(count);
		vh.tv_discuss_count.setBackgroundDrawable(redCommentCount);
		vh.tv_discuss_count.setTextColor(0xffffffff);
	}

	/**
	 * Mirrors a choice in the in-list selector onto the activity's pinned buttons; the isChecked
	 * tests skip calls when the pinned button already matches.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == R.id.rb_new) {
			if (!activity.getRb_new().isChecked()) {
				activity.getRb_new().setChecked(true);
			}
		} else if (checkedId == R.id.rb_heat) {
			if (!activity.getRb_heat().isChecked()) {
				activity.getRb_heat().setChecked(true);
			}
		}
	}
	/**
	 * Row type for a common question: its id, the root post used for title, time and author, and
	 * its scopes.
	 */
	public static class DiscussComment{
		String id;
		RootEntity root;
		List<String> scope;
	}
	/**
	 * Switches the tail of list to the new tab: keeps only the first select_position entries, so
	 * with one header view the SELECT_VIEW row at index select_position - 1 stays, then appends
	 * newList or NONE_DATA and restores the saved scroll position. After 500 ms it clears the
	 * image flags, replays onScroll with a visible count of 5 to update the pinned selector, and
	 * calls onScrollStateChanged with 0, the idle state, so action becomes 0 and real images load.
	 */
	public void setDataNew(){
		int index = select_position;
		while (list.size() != index) {
			list.remove(index);
		}
		if (newList != null && newList.getDiscuss() != null
				&& !newList.getDiscuss().isEmpty()) {
			list.addAll(newList.getDiscuss());
		}else{
			list.add(NONE_DATA);
		}
		notifyDataSetChanged();
		if (newItem < getSelect_position()) {
			newItem = getSelect_position();
		}
		listView.setSelection(newItem);
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetmarkeer();
				onScroll(listView, pFirstVisibleItem, 5, list.size()
						+ listView.getHeaderViewsCount()
						+ listView.getFooterViewsCount());
				onScrollStateChanged(listView, 0);
			}
		}, 500);
	}
	
	/**
	 * Same steps as setDataNew, using hotList and hotItem.
	 */
	public void setDataHot(){
		int index = select_position;
		while (list.size() != index) {
			list.remove(index);
		}
		if (hotList != null && hotList.getDiscuss() != null
				&& !hotList.getDiscuss().isEmpty()) {
			list.addAll(hotList.getDiscuss());
		}else{
			list.add(NONE_DATA);
		}
		notifyDataSetChanged();
		if (hotItem < getSelect_position()) {
			hotItem = getSelect_position();
		}
		listView.setSelection(hotItem);
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetmarkeer();
				onScroll(listView, pFirstVisibleItem, 5, list.size()
						+ listView.getHeaderViewsCount()
						+ listView.getFooterViewsCount());
				onScrollStateChanged(listView, 0);
			}
		}, 500);
	}
	
	/**
	 * Inflates one reply row trimmed for use inside a post: paddings removed, nested grid, replies
	 * and second divider hidden, the time view shown, a bottom margin under the divider and the
	 * content indented by the height_high dimension. The holder is stored as the view's tag, which
	 * addReply and settingChildReplyImg read back.
	 */
	public View getReplyChildView(){
		View convertView = View.inflate(context,
				R.layout.item_discuss_layout_message, null);
		ReplyChildViewHolder vh = new ReplyChildViewHolder();
		vh.layout_content = convertView.findViewById(R.id.layout_content);
		vh.layout_content.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams par =  (LinearLayout.LayoutParams) vh.layout_content.getLayoutParams();
		vh.layout_content.setLayoutParams(par);
		vh.l1 = convertView.findViewById(R.id.l1);
		vh.l1.setPadding(0, 0, 0, 0);
		vh.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
		vh.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		vh.tv_content = (CTextView) convertView.findViewById(R.id.tv_content);
		vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		vh.layout_zan = (LinearLayout)convertView.findViewById(R.id.layout_zan);
		vh.img_zan = (android.widget.ImageView)convertView.findViewById(R.id.img_zan);
		vh.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
		vh.layout_message_count = (LinearLayout)convertView.findViewById(R.id.layout_message_count);
		vh.tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);
		vh.img_message_count = (android.widget.ImageView) convertView.findViewById(R.id.img_message_count);
		vh.img_grad_view = (CGridGalleryView) convertView.findViewById(R.id.img_grad_view);
		vh.message_layout = (LinearLayout)convertView.findViewById(R.id.message_layout);
		vh.message_link = convertView.findViewById(R.id.message_link);
		vh.message_link_2 = convertView.findViewById(R.id.message_link_2);
		vh.tv_child_time = (TextView) convertView.findViewById(R.id.tv_child_time);
		vh.tv_child_time.setVisibility(View.VISIBLE);
		vh.l2 = convertView.findViewById(R.id.l2);
		vh.l2.setVisibility(View.GONE);
		vh.message_link_2.setVisibility(View.GONE);
		vh.img_grad_view.setVisibility(View.GONE);
		vh.message_layout.setVisibility(View.GONE);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) vh.message_link.getLayoutParams();
		p.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.margin_normal));
		vh.tv_content.setPadding((int)context.getResources().getDimension(R.dimen.height_high), 0, 0, 0);
		convertView.setTag(vh);
		return convertView;
	}
	/**
	 * Reloads each reply avatar from the url saved during addReply, including children that are
	 * currently hidden.
	 */
	public void settingChildReplyImg(ViewHolder vh){
		LinearLayout message = vh.message_layout;
		for (int i = 0; i < message.getChildCount(); i++) {
			View view = message.getChildAt(i);
			ReplyChildViewHolder childVh = (ReplyChildViewHolder) view.getTag();
			childVh.img_photo.setUrl(childVh.photoUrl);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_seach) {
			Intent intent = new Intent(context,
					DiscussSearchActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * Hides the sections that only some row types use; post parts such as content, grid and error
	 * strip are set explicitly in addDiscussEntity.
	 */
	private void hiteAllView(ViewHolder vh){
		vh.max_link.setVisibility(View.GONE);
		vh.layout_select.setVisibility(View.GONE);
		vh.link.setVisibility(View.GONE);
		vh.view_message_layout.setVisibility(View.GONE);
		vh.message_link.setVisibility(View.GONE);
		vh.none_data.setVisibility(View.GONE);
		vh.head_layout.setVisibility(View.GONE);
	}
	class ReplyChildViewHolder{
		public View l1;
		public View l2;
		public View layout_content;
		public ImageView img_photo;
		public TextView tv_name;
		public CTextView tv_content;
		public TextView tv_time;
		public LinearLayout layout_zan;
		public android.widget.ImageView img_zan;
		public TextView tv_zan;
		public LinearLayout layout_message_count;
		public TextView tv_message_count;
		public android.widget.ImageView img_message_count;
		public View message_link;
		public View message_link_2;
		public CGridGalleryView img_grad_view;
		public LinearLayout message_layout;
		public String photoUrl = "";
		public TextView tv_child_time;
	}
	/**
	 * A tap first closes an open compose view; only a tap while it is closed navigates. Marker ids
	 * get the same toasts as in onItemClick, and other posts open the detail screen with request
	 * code 22 so the activity receives its result.
	 */
	class OnClickDiscuss implements OnClickListener{
		public DiscussEntity entity;
		@Override
		public void onClick(View v) {
			if (activity.isShowCreateView()) {
				activity.HideCreateView();
			}else{
				if (entity.getRoot().get_id().startsWith("marker")) {
					if (entity.getSendError()) {
						ToastUtil.toastShort(context.getString(R.string.discussSendError));
					} else {
						ToastUtil.toastShort(context.getString(R.string.discussInLoad));
					}
				} else {
					String json = gson.toJson(entity);
					Intent intent = DiscussCommentDetailActivity.getJumpIntent(context, json,usr, activity.getServiceTime());
					((Activity) context).startActivityForResult(intent ,22);
				}
			}
		}
	}

	/**
	 * Prepares the activity's compose view for a reply to the bound post: the post id with the
	 * current SSO token as target, the author's name as hint, then shows the view.
	 */
	class OnClickSendDiscuss implements OnClickListener{
		DiscussEntity discussEntity;
		String userName = "";
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public void setDiscussEntity(DiscussEntity discussEntity) {
			this.discussEntity = discussEntity;
		}
		@Override
		public void onClick(View v) {
			if ((discussEntity != null) && activity != null) {
				activity.setCreateDiscussId(discussEntity.getRoot().get_id(), Dysso.getToken());
				activity.setCreateCircleViewHint(userName);
				activity.showCreateView();
			}
		}
	}
}
