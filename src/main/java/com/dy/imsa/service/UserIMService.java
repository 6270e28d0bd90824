/*
 * Logs a user into the IM connection by token, caches the user's own record and contact list in
 * the local database, and reports each outcome as an "ON_ULI" broadcast. doUsrLi() works on the
 * calling thread with a stored or anonymous token. The doUsrLi(token, ...) overloads only queue a
 * task on the task handler, and UsrLoginBc calls them when a new token arrives. doUsrLi_(token)
 * fetches the user's info if needed, logs out any previous token, logs in through usr_l, stores
 * the mine id and token, then calls doUr and queues a contact sync. mineId, retryLoginCount and
 * retryLoginToken are shared across these paths, and a failed login is retried after 5 seconds
 * while the count is below MAX_RETRY_LOGIN_COUNT.
 */
package com.dy.imsa.service;

import com.dy.sdk.utils.L;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Pair;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.bean.URinfo;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.service.callback.CBack;
import com.dy.imsa.service.callback.UsrLiCBack;
import com.dy.imsa.util.AppUserData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.SyncH;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.util.CodeException;
import org.cny.awf.util.Util;
import org.cny.jwf.netw.bean.Conn;

public class UserIMService extends BroadcastIMService {
	
	/**
	 * Sent as the ctype value of every login and logout request that usr_l builds.
	 */
	public static final int CT_USR = 200;
	public static final int CT_DEV = 10;
	
	/**
	 * Empty until a login reaches doUsrLi_, which reloads it from db.getMineId().
	 */
	protected String mineId = "";
	/**
	 * Both retry paths increment this. In this class it returns to 0 only through
	 * resetRetryLoginCount, which UsrLoginBc calls before a new login.
	 */
	protected int retryLoginCount = 0;
	public static final int MAX_RETRY_LOGIN_COUNT = 5;
	protected BroadcastReceiver ul_bc;
	protected BroadcastReceiver u_info_bc;

	public UserIMService() {
		// UsrLoginBc keeps this service so it can start doUsrLi(token) when a login broadcast
		// arrives.
		ul_bc = new UsrLoginBc(this);
		u_info_bc = new UserInfoBroadcastReceiver();
	}

	/**
	 * Loads the database handle through ImDbI with this service as context on every call.
	 */
	public ImDbI Db() {
		return ImDbI.loadDb_(this);
	}

	/**
	 * @return 本人UID
	 */
	public String getMineId() {
		return mineId;
	}

	/**
	 * Token reused by the callback path of doUsrLi(token, delayMs). UsrLoginBc sets it, a
	 * successful login clears it, and while it is null that path does not retry.
	 */
	protected String retryLoginToken;

	public int getMaxRetryLoginCount() {
        return MAX_RETRY_LOGIN_COUNT;
    }

	public void resetRetryLoginCount() {
        this.retryLoginCount = 0;
    }

	public  void setRetryLoginToken (String token){
		this.retryLoginToken =token;
	}
	public  String getRetryLoginToken (){
		return this.retryLoginToken;
	}
	
	/**
	 * by token(登陆),返回当前登陆用户信息.
	 */
	@Override
	public void doUsrLi_(String token, final CBack<Rinfo> cb) {
		// Runs synchronously. The result or any exception goes to cb, so no exception escapes this
		// method.
		try {
			Rinfo rinfo = doUsrLi_(token);
			cb.done(rinfo, null);
		} catch (Exception e) {
			cb.done(null, e);
		}
	}

    public void doUsrLi(String token,final CBack<Rinfo> cb){
        doUsrLi(token,cb,0);
    }

    public void doUsrLi(String token,final CBack<Rinfo> cb,long delayMs){
        // Only queues the token and callback pair under code 10 after delayMs. No login work
        // happens on this thread.
        this.getTaskHandler().send(10, new Pair<String,CBack<Rinfo>>(token,cb), delayMs);
    }

    public void doUsrLi(String token){
		doUsrLi(token, 0);
    }

    public void doUsrLi(String token,long delayMs){
        // The default callback turns the result into an "ON_ULI" broadcast. Success sends code 0
        // with data. Failure sends the CodeException code, or -1 for any other exception, together
        // with err.
        doUsrLi(token, new CBack<Rinfo>() {
            @Override
            public void done(Rinfo data, Exception err) {
                Intent intent = new Intent("ON_ULI");
                if (err == null) {
                    L.info("doUsrLi OK->", data);
                    intent.putExtra("code", 0);
                    intent.putExtra("data", data);
                    // Clearing the retry token stops any later failure from retrying with it.
                    setRetryLoginToken(null);
                } else {
                    // A retry needs both conditions. After five failed retries the count reaches 5
                    // and retries stop, but the error broadcast below is still sent each time.
                    if (retryLoginCount < getMaxRetryLoginCount() && getRetryLoginToken() != null) {
                        doUsrLi(getRetryLoginToken(), 5000);// 5秒之后重新登录
                        retryLoginCount ++;
                        L.debug("doUsrLi ERR fail, retry it, retryLoginCount now : {}", retryLoginCount);
                    }
                    if (err instanceof CodeException) {
                        CodeException ce = (CodeException) err;
                        L.info("doUsrLi ERR code:{}->", ce.code, ce);
                        intent.putExtra("code", ce.code);
                        intent.putExtra("err", ce);
                    } else {
                        L.info("doUsrLi ERR ->", err);
                        intent.putExtra("code", -1);
                        intent.putExtra("err", err);
                    }
                }
                getBroadcastManager().sendBroadcast(intent);
            }
        });
    }




	/**
	 * 异步登陆
	 */
	@Override
	public void doUsrLi() {
		// Unlike the token overloads, this runs on the calling thread and uses a locally stored
		// token instead of one passed in.
		Intent intent = new Intent("ON_ULI");
		String token = null;

		try {
			token = loadUsrToken();
			AppUserData.setToken(token);
		} catch (Exception e) {
			L.warn("doUsrLi load token err->", e);
		}

		// When no token can be loaded, nothing is broadcast.
		if (Util.isNullOrEmpty(token)) {
			L.warn("doUsrLi ->user token is null or empty");
		} else {
			Conn.Res res = null;
			try {
				res = usr_l(token, true);
				// When code is non-zero, doUsrLi_ is skipped and that code and its error message
				// are still broadcast. doUsrLi_ itself calls usr_l again with the same token.
				if(res.code == 0){
					doUsrLi_(token);
				}
				intent.putExtra("code", res.code);
				intent.putExtra("msg", res.err);
				L.debug("doUsrLi done->{}", res);
			} catch (Exception e) {
				if (retryLoginCount < getMaxRetryLoginCount()) {
					// This path queues task code 20 with an empty payload and does not check
					// retryLoginToken.
					getTaskHandler().send(20, "", 5000);// 5秒之后重新登录
					retryLoginCount ++;// todo 当retryt登录成功的时候,retryLoginCount要设置为0
					L.debug("doUsrLi ERR fail, retry it, retryLoginCount now : {}", retryLoginCount);
				}
				if (e instanceof CodeException) {
					CodeException ce = (CodeException) e;
					L.warn("doUsrLi ERR code:{}->", ce.code, ce);
					intent.putExtra("code", ce.code);
					intent.putExtra("err", ce);
				} else {
					L.warn("doUsrLi ERR ->", e);
					intent.putExtra("code", -1);
					intent.putExtra("err", e);
				}
			}
			this.getBroadcastManager().sendBroadcast(intent);
		}
	}

	/**
	 * Lookup order: the logged-in token, then the stored anonymous token, then a fresh anonymous
	 * login whose token and uid are stored. Exceptions from the anonymous login propagate to the
	 * caller.
	 */
	protected String loadUsrToken() throws Exception {
		String token = loadLoginUsrToken();
		if (Util.isNullOrEmpty(token)) {
			token = ImDbI.loadAnonymousToken(this);
			if (TextUtils.isEmpty(token)) {
				UsrLiCBack usrLiCb = doAnonymousLi();
				ImDbI.storeAnonymousInfo(this, usrLiCb.token, usrLiCb.uid);
				token = usrLiCb.token;
			}
		}
		return token;
	}

	/**
	 * 从本地存储加载已登录用户的token
	 */
	public String loadLoginUsrToken() {
		return ImDbI.loadUsrToken_(this);
	}

	/**
	 * 匿名登录
	 * @return
	 * @throws Exception
	 */
	protected UsrLiCBack doAnonymousLi() throws Exception {
        L.debug("doAnonymousLi -->");
		UsrLiCBack usrLiCb = new UsrLiCBack();
		// doGet fills usrLiCb from the configured URL. A non-zero code becomes an Exception
		// carrying msg and err.
		SyncH.doGet(getStringConfig("anoymous_login"), usrLiCb);
		if(usrLiCb.code != 0){
			throw new Exception("anonymous li err->" + usrLiCb.msg
        			+",err:" + usrLiCb.err);
		}

        L.debug("anonymous token loaded");
		return usrLiCb;
	}

	/**
	 * 载入用户信息,并载入数据库
	 * @param token
	 * @return
	 * @throws Exception
	 */
	protected Rinfo doUsrLi_(String token)
			throws Exception {
		// The server fetch is skipped only when token equals the stored token and the database
		// already holds a mine record.
		String oldToken    = ImDbI.loadUsrToken_(this);
		CRes<URinfo> infoRes = null;
		boolean isNeedLoadMine = true;
		if (token != null && token.equals(oldToken)) {
			ImDbI db = Db();
			ImDb.MsgG mine = db.findMine();
			if(mine == null){// no mine, load rinfo
				isNeedLoadMine = true;
			} else{
				// TODO: compare mine id with token ... 
				isNeedLoadMine = false;
			}
		}
		if (isNeedLoadMine) {// If token(uid) first then load rinfo(include mine)
			// Requests the user's own info (self=1). A non-zero code throws CodeException and an
			// empty info list throws Exception, both before any logout or login happens.
			infoRes = org.cny.awf.net.http.cres.SyncH.doGetS(getStringConfig("get_user"),
					Args.A("token", token).A("self", "1").A("_hc_", "NO"),
					URinfo.class);

			if (infoRes.code != 0) {
				throw new CodeException(infoRes.code, "list rinfo err:"
						+ infoRes.dmsg);
			}
			if (infoRes.data == null || infoRes.data.infos == null
					|| infoRes.data.infos.isEmpty()) {
				throw new Exception("list rinfo not found by token:"+token);
			}
		}

		// When the token changes, the old token is logged out and the stored token is cleared
		// before the new login. If no old token is stored, there is no logout.
		if (token != null && !token.equals(oldToken)
				&& Util.isNoEmpty(oldToken)) {
			usr_l(oldToken, false);
			ImDbI.storeUsrToken_(this, "");
		}

		Conn.Res res = usr_l(token, true);
		if (res.code != 0) {
			throw new CodeException(res.code, "usr li by token:" + token
					+ ", err:" + res.err);
		}
		Rinfo ri = null;
		// 1.加载 rinfo成功并有数据
		if (infoRes != null && infoRes.data != null && infoRes.data.infos != null
				&& !infoRes.data.infos.isEmpty()) {
			// The first info entry is taken as the user's own record. The server time is used as
			// its time when non-zero, otherwise toMsg falls back to local time.
			ri = infoRes.data.infos.get(0);
			ImDb.MsgG mine;
			// 服务器时间为0时使用本地时间
			if (infoRes.data.serverTime != 0) {
				mine = ri.toMsg(-10, infoRes.data.serverTime);
			} else {
				mine = ri.toMsg(-10);
			}
			if (mine != null) {
				// 保存本人id,并存数据库
				ImDbI.storeMineId(this, mine.id_g);
				ImDbI db = Db();
				// The id is stored first and then read back from the database, so mineId matches
				// what the database reports.
				this.mineId = db.getMineId();
				db.addMsgG(mine);
			}
			// Stores the token returned by the login response, and only on this fetch path.
			ImDbI.storeUsrToken_(this, res.res.token);
		} else { // 2.未加载 rinfo, 从数据库加载 ...
			ImDb.MsgG mine = this.Db().findMine();
			if (mine != null) {
				// On the cached path ri is rebuilt from the stored mine record and stays null if
				// there is none.
				ri = Rinfo.byMsg(mine);
			}
		}
		
		// 如果不存在本人记录,则新建默认记录
		ImDbI db = Db();
		this.mineId = db.getMineId();
		// Ensures that a mine record exists after login, using mineId and the current local time.
		if(db.findMine() == null){
			ImDb.MsgG mine = new ImDb.MsgG(mineId, "", null, "", -10, System.currentTimeMillis(), 0, 0, 0L);
			db.addMsgG(mine);
			L.debug("find mine is null, new default mine by mineId : {}", mineId);
		}
		
		doUr();
		doSyncRis();

        L.debug("doUsrLi by token is OK->{}", res.res);
		// May return null when no info was fetched and no mine record existed before the default
		// was written.
		return ri;
	}
	
	
	public void doSyncRis(){
		// Only queues code 402. The work happens in doSyncRis_.
		this.getTaskHandler().send(402, new Object());
	}
	
	@Override
	protected void doSyncRis_(){
		// Fetches the contact list (m=C) with the stored token and merges it into the database.
		// Every error is only logged.
		try {
			ImDbI db = Db();
			String mid = db.getMineId();
			Args.V args = Args.A("token", ImDbI.loadUsrToken_(this))
						.A("m", "C").A("_hc_", "NO");
			L.debug("syncRis url : " + getStringConfig("get_user"));
			CRes<URinfo> infoRes= org.cny.awf.net.http.cres.SyncH.doGetS(getStringConfig("get_user"),
					args, URinfo.class);
			if(infoRes.code != 0 || infoRes.data == null || infoRes.data.infos == null){
				L.debug("request rinfo err->code:{},msg:{}",
						infoRes.code, infoRes.dmsg);
			} else{
				// count tracks inserted contacts, icount tracks updated contacts, and order gives
				// each new contact a descending position.
				int count = 0, icount = 0, order=0;
				long now;
				if (infoRes.data.getServerTime() != 0) {
					now = infoRes.data.getServerTime();
				} else{
					now = new Date().getTime();
				}
					
				if (infoRes.data.self != null && infoRes.data.self.basic != null) {
					URinfo.Self.BasicBean bean = infoRes.data.self.basic;
					//更新我($db)的基本信息
					db.updateMsgG(mid, bean.getNickName(), bean.getAvatar(), now);
				}
				for(Rinfo ri : infoRes.data.infos){
					if(ri.id.equals(mid)) continue; /* ignore self... */
					// order drops for every non-self entry, existing or new. For infos [self, A
					// existing, B new], B is inserted with order -2.
					order--;
					ImDb.MsgG gMsg = db.find(ri.id);
					if(gMsg == null){
						db.addMsgG(ri.toMsg(1,order,now));
						count++;
					} else{
						// 更新 昵称,头像 并设置sort_time ...对应更新展示的顺序
						db.updateMsgG(ri.id, ri.alias, ri.img, now);
						// Resets an existing contact's status to MG_S_N when it differs.
						if(gMsg.status_g != ImDbI.MG_S_N){
							db.updateMsgG(gMsg.id_g, ImDbI.MG_S_N);
						}
						icount++;
					}
					updateCourseMember(db, ri);
				}
				
				L.debug("sync added({}),updated({}) rinfo for type {}", count, icount, 1);
				// 变更 重新load
				if(count > 0 || icount > 0){
					doNmbBroadcast();
				}
			}
		} catch (Exception e) {
			L.debug("request rinfo err->",e);
		}
	}

	protected Conn.Res usr_l(String token, boolean login) throws Exception {
		// Every request carries ctype, token and the configured app key.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(CTYPE, CT_USR);
		params.put(TOKEN, token);
        params.put(APPKEY, getStringConfig("get_app_key"));
		Conn.Res res;
		if (login) {
			// Login sets status 31 on code 0, 33 on code 301 and 32 otherwise. Both failure cases
			// first run retryAnonymousLi.
			res = li(params);
			if (res.code == 0) {
				L.debug("ulogin OK->{}", res.res);
				this.status.setUsrs(31);
			} else if (res.code == 301) {
				L.debug("ulogin ERR->{}", res.res);
				retryAnonymousLi();
				this.status.setUsrs(33);
			} else {
				L.warn("ulogin ERR->{}", res.err);
				retryAnonymousLi();
				this.status.setUsrs(32);
			}
		} else {
			// Logout sets status 30 whether or not it succeeds.
			res = lo(params);
			if (res.code == 0) {
				L.debug("ulogout OK->{}", res.res);
				this.status.setUsrs(30);
			} else {
				L.warn("ulogout ERR->{}", res.err);
				this.status.setUsrs(30);
			}
		}

		return res;
	}

	/**
	 * 根据用户ID查询用户信息
	 * 
	 * @param r
	 *            : 目标用户ID
	 * @return
	 */
	protected Rinfo rinfo(String r) {
		return rinfo(Args.A("tuid", r));
	}

	protected Rinfo rinfo(Args.V args) {
		// Adds token, m=C and _hc_=NO to the caller's args object itself.
		args.A("token", ImDbI.loadUsrToken_(this)).A("m", "C")
				.A("_hc_", "NO");
		try {
			CRes<URinfo> infoRes = org.cny.awf.net.http.cres.SyncH.doGetS(getStringConfig("get_user"),
					args, URinfo.class);
			// A failed or empty response returns Rinfo.getErrorRinfo(), while an exception returns
			// null, so callers must handle both.
			if (infoRes.code != 0 || infoRes.data == null || infoRes.data.infos == null || infoRes.data.infos.isEmpty()) {
				L.debug("request rinfo err->code:{},msg:{}",
						infoRes.code, infoRes.dmsg);
				return Rinfo.getErrorRinfo();
			} else {
				Rinfo rinfo = infoRes.data.infos.get(0);
				// Copies the response's server time onto the returned record and syncs its course
				// membership.
				rinfo.serverTime = infoRes.data.getServerTime();
				updateCourseMember(this.Db(), rinfo);
				return rinfo;
			}
		} catch (Exception e) {
			L.warn("load rinfo err by r({})->", args, e);
		}

		return null;
	}
	
	// 匿名用户,登录异常中,重置本地匿名信息
	protected void retryAnonymousLi() {
		// Resets stored anonymous info only when no logged-in token is stored.
		if (isAnonymousLi()) {
			ImDbI.resetAnoymousInfo(this);
		}
	}

	public boolean isAnonymousLi() {
		// The session counts as anonymous whenever no logged-in user token is stored.
		return Util.isNullOrEmpty(loadLoginUsrToken());
	}

	/**
	 * 更新课程成员
	 */
	public void updateCourseMember(ImDbI db, Rinfo ri) {
		try {
			// Updates membership only when ext lists course ids. Errors are logged and swallowed.
			if (ri.ext != null && !ri.ext.isCidsEmpty()) {
				db.updateCourseMember(ri.id, ri.ext.cids);
			}
		} catch (Exception e) {
			L.debug("sync course cid error");
			e.printStackTrace();
		}

	}


	/**
	 * 获取讲座数据的超时时间(30分钟)
	 */

	public long getMsgGTimeOut(){
		return DEFAULT_MSGG_TIME_OUT;
	}

	/**
	 * 判断讲座数据是否超时
	 * @param msgG
	 * @param currentTime
	 * @return
     */
	public boolean isMsgGTimeOut(ImDb.MsgG msgG, long currentTime){
		// True only when currentTime is later than u_time_g and at least the timeout has passed.
		// For example, with u_time_g 1,000,000 and currentTime 2,800,000 the gap is 1,800,000, so
		// the result is true.
		return currentTime>msgG.u_time_g&&currentTime-msgG.u_time_g>=getMsgGTimeOut();
	}

	public static final String CTYPE = "ctype";
	public static final String TOKEN = "token";
	public static final String APPKEY = "appkey";
	public static final String USER_DATA = "userData";
	public static final String UID = "uid";
	/**
	 * 1000*60*30 = 1,800,000 ms, which fits in int arithmetic before widening to long.
	 */
	public static final long DEFAULT_MSGG_TIME_OUT = 1000*60*30;
}
