/*
 * Shows one resume delivery (an application to a posting) in a list row. On every bind it copies
 * the adapter's data type and three lookup tables into the holder: postings by recruit id, company
 * users by owner id, and exam records keyed by "uid_postingId". It then resolves the posting and
 * company to fill title, company name, logo, city, wage, experience line, date, status text and
 * colour, change reason, exam status and the offline flag. The data type selects between two sets
 * of status labels and two detail-screen modes. Clicking requires a valid login session; it then
 * either shows an offline toast or opens the recruitment detail screen.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.ResumeEntity;
import com.dy.rcp.entity.independent.FindJobPositionEntity;
import com.dy.rcp.module.recruitment.activity.RecruitmentDetailActivity;
import com.dy.rcp.module.recruitment.adapter.FragmentJobWantedAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentJobWantedAdapterHolder extends ItemHolder<FragmentJobWantedAdapter, ResumeEntity.DataEntity.DeliveryEntity> {
    /**
     * Supplies strings, colours and toasts, and is the context used to start the detail activity
     * and the login flow.
     */
    private Context mContext;
    /**
     * Copied from the adapter on each bind; value 2 switches the status labels, and value 1 versus
     * anything else selects the detail-screen mode.
     */
    private int mDataType;
    /**
     * These maps start empty but are replaced by the adapter's maps on every bind; the click
     * listener later reads the recruit map as last bound.
     */
    private Map<String, FindJobPositionEntity> mHashMapRecruit = new HashMap<>();//职位
    private Map<String, NewUserData.Data.Usr> mHashMapUsr = new HashMap<>(); //公司用户
    /**
     * Keys are built in setExamInfo as the logged-in uid, an underscore, and the posting id.
     */
    private HashMap<String, ResumeEntity.DataEntity.Exam> mHashMapExamk = new HashMap<>();//考试记录列表

    public SimpleDraweeView mImgPhoto;
    public TextView mTvCity;
    public TextView mTvCityTwo;
    public TextView mTvJobName;//职位
    public TextView mTvCompanyName;//公司名字
    public TextView mTvWage;//薪资
    public TextView mTvJobDown;//职位已下线
    public TextView mTvExam;
    public TextView mTvTime;
    public TextView mTvStatus;
    public TextView mTvReason;
    public TextView mTvExperience;

    private OnClickItem onClickItem;
    /**
     * Created lazily on the first formatCreateTime call.
     */
    private SimpleDateFormat mDateFormat;
    private Date mDateYear;


    public FragmentJobWantedAdapterHolder(int itemType, Context mContext) {
        super(itemType);
        this.mContext = mContext;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_job_wanted;
    }

    @Override
    public void setItemView(FragmentJobWantedAdapter adapter, ResumeEntity.DataEntity.DeliveryEntity entity, CommonHolder h, int position) {
        // Refreshes the lookup tables before any field is resolved, so a bind always reads the
        // adapter's current data.
        mDataType = adapter.getDataType();
        mHashMapExamk = adapter.getHashMapExam();
        mHashMapUsr = adapter.getHashMapUsr();
        mHashMapRecruit = adapter.getHashMapRecruit();
        onClickItem.setEntity(entity);
        String idRecruit = entity.getRctId();
        String idCompany = entity.getRctOwnerId();
        // The posting must exist in the recruit map, since jobBean is dereferenced without a check
        // on the following lines.
        FindJobPositionEntity jobBean = mHashMapRecruit.get(idRecruit);
        String jobName = (jobBean.getTitle() == null) ? "" : jobBean.getTitle();
        String companyName = getCompanyName(idCompany);
        String city = getCity(jobBean);
        //薪资最低-最高
        String wageStr = getWageStr(jobBean.getMinPay(), jobBean.getMaxPay());
        String photoUrl = getPhotoUrl(idCompany);
        String info = getInfo(jobBean);
        String time = formatCreateTime(entity.getCreateTime());
        //投递状态
        String status = entity.getStatus();
        String statusTip = getDropBoxStatusStr(status);
        String strReason = "";
        // The reason text is filled only when the delivery carries attrs with a change record.
        if ((entity.getAttrs() != null) &&
                entity.getAttrs().getChange() != null) {
            strReason = entity.getAttrs().getChange().getReason();
        }
        mTvJobName.setText(jobName);
        mTvCompanyName.setText(companyName);
        mTvCityTwo.setText(city);
        mTvWage.setText(wageStr);
        mImgPhoto.setImageURI(photoUrl);
        mTvExperience.setText(info);
        mTvTime.setText(time);
        mTvStatus.setTextColor(getDropBoxStatusColor(status));
        mTvStatus.setText(statusTip);
        // The label is always prepended, but the view is hidden below when the reason itself is
        // empty.
        mTvReason.setText(mContext.getString(R.string.Reasons) + strReason);
        setExamInfo(jobBean);

        mTvReason.setVisibility(TextUtils.isEmpty(strReason) ? View.GONE : View.VISIBLE);
        // Offline postings show a marker here, and the click handler also refuses to open them.
        mTvJobDown.setVisibility(jobBean.isJobDown() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSelectItem(FragmentJobWantedAdapter adapter, int type, Object o) {
        // Claims any DeliveryEntity object regardless of the item type passed in.
        return o instanceof ResumeEntity.DataEntity.DeliveryEntity;
    }

    @Override
    public void initViewHolder(CommonHolder h) {
        super.initViewHolder(h);
        onClickItem = new OnClickItem();
        // The whole row is clickable through one listener that each bind retargets.
        h.getItemView().setOnClickListener(onClickItem);

        mTvExam = (TextView) h.findViewById(R.id.tvExam);
        mImgPhoto = (SimpleDraweeView) h.findViewById(R.id.imgPhoto);
        mTvJobName = (TextView) h.findViewById(R.id.tvJobName);
        mTvCompanyName = (TextView) h.findViewById(R.id.tvCompanyName);
        mTvCity = (TextView) h.findViewById(R.id.tvCity);
        mTvWage = (TextView) h.findViewById(R.id.tvWage);
        mTvJobDown = (TextView) h.findViewById(R.id.tvJobDown);
        // The time goes into tvTimeTwo and is forced visible, while tvCity is hidden and the city
        // is written to tvCityTwo instead.
        mTvTime = (TextView) h.findViewById(R.id.tvTimeTwo);
        mTvStatus = (TextView) h.findViewById(R.id.tvStatus);
        mTvReason = (TextView) h.findViewById(R.id.tv_Reason);
        mTvExperience = (TextView) h.findViewById(R.id.tvExperience);
        mTvCityTwo = (TextView) h.findViewById(R.id.tvCityTwo);
        mTvTime.setVisibility(View.VISIBLE);
        mTvCity.setVisibility(View.GONE);
    }

    /**
     * Takes the first logo URL from the company user's attrs.orgInfo; any missing link, an empty
     * list or a failed cast leaves the URL empty.
     */
    private String getPhotoUrl(String idCompany) {
        Object o = mHashMapUsr.get(idCompany);
        String url = "";
        try {
            NewUserData.Data.Usr usr = (NewUserData.Data.Usr) o;
            if (usr != null &&
                    usr.getAttrs() != null &&
                    usr.getAttrs().getOrgInfo() != null &&
                    usr.getAttrs().getOrgInfo().getLogo() != null) {
                List<String> logos = usr.getAttrs().getOrgInfo().getLogo();
                if (!logos.isEmpty()) {
                    url = logos.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null first entry in the logo list also becomes an empty string.
        url = url == null ? "" : url;
        return url;
    }

    /**
     * Reads the value at path "attrs/orgInfo/name" through ObjectValueUtil, only when the company
     * user is known; a null result becomes "".
     */
    private String getCompanyName(String idCompany) {
        NewUserData.Data.Usr usrBean = mHashMapUsr.get(idCompany);
        Object name = "";
        if (usrBean != null)
            name = ObjectValueUtil.getInstance().getValueObject(usrBean, "attrs/orgInfo/name");
        return name == null ? "" : (String) name;
    }

    /**
     * Joins the experience (prefixed with a label), required education and the first property with
     * " / ", skipping empty parts, e.g. "…3 / Bachelor / Full-time"; a null posting gives "".
     */
    public String getInfo(FindJobPositionEntity entity) {
        String expe = "", req = "", fun = "", result = "";
        if (entity != null) {
            expe = mContext.getString(R.string.rcp_job_experience) + entity.getExpe();
            req = entity.getRequireEdu();
            List<String> property = entity.getProperty();
            if (property != null && !property.isEmpty())
                fun = property.get(0);
        }
        if (expe != null && !expe.isEmpty())
            result += expe;
        if (req != null && !req.isEmpty()) {
            if (expe != null && !expe.isEmpty())
                result += " / ";
            result += req;
        }
        if (fun != null && !fun.isEmpty()) {
            // A separator is added only when some earlier part was written, so the result never
            // starts with " / ".
            if ((expe != null && !expe.isEmpty()) ||
                    (req != null && !req.isEmpty())) {
                result += " / ";
            }
            result += fun;
        }
        return result;
    }


    /**
     * Shows the exam line only when the posting has a writing part, an exam record exists for this
     * user and posting, and its style is "optional" or "required"; every other case hides the
     * view.
     */
    private void setExamInfo(FindJobPositionEntity recruitBean) {
        //评测
        FindJobPositionEntity.WritingPartBean par = recruitBean.getWritingPart();
        if (par != null) {
            String styleStr = (par.getStyle() == null) ? "" : par.getStyle();
            // Matches the key layout of the adapter's exam map, e.g. uid "u1" and posting "p9"
            // give "u1_p9".
            String key = Dysso.getUid() + "_" + recruitBean.get_id();
            ResumeEntity.DataEntity.Exam exam = mHashMapExamk.get(key);
            if (exam != null) {
                String value;
                int status = exam.getStatus();
                // Status 0 or 100 counts as unfinished and any other value as finished, e.g. a
                // required exam with status 100 shows the required label with the unfinished text.
                value = (status == 0 || status == 100) ? mContext.getString(R.string.rcp_exam_unfinished)
                        : mContext.getString(R.string.rcp_exam_finished);
                mTvExam.setVisibility(View.VISIBLE);
                String format = mContext.getString(R.string.rcp_exam_career_evaluation_format);
                if (styleStr.equals("optional")) {
                    mTvExam.setText(String.format(format,
                            mContext.getString(R.string.rcp_exam_optional), value));
                } else if (styleStr.equals("required")) {
                    mTvExam.setText("");
                    mTvExam.setText(String.format(format,
                            mContext.getString(R.string.rcp_exam_required), value));
                } else {
                    mTvExam.setVisibility(View.GONE);
                }
            } else {
                mTvExam.setVisibility(View.GONE);
            }
        } else {
            mTvExam.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back from city to province and then to the "any" string, then brackets the result,
     * e.g. empty city and province "Hubei" give "[Hubei]".
     */
    private String getCity(FindJobPositionEntity entity) {
        String city = "";
        String result = "";
        if (entity == null) {
            result = "";
        } else {
            city = entity.getCity();
            city = TextUtils.isEmpty(city) ? entity.getProvince() : city;
            city = TextUtils.isEmpty(city) ? mContext.getString(R.string.rcp_job_any) : city;
            city = TextUtils.isEmpty(city) ? "" : "[" + city + "]";
        }
        result = city;
        return result;
    }

    /**
     * SimpleDateFormat accepts the millisecond long as a Number and renders it as yyyy-MM-dd in
     * the default time zone.
     */
    private String formatCreateTime(long createTime) {
        if (mDateFormat == null) {
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            mDateYear = new Date();
        }
        mDateYear.setTime(createTime);
        return mDateFormat.format(createTime);
    }

    /**
     * Maps delivery status to a label: waiting, agree and refuse have one label when the data type
     * is 2 and another otherwise; overdue, success and fail have a single label each; null or
     * unknown values give "".
     */
    private String getDropBoxStatusStr(String status) {
        return status == null ? "" :
                status.equals("waiting") ? mDataType == 2 ?
                        mContext.getString(R.string.Communication) : mContext.getString(R.string.InTheInvitation) :
                        status.equals("agree") ? mDataType == 2 ?
                                mContext.getString(R.string.Interview) : mContext.getString(R.string.favor) :
                                status.equals("refuse") ? mDataType == 2 ?
                                        mContext.getString(R.string.Obsolete) : mContext.getString(R.string.Refuse) :
                                        status.equals("overdue") ?
                                                mContext.getString(R.string.HasExpired) :
                                                status.equals("success") ?
                                                        mContext.getString(R.string.WillingnessToReach) :
                                                        status.equals("fail") ?
                                                                mContext.getString(R.string.WishesDidNotReach) : "";
    }

    /**
     * Null status uses the green theme colour; waiting, agree and unknown values use the auxiliary
     * colour; refuse, overdue, success and fail use the secondary font colour.
     */
    private int getDropBoxStatusColor(String status) {
        return status == null ? ThemeUtil.getGreenThemeColor(mContext) :
                status.equals("waiting") ?
                        mContext.getResources().getColor(R.color.kx_theme_auxiliary) :
                        status.equals("agree") ?
                                mContext.getResources().getColor(R.color.kx_theme_auxiliary) :
                                status.equals("refuse") ?
                                        mContext.getResources().getColor(R.color.kx_font_two) :
                                        status.equals("overdue") ?
                                                mContext.getResources().getColor(R.color.kx_font_two) :
                                                status.equals("success") ?
                                                        mContext.getResources().getColor(R.color.kx_font_two) :
                                                        status.equals("fail") ?
                                                                mContext.getResources().getColor(R.color.kx_font_two) :
                                                                mContext.getResources().getColor(R.color.kx_theme_auxiliary);
    }

    /**
     * Same wage format as the position list, e.g. 8.0 and 12.0 give "8K-12K".
     */
    private String getWageStr(float min, float max) {
        String strMin = String.valueOf(min);
        String strMax = String.valueOf(max);
        return subZeroAndDot(strMin) + "K" + "-" + subZeroAndDot(strMax) + "K";
    }

    /**
     * 使用java正则表达式去掉多余的.与0
     */
    private String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    class OnClickItem implements View.OnClickListener {

        /**
         * Delivery from the most recent bind; null until setEntity has been called.
         */
        private ResumeEntity.DataEntity.DeliveryEntity entity;

        public void setEntity(ResumeEntity.DataEntity.DeliveryEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            if (entity != null) {
                // Without a valid session the tap starts login and does not navigate.
                if (!Dysso.isSessionValid()) {
                    Dysso.createInstance(mContext).login(mContext, null);
                } else {
                    try {
                        String _id = entity.getRctId();
                        String entity_id = entity.get_id();
                        // The posting is looked up at click time in the recruit map last copied
                        // from the adapter; an unknown id does nothing.
                        Object rctObj = mHashMapRecruit.get(_id);
                        FindJobPositionEntity rctBean = (FindJobPositionEntity) rctObj;
                        if (rctBean != null) {
                            if (rctBean.isJobDown()) {
                                CToastUtil.toastShort(mContext.getApplicationContext(),
                                        mContext.getString(R.string.rcp_job_down));
                            } else {
                                // The mode argument is 1 when the data type is 1 and 2 for every
                                // other data type.
                                Intent intent = RecruitmentDetailActivity.getJumpIntent(mContext, _id, entity_id,
                                        (mDataType != 1) ? 2 : 1);
                                mContext.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure during lookup or navigation is printed and swallowed, so the
                        // tap then has no visible effect.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
