/*
 * Loads a company's evaluation list page by page and hands the results to the list callback
 * inherited from BusinessAction. loadData sends a GET whose URL is built from the company id, the
 * current page and the default page count. The inner HCall parses the JSON reply into EvaluateBean
 * and sends the items to success for the default page or to next for later pages. It then passes
 * the resume map and recruit data through executeOnOther, and every reply path ends with
 * executeOnComplete.
 */
package com.dy.sso.business.impl;

import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sdk.business.itf.BusinessAction;
import com.aldeza.util.GsonUtil;
import com.dy.sso.activity.ResumeInfo;
import com.dy.sso.bean.EvaluateBean;
import com.dy.sso.config.Config;

import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

//评价列表
public class BusinessEvaluateList extends BusinessAction<EvaluateBean.DataBean.AppsBean>{
    private String mCompanyId;

    public BusinessEvaluateList(BusinessListCallBack callBack){
        super(callBack);
    }

    /**
     * getUrl reads this on every request, so set it before the first load.
     */
    public void setCompanyId(String companyId){
        mCompanyId = companyId;
    }

    @Override
    protected void loadData(int page, int pageCount) {
        // The page and pageCount arguments are not used here; getUrl takes the current page and
        // default page count from the base class instead.
        H.doGet(getUrl(),new HCall());
    }

    @Override
    protected String getUrl() {
        return Config.getCompanyEvaluateListUrl(mCompanyId,getCurrentPage(),getDefaultPageCount());
    }


    private class HCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase base, String msg, Throwable throwable) throws Exception {
            // STATUS_NET_WORK marks a failed request; STATUS_LOAD_ERROR below marks an empty,
            // unparseable or rejected body.
            executeOnError(BaseBusinessCallBack.STATUS_NET_WORK);
            executeOnComplete();
        }

        @Override
        public void onSuccess(CBase base, HResp resp, String strResult) throws Exception {
            if(strResult != null && !strResult.isEmpty()){
                try {
                    EvaluateBean bean = GsonUtil.fromJson(strResult,EvaluateBean.class);
                    if(bean!=null && bean.getCode() == 0 && bean.getData()!=null){
                        List<EvaluateBean.DataBean.AppsBean>  listApps = bean.getData().getApps();
                        // Comparing against getDefaultPage separates a fresh first load, reported
                        // with executeOnSuccess, from later pages, reported with executeOnNext.
                        if(getCurrentPage() == getDefaultPage()){
                            executeOnSuccess(listApps);
                        }else{
                            executeOnNext(listApps);
                        }
                        HashMap<String,ResumeInfo> u = bean.getData().getResumeInfo();

                        executeOnOther(false,u,bean.getData().getRecruit());
                    }else{
                        // Caught just below, so a non-zero code or missing data ends as a load error.
                        throw new RuntimeException("loadDataError");
                    }
                }catch(Exception e){
                    executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
                    e.printStackTrace();
                }
            }else{
                executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
            }
            // Runs after success and after every error branch, so each reply ends with a
            // completion signal to the callback.
            executeOnComplete();
        }


    }

}
