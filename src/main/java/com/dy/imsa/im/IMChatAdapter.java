/*
 * Binds a mixed list of chat messages and time-label strings to ListView rows, choosing one of
 * nine row layouts per item from the message type and whether the sender is the current user, then
 * filling text, image, file, voice, course, request-notice and server-notice rows. Thumbnails,
 * file icons and voice clips are loaded on worker threads, cached in ImageLoader's memory cache
 * under the message id, and pushed back through a static Handler that finds the row again by the
 * id tagged on its content layout. Scroll callbacks decide which rows get that loading, while add,
 * addHead and addFoot change the list and keep an unread-count badge in step. Clicks and long
 * clicks lead to previews, downloads, resends, a per-message action dialog and friend or guide
 * request calls, whose callback rewrites the stored notice and persists it through the adapter
 * callback.
 */
package com.dy.imsa.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseQA;
import com.dy.imsa.bean.CourseRecommend;
import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.bean.ITNotify;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.bean.message.AskMsg;
import com.dy.imsa.bean.message.VoiceMsg;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.ui.support.textspan.LongClickableLinkMovementMethod;
import com.dy.imsa.util.AppUserData;
import com.aldeza.util.GsonUtil;
import com.dy.imsa.util.IMFileUtils;
import com.dy.imsa.util.IMRequestManager;
import com.dy.imsa.util.ThirdUtil;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.DialogForMessage;
import com.dy.imsa.view.DialogFullScreenWhite;
import com.dy.imsa.view.RoundedCornerLayout;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.activity.CPlayVideoActivity;
import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadInfo;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ClipboardUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.VoicePlayer;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sdk.view.dialog.PlayAudioDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMChatAdapter extends IMChatBaseAdapter implements AbsListView.OnScrollListener, VoicePlayer.OnPlayListener {

	private static final Logger L = LoggerFactory.getLogger(IMChatAdapter.class);

	/**
	 * Message code for the handler: it sets the ProgressBar carried in msg.obj to the value in
	 * msg.arg1.
	 */
	private static final int UPDATE_PROGRESS = 0x01;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that initializes
	 * this class; the post() calls from worker threads below touch views, so they depend on that
	 * being the UI thread.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_PROGRESS:
					ProgressBar pb = (ProgressBar) msg.obj;
					pb.setProgress(msg.arg1);
					break;
				default:
					break;
			}

		}
	};

	//图片下载线程池的任务队列
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			128);

	/**
	 * Names threads "ImgTask #1", "ImgTask #2" and so on; the atomic counter keeps numbers unique
	 * when threads are created concurrently.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ImgTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * One core thread, at most three, extra threads ending after 3 idle seconds; with a bounded
	 * LinkedBlockingQueue, threads beyond the first start only once 128 tasks are already waiting.
	 * Static, so every adapter instance shares it for thumbnail and voice downloads.
	 */
	public static Executor IMG_POOL_EXECUTOR = new ThreadPoolExecutor(1, 3, 3,
			TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	protected IMChatAdapterCallback mMCACallBack;
	protected IMRequestManager mIMRequestManager;
	protected CustomDialog mToDownLoadDialog;
	protected DialogForMessage mDialogForMessage;
	protected DialogFullScreenWhite mFullScreenDialog;
	protected ImageLoader mImageLoader;
	protected int maxWidth;
	protected int maxHeight;
	protected Drawable mDefaultDrawable;
	protected Drawable mDefaultFileImgDrawable;
	protected Drawable mDefaultUserDrawable;
	/**
	 * Set by the second constructor to false when the conversation's role_g is 20; while true, a
	 * join notice about the current user is classified by sender as a normal message bubble
	 * showing the "own" tip text instead of the centered tip row.
	 */
	protected boolean mIsShowMyNewMemberTip;
	/**
	 * Message the action dialog and openFile act on; set by a long press or by a file click.
	 */
	private ImDb.MsgG mCurrentMsg;
	/**
	 * File path, name and url below are filled only by a file click in doMessageItemClick and read
	 * by openFile and the preview calls.
	 */
	private String mCurrentFilePath;
	private String mCurrentFileName;
	private String mCurrentFileUrl;
	/**
	 * Button last pressed on a request notice; requestFriendshipCallBack uses it to find that
	 * row's holder when the response arrives.
	 */
	private View mITNotifyClickNow;
	/**
	 * Status chosen at click time (4 for "同意", 2 for "拒绝"); replaced by the server's value when
	 * that value is non-zero.
	 */
	private int mITNotifyReqStatusNow;
	/**
	 * Last window reported by onScroll; onScrollStateChanged loads this window when scrolling
	 * stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Extra rows above the visible window that loadData also prepares, so images just above the
	 * screen are ready when scrolled into view.
	 */
	private int mInvisibleItemCount = 4;
	/**
	 * True until the first onScroll with visible rows; the refresh methods set it again so the
	 * bottom window is loaded once after each refresh.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Position of the tapped image inside mPaths, both rebuilt by traversePhotoPaths before the
	 * gallery opens.
	 */
	private int mSelectNowIndex;
	private ArrayList<String> mPaths;
	/**
	 * Handles the friend or guide request response: on code 0 it writes the new status into the
	 * notice, serializes it back into both msg.c and the msgC string, redraws the row and persists
	 * the bytes through updateMsgC; if the pressed button no longer carries a holder, nothing is
	 * written.
	 */
	protected HCallback.HCacheCallback  requestFriendshipCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase component, String cache, Throwable e) throws Exception {
			hideProgressDialog();
			Toast.makeText(ctx,"请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(CBase component, HResp orgResp, String retData) throws Exception {
			try {
				L.debug("json : {}", retData);
				JSONObject obj = new JSONObject(retData);
				if (obj.getInt("code") == 0) {
					IMChatType.ViewHolder2ITNotify vh = getViewHolder2ITNotifyByView(mITNotifyClickNow);
					if (vh != null) {
						ITNotify itNotify = IMChatType.getITNotify(vh.msg);
						if (itNotify != null) {
							// The response's data field is the resulting status; 0 keeps the
							// status chosen when the button was pressed.
							int status = obj.getInt("data");
							if (status != 0) {
								mITNotifyReqStatusNow = status;
							}
							itNotify.setStatus(mITNotifyReqStatusNow);
							String re = new Gson().toJson(itNotify);
							vh.msg.c = re.getBytes();
							vh.msg.setMsgC(re);
							showITNotify(vh, vh.msg);
							mMCACallBack.updateMsgC(vh.msg.i, vh.msg.c, 2);
						}
					}
				} else {
					Toast.makeText(ctx,"请求失败", Toast.LENGTH_SHORT).show();
				}
				hideProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ctx,"请求失败", Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		}
	};
	/**
	 * Service used for resending; assigned through setImSrv, and resend is refused while it is
	 * null.
	 */
	private CommonIMService ims;
	/**
	 * Confirm button of the download dialog; mToDownloadMsg and mToDownloadUrl must be set before
	 * the dialog is shown, as the dialog "下载" item and the image-file click both do.
	 */
	private View.OnClickListener mOnToDownLoadDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mIMRequestManager != null)
				mIMRequestManager.addDownloadToQueue(mToDownloadMsg, mToDownloadUrl);
			mToDownLoadDialog.dismiss();
		}
	};
	private ImDb.MsgG mToDownloadMsg;
	private String mToDownloadUrl;
	/**
	 * Voice message last started from this adapter; player callbacks flip its playing flag and the
	 * row icon follows on the next redraw.
	 */
	private VoiceMsg mPlayingVoiceMsg;
	/**
	 * Long press reads the holder stored in the view's tag under the view's own id, and only own
	 * or other message rows open the action dialog; returning false leaves the event unconsumed.
	 */
	private View.OnLongClickListener onMsgItemLongClickListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			if (id == R.id.msl_chat_item_msg_content || id == R.id.msl_chat_item_msg_content_layout) {
				Object obj = v.getTag(id);
				if (obj instanceof IMChatType.ViewHolder) {
					IMChatType.ViewHolder vh = (IMChatType.ViewHolder) obj;
					ImDb.MsgG msg = vh.msg;
					int type = getItemViewTypeByObject(msg);
					if (type == IMChatType.IT_MY || type == IMChatType.IT_OTHER) {
						initDialogForMessage(v, msg, type == IMChatType.IT_MY);
					}
				}
			}
			return false;
		}
	};

	/**
	 * One listener serves every clickable part of every row and tells them apart by view id; each
	 * branch reads the tag that the matching show method stored.
	 */
	private View.OnClickListener onMsgItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.msl_chat_item_msg_content_layout) {
				Object obj = v.getTag(id);
				if (obj instanceof IMChatType.ViewHolder) {
					IMChatType.ViewHolder2Message vh = (IMChatType.ViewHolder2Message) obj;
					ImDb.MsgG msg = vh.msg;
					int type = getItemViewTypeByObject(msg);
					if (type == IMChatType.IT_MY || type == IMChatType.IT_OTHER) {
						try {
							doMessageItemClick(vh, v, msg, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (id == R.id.msl_chat_item_msg_status) {
				Object obj = v.getTag(id);
				if (!(obj instanceof ImDb.MsgG)) {
					L.debug("yuhy : message status msg.i is null");
					return;
				} else {
					ImDb.MsgG msg = (ImDb.MsgG) obj;
					L.debug("yuhy : message status send again index : {}", msg.i);
					sendAgainMsg(msg);
				}
			} else if (id == R.id.msl_chat_item_btn_1
					|| id == R.id.msl_chat_item_btn_2) {
				doReqFriendship(v);
			} else if (id == R.id.msl_chat_item_msg_course_recommend_layout) {
				// The tag is the CourseRecommend set by showCourseRecommend, or null when parsing
				// failed, in which case the exception is caught and printed.
				try {
					CourseRecommend cr = (CourseRecommend) v.getTag();
					ThirdUtil.startCourseDetailActivity(ctx, cr.getId(), cr.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.msl_chat_item_msg_course_qa_layout) {
				try {
					// The tag holds the raw course QA JSON from showCourseQA, passed on unparsed.
					String courseQAJson = (String) v.getTag();
					ThirdUtil.startCourseQADetailActivity(ctx, courseQAJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.ll_bottom) {
				// The TV notice button carries its CourseTV under the ll_bottom id; a started
				// broadcast opens the TV screen, otherwise the owner's course detail.
				Object obj = v.getTag(R.id.ll_bottom);
				if(obj instanceof CourseTV){
					CourseTV courseTV = (CourseTV) obj;
					L.debug("yuhy : message courseTV is {}", courseTV);
					if(courseTV.isStartTVType()){
						ThirdUtil.startCourseTVActivity(ctx, courseTV.getID());
					}else{
						ThirdUtil.startCourseDetailActivity(ctx, courseTV.getOwnerID(), "");
					}
				}
			} else if(id == R.id.msl_chat_item_msg_portrait_iv){
				// The portrait is tagged with its whole MsgG in showContent, and the user page is
				// opened for its id_g.
				Object obj = v.getTag();
				if(obj instanceof ImDb.MsgG){
					IM.startUserInfo(ctx,  (ImDb.MsgG)obj, "UNKNOWN", ((ImDb.MsgG)obj).id_g);
				}
			}
		}
	};

	private View.OnClickListener onFileOpenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openFile();
		}
	};
	/**
	 * Dialog items are matched by their displayed Chinese label, so a changed label in
	 * DialogForMessage silently stops its action; the dialog is dismissed after any item.
	 */
	private View.OnClickListener onMessageDialogItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof TextView && mCurrentMsg != null) {
				String t = ((TextView) v).getText().toString();
				if ("复制".equals(t)) {
					// Copies the text of the link-span string built from the message, the same
					// text the row displays.
					ClipboardUtil.copy(ctx, mCurrentMsg.getUrlSpannableString().toString());
					CToastUtil.toastShort(ctx, "成功复制内容到剪贴板");
				} else if ("举报".equals(t)) {
					ArrayList<String> ids = new ArrayList<>(1);
					ids.add(mCurrentMsg.i);
					ThirdUtil.startReportActivity(ctx, mCurrentMsg.id_g, ids, "user");
				} else if ("删除".equals(t)) {
					// Deletion is delegated to the callback by message id; this adapter's list
					// changes only if remove(mid) is called afterwards.
					mMCACallBack.deleteMsgByMid(mCurrentMsg.i);
				} else if ("预览".equals(t)) {

				} else if ("打开".equals(t)) {
					openFile();
				} else if ("下载".equals(t)) {
					// Stores the target first because the confirm dialog's listener reads these
					// fields; the dialog is skipped when this id is already in the download queue.
					FInfo fInfo = IMChatType.getFInfo(mCurrentMsg);
					mToDownloadMsg = mCurrentMsg;
					mToDownloadUrl = fInfo != null ? fInfo.getUrl() : null;
					if (!mIMRequestManager.isExistDownloadQueue(mCurrentMsg.i)) {
						mToDownLoadDialog.show();
					}
				}
				mDialogForMessage.dismiss();
			}
		}
	};

	/**
	 * Builds the dialogs once per adapter and sizes image thumbnails: maxWidth is half the screen
	 * width minus 50 times the margin_1_dp pixel size, and maxHeight equals it; for a 1080 px wide
	 * screen with a 3 px margin that is 540 − 150 = 390 px square.
	 */
	public IMChatAdapter(Context ctx, ListView lv, List<ImDb.MsgG> mss,
						 boolean isShowName, String mineId, IMRequestManager mIMRequestManager,
						 IMChatAdapterCallback mCACallBack) {
		super(ctx, lv, mss, isShowName, mineId);
		this.mIMRequestManager = mIMRequestManager;
		this.mMCACallBack = mCACallBack;
		mToDownLoadDialog = new CustomDialog(ctx);
		mToDownLoadDialog.setText("是否下载文件？");
		mToDownLoadDialog.setPositiveButton("确定", mOnToDownLoadDialogClickListener);
		mDialogForMessage = new DialogForMessage(ctx, mCACallBack.isMsgRecord());
		mDialogForMessage.setOnItemClickListener(onMessageDialogItemClick);
		mImageLoader = ImageLoader.getInstance();
		int margin = ctx.getResources().getDimensionPixelSize(R.dimen.margin_1_dp);
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		maxWidth = dm.widthPixels / 2 - margin * 50;
		maxHeight = maxWidth;
		mDefaultDrawable = ctx.getResources().getDrawable(R.drawable.msl_chat_image_fail);
		mDefaultUserDrawable = ctx.getResources().getDrawable(R.drawable.ic_default_portrait);
	}

	/**
	 * Shows sender names in group chats and hides the own-join bubble when the conversation's
	 * role_g is 20.
	 */
	public IMChatAdapter(Context ctx, ListView lv, List<ImDb.MsgG> mss, ImDb.MsgG msg,
						 String mineId, IMRequestManager mIMRequestManager,
						 IMChatAdapterCallback mCACallBack) {
		this(ctx, lv, mss, msg.isGrp(), mineId, mIMRequestManager, mCACallBack);
		mIsShowMyNewMemberTip = (msg.role_g != 20);
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * 共九个，分别是 MSG_IN、MSG_OUT、TIME、ITNOTIFY、SRVNOTIFY、GRPNEWMEMBER_OTHER、TVNOTIFY、WARN、ITHIDE
	 */
	@Override
	public int getViewTypeCount() {
		// Must match the distinct type constants getItemViewTypeByObject can return, since
		// ListView needs every type value to stay below this count.
		return 9;
	}

	/**
	 * A String is a time label; for messages the notice types are tested before the sender check,
	 * so a notice sent by the current user is never drawn as an own bubble, and a null object
	 * falls through to IT_OTHER. The join-notice test also rewrites the message on its first call.
	 */
	public int getItemViewTypeByObject(Object obj){
		if (obj instanceof String) {
			return IMChatType.IT_TIME;
		} else {
			ImDb.MsgG msg = obj == null ? null : (ImDb.MsgG) obj;
			if (msg != null && msg.t == ImDbI.SRV_NOTIFY) {
				return IMChatType.SRV_NOTIFY;
			} else if (msg != null && msg.t == ImDbI.MT_NOTIFY) {
				return IMChatType.IT_NOTIFY;
			} else if (msg != null && msg.t == ImDbI.MT_NOTIFY_NEW_MEMBER_JOIN && !isNewMemberTipForMyselfAndTransform(msg)) {
				return IMChatType.IT_NEW_MEMBER;
			} else if(msg != null && msg.t == ImDbI.MT_TV_NOTIFY){
				return IMChatType.IT_TV_NOTIFY;
			} else if(msg != null && msg.t == ImDbI.MT_ASK_TIP_NOTIFY){
				AskMsg askMsg = AskMsg.convert(msg);
				// An ask tip is hidden entirely when its sid is the current user, and shown as a
				// warning tip otherwise.
				return mineId.equals(askMsg.getSid()) ? IMChatType.IT_HIDE : IMChatType.IT_ASK_TIP;
			} else if (mineId != null && msg != null && msg.s != null
					&& mineId.equals(msg.s)) {
				return IMChatType.IT_MY;
			} else {
				return IMChatType.IT_OTHER;
			}
		}
	}

	/**
	 * Parses the JSON in msgC into a NewMemberTip once, replaces msgC with the formatted display
	 * text and caches the parsed tip; returns true only when own tips are shown and the tip's uid
	 * is mineId. If parsing fails, newMemberTip stays null, the call returns false and the next
	 * call tries again.
	 */
	private boolean isNewMemberTipForMyselfAndTransform(ImDb.MsgG msg) {
		boolean ret = false;
		if(msg.newMemberTip == null){
			ImDb.NewMemberTip nwt = null;
			L.debug("yuhy :  msgC before to json is {} ", msg.getMsgC());
			try{
				nwt = new Gson().fromJson(msg.getMsgC(), ImDb.NewMemberTip.class);
			}catch (Exception e){
				L.debug("yuhy :  msgC to json occur exception");
			}
			if(nwt != null){
				String content;
				if(mIsShowMyNewMemberTip && mineId.equals(nwt.getUid())){
					ret = true;
					content = String.format(ctx.getString(R.string.msl_chat_group_new_member_own_tip), nwt.getUserName(), nwt.getCourseName());
				}else{
					content = String.format(ctx.getString(R.string.msl_chat_group_new_member_other_tip), nwt.getUserName());
				}
				// After this msgC holds display text rather than JSON, so the parse must not run
				// again; setting newMemberTip is what routes later calls to the cached branch.
				msg.setMsgC(content);
				msg.newMemberTip = nwt;
			}
		}else{
			if (mIsShowMyNewMemberTip && mineId.equals(msg.newMemberTip.getUid())) {
				ret = true;
			}else{
				ret = false;
			}
		}
		return ret;
	}


	@Override
	public int getItemViewType(int position) {
		// mss holds both MsgG objects and String time labels, so the element is classified rather
		// than cast.
		Object obj = mss.get(position);
		return getItemViewTypeByObject(obj);
	}

	@SuppressLint({"SimpleDateFormat", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View v = convertView;
		Object obj = mss.get(position);
		// While the list is not pinned to the bottom, drawing a message row counts as reading it,
		// so it is removed from the unread set on a pool thread.
		if(!isToBottom){
			removeUnReadMsgByThread(obj);
		}
		switch (type) {
			case IMChatType.IT_NOTIFY:
				// The holder's get() inflates or reuses the row and leaves the holder in the
				// view's tag, which the next line reads back.
				v = IMChatType.ViewHolder2ITNotify.get(ctx, v);
				IMChatType.ViewHolder2ITNotify vh2ITNotify = (IMChatType.ViewHolder2ITNotify) v.getTag();
				ImDb.MsgG msgForITNotify = null;
				try {
					msgForITNotify = (ImDb.MsgG) obj;
					if(msgForITNotify.t == ImDbI.MT_NOTIFY){
						showITNotify(vh2ITNotify, msgForITNotify);
					}

					L.debug("yuhy : json to it notify content : {}", msgForITNotify.getMsgC());
				} catch (JsonSyntaxException jse) {
					jse.printStackTrace();
					L.debug("yuhy : err json to notify, notify time : {}", msgForITNotify.time);
				} catch (Exception e) {
					e.printStackTrace();
					L.debug("yuhy : err notify info :{}", e.getMessage());
				}
				break;
			case IMChatType.SRV_NOTIFY:
				v = IMChatType.ViewHolder2SRVNotify.get(ctx, v);
				IMChatType.ViewHolder2SRVNotify vh2SRVNotify = (IMChatType.ViewHolder2SRVNotify) v.getTag();
				ImDb.MsgG msgForSRVNotify = null;
				try {
					msgForSRVNotify = (ImDb.MsgG) obj;
					showSRVNotify(vh2SRVNotify, msgForSRVNotify);
				} catch (JsonSyntaxException jse) {
					jse.printStackTrace();
					L.debug("yuhy : err json to notify, notify time : {}", msgForSRVNotify.time);
				} catch (Exception e) {
					e.printStackTrace();
					L.debug("yuhy : err notify info :{}", e.getMessage());
				}
				break;
			// Own and others' bubbles share one holder type that get() builds for the given side.
			case IMChatType.IT_OTHER:
			case IMChatType.IT_MY:
				try {
					v = IMChatType.ViewHolder2Message.get(ctx, v, type);
					IMChatType.ViewHolder2Message vh2Message = (IMChatType.ViewHolder2Message) v.getTag();
					ImDb.MsgG msg = (ImDb.MsgG) obj;
					// A join notice that reaches this case is first converted so showContent
					// displays the formatted tip rather than raw JSON.
					if(msg.t == ImDbI.MT_NOTIFY_NEW_MEMBER_JOIN){
						isNewMemberTipForMyselfAndTransform(msg);
					}
					L.debug("yuhy : json to msg : {}", msg);
					L.debug("yuhy : json to msgC : {}", msg.getMsgC());
					showContent(vh2Message, msg, type);
				}
				catch (Exception e) {
					e.printStackTrace();
					L.debug("yuhy : err message info :{}", e.getMessage());
				}
				break;
			case IMChatType.IT_NEW_MEMBER:
				// Shows the converted tip text, or a fixed "unrecognized message" text when the
				// JSON could not be parsed.
				v = IMChatType.ViewHolder2Tip.get(ctx, v);
				IMChatType.ViewHolder2Tip vh2Tip = (IMChatType.ViewHolder2Tip) v.getTag();
				try {
					ImDb.MsgG msg2 = (ImDb.MsgG) obj;
					isNewMemberTipForMyselfAndTransform(msg2);
					if(msg2.newMemberTip != null){
						vh2Tip.tip.setText(msg2.getMsgC());
					}else{
						vh2Tip.tip.setText("无法识别的消息");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					L.debug("yuhy : err message info :{}", e.getMessage());
				}
				break;
			case IMChatType.IT_TV_NOTIFY:
				v = IMChatType.ViewHolder2TVNotify.get(ctx, v);
				IMChatType.ViewHolder2TVNotify vh2TV = (IMChatType.ViewHolder2TVNotify)v.getTag();
				try{
					ImDb.MsgG msg = (ImDb.MsgG) obj;
					CourseTV courseTV;
					// The CourseTV is parsed once and cached with setContent; an unparseable
					// payload becomes an empty CourseTV so later binds skip parsing.
					if(msg.getContent() == null){
						courseTV = GsonUtil.fromJson(msg.getMsgC(), CourseTV.class);
						L.debug("yuhy : json to msg tv : {}", msg.getMsgC());
						if(courseTV == null){
							courseTV = new CourseTV();
						}
						msg.setContent(courseTV);
					}else{
						courseTV = (CourseTV) msg.getContent();
					}
					vh2TV.bindHolder(courseTV);
					// The click listener reads this exact tag key, so the two must stay the same
					// id.
					vh2TV.enter.setTag(R.id.ll_bottom, courseTV);
					vh2TV.enter.setOnClickListener(onMsgItemClickListener);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case IMChatType.IT_ASK_TIP:
				v = IMChatType.ViewHolder2WarningTip.get(ctx, v, parent);
				IMChatType.ViewHolder2WarningTip vh2WarningTip = (IMChatType.ViewHolder2WarningTip) v.getTag();
				try{
					ImDb.MsgG msg = (ImDb.MsgG) obj;
					AskMsg askMsg = AskMsg.convert(msg);
					L.debug("yuhy : json to msg tv : {}", msg.getMsgC());
					vh2WarningTip.tip.setText(askMsg.getDesc(mineId));
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			// Hidden rows get an empty layout and no data.
			case IMChatType.IT_HIDE:
				v = IMChatType.ViewHolder2ITHide.get(ctx, v);
				break;
			default:
				// Default is the time-label row, whose item is a String shown as-is.
				v = IMChatType.ViewHolder2Time.get(ctx, v);
				IMChatType.ViewHolder2Time vh2Time = (IMChatType.ViewHolder2Time) v.getTag();
				vh2Time.msgTime.setText(mss.get(position).toString());
				break;
		}
		return v;
	}

	/**
	 * Shows the given username only when isShowName is true; otherwise the name view is removed
	 * from layout.
	 */
	private void showName(TextView name, boolean isShowName, String uid, String username) {
		if (isShowName) {
			name.setVisibility(View.VISIBLE);
			String sid = mMCACallBack.getStudentId();
			name.setText(username);
			if (sid != null && !sid.equals(uid)) {

			}
		} else {
			name.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows are recycled across message types, so every branch sets all six content sections,
	 * leaving exactly one visible, and the shared fields are reset before branching, such as the
	 * file size text back to "未知".
	 */
	private void showContent(IMChatType.ViewHolder2Message vh, ImDb.MsgG msg, int type) throws Exception {
		// Names appear only on others' messages and only when the adapter was built to show names.
		showName(vh.name, type != IMChatType.IT_MY && showName, msg.id_g, msg.alias_g);

		// The teacher label is shown when the callback reports the sender id_g as a teacher, and
		// hidden otherwise.
		if (vh.tvLab != null && mMCACallBack.isTeach(msg.id_g)) {
			vh.tvLab.setVisibility(View.VISIBLE);
		} else if (vh.tvLab != null) {
			vh.tvLab.setVisibility(View.GONE);
		}
		vh.portrait.setDefaultDrawable(mDefaultUserDrawable);
		vh.portrait.setUrl(msg.img_g);
		vh.portrait.setOnClickListener(onMsgItemClickListener);
		vh.portrait.setTag(msg);

		vh.msg = msg;
		// findViewWithTag(msg.i) in the lookup helpers matches this tag, which is how worker
		// threads reach the row later; once the row is rebound to another message it stops
		// matching the old id.
		vh.contentLayout.setTag(msg.i);
		vh.contentLayout.setTag(R.id.msl_chat_item_msg_content_layout, vh);
		vh.status.setTag(R.id.msl_chat_item_msg_status, msg);
		updateStatus(vh, msg);
		// Listeners are set on every bind because the holder may come from a row of another
		// message.
		initMessageItemListener(vh);
		vh.fileSize.setText("未知");
		switch (msg.t) {
			case ImDbI.MT_TEXT:
			case ImDbI.MT_NOTIFY_NEW_MEMBER_JOIN:
				//文本消息
				vh.content.setVisibility(View.VISIBLE);
				vh.imgLayout.setVisibility(View.GONE);
				vh.fileLayout.setVisibility(View.GONE);
				vh.courseRecommendLayout.setVisibility(View.GONE);
				vh.courseQALayout.setVisibility(View.GONE);
				vh.voiceLayout.setVisibility(View.GONE);
				if (msg.getMsgC() != null) {
					// Text is shown with link spans, and the movement method makes the links
					// clickable while still passing long presses on.
					vh.content.setText(msg.getUrlSpannableString());
					vh.content.setTag(R.id.msl_chat_item_msg_content, vh);
					vh.content.setMovementMethod(LongClickableLinkMovementMethod.getInstance());
				}
				break;
			case ImDbI.MT_IMG:
				//显示图片
				vh.content.setVisibility(View.GONE);
				vh.imgLayout.setVisibility(View.VISIBLE);
				vh.fileLayout.setVisibility(View.GONE);
				vh.courseRecommendLayout.setVisibility(View.GONE);
				vh.courseQALayout.setVisibility(View.GONE);
				vh.voiceLayout.setVisibility(View.GONE);
				showImg(vh, msg, type);
				break;
			case ImDbI.MT_FILE:
				//显示文件
				vh.content.setVisibility(View.GONE);
				vh.imgLayout.setVisibility(View.GONE);
				vh.fileLayout.setVisibility(View.VISIBLE);
				vh.courseRecommendLayout.setVisibility(View.GONE);
				vh.courseQALayout.setVisibility(View.GONE);
				vh.voiceLayout.setVisibility(View.GONE);
				showFile(vh, msg, type);
				break;
			case ImDbI.MT_VOICE:
				//显示语音
				vh.content.setVisibility(View.GONE);
				vh.imgLayout.setVisibility(View.GONE);
				vh.fileLayout.setVisibility(View.GONE);
				vh.courseRecommendLayout.setVisibility(View.GONE);
				vh.courseQALayout.setVisibility(View.GONE);
				vh.voiceLayout.setVisibility(View.VISIBLE);
				showVoice(vh, msg, type);
				break;
			case ImDbI.MT_COURSE_RECOMMEND:
				//显示课程推荐
				vh.content.setVisibility(View.GONE);
				vh.imgLayout.setVisibility(View.GONE);
				vh.fileLayout.setVisibility(View.GONE);
				vh.courseRecommendLayout.setVisibility(View.VISIBLE);
				vh.courseQALayout.setVisibility(View.GONE);
				vh.voiceLayout.setVisibility(View.GONE);
				showCourseRecommend(vh, msg, type);
				break;
			case ImDbI.MT_COURSE_QA:
				//显示课程问答
				vh.content.setVisibility(View.GONE);
				vh.imgLayout.setVisibility(View.GONE);
				vh.fileLayout.setVisibility(View.GONE);
				vh.courseRecommendLayout.setVisibility(View.GONE);
				vh.courseQALayout.setVisibility(View.VISIBLE);
				vh.voiceLayout.setVisibility(View.GONE);
				showCourseQA(vh, msg, type);
				break;
			default:
				//显示当前版本不支持查看此消息，文本消息
				vh.content.setVisibility(View.VISIBLE);
				vh.imgLayout.setVisibility(View.GONE);
				vh.fileLayout.setVisibility(View.GONE);
				vh.courseRecommendLayout.setVisibility(View.GONE);
				vh.courseQALayout.setVisibility(View.GONE);
				vh.voiceLayout.setVisibility(View.GONE);
				vh.content.setText("当前版本不支持查看此消息，请更新到最新版本。");
				vh.content.setTag(R.id.msl_chat_item_msg_content, vh);
				break;
		}

	}

	/**
	 * For an own image still sending, shows the upload overlay sized to the cached bitmap and its
	 * progress; otherwise hides the overlay and shows the cached bitmap. On a cache miss only
	 * others' images start a load here, while own images wait for the scroll-driven loadData.
	 */
	private void showImg(final IMChatType.ViewHolder2Message vh, ImDb.MsgG msg, int type) throws Exception {
		final FInfo fInfo = IMChatType.getFInfo(msg);
		if (fInfo != null) {
			final String key = msg.i;
			if (msg.status == ImDbI.MS_SENDING && type == IMChatType.IT_MY) {
				vh.imgRCLayout.setVisibility(View.VISIBLE);
				ImageLoader.BitmapData bd = mImageLoader.getBitmapFromMemoryCache(key);
				if (bd != null && bd.getBitmap() != null) {
					vh.photo.setImageBitmap(bd.getBitmap());
					adjustPhotoShadeSize(vh.imgRCLayout, vh.imgShade,
							bd.getBitmap().getWidth(),
							bd.getBitmap().getHeight());
				} else {
					vh.photo.setImageDrawable(mDefaultDrawable);
				}
				updateImageUploadRate(vh, msg);
			} else {
				vh.imgRCLayout.setVisibility(View.GONE);
				ImageLoader.BitmapData bd = mImageLoader
						.getBitmapFromMemoryCache(key);
				if (bd != null && bd.getBitmap() != null) {
					vh.photo.setImageBitmap(bd.getBitmap());
				} else {
					vh.photo.setImageDrawable(mDefaultDrawable);
					if (type == IMChatType.IT_OTHER) {
						ThreadPoolUtils.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								loadBitmapByUrl(key, fInfo.getUrl());
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Sets the status text from the send status; the check after the switch hides the bar again
	 * unless the id is in the download queue, and showFile's following updateFileUploadRate can
	 * show it again while the message is still sending.
	 */
	private void updateFileStatusMine(IMChatType.ViewHolder2Message vh, int status, ImDb.MsgG msg) {
		switch (status) {
			case ImDbI.MS_SENDING:
				vh.fileProgress.setVisibility(View.VISIBLE);
				vh.fileStatus.setText("正在发送");
				updateFileUploadRate(msg);
				break;
			case ImDbI.MS_SEND_ERR:
				vh.fileProgress.setVisibility(View.INVISIBLE);
				vh.fileStatus.setText("发送失败");
				break;
			default:
				vh.fileProgress.setVisibility(View.INVISIBLE);
				vh.fileStatus.setText("已发送");
				break;
		}
		if (mIMRequestManager != null && mIMRequestManager.isExistDownloadQueue(msg.i)) {
			updateFileUploadRate(msg);
		} else {
			vh.fileProgress.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Returns true unless the url is exactly 24 characters long or its content type contains
	 * "text".
	 */
	private boolean isShowStatus(String url){
		boolean isShow = false;
		if(null == url ||  url.length() != 24){
			String contentType = MimeUtils.getPathContentType(url);
			Log.e("contentType", "contentType:"+contentType);
			if ( null == contentType || !contentType.contains("text")) {
				isShow = true;
			}
		}
		return isShow;
	}
	/**
	 * Label for others' files: "已下载" when CPreviewActivity reports a local path, "正在下载" when
	 * CDownLoad has a record whose status is not 3, and "未下载" when there is no record; a record
	 * with status 3 leaves the label as it was.
	 */
	private void updateFileStatusOther(IMChatType.ViewHolder2Message vh, ImDb.MsgG msg, String url) {
		 if(isShowStatus(url)){
			vh.fileStatus.setVisibility(View.VISIBLE);
			String path = null;
			if (null != url) {
				path = CPreviewActivity.getFileDownPath(url);
			}
			if (TextUtils.isEmpty(path)) {
				DownLoadInfo info = null;
				if (null!= url) {
					info = CDownLoad.getDownLoadInfo(ctx, url);
				}
				if (null != info) {
					if (info.getStatus() != 3) {
						vh.fileProgress.setVisibility(View.INVISIBLE);
						vh.fileStatus.setText("正在下载");
					}
				} else {
					vh.fileProgress.setVisibility(View.INVISIBLE);
					vh.fileStatus.setText("未下载");
				}
			} else {
				vh.fileProgress.setVisibility(View.INVISIBLE);
				vh.fileStatus.setText("已下载");
			}
		}else {
			vh.fileProgress.setVisibility(View.INVISIBLE);
			vh.fileStatus.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loaded lazily on first use and reused for every file row afterwards.
	 */
	private Drawable getDefaultFileImgDrawable() {
		if (mDefaultFileImgDrawable == null) {
			mDefaultFileImgDrawable = ctx.getResources().getDrawable(R.drawable.msl_chat_item_file_image);
		}
		return mDefaultFileImgDrawable;
	}

	/**
	 * Shows name and size (a size of 0 keeps "未知"), then the status for the sender's side. Image
	 * files use the cached thumbnail or the default icon; on a miss, loadFile runs here on the
	 * calling thread for others' files and own files still sending. Other files get an icon chosen
	 * by MIME type.
	 */
	private void showFile(final IMChatType.ViewHolder2Message vh, ImDb.MsgG msg, int type) throws Exception {
		final FInfo fInfo = IMChatType.getFInfo(msg);
		if (fInfo != null) {
			String key = msg.i;
			String fileName = fInfo.getName();
			long fileSize = fInfo.getSize();
			if (!TextUtils.isEmpty(fileName)) {
				vh.fileName.setText(fileName);
			}
			if (fileSize != 0) {
				vh.fileSize.setText(Formatter.formatFileSize(ctx, fileSize));
			}
			if (type == IMChatType.IT_MY) {
				updateFileStatusMine(vh, msg.status, msg);
				updateFileUploadRate(msg);
			} else if (type == IMChatType.IT_OTHER) {
				updateFileStatusOther(vh, msg, fInfo.getUrl());
			}
			String fileType = IMFileUtils.getMimeType(fileName);
			if (fileType != null && fileType.contains("image")) {
				if (TextUtils.isEmpty(key)) {
					vh.fileIcon.setImageDrawable(getDefaultFileImgDrawable());
				} else {
					ImageLoader.BitmapData bd = mImageLoader.getBitmapFromMemoryCache(key);
					if (bd != null && bd.getBitmap() != null) {
						vh.fileIcon.setImageBitmap(bd.getBitmap());
					} else {
						vh.fileIcon.setImageDrawable(getDefaultFileImgDrawable());
						if (type == IMChatType.IT_MY && msg.status == ImDbI.MS_SENDING) {
							loadFile(msg, type);
						} else if (type == IMChatType.IT_OTHER) {
							loadFile(msg, type);
						}
					}
				}
			} else {
				vh.fileIcon.setImageDrawable(IMFileUtils.getFileDrawable(ctx.getResources(), fileType));
			}
		}
	}

	/**
	 * The playing flag comes from the VoiceMsg; when playing, the side's animated drawable is
	 * started, otherwise any animation left on the recycled icon is stopped and the static icon is
	 * set.
	 */
	private void showVoice(final IMChatType.ViewHolder2Message vh, ImDb.MsgG msg, int type) throws Exception {
		VoiceMsg voiceMsg = VoiceMsg.convert(msg);
		vh.voiceDuration.setText(voiceMsg.getFormatDuration(type == IMChatType.IT_MY));
		if (voiceMsg.isPlaying()) {
			Drawable drawable = ctx.getResources().getDrawable(type == IMChatType.IT_MY
					? R.drawable.msl_chat_voice_white_activated
					: R.drawable.msl_chat_voice_grey_activated);
			vh.voiceIcon.setImageDrawable(drawable);
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				animationDrawable.start();
			}
		} else {
			Drawable drawable = vh.voiceIcon.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				animationDrawable.stop();
			}
			vh.voiceIcon.setImageResource(type == IMChatType.IT_MY
					? R.drawable.ic_record_white_3
					: R.drawable.ic_record_grey_3);
		}
	}

	/**
	 * When parsing fails, every field and the layout tag are cleared so a recycled row shows
	 * nothing from its previous course and the click handler gets a null tag.
	 */
	private void showCourseRecommend(final IMChatType.ViewHolder2Message vh, ImDb.MsgG msg, int type) throws Exception {
		L.debug("yuhy :  msgC before to json is {} ", msg.getMsgC());
		CourseRecommend courseRecommend = GsonUtil.fromJson(msg.getMsgC(), CourseRecommend.class);
		if(courseRecommend != null){
			vh.courseRecommendLayout.setTag(courseRecommend);
			vh.courseCover.setUrl(courseRecommend.getFirstImageUrl());
			vh.courseName.setText(courseRecommend.getName());
			vh.coursePrice.setText(courseRecommend.getTotalPriceFormat());
			vh.courseTeacherName.setText(courseRecommend.getUserName());
		}else{
			vh.courseRecommendLayout.setTag(null);
			vh.courseCover.setUrl(null);
			vh.courseName.setText(null);
			vh.coursePrice.setText(null);
			vh.courseTeacherName.setText(null);
		}
	}

	/**
	 * The layout keeps the raw JSON as its tag for the click handler, and the question and answer
	 * get fixed prefixes; failed parsing clears both texts.
	 */
	private void showCourseQA(final IMChatType.ViewHolder2Message vh, ImDb.MsgG msg, int type) throws Exception {
		String courseQAJson = msg.getMsgC();
		L.debug("yuhy :  msgC before to json is (from new) {} ", courseQAJson);
		CourseQA courseQA = GsonUtil.fromJson(courseQAJson, CourseQA.class);
		vh.courseQALayout.setTag(courseQAJson);
		vh.courseQALayout.setOnClickListener(onMsgItemClickListener);
		if (courseQA != null) {
			vh.courseQuestion.setText("问: " + courseQA.getQuestionContent());
			vh.courseAnswer.setText("答: " + courseQA.getAnswerContent());
		} else {
			vh.courseQuestion.setText(null);
			vh.courseAnswer.setText(null);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showITNotify(IMChatType.ViewHolder2ITNotify vh, ImDb.MsgG msg) throws Exception {
		ITNotify notify = IMChatType.getITNotify(msg);
		if (notify != null && notify.getReq() != null) {
			ITNotify.ITNotifyDetail itnd = notify.getReq();
			vh.msg = msg;
			if (notify.getStatus() == 4) {
				if (notify.isReqFriend()) {
					vh.content.setText("已经成为好友");
				} else if (notify.isReqGuide()) {
					if(notify.getReq().getcName() != null){
						vh.content.setText("已经同意成为《" + notify.getReq().getcName() + "》课程的导学老师");
					}else{
						vh.content.setText("已经同意成为导学老师");
					}
				}
				vh.verify.setVisibility(View.GONE);
			} else {
				if (mineId.equals(notify.getReq().getL())) {
					if (notify.getReq().getType() == ITNotify.REQ_FRIEND) {
						vh.content.setText("您向对方请求好友");
					} else if (notify.getReq().getType() == ITNotify.REQ_GUIDE) {
						if(notify.getReq().getcName() != null){
							vh.content.setText("您邀请对方成为《" + notify.getReq().getcName() + "》课程的导学老师");
						}else{
							vh.content.setText("您邀请对方成为导学老师");
						}
					}
				} else {
					if (notify.isReqFriend()) {
						vh.content.setText("对方向您请求好友");
					} else if (notify.isReqGuide()) {
						if(notify.getReq().getcName() != null){
							vh.content.setText("对方邀请您成为《" + notify.getReq().getcName() + "》课程的导学老师");
						}else{
							vh.content.setText("对方邀请您成为导学老师");
						}
					}
				}
				if (notify.isReqFriend()) {
					vh.verify.setText("验证消息: " + itnd.getMsg());
					vh.verify.setVisibility(View.VISIBLE);
				} else if (notify.isReqGuide()) {
					vh.verify.setVisibility(View.GONE);
				}
			}
			if (mineId.equals(notify.getReq().getL())) {
				vh.portrait.setUrl(itnd.getrImg());
				vh.name.setText(itnd.getrName());
			} else {
				vh.portrait.setUrl(itnd.getlImg());
				vh.name.setText(itnd.getlName());
			}
			// Button labels double as actions, since doReqFriendship reads them back: "同意"/"拒绝"
			// send a request, "发送消息" opens a chat, and "已同意"/"已拒绝" do nothing.
			if (notify.getStatus() == 4) {
				if (notify.isReqFriend()) {
					vh.button1.setText("发送消息");
				} else if (notify.isReqGuide()) {
					vh.button1.setText("已同意");
				}
				vh.button1.setBackgroundResource(R.drawable.msl_btn_corner_blue_bg);
				vh.button2.setVisibility(View.GONE);
			} else if (notify.getStatus() == 2) {
				vh.button1.setText("已拒绝");
				vh.button1.setBackgroundResource(R.drawable.msl_btn_corner_gray_bg);
				vh.button2.setVisibility(View.GONE);
			} else {
				vh.button1.setText("同意");
				vh.button1.setBackgroundResource(R.drawable.msl_btn_corner_green_bg);
				vh.button2.setText("拒绝");
				vh.button2.setBackgroundResource(R.drawable.msl_btn_corner_yellow_bg);
				vh.button2.setVisibility(View.VISIBLE);
			}
			// Tagged with the message id so getViewHolder2ITNotify can find this row, and with the
			// holder under the notice id so both the layout and the buttons lead back to it.
			vh.contentLayout.setTag(msg.i);
			vh.contentLayout.setTag(R.id.msl_chat_item_itnotify_content_layout, vh);
			vh.button1.setTag(R.id.msl_chat_item_itnotify_content_layout, vh);
			vh.button2.setTag(R.id.msl_chat_item_itnotify_content_layout, vh);
			vh.button1.setOnClickListener(onMsgItemClickListener);
			vh.button2.setOnClickListener(onMsgItemClickListener);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showSRVNotify(IMChatType.ViewHolder2SRVNotify vh, ImDb.MsgG msg) throws Exception {
		Notify notify = Notify.fromJson(msg.getMsgC());

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		vh.time.setText(formatter.format(msg.time));
		vh.sendPerson.setText(notify.getTeacherName());
		vh.receivePerson.setText(notify.getGidsName());
		vh.title.setText(notify.title);
		vh.content.setText(Html.fromHtml(notify.content));
	}

	/**
	 * Sizes the upload shade and its rounded container to the bitmap; layout params are replaced
	 * only when a size differs, which avoids extra layout passes on repeated progress updates.
	 */
	private void adjustPhotoShadeSize(RoundedCornerLayout layout, View shade, int reqWidth, int reqHeight) {
		//调整view的大小
		ViewGroup.LayoutParams lp = shade.getLayoutParams();
		if (lp.width != reqWidth || lp.height != reqHeight) {
			lp.width = reqWidth;
			lp.height = reqHeight;
			shade.setLayoutParams(lp);
		}
		//调整RoundConnerLayout大小
		ViewGroup.LayoutParams rcLP = layout.getLayoutParams();
		if (rcLP.width != reqWidth || rcLP.height != reqHeight) {
			layout.setReset(true);
			rcLP.width = reqWidth;
			rcLP.height = reqHeight;
			layout.setLayoutParams(rcLP);
		}
	}

	private void updateStatus(IMChatType.ViewHolder2Message vh, ImDb.MsgG msg) {
		updateStatus(vh.status, vh.progress, msg.status);
	}

	/**
	 * Sending shows the spinner, a failed send shows the tappable retry icon, and any other status
	 * hides both.
	 */
	private void updateStatus(ImageView statusIV, ProgressBar progress, int status) {
		switch (status) {
			case ImDbI.MS_SENDING:
				statusIV.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				break;
			case ImDbI.MS_SEND_ERR:
				statusIV.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				break;
			default:
				statusIV.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Finds the row by message id; does nothing when that row is not on screen.
	 */
	public void updateImageUploadRate(ImDb.MsgG msg) {
		updateImageUploadRate(getViewHolder2Message(msg.i), msg);
	}

	/**
	 * Copies the upload rate, a fraction from the service's sending entry, into the message and
	 * shows it as a percentage; the shade height is the bitmap height minus the uploaded share,
	 * for example 400 px at rate 0.25 gives "25%" and a 300 px shade. With no sending entry the
	 * overlay is hidden.
	 */
	public void updateImageUploadRate(IMChatType.ViewHolder2Message vh, ImDb.MsgG msg) {
		if (vh != null) {
			Msg sending = CommonIMService.getInstance().findSending(msg.i);
			if (sending == null) {
				vh.imgRate.setText("0%");
				vh.imgRCLayout.setVisibility(View.GONE);
			} else {
				msg.rate = sending.rate;
				L.debug("yuhy : message img update, msg.i : {}, msg.time : {}, updateUploadRate : {}", msg.i, msg.time, msg.rate);
				if (vh.imgRCLayout.getVisibility() != View.GONE) {
					int rate = Math.round(msg.rate * 100);
					vh.imgRate.setText(rate + "%");
					ImageLoader.BitmapData bd = mImageLoader.getBitmapFromMemoryCache(msg.i);
					if (bd != null) {
						adjustPhotoShadeSize(vh.imgRCLayout, vh.imgShade,
								bd.getBitmap().getWidth(),
								bd.getBitmap().getHeight());
						int showHeight = bd.getBitmap().getHeight()
								- Math.round(bd.getBitmap().getHeight() * msg.rate);
						if (-1 < showHeight || showHeight <= bd.getHeight()) {
							ViewGroup.LayoutParams lp = vh.imgShade.getLayoutParams();
							lp.height = showHeight;
							vh.imgShade.setLayoutParams(lp);
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the rate from the given string rather than the service entry; a non-numeric string
	 * throws NumberFormatException.
	 */
	public void updateFileUploadRate(ImDb.MsgG msg,String rote) {
		Msg sending = CommonIMService.getInstance().findSending(msg.i);
		if (sending != null) {
			msg.rate = Integer.valueOf(rote);
			IMChatType.ViewHolder2Message vh = getViewHolder2Message(msg.i);
			if (vh != null) {
				vh.fileProgress.setVisibility(View.VISIBLE);
				int rate = Math.round(msg.rate * 100);
				if (vh.fileProgress.getProgress() != rate) {
					vh.fileProgress.setProgress(rate);
				}
			}
		}
	}

	/**
	 * Uses the service's current rate; nothing changes when the message is no longer sending or
	 * its row is off screen, and the bar is set only when its value differs.
	 */
	public void updateFileUploadRate(ImDb.MsgG msg) {
		Msg sending = CommonIMService.getInstance().findSending(msg.i);
		if (sending != null) {
			msg.rate = sending.rate;
			IMChatType.ViewHolder2Message vh = getViewHolder2Message(msg.i);
			if (vh != null) {
				vh.fileProgress.setVisibility(View.VISIBLE);
				int rate = Math.round(msg.rate * 100);
				if (vh.fileProgress.getProgress() != rate) {
					vh.fileProgress.setProgress(rate);
				}
			}
		}
	}

	/**
	 * Sends token, oid and opt (4 or 2) as a GET, adding cid for guide requests, to the friend or
	 * guide url; requestFriendshipCallBack handles the response and closes the loading dialog.
	 */
	public void requestRelationship(ITNotify.ITNotifyDetail req, int status) {
		if (req != null) {
			createProgressDialog();
			List<BasicNameValuePair> args = new ArrayList<>();
			args.add(new BasicNameValuePair("token", AppUserData.getToken()));
			args.add(new BasicNameValuePair("oid", req.getOid()));
			args.add(new BasicNameValuePair("opt", status + ""));
			if(req.isReqGuide()){
				args.add(new BasicNameValuePair("cid", req.getCid() + ""));
			}
			if (req.isReqFriend()) {
				L.debug("yuhy : requestFriendship url : {}?oid={}&opt={}", UrlConfig.getReqFriendshipUrl(), req.getOid(), status);
				H.doGet(UrlConfig.getReqFriendshipUrl(), args, requestFriendshipCallBack);
			} else if (req.isReqGuide()) {
				L.debug("yuhy : requestGuide url : {}?oid={}&opt={}&cid={}", UrlConfig.getReqGuideUrl(), req.getOid(), status, req.getCid());
				H.doGet(UrlConfig.getReqGuideUrl(), args, requestFriendshipCallBack);
			}
		}
	}

	private void initMessageItemListener(IMChatType.ViewHolder2Message vh) {
		vh.contentLayout.setOnClickListener(onMsgItemClickListener);
		// The text view's custom url touch listener gets the same long-press handler, so a long
		// press on link text also opens the action dialog.
		vh.getCustomUrlOnTouchListener().setOnLongClickListener(onMsgItemLongClickListener);
		vh.contentLayout.setOnLongClickListener(onMsgItemLongClickListener);
		vh.courseRecommendLayout.setOnClickListener(onMsgItemClickListener);
		vh.courseQALayout.setOnClickListener(onMsgItemClickListener);
		vh.status.setOnClickListener(onMsgItemClickListener);
	}

	/**
	 * File clicks store the current file fields first; an image file with no local path asks to
	 * download it, unless already queued, and otherwise opens the photo viewer. Audio files stream
	 * in a dialog and other files open the preview screen by url, name and token. Image messages
	 * open a gallery of every image in the chat, and voice messages toggle playback.
	 */
	private void doMessageItemClick(IMChatType.ViewHolder2Message vh, View v, ImDb.MsgG msg, int type) {
		if (msg.t == ImDbI.MT_IMG
				|| msg.t == ImDbI.MT_FILE) {
			FInfo fInfo = IMChatType.getFInfo(msg);
			if (fInfo != null) {
				if (msg.t == ImDbI.MT_FILE) {
					mCurrentMsg = msg;
					mCurrentFileName = fInfo.getName();
					mCurrentFileUrl = fInfo.getUrl();
					mCurrentFilePath = IMFileUtils.getFInfoPathByMsg(type, fInfo);
					L.debug("yuhy : message file click, msg.i : {}, msg.status : {}, msgOwner : {}, fInfo.path : {}, fInfo.url : {}, file.name : {}, file.mimeType : {}",
							msg.i, msg.status, type == IMChatType.IT_MY ? "me" : "other", mCurrentFilePath, fInfo.getUrl(), mCurrentFileName, IMFileUtils.getMimeType(mCurrentFileName));
					String fileType = IMFileUtils.getMimeType(fInfo.getName());
					boolean isImage = fileType.contains("image");
					if (isImage) {
						if (TextUtils.isEmpty(mCurrentFilePath)) {
							mToDownloadMsg = msg;
							mToDownloadUrl = fInfo.getUrl();
							if (!mIMRequestManager.isExistDownloadQueue(mCurrentMsg.i)) {
								mToDownLoadDialog.show();
							}
						} else {
							ctx.startActivity(CPhotoViewActivity.getIntent(ctx, new String[]{mCurrentFilePath}, 0, mCurrentFileName));
						}
					} else {
						L.debug("打开文件预览界面");
                        if(fileType.contains("audio")){
                            PlayAudioDialog playAudioDialog = new PlayAudioDialog(ctx);
                            playAudioDialog.setTitle(mCurrentFileName);
                            playAudioDialog.setPath(mCurrentFileUrl);
                            playAudioDialog.setCancelable(false, false);
                            playAudioDialog.show();
                        }else{
                            if (!TextUtils.isEmpty(fInfo.getPath())) {
                                File file = new File(fInfo.getPath());
								String downloadPath = CPreviewActivity.getFileDownPath(mCurrentFileUrl);
								if (!TextUtils.isEmpty(downloadPath)){
									File downloadFile = new File(downloadPath);
									ctx.startActivity(CPreviewActivity.previewFile(ctx, getPreviewFileType(mCurrentFileName), mCurrentFileUrl, mCurrentFileName, Dysso.getToken()));
								}else{
									ctx.startActivity(CPreviewActivity.previewFile(ctx, getPreviewFileType(mCurrentFileName), mCurrentFileUrl, mCurrentFileName, Dysso.getToken()));
								}
                            } else {
								ctx.startActivity(CPreviewActivity.previewFile(ctx, getPreviewFileType(mCurrentFileName), mCurrentFileUrl, mCurrentFileName, Dysso.getToken()));
							}
						}
					}
				} else if (msg.t == ImDbI.MT_IMG) {

					traversePhotoPaths(msg.i);
					L.debug("yuhy : message img click, msg.i : {}, msg.status : {}, msgOwner : {}, path : {}, fInfo.url : {}, file.name : {}",
							msg.i, msg.status, type == IMChatType.IT_MY ? "me" : "other", type == IMChatType.IT_MY ? fInfo.getPath() : IMFileUtils.getFileCachePath(fInfo.getUrl()), fInfo.getUrl(), fInfo.getName());
					IMFileUtils.openPhotoGallery(ctx, mPaths, mSelectNowIndex);
				}
			}
		} else if (msg.t == ImDbI.MT_VOICE) {
			// Tapping the playing clip stops it; tapping another clears the previous clip's flag,
			// makes this one current and plays or downloads it. notifyDataSetChanged redraws every
			// voice icon.
			VoiceMsg voiceMsg = VoiceMsg.convert(msg);
			if (voiceMsg.isPlaying()) {
				voiceMsg.setPlaying(false);
				VoicePlayer.getInstance().stop();
			} else {
				if (mPlayingVoiceMsg != null) {
					mPlayingVoiceMsg.setPlaying(false);
				}
				mPlayingVoiceMsg = voiceMsg;
				playVoice(msg);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Videos open in the built-in player, which requires ctx to be an Activity; other files go to
	 * ACTION_VIEW with the given MIME type, and a missing handler is caught and printed.
	 */
	private void openLocalFile(FInfo fInfo, String fileType, File file) {
		if (fileType.contains("video")) {
			//打开内置播放器
			Intent intent = CPlayVideoActivity.getStartIntent((Activity) ctx, fInfo.getPath(), fInfo.getName());
			ctx.startActivity(intent);
		} else {
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = fileType;
				intent.setDataAndType(Uri.fromFile(file), type);
				ctx.startActivity(intent);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a file name's MIME type to a preview category: "text", "audio" and "video" by
	 * substring, PDF, Word, Excel and PowerPoint types to "doc", and anything else to "other"; for
	 * example "application/vnd.ms-excel" gives "doc" and "image/png" gives "other".
	 */
	private String getPreviewFileType(String fileName){
		String type = IMFileUtils.getMimeType(fileName);
		String filetype = "other";
		if (type.contains("text")) {
			filetype = "text";
		}else if (type.contains("audio")){
			filetype = "audio";
		}else if (type.contains("video")) {
			filetype = "video";
		} else if (type.equals("application/pdf")) {
			filetype = "doc";
		} else if (type.equals("application/msword")
				|| type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
			filetype = "doc";

		} else if (type.equals("application/vnd.ms-excel")
				|| type.equals("application/x-excel")
				|| type.equals("application/x-xls")
				|| type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
			filetype = "doc";
		} else if (type.equals("application/vnd.ms-powerpoint")
				|| type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
				|| type.equals("application/vnd.openxmlformats-officedocument.presentationml.slideshow")) {
			filetype = "doc";
		}
		return filetype;
	}

	/**
	 * Plays at once when a local copy exists; otherwise loadVoice starts a download and
	 * playVoiceIfNeed plays the clip when it arrives.
	 */
	private void playVoice(final ImDb.MsgG msgG) {
		String cache = loadVoice(msgG);
		if (cache != null) {
			VoicePlayer.getInstance().play(ctx.getApplicationContext(), cache);
		}
	}

	/**
	 * Plays a finished download only if its url matches the current clip and that clip is not
	 * already playing; for the downloaded message itself, the path check passes because the
	 * download callback sets the path just before this call.
	 */
	private void playVoiceIfNeed(String key, String cache) {
		if (mPlayingVoiceMsg != null && !mPlayingVoiceMsg.isPlaying()
				&& mPlayingVoiceMsg.getPath() != null && mPlayingVoiceMsg.getUrl().equals(key)) {
			mPlayingVoiceMsg.setPath(cache);
			VoicePlayer.getInstance().play(ctx.getApplicationContext(), cache);
		}
	}

	// region VoicePlayer callback
	@Override
	public void onStartPlayVoice() {
		// The player reports the start, and the flag set here makes showVoice draw the animated
		// icon on the redraw.
		if (mPlayingVoiceMsg != null) {
			mPlayingVoiceMsg.setPlaying(true);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onCompletionPlayVoice() {
		// Clears the current clip so the next tap starts fresh, and redraws the static icon.
		if (mPlayingVoiceMsg != null) {
			mPlayingVoiceMsg.setPlaying(false);
			mPlayingVoiceMsg = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayError() {
		// Only logs; the clip's playing flag is left as it was.
		L.error("sound play error");
	}
	// endregion

	private void traversePhotoPaths(String selectIdNow) {
		// Walks the whole list in display order and adds one entry per image message that has file
		// info: own images use the local file, else the url, else "", and others' images use the
		// url or "". The empty entries keep positions aligned, so with three images and the second
		// tapped the index is 1; if the id is not found it stays 0.
		int index = 0;
		ArrayList<String> paths = new ArrayList<>();
		for (Object msg : mss) {
			if (msg instanceof ImDb.MsgG) {
				ImDb.MsgG m = (ImDb.MsgG) msg;
				if (m.t == ImDbI.MT_IMG) {
					int type = getItemViewTypeByObject(msg);
					FInfo fInfo = IMChatType.getFInfo(m);
					if(fInfo != null) {
						if (type == IMChatType.IT_MY) {
							if (IMFileUtils.isFileExist(fInfo.getPath())) {
								paths.add(fInfo.getPath());
							}else if (!TextUtils.isEmpty(fInfo.getUrl())) {
								paths.add(fInfo.getUrl());
							} else {
								paths.add("");
							}
						} else if (type == IMChatType.IT_OTHER) {
							String path = fInfo.getUrl();
							if (path != null) {
								paths.add(path);
							} else {
								paths.add("");
							}
						}
						if (m.i.equals(selectIdNow)) {
							index = paths.size() - 1;
						}
					}
				}
			}
		}
		mSelectNowIndex = index;
		if (mPaths != null) {
			mPaths.clear();
		}
		mPaths = paths;
	}

	/**
	 * Reads the action from the button text; agree and reject remember the button and status for
	 * the callback, and "发送消息" opens a chat with whichever party is not the current user.
	 */
	private void doReqFriendship(View v) {
		Button tv = (Button) v;
		IMChatType.ViewHolder2ITNotify vh = (IMChatType.ViewHolder2ITNotify) v.getTag(R.id.msl_chat_item_itnotify_content_layout);
		ITNotify notify = null;
		if (vh != null) {
			notify = IMChatType.getITNotify(vh.msg);
		}
		if (tv != null
				&& notify != null && notify.getReq() != null) {
			mITNotifyClickNow = v;
			if ("同意".equals(tv.getText())) {
				mITNotifyReqStatusNow = 4;
				requestRelationship(notify.getReq(), 4);
			} else if ("拒绝".equals(tv.getText())) {
				mITNotifyReqStatusNow = 2;
				requestRelationship(notify.getReq(), 2);
			} else if ("发送消息".equals(tv.getText())) {
				if (mineId.equals(notify.getReq().getL())) {
					IM.chat(ctx, notify.getReq().getR());
				} else {
					IM.chat(ctx, notify.getReq().getL());
				}
			}
		}
	}

	/**
	 * 重新发送发送失败的消息
	 */
	private void sendAgainMsg(ImDb.MsgG msg) {
		// Resolves the row by id so the status icon can be refreshed; a message without a visible
		// row is still resent.
		sendAgainMsg(getViewHolder2Message(msg.i), msg);
	}

	private void sendAgainMsg(IMChatType.ViewHolder2Message vh, ImDb.MsgG msg) {
		// Resend is skipped in message-record mode, and needs the service set and the user logged
		// in; on success the message is marked sending locally so the spinner replaces the retry
		// icon, and a missing attachment shows a toast.
		if (!mMCACallBack.isMsgRecord()) {
			if (msg != null) {
				try {
					if (ims != null && ims.getTaskStatus().isUsrLi()) {
						ims.doReSms(msg.i);
						msg.status = ImDbI.MS_SENDING;
						if (vh != null) {
							updateStatus(vh, msg);
						}
						L.debug("yuhy : message send again invoke!");
					} else {
						Toast.makeText(ctx, "正在连接服务器...",
								Toast.LENGTH_SHORT).show();
					}
				}catch (FileNotFoundException fnfe){
					Toast.makeText(ctx, "文件已丢失， 请重新选择",
							Toast.LENGTH_SHORT).show();
					fnfe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the path and name from the last file click; a missing file or empty name shows a toast,
	 * and a null path makes the File constructor throw NullPointerException, caught by the generic
	 * handler.
	 */
	private void openFile() {
		try {
			File file = new File(mCurrentFilePath);
			if (!file.exists()
					|| TextUtils.isEmpty(mCurrentFileName)) {
				Toast.makeText(ctx, "文件已不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			IMFileUtils.openFile(ctx, Uri.fromFile(file), IMFileUtils.getMimeType(mCurrentFileName));
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(ctx, "无法识别的文件类型", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDialogForMessage(View v, ImDb.MsgG msgG, boolean isMine) {
		// Set before showing because the dialog's item listener acts on mCurrentMsg; the dialog
		// offers items based on message type and ownership and is placed at the view's screen
		// position.
		mCurrentMsg = msgG;
		DialogForMessage dialog = mDialogForMessage;
		dialog.init(msgG.t, isMine);

		int[] location = new int[2];
		v.getLocationOnScreen(location);

		dialog.setLocation(ctx, location);
		dialog.show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling stops, using the last window recorded by onScroll, so fast
		// flings start no loads.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadData(mFirstVisibleItem, mVisibleItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// The chat opens at the bottom, so the first load covers the last visible-sized window:
		// with 50 items and 8 visible it calls loadData(42, 8).
		if (isFirstEnter && visibleItemCount > 0) {
			loadData(totalItemCount - visibleItemCount, visibleItemCount);
			isFirstEnter = false;
		}
	}

	/**
	 * Walks from the last visible index down to four rows above the first and handles position i −
	 * 1 for each; with first 10 and 5 visible, i runs 14 to 6 and positions 13 to 5. Time labels
	 * are skipped, and images and files refresh upload progress before loading, while voice clips
	 * are preloaded.
	 */
	private void loadData(int firstVisibleItem, int visibleItemCount) {
		try {
			for (int i = firstVisibleItem + visibleItemCount - 1; i >= firstVisibleItem - mInvisibleItemCount; i--) {
				int position = i - 1;
				if (position >= 0 && position < mss.size() && !(mss.get(position) instanceof String)) {
					ImDb.MsgG msg = (ImDb.MsgG) mss.get(position);
					int type = getItemViewType(position);
					switch (msg.t) {
						case ImDbI.MT_IMG://图片消息
							updateImageUploadRate(msg);
							loadImgByThread(msg, type);
							break;
						case ImDbI.MT_FILE://文件消息
							updateFileUploadRate(msg);
							loadFileByThread(msg, type);
							break;
						case ImDbI.MT_VOICE://语音
							loadVoiceByThread(msg);
							break;
						default:
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three wrappers below push decoding and downloads onto the shared pool so scrolling does
	 * not block the UI thread.
	 */
	private void loadImgByThread(final ImDb.MsgG msg, final int type) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadImg(msg, type);
			}
		});
	}

	private void loadFileByThread(final ImDb.MsgG msg, final int type) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadFile(msg, type);
			}
		});
	}

	private void loadVoiceByThread(final ImDb.MsgG msg) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadVoice(msg);
			}
		});
	}

	/**
	 * A cached bitmap is posted straight to the row; otherwise own images load from the local
	 * file, falling back to the url, and others' images from a cached thumbnail or a download.
	 */
	private void loadImg(ImDb.MsgG msg, int type) {
		final FInfo fInfo = IMChatType.getFInfo(msg);
		if (fInfo != null) {
			final String key = msg.i;
			ImageLoader.BitmapData bd = mImageLoader.getBitmapFromMemoryCache(key);
			if (bd != null && bd.getBitmap() != null) {
				setBitmapWithTag(key, bd.getBitmap());
			} else {
				if (type == IMChatType.IT_MY) {
					loadBitmapByPath(key, fInfo.getPath(), fInfo.getUrl());
				} else {
					loadBitmapByUrl(key, fInfo.getUrl());
				}
			}
		}
	}

	/**
	 * Picks the local path for own files or the cache path for others', decodes a 150×150
	 * thumbnail for image files and caches it under the message id, and uses the MIME icon for
	 * other files; the result is posted to whichever row still carries this id.
	 */
	private void loadFile(ImDb.MsgG msg, int type) {
		final FInfo fInfo = IMChatType.getFInfo(msg);
		final String key = msg.i;
		final Bitmap bitmap;
		final Drawable drawable;
		if (fInfo != null) {
			String path;
			if (type == IMChatType.IT_MY) {
				path = fInfo.getPath();
			} else {
				path = IMFileUtils.getFileCachePath(fInfo.getUrl());
			}
			String fileType = IMFileUtils.getMimeType(fInfo.getName());
			if (fileType != null && fileType.contains("image")) {
				if (TextUtils.isEmpty(path)) {
					bitmap = null;
					drawable = getDefaultFileImgDrawable();
				} else {
					ImageLoader.BitmapData bd = mImageLoader.getBitmapFromMemoryCache(key);
					if (bd != null && bd.getBitmap() != null) {
						bitmap = bd.getBitmap();
						drawable = null;
					} else {
						bd = ImageLoader.decodeSampledBitmapFromPathFilterSmall(path, 150, 150);
						if (bd != null && bd.getBitmap() != null) {
							mImageLoader.addBitmapToMemoryCache(key, bd);
							bitmap = bd.getBitmap();
							drawable = null;
						} else {
							bitmap = null;
							drawable = getDefaultFileImgDrawable();
						}
					}
				}
			} else {
				bitmap = null;
				drawable = IMFileUtils.getFileDrawable(ctx.getResources(), fileType);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					IMChatType.ViewHolder2Message vh = getViewHolder2Message(key);
					if (vh != null) {
						if (bitmap != null) {
							vh.fileIcon.setImageBitmap(bitmap);
						} else if (drawable != null) {
							vh.fileIcon.setImageDrawable(drawable);
						}

					}
				}
			});
		}

	}

	/**
	 * Returns the local path when the clip is already stored; otherwise starts a download and
	 * returns null, so callers must not play right away.
	 */
	private String loadVoice(ImDb.MsgG msg) {
		VoiceMsg voiceMsg = VoiceMsg.convert(msg);
		if (voiceMsg != null) {
			String cache = IMFileUtils.getVoicePathByMsg(voiceMsg);
			if (cache != null) {
				return cache;
			}
			downloadVoice(voiceMsg, voiceMsg.getUrl());
		}
		return null;
	}

	/**
	 * Own images decode from the original file when it still exists; otherwise the url is
	 * downloaded, and with neither nothing happens.
	 */
	private void loadBitmapByPath(String key, String path, String url) {
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			saveBitmapByKey(key, path);
		} else if (url != null) {
			downloadBitmap(key, url);
		}
	}

	/**
	 * Uses the locally cached thumbnail when IMFileUtils has one, and downloads it otherwise.
	 */
	private void loadBitmapByUrl(String key, String url) {
		String path = IMFileUtils.getThumbailImgCachePath(url);
		if (path == null) {
			downloadBitmap(key, url);
		} else {
			saveBitmapByKey(key, path);
		}
	}

	/**
	 * The request manager entry keyed by message id prevents duplicate downloads while one is
	 * running; the thumbnail url is fetched on IMG_POOL_EXECUTOR, and both success and failure
	 * remove the key so a later scroll can retry. On success retData is the local path to decode.
	 */
	private void downloadBitmap(final String key, final String url) {
		final String thumbailUrl = IMFileUtils.getThumbailImgUrl(url);
		try {
			if (!mIMRequestManager.isExistDownloadQueue(key)) {
				mIMRequestManager.addRequest(key, null);
				H.doGetNH(H.CTX,
						IMG_POOL_EXECUTOR,
						thumbailUrl, Args.A("_hc_", "I"), null,
						new HCallback.HCacheCallback() {
							@Override
							public void onSuccess(CBase component, HResp orgResp, String retData) throws Exception {
								L.debug("yuhy : message img download success, key(msg.i) : {}, url : {}, path : {}", key, thumbailUrl, retData);
								mIMRequestManager.removeRequest(key);
								saveBitmapByKey(key, retData);
							}

							@Override
							public void onError(CBase component, String cache, Throwable e) throws Exception {
								L.debug("yuhy : message img download fail, key(msg.i) : {}, url : {}", key, url);
								mIMRequestManager.removeRequest(key);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Voice downloads are keyed by url rather than message id; on success the path is stored and
	 * playback is attempted on the Handler's thread.
	 */
	private void downloadVoice(final VoiceMsg voiceMsg, final String url) {
		final String key = url;
		try {
			if (!mIMRequestManager.isExistDownloadQueue(key)) {
				mIMRequestManager.addRequest(key, null);
				H.doGetNH(H.CTX,
						IMG_POOL_EXECUTOR,
						url, Args.A("_hc_", "I"), null,
						new HCallback.HCacheCallback() {
							@Override
							public void onSuccess(CBase component, HResp orgResp, final String retData) throws Exception {
								L.debug("yuhy : message file download success, key(msg.i) : {}, url : {}, path : {}", key, url, retData);
								mIMRequestManager.removeRequest(key);
								handler.post(new Runnable() {
									@Override
									public void run() {
										voiceMsg.setPath(retData);
										playVoiceIfNeed(url, retData);
									}
								});
							}

							@Override
							public void onError(CBase component, String cache, Throwable e) throws Exception {
								L.debug("yuhy : message file download fail, key(msg.i) : {}, url : {}", key, url);
								mIMRequestManager.removeRequest(key);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes within maxWidth × maxHeight, rounds the corners with radius 40, recycles the
	 * unrounded bitmap and caches the result under the message id; a failed decode posts null,
	 * which shows the default image.
	 */
	private void saveBitmapByKey(String key, String path) {
		Bitmap result = null;
		ImageLoader.BitmapData bd = ImageLoader.decodeSampledBitmapFromPathFilterSmall(path, maxWidth, maxHeight);
		if (bd != null && bd.getBitmap() != null) {
			Bitmap temp = bd.getBitmap();
			Bitmap bitmap = Util.toRoundCorner(temp, 40);
			bd.setBitmap(bitmap);
			temp.recycle();
			mImageLoader.addBitmapToMemoryCache(key, bd);
			result = bd.getBitmap();
		}
		setBitmapWithTag(key, result);
	}

	/**
	 * The row is looked up when the runnable runs, not when it is posted, so a row rebound to
	 * another message in the meantime is left alone.
	 */
	private void setBitmapWithTag(final String key, final Bitmap bitmap) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				IMChatType.ViewHolder2Message vh = getViewHolder2Message(key);
				if (vh != null) {
					if (bitmap == null) {
						vh.photo.setImageDrawable(mDefaultDrawable);
					} else {
						vh.photo.setImageBitmap(bitmap);
					}
				}
			}
		});
	}
	//ImageLoader end

	public void addHead(List<ImDb.MsgG> msgs) {
		// Inserts older messages in reverse so they end up in their original order, then restores
		// the viewport: if the old first item is now at index 12, selection 11 puts the last
		// loaded item at the top with the old first item just below it.
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		Object firstMsg = null;
		if (mss != null && mss.size() != 0) {
			firstMsg = mss.get(0);
		}
		for (int i = msgs.size() - 1; i >= 0; i--) {
			addMessageFromHead(msgs.get(i));
		}
		notifyDataSetChanged();
		if (firstMsg != null) {
			int index = mss.indexOf(firstMsg);
			if (--index >= 0 && index <= mss.size()) {
				lv.setSelection(index);
			}
		}
	}

	/**
	 * 添加一个集合的消息和时间，一般是历史消息<br>
	 * 这个入口， 一般是初始化添加消息用
	 */
	public void addFoot(List<ImDb.MsgG> msgs, boolean tob, boolean isUpdateUnRead) {
		// Pinning to the bottom clears unread and scrolls; otherwise, when asked, the new messages
		// are added to the unread count.
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		for (ImDb.MsgG msg : msgs) {
			addMessageFromFoot(msg);
		}
		if (tob) {
			isToBottom = true;
			toBottom();
		} else {
			isToBottom = false;
			if (isUpdateUnRead) {
				addUnReadMsgByThread(msgs);
			}
		}
		notifyDataSetChanged();
	}

	public void addFoot(List<ImDb.MsgG> msgs, boolean tob) {
		addFoot(msgs, tob, true);
	}

	public void addFoot(List<ImDb.MsgG> msgs) {
		// Treats the list as at the bottom when the last visible position is at or past the last
		// index before adding.
		addFoot(msgs, lv.getLastVisiblePosition() >= mss.size() - 1);
	}

	/**
	 * Changed only inside synchronized blocks on itself, from pool threads or clearUnReadMsg.
	 */
	private List<ImDb.MsgG> unReadMsgs = new ArrayList<>();
	/**
	 * Set by addFoot; while false, getView removes each drawn message from the unread set.
	 */
	private boolean isToBottom = false;

	private void addUnReadMsgByThread(final List<ImDb.MsgG> msgs) {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (unReadMsgs) {
					addUnReadMsg(msgs);
				}
			}
		});
	}

	private void removeUnReadMsgByThread(final Object obj) {
		if (isMsg(obj)) {
			ThreadPoolUtils.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					synchronized (unReadMsgs) {
						removeUnReadMsg((ImDb.MsgG) obj);
					}
				}
			});
		}
	}

	private void addUnReadMsg(List<ImDb.MsgG> msgs) {
		boolean b = true;
		// Once more than 99 are counted the badge already reads "99+", so adding more skips the
		// refresh; with 120 stored nothing is posted.
		if (unReadMsgs.size() > 99) {
			b = false;
		}
		unReadMsgs.addAll(msgs);
		if (b) {
			updateUnReadMsgCount();
		}
	}

	private void removeUnReadMsg(ImDb.MsgG msg) {
		// Matched with findSameMsg rather than equals; a message not in the set changes nothing.
		int index = IMChatType.findSameMsg(unReadMsgs, msg);
		if (index != -1) {
			unReadMsgs.remove(index);
			updateUnReadMsgCount();
		}
	}

	private void clearUnReadMsg() {
		synchronized (unReadMsgs) {
			unReadMsgs.clear();
			updateUnReadMsgCount();
		}
	}

	/**
	 * Badge rule: 0 hides it, 1 to 99 shows the number, and 100 or more shows "99+".
	 */
	private void updateUnReadMsgCount() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView tv = mMCACallBack.getUnReadMsgCountView();
				if (tv != null) {
					if (unReadMsgs.size() == 0) {
						tv.setVisibility(View.GONE);
					} else if (unReadMsgs.size() < 100) {
						tv.setText("" + unReadMsgs.size());
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setText("99+");
						tv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 单个添加，一般是新来的消息，或者本地发送的消息，调用此<br>
	 * 这个入口，一般是处理新来的消息，或者本地输入的消息用
	 */
	public void add(ImDb.MsgG mg) {
		boolean tob = false;
		try {
			// The bottom check is made before inserting, since the new item would change the list
			// size.
			if (lv.getLastVisiblePosition() >= mss.size() - 1) {
				tob = true;
			}
			// A message already in the list, such as a status update for one being sent, replaces
			// its entry and redraws only its row; a finished image send triggers a full refresh,
			// and when the row is off screen nothing is redrawn.
			int index = getSameMsg(mg);
			if (-1 < index && index < mss.size()) {
				mss.set(index, mg);
				int type = getItemViewTypeByObject(mg);
				if (type == IMChatType.IT_MY || type == IMChatType.IT_OTHER) {
					IMChatType.ViewHolder2Message vh = getViewHolder2Message(mg.i);
					if (vh == null) {
						return;
					}
					if (mg.status == ImDbI.MS_SENDED && mg.t == ImDbI.MT_IMG) {
						L.debug("yuhy: notifyDataSetChanged");
						notifyDataSetChanged();
					}else{
						showContent(vh, mg, type);
					}
				}else if(type == IMChatType.IT_NOTIFY){
					IMChatType.ViewHolder2ITNotify vh = getViewHolder2ITNotify(mg.i);
					if(vh != null){
						showITNotify(vh, mg);
					}
				}
			} else {
				// New messages are appended and scrolled into view when the user was at the bottom
				// or sent them.
				boolean isMine = false;
				if (getItemViewTypeByObject(mg) == IMChatType.IT_MY) {
					isMine = true;
				}
				addMessageFromFoot(mg);
				if (tob || isMine) {
					toBottom();
				}
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toBottom() {
		// Clears unread first, then posts the scroll so it runs after the list has laid out the
		// new items; loadData(size − 1, 1) then prepares positions from size − 2 down to size − 6,
		// so with 20 items positions 18 to 14.
		clearUnReadMsg();
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(lv.getCount() - 1);
				loadData(mss.size() - 1, 1);
			}
		});
	}

	public void remove(String mid) {
		// Looks up by message id; an id not in the list changes nothing.
		int index = getSameMsg(mid);
		if (-1 < index && index < mss.size()) {
			mss.remove(index);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加消息列表
	 */
	@Override
	public void refreshMsgGs(List<ImDb.MsgG> mss) {
		super.refreshMsgGs(mss);
		// Resets the first-scroll flag so the bottom window of the new list is loaded on the next
		// onScroll.
		isFirstEnter = true;
	}

	/**
	 * 添加消息和时间列表
	 */
	@Override
	public void refresh(List<Object> mss) {
		// Same reset as refreshMsgGs, for lists that already include time labels.
		super.refresh(mss);
		isFirstEnter = true;
	}

	/**
	 * Finds the content layout tagged with the message id and returns the holder stored under its
	 * layout id; returns null when the row is off screen or has been rebound.
	 */
	private IMChatType.ViewHolder2Message getViewHolder2Message(String key) {
		View v = lv.findViewWithTag(key);
		if (v != null) {
			Object obj = v.getTag(R.id.msl_chat_item_msg_content_layout);
			if (obj instanceof IMChatType.ViewHolder2Message) {
				return (IMChatType.ViewHolder2Message) obj;
			}
		}
		return null;
	}

	/**
	 * Notice rows are found the same way, through the message id tag that showITNotify sets on
	 * their content layout.
	 */
	private IMChatType.ViewHolder2ITNotify getViewHolder2ITNotify(String key) {
		View v = lv.findViewWithTag(key);
		return getViewHolder2ITNotifyByView(v);
	}

	/**
	 * The holder is stored under the notice layout id on both the layout and the buttons, so a
	 * pressed button works here too.
	 */
	private IMChatType.ViewHolder2ITNotify getViewHolder2ITNotifyByView(View v){
		if (v != null) {
			Object obj = v.getTag(R.id.msl_chat_item_itnotify_content_layout);
			if (obj instanceof IMChatType.ViewHolder2ITNotify) {
				return (IMChatType.ViewHolder2ITNotify) obj;
			}
		}
		return null;
	}

	public void setImSrv(CommonIMService imSrv) {
		// Must be called before resends can run, because sendAgainMsg checks this service.
		this.ims = imSrv;
	}

	private LoadingDialog loadingDialog;

	private void createProgressDialog(){
		// A new dialog is made per request, so hideProgressDialog only dismisses the latest one.
		loadingDialog = new LoadingDialog(ctx, "加载中，请稍候...", true);
	}

	private void hideProgressDialog(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

}
