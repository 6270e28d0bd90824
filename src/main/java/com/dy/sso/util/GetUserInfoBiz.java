/*
 * Fetches the signed-in user's profile and stores it locally. doGetUserInfo sends a GET request.
 * On success the callback parses the JSON reply into NewUserData, copies the id, token and
 * attribute parts into a UserInfo, and saves it through DataHelper. It then sends a local "SSO"
 * broadcast carrying the token and hands an SSOHTTP holding the token and user info to
 * Dysso.handleListener. Separately, two flags in the "user_info" preferences record whether the
 * gender and location updates succeeded.
 */
package com.dy.sso.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sdk.fragment.ChoiceCityFragment;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.config.Config;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetUserInfoBiz {


    private Logger mlogger = LoggerFactory.getLogger(GetUserInfoBiz.class);
    /**
     * There is one shared instance: the context given on the first getInstance call is kept for
     * all later uses, and contexts passed later are ignored.
     */
    private static GetUserInfoBiz mInstance;
    private Context context;
    /**
     * Created lazily on the first successful reply, so no database object is obtained before then.
     */
    private DataHelper dataHelper;

    private GetUserInfoBiz(Context context){
        this.context = context;
    }

    public synchronized static GetUserInfoBiz getInstance(Context mContext){
        if(mInstance == null){
            mInstance = new GetUserInfoBiz(mContext);
        }
        return mInstance;
    }

    public void doGetUserInfo(String token){
        mlogger.info("getUserInfo request");
        // The reply arrives in getUserInfoCallback; this method returns at once and gives its
        // caller no result.
        H.doGet(Config.getUserInfo(token),getUserInfoCallback);
    }

    // callback
    private HCallback.HCacheCallback getUserInfoCallback = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // A network failure is only printed; nothing is saved, broadcast or passed on.
            throwable.printStackTrace();

        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            mlogger.info(" getUserInfo success");

            try{
                Gson gson = new Gson();
                NewUserData newUserData = gson.fromJson(s,NewUserData.class);
                mlogger.info(newUserData.toString());
                int code = newUserData.getCode();

                // Only code 0 is handled as success; any other code is logged along with the raw
                // reply, and stored data is left untouched.
                if(code == 0){

                    try{
                        if(dataHelper == null)
                            dataHelper = DataHelper.getInstance(context);

                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(newUserData.getData().getUsr().getId());
                        userInfo.setToken(newUserData.getData().getToken());
                        // The whole raw reply string is kept as attrs, alongside the parsed
                        // fields.
                        userInfo.setAttrs(s);
                        // 分析userInfo的值
                        Attrs attrs = newUserData.getData().getUsr().getAttrs();
                        if(attrs != null){

                            Attrs.Basic basic = attrs.getBasic();
                            Certification certification = attrs.getCertification();
                            Extra extra = attrs.getExtra();
                            userInfo.setBasicUserInfo(basic);
                            userInfo.setCertification(certification);
                            userInfo.setExtraInfo(extra);
                            if(basic != null){
                                userInfo.setUserName(basic.getNickName());
                                userInfo.setGender(basic.getGender());
                                userInfo.setSign(basic.getDesc());
                                userInfo.setHeadurl(basic.getAvatar());
                            }
                            if(extra != null){
                                // Sets the static separator to "-" before joining the parts; with
                                // province "P", city "C" and district "D", the location becomes
                                // "P-C-D".
                                ChoiceCityFragment.setSplit("-");
                                userInfo.setLocation(extra.getProvince() + ChoiceCityFragment.getSplit() + extra.getCity() + ChoiceCityFragment.getSplit() +extra.getDistrict());
                            }
                            if(certification != null){
                                userInfo.setPass(certification.getStatus());
                                userInfo.setCertification(certification);
                            }else {
                                userInfo.setCertification(null);
                            }
                            if(attrs.getPrivated() != null){
                                userInfo.setPhone(attrs.getPrivated().getPhone());
                            }
                        }else
                        {
                            // Without attrs the user is stored with pass 0 and an empty phone, and
                            // name, gender, location and certification are not set here.
                            userInfo.setPass(0);
                            userInfo.setPhone("");
                        }

                        // The id returned by SaveUserInfo is used only for logging.
                        long id = dataHelper.SaveUserInfo(userInfo);
                        mlogger.info("save  data success--" + id);
                        mlogger.info("userinfo------" + userInfo.toString());
                        //保存用户信息后，回调接口
                        SSOHTTP http = new SSOHTTP();
                        http.setToken(newUserData.getData().getToken());
                        http.setUserInfo(userInfo);

                        // 发送本地广播，通知token已更新
                        Intent mIntent = new Intent("SSO");
                        // The token sent in the broadcast comes from the same reply as the token
                        // stored in UserInfo and SSOHTTP.
                        mIntent.putExtra("token",newUserData.getData().getToken());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);

                        // Reached only when parsing, saving and sending the broadcast all finish
                        // without an exception.
                        Dysso.handleListener(http);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    mlogger.info("获取用户信息成功");

                }else{

                    mlogger.info(code + "---获取用户信息成功---" + s);
                }
            }catch (Exception e){
                e.printStackTrace();
                mlogger.error(" getUserInfo exception---" + e.getMessage());

            }


        }
    };


    // 用于存储个人资料更新时状态 (性别\常住地)
    /**
     * 保存用户的资料更新状态
     * @param position 0:性别 1:常住地
     */
    public void saveUpdateStatus(int position,boolean isSuccess){
        // Position 0 writes the key "gender" and position 1 writes "location"; any other position
        // commits with nothing written. commit writes synchronously before it returns.
        SharedPreferences spf = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        switch (position){
            case 0:
                editor.putBoolean("gender",isSuccess);
                break;
            case 1:
                editor.putBoolean("location",isSuccess);
                break;
        }
        editor.commit();
    }

    /**
     * A flag that was never saved reads as true, so an update counts as successful until
     * saveUpdateStatus stores false; any position other than 0 or 1 returns false.
     */
    public boolean getUpdateStatus(int position){
        SharedPreferences spf = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        boolean result = false;
        switch (position){
            case 0:
                result = spf.getBoolean("gender",true);
                break;
            case 1:
                result = spf.getBoolean("location",true);
                break;
        }
        return result;
    }

}
