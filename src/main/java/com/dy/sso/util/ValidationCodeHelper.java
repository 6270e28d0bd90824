/*
 * Fetches a validation mark and image from the configured URL and hands them to a listener.
 * validation issues a GET with an HCall callback. HCall decodes the reply into MarkBean and calls
 * onValidation with the mark, the image and the raw JSON. A failed request, an unreadable reply or
 * a nonzero code leads to a call with three nulls.
 */
package com.dy.sso.util;

import com.aldeza.util.GsonUtil;
import com.dy.sso.config.Config;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class ValidationCodeHelper
{
    static class HCall extends HCallback.HCacheCallback{
        private ValidationMarkListener listener;

        public HCall(ValidationMarkListener listener){
            this.listener = listener;
        }

        @Override
        public void onError(CBase cBase, String result, Throwable last) throws Exception
        {
            if(listener != null){
                handleOnError();
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String result) throws Exception
        {
            if(listener != null){
                if(result != null && !result.isEmpty()){
                    try{
                        MarkBean bean  = GsonUtil.fromJson(result, MarkBean.class);
                        // Success needs code 0 and a non-null mark; img may still be null and is
                        // passed on as it is.
                        if(bean.code == 0 && bean != null && bean.data != null && bean.data.mark != null){
                            listener.onValidation(bean.data.mark, bean.data.img, result);
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Reached for an empty body, a failed parse or an unmet condition, so the listener
                // learns of the failure through null arguments.
                handleOnError();
            }
        }

        private void handleOnError(){
            if(listener != null){
                listener.onValidation(null, null, null);
            }
        }
    }

    /**
     * With a null listener no request is sent at all.
     */
    public static void validation(ValidationMarkListener listener){
        if(listener != null){
            String url = Config.getValidationCodeUrl();
            H.doGet(url, new HCall(listener));
        }
    }

    public interface ValidationMarkListener{
        void onValidation(String mark, String img, String json);
    }


    /**
     * Shape of the reply that HCall decodes: a numeric code plus a data object holding mark and
     * img.
     */
    class MarkBean{
        int code;
        Data data;
        class Data{
            String mark;
            String  img;
        }
    }
}
