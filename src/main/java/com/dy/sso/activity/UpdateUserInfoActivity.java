/*
 * Shows the signed-in user's profile and lets the user edit it, either by opening other editor
 * screens or by posting a JSON change for sex, location, birthday or avatar to the
 * "usr/api/update" endpoint through getUpdateUser, with one observer class per field. onCreate
 * looks up the views, binds every row to onClick and then loads the cached UserInfo, and onResume
 * redraws the screen from that object each time it comes to the front. An avatar change runs
 * camera or picker, then onActivityResult, then the crop screen, then cropPhotoListener, then the
 * upload, then $upload$, and ends in AvatarObsever. Sex and location are written to the in-memory
 * user, the local database and the server. Update-status flags 0 (sex) and 1 (location) in
 * GetUserInfoBiz record whether the server accepted them, and updateUI resends while a flag is
 * false. The education, occupation and certificate rows query "sso/api/uinfo" and open either a
 * list screen or an editor screen, depending on whether the reply holds entries.
 */
package com.dy.sso.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.api.SSOAPIService;
import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.kxmodule.help.KxPhotoPreviewHelper;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.sdk.cropImage.RoundCropImageActivity;
import com.dy.sdk.listener.BottomDialogClickLister;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.JsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.utils.recruitment.data.RecruitmentFilterDialogHelper;
import com.dy.sdk.utils.recruitment.data.RecruitmentGetDataHelper;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentFilterItf;
import com.dy.sdk.view.dialog.BottomDialog;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.bean.UpdateUserInfoBean;
import com.dy.sso.bean.UserAuthInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.GetUserInfoBiz;
import com.dy.sso.util.SToastUtil;
import com.dy.sso.util.Tools;
import com.dy.sso.view.SingleHobbyFlowLayout;
import com.dy.sso.view.dialog.SelectBottomDialog;
import com.dy.ssosdk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cny.awf.net.http.H;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 更新用户信息的页面类
 */
public class UpdateUserInfoActivity extends BaseActivity implements
        View.OnClickListener, RecruitmentFilterItf.OnRecruitmentFilterSelectListener {

    /**
     * Separator used to join the location parts picked in the place dialog; getLocation splits
     * stored locations on the same "-".
     */
    private static final String SPLIT_PLACE = "-";
    protected static final String TYPE_HEAD_PICTURE = "headUrl";
    protected static final String TYPE_SEX = "sex";
    protected static final String TYPE_CERTIFICATE = "certificate";
    protected static final String TYPE_Locate = "locate";
    protected static final String TYPE_UPLOAD_PICTURE = "picture";
    /**
     * REQUESTCODE_TAKE_CAMERA is used both for the camera permission request and for the camera
     * capture result handled in onActivityResult.
     */
    private static final int REQUESTCODE_TAKE_CAMERA = 0x000001;
    /**
     * Code under which onActivityResult resolves a single photo from PhotoPicker and sends it to
     * the crop screen.
     */
    private static final int REQUESTCODE_TAKE_LOCAL = 0x000006;
    private RelativeLayout rlt_avatar, rlt_name, rlt_sign, rlt_sex,
            rlt_location, rlt_hobby;
    private RelativeLayout rlt_occ, rlt_edu;//职业教育
    private SingleHobbyFlowLayout hobbyFlowLayout;
    private SimpleDraweeView iv_head;
    private TextView tv_nickname, tv_sign, tv_sex, tv_location,tv_real_name, tv_birthday, tv_email, tv_subject;
    private SimpleDraweeView iv_realname_state;
    private Context context;
    private UserInfo userInfo;
    private DataHelper dataHelper;
    private GetUserInfoBiz mGetUserInfoBiz;
    /**
     * Hobby tags copied from the user's extra info; they are passed to AddHobbyTagActivity and
     * rendered by setMyHobbyTag.
     */
    private ArrayList<String> tagList = new ArrayList<String>();
    /**
     * Set to the camera's target file before capture, then overwritten with the cropped file path
     * in cropPhotoListener.onSuccess; AvatarObsever decodes this path to show the new avatar.
     */
    private String localCameraPath = "";
    /**
     * 1 shows "男" and 0 shows "女"; the starting value 2, or any other value, shows an empty sex
     * field and is never sent by updateUI.
     */
    private int gender = 2;
    /**
     * Raw location string in "province-city-district" form, as stored on the user and in the
     * database.
     */
    private String mChoiceDefault = "";
    private BottomDialog mBottomDialog;
    private SelectBottomDialog mSelectDialog;
    private RecruitmentFilterDialogHelper mRecruitmentFilterDialogHelper;
    private Logger mlogger = LoggerFactory.getLogger(getClass());
    /**
     * province, city and district are filled only by getLocation, and updateUI, updateLocation and
     * the location display all read them.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * URL of the current avatar; the head image shows a preview only when this is non-empty.
     */
    private String headUrl = "";
    /**
     * Birthday in milliseconds. 0 means it has not been loaded yet, so updateUI then takes it from
     * the extra info; a non-zero value picked in the date dialog is kept.
     */
    private long birthday = 0L;
    /**
     * Created on first use in showBirthdayDialog and reused afterwards.
     */
    private DateSelectDialog dateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before bindEvents attaches listeners, and initDatas must set
        // userInfo before onResume calls updateUI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        context = this;
        inintView();
        bindEvents();
        initDatas();
    }

    /**
     * Finds every row and label used later; rlt_certificate is declared further down the class but
     * is assigned here with the rest.
     */
    private void inintView() {
        rlt_avatar = (RelativeLayout) findViewById(R.id.rlt_avatar);
        rlt_name = (RelativeLayout) findViewById(R.id.rlt_name);
        rlt_sign = (RelativeLayout) findViewById(R.id.rlt_sign);
        rlt_sex = (RelativeLayout) findViewById(R.id.rlt_sex);
        rlt_location = (RelativeLayout) findViewById(R.id.rlt_location);
        rlt_hobby = (RelativeLayout) findViewById(R.id.rlt_hobby);
        rlt_occ = (RelativeLayout) findViewById(R.id.rlt_occ);
        rlt_edu = (RelativeLayout) findViewById(R.id.rlt_edu);
        rlt_certificate = (RelativeLayout) findViewById(R.id.rlt_certificate);

        iv_head = (SimpleDraweeView) findViewById(R.id.iv_head);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_location = (TextView) findViewById(R.id.tv_location);
        hobbyFlowLayout = (SingleHobbyFlowLayout) findViewById(R.id.hobby_flow_layout);

        tv_real_name = (TextView) findViewById(R.id.tv_real_name);
        iv_realname_state = (SimpleDraweeView) findViewById(R.id.iv_realname_state);

        tv_birthday=(TextView)findViewById(R.id.tv_birthday);
        tv_subject = (TextView) findViewById(R.id.tv_subject);

        tv_email=(TextView)findViewById(R.id.tv_email);

    }

    private RelativeLayout rlt_certificate ;

    /**
     * Routes every editable row, and the head image, to onClick; the real-name, birthday, subject
     * and email rows are looked up here without being kept in fields.
     */
    protected void bindEvents() {
        rlt_edu.setOnClickListener(this);
        rlt_occ.setOnClickListener(this);
        rlt_certificate.setOnClickListener(this);
        rlt_avatar.setOnClickListener(this);
        rlt_name.setOnClickListener(this);
        rlt_sign.setOnClickListener(this);
        rlt_sex.setOnClickListener(this);
        rlt_location.setOnClickListener(this);
        rlt_hobby.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        findViewById(R.id.lin_real_name).setOnClickListener(this);

        findViewById(R.id.rlt_birthday).setOnClickListener(this);
        findViewById(R.id.rlt_subject).setOnClickListener(this);
        findViewById(R.id.rlt_email).setOnClickListener(this);
    }

    /**
     * Falls back to an empty UserInfo when no user is cached, so later getters are called on an
     * object instead of null; gender is copied from it once here.
     */
    private void initDatas() {
        mBottomDialog = new BottomDialog(context);
        mSelectDialog = new SelectBottomDialog(this);

        dataHelper = DataHelper.getInstance(context);
        userInfo = Dysso.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        gender = userInfo.getGender();
        mGetUserInfoBiz = GetUserInfoBiz.getInstance(context);

        // The place dialog reports its choice back through onSelectFilter, because this activity
        // is registered as the listener.
        mRecruitmentFilterDialogHelper = new RecruitmentFilterDialogHelper(
                this, new RecruitmentGetDataHelper(this));
        mRecruitmentFilterDialogHelper
                .setRecruitmentFilterSelectListener(this);

        // Registered through a static call on RoundCropImageActivity and removed again in
        // finish(), so crop results reach cropPhotoListener while this screen is open.
        RoundCropImageActivity.setCropListener(cropPhotoListener, 100, true);
    }

    @Override
    protected void onResume() {
        // Redrawn on each resume, for example after returning from one of the editor screens that
        // onClick starts.
        super.onResume();
        updateUI();

    }

    /**
     * Sends the JSON body with the session token to the server's "usr/api/update" path and
     * registers the given observer for the reply; the sex, location, birthday and avatar edits all
     * go through here.
     */
    private void getUpdateUser(ObserverAdapter obsever, String data) {
        String url = Config.getSrvAddr() + "usr/api/update";
        HttpDataGet<String> httpData = SSOAPIService.getApi().updateUserInfoAddr(url, Dysso.getToken(), data);
        httpData.register(obsever);
        httpData.execute();
    }

    private void updateUI() {
        // When the session is not valid, the labels keep whatever they showed before.
        if (Dysso.isSessionValid()) {
            tv_nickname.setText(userInfo.getUserName());
            tv_sign.setText(userInfo.getSign() == null ? "" : userInfo.getSign());
            if (gender == 1 || gender == 0) {
                tv_sex.setText(gender == 1 ? "男" : "女");
            } else {
                tv_sex.setText("");
            }
            headUrl = userInfo.getHeadurl();
            iv_head.setImageURI("" + userInfo.getHeadurl());
            // getLocation runs only for a non-null location; for null, province, city and district
            // keep their previous values (initially empty). For example "A-B-C" yields province A,
            // city B and district C.
            mChoiceDefault = userInfo.getLocation();
            if (null != mChoiceDefault) {
                getLocation(mChoiceDefault);
            }
            // An empty province, or the literal "保密", shows an empty location. Otherwise the parts
            // are joined with spaces: "A-B" shows "A B" and "A" shows "A".
            if (province.length() > 0 && !province.equals("保密")) {
                if (!TextUtils.isEmpty(district)) {
                    tv_location.setText(province + " " + city + " " + district);
                } else {

                    if (city.length() < 1) {
                        tv_location.setText(province);
                    } else {
                        tv_location.setText(province + " " + city);
                    }
                }
            } else {
                tv_location.setText("");
            }
            // Resends sex (status 0) or location (status 1) while its flag says the last server
            // update did not succeed; the observers set these flags.
            if (!mGetUserInfoBiz.getUpdateStatus(0) && (gender == 1 || gender == 0)) {
                updateGender(gender);
            }
            if (!mGetUserInfoBiz.getUpdateStatus(1) && null != mChoiceDefault) {
                updateLocation(mChoiceDefault);
            }

            Certification certification = userInfo.getCertification();
            // The auth badge and real name are updated only when a real name exists. Statuses 1, 2
            // and 3 show a visible badge, and 0 or any other value hides it.
            if(certification!=null&&certification.getRealName()!=null){
                int status = certification.getStatus();
                switch (status) {
                    case 1://待审核
                        iv_realname_state.setImageResource(R.drawable.img_user_authing);
                        iv_realname_state.setVisibility(View.VISIBLE);
                        break;
                    case 2://失败
                        iv_realname_state.setImageResource(R.drawable.img_user_auth_fail);
                        iv_realname_state.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        iv_realname_state.setImageResource(R.drawable.img_user_auth_ok);
                        iv_realname_state.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                    default:
                        iv_realname_state.setImageResource(R.drawable.img_user_no_auth);
                        iv_realname_state.setVisibility(View.GONE);
                        break;
                }
                tv_real_name.setText(certification.getRealName());

            }


            Extra extra = userInfo.getExtraInfo();
            if(extra!=null){
                // A non-zero local birthday wins over the cached extra, so a date just picked in
                // the dialog is not replaced by the stored value on resume.
                birthday = birthday==0 ? extra.getBirthday() : birthday;
                String birthdayStr = Tools.formatMilliseconds2Time(birthday, "yyyy-MM-dd");
                tv_birthday.setText(birthdayStr);
                List<String> subjects = extra.getProfession();
                if(subjects!=null){
                    // Joins the subjects with "、" and then removes the trailing separator, so
                    // ["a","b"] becomes "a、b、" and then "a、b"; an empty list leaves an empty
                    // string.
                    StringBuilder sb = new StringBuilder();
                    for(int i =0;i<subjects.size();i++){
                        sb.append(subjects.get(i));
                        sb.append("、");
                    }
                    if(sb.length()>1){
                        sb.deleteCharAt(sb.length()-1);
                    }
                    tv_subject.setText(sb.toString());
                }
                tagList = new ArrayList<String>(extra.getHobby());
                setMyHobbyTag();
            }
            // The email label is set only for a non-empty address, so an empty one leaves the
            // label's current text.
            if(userInfo.getBasicUserInfo()!=null){
                String email = userInfo.getBasicUserInfo().getEmail();
                if(email!=null&&!"".equals(email)) {
                    tv_email.setText(email);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Releases the context and GetUserInfoBiz references and unregisters the crop listener
        // registered in initDatas.
        super.finish();
        context = null;
        mGetUserInfoBiz = null;
        RoundCropImageActivity.removeCropListener(cropPhotoListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.rlt_avatar == id) {
            updateAvatar();
        } else if(id==R.id.lin_real_name){
            Intent intent = UpdateOneInfoActivity.getIntent(this, "realName");
            startActivity(intent);
        }else if(id==R.id.rlt_birthday){
            showBirthdayDialog();
        }
        else if (R.id.rlt_name == id) {
            // A user whose role reports ORG_ADMIN 100 gets a toast instead of the nickname editor.
            if (null != userInfo.getAttrsInfo()
                    && null != userInfo.getAttrsInfo().getRole()
                    && 100 == userInfo.getAttrsInfo().getRole().getORG_ADMIN()) {
                CToastUtil.toastShort(H.CTX, "修改公司全称或简称，请联系客服");
            } else {
                startActivity(new Intent(context,
                        UpdateNickNameActivity.class));
            }
        } else if (R.id.rlt_sign == id) {
            startActivity(new Intent(context, UpdateSignActivity.class));
        } else if (R.id.rlt_sex == id) {
            showUpdateSexDialog();
        } else if (R.id.rlt_location == id) {
            // The shown location is space-separated text, such as "A B C", which showPlaceDialog
            // splits to preselect the dialog.
            String nowCity = tv_location.getText().toString().trim();
            showPlaceDialog(nowCity);
        } else if (R.id.rlt_hobby == id) {
            Intent intent = new Intent(context, AddHobbyTagActivity.class);
            intent.putExtra("tag", tagList);
            startActivity(intent);
        } else if (R.id.iv_head == id) {
            // 预览图片
            if (headUrl != null && !headUrl.equals("")) {
                KxPhotoPreviewHelper.previewPhotos(this, 0, new String[]{headUrl});
            }
        } else if (id == R.id.rlt_edu) {
            // Education and occupation share loadData; the flag decides the query key and the
            // screen opened afterwards.
            loadData(true);
        } else if (id == R.id.rlt_occ) {
            loadData(false);
        }else if (id == R.id.rlt_certificate) {
            loadCertificate();
        }else if(id==R.id.rlt_subject){
            Intent intent = UpdateSubjectActivity.getIntent(this);
            startActivity(intent);
        }else if(id==R.id.rlt_email){
            Intent intent = UpdateOneInfoActivity.getIntent(this, "email");
            startActivity(intent);
        }
    }


    /**
     * Uses the first three space-separated pieces as province, city and district by their
     * position; empty pieces are skipped but still use up a position. "A B" gives province A, city
     * B and district null, and empty text gives three nulls.
     */
    private void showPlaceDialog(String place) {
        List<String> cityList = getProvince_City(place);
        String provinceStr = null, cityStr = null, districtStr = null;
        for (int i = 0; i < cityList.size(); i++) {
            String city = cityList.get(i);
            if (TextUtils.isEmpty(city)) {
                continue;
            }
            if (i == 0) {
                provinceStr = city;
            } else if (i == 1) {
                cityStr = city;
            } else if (i == 2) {
                districtStr = city;
            }
        }
        // 获取地区名称
        mRecruitmentFilterDialogHelper.showJobPlaceDialog(provinceStr, cityStr,
                districtStr);
    }

    /**
     * Splits on single spaces into a modifiable list; an empty source yields a one-element list
     * holding an empty string.
     */
    private List<String> getProvince_City(String sourcePlace) {
        String temp[] = sourcePlace.split(" ");
        List<String> sourceCity = new ArrayList<String>(Arrays.asList(temp));
        return sourceCity;
    }

    private void showBirthdayDialog() {
        // On first use the dialog starts at the current birthday and cannot go past now; on later
        // calls only its start time is reset to the current birthday.
        if(dateDialog == null){
            dateDialog = new DateSelectDialog(this);
            dateDialog.setTime(birthday);
            dateDialog.setMaxTime(System.currentTimeMillis());

            dateDialog.setOnItemOnClickListener(new DateSelectDialog.OnItemOnClickListener() {
                @Override
                public void onClickOk(Dialog dialog) {
                    // The dialog's year, month and day are joined with "-" and parsed with the
                    // pattern yyyy-MM-dd to get milliseconds.
                    String str = dateDialog.getYear()+"-"+dateDialog.getMonth()+"-"+dateDialog.getDay();
                    long newBirthday = Tools.formatTime2Milliseconds(str, "yyyy-MM-dd");

                    dateDialog.dismiss();
                    tv_birthday.setText(str);
                    // A request is sent only when the date changed. The field is set first because
                    // BirthdayObsever saves the field's value locally once the server replies with
                    // code 0.
                    if (newBirthday != birthday) {
                        birthday = newBirthday;
                        updateUserBirthday(newBirthday);
                    }
                }

                @Override
                public void onClickCancel(Dialog dialog) {
                    dateDialog.dismiss();
                }
            });
        }else{
            dateDialog.setTime(birthday);
        }
        // The same method toggles the dialog: it dismisses it if showing, otherwise shows it.
        if(dateDialog.isShowing()){
            dateDialog.dismiss();
        }else{
            dateDialog.show();
        }
    }
    /**
     * Shows a loading message, then sends an Attrs holding only the extra info, which is the
     * cached extra when one exists (so its other fields go along) or a new one, with the birthday
     * set on it.
     */
    private void updateUserBirthday(final long birthday) {
        mlogger.info("birthday = "+birthday);
        initLoading("更新中，请稍后...");
        try {

            SsoUpdateInfo data = new SsoUpdateInfo();
            Attrs attrs = new Attrs();
            Extra extra = null;
            if (Dysso.getUserInfo() != null && Dysso.getUserInfo().getExtraInfo() != null) {
                extra = Dysso.getUserInfo().getExtraInfo();
            } else {
                extra = new Extra();
            }
            extra.setBirthday(birthday);
            attrs.setExtra(extra);
            data.setAttrs(attrs);
            String userInfoJsonStr = GsonUtil.toJson(data);
            getUpdateUser(new BirthdayObsever(), userInfoJsonStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectFilter(List<String> selectDatas,
                               RecruitmentFilterItf.SelectType selectType) {
        // Only the JOB_PLACE selection is handled. The chosen names are joined with "-"; on "不限",
        // the trailing "-" is removed and the loop stops. ["A","B","C"] gives "A-B-C", and
        // ["A","不限"] gives "A-" and then "A".
        switch (selectType) {
            case JOB_PLACE:
                StringBuilder place = new StringBuilder();
                // A null or empty selection leaves place empty, so updateLocation receives "" and
                // getLocation sets province to "" and city and district to "".
                for (int i = 0; Tools.isListNotNull(selectDatas) && i < selectDatas.size(); i++) {
                    if ("不限".equals(selectDatas.get(i))) {
                        // 去除最后一个"-"
                        int lastIndex = place.lastIndexOf(SPLIT_PLACE);
                        place.delete(lastIndex, lastIndex + 1);
                        break;
                    }
                    place.append(selectDatas.get(i));
                    if (i < selectDatas.size() - 1) {
                        place.append(SPLIT_PLACE);
                    }
                }
                mChoiceDefault = place.toString();
                if (null != mChoiceDefault) {
                    updateLocation(mChoiceDefault);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called after the server accepts a birthday. It sets the birthday on the cached attrs' extra,
     * stores that extra back on the user and writes the whole attrs object as JSON into the
     * "attrs" column for the current uid. Any failure, such as missing user info or attrs, is
     * caught and shown as an upload-failed toast.
     */
    private void updateLocalBirthday(long birthday){
        try{
            Attrs attrObj = Dysso.getUserInfo().getAttrsInfo();
            Extra extra = attrObj.getExtra();
            extra.setBirthday(birthday);

            Dysso.getUserInfo().setExtraInfo(extra);
            DataHelper dataHelper = DataHelper.getInstance(H.CTX);
            String attrsJson = GsonUtil.toJson(attrObj);
            dataHelper.updateColumn("attrs", attrsJson, Dysso.getUid());
        }catch (Exception e){
            e.printStackTrace();
            CToastUtil.toastShort(H.CTX, getString(R.string.toast_uploadinfo_fail_text));
        }
    }

    /**
     * 处理资格证书
     */
    private void loadCertificate(){
        // The teaching theme asks for "archiveCert" and the other theme for "experienceCert"; the
        // key goes as the select parameter of the "sso/api/uinfo" query.
        String select;
        if (ThemeUtil.isTeach(this)) {
            select = "archiveCert";
        }else{
            select = "experienceCert";
        }
        // The loading message is dismissed by CertificateObserver.onComplete or by
        // updateCertificate.
        initLoading(getString(R.string.loadingWait));
        String url = Config.getSrvAddr() + "sso/api/uinfo";
        HttpDataGet<String> httpData = SSOAPIService.getApi().getPersonCertificateUrl(url, select, Dysso.getToken());
        httpData.register(new CertificateObserver());
        httpData.execute();
    }

    /**
     * Reads the certificate query reply. With code 0, missing user or attrs, or an empty
     * certification list in the theme's archive or experience, opens CertificateUploadActivity;
     * otherwise it opens CertificateListActivity with the raw JSON. A non-zero code only toasts.
     * An empty reply or a parse failure toasts and also finishes this screen.
     */
    private void updateCertificate(String json){

        if(json!=null&&!json.equals("")){
            try{
                UserAuthInfo entity = GsonUtil.fromJson(json,UserAuthInfo.class);
                if(entity.getCode()==0){
                    if(entity.getData()==null){
                        ToastAndHide(getString(R.string.loadDataError));
                        return;
                    }
                    if(entity.getData().getUsr()==null || entity.getData().getUsr().getAttrs()==null){
                        startActivity(CertificateUploadActivity.getJumpIntent(this));
                        dismissLoading();
                        return;
                    }
                    UserAuthInfo.Attrs attrs = entity.getData().getUsr().getAttrs();
                    UpdateUserInfoBean.ArchiveEntity archive;
                    if (ThemeUtil.isTeach(this)) {
                        archive =  attrs.getArchive();
                    }else{
                        archive =  attrs.getExperience();
                    }

                    // The teaching theme reads the archive block and the other theme reads the
                    // experience block; both have the same entity type.
                    if(archive==null||archive.getCertification()==null|| archive.getCertification().isEmpty()){
                        startActivity(CertificateUploadActivity.getJumpIntent(this));
                    }else{
                        startActivity(CertificateListActivity.getJumpIntent(this, json));
                    }

                }else{
                    SToastUtil.toastShort(getString(R.string.loadDataError));
                    dismissLoading();
                }
            }catch (Exception e){
                e.printStackTrace();
                SToastUtil.toastShort(getString(R.string.loadDataError));
                dismissLoading();
                finish();
            }finally {
                dismissLoading();
            }
        }else{
            SToastUtil.toastShort(getString(R.string.loadDataError));
            dismissLoading();
            finish();
        }
    }

    /**
     * Picks one of four query keys: archiveEduc or archiveExpec under the teaching theme,
     * experienceEduc or experienceExpec otherwise. It then queries "sso/api/uinfo" and hands the
     * reply to ExperienceObs with the same flag.
     */
    private void loadData(boolean isEducation){
        String select;
        if (ThemeUtil.isTeach(this)) {
            if(isEducation){
                select = "archiveEduc";
            }else{
                select = "archiveExpec";
            }
        }else{
            if(isEducation){
                select = "experienceEduc";
            }else{
                select = "experienceExpec";
            }
        }

        initLoading(getString(R.string.loadingWait));
        String url = Config.getSrvAddr() + "sso/api/uinfo";
        HttpDataGet<String> httpData = SSOAPIService.getApi().getPersonCertificateUrl(url, select, Dysso.getToken());
        httpData.register(new ExperienceObs(isEducation));
        httpData.execute();
    }

    /**
     * Shows a short toast and hides the loading message; the parsing methods use it on bad
     * replies.
     */
    private void ToastAndHide(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        dismissLoading();
    }

    /**
     * Turns the uinfo reply into navigation. An empty body, a non-zero code or missing data only
     * toasts. Missing user or attrs, or an empty list, opens EditorDataActivity to add the first
     * entry, and a non-empty list opens ExperienceListActivity with the raw reply. For example,
     * teaching theme with isEducation false checks archive.expec.
     */
    private void parseData(String result,boolean isEducation){
        try {
            if(result==null || result.equals("")){
                ToastAndHide(getString(R.string.loadDataError));
                return;
            }

            UserAuthInfo entity = GsonUtil.fromJson(result, UserAuthInfo.class);
            if(entity==null || entity.getCode()!=0){
                ToastAndHide(getString(R.string.loadDataError));
                return;
            }

            if(entity.getData()==null){
                ToastAndHide(getString(R.string.loadDataError));
                return;
            }

            if(entity.getData().getUsr()==null || entity.getData().getUsr().getAttrs()==null){
                startActivity(EditorDataActivity.getJumpIntent(this, isEducation));
                return;
            }

            UserAuthInfo.Attrs attrs = entity.getData().getUsr().getAttrs();
            if (ThemeUtil.isTeach(this)) {
                if(isEducation){
                    if(attrs.getArchive()==null || attrs.getArchive().getEducation()==null || attrs.getArchive().getEducation().isEmpty()){
                        startActivity(EditorDataActivity.getJumpIntent(this, isEducation));
                    }else{
                        startActivity(ExperienceListActivity.getJumpIntent(this,result, isEducation));
                    }
                }else{
                    if(attrs.getArchive()==null || attrs.getArchive().getExpec()==null || attrs.getArchive().getExpec().isEmpty()){
                        startActivity(EditorDataActivity.getJumpIntent(this, isEducation));
                    }else{
                        startActivity(ExperienceListActivity.getJumpIntent(this,result, isEducation));
                    }
                }
            }else{
                if(isEducation){
                    if(attrs.getExperience()==null || attrs.getExperience().getEducation()==null || attrs.getExperience().getEducation().isEmpty()){
                        startActivity(EditorDataActivity.getJumpIntent(this, isEducation));
                    }else{
                        startActivity(ExperienceListActivity.getJumpIntent(this,result, isEducation));
                    }
                }else{
                    if(attrs.getExperience()==null || attrs.getExperience().getExpec()==null || attrs.getExperience().getExpec().isEmpty()){
                        startActivity(EditorDataActivity.getJumpIntent(this, isEducation));
                    }else{
                        startActivity(ExperienceListActivity.getJumpIntent(this,result, isEducation));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastAndHide(getString(R.string.loadDataError));
        } finally {
            // Runs on every path out of the try, including the early returns, so the loading
            // message is hidden even when a screen was started.
            dismissLoading();
        }
    }



    /**
     * Receives the crop result. On success it stores the cropped path and uploads it if the path
     * is non-empty; on cancel it reopens the photo picker with a null theme.
     */
    RoundCropImageActivity.CropPhotoListener cropPhotoListener = new RoundCropImageActivity.CropPhotoListener() {

        @Override
        public void onSuccess(String srcPath, String path) {
            mlogger.info("裁剪图片成功返回地址--" + path);
            localCameraPath = path;
            if (path != null && path.length() > 0) {
                initLoading("上传头像中");
                initLoading("更新中，请稍后...");
                uploadUserAvatar(path);
            }
        }

        @Override
        public void onCancel() {
            PhotoPicker.startPhotoPicker(UpdateUserInfoActivity.this, null);
        }
    };

    /**
     * Without the camera permission it requests it under REQUESTCODE_TAKE_CAMERA and returns
     * without opening the camera.
     */
    public void selectImageFromCamera() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.CAMERA},
                    REQUESTCODE_TAKE_CAMERA);
            return;
        }

        try {
            // 获取sd卡存储路径，获取tempfile路径
            File saveFile = new File(Environment.getExternalStorageDirectory(),
                    "kuxiao/");
            if (!saveFile.exists()) {
                saveFile.mkdir();
            }
            localCameraPath = saveFile.getAbsolutePath() + "/"+System.currentTimeMillis()+".png";
            mlogger.info("selectImageFromCamera---" + localCameraPath);
            File file = new File(localCameraPath);
            // 调用系统相机
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri ;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                String authority = getPackageName() + "_download_path";
                imageUri = FileProvider.getUriForFile(context, authority,file);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                imageUri = Uri.fromFile(file);
            }
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            // The camera writes to localCameraPath, and onActivityResult reads that field under
            // the same request code.
            startActivityForResult(openCameraIntent, REQUESTCODE_TAKE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Both sources lead to the crop screen, which is
        // started with startActivity, so its result comes back through cropPhotoListener rather
        // than here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_TAKE_CAMERA:
                    startCropImgActivity(localCameraPath);
                    break;
                case REQUESTCODE_TAKE_LOCAL:
                    if (data != null) {
                        Photo photo = PhotoPicker.resolveSinglePhotoPicker(
                                requestCode, resultCode, data);
                        if (photo != null) {
                            startCropImgActivity(photo.getDataPath());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens RoundCropImageActivity on the given file; start failures are only printed.
     */
    private void startCropImgActivity(String path) {
        try {
            Intent cropIntent = RoundCropImageActivity.getIntent(this, path);
            startActivity(cropIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateSexDialog() {
        // The dialog preselects the text now shown, so an empty sex preselects nothing matching.
        String selectStr = tv_sex.getText().toString().trim();
        String array[] = {"男", "女"};
        List<String> cloneList = new ArrayList<String>(Arrays.asList(array));
        mSelectDialog.setData(cloneList, selectStr);

        mSelectDialog
                .setOnItemOnClickListener(new SelectBottomDialog.OnItemOnClickListener() {
                    // "男" maps to 1 and any other choice maps to 0; updateSex sends a change only
                    // when the new value differs from the field.
                    private int newGender;

                    @Override
                    public void onClickOk(Dialog dialog, String curValue) {
                        if ("男".equals(curValue)) {
                            newGender = 1;
                        } else {
                            newGender = 0;
                        }
                        updateSex();
                        dismissSelectDialog();
                    }

                    @Override
                    public void onClickCancel(Dialog dialog) {
                        dismissSelectDialog();
                    }

                    private void updateSex() {
                        if (newGender != gender) {
                            gender = newGender;
                            updateGender(gender);
                        }
                    }
                });
        showSelectDialog();
    }

    /**
     * Recreates the dialog if it is null before showing it.
     */
    private void showSelectDialog() {
        if (mSelectDialog == null) {
            mSelectDialog = new SelectBottomDialog(this);
        }
        mSelectDialog.show();
    }

    private void dismissSelectDialog() {
        if (mSelectDialog != null) {
            mSelectDialog.dismiss();
        }
    }

    /**
     * Sends an Attrs holding only basic.gender. The label, the in-memory user and the "gender"
     * database column are updated before the request, so the screen shows the new value even if
     * the server rejects it. A local failure clears status flag 0 so that updateUI retries.
     */
    private void updateGender(final int gender) {
        SsoUpdateInfo data = new SsoUpdateInfo();
        Attrs attrs = new Attrs();
        Attrs.Basic basic = new Attrs.Basic();
        basic.setGender(gender);
        attrs.setBasic(basic);
        data.setAttrs(attrs);
        Gson gson = new Gson();
        String userInfoJsonStr = gson.toJson(data);
        try {
            tv_sex.setText(gender == 1 ? "男" : "女");
            userInfo.setGender(gender);
            dataHelper.updateIntColumn("gender", gender, Dysso.getUid());
            // 提交性别修改
            getUpdateUser(new GenderObserver(), userInfoJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            mGetUserInfoBiz.saveUpdateStatus(0, false);
        }
    }

    // 更新头像
    private void updateAvatar() {
        // Top button takes a photo, the center button picks one from the album and the bottom
        // button only closes the dialog.
        mBottomDialog.show("拍照", "从相册选择照片", "取消", R.color.font_grey,
                R.color.font_grey, new BottomDialogClickLister() {
                    @Override
                    public void onClickTop() {
                        mBottomDialog.dismiss();
                        selectImageFromCamera();
                    }

                    @Override
                    public void onClickCenter() {
                        mBottomDialog.dismiss();

                        // The picker is set to return a single photo, without its own camera
                        // button, and with content type 2.
                        BaseTheme theme = new BlueTheme();
                        theme.setIsCanTakePhoto(false);
                        theme.setContentType(2);
                        theme.setIsPickSinglePhoto(true);
                        theme.setSinglePhotoStartActivityName(null);
                        PhotoPicker.startPhotoPicker(
                                UpdateUserInfoActivity.this, theme);
                    }

                    @Override
                    public void onClickBottom() {
                        mBottomDialog.dismiss();
                    }
                });
    }

    private void uploadUserAvatar(String path) {
        // The upload URL is built from the token and the cropped file path is sent; the "upload"
        // string here is the same one named by the @Mark on $upload$.
        D.upload(Config.getUpLoadFile(Dysso.getToken()), path, "upload", null);
    }

    /**
     * Runs on the main thread as the annotation selects. On success it reads the new URL from the
     * reply's "data" key, shows it and sends an Attrs holding only basic.avatar, with
     * AvatarObsever handling the reply. On error it hides the loading message and toasts the info
     * text; other statuses are ignored.
     */
    @Mark("upload")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $upload$(Info info) {
        switch (info.getStatus()) {
            case Info.STATUS_SUCCESS:
                // 上传成功
                // 调用接口修改用户数据
                headUrl = getPhotoUrl(info.getData());
                iv_head.setImageURI("" + headUrl);
                SsoUpdateInfo data = new SsoUpdateInfo();
                Attrs attrs = new Attrs();
                // 设置图片
                Attrs.Basic basic = new Attrs.Basic();
                basic.setAvatar(headUrl);
                attrs.setBasic(basic);
                data.setAttrs(attrs);
                Gson gson = new Gson();
                String userInfoJsonStr = gson.toJson(data);
                getUpdateUser(new AvatarObsever(), userInfoJsonStr);
                break;
            case Info.STATUS_ERROR:
                // 上传失败
                dismissLoading();
                CToastUtil.toastLong(H.CTX, info.getInfo());
                break;
            default:
                break;
        }
    }

    /**
     * Extracts the "data" value of the upload reply and casts it to String as the avatar URL.
     */
    private String getPhotoUrl(String data) {
        String photoUrl = (String) JsonUtil.getInstance().getObject(data,
                "data");
        return photoUrl;
    }

    /**
     * Sends a local broadcast "SSO_USER_INFO" carrying the new avatar URL and the uid, so
     * receivers in the same process can refresh the avatar.
     */
    public void updateAvatarToIM(String path) {
        Intent mIntent = new Intent("SSO_USER_INFO");
        mIntent.putExtra("avatar", path);
        mIntent.putExtra("uid", Dysso.getUid());
        LocalBroadcastManager.getInstance(H.CTX).sendBroadcast(mIntent);
    }

    /**
     * Parses the location into the three fields, sends them in the extra info, which is the cached
     * extra or a new one, with missing parts sent as "", and shows them space-separated. "A-B-C"
     * shows "A B C". The raw string goes to the user object and the "location" column before the
     * server call, and a local failure clears status flag 1.
     */
    private void updateLocation(String loc) {

        getLocation(loc);

        SsoUpdateInfo data = new SsoUpdateInfo();
        Attrs attrs = new Attrs();
        Extra e = null;
        if (Dysso.getUserInfo() != null && Dysso.getUserInfo().getExtraInfo() != null) {
            e = Dysso.getUserInfo().getExtraInfo();
        } else {
            e = new Extra();
        }
        // The current birthday field is also written into the extra, so the location request
        // carries it alongside the place.
        e.setBirthday(birthday);
        e.setProvince(TextUtils.isEmpty(province) ? "" : province);
        e.setCity(TextUtils.isEmpty(city) ? "" : city);
        e.setDistrict(TextUtils.isEmpty(district) ? "" : district);

        attrs.setExtra(e);
        data.setAttrs(attrs);
        Gson gson = new Gson();
        String userInfoJsonStr = gson.toJson(data);
        try {
            StringBuilder sb = new StringBuilder(province);
            if (!TextUtils.isEmpty(province)) {
                if (!TextUtils.isEmpty(city)) {
                    sb.append(" ").append(city);
                }
            }
            if (!TextUtils.isEmpty(city)) {
                if (!TextUtils.isEmpty(district)) {
                    sb.append(" ").append(district);
                }

            }
            tv_location.setText(sb.toString());
            userInfo.setLocation(loc);
            dataHelper.updateColumn("location", loc, Dysso.getUid());
            // 提交地区修改
            getUpdateUser(new LocationObsever(), userInfoJsonStr);
        } catch (Exception e1) {
            e1.printStackTrace();
            mGetUserInfoBiz.saveUpdateStatus(1, false);
        }
    }

    /**
     * Splits on "-". Input that is only separators, such as "-", gives an empty array and clears
     * all three fields. One part sets only the province, two parts set province and city, and a
     * fourth part or more is ignored.
     */
    private void getLocation(String loc) {
        String temp[] = loc.split("-");
        if (temp == null || temp.length == 0) {
            province = "";
            city = "";
            district = "";
            return;
        }
        if (temp.length == 2) {
            province = temp[0];
            city = temp[1];
            district = "";
        } else if (temp.length >= 3) {
            province = temp[0];
            city = temp[1];
            district = temp[2];
        } else {
            province = temp[0];
            city = "";
            district = "";
        }
    }

    /**
     * Shows at most two tags: the first tag, then "..." when there is more than one. [a,b,c] gives
     * "a" and "...", and an empty list hides the layout.
     */
    private void setMyHobbyTag() {
        hobbyFlowLayout.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            if (i > 1) {
                break;
            }
            TextView tagButton = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.show_tag_content, hobbyFlowLayout, false);
            if (i == 1) {
                tagButton.setText("...");
            } else {
                tagButton.setText(tagList.get(i));
            }
            hobbyFlowLayout.addView(tagButton);
        }
        if (tagList.size() == 0) {
            hobbyFlowLayout.setVisibility(View.GONE);
        } else {
            hobbyFlowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A reply with code 0 marks location status 1 as saved. An unparsable reply or a request error
     * marks it unsaved, and any other code leaves the flag as it was.
     */
    class LocationObsever extends ObserverAdapter<String> {

        @Override
        public void onComplete() {
            dismissLoading();
        }

        @Override
        public void onNext(String value) {
            super.onNext(value);
            try {
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // 修改成功
                    GetUserInfoBiz.getInstance(H.CTX).saveUpdateStatus(1, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GetUserInfoBiz.getInstance(H.CTX).saveUpdateStatus(1, false);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            GetUserInfoBiz.getInstance(H.CTX).saveUpdateStatus(1, false);
        }
    }

    /**
     * On code 0 it toasts, shows the cropped file from localCameraPath, stores headUrl on the
     * user, broadcasts it and writes the "head" column. Any other code or a parse failure toasts
     * an upload error.
     */
    class AvatarObsever extends ObserverAdapter<String> {

        @Override
        public void onComplete() {
            dismissLoading();
        }

        @Override
        public void onNext(String value) {
            super.onNext(value);
            try {
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    String content = "更换头像成功";
                    CToastUtil.toastShort(context, content);

                    // 成功,更新本地缓存
                    Bitmap bitmap = BitmapFactory.decodeFile(localCameraPath);
                    iv_head.setImageBitmap(bitmap);
                    userInfo.setHeadurl(headUrl);
                    // 通知IM更新头像
                    updateAvatarToIM(headUrl);
                    // 修改数据库
                    dataHelper.updateColumn("head", headUrl,
                            Dysso.getUid());
                } else {
                    mlogger.info("updateAvatarCallback  code not 0" + value);
                    CToastUtil.toastShort(context,
                            getString(R.string.upload_avatar_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mlogger.info("updateAvatarCallback Exception" + value);
                CToastUtil.toastShort(context,
                        getString(R.string.upload_avatar_error));
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(context, msg);
        }
    }

    /**
     * Same flag handling as LocationObsever, but for gender status 0; a parse failure is also
     * logged with the raw reply.
     */
    class GenderObserver extends ObserverAdapter<String> {

        @Override
        public void onComplete() {
            dismissLoading();
        }

        @Override
        public void onNext(String value) {
            super.onNext(value);
            try {
                JSONObject jsonObject = new JSONObject(value);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // 修改成功
                    GetUserInfoBiz.getInstance(H.CTX).saveUpdateStatus(0, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mlogger.info("修改性别失败 Exception" + value);
                GetUserInfoBiz.getInstance(H.CTX).saveUpdateStatus(0, false);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            GetUserInfoBiz.getInstance(H.CTX).saveUpdateStatus(0, false);
        }
    }

    /**
     * Carries the education flag from loadData to parseData.
     */
    class ExperienceObs extends ObserverAdapter<String> {
        boolean isEdu = false;
        public ExperienceObs(boolean isEdu) {
            this.isEdu = isEdu;
        }

        @Override
        public void onComplete() {
            dismissLoading();
        }

        @Override
        public void onNext(String value) {
            super.onNext(value);
            parseData(value,isEdu);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(context, msg);
        }
    }

    /**
     * Passes the certificate reply to updateCertificate and toasts request errors.
     */
    class CertificateObserver extends ObserverAdapter<String> {

        @Override
        public void onComplete() {
            dismissLoading();
        }

        @Override
        public void onNext(String value) {
            super.onNext(value);
            updateCertificate(value);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(context, msg);
        }
    }

    /**
     * Code 0 saves the birthday locally. Code 301 asks the user to log in and closes the screen.
     * Any other code toasts the server's "msg", or the default failure text when it is empty. An
     * empty reply also shows the default text.
     */
    class BirthdayObsever extends ObserverAdapter<String>{
        @Override
        public void onComplete() {
            dismissLoading();
        }

        @Override
        public void onNext(String value) {
            super.onNext(value);
            if(value != null && !"".equals(value)){
                try{
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.getInt("code");
                    if(code == 0){
                        // The field read here holds the same value that was sent, because
                        // onClickOk assigns it before calling updateUserBirthday.
                        updateLocalBirthday(birthday);
                        dismissLoading();
                    }else if(code == 301){
                        dismissLoading();
                        CToastUtil.toastShort(H.CTX, "登录后再编辑吧");
                        finish();
                    }else{
                        dismissLoading();
                        String msg = jsonObject.optString("msg");
                        CToastUtil.toastLong(H.CTX, msg==null||"".equals(msg) ? getString(R.string.toast_uploadinfo_fail_text) : msg);
                    }
                }catch (Exception e){
                    dismissLoading();
                    e.printStackTrace();
                    mlogger.error(e.toString());
                }
            }else{
                dismissLoading();
                CToastUtil.toastLong(H.CTX, getString(R.string.toast_uploadinfo_fail_text));
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toastShort(context, msg);
        }
    }

}
