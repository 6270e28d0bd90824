package com.dy.imsa.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.im.IMRecentContactActivity;
import com.dy.imsa.util.DateUtil;

import java.util.List;

import org.cny.jwf.im.Msg;

/**
 * Message and live notifications share NOTIFY_TAG but use different ids, so each new message
 * replaces the last message notification without removing a live notification.
 */
public class NotifyIMService extends MsgIMService {
	/**
	 * 文本消息唯一通知以及 TV 唯一通知
	 */
	public static final String NOTIFY_TAG = "IMC";
	/**
	 * 正常通知
	 */
	public static final int NOTIFY_ID = 0x0A;
	/**
	 * 正在直播通知
	 */
	public static final int NOTIFY_LIVING_ID = 0x0B;

	@Override
	protected void doNotify(Msg m) {
		// Messages with status above 1 never raise a notification.
		if (m.status > 1) {
			return; // 状态异常 不做通知
		}

		// Message types outside this list are dropped silently, even those getMsgContent can
		// describe.
		int type = m.t;
		// 只有以下类型的消息才做通知
		if (type == ImDbI.MT_TEXT || type == ImDbI.MT_IMG || type == ImDbI.MT_FILE || type == ImDbI.MT_VOICE || type == ImDbI.MT_COURSE_FORBIDDEN || type == ImDbI.MT_COURSE_INVITATION
				|| type == ImDbI.MT_FRIEND_NOTIFY || type == ImDbI.MT_TV_NOTIFY || type == ImDbI.MT_COURSE_TRANSFER) {
			Notification notification = createNotify(m);
			if (notification != null) {
				NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(NotifyIMService.NOTIFY_TAG, NOTIFY_ID, notification);
			}
		}
	}

	@Override
	protected Notification createNotify(Msg m) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

		List<Long> unreadInfo = sumUnreadMsgAndUser();
		int unreadTotal = 0;
		int unreadUser = 0;
		// If the count query fails (null) or returns fewer than two values, both counts stay 0.
		// Index 0 is total unread messages and index 1 is unread senders.
		if (unreadInfo != null && unreadInfo.size() >= 2) {
			unreadTotal = unreadInfo.get(0) == null ? 0 : unreadInfo.get(0).intValue();
			unreadUser = unreadInfo.get(1) == null ? 0 : unreadInfo.get(1).intValue();
		}

		execBuilder(notificationBuilder, m, unreadTotal, unreadUser);

		// The unread broadcast goes out on every notification built, before build() is called.
		doUnreadBroadcast(unreadTotal);

		Notification notification = notificationBuilder.build();
		return notification;
	}

	@Override
	protected void doTVNotify(CourseTV courseTV) {
		if (courseTV == null) {
			return;
		}

		if (!courseTV.isHandleTVType()) {
			return;
		}

		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), this.notifyLargeIcon());

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		String cTitle = "《" + courseTV.getShortTVName() + "》";
		// Event type 3 appends the live text. Any other non-coming type shows only the bracketed
		// name.
		if (courseTV.isComingTVType()) {
			cTitle += "直播将于" + DateUtil.getSimplyFormatDate(courseTV.getStartTime()) + "开始";
		} else if (courseTV.getEventType() == 3) {
			cTitle += "正在直播";
		}
		notificationBuilder.setSmallIcon(this.notifySmallIcon()).setLargeIcon(largeIcon)
				.setContentTitle("直播通知").setContentText(cTitle)
				.setAutoCancel(true);// 单击后自动取消

		Intent mIntent = new Intent(this, this.getHandleNotifyClass());
		mIntent.putExtra("courseTV", courseTV);
		this.handlePendingIntent(notificationBuilder, mIntent);

		Notification notification = notificationBuilder.build();
		if (notification != null) {
			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// NOTIFY_LIVING_ID keeps the live notification separate from the message notification.
			nm.notify(NotifyIMService.NOTIFY_TAG, NOTIFY_LIVING_ID, notification);
		}
	}

	public static void clearIMNotify(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NotifyIMService.NOTIFY_TAG, NOTIFY_ID);
			nm.cancel(NotifyIMService.NOTIFY_TAG, NOTIFY_LIVING_ID);
		}
	}

	protected void execBuilder(NotificationCompat.Builder builder, Msg m, int unreadMsg, int unreadUser) {
		ImDb.MsgG g = this.Db().find(m.s);

		String aliasG = null;
		if (g != null) {
			aliasG = g.alias_g;
			String ticker = aliasG + " : " + this.getMsgContent(m);
			builder.setTicker(ticker);
		}
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), this.notifyLargeIcon());

		builder.setSmallIcon(this.notifySmallIcon()).setLargeIcon(largeIcon)
				.setContentTitle(this.getNotifyContentTitle(m, aliasG, unreadMsg, unreadUser))
				.setContentText(this.getNotifyContentText(m, unreadMsg, unreadUser))
				.setNumber(unreadMsg)
				.setAutoCancel(true);// 单击后自动取消

		// If the first receiver is a group, tapping opens that group. Otherwise it opens the
		// sender's conversation.
		String id = m.r[0];
		if (!ImDbI.isGrp(id)) {
			id = m.s;
		}
		Log.i("mDebug", "id : " + id);

		boolean isHide = false;
		if (m.t == ImDbI.SRV_NOTIFY) {
			isHide = true;
		}

		Intent mIntent = new Intent(this, this.getHandleNotifyClass());
		mIntent.putExtra("notify", id);
		mIntent.putExtra("isHide", isHide);
		this.handlePendingIntent(builder, mIntent);
	}

	protected String getNotifyContentText(Msg m, int unreadMsg, int unreadUser) {
		// Two or more senders switch the text to a summary. For example, 3 senders and 7 messages
		// gives "有3个联系人给你发过来7条新消息".
		if (unreadUser > 1) {
			// 有n 个联系人给你发过来n 条新消息
			return "有" + unreadUser + "个联系人给你发过来" + unreadMsg + "条新消息";
		} else {
			return this.getMsgContent(m);
		}
	}

	/**
	 * An unknown, unsupported type or any parse failure yields an empty string.
	 */
	protected String getMsgContent(Msg m) {
		String desc = "";
		try {
			if (m.t == ImDbI.SRV_NOTIFY) {
				Notify notify = Notify.fromJson(new String(m.c));
				desc = Html.fromHtml(notify.content).toString();
			} else if (m.t == ImDbI.MT_IMG) {
				desc = "[图片]";
			} else if (m.t == ImDbI.MT_FILE) {
				desc = "[文件]";
			} else if (m.t == ImDbI.MT_VOICE) {
				desc = "[语音]";
			} else if (m.t == ImDbI.MT_NOTIFY) {
				desc = "[通知]";
			} else if (m.t == ImDbI.MT_NOTIFY_NEW_MEMBER_JOIN) {
				desc = "[群通知]";
			} else if (m.t == ImDbI.MT_COURSE_RECOMMEND) {
				desc = "[课程推荐]";
			} else if (m.t == ImDbI.MT_COURSE_QA) {
				desc = "[课程常见问题]";
			} else if (m.t == ImDbI.MT_TEXT) {
				desc = new String(m.c);
			} else {
				boolean isSDS = ImDb.isSupportMsgDesc(m.t);
				if (isSDS) {
					desc = ImDb.getSupportMsgDesc(m).getDesc(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			desc = "";
		}
		return desc;
	}

	protected String getNotifyContentTitle(Msg m, String aliasG, int unreadMsg, int unreadUser) {
		String title = "";
		try {
			if (m.t == ImDbI.SRV_NOTIFY) {
				Notify notify = Notify.fromJson(new String(m.c));
				title = Html.fromHtml(notify.title).toString();
			} else {
				if (unreadUser > 1) {
					title = this.getAppName(); // 用 App Name 统一
				} else {
					if (aliasG != null) {
						title += aliasG + " ";
					}
					// The count is added only when unread is above 1. Alias "A" with 5 unread
					// gives "A (您有5条新的消息)".
					if (unreadMsg > 1) {
						title += "(您有" + unreadMsg + "条新的消息)";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure for type 101 falls back to this generic title.
			title = "您有新的消息";
		}
		return title;
	}

	protected void handlePendingIntent(NotificationCompat.Builder builder, Intent intent) {
		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				);
		// Request code 0 is shared by every notification. FLAG_CANCEL_CURRENT invalidates the
		// previous PendingIntent, so only the latest extras are delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT// 之前其他的都取消掉
		);
		builder.setContentIntent(pendingIntent);
	}

	protected Class<?> getHandleNotifyClass() {
		return IMRecentContactActivity.class;
	}

	protected int notifySmallIcon() {
		return R.drawable.ic_launcher;
	}

	protected int notifyLargeIcon() {
		return R.drawable.ic_launcher;
	}

	protected String getAppName() {
		return "IM";
	}

	protected List<Long> sumUnreadMsgAndUser_() throws Exception {
		return this.Db().sumNoReadMsgAndUser();
	}

	/**
	 * Exceptions are swallowed and null is returned, so callers must accept null.
	 */
	public List<Long> sumUnreadMsgAndUser() {
		List<Long> unread = null;
		try {
			unread = this.sumUnreadMsgAndUser_();
		} catch (Exception e) {}
		return unread;
	}

}
