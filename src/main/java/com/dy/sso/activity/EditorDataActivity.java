/*
 * Shows a form for adding, editing or deleting one entry of either an education list or a
 * work-experience list, chosen by the EDUCATION extra. A caller builds the intent with
 * getJumpIntent. onCreate reads the extras and wires the views, then judgeData parses the JSON
 * list and, when updating, fills the form from the entry at the given index. Saving or deleting
 * builds a new copy of the whole list with that entry added, replaced or removed, and posts it to
 * the server. On a zero code that copy goes back to the caller through setResult with
 * RESULT_UPDATE_CODE, and the isDelete flag set before each request picks which success or error
 * text MCall shows.
 */
package com.dy.sso.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.UpdateUserInfoBean;
import com.dy.sso.config.Config;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick serves every button and icon, dispatching on the view
 * id.
 */
public class EditorDataActivity extends BaseActivity implements View.OnClickListener {

    ImageView img_back;
    TextView tv_progress;
    ImageView img_name;
    ImageView img_spec;
    Button bt_entrance;
    Button bt_graduate;
    Button bt_delete;
    EditText ed_detail;
    TextView tv_save;
    EditText ed_Spec;
    EditText ed_scrollName;
    LinearLayout rela_top_not;
    /**
     * Created on the first date-button click and reused afterwards; its single listener fills
     * whichever button isEntranceTime points at.
     */
    DateSelectDialog dateSelectDialog;

    /**
     * Keys for the launch extras; JSON_DATA and EDUCATION are reused as keys in the result intent
     * MCall sets on success.
     */
    public static final String EDUCATION = "education";
    public static final String JSON_DATA = "jsonData";
    public static final String POSITION = "postion";
    public static final String IS_UP_DATE = "isUpDate";
    public static final int REQUEST_CODE = 110;
    /**
     * Result code MCall passes to setResult after the server answers with code 0.
     */
    public static final int RESULT_UPDATE_CODE = 111;

    /**
     * Also decides whether the delete button is shown and whether the list builders remove the
     * entry at position.
     */
    boolean isUpdate; //是否是更新数据
    int position;
    /**
     * Created lazily by getTime and then kept, so every later parse uses the same year/month
     * pattern.
     */
    SimpleDateFormat format;
    /**
     * Written by the date dialog together with the button text; saving reads the button text, not
     * these fields.
     */
    String graduateTime;
    String entranceTime;
    boolean isEducation;
    /**
     * Set by onClick just before showDateSlect, so the shared dialog listener knows which button
     * to fill.
     */
    private boolean isEntranceTime;
    boolean isDelete;
    /**
     * Holds the last request body sent by sendHttp; the local json in onCreate is a separate
     * variable.
     */
    String json;
    /**
     * Parsed from the JSON_DATA extra by judgeData and stay null when no JSON was passed; the list
     * builders copy them.
     */
    List<UpdateUserInfoBean.ArchiveEntity.EducationEntity> edcations;
    List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity> expecs;
    /**
     * The lists last built for the request; MCall returns these to the caller on success.
     */
    private List<UpdateUserInfoBean.ArchiveEntity.EducationEntity> sentEdcations;
    private List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity> sentExpecs;
    TextView tv_title;

    private LoadingDialog loadingDialog;

    /**
     * 打开编辑教育箭头
     */
    public static Intent getJumpIntent(Context mContext, boolean isEducation) {
        // Used for a brand-new entry: with no JSON or update flag, onCreate falls back to isUpdate
        // false and position 0.
        Intent intent = new Intent(mContext, EditorDataActivity.class);
        intent.putExtra(EDUCATION, isEducation);
        return intent;
    }

    /**
     * 打开编辑教育箭头
     *
     * @param json       更新数据
     * @param postion    更新的位置
     */
    public static Intent getJumpIntent(Context mContext, boolean isEdcation, String json, int postion, boolean isUpdate) {

        // Used when the caller already has the full list: json is the whole list, postion indexes
        // the entry, and isUpdate says whether to edit that entry.
        Intent intent = new Intent(mContext, EditorDataActivity.class);
        intent.putExtra(EDUCATION, isEdcation);
        intent.putExtra(JSON_DATA, json);
        intent.putExtra(IS_UP_DATE, isUpdate);
        intent.putExtra(POSITION, postion);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_data);

        // The extras are read before initView because init hides the delete button based on
        // isUpdate.
        isEducation = getIntent().getBooleanExtra(EDUCATION, false);
        isUpdate = getIntent().getBooleanExtra(IS_UP_DATE, false);
        position = getIntent().getIntExtra(POSITION, 0);
        String json = getIntent().getStringExtra(JSON_DATA);
        initView();
        judgeData(json);
    }

    /**
     * With no JSON both lists stay null, and a later save then starts a fresh one-item list.
     * Without isUpdate the parsed list is kept so the new entry is added to it.
     */
    private void judgeData(String json) {
        if (json == null || json.equals("")) return;
        if (isEducation) {
            edcations = GsonUtil.fromJson(json, new TypeToken<List<UpdateUserInfoBean.ArchiveEntity.EducationEntity>>() {
            }.getType());
            if (edcations != null && !edcations.isEmpty()) {
                UpdateUserInfoBean.ArchiveEntity.EducationEntity entity = edcations.get(position);
                if (!isUpdate) return;
                setViewData(entity.getSchool(), entity.getMajor(), entity.getStartTime(), entity.getEndTime(), entity.getCollege());
            }
        } else {
            expecs = GsonUtil.fromJson(json, new TypeToken<List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity>>() {
            }.getType());
            if (expecs != null && !expecs.isEmpty()) {
                UpdateUserInfoBean.ArchiveEntity.ExpecEntity entity = expecs.get(position);
                if (!isUpdate) return;
                setViewData(entity.getCompany(), entity.getDepartment(), entity.getStartTime(), entity.getEndTime(), entity.getContent());
            }
        }
    }

    /**
     * Dates arrive as epoch milliseconds and are formatted with the same year/month pattern
     * getTime parses, so an unchanged date converts back when saved. Each setSelection puts the
     * cursor at the end of its text.
     */
    private void setViewData(String schoolStr, String majorStr, long startTimeStr, long endTimeStr, String contentStr) {
        ed_scrollName.setText(schoolStr);
        ed_scrollName.setSelection(schoolStr.length());
        ed_Spec.setText(majorStr);
        ed_Spec.setSelection(majorStr.length());
        SimpleDateFormat format = new SimpleDateFormat("yyyy" + getResources().getString(R.string.year) + "MM" + getResources().getString(R.string.month));
        bt_graduate.setText(format.format(new Date(endTimeStr)));
        bt_entrance.setText(format.format(new Date(startTimeStr)));
        ed_detail.setText(contentStr);
        ed_detail.setSelection(contentStr.length());
    }

    /**
     * Views must be found before init and initStr, which attach listeners and hints to them.
     */
    private void initView() {
        bt_delete = (Button) findViewById(R.id.bt_delete);
        ed_scrollName = (EditText) findViewById(R.id.tv_scrollName);
        ed_Spec = (EditText) findViewById(R.id.tv_spec);
        bt_entrance = (Button) findViewById(R.id.bt_entranceTime);
        bt_graduate = (Button) findViewById(R.id.bt_graduateTime);
        ed_detail = (EditText) findViewById(R.id.ed_detail);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        img_name = (ImageView) findViewById(R.id.img_name);
        img_spec = (ImageView) findViewById(R.id.img_spec);
        rela_top_not = (LinearLayout) findViewById(R.id.rela_top_not);
        tv_save = (TextView) findViewById(R.id.tv_save);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        init();
        initStr();
    }

    private void initStr() {
        // The education hints and title come from the layout; only the work-experience mode
        // replaces them.
        if (isEducation) return;
        ed_scrollName.setHint(getString(R.string.companyName));
        ed_Spec.setHint(getString(R.string.jobName));
        bt_entrance.setHint(getString(R.string.hiredate));
        bt_graduate.setHint(getString(R.string.leaveTime));
        ed_detail.setHint(getString(R.string.jobDetail));
        tv_title.setText(getString(R.string.ediOcc));

    }

    private void init() {
        tv_save.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        img_name.setOnClickListener(this);
        img_spec.setOnClickListener(this);
        bt_entrance.setOnClickListener(this);
        bt_graduate.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // Each name field gets its own watcher instance pointing at its own clear icon, so the two
        // icons animate independently.
        MTextWatcher specWatcher = new MTextWatcher();
        MTextWatcher scrollNameWatcher = new MTextWatcher();
        specWatcher.img_delete = img_spec;
        scrollNameWatcher.img_delete = img_name;
        ed_Spec.addTextChangedListener(specWatcher);
        ed_scrollName.addTextChangedListener(scrollNameWatcher);
        ed_detail.addTextChangedListener(new TextSizeTextWatcher());
        bt_delete.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));
        rela_top_not.setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
        // Only an existing entry can be deleted, so the delete button is hidden for new entries.
        if (!isUpdate) {
            bt_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Deleting skips the field checks below and sends the list without the entry.
        if (id == R.id.bt_delete) { //删除
            sendDeleteHttp();
        } else if (id == R.id.img_name) {  //名称删除
            ed_scrollName.setText("");
        } else if (id == R.id.img_spec) {  //特长删除
            ed_Spec.setText("");
        } else if (id == R.id.bt_entranceTime) {  //入学时间
            isEntranceTime = true;
            showDateSlect();
        } else if (id == R.id.bt_graduateTime) {  //毕业时间
            isEntranceTime = false;
            showDateSlect();
        } else if (id == R.id.tv_save) {   //发消息到服务器，并更新本地数据
            // The date buttons hold text only after a dialog pick or setViewData, so a new entry
            // cannot be saved until both dates are chosen.
            if (ed_scrollName.getText().toString().trim().equals("") || ed_detail.getText().toString().trim().equals("") || ed_Spec.getText().toString().trim().equals("") || bt_entrance.getText().toString().trim().equals("") || bt_graduate.getText().toString().equals("")) {
                SToastUtil.toastShort(getString(R.string.contentNotNone));
                return;
            }
            // getTime returns 0 for text it cannot parse. Example: entrance September 2015 and
            // graduation March 2012 gives a graduation value below the entrance value, so the
            // toast shows and nothing is sent.
            long graduteTime = getTime(bt_graduate.getText().toString());
            long entranceTime = getTime(bt_entrance.getText().toString());
            if (graduteTime < entranceTime) { //检测时间的正确性
                String startStr;
                String endStr;
                if (isEducation) {
                    startStr = getString(R.string.inScrollTime);
                    endStr = getString(R.string.graduateTime);
                } else {
                    startStr = getString(R.string.hiredate);
                    endStr = getString(R.string.leaveTime);
                }
                SToastUtil.toastShort(endStr + getString(R.string.mustBe) + startStr + getString(R.string.time));
                return;
            }
            // isDelete stays set after a delete attempt, so it is cleared here so that MCall and
            // the error toast report a save.
            isDelete = false;
            sendHttp();
        } else if (id == R.id.img_back) {
            finish();
        }
    }

    private void sendDeleteHttp() {
        isDelete = true;
        sendHttp();
    }

    /**
     * The builder also stores the list it made in sentEdcations or sentExpecs for MCall. Any
     * exception while building or posting hides the dialog and shows the error text matching
     * isDelete.
     */
    private void sendHttp() {
        try {
            String url = Config.getApplyIntoOrg();
            UpdateUserInfoBean bean = new UpdateUserInfoBean();
            UpdateUserInfoBean.ArchiveEntity experience;
            if (isEducation) {
                experience = getEducationJson();
            } else experience = getProfessional();
            bean.attrs = new UpdateUserInfoBean.Attrs();
            // ThemeUtil.isTeach picks which attrs field carries the entity; the other field is
            // left unset.
            if (ThemeUtil.isTeach(this)) {
                bean.attrs.setArchive(experience);
            } else
                bean.attrs.setExperience(experience);

            json = GsonUtil.toJson(bean);
            // The dialog is shown before posting, and MCall hides it on each error, empty, failing
            // or successful reply.
            createProgressDialog();
            H.doPostData(url, json, new MCall());
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            SToastUtil.toastShort(isDelete ? getString(R.string.deleteError) : getString(R.string.saveError));
        }
    }

    /**
     * 显示加载Dialog
     */
    private void createProgressDialog() {
        // A new dialog is made on each call, and hideProgressDialog dismisses only the latest one
        // held in loadingDialog.
        loadingDialog = new LoadingDialog(this, getString(R.string.loadingWait));
        loadingDialog.show();
    }

    /**
     * 隐藏加载Dialog
     */
    private void hideProgressDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the request entity from the form, using the same button-text parsing as the save
     * check. Example for a new entry: with expecs [A, B] the sent list is [E, A, B], and with no
     * JSON it is [E].
     */
    private UpdateUserInfoBean.ArchiveEntity getProfessional() {
        UpdateUserInfoBean.ArchiveEntity entity = new UpdateUserInfoBean.ArchiveEntity();
        long graduteTime = getTime(bt_graduate.getText().toString());
        long entranceTime = getTime(bt_entrance.getText().toString());
        UpdateUserInfoBean.ArchiveEntity.ExpecEntity expecEntity = new UpdateUserInfoBean.ArchiveEntity.ExpecEntity();
        expecEntity.setStartTime(entranceTime);
        expecEntity.setEndTime(graduteTime);
        expecEntity.setContent(ed_detail.getText().toString());
        expecEntity.setCompany(ed_scrollName.getText().toString());
        expecEntity.setDepartment(ed_Spec.getText().toString());
        List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity> list;
        // A copy of the caller's list is changed, and this copy is what MCall returns on
        // success. An updated entry is removed from postion and, unless deleting, put back at the
        // front.
        if (isUpdate) {
            list = new ArrayList<>(expecs);
            list.remove(position);
            if (!isDelete) list.add(0, expecEntity);
        } else {
            if (!isUpdate && expecs != null) {
                list = new ArrayList<>(expecs);
                list.add(0, expecEntity);
            } else {
                list = new ArrayList<>();
                list.add(expecEntity);
            }
        }
        entity.setExpec(list);
        sentExpecs = list;
        return entity;
    }

    //获取发送给服务器的数据json
    private UpdateUserInfoBean.ArchiveEntity getEducationJson() {
        UpdateUserInfoBean.ArchiveEntity entity = new UpdateUserInfoBean.ArchiveEntity();
        long graduteTime = getTime(bt_graduate.getText().toString());
        long entranceTime = getTime(bt_entrance.getText().toString());
        UpdateUserInfoBean.ArchiveEntity.EducationEntity educationEntity = new UpdateUserInfoBean.ArchiveEntity.EducationEntity();
        educationEntity.setCollege(ed_detail.getText().toString());
        educationEntity.setMajor(ed_Spec.getText().toString());
        educationEntity.setSchool(ed_scrollName.getText().toString());
        educationEntity.setStartTime(entranceTime);
        educationEntity.setEndTime(graduteTime);
        List<UpdateUserInfoBean.ArchiveEntity.EducationEntity> list;
        // Unlike the work list, an edited education entry goes to the end. Example: [A, B, C]
        // editing position 0 gives [B, C, E], deleting it gives [B, C], and a new entry gives [E,
        // A, B, C].
        if (isUpdate) {
            list = new ArrayList<>(edcations);
            list.remove(position);
            if (!isDelete) list.add(educationEntity);
        } else {
            if (!isUpdate && edcations != null) {
                list = new ArrayList<>(edcations);
                list.add(0, educationEntity);
            } else {
                list = new ArrayList<>();
                list.add(educationEntity);
            }
        }
        entity.setEducation(list);
        sentEdcations = list;
        return entity;
    }

    /**
     * A parse failure is logged and gives 0 rather than throwing, so empty or unexpected text
     * counts as the epoch.
     */
    private long getTime(String str) {
        Date date = null;
        try {
            if (format == null)
                format = new SimpleDateFormat("yyyy" + getResources().getString(R.string.year) + "MM" + getResources().getString(R.string.month));
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime();
    }

    public void showDateSlect() {
        if (dateSelectDialog == null) {
            dateSelectDialog = new DateSelectDialog(this);
            dateSelectDialog.setOnItemOnClickListener(new DateSelectDialog.OnItemOnClickListener() {
                @Override
                public void onClickOk(Dialog dialog) {

                    // The picked year and month are joined with the localized year and month
                    // words, the same pattern getTime parses.
                    String year = dateSelectDialog.getYear();
                    String month = dateSelectDialog.getMonth();
                    if (isEntranceTime) {
                        entranceTime = year + getResources().getString(R.string.year)
                                + month + getString(R.string.month);
                        bt_entrance.setText(entranceTime);
                    } else {
                        graduateTime = year
                                + getResources().getString(R.string.year)
                                + month + getString(R.string.month);
                        bt_graduate.setText(graduateTime);
                    }
                    dateSelectDialog.dismiss();
                }

                @Override
                public void onClickCancel(Dialog dialog) {
                    dateSelectDialog.dismiss();

                }
            });
        }
        dateSelectDialog.show();
    }

    /**
     * Animator.cancel also calls the end listener, so cancelling a running hide set turns the icon
     * GONE. The visibility check below then replays the show animation from scale 0.
     */
    public void showDelectView(final ImageView img_delete) {

        if (img_delete.getTag() instanceof Animator) {
            ((Animator) img_delete.getTag()).cancel();
        }
        if (img_delete.getVisibility() != View.VISIBLE) {

            img_delete.setVisibility(View.VISIBLE);
            // Visibility is set before the animation starts, so the icon grows from scale 0 and
            // alpha 0 to full size over 300 ms.
            ObjectAnimator objX = ObjectAnimator.ofFloat(img_delete, "scaleX", 0f, 1f);
            ObjectAnimator objY = ObjectAnimator.ofFloat(img_delete, "scaleY", 0f, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(img_delete, "alpha", 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY).with(alpha);
            set.setDuration(300);
            set.start();
        }
    }

    /**
     * Does nothing once the icon is already GONE, so repeated empty text does not restart the
     * animation.
     */
    public void hiteDelectView(final ImageView img_delete) {

        if (img_delete.getVisibility() != View.GONE) {
            ObjectAnimator objX = ObjectAnimator.ofFloat(img_delete, "scaleX", 1f, 0f);
            ObjectAnimator objY = ObjectAnimator.ofFloat(img_delete, "scaleY", 1f, 0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(img_delete, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY).with(alpha);
            set.setDuration(300);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The icon becomes GONE only after the shrink ends, so it stays clickable
                    // while fading.
                    img_delete.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The running set is kept in the tag so showDelectView can cancel it if text comes
            // back mid-animation.
            img_delete.setTag(set);
            set.start();
        }
    }

    /**
     * Caps the detail text at 500 characters and writes the current count as length/500 into
     * tv_progress.
     */
    class TextSizeTextWatcher implements TextWatcher {
        private int MAX_CONTENT_LENGTH = 500;
        int start;
        boolean isTrue;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records where the latest change began, so afterTextChanged can tell an edit at
            // offset 499 apart from others.
            this.start = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length > MAX_CONTENT_LENGTH) {
                // An edit that starts at offset 499 is kept, cut to 501 characters, and sets
                // isTrue. While isTrue holds, later overflow is cut back to 501 characters instead
                // of 500. isTrue clears once the length is 500 or less.
                if (start != MAX_CONTENT_LENGTH - 1) {
                    // s.delete inside afterTextChanged runs this watcher again, and that second
                    // pass sees the cut length and refreshes the counter.
                    s.delete((isTrue) ? MAX_CONTENT_LENGTH + 1 : MAX_CONTENT_LENGTH, s.length());
                    length = s.length();
                } else {
                    isTrue = true;
                    if (length > MAX_CONTENT_LENGTH + 1) {
                        s.delete(MAX_CONTENT_LENGTH + 1, s.length());
                        length = s.length();
                    }
                }
            } else {
                isTrue = false;
            }
            tv_progress.setText(length + "/" + MAX_CONTENT_LENGTH);
        }
    }

    class MTextWatcher implements TextWatcher {
        ImageView img_delete;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // The clear icon follows empty versus non-empty text, and the cut below keeps at most
            // 150 characters. Example: pasting to 160 characters shows the icon and trims to 150.
            if (length > 0) {
                showDelectView(img_delete);
            } else hiteDelectView(img_delete);
            if (length > 150) {
                s.delete(150, s.length());
            }

        }
    }

    /**
     * Handles the reply to both save and delete. The body must be JSON with an integer code, where
     * 0 means success; any other code, an empty body or bad JSON shows the error text.
     */
    class MCall extends HCallback.HCacheCallback {

        private String getSuccessMessage() {

            return isDelete ? getString(R.string.deleteSuccess) : getString(R.string.saveSuccess);
        }

        private String getErrorMessage() {
            return isDelete ? getString(R.string.deleteError) : getString(R.string.saveError);
        }

        @Override
        public void onError(CBase request, String cache, Throwable e) throws Exception {
            Toast.makeText(EditorDataActivity.this, getErrorMessage(), Toast.LENGTH_SHORT).show();
            hideProgressDialog();
        }

        @Override
        public void onSuccess(CBase request, HResp response, String cache) throws Exception {
            if (cache == null || cache.equals("")) {
                Toast.makeText(EditorDataActivity.this, getErrorMessage(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
                return;
            }
            try {
                JSONObject object = new JSONObject(cache);
                // getInt throws JSONException when code is missing or not a number, which falls
                // into the catch below.
                int code = object.getInt("code");
                if (code == 0) {
                    Toast.makeText(EditorDataActivity.this, getSuccessMessage(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    String json;
                    if (isEducation) {
                        // The list sent back is the one built by getEducationJson or
                        // getProfessional, so it holds the saved or deleted state.
                        json = GsonUtil.toJson(sentEdcations);
                    } else json = GsonUtil.toJson(sentExpecs);
                    intent.putExtra(JSON_DATA, json);
                    intent.putExtra(EDUCATION, isEducation);
                    // The caller gets the full updated list, so it can replace its copy instead of
                    // patching one entry.
                    setResult(RESULT_UPDATE_CODE, intent);
                    hideProgressDialog();
                    // The early return skips the hideProgressDialog at the end, which is why the
                    // dialog is dismissed just above.
                    finish();
                    return;
                } else
                    Toast.makeText(EditorDataActivity.this, getErrorMessage(), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(EditorDataActivity.this, getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            hideProgressDialog();
        }
    }

}
