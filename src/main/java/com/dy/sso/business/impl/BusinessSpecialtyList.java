/*
 * Loads the specialty section of the user's resume and delivers it to the list callback. getUrl
 * passes Config.getLoadResume a list of every other section name and a specialty parameter with
 * the current page and a fixed page count of 10000. HCall parses the reply into ExperienceBean and
 * reports the resume id through executeOnOther before it delivers the list. It then sends page 1
 * as success and later pages as next, and ends with executeOnComplete.
 */
package com.dy.sso.business.impl;

import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sdk.business.itf.BusinessAction;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.bean.ExperienceBean;
import com.dy.sso.config.Config;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

//获取专业技能
public class BusinessSpecialtyList extends BusinessAction<BeanResume.Specialty>{

    /**
     * getDefaultPageCount reports this value only; the URL always asks for 10000 entries.
     */
    int pageCount = 10;
    public BusinessSpecialtyList(BusinessListCallBack callBack){
        super(callBack);
        setCallBack(callBack);
    }

    @Override
    protected void loadData(int page, int pageCount) {
        H.doGet(getUrl(), new HCall());
    }

    public void setPageCount(int pageCount){
        this.pageCount = pageCount;
    }

    @Override
    public int getDefaultPageCount() {
        return pageCount;
    }


    @Override
    protected String getUrl() {
        String filter = "ownerInfo,contact,will,education,train,internship,work,production,certificate";
        return Config.getLoadResume(filter,"{\"specialty\": {\"page\": " + getCurrentPage() + ", \"pageCount\": 10000}}");
    }


    class HCall extends HCallback.HCacheCallback{


        @Override
        public void onError(CBase base, String msg, Throwable throwable) throws Exception {
            // Here completion is reported before STATUS_NET_WORK, the reverse order of the other
            // callbacks.
            executeOnComplete();
            executeOnError(BaseBusinessCallBack.STATUS_NET_WORK);
        }

        @Override
        public void onSuccess(CBase base, HResp resp, String strResult) throws Exception {
            if(strResult != null && !strResult.isEmpty()){

                try {
                    ExperienceBean bean = GsonUtil.fromJson(strResult,ExperienceBean.class);
                    List<BeanResume.Specialty> list = null;
                    if(bean!=null && bean.getCode() == 0 && bean.getData()!=null){
                        BeanResume u= bean.getData().getResume();
                        if(u!=null){
                            list = u.getSpecialty();
                        }
                        // Runs before the list is delivered, and sends an empty string as the id
                        // when no resume came back.
                        executeOnOther(false,bean.getData().getResume() == null ? "":bean.getData().getResume().get_id());

                        // A missing resume leaves list null, and the null list is still delivered.
                        if(getCurrentPage() == 1){
                            executeOnSuccess(list);
                        }else {

                            executeOnNext(list);
                        }

                    }else{
                        // Caught just below and turned into STATUS_LOAD_ERROR.
                        throw new Exception("load data error");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
                }
            }else{
                executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
            }
            // Also runs after both error branches above.
            executeOnComplete();
        }
    }
}
