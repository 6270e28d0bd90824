/*
 * Lets a résumé form pick the value of one field at a time, reusing the multi-layer job filter it
 * extends. setDatas and setMoreDatas take a field label and choose a picker: a bottom list dialog,
 * a date dialog, the city-picker activity, or the inherited job or profession layer view. Every
 * picker reports back through setReturnSelectValue, which passes curSelType and the chosen value
 * to the registered SelectValueInterface. For the layered pickers, setCurSelValue must be called
 * before setDatas so that the earlier choice is marked. While the parent's tag or job request is
 * running, pickers are refused with a loading toast.
 */
package com.dy.sso.resume;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.fragment.ChoiceCityFragment;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.dy.sso.activity.ChoiceCityActivity;
import com.dy.sso.bean.BeanJobFilterMore;
import com.dy.sso.config.Config;
import com.dy.sso.fragment.FragmentFindJobFilter;
import com.dy.sso.util.Tools;
import com.dy.sso.view.dialog.SelectBottomDialog;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 求职信息
 */
public class FragmentResumeCondition<T extends BeanSelectKeyValue> extends FragmentFindJobFilter<T> {

    /**
     * The labels also serve as type keys: setDatas switches on them, and setMoreDatas compares
     * them with each filter group's getOwn(), so they must match the labels in the filter data.
     */
    public static final String TYPE_SEX = "性别";
    public static final String TYPE_JOB_STATUS = "求职状态";
    public static final String TYPE_BIRTHDAY = "出生日期";
    public static final String TYPE_GOWORK_DATE = "到岗时间";
    public static final String TYPE_WORK_LOCATION = "工作地点";
    public static final String TYPE_SALARY = "薪资";
    public static final String TYPE_WORK_EXPERIENCE = "工作经验";
    public static final String TYPE_EDUCATION = "学历要求";
    public static final String TYPE_ENGLISH = "英语程度";
    public static final String TYPE_SOURCE_CITY = "籍贯";
    public static final String TYPE_NOW_CITY = "所在城市";
    public static final String TYPE_REQUEST_CITY = "期望城市";
    public static final String TYPE_REQUEST_CITY2 = "期望城市2";
    public static final String TYPE_REQUEST_CITY3 = "期望城市3";
    public static final String TYPE_PROFESSION = "专业类别";
    public static final String TYPE_JOB_NAME = "职位类别";
    public static final String TYPE_JOB_PROPERTY = "工作性质";
    private static final String TEXT_DATA_LOADING = "数据加载中...";
    /**
     * Options for the next bottom dialog, set by setDatas or dealList; showDialog shows a copy of
     * this list.
     */
    private List<String> curList;
    protected SelectBottomDialog dialog;
    protected DateSelectDialog dateDialog;

    private List<String> sexList;
    /**
     * Every value handed to SelectValueInterface is tagged with this type.
     */
    protected String curSelType;// 当前选择类型
    protected String curSelValue;// 当前选择的值，用于对话框当前默认值
    protected SelectValueInterface selectInterface;
    protected CancelSelectInterface cancelSelectInterface;
    private List<String> curSelectValues;
    private String curSelValuesType;// 分层选择值所属类型

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The tag URL is set before delegating, so it is already in place when the parent's
        // onCreateView runs.
        setTagUrl(Config.getFindJobFilterUrl(1, true));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // 专业、职业等分层选择
    public void setCurSelValue(List<String> curSelList, String curType) {
        // Only stores the path here; entries are marked later, when setDatas opens the job or
        // profession picker.
        curSelectValues = curSelList;
        curSelType = curType;
        curSelValuesType = curType;
    }

    /**
     * Only the first three entries are used and any further ones are ignored. Nothing is marked
     * unless the requested picker matches the type stored with the values by setCurSelValue.
     */
    private void setCurSelectValue(String type) {
        if (Tools.isListNotNull(curSelectValues)) {
            int size = curSelectValues.size();
            String str1 = curSelectValues.get(0);
            String str2 = null;
            String str3 = null;
            // Missing levels stay null, so a two-entry list such as ["A", "B"] marks A and its
            // child B, then stops.
            if (size > 1) {
                str2 = curSelectValues.get(1);
            }
            if (size > 2) {
                str3 = curSelectValues.get(2);
            }
            if ("job".equals(type) && TYPE_JOB_NAME.equals(curSelValuesType)) {
                setListSelect(jobList, str1, str2, str3);
            } else if ("profession".equals(type) && TYPE_PROFESSION.equals(curSelValuesType)) {
                // The double cast lets the profession list go through the same generic marker as
                // jobList.
                setListSelect((List<T>) (List) professionList, str1, str2, str3);
            }
        }
    }

    /**
     * Finds the top-level entry named str1 and marks it, then looks for str2 in its sub list and
     * for str3 below that; each level returns at its first match. str1 must be non-null because
     * equals is called on it.
     */
    private void setListSelect(List<T> curList, String str1, String str2, String str3) {
        if (curList != null) {
            // Clears the flag on the first top-level entry before the search begins.
            curList.get(0).setSelect(false);
            for (int i = 0; i < curList.size(); i++) {
                T bean1 = curList.get(i);
                if (str1.equals(bean1.getName())) {
                    bean1.setSelect(true);
                    if (str2 != null) {
                        for (int j = 0; j < curList.get(i).getSubList().size(); j++) {
                            T bean2 = (T) curList.get(i).getSubList().get(j);
                            if (bean2.getName().equals(str2)) {
                                bean2.setSelect(true);
                                if (str3 != null) {
                                    for (int k = 0; k < bean2.getSubList().size(); k++) {
                                        T bean3 = (T) bean2.getSubList().get(k);
                                        if (bean3.getName().equals(str3)) {
                                            bean3.setSelect(true);
                                            return;
                                        }
                                    }
                                }
                                // Returns here whether or not a third-level entry matched.
                                return;
                            }
                        }
                    }

                    return;
                }
            }
        }
    }

    public void setDatas(String type, String curValue) {
        // A pending request blocks every picker with a toast, including the date and city pickers.
        if (isTagReqing || isJobReqing) {
            CToastUtil.toastShort(H.CTX, TEXT_DATA_LOADING);
            return;
        }
        // Stored before dispatch so the later callback can report which field was edited.
        curSelType = type;
        curSelValue = curValue;
        switch (type) {
            case TYPE_JOB_STATUS:
                curList = null;
                if (extraDatas != null && Tools.isListNotNull(extraDatas.getJobStatus())) {
                    // Only the tags of the first job-status group are offered; with no groups,
                    // curList stays null and the dialog gets a null list.
                    curList = ((BeanJobFilterMore.FilterData) extraDatas.getJobStatus().get(0)).getTags();
                }
                showDialog();
                break;
            case TYPE_GOWORK_DATE:
            case TYPE_BIRTHDAY:
                showDateDialog();
                break;
            case TYPE_REQUEST_CITY:
            case TYPE_REQUEST_CITY2:
            case TYPE_REQUEST_CITY3:
            case TYPE_NOW_CITY:
            case TYPE_SOURCE_CITY:
                // Sets "-" as the city picker's separator; the chosen city comes back through
                // onActivityResult.
                ChoiceCityFragment.setSplit("-");
                ChoiceCityFragment.startChoiceCity(getActivity(), ChoiceCityActivity.class.getName(), curValue, true);
                break;
            case TYPE_JOB_NAME:
                setFilterPosBottom();
                if (isJobReqing) {
                    CToastUtil.toastShort(H.CTX, TEXT_DATA_LOADING);
                } else {
                    setCurSelectValue("job");
                    setShowWhatView("job");
                }
                break;
            case TYPE_PROFESSION:
                setFilterPosBottom();
                if (isJobReqing) {
                    CToastUtil.toastShort(H.CTX, TEXT_DATA_LOADING);
                } else {
                    setCurSelectValue("profession");
                    setShowWhatView("profession");
                }
                break;
            case TYPE_SEX:
                // The sex options are read from the string array once and kept; they are reloaded
                // only when the cached list fails Tools.isListNotNull.
                if (!Tools.isListNotNull(sexList)) {
                    String[] arraySex = getResources().getStringArray(R.array.array_sex);
                    sexList = new ArrayList<>(Arrays.asList(arraySex));
                }
                curList = sexList;
                showDialog();
                break;
        }
    }

    /**
     * Pins the multi-layer view to the parent's bottom and stretches transView from the top down
     * to select_job_layer_text; addRule changes the view's existing params, so repeated calls add
     * the same rules again.
     */
    private void setFilterPosBottom() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectMultiLayerView
                .getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectMultiLayerView.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) transView.getLayoutParams();
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.ABOVE, R.id.select_job_layer_text);
        transView.setLayoutParams(params2);
    }

    /**
     * Only the tag request blocks this path, unlike setDatas, which also waits for the job
     * request.
     */
    public void setMoreDatas(String type, String curValue) {
        if (isTagReqing) {
            CToastUtil.toastShort(H.CTX, TEXT_DATA_LOADING);
            return;
        }
        curSelType = type;
        curSelValue = curValue;
        boolean isHasType = false;
        // Each recognised group calls dealList, which overwrites curList even when that group does
        // not match. For example, with type "薪资" and groups [工作经验, 薪资], the first call sets the
        // experience tags and returns false, and the second sets the salary tags and ends the
        // loop. If no group matches, curList is reset to null below.
        for (int i = 0; moreList != null && i < moreList.size() && !isHasType; i++) {
            BeanJobFilterMore.FilterData data = moreList.get(i);
            switch (data.getOwn()) {
                case TYPE_SALARY:
                    isHasType = dealList(TYPE_SALARY, type, data.getTags());
                    break;
                case TYPE_JOB_PROPERTY:
                    isHasType = dealList(TYPE_JOB_PROPERTY, type, data.getTags());
                    break;
                case TYPE_WORK_EXPERIENCE:
                    isHasType = dealList(TYPE_WORK_EXPERIENCE, type, data.getTags());
                    break;
                case TYPE_ENGLISH:
                    isHasType = dealList(TYPE_ENGLISH, type, data.getTags());
                    break;
                case TYPE_EDUCATION:
                    isHasType = dealList(TYPE_EDUCATION, type, data.getTags());
                    break;
                default:
                    break;
            }
        }
        if (!isHasType) {
            curList = null;
        }
        showDialog();
    }

    private boolean dealList(String typeTemp, String curType, List<String> tags) {
        boolean isHasType = false;
        if (typeTemp.equals(curType)) {
            isHasType = true;
        }
        if (tags != null) {
            // Removes "不限" from the group's own tag list rather than from a copy, so the change
            // persists in moreList; List.remove drops only the first occurrence.
            tags.remove("不限");
        }
        curList = tags;
        return isHasType;
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = new SelectBottomDialog(getActivity());
        }
        List<String> list = null;
        if (curList != null) {
            // The dialog gets its own copy of the list; the cast requires curList to be an
            // ArrayList.
            list = (List<String>) ((ArrayList<String>) curList).clone();
        }
        // curSelValue is passed as the dialog's current selection.
        dialog.setData(list, curSelValue);
        // The dialog is reused, so the listener is replaced on each call.
        dialog.setOnItemOnClickListener(new SelectBottomDialog.OnItemOnClickListener() {

            @Override
            public void onClickOk(Dialog selectDialog, String curValue) {
                setReturnSelectValue(curValue);
                selectDialog.dismiss();
            }

            @Override
            public void onClickCancel(Dialog selectDialog) {
                selectDialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDateDialog() {
        long time = 0;
        try {
            // "0" means now; otherwise curSelValue is read as epoch milliseconds, and a null or
            // unparsable value leaves time at 0.
            time = Long.parseLong("0".equals(curSelValue) ? String.valueOf(System.currentTimeMillis()) : curSelValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        dateDialog = new DateSelectDialog(getActivity());
        dateDialog.setTime(time);
        dateDialog.setOnItemOnClickListener(new DateSelectDialog.OnItemOnClickListener() {

            @Override
            public void onClickOk(Dialog dialog) {
                long dateTmp = dateDialog.getTime();
                // For the birthday field, a date at or after the current time is refused with a
                // toast and the dialog stays open.
                if (System.currentTimeMillis() <= dateTmp && TYPE_BIRTHDAY.endsWith(curSelType)) {
                    CToastUtil.toastShort(H.CTX, "请选择正确的出生日期");
                } else {
                    setReturnSelectValue(dateDialog.getTime() + "");
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        if (dateDialog.isShowing()) {
            dateDialog.dismiss();
        } else {
            dateDialog.show();
        }
    }

    @Override
    public void click(String allCode, String layerAllString, int position, List items) {
        // curFilterType comes from the parent. For "location", keysParam is unchanged, and "sort"
        // updates sort, so both cases still return the previous keysParam.
        switch (curFilterType) {
            case "location":
                break;
            case "job":
                keysParam = layerAllString;
                break;
            case "profession":
                keysParam = layerAllString;
                break;
            case "sort":
                sort = layerAllString;
                break;
        }
        setReturnSelectValue(keysParam);
    }

    @Override
    protected void cancelSelectValue(boolean isHideFragment) {
        // The parent's cancel handling runs first, then the listener is told whether the fragment
        // is being hidden.
        super.cancelSelectValue(isHideFragment);
        setCancelSelectValue(isHideFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Every OK result is read as a city choice, because the city picker is the only
            // activity this class starts.
            String result = ChoiceCityFragment.getChoiceCityResult(requestCode, resultCode, data);
            setReturnSelectValue(result);
        }
    }

    private void setReturnSelectValue(String returnValue) {
        // With no listener registered, the value is dropped.
        if (selectInterface != null) {
            selectInterface.getSelectValue(curSelType, returnValue);
        }
    }

    private void setCancelSelectValue(boolean isHideFragment) {
        if (cancelSelectInterface != null) {
            cancelSelectInterface.cancelSelectValue(isHideFragment);
        }
    }

    public void setSelectValueInterface(SelectValueInterface listener) {
        this.selectInterface = listener;
    }

    public void setCancelSelectInterface(CancelSelectInterface cancelSelectInterface) {
        this.cancelSelectInterface = cancelSelectInterface;
    }

    public interface SelectValueInterface {
        void getSelectValue(String curType, String returnValue);
    }

    public interface CancelSelectInterface {
        void cancelSelectValue(boolean isHideFragment);
    }
}
