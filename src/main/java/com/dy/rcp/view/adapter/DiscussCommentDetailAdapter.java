/*
 * Shows one discussion post and its replies as one flat ListView list of mixed objects: the root
 * post, its image URLs, a like/reply bar wrapper, an "all replies" header marker, first-level
 * replies, and each reply's second-level comments right after it. Each row's view type comes from
 * the Java class of its object, and each type has its own inflate step and bind step. The
 * constructors, addData, refreshData and addReply all edit the shared list and the shared user
 * map, then call notifyDataSetChanged. A tap on a reply bar records the tapped id and row
 * position, and addReply later uses them to place the new comment. Like taps change the display at
 * once and then send a like or cancel request whose callback updates the counts.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseApp;
import com.dy.rcp.activity.DiscussCommentDetailActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.DiscussDetaillBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.listener.OnLongClickCopyReportListener;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.emoticon.EmoticonPickerUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the list's custom scroll listener, so a touch scroll can hide the activity's reply
 * input.
 */
public class DiscussCommentDetailAdapter extends BaseAdapter implements Pull2RefreshListView.MOnScrollListener {
	/**
	 * 帖子根（root）
	 */
	private static final int POST_ROOT = 0;
	/**
	 * View type for a first-level reply (ReplysEntity).
	 */
	private static final int POST_CHILD = 3;//一级child
	/**
	 * View type for a second-level comment (CommentsEntity).
	 */
	private static final int POST_TWO_CHILD = 4;//二级child
	/**
	 * View type for the MRoot wrapper, which renders the root's time, like count and comment
	 * count.
	 */
	private static final int POST_REPLY = 2;//赞与回复数栏
	/**
	 * View type for any String in the list other than ALL_HEAD, read as a root image URL.
	 */
	private static final int POST_IMG=1;//帖子图片
	/**
	 * Marker object placed in the list in front of the replies; getItemViewType tells it apart
	 * from image URL strings by equals.
	 */
	private static final String ALL_HEAD = "allHead";
	public  Context context;
	DiscussCommentDetailActivity activity;
	public String groupId;
	private MRoot mRoot;//全部回复项说明
	private ArrayList<List<String>> listDefault;
	/**
	 * 二级回复id
	 */
	public String childId;
	/**
	 * The like layout of the most recently inflated reply bar, exposed through getLayoutZan.
	 */
	View layoutZan;
	/**
	 * Text height scaled by 1.2, measured once in init.
	 */
	private int faceHeight;
	private Pull2RefreshListView listView;
	public Drawable isLikeFalse;//没有点赞的图
	public Drawable isLikeTrue;//点赞后的图
	public String onclickDiscussId;//点击根父id
	/**
	 * Row position of the last tapped reply target, written by OnClickSendMsm and read by addReply
	 * as the scan start.
	 */
	private int sendPostion;
 	/**
 	 * User records keyed by id, used to resolve avatars and nicknames; it is replaced in parseData
 	 * and merged into by addData, refreshData, addReply and ZanCall.
 	 */
 	HashMap<String,CardBean.Usr> usr;
	LogUtil logger;
	/**
	 * The root post. The same object is wrapped by mRoot, so count and like changes made here show
	 * in the reply bar.
	 */
	public CardBean.DataEntity.DiscussEntity.RootEntity root;
	/**
	 * Flat row list in display order: root, image URLs, MRoot, ALL_HEAD, then each reply followed
	 * by its comments.
	 */
	List<Object> list = new ArrayList<>();//数据
	/**
	 * Maps a tapped target id to its row position so addReply can find the parent row of a new
	 * comment.
	 */
	private HashMap<String,Integer> sendPositionMap = new HashMap<>();
	/**
	 * Only its length is used: getViewTypeCount returns 6, and every value getItemViewType returns
	 * (0 to 5) must stay below that count for ListView view recycling to work.
	 */
	int[]types = {POST_ROOT,POST_TWO_CHILD,POST_CHILD,POST_REPLY,POST_ALL_REPLY_HEAD,POST_IMG};
	private static final int POST_ALL_REPLY_HEAD = 5;//全部回复标题

	/**
	 * Builds the list from a full detail response: root, images, bar, header and any replies
	 * already loaded.
	 */
	public DiscussCommentDetailAdapter(Context context, Pull2RefreshListView listView, DiscussCommentDetailActivity activity, DiscussDetaillBean bean) {
		init(context, listView, activity);
		parseData(bean);
	}
	/**
	 * Builds only the root part of the list from a card entity; replies are added later through
	 * refreshData or addData.
	 */
	public DiscussCommentDetailAdapter(Context context, Pull2RefreshListView listView, DiscussCommentDetailActivity activity,CardBean.DataEntity.DiscussEntity discuss,HashMap<String,CardBean.Usr>usr) {
		init(context, listView, activity);
		parseDiscussEntityData(discuss, usr);
	}

	/**
	 * Shared setup for both constructors; it must run before parsing because parsing uses fields
	 * set here.
	 */
	private void init(Context context, Pull2RefreshListView listView, DiscussCommentDetailActivity activity) {
		this.context = context;
		logger = new LogUtil("DiscussCommentDetailAdapter");
		this.listView = listView;
		this.activity = activity;
		listView.setOnMScrollListener(this);
		isLikeFalse = context.getResources().getDrawable(R.drawable.img_like_false);
		isLikeTrue = context.getResources().getDrawable(R.drawable.is_like_true);

		// Measures one glyph at text size 16. For example, bounds 12 px high give faceHeight =
		// (int) 14.4 = 14.
		Paint paint = new Paint();
		paint.setTextSize(16);
		Rect rect = new Rect();
		paint.getTextBounds("子",0,1,rect);
		faceHeight = (int)(rect.height() *1.2);
	}
	/**
	 * With a null discuss the list stays empty and root and usr stay null.
	 */
	private void parseDiscussEntityData(CardBean.DataEntity.DiscussEntity discuss,HashMap<String,CardBean.Usr>usr){
		if(discuss == null ){
			return;
		}
		// The rows are added in the order the row-type logic depends on: root, then images, then
		// the bar, then the header.
		root = discuss.getRoot();
		list.add(root);
		addRootImg(root.getFiles());
		list.add(getMRoot(root));
		list.add(ALL_HEAD);
		// Keeps the caller's map itself, so later putAll calls also change the map the caller
		// holds.
		this.usr = usr;
	}

	@Override
	public void onScroll(AbsListView absListView, int pFirstVisibleItem, int pVisibleItemCount,
						 int pTotalItemCount) {

	}

	/**
	 * Only the start of a finger drag hides the reply input; fling and idle states do nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int pScrollState) {
		if(pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ){
			if(this.activity.isShowCreateView()){
				this.activity.hiteCreateView();
			}
		}
	}

	/**
	 * Merges the users from a response of the SDK card type into usr.
	 */
	private void addUsr(com.dy.sdk.bean.CardBean cardBean){
		HashMap<String, Object> hash = cardBean.getData().getUsr();
		if(hash != null){
			// Converts the loosely typed map to this module's Usr type by writing it to JSON with
			// Gson and reading it back.
			String json = GsonUtil.toJson(hash);
			if(json != null){
				// An anonymous TypeToken subclass keeps the generic HashMap<String, Usr> type that
				// Gson needs at runtime.
				Type type = new TypeToken<HashMap<String, CardBean.Usr>>() {// TypeToken
				}.getType();
				HashMap<String,CardBean.Usr> u = GsonUtil.fromJson(json, type);
				if(u !=null){
					usr.putAll(u);
				}
			}
		}
	}
	/**
	 * 添加回复
	 * @param cardBean
	 */
	public void addReply(com.dy.sdk.bean.CardBean cardBean){
		this.logger.E(cardBean.toString());
		// Users are merged first so the new row can show its author's name and avatar when it
		// binds.
		addUsr(cardBean);
		// Uses only the first reply of the first discussion in the response.
		com.dy.sdk.bean.CardBean.DataEntity.DiscussEntity.ReplysEntity entity = cardBean.getData().getDiscuss().get(0).getReplys().get(0);
		String pid = entity.getPid();//添加数据的父id
		boolean isDiscuss = false;
		// A parent id containing "D" marks a reply to the root post itself; any other id is a
		// reply to a reply or comment.
		if(pid.contains("D")){
			 isDiscuss = true;
		}
		// While more pages can still load, a reply to the root is not added here, and the comment
		// count is not changed either.
		if(isDiscuss && listView.isCanLoadMore()){
			return;
		}
		//回复根节点
		if(isDiscuss){
			// Converts the SDK entity into the detail bean type through a Gson round trip, so
			// getItemViewType classifies it as a first-level reply.
			DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity entity1 = GsonUtil.fromJson(GsonUtil.toJson(entity), DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.class);
			// The header is added only if missing, for example after refreshData left it out
			// because there were no replies.
			boolean is = list.contains(ALL_HEAD);
			if(!is){
				list.add(ALL_HEAD);
			}
			list.add(entity1);
		}else{//child与二级回复
			// Replies to replies become CommentsEntity rows, which are shown as second-level
			// comments.
			DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity entity1 = GsonUtil.fromJson(GsonUtil.toJson(entity),DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity.class);
			boolean is= false;
			int startPosition = 0;
			// The parent row is looked up by the new entity's pid in the positions recorded on
			// tap.
			Object obj = list.get(sendPositionMap.get(entity1.getPid()));
			// When the parent is a first-level reply, the scan starts just below it. When the
			// parent is a comment, it starts at the comment itself.
			if(obj instanceof  DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity){
				startPosition = sendPostion + 1;
				// The append-and-return path also skips the comment count increment below.
				if(list.size() < sendPostion + 1){
					list.add(entity1);
					notifyDataSetChanged();
					return;
				}
			}else if(obj instanceof  DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity){
				startPosition = sendPostion;
			}
			// Inserts at the first row after the start that is not a comment, that is, at the end
			// of the parent's comment run. Example: with R1 at 3, C1 at 4, C2 at 5 and R2 at 6, a
			// reply to R1 scans from 4 and lands at 6.
			for(int i = startPosition; i<list.size();i++){
				Object o = list.get(i);
				if(!(o instanceof DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity)){
					list.add(i,entity1);
					is = true;
					break;
				}
			}
			// When the run reaches the end of the list, the comment is appended.
			if (!is){
				list.add(entity1);
			}
		}
		// The count goes up by one for each row added on these paths, and the reply bar shows the
		// new value on its next bind.
		int newCount = root.getCount().getCommentCount();
		this.root.getCount().setCommentCount(++newCount);
		notifyDataSetChanged();
	}
	/**
	 * Appends a page of replies, each followed by its comments, after the rows already present.
	 */
	public void addData(DiscussDetaillBean entities) {
		if (entities == null || entities.getData() == null || entities.getData().getDiscuss() == null || entities.getData().getDiscuss().getReplys() == null) {
		} else {
			for (int i = 0; i < entities.getData().getDiscuss().getReplys().size(); i++) {
				DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity reply = entities.getData().getDiscuss().getReplys().get(i);
				list.add(reply);
				if(reply.getComments() == null){
					continue;
				}
				for (int j=0; j<reply.getComments().size(); j++){
					list.add(reply.getComments().get(j));
				}
			}
		}
		// New users are merged, not swapped in, so names from earlier pages still resolve.
		if(entities.getData().getUsr() != null){
			usr.putAll(entities.getData().getUsr());
		}
		notifyDataSetChanged();
	}

	/**
	 * Each image URL becomes its own row; a null file set or null image list adds nothing.
	 */
	private void addRootImg(CardBean.DataEntity.DiscussEntity.RootEntity.FilesEntity files){
		if (files != null && files.getIMG() != null){
			for (int i=0; i<files.getIMG().size(); i++){
				String url = files.getIMG().get(i);
				list.add(url);
			}
		}
	}
	/**
	 * Replaces all replies while keeping the root, its images and the bar. It does nothing to the
	 * list before mRoot exists.
	 */
	public void refreshData(DiscussDetaillBean bean){
		if(mRoot!=null) {
			// indexOf finds the wrapper created by getMRoot; MRoot does not override equals, so
			// this is identity.
			int index = list.indexOf(mRoot);
			// Removes every row after the bar. Example: [root, img, img, MRoot, ALL_HEAD, R1, C1]
			// has index 3, so rows are removed until size 4 is left.
			while (list.size() > index+1) {
				list.remove(index+1);
			}
			if (bean.getData().getDiscuss() != null && bean.getData().getDiscuss().getReplys() != null) {
				List<DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity> replys = bean.getData().getDiscuss().getReplys();
				// Unlike parseData, the header is added only when there is at least one reply.
				if(!replys.isEmpty()){
					list.add(ALL_HEAD);
				}
				for (int i = 0; i < replys.size(); i++) {
					DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity reply = replys.get(i);
					list.add(reply);
					if (reply.getComments() == null) {
						continue;
					}
					for (int j = 0; j < reply.getComments().size(); j++) {
						list.add(reply.getComments().get(j));
					}
				}
			}
			// Copies the fresh values into the existing root object instead of replacing it, so
			// mRoot and the click listeners that hold it see the update.
			if (bean.getData().getDiscuss() != null) {
				DiscussDetaillBean.DataEntity.DiscussEntity.RootEntity root = bean.getData().getDiscuss().getRoot();
				this.root.setCount(root.getCount());
				this.root.setIsLiked(root.isIsLiked());
				this.root.setLastModifyTime(root.getLastModifyTime());
			}
			if (bean.getData().getUsr() != null) {
				usr.putAll(bean.getData().getUsr());
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * The first constructor's path. Unlike the card path, it always adds the header, even with no
	 * replies.
	 */
	private void parseData(DiscussDetaillBean cardBean) {
		// The detail root is converted to the card RootEntity type with a Gson round trip, because
		// the rows and the like code expect that type.
		this.root = GsonUtil.fromJson(GsonUtil.toJson(cardBean.getData().getDiscuss().getRoot()), CardBean.DataEntity.DiscussEntity.RootEntity.class);
		list.add(this.root);
		addRootImg(this.root.getFiles());
		list.add(getMRoot(this.root));
		list.add(ALL_HEAD);//全部回复
		if(cardBean.getData() == null ||cardBean.getData().getDiscuss() == null ||cardBean.getData().getDiscuss().getReplys() == null){
		}else {
			List<DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity> replys = cardBean.getData().getDiscuss().getReplys();
			for (int i = 0; i < replys.size(); i++) {
				DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity reply = replys.get(i);
				list.add(reply);//回复
				if (reply.getComments() == null) {
					continue;
				}
				for (int j = 0; j < reply.getComments().size(); j++) {
					list.add(reply.getComments().get(j));//Comments
				}
			}
		}
		// Here usr is replaced by the response's map, while the other paths merge into it.
		usr = cardBean.getData().getUsr();
	}
	/**
	 * The wrapper is kept in mRoot because refreshData uses it as the boundary between the post
	 * and its replies.
	 */
	private MRoot getMRoot(CardBean.DataEntity.DiscussEntity.RootEntity root) {
		mRoot = new MRoot(root);
		return mRoot;
	}

	@Override
	public int getViewTypeCount() {
		return types.length;
	}
	@Override
	public int getCount() {
		return  list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The order of checks matters. ALL_HEAD must be tested before the general String case, and
	 * CommentsEntity before ReplysEntity.
	 */
	@Override
	public int getItemViewType(int position) {
		Object obj = list.get(position);
		if(obj instanceof String && obj.equals(ALL_HEAD)){
			return POST_ALL_REPLY_HEAD;
		}else if(obj instanceof String){
			return POST_IMG;
		}else if(obj instanceof MRoot){
			return POST_REPLY;
		}else if(obj instanceof DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity){
			return POST_TWO_CHILD;
		}else if(obj instanceof DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity){
			return POST_CHILD;
		}else if(obj instanceof CardBean.DataEntity.DiscussEntity.RootEntity){
			return POST_ROOT;
		}
		// For any other class this falls back to the base value.
		return super.getItemViewType(position);
	}

	/**
	 * Returns null until a reply bar has been inflated.
	 */
	public View getLayoutZan(){
		return layoutZan;
	}

	/**
	 * Recycling: a convertView is reused only for rows of the same type, so the holder stored in
	 * its tag matches that type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		logger.E("getView:"+position);
		int type = getItemViewType(position);
		ViewHolder vh = null;
		if(convertView == null) {
			if(type == POST_CHILD){
				vh = new ChildViewHolder();
				convertView = getChildView(vh);
			}else if(type == POST_IMG){
				vh = new ImgViewHolder();
				convertView = getImgView(vh,parent);
			}else if(type == POST_REPLY){
				vh = new ReplyViewHolder();
				convertView = getReplyView(vh);
			}else if(type == POST_ROOT){
				vh = new RootViewHolder();
				convertView  = getRootView(vh);
			}else if (type == POST_TWO_CHILD){
				vh = new TwoChildViewHolder();
				convertView  = getTwoChildViewHolder(vh);
			}else if(type == POST_ALL_REPLY_HEAD){
				vh = new ALLHeadViewHolder();
				convertView = getAllHeadView(vh);
			}
		}else {
			// A recycled view keeps the listeners made when it was inflated; the bind step below
			// points them at this row's data.
			vh = (ViewHolder) convertView.getTag();
		}
		Object obj = list.get(position);

		if(type == POST_CHILD){
			setChildViewData((ChildViewHolder) vh, (DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity) obj,position);
		}else if(type == POST_IMG){
			setImgViewData((ImgViewHolder) vh, (String) obj);
		}else if(type == POST_REPLY){
			setReplyViewData((ReplyViewHolder) vh, (MRoot) obj,position);
		}else if(type == POST_ROOT){
			setRootViewData((RootViewHolder) vh, (CardBean.DataEntity.DiscussEntity.RootEntity) obj);
		}else if(type == POST_TWO_CHILD){
			setTwoChildData((TwoChildViewHolder) vh, (DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity) obj,position);
		}else if(type == POST_ALL_REPLY_HEAD){
			// The header row has no per-row data to bind.
			String string = (String) obj;
		}
		return convertView;
	}
	/**
	 * The time is shown relative to the server time the activity holds, not the device clock.
	 */
	private void setReplyViewData(ReplyViewHolder vh, MRoot obj, int position) {
		MRoot mRoot = obj;
		ReplyViewHolder replyVh = vh;
		replyVh.tv_time.setText(Tools.parseTime(mRoot.root.getCreateTime(),activity.getServiceTime()));
		replyVh.tv_zan.setText(mRoot.root.getCount().getLikeCount()+ "");
		replyVh.tv_message_count.setText(mRoot.root.getCount().getCommentCount() + "");
		if(mRoot.root.isIsLiked()){
			replyVh.img_zan.setImageDrawable(this.isLikeTrue);
		}else {
			replyVh.img_zan.setImageDrawable(this.isLikeFalse);
		}
		// The like count and state are copied into the holder as the baseline that OnClickZan and
		// the like callbacks adjust.
		vh.isLikeCount = mRoot.root.getCount()==null ? 0 : mRoot.root.getCount().getLikeCount();
		vh.isLike = mRoot.root.isIsLiked();
		vh.onClickZan.courseId = mRoot.root.get_id();
		vh.onClickZan.discus = mRoot.root;
		vh.onClickZan.vh = vh;
		vh.onClickSendMsm.setId(mRoot.root.get_id());
		// Group type with the host name string as hint, so a tap here replies to the root post.
		vh.onClickSendMsm.setType(OnClickSendMsm.TYPE_GROUP);
		vh.onClickSendMsm.setName(context.getResources().getString(R.string.host));
		vh.onClickSendMsm.position = position;
	}

	/**
	 * Binds a second-level comment: author, time, images, a colored "reply NAME:" prefix before
	 * the text, and a background that depends on the neighboring rows.
	 */
	private void setTwoChildData(TwoChildViewHolder vh,DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity obj, int position) {
		DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity commentsEntity = obj;
		TwoChildViewHolder twoChildVh = vh;
		twoChildVh.img_photo.setUrl(getPhotoUrl(commentsEntity.getOwnerId()));
		twoChildVh.tv_name.setText(getUserName(commentsEntity.getOwnerId()));
		twoChildVh.tv_child_time.setText(Tools.parseTime(commentsEntity.getCreateTime(),activity.getServiceTime()));
		// The image grid is hidden when there are no images. Its width is the screen width less
		// 105 dp.
		if(commentsEntity.getFiles() == null || commentsEntity.getFiles().getIMG() == null ||commentsEntity.getFiles().getIMG().isEmpty()){
			twoChildVh.img_grad_view.setVisibility(View.GONE);
		}else{
			List<String> imgs = commentsEntity.getFiles().getIMG();
			twoChildVh.img_grad_view.setVisibility(View.VISIBLE);
			twoChildVh.img_grad_view.setData(context,imgs,ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context,105));
		}
		String ownerName = getUserName(commentsEntity.getOwnerId());
		String str = commentsEntity.getContent();
		if(str==null || str.equals("")){
			twoChildVh.tv_content.setVisibility(View.GONE);
		}else{
			twoChildVh.tv_content.setVisibility(View.VISIBLE);
			String pUserName;
			// When the comment replies to its own author, the name already looked up is reused.
			if (commentsEntity.getPOwnerId().equals(commentsEntity.getOwnerId())){
				pUserName = ownerName;
			} else {
				pUserName = getUserName(commentsEntity.getPOwnerId());
			}
			// The prefix is the reply label, the parent author's name and a colon.
			String content = context.getResources().getString(R.string.reply) + pUserName +":";
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			ForegroundColorSpan graySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.discuss_text_sieze_color));
			// Colors pUserName.length() + 3 characters, which covers the whole prefix when the
			// reply label is two characters long. Example: name "Tom" gives a 6-character prefix,
			// colored from 0 to 6.
			builder.setSpan(graySpan, 0, pUserName.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The span is exclusive at both ends, so the appended comment text keeps the default
			// color.
			builder.append(str);
			twoChildVh.tv_content.setText(builder);
			// Long press copies only the comment text, without the prefix.
			twoChildVh.onLongClickCopyReportListener.setCopyDialog(str);
		}
		twoChildVh.onClickSendMsm.setId(commentsEntity.get_id());
		twoChildVh.onClickSendMsm.setType(OnClickSendMsm.TYPE_COMMENT);
		twoChildVh.onClickSendMsm.setName(ownerName);
		twoChildVh.onClickSendMsm.position = position;

		//分割线的显示与padding值样式
		Object o = list.get(position-1);
		// The divider shows only between two consecutive comments, never above the first comment
		// of a run.
		if(!(o instanceof DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity)){
			twoChildVh.line1.setVisibility(View.GONE);
		} else {
			twoChildVh.line1.setVisibility(View.VISIBLE);
		}
		// Looking at both neighbors places this comment in its run: first, middle, last or alone.
		Object topObj = list.get(position-1);
		Object o1;
		if(list.size() <= position+1){
			o1 = null;
		}else{
			o1 = list.get(position+1);
		}
		boolean isTopComment =false;
		if(topObj instanceof DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity){
			isTopComment = true;
		}
		boolean isBottomComemnt =false;
		if(o1 != null && o1 instanceof DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity.CommentsEntity){
			isBottomComemnt = true;
		}
		// Padding and margins are reset first because a recycled view may still hold values from
		// an earlier position.
		twoChildVh.rootView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) twoChildVh.rootView.getLayoutParams();
		p.setMargins(ScreenUtil.dip2px(context,15), 0, ScreenUtil.dip2px(context,10), 0);
		// Middle of a run: plain gray rectangle with no extra spacing.
		if(isBottomComemnt && isTopComment){
			twoChildVh.rootView.setBackgroundResource(R.drawable.shape_rect_gray);
		} else if(isBottomComemnt && !isTopComment){
			twoChildVh.rootView.setBackgroundResource(R.drawable.shape_message_radius_toplef_topright);
			twoChildVh.rootView.setPadding(0,ScreenUtil.dip2px(context,13),0,0);
		}
		else if(!isBottomComemnt && isTopComment){
			twoChildVh.rootView.setBackgroundResource(R.drawable.shape_message_radius_bottomleft_bottomright);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) twoChildVh.rootView.getLayoutParams();
			params.setMargins(ScreenUtil.dip2px(context,15), 0, ScreenUtil.dip2px(context,10), ScreenUtil.dip2px(context,10));
		}

		else if(!isBottomComemnt &&!isTopComment){
			twoChildVh.rootView.setBackgroundResource(R.drawable.shape_discuss_message_backgroup);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) twoChildVh.rootView.getLayoutParams();
			params.setMargins(ScreenUtil.dip2px(context,15), 0, ScreenUtil.dip2px(context,10), ScreenUtil.dip2px(context,10));
			twoChildVh.rootView.setPadding(0,ScreenUtil.dip2px(context,13),0,0);
		}
	}

	/**
	 * Binds a first-level reply. Its tap target is the Child type, so a reply made here becomes a
	 * comment under this row.
	 */
	private void setChildViewData(ChildViewHolder vh, DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity obj, int position) {
		DiscussDetaillBean.DataEntity.DiscussEntity.ReplysEntity replys = obj;
		ChildViewHolder childVh = vh;
		String content = replys.getContent();
		childVh.tv_child_time.setText(Tools.parseTime(replys.getCreateTime(),activity.getServiceTime()));
		childVh.img_photo.setUrl(getPhotoUrl(replys.getOwnerId()));
		childVh.tv_name.setText(getUserName(replys.getOwnerId()));
		if(replys.getFiles() == null || replys.getFiles().getIMG() == null ||replys.getFiles().getIMG().isEmpty()){
			childVh.img_grad_view.setVisibility(View.GONE);
		}else{
			List<String> imgs = replys.getFiles().getIMG();
			childVh.img_grad_view.setVisibility(View.VISIBLE);
			// The grid width is the screen width minus twice the middle margin and the extra-high
			// width dimension.
			childVh.img_grad_view.setData(context,imgs,getGridViewWidth());
		}
		if( content == null || content.equals("")){
			childVh.tv_content.setVisibility(View.GONE);
		}else{
			childVh.tv_content.setVisibility(View.VISIBLE);
			childVh.tv_content.setText(content);
		}
		// Set even when the content is empty; the content view is then hidden.
		childVh.onLongClickCopyReportListener.setCopyDialog(replys.getContent());
		vh.onClickSendMsm.setId(replys.get_id());
		vh.onClickSendMsm.setType(OnClickSendMsm.TYPE_CHILD);
		vh.onClickSendMsm.setName(getUserName(replys.getOwnerId()));
		vh.onClickSendMsm.position = position;
		//设置分割线显示隐藏
		Object o = list.get(position-1);
		// The divider is hidden right below a String row, which here is the all-replies header, so
		// the first reply has no line above it.
		if(!(o instanceof String)){
			vh.line1.setVisibility(View.VISIBLE);
		} else {
			vh.line1.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the root post row; the like and reply controls are in the separate MRoot row.
	 */
	private void setRootViewData(RootViewHolder vh, CardBean.DataEntity.DiscussEntity.RootEntity root) {
		RootViewHolder rootVh = vh;
		String content =  root.getContent();
		if(content == null || content.equals("")){
			rootVh.tv_content.setVisibility(View.GONE);
		}else{
			rootVh.tv_content.setVisibility(View.VISIBLE);
			rootVh.tv_content.setText(content);
		}
		rootVh.tv_name.setText(getUserName(root.getOwnerId()));
		rootVh.img_photo.setUrl(getPhotoUrl(root.getOwnerId()));
		// The long-press report action targets the root post, with "discuss" as its type; null
		// content becomes an empty copy text.
		vh.onLongClickCopyReportListener.setCoryOrReport(content==null ? "" : content,root.getOwnerId(),root.get_id(),"discuss");
	}

	private int getGridViewWidth() {
		return (int) (ScreenUtil.getScreenWidth(context) - context.getResources().getDimension(R.dimen.margin_middle) * 2 - context.getResources().getDimension(R.dimen.width_xxhigh));
	}
	/**
	 * Returns an empty string when the user, its attrs or its basic info is missing.
	 */
	private String getPhotoUrl(String uid){
		CardBean.Usr u = usr.get(uid);
		if(u != null){
			return u.attrs != null?(u.attrs.basic != null?u.attrs.basic.avatar:""):"";
		}
		return "";
	}

	/**
	 * Resolves a nickname; with a null usr it returns an empty string.
	 */
	public String getUserName(String id){
		String name = "";
		CardBean.Usr u;
		if(this.usr!=null){
			 u = usr.get(id);
			if(u == null){
				return "";
			}
			if(u.attrs== null){
				name =  "";
			}else if(u.attrs.basic == null){
				name = "";
			}else{
				name = u.attrs.basic.nickName;
			}
		}
		// An empty or null nickname falls back to the entry keyed by the root's own id. An unknown
		// user id has already returned empty above and gets no fallback.
		if((name==null || name.equals("") )&& this.usr != null  ){
			CardBean.Usr pu = usr.get(root.get_id());
			if(pu != null && pu.attrs != null && pu.attrs.basic != null){
				name = pu.attrs.basic.nickName;
			}
		}
		return name;
	}

	/**
	 * Image rows belong to the root post, so long-press reports name the root and a click opens
	 * the root's image set.
	 */
	private void setImgViewData(ImgViewHolder vh, String obj) {
		String url = obj;
		ImgViewHolder imgView = vh;
		imgView.img.setUrl(url);
		imgView.onLongClickCopyReportListener.setReport(root.getOwnerId(),root.get_id(),"discuss");
		imgView.onClickImg.url = url;
	}

	@NonNull
	private View getTwoChildViewHolder(ViewHolder vh) {
		TwoChildViewHolder viewHolder = (TwoChildViewHolder) vh;
		View convertView;
		convertView = View.inflate(context, R.layout.item_post_detail_two_child_layout, null);
		viewHolder.rootView = convertView.findViewById(R.id.rootView);
		viewHolder.img_photo = (ImageView)convertView.findViewById(R.id.img_photo);
		viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
		viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		viewHolder.img_grad_view = (CGridGalleryView) convertView.findViewById(R.id.img_grad_view);
		viewHolder.img_grad_view.setHandleUrl(BaseApp.urlListener);
		viewHolder.img_message_count = (android.widget.ImageView) convertView.findViewById(R.id.img_message_count);
		viewHolder.layout_message_count = (LinearLayout) convertView.findViewById(R.id.layout_message_count);
		viewHolder.tv_child_time = (TextView) convertView.findViewById(R.id.tv_child_time);
		viewHolder.tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);
		// The count label shows the reply word instead of a number.
		viewHolder.tv_message_count.setText(context.getResources().getString(R.string.reply));
		viewHolder.line3 = convertView.findViewById(R.id.line3);
		viewHolder.line1 = convertView.findViewById(R.id.line1);
		viewHolder.onLongClickCopyReportListener = new OnLongClickCopyReportListener(context);
		viewHolder.tv_content.setOnLongClickListener(viewHolder.onLongClickCopyReportListener);
		// The emoticon filter runs on setText, so emoticon codes in the content are shown as
		// images.
		viewHolder.tv_content.setFilters(new InputFilter[]{getEmoticonFilter()});

		viewHolder.onClickSendMsm = new OnClickSendMsm();
		viewHolder.layout_message_count.setOnClickListener(viewHolder.onClickSendMsm);
		ShapeLoader shapeLoader = ShapeLoader.getInstance();
		SelectorLoader selectorLoader = SelectorLoader.getInstance();
		// Gives the content area two state backgrounds, light gray and the message_false color.
		selectorLoader.setBackgroundSelector(viewHolder.tv_content,
				shapeLoader.getRectBackground(activity.getResources().getColor(R.color.grayF8F8F8)),
				shapeLoader.getRectBackground(activity.getResources().getColor(R.color.message_false)));
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Same wiring as the comment row, but with white as the first background color.
	 */
	@NonNull
	private View getChildView(ViewHolder vh) {
		ChildViewHolder childVh = (ChildViewHolder) vh;
		View convertView;
		convertView = View.inflate(context, R.layout.item_post_detail_child_layout, null);
		childVh.img_photo = (ImageView)convertView.findViewById(R.id.img_photo);
		childVh.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
		childVh.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		childVh.img_grad_view = (CGridGalleryView) convertView.findViewById(R.id.img_grad_view);
		childVh.line1 = convertView.findViewById(R.id.line1);
		childVh.img_grad_view.setHandleUrl(BaseApp.urlListener);
		childVh.img_message_count = (android.widget.ImageView) convertView.findViewById(R.id.img_message_count);
		childVh.layout_message_count = (LinearLayout) convertView.findViewById(R.id.layout_message_count);
		childVh.tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);
		childVh.tv_child_time = (TextView) convertView.findViewById(R.id.tv_child_time);
		childVh.tv_message_count.setText(context.getResources().getString(R.string.reply));
		childVh.onLongClickCopyReportListener = new OnLongClickCopyReportListener(context);
		childVh.tv_content.setOnLongClickListener(childVh.onLongClickCopyReportListener);
		childVh.onClickSendMsm = new OnClickSendMsm();
		childVh.layout_message_count.setOnClickListener(childVh.onClickSendMsm);
		// Filters run on setText only after they are set, so each later bind gets the emoticon
		// conversion.
		childVh.tv_content.setFilters(new InputFilter[]{getEmoticonFilter()});
		SelectorLoader selectorLoader = SelectorLoader.getInstance();
		ShapeLoader shapeLoader = ShapeLoader.getInstance();
		selectorLoader.setBackgroundSelector(childVh.tv_content,
				shapeLoader.getRectBackground(activity.getResources().getColor(R.color.white)),
				shapeLoader.getRectBackground(activity.getResources().getColor(R.color.message_false)));
		convertView.setTag(childVh);
		return convertView;
	}

	/**
	 * Returns a new filter object on each call; each content view gets its own.
	 */
	public InputFilter getEmoticonFilter() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// An empty String source means a deletion, and null keeps the edit as it is.
				if ("".equals(source))
					return null; // 如果子序列返回空，则为删除操作动态赋值
				else if (dstart >= dend) {
					// When no existing text is replaced (dstart equal to dend, as with setText
					// into an empty view), the inserted text gets emoticon spans.
					SpannableString ss = SpannableString.valueOf(source);// 转为特殊字符序列
					EmoticonPickerUtil.addEmotions(context, ss);// 增加表情
					return ss;
				}
				// When existing text is replaced, the source is returned unchanged.
				return source;
			}
		};
	}

	/**
	 * The header row has no listeners, only its two views.
	 */
	@NonNull
	private View getAllHeadView(ViewHolder vh) {
		ALLHeadViewHolder allVh = (ALLHeadViewHolder) vh;
		View convertView;
		convertView = View.inflate(context, R.layout.item_post_detail_head, null);
		allVh.top_link = convertView.findViewById(R.id.top_link);
		allVh.tv_all_reply = (TextView) convertView.findViewById(R.id.tv_all_reply);
		convertView.setTag(allVh);
		return  convertView;
	}

	/**
	 * Reuses the root post layout but hides the avatar, name, content and message parts, leaving
	 * only the time, like and comment controls.
	 */
	@NonNull
	private View getReplyView(ViewHolder vh) {
		ReplyViewHolder replyVh =  (ReplyViewHolder)vh;
		View convertView;convertView = View.inflate(context, R.layout.item_discuss_layout_message, null);
		replyVh.img_message_count = (android.widget.ImageView) convertView.findViewById(R.id.img_message_count);
		replyVh.img_zan = (android.widget.ImageView) convertView.findViewById(R.id.img_zan);
		replyVh.l2 = (LinearLayout) convertView.findViewById(R.id.l2);
		replyVh.layout_message_count = (LinearLayout) convertView.findViewById(R.id.layout_message_count);
		replyVh.layout_zan = (LinearLayout) convertView.findViewById(R.id.layout_zan);
		replyVh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		replyVh.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
		replyVh.tv_message_count = (TextView) convertView.findViewById(R.id.tv_message_count);
		replyVh.onClickZan = new OnClickZan();
		//点赞事件
		replyVh.layout_zan.setOnClickListener(replyVh.onClickZan);
		//全局变量赋值
		layoutZan = replyVh.layout_zan;
		// Listeners are created once per inflated view and point at new targets on each bind.
		replyVh.onClickSendMsm = new OnClickSendMsm();
		replyVh.layout_message_count.setOnClickListener(replyVh.onClickSendMsm);
		convertView.findViewById(R.id.img_photo).setVisibility(View.GONE);
		convertView.findViewById(R.id.tv_content).setVisibility(View.GONE);
		convertView.findViewById(R.id.tv_name).setVisibility(View.GONE);
		convertView.findViewById(R.id.message_layout).setVisibility(View.GONE);
		convertView.findViewById(R.id.message_link).setVisibility(View.GONE);
		convertView.findViewById(R.id.message_link_2).setVisibility(View.GONE);
		convertView.findViewById(R.id.l1).setVisibility(View.GONE);
		convertView.setTag(replyVh);
		return convertView;
	}

	/**
	 * Inflating with the parent and attachToRoot false applies the layout's own layout params
	 * without adding the view yet.
	 */
	@NonNull
	private View getImgView(ViewHolder vh, ViewGroup parent) {
		ImgViewHolder imgViewHolder=(ImgViewHolder)vh;
		View convertView;
		convertView = LayoutInflater.from(context).inflate(R.layout.item_post_detail_img_layout,parent,false);
		imgViewHolder.onLongClickCopyReportListener = new OnLongClickCopyReportListener(context);
		imgViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
		imgViewHolder.img.setOnLongClickListener(imgViewHolder.onLongClickCopyReportListener);
		imgViewHolder.onClickImg = new MOnClickImg();
		imgViewHolder.img.setOnClickListener(imgViewHolder.onClickImg);
		convertView.setTag(vh);
		return convertView;
	}

	/**
	 * Uses the same layout as the reply bar but hides the l2 bar and the message parts, so this
	 * row shows only the author and content.
	 */
	@NonNull
	private View getRootView(ViewHolder vh) {
		RootViewHolder rootVh = (RootViewHolder) vh;
		View convertView;
		convertView = View.inflate(context, R.layout.item_discuss_layout_message, null);
		rootVh.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
		rootVh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		rootVh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		rootVh.onLongClickCopyReportListener = new OnLongClickCopyReportListener(context);
		rootVh.tv_content.setOnLongClickListener(rootVh.onLongClickCopyReportListener);
		rootVh.tv_content.setFilters(new InputFilter[]{getEmoticonFilter()});
		SelectorLoader selectorLoader = SelectorLoader.getInstance();
		ShapeLoader shapeLoader = ShapeLoader.getInstance();
		selectorLoader.setBackgroundSelector(((RootViewHolder) vh).tv_content,
					shapeLoader.getRectBackground(activity.getResources().getColor(R.color.white)),
					shapeLoader.getRectBackground(activity.getResources().getColor(R.color.message_false)));

		convertView.findViewById(R.id.l2).setVisibility(View.GONE);
		convertView.findViewById(R.id.message_layout).setVisibility(View.GONE);
		convertView.findViewById(R.id.message_link).setVisibility(View.GONE);
		convertView.findViewById(R.id.message_link_2).setVisibility(View.GONE);
		convertView.setTag(rootVh);
		return convertView;
	}

	/**
	 * The URL uses the token, the owner type and the id from discus; uid goes only to the
	 * callback.
	 */
	private void snedCancel(String courseId,String uid,String token,ReplyViewHolder vh,CardBean.DataEntity.DiscussEntity.RootEntity discus){
		String url = Config.getCancleLike(token,discus.getOwnerType(),discus.get_id());
		H.doGet(url,new CancelZanCall(vh,discus,uid));
	}
	/**
	 * Applies a confirmed unlike to the post and to the holder that started it.
	 */
	class CancelZanCall extends HCallback.HCacheCallback {
		private ReplyViewHolder vh;
		private  CardBean.DataEntity.DiscussEntity.RootEntity discus;
		private String uid;
		public CancelZanCall(ReplyViewHolder vh,CardBean.DataEntity.DiscussEntity.RootEntity discus,String uid) {
			this.vh = vh;
			this.discus = discus;
			this.uid = uid;
		}
		/**
		 * On failure it only logs; the like state already changed on tap stays as it is.
		 */
		@Override
		public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
			logger.E("取消赞失败:"+s);
		}

		/**
		 * Only code 0 changes anything; other codes leave the state set on tap.
		 */
		@Override
		public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
			JSONObject obj = new JSONObject(s);
			int code = obj.getInt("code");
			if(code==0){
				discus.setIsLiked(false);
				// Decrements the holder's baseline and floors it at zero. Example: baseline 5
				// gives 4, and baseline 0 stays 0.
				int old = vh.isLikeCount;
				int newCount = --old;
				if(newCount<0){
					newCount  = 0;
				}
				discus.getCount().setLikeCount(newCount);
				// Removes the current session user, not the uid passed in, from the list of users
				// who liked.
				List<String>listName = discus.getLikeUsr();
				if(listName != null){
					listName.remove(Dysso.getUid());
				}
				vh.img_zan.setImageDrawable(isLikeFalse);
				vh.tv_zan.setText(discus.getCount().getLikeCount()+ "");
				vh.isLikeCount = newCount;
				vh.isLike = false;
				// Lets the activity refresh its own like icon from the updated post.
				activity.setImageZanSrc(discus);

			}
		}
	}
	/**
	 * Posts a like as a new discussion item whose parent is the root post.
	 */
	private synchronized void sendZan(final String courseId, String uid, String token,ReplyViewHolder vh,CardBean.DataEntity.DiscussEntity.RootEntity discus) {
		String url = Config.getCreateDiscussUrl(token);
		JSONObject object = new JSONObject();
		try {
			// ownerType and type are sent as fixed string codes.
			object.put("ownerType", "10");
			object.put("pid",courseId);
			object.put("pOwnerId",discus.getOwnerId());
			object.put("pOwnerType",discus.getOwnerType());
			object.put("type","30");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The request is asynchronous; ZanCall handles the reply.
			H.doPostData(url,object.toString(),new ZanCall(vh,discus,uid));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Applies a confirmed like to the post and to the holder that started it.
	 */
	class ZanCall extends HCallback.HCacheCallback {
		ReplyViewHolder vh;
		CardBean.DataEntity.DiscussEntity.RootEntity discus ;
		String uid;
		public ZanCall(ReplyViewHolder vh,CardBean.DataEntity.DiscussEntity.RootEntity discus,String uid) {
			this.vh = vh;
			this.discus = discus;
			this.uid = uid;
		}
		@Override
		public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
			logger.E("点赞失败："+s);
		}
		@Override
		public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
			JSONObject obj = new JSONObject(s);
			int code  = obj.getInt("code");
			if(code == 0){
				// Baseline plus one. Example: bound with 5 likes, a confirmed like sets 6 on the
				// post and in the holder.
				int linkeCount = vh.isLikeCount + 1;
				discus.getCount().setLikeCount(linkeCount);
				// Creates the liked-user list on first use and adds the uid only once.
				if(discus.getLikeUsr() == null){
					discus.setLikeUsr(new ArrayList<String>());
				}
				if(!discus.getLikeUsr().contains(uid)){
					discus.getLikeUsr().add(uid);
				}
				// Adds a user entry for the liker, from CircleAdapter, only when that id has no
				// entry yet.
				CardBean.Usr u = CircleAdapter.addUser();
				if(!usr.containsKey(uid)){
					usr.put(uid, u);
				}
				// Both the post and the holder are marked liked, so later taps start from the
				// confirmed state.
				discus.setIsLiked(true);
				vh.img_zan.setImageDrawable(isLikeTrue);
				vh.tv_zan.setText(discus.getCount().getLikeCount()+ "");
				vh.isLikeCount = discus.getCount().getLikeCount();
				vh.isLike = true;
				activity.setImageZanSrc(discus);
			}else {
				logger.E("点赞失败:"+obj.get("msg"));
			}
		}
	}
	/**
	 * Common base so getView can keep any holder in a single variable and in the view tag.
	 */
	class ViewHolder{

	}
	/**
	 * Holder for the MRoot bar; it carries the like baseline used by the tap handler and the
	 * request callbacks.
	 */
	public class ReplyViewHolder extends ViewHolder {
		public OnClickZan onClickZan;
		public android.widget.ImageView img_message_count;
		public android.widget.ImageView img_zan;
		public LinearLayout l2;
		public LinearLayout layout_message_count;
		public LinearLayout layout_zan;
		public OnClickSendMsm onClickSendMsm;
		public TextView tv_message_count;
		public TextView tv_time;
		public TextView tv_zan;
		/**
		 * These two values are the state when the row was bound, or when a request last succeeded.
		 * Tap handlers compute shown counts from them.
		 */
		public int isLikeCount;//当前item的赞数
		public boolean  isLike;//当前item是否是点赞状态
	}
	/**
	 * Inherits the content, name, avatar and long-press fields of the root holder.
	 */
	public class ChildViewHolder extends RootViewHolder {
		public CGridGalleryView img_grad_view;
		public android.widget.ImageView img_message_count;
		public LinearLayout layout_message_count;
		public TextView tv_child_time;
		public TextView tv_message_count;
		public OnClickSendMsm onClickSendMsm;
		/**
		 * This field hides the inherited field of the same name; code using the ChildViewHolder
		 * type reads and writes this one.
		 */
		public OnLongClickCopyReportListener onLongClickCopyReportListener;
		public View line1;//分割线
		public View rootView;
	}
	/**
	 * Adds line3 to the first-level holder.
	 */
	public class TwoChildViewHolder extends ChildViewHolder {
		View line3;
	}
	public class ALLHeadViewHolder extends ViewHolder{
		View top_link;
		TextView tv_all_reply;
	}

	public class ImgViewHolder extends ViewHolder{
		MOnClickImg onClickImg;
		ImageView img;
		OnLongClickCopyReportListener onLongClickCopyReportListener;
	}
	public class RootViewHolder extends ViewHolder{
		OnLongClickCopyReportListener onLongClickCopyReportListener;
		TextView tv_content,tv_name;
		ImageView img_photo;
	}
	/**
	 * Wraps the root so the same post object can appear as a second row of a different type.
	 */
	public class MRoot{
		CardBean.DataEntity.DiscussEntity.RootEntity root;
		public MRoot(CardBean.DataEntity.DiscussEntity.RootEntity root) {
			this.root = root;
		}
	}
	/**
	 * Like toggle for the reply bar; courseId, vh and discus are set in setReplyViewData.
	 */
	public class OnClickZan implements View.OnClickListener {
		public   String courseId;
		public ReplyViewHolder vh;
		public CardBean.DataEntity.DiscussEntity.RootEntity discus;
		public OnClickZan(){

		}
		public OnClickZan(String courseId, ReplyViewHolder vh, CardBean.DataEntity.DiscussEntity.RootEntity discus) {
			this.courseId = courseId;
			this.vh = vh;
			this.discus  = discus;

		}

		@Override
		public void onClick(View v) {
			// Without a valid session it starts login and changes nothing.
			if(!Dysso.isSessionValid()){
				Dysso.createInstance(context).login(context,new DiscussInvationSendAdapter.MSSOListener());
				return;
			}
			// Unlike: the shown count drops by one only if the bound baseline included this user's
			// like. Example: baseline 5 and liked shows 4; a second tap before the reply arrives
			// shows 5 again.
			if(discus.isIsLiked()){
				vh.img_zan.setImageDrawable(isLikeFalse);
				vh.img_zan.setTag(false);
				discus.setIsLiked(false);
				activity.setImageZanfasle();
				// The activity gets the new count, the new flag, the post id and the current
				// comment count.
				if(vh.isLike){
					vh.tv_zan.setText((vh.isLikeCount - 1)  + "");
					activity.setOnResult(vh.isLikeCount - 1, false, courseId,DiscussCommentDetailAdapter.this.root.getCount().getCommentCount());
				}else{
					vh.tv_zan.setText((vh.isLikeCount )  + "");
					activity.setOnResult(vh.isLikeCount, false, courseId,DiscussCommentDetailAdapter.this.root.getCount().getCommentCount());

				}
			}else{
				// Like: the shown count rises by one only if the baseline did not already include
				// this user's like.
				vh.img_zan.setImageDrawable(isLikeTrue);
				vh.img_zan.setTag(true);
				discus.setIsLiked(true);
				activity.setImageZanTrue();
				if (vh.isLike){
					vh.tv_zan.setText((vh.isLikeCount )  + "");
					activity.setOnResult(vh.isLikeCount, true, courseId,DiscussCommentDetailAdapter.this.root.getCount().getCommentCount());
				}else {
					vh.tv_zan.setText((vh.isLikeCount+1 )  +"");
					activity.setOnResult(vh.isLikeCount+1,true,courseId,DiscussCommentDetailAdapter.this.root.getCount().getCommentCount());
				}
			}
			// Without a network only the local display changes. The request type follows the
			// toggled flag, so a second tap before the reply takes the like back.
			if(Tools.isNetworkAvailable(context)){
				// Sends a like or a cancel according to the flag just toggled.
				if(discus.isIsLiked()){//只请求一次赞
					sendZan(courseId,Dysso.getUid()+"",Dysso.getToken(),vh,discus);
				}else {
					snedCancel(courseId, Dysso.getUid() + "", Dysso.getToken(), vh, discus);
				}
			}
		}
	}

	/**
	 * Tap on a reply target: it records which item to reply to and opens the activity's input with
	 * a reply hint.
	 */
	public class OnClickSendMsm implements View.OnClickListener {
		public static final int TYPE_GROUP = 1;
		public static final int TYPE_CHILD = 2;
		public static final int TYPE_COMMENT = 3;
		private String id;
		private int type;
		private String name;
		private String parentId;//二级回复时使用
		private int position;

		/**
		 * Sets the value that onClick copies into groupId.
		 */
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Every value is copied to the adapter or the activity on tap, because one listener is
		 * rebound to different rows as views recycle.
		 */
		@Override
		public void onClick(View v) {
				// The row position is stored so addReply can place the new comment next to this
				// row.
				DiscussCommentDetailAdapter.this.sendPostion = position;
				DiscussCommentDetailAdapter.this.activity.setSendId(id,Dysso.getToken());
				DiscussCommentDetailAdapter.this.onclickDiscussId = id;
				DiscussCommentDetailAdapter.this.activity.showCreateView();
				DiscussCommentDetailAdapter.this.activity.setHiteText(context.getResources().getString(R.string.reply) + name);
				// groupId is set from parentId on each tap, even when parentId is null.
				DiscussCommentDetailAdapter.this.groupId = this.parentId;
				DiscussCommentDetailAdapter.this.childId = id;
				// Repeated taps on the same id overwrite its position with the latest one.
				sendPositionMap.put(id,position);
		}
	}
	/**
	 * Opens the photo viewer on the root's images, starting at the tapped one.
	 */
	class MOnClickImg implements View.OnClickListener{
		String url = "";
		@Override
		public void onClick(View v) {
			// Requires the root and its image list. Image rows are built from this same list, so
			// the URL's index matches the tapped row.
			if(root != null && root.getFiles() != null && root.getFiles().getIMG() != null){
				List<String> imgs = root.getFiles().getIMG();
				// indexOf returns the first match, so two identical URLs open at the earlier one.
				int index = imgs.indexOf(url);
				activity.startActivity(CPhotoViewActivity.getIntent(context, (ArrayList<String>) imgs,index,""));
			}
		}
	}

}
