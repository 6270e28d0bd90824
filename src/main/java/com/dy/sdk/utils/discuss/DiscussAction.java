/*
 * Sends like, unlike and delete requests for discussion posts to the dms address and reports each
 * outcome through the caller's listener, while reply opens a DiscussReplyDialog instead. Each
 * request builds an HttpDataGet from CommonAPIService, registers an observer and executes it. The
 * observers add the target id to a static in-flight list when the request begins and remove it on
 * completion. The public methods check that list first, so a second request for an id already in
 * flight is ignored rather than sent twice.
 */
package com.dy.sdk.utils.discuss;

import android.content.Context;
import android.text.TextUtils;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.discuss.bean.DiscussLikeBean;
import com.dy.sdk.utils.discuss.call.DelActionDiscussListener;
import com.dy.sdk.utils.discuss.call.LikeActionDiscussListener;
import com.dy.sdk.utils.discuss.dialog.DiscussReplyDialog;

import java.util.ArrayList;
import java.util.List;

public class DiscussAction {

    /**
     * Ids with a like or unlike request in flight; like and delLike share this list, so a pending
     * request for an id blocks both methods for that id.
     */
    private static List<String> mRunLikeList = new ArrayList<>();

    /**
     * Ids with a delete request in flight, checked by delPost before it sends.
     */
    private static List<String> mRunDelPostList = new ArrayList<>();

    /**
     * 点赞
     */
    public static void like(String pid, String pOwnerId, String pOwnerType, String token, LikeActionDiscussListener listener) {
        // An empty or null pid returns silently and the listener is never called.
        if (TextUtils.isEmpty(pid))
            return;
        // Duplicate guard: ObsLike.onBegin adds the id and its onComplete removes it, so repeated
        // taps on one post send a single request.
        if (mRunLikeList.contains(pid))
            return;
        // Fixed ownerType and type values go into the body alongside the parent post's id, owner
        // id and owner type.
        DiscussLikeBean body = new DiscussLikeBean("10", pid, pOwnerId, pOwnerType, "30");
        // The endpoint is the configured dms address plus the create path, with the token and rcp
        // host passed as separate arguments.
        HttpDataGet<CommonBean> data = CommonAPIService.getApi().likeDiscuss(CConfigUtil.getAddress("dms") + "usr/api/createDiscuss", body, token, CConfigUtil.getRcpHost());
        data.register(new ObsLike(listener, pid));
        data.execute();
    }

    /**
     * 取消点赞
     */
    public static void delLike(String ownerType, String discussId, String token, LikeActionDiscussListener listener) {
        if (TextUtils.isEmpty(discussId))
            return;
        // Checks the same list as like, keyed here by discussId.
        if (mRunLikeList.contains(discussId))
            return;
        // Unlike delPost, which fixes the owner type, unliking passes the caller's ownerType to
        // the delete endpoint.
        HttpDataGet<CommonBean> data = CommonAPIService.getApi().delLike(CConfigUtil.getAddress("dms") + "usr/api/delDiscuss", ownerType, discussId, "30", token, CConfigUtil.getRcpHost());
        data.register(new ObsLike(listener, discussId));
        data.execute();
    }

    /**
     * 删除评论
     */
    public static void delPost(String discussId, String token, DelActionDiscussListener listener) {
        if (TextUtils.isEmpty(discussId))
            return;
        if (mRunDelPostList.contains(discussId))
            return;
        HttpDataGet<CommonBean> dataGet = CommonAPIService.getApi().delPost(CConfigUtil.getAddress("dms") + "usr/api/delDiscuss", "10", discussId, token, CConfigUtil.getRcpHost());
        dataGet.register(new ObsDelPost(discussId, listener));
        dataGet.execute();
    }

    /**
     * 回复评论
     */
    public static void reply(Context context, String pid, String token, DiscussReplyDialog.SendReplyListener listener) {
        // Returns once the dialog is shown; the reply result arrives later through the listener,
        // from the dialog's own request.
        DiscussReplyDialog discussReplyDialog = new DiscussReplyDialog(context);
        discussReplyDialog.setData(pid, token, listener);
        discussReplyDialog.show();
    }

    /**
     * Observer for both like and delLike. pid is whichever id the caller guarded on, and it is
     * passed back to the listener so the caller knows which post the result is for.
     */
    static class ObsLike extends ObserverAdapter<CommonBean> {

        private LikeActionDiscussListener listener;

        private String pid;

        public ObsLike(LikeActionDiscussListener listener, String pid) {
            this.listener = listener;
            this.pid = pid;
        }

        @Override
        public void onBegin() {
            super.onBegin();
            mRunLikeList.add(pid);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mRunLikeList.remove(pid);
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            if (listener != null)
                listener.likeSuccess(pid);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // A null message is replaced with a fixed failure text, so the listener always gets a
            // non-null string.
            if (listener != null)
                listener.likeError(pid, msg == null ? "请求失败" : msg);
        }
    }

    /**
     * Same begin and complete bookkeeping as ObsLike, but against the delete list.
     */
    static class ObsDelPost extends ObserverAdapter<CommonBean> {

        private String discussId;

        private DelActionDiscussListener listener;

        public ObsDelPost(String discussId, DelActionDiscussListener listener) {
            this.discussId = discussId;
            this.listener = listener;
        }

        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            if (listener != null)
                listener.delDiscussSuccess(discussId);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            if (listener != null)
                listener.delDiscussError(discussId, TextUtils.isEmpty(msg) ? "删除失败" : msg);
        }

        @Override
        public void onBegin() {
            super.onBegin();
            mRunDelPostList.add(discussId);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mRunDelPostList.remove(discussId);
        }
    }
}
