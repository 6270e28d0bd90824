/*
 * Fetches the friendship of one uid over HTTP and reports it through a FriendshipCallback.
 * GsonCallBack parses the GET response into HResult<FriendshipBean>. Normal replies, and error
 * replies that still carry a result, both go through updateUserInfoDataView, which picks out the
 * relationship type and user record for the requested uid. With a null callback, results are
 * dropped.
 */
package com.dy.imsa.bean.relationship;

import android.support.annotation.Nullable;

import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;
import com.dy.sso.bean.NewUserData;

import org.cny.awf.net.http.H;

public class GetFriendshipSrv {

    private FriendshipCallback callback;

    public GetFriendshipSrv(FriendshipCallback friendshipCallback) {
        this.callback = friendshipCallback;
    }

    public void getFriendship(final String uid, String token) {
        String url = UrlConfig.getUserFriendshipUrl(uid, token,true);
        H.doGet(url, new GsonCallBack<HResult<FriendshipBean>>() {
            @Override
            public void onNext(HResult<FriendshipBean> friendshipBeanHResult, boolean fromCache) throws Exception {
                GetFriendshipSrv.this.updateUserInfoDataView(friendshipBeanHResult,uid, fromCache);
            }

            @Override
            public void onComplete() throws Exception {

            }

            @Override
            public void onError(HResult<FriendshipBean> friendshipBeanHResult, Throwable e) throws Exception {
                if (callback != null) {
                    if (friendshipBeanHResult != null) {
                        GetFriendshipSrv.this.updateUserInfoDataView(friendshipBeanHResult,uid, true);
                    } else {
                        callback.getError(e);
                    }
                }
            }
        });
    }

    /**
     * A missing result or missing data reports a "no Data." error. Otherwise both values passed on
     * may still be null when the uid has no entry in the maps.
     */
    private void updateUserInfoDataView(HResult<FriendshipBean> result,String uid, Boolean cache) {
        if (result == null || result.getData() == null) {
            if (callback != null) {
                callback.getError(new Throwable(("no Data.")));
            }

        } else {
            if (callback != null) {
                FriendshipBean friendshipBean = result.getData();
                callback.getSuccess(friendshipBean.getFriendship(uid),friendshipBean.getUsrBean(uid), cache);
            }
        }
    }

    public interface FriendshipCallback{
        public void getSuccess(@Nullable String friendship,@Nullable NewUserData.Data.Usr usr, boolean cache);
        public void getError(Throwable e);
    }
}
