/*
 * Runs an IM service whose work goes to two handler threads, a task handler and a socket handler,
 * which the constructor starts and waits on. Lifecycle callbacks from the base class write a
 * connection code into the shared IMTaskStatus: 11 when connecting begins, 12 once connected, and
 * 10 after the run ends or before a reconnect. Each time they also set the user code to 30. Once
 * connected, the login-ready command goes to the task handler. The other protected and public
 * methods have empty bodies here and do nothing when called.
 */
package com.dy.imsa.service;

import com.dy.sdk.utils.L;
import com.dy.imsa.bean.CourseTV;
import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.db.ImDbGroup;
import com.dy.imsa.service.callback.CBack;
import com.dy.imsa.service.callback.HandleCallback;

import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;

/* typical Task */
public class TaskIMService extends BasicIMService {

	/**
	 * Built in a field initializer that passes this service in before the constructor body runs;
	 * the constructor then starts it.
	 */
	private IMTaskHandler cmdh = new IMTaskHandler(this);

	public IMTaskHandler getTaskHandler() {
		return cmdh;
	}

	private IMSocketTaskHandler socketHandler = new IMSocketTaskHandler(this);

	public IMSocketTaskHandler getSocketHandler() {
		return socketHandler;
	}

	/**
	 * Command codes; this class sends only IC_ULI_C, from onCon.
	 */
	public final static int IC_ULI = 0xA;
	/* 用户未登录前 */
	public final static int IC_ULI_C = 0x14;
	// m recent task
	public final static int IC_MR = 0xB;
	// update recent task
	public final static int IC_UR = 0xC;
	// heartbeat task
	public final static int IC_HB = 0xD;

	protected final static int IC_MSG_S = 0x1F;
	protected final static int IC_MSG_S_F = 0x20;

	protected final static int IC_SYNC_RIS = 0x192; // 同步RI
	protected final static int IC_SYNC_CONTACT = 0x196; // 同步Contact
	protected final static int IC_SYNC_GROUP_MEMBER = 0x197; // 同步Group Member

	// 临时会话
	protected final static int IC_CHAT_N = 0x194;
	// 等待
	protected final static int IC_WAITER_N = 0x195;
	// 指导老师
	protected final static int IC_TEACHER_N = 0x198;

	/* IM Srv Task Status */
	protected IMTaskStatus status;

	/**
	 * Returns null until onCreate has run, and every lifecycle callback here dereferences it, so
	 * those callbacks need onCreate to come first.
	 */
	public IMTaskStatus getTaskStatus() {
		return status;
	}

	public TaskIMService() {
		super();

		// Both handlers are started before either is awaited, so their startups overlap.
		cmdh.start();
		this.socketHandler.start();

		cmdh.waith(); // 等待启动完毕
		this.socketHandler.waith();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		status = new IMTaskStatus(this);
	}

	@Override
	public void onCon(NetwRunnable nr, Netw nw) throws Exception {
		super.onCon(nr, nw);
		// The status changes only after the base connect handling returns without throwing, so the
		// login command is never queued for a failed connect.
		this.getTaskStatus().setCons(12);
		this.getTaskStatus().setUsrs(30);
		cmdh.send(IC_ULI_C, ""); // 可以登录 用户的登录 操作
		L.debug("ImSrv onCon done...");
	}

	@Override
	public void begCon(NetwRunnable nr) throws Exception {
		super.begCon(nr);
		this.getTaskStatus().setCons(11);
		this.getTaskStatus().setUsrs(30);
	}

	@Override
	public void endRun() {
		super.endRun();
		this.getTaskStatus().setCons(10);
		this.getTaskStatus().setUsrs(30);
	}

	@Override
	public void onErr(NetwRunnable nr, Throwable e) {
		// Logs the error before the base class handles it.
		L.error("ImSrv onErr->{}", e);
		super.onErr(nr, e);
	}

	@Override
	public void onRecon() {
		// The status is reset before the base reconnect logic runs.
		this.getTaskStatus().setCons(10);
		this.getTaskStatus().setUsrs(30);
		super.onRecon();
	}

	/**
	 * 登录请求
	 */
	protected void doUsrLi_(final String token, final CBack<Rinfo> cb) {
	}

	protected void doUsrLi() {
	}

	/**
	 * 收取消息
	 */
	protected void doMsg(Msg m, boolean isMine) {
	}

	/**
	 * 发送消息
	 */
	protected void doSms(Msg m, boolean begin) {
	}

	/**
	 * 请求会话
	 */
	protected void chat(final String uid, final HandleCallback callback) {
	}

	/**
	 * 请求等待导师
	 */
	protected void waiter(final HandleCallback callback) {
	}

	/**
	 * 请求指导老师
	 */
	protected void teacher(final HandleCallback callback) {
	}

	/**
	 * 查询最近联系人
	 */
	protected void doMr(Map<String, Object> tags) {
	}

	protected void doUr_() {
	}

	/* 更新最近联系人 组群信息 */
	public void doUr() {
	}

	/* 心跳 */
	public void doHeartbeat() {
	}

	protected void doHeartbeat_() {
	}

	protected void doIdle() {
	}

	/**
	 * 同步 RI
	 */
	protected void doSyncRis_() {
	}

	protected void doSms(Msg m, FPis pis) {
	}

	/**
	 * Synchronized on the service instance, with an empty body here.
	 */
	protected synchronized void checkMr() {
	}

	public void checkUnread() {
	}

	protected void doNotify(Msg m) {
	}

	protected void doTVNotify(CourseTV tv) {
	}

	protected void doSyncContacts_() {
	}

	protected void doSyncGroupMember_(ImDbGroup.Group grp, HandleCallback cb) {
	}

}
