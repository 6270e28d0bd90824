/*
 * Sends add, update and remove requests for one resume entry to endpoints built from an id,
 * showing a loading dialog while each request runs. Each public method sets an operation type on
 * the bean, wraps it in a one-element list, serializes that list to JSON and posts it with a
 * callback object. The callbacks read the reply, call the caller's listener with success or error,
 * and dismiss the dialog. Add replies are decoded into a bean whose data is passed on, while
 * update and remove replies only have their code checked.
 */
package com.dy.sso.util;

import android.content.Context;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.bean.ResumeAddReturnBean;
import com.dy.sso.bean.ResumeDeleteBean;
import com.dy.sso.config.Config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class ResumeDeleteUpdateHelper
{
    private Context mContext;
    /**
     * Created on first use by showLoading and then reused, so every request from one helper shows
     * and hides the same dialog.
     */
    private LoadingDialog mLoading;

    public ResumeDeleteUpdateHelper(Context context){
        mContext = context;
    }

    private void showLoading(){
        if(mLoading == null){
            mLoading = new LoadingDialog(mContext, "数据正在加载中....");
        }
        mLoading.show();
    }

    /**
     * Does nothing if no request has shown the dialog yet.
     */
    private void hideLoading(){
        if(mLoading != null){
            mLoading.dismiss();
        }
    }


    /**
     * The listener receives the bean from the server's reply. Here the dialog is hidden on the
     * spot only when posting throws UnsupportedEncodingException; in every other case HCallAdd
     * hides it when the reply or error arrives.
     */
    public  void addResume(String rid, BeanResume resume, OnAddResumeListener listener ){
        try
        {
            showLoading();
            // This changes the caller's bean, which keeps the "add" type after the call.
            resume.setType("add");
            // Wrapping the single bean in a list makes the posted JSON body an array holding one
            // object.
            List<BeanResume> list = new ArrayList<BeanResume>();
            list.add(resume);
            String json = GsonUtil.toJson(list);
            H.doPostData(Config.getResumeAdd(rid), json, new HCallAdd(listener));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            hideLoading();
        }
    }


    /**
     * Same flow as addResume with type "update", but any Exception is caught, and HCallUpdate
     * reports only success or failure.
     */
    public void updateResume(String rid, BeanResume resume, OnUpdateResumeListener listener){
        try {
            showLoading();
            resume.setType("update");
            List<BeanResume> list = new ArrayList<BeanResume>();
            list.add(resume);
            String json = GsonUtil.toJson(list);
            H.doPostData(Config.getResumeUpdate(rid), json, new HCallUpdate(listener));
        }catch (Exception e){
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Removal posts a ResumeDeleteBean tagged "remove" and reuses the update callback and listener
     * type, so the caller gets no data back.
     */
    public void deleteResume(String rid, ResumeDeleteBean deleteResume, OnUpdateResumeListener listener){
        try {
            showLoading();
            List<Object> list = new ArrayList<Object>();
            deleteResume.setType("remove");
            list.add(deleteResume);
            String json = GsonUtil.toJson(list);
            H.doPostData(Config.getResumeDelete(rid), json, new HCallUpdate(listener));
        }catch (Exception e){
            e.printStackTrace();
            hideLoading();
        }
    }


    /**
     * Shared error hook so loadDataError can serve both listener kinds.
     */
    interface OnBaseListener{
        void onError();
    }

    public static abstract class OnAddResumeListener implements OnBaseListener{
        protected abstract void onSuccess(BeanResume bean);
    }

    public static abstract class OnUpdateResumeListener implements OnBaseListener{
        public abstract void onSuccess();
    }

    /**
     * A null listener is skipped, so a request may be sent with no one told of its result.
     */
    private void loadDataError(OnBaseListener listener){
        if(listener != null){
            listener.onError();
        }
    }

    /**
     * Reply handler for both update and remove requests.
     */
    class HCallUpdate extends HCallback.HCacheCallback{
        private OnUpdateResumeListener mListener;
        public HCallUpdate(OnUpdateResumeListener listener){
            mListener = listener;
        }

        @Override
        public void onError(CBase cBase, String result, Throwable last) throws Exception {
            hideLoading();
            loadDataError(mListener);
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String result) throws Exception {
            // Success needs a non-empty body whose JSON "code" is 0. For example {"code":0} calls
            // onSuccess, while {"code":3}, a missing code or unparsable text call onError. If the
            // listener's own onSuccess throws, the catch also calls its onError.
            if(result != null && !result.isEmpty()){
                try{
                    JSONObject josnObject = new JSONObject(result);
                    int code = josnObject.getInt("code");
                    if(code == 0){
                        if(mListener != null){
                            mListener.onSuccess();
                        }
                    }else{
                        // Throwing here sends a nonzero code into the catch below, so it is
                        // reported the same way as a parse failure.
                        throw new RuntimeException("");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    loadDataError(mListener);
                }
            }else{
                loadDataError(mListener);
            }
            // Every reply path dismisses the dialog, after the listener has run.
            hideLoading();
        }
    }




    /**
     * Reply handler for add requests: it decodes the whole body into ResumeAddReturnBean instead
     * of reading only the code.
     */
    class HCallAdd extends HCallback.HCacheCallback{
        private OnAddResumeListener mListener;
        public HCallAdd(OnAddResumeListener listener){
            mListener = listener;
        }

        @Override
        public void onError(CBase cBase, String result, Throwable last) throws Exception {
            hideLoading();
            loadDataError(mListener);
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String result) throws Exception {
            if(result != null && !result.isEmpty()){
                try{
                    ResumeAddReturnBean bean = GsonUtil.fromJson(result, ResumeAddReturnBean.class);
                    // A reply that decodes to null or carries a nonzero code is reported as an
                    // error. Otherwise the reply's data field is passed to the listener.
                    if(bean != null && bean.getCode() == 0){
                        if(mListener != null){
                            mListener.onSuccess(bean.getData());
                        }
                    }else{
                        loadDataError(mListener);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    loadDataError(mListener);
                }
            }else{
                loadDataError(mListener);
            }
            hideLoading();
        }
    }
}
