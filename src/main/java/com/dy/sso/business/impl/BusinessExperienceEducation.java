/*
 * Loads one section of the user's resume and hands that section's list to the list callback; the
 * type given at construction picks education, work, training or internship. getUrl builds a JSON
 * parameter that asks for the section with the current page and an unbounded page count. It also
 * builds a comma-separated list of the other section names and passes both values to
 * Config.getLoadResume. HCall parses the reply into ExperienceBean, picks the matching list from
 * the resume and sorts training entries by start value. It sends page 1 as success and later pages
 * as next, passes the resume id through executeOnOther, and ends every reply with
 * executeOnComplete.
 */
package com.dy.sso.business.impl;

import com.dy.sdk.business.call.BaseBusinessCallBack;
import com.dy.sdk.business.call.BusinessListCallBack;
import com.dy.sdk.business.itf.BusinessAction;
import com.dy.sso.activity.ExperienceActivity;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.bean.ExperienceBean;
import com.dy.sso.config.Config;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

//教育经历 培训，工作，实习
public class BusinessExperienceEducation<T> extends BusinessAction<T> {
    private int mType;
    /**
     * getDefaultPageCount returns this value, but the request parameter always asks for
     * Integer.MAX_VALUE entries.
     */
    private int pageCount = 10;

    /**
     *
     * @param callBack
     * @param type  3是教育经历  2 培训经历 1 工作经历 4 实习经历
     */
    public BusinessExperienceEducation(BusinessListCallBack callBack,int type){
        super(callBack);
        mType = type;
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
        // For a type that matches none of the four constants, filter stays "education" and param
        // stays empty.
        String typeStr = "";
        String filter = "education";
        String param = "";
        if(mType == ExperienceActivity.TYPE_EDUCATION){
            filter = "education";
            param ="{\""+filter+"\": {\"page\": " + getCurrentPage() + ", \"pageCount\": "+Integer.MAX_VALUE+",\"sort\":-1}}";
        }else if(mType == ExperienceActivity.TYPE_JOB){
            filter = "work";
            param ="{\""+filter+"\": {\"page\": " + getCurrentPage() + ", \"pageCount\": "+Integer.MAX_VALUE+",\"sort\":-1}}";
        }else if(mType == ExperienceActivity.TYPE_TRAINING){
            filter = "train";
            param ="{\""+filter+"\": {\"page\": " + getCurrentPage() + ", \"pageCount\": "+Integer.MAX_VALUE+",\"sort\":-1}}";
        }else if(mType == ExperienceActivity.TYPE_INTERNSHIP){
            filter = "internship";
            param ="{\""+filter+"\": {\"page\": " + getCurrentPage() + ", \"pageCount\": "+Integer.MAX_VALUE+",\"sort\":-1}}";
        }

        String[] types = {"ownerInfo ", "contact", " will ", "education", "train", "internship", "work", "specialty", "production", "certificate"};

        // Joins every name except the chosen section with commas, and the last name in the array
        // gets no trailing comma; for the work section the result holds the nine other names and
        // ends with certificate.
        for(int i=0;i<types.length;i++){
            String type = types[i];
            if(!filter.equals(type)){
                if(i == types.length - 1){
                    typeStr += type;
                }else{
                    typeStr += type + ",";
                }
            }
        }


        return Config.getLoadResume(typeStr,param);
    }



    class HCall extends HCallback.HCacheCallback{

        @Override
        public void onError(CBase base, String msg, Throwable throwable) throws Exception {
            executeOnError(BaseBusinessCallBack.STATUS_NET_WORK);
            executeOnComplete();

        }

        @Override
        public void onSuccess(CBase base, HResp resp, String strResult) throws Exception {

            if(strResult != null && !strResult.isEmpty()){
                List list = null;
                try {
                    ExperienceBean bean = GsonUtil.fromJson(strResult,ExperienceBean.class);

                    if(bean!=null && bean.getCode() == 0 && bean.getData()!=null){
                        if(bean.getData().getResume() != null){
                            BeanResume u = bean.getData().getResume();
                            if(mType == ExperienceActivity.TYPE_EDUCATION){
                                list = u.getEducation();
                            }else if(mType == ExperienceActivity.TYPE_TRAINING){
                                list = u.getTrain();
                                if(list!=null){
                                    // Orders training entries by ascending begin value.
                                    Collections.sort(list, new Comparator<BeanResume.Train>() {
                                        @Override
                                        public int compare(BeanResume.Train sp, BeanResume.Train sp2) {

                                            // The difference is kept as a long and reduced to -1,
                                            // 0 or 1, so large begin values cannot overflow an int
                                            // return; begin 5 against 3 gives 2, which returns 1.
                                            long result = sp.getBegin()- sp2.getBegin();
                                            int count = 0;
                                            if(result >0){
                                                count = 1;
                                            }else if(result<0){
                                                count = -1;
                                            }
                                            return  count;
                                        }
                                    });
                                }

                            }else if(mType == ExperienceActivity.TYPE_JOB){
                                list = u.getWork();
                            }else{
                                // Reached for the internship type and for any type not matched
                                // above.
                                list = u.getInternship();
                            }
                        }
                        // Page 1 goes through executeOnSuccess and later pages go to
                        // executeOnNext; when no resume came back, list is still null here and is
                        // passed on as null.
                        if(getCurrentPage() == 1){
                            executeOnSuccess(list);
                        }else{

                            executeOnNext(list);
                        }

                        // The resume id is reported only when a resume came back.
                        if(bean.getData().getResume()  != null){
                            executeOnOther(false,bean.getData().getResume().get_id());
                        }

                    }else{
                        throw new RuntimeException("load data error");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // Any parse failure or rejected response reports STATUS_LOAD_ERROR; completion
                    // still follows below.
                    executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
                }
            }else{
                executeOnError(BaseBusinessCallBack.STATUS_LOAD_ERROR);
            }
            executeOnComplete();
        }


    }
}
