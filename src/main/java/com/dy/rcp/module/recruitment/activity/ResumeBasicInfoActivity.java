/*
 * Edits the basic part of a resume: personal fields from the resume's owner info and from the
 * current user's record, which is looked up by Dysso.getUid(). The screen is opened with a
 * ResumeAndUsrEntity passed through getStartIntent, and initData fills the text fields from it.
 * Tapping a field records which field is being edited in mDialogType and opens a picker, which is
 * a gender bottom sheet, a date dialog or a RecruitmentFilterDialogHelper list. Each picker
 * callback reads mDialogType to decide which field gets the result. The save menu item validates
 * every field and then sends two requests, one for user info (gender, birthday, current city) and
 * one for the resume's owner info.
 */
package com.dy.rcp.module.recruitment.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.ResumeAndUsrEntity;
import com.dy.rcp.entity.ResumeBasicInfoEntity;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.sso.view.dialog.SelectBottomDialog;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.recruitment.data.RecruitmentFilterDialogHelper;
import com.dy.sdk.utils.recruitment.data.RecruitmentGetDataHelper;
import com.dy.sdk.utils.recruitment.data.itf.RecruitmentFilterItf;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.EditDeleteHelper;
import com.dy.sso.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cny.awf.net.http.H;

@SuppressWarnings("All")
public class ResumeBasicInfoActivity extends KxBaseActivity implements View.OnClickListener,
    RecruitmentFilterItf.OnRecruitmentFilterSelectListener {

  /**
   * Intent extra key; getStartIntent writes the Serializable entity under it and initData reads it
   * back, so both must use this same key.
   */
  private static final String KEY_RESUME = "resume";

  /**
   * Tags stored in mDialogType before a picker opens; the picker callbacks compare against them to
   * decide which field receives the chosen value.
   */
  private static final int TYPE_GENDER = 1;
  private static final int TYPE_EXPERIENCE = 2;
  private static final int TYPE_ENGLISH = 3;
  private static final int TYPE_STATUS = 4;
  private static final int TYPE_BIRTHDAY = 5;
  private static final int TYPE_GO_WORK_DATE = 6;
  private static final int TYPE_SOURCE_PLACE = 7;
  private static final int TYPE_NOW_CITY = 8;

  /**
   * Date pattern used in both directions: milliseconds to display text and display text back to
   * milliseconds. Changing it changes the stored text and the parse rule together.
   */
  private static final String FORMAT_DATE = "yyyy-MM-dd";
  /**
   * Separator for place parts. It joins province, city and district for display, and the same
   * value is used to split the text back into parts when saving or reopening the picker.
   */
  private static final String SPLIT_PLACE = "-";

  private ImageView mImgResumeName;
  private ImageView mImgResumePersonCode;

  private EditText mEtResumeName;
  private EditText mEtResumeSex;
  private EditText mEtResumeBirthday;
  private EditText mEtResumeSourcePlace;
  private EditText mEtResumeNowCity;
  private EditText mEtResumeWorkExperience;
  private EditText mEtResumeEnglish;
  private EditText mEtResumeStatus;
  private EditText mEtResumeGoworkDate;
  private EditText mEtResumePersonCode;

  private EditDeleteHelper mResumeNamehelper;


  /**
   * Entity received from the intent. It holds the resume and a map of user records keyed by uid.
   * It is kept for the whole screen because saving edits its objects in place.
   */
  private ResumeAndUsrEntity mEntity;
  /**
   * Current user's record, set only when the resume has owner info; getSex, getBirthday and
   * getNowCity all return empty text while it is null.
   */
  private NewUserData.Data.Usr mUsr;

  private LoadingDialog mLoadingDialog;
  private SelectBottomDialog mSelectDialog;
  private DateSelectDialog mDateDialog;

  /**
   * Which picker is open; it must be set before showing a dialog because the shared callbacks
   * (diologClickOk, setDateDialogData's listener, handleSelectedPlace) branch on it.
   */
  private int mDialogType;

  private RecruitmentFilterDialogHelper mRecruitmentFilterDialogHelper;

  /**
   * Gender options loaded from resources; it is rebuilt each time the gender picker opens.
   */
  private List<String> mDialogList = new ArrayList<>();

  public static Intent getStartIntent(Context context, ResumeAndUsrEntity entity) {
    Intent intent = new Intent(context, ResumeBasicInfoActivity.class);
    intent.putExtra(KEY_RESUME, entity);
    return intent;
  }

  /**
   * Order matters: initView finds the views, initListener creates mResumeNamehelper, and initData
   * (through getName) uses both.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rcp_activity_resume_basic_info);
    initView();
    initListener();
    initData();
  }

  private void initView() {
    mEtResumeName = (EditText) findViewById(R.id.etResumeName);
    mEtResumeSex = (EditText) findViewById(R.id.etResumeSex);
    mEtResumeBirthday = (EditText) findViewById(R.id.etResumeBirthday);
    mEtResumeSourcePlace = (EditText) findViewById(R.id.etResumeSourcePlace);
    mEtResumeNowCity = (EditText) findViewById(R.id.etResumeNowCity);
    mEtResumeWorkExperience = (EditText) findViewById(R.id.etResumeWorkExperience);
    mEtResumeEnglish = (EditText) findViewById(R.id.etResumeEnglish);
    mEtResumeStatus = (EditText) findViewById(R.id.etResumeStatus);
    mEtResumeGoworkDate = (EditText) findViewById(R.id.etResumeGoworkDate);
    mEtResumePersonCode = (EditText) findViewById(R.id.etResumePersonCode);

    mImgResumeName = (ImageView) findViewById(R.id.imgResumeName);
    mImgResumePersonCode = (ImageView) findViewById(R.id.imgResumePersonCode);
  }

  private void initListener() {
    mEtResumeSex.setOnClickListener(this);
    mEtResumeBirthday.setOnClickListener(this);
    mEtResumeSourcePlace.setOnClickListener(this);
    mEtResumeNowCity.setOnClickListener(this);
    mEtResumeWorkExperience.setOnClickListener(this);
    mEtResumeEnglish.setOnClickListener(this);
    mEtResumeStatus.setOnClickListener(this);
    mEtResumeGoworkDate.setOnClickListener(this);
    // The name helper is created here but only initialised later in getName, and only when the
    // name stays editable.
    mResumeNamehelper = new EditDeleteHelper(mImgResumeName, mEtResumeName);
    EditDeleteHelper  editDeleteHelper = new EditDeleteHelper(mImgResumePersonCode, mEtResumePersonCode);
    editDeleteHelper.init();
  }

  private void initData() {
    // The cast assumes the extra was written by getStartIntent; the entity is then read without a
    // null check.
    mEntity = (ResumeAndUsrEntity) getIntent().getSerializableExtra(KEY_RESUME);
    ResumeInfoEntity resume = mEntity.getResume();
    RecruitmentGetDataHelper getDataHelper = new RecruitmentGetDataHelper(this);
    mRecruitmentFilterDialogHelper = new RecruitmentFilterDialogHelper(this, getDataHelper);
    mRecruitmentFilterDialogHelper.setRecruitmentFilterSelectListener(this);
    // All field values and mSelectDialog are set only when the resume and its owner info exist.
    // Without them, the fields stay empty and mSelectDialog stays null.
    if (resume != null && resume.getOwnerInfo() != null) {
      ResumeInfoEntity.OwnerInfo ownerInfo = resume.getOwnerInfo();

      // The user record is taken from the entity's map under the logged-in uid, so other users in
      // the map are ignored.
      mUsr = mEntity.getUsr().get(Dysso.getUid());

      String workExperience = ownerInfo.getExpe() == null ? "" : ownerInfo.getExpe();
      String english = ownerInfo.getEnglish() == null ? "" : ownerInfo.getEnglish();
      String status = ownerInfo.getStatus() == null ? "" : ownerInfo.getStatus();
      // ToTime is always formatted, even when it is 0, so a missing go-work date shows as the
      // epoch date in the device time zone.
      String goworkDate = formatMilliseconds2Time(ownerInfo.getToTime(), FORMAT_DATE);
      String personCode = ownerInfo.getCode() == null ? "" : ownerInfo.getCode();

      mEtResumeName.setText(getName());
      mEtResumeSex.setText(getSex());
      mEtResumeBirthday.setText(getBirthday());
      mEtResumeSourcePlace.setText(getSourcePlace(ownerInfo));
      mEtResumeNowCity.setText(getNowCity());
      mEtResumeWorkExperience.setText(workExperience);
      mEtResumeEnglish.setText(english);
      mEtResumeStatus.setText(status);
      mEtResumeGoworkDate.setText(goworkDate);
      mEtResumePersonCode.setText(personCode);

      mSelectDialog = new SelectBottomDialog(this);
    }
  }

  /**
   * Joins the native place list with SPLIT_PLACE, e.g. [P, C, D] gives "P-C-D" and [P] gives "P";
   * a null or empty list gives "".
   */
  private String getSourcePlace(ResumeInfoEntity.OwnerInfo ownerInfo) {
    String sourcePlace;
    if (ownerInfo != null
        && ownerInfo.getNativePlace() != null
        && ownerInfo.getNativePlace().size() != 0) {
      List<String> list = ownerInfo.getNativePlace();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; Tools.isListNotNull(list) && i < list.size(); i++) {
        sb.append(list.get(i));
        if (i < list.size() - 1) {
          sb.append(SPLIT_PLACE);
        }
      }
      sourcePlace = sb.toString();
    } else {
      sourcePlace = "";
    }
    return sourcePlace;
  }

  /**
   * Builds "province-city-district" from the user's extra data, skipping empty city or district
   * parts, e.g. province P, city C, empty district gives "P-C". An empty province, or one equal to
   * the literal shown, yields "" so no location is displayed.
   */
  private String getNowCity() {
    String nowCity;
    if (mUsr == null || mUsr.getAttrs() == null || mUsr.getAttrs().getExtra() == null) {
      nowCity = "";
    } else {
      Extra extra = mUsr.getAttrs().getExtra();
      String province = extra.getProvince();
      String city = extra.getCity();
      String district = extra.getDistrict();
      if (TextUtils.isEmpty(province) || "保密".equals(province)) {
        nowCity = "";
      } else {
        nowCity = province
            + (TextUtils.isEmpty(city) ? "" : SPLIT_PLACE + city)
            + (TextUtils.isEmpty(district) ? "" : SPLIT_PLACE + district);
      }
    }
    return nowCity;
  }

  /**
   * Formats the stored birthday as yyyy-MM-dd; a stored value of 0 is replaced by the current
   * time, so an unset birthday displays as today.
   */
  private String getBirthday() {
    String birthdayStr;
    if (mUsr == null || mUsr.getAttrs() == null || mUsr.getAttrs().getExtra() == null) {
      birthdayStr = "";
    } else {
      Attrs attrs = mUsr.getAttrs();
      long birthdayLong = attrs.getExtra().getBirthday();
      if (birthdayLong == 0) {
        birthdayLong = System.currentTimeMillis();
      }
      birthdayStr = formatMilliseconds2Time(birthdayLong, FORMAT_DATE);
    }
    return birthdayStr;
  }

  /**
   * SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, here rendered in
   * the device's default time zone. Any exception leaves the result as "".
   */
  private String formatMilliseconds2Time(long time, String format) {
    String formatTime = "";
    try {
      SimpleDateFormat sdr = new SimpleDateFormat(format, Locale.CHINA);
      Calendar nowCal = Calendar.getInstance();
      TimeZone localZone = nowCal.getTimeZone();
      sdr.setTimeZone(localZone);
      formatTime = sdr.format(time);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return formatTime;
  }

  /**
   * Inverse of formatMilliseconds2Time: parses text in the local zone, so "2020-01-05" becomes
   * local midnight of that day. Unparseable or empty text returns 0, which callers treat as "no
   * date".
   */
  private long formatTime2Milliseconds(String time, String format) {
    SimpleDateFormat sdr = new SimpleDateFormat(format, Locale.CHINA);
    Calendar nowCal = Calendar.getInstance();
    TimeZone localZone = nowCal.getTimeZone();
    sdr.setTimeZone(localZone);
    Date parse = null;
    try {
      parse = sdr.parse(time);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return parse == null ? 0 : parse.getTime();
  }

  /**
   * Gender 1 maps to the male string and 0 to the female string; any other value, or a missing
   * user, attrs or basic, gives "".
   */
  private String getSex() {
    String sexStr = "";
    if (mUsr == null) {
      sexStr = "";
    } else {
      Attrs attrs = mUsr.getAttrs();
      if (attrs == null) {
        sexStr = "";
      } else {
        Attrs.Basic basic = attrs.getBasic();
        if (basic == null) {
          sexStr = "";
        } else {
          int gender = basic.getGender();
          if (gender == 1) {
            sexStr = getString(R.string.rcp_common_male);
          } else if (gender == 0) {
            sexStr = getString(R.string.rcp_common_female);
          }
        }
      }
    }
    return sexStr;
  }

  /**
   * Returns the display name and, as a side effect, sets whether the name field is editable and
   * whether its clear helper is initialised. Certification status 3 forces the certified real name
   * and disables the field. Status 1 keeps the resume name and falls back to the real name only
   * when the resume name is empty. Other statuses keep the resume name and leave the field
   * editable.
   */
  private String getName() {
    String nameStr = "";
    ResumeInfoEntity resume = mEntity.getResume();
    if (resume == null) {
      nameStr = "";
    } else {
      if (resume.getOwnerInfo() != null) {
        ResumeInfoEntity.OwnerInfo ownerInfo = resume.getOwnerInfo();
        nameStr = ownerInfo.getName() == null ? "" : ownerInfo.getName();
      }
      NewUserData.Data.Usr usr = mEntity.getUsr().get(Dysso.getUid());
      if (usr != null) {
        Attrs attrs = usr.getAttrs();
        Certification certification = attrs == null ? null : attrs.getCertification();
        if (certification != null) {
          int nameAuthStatus = certification.getStatus();
          if (nameAuthStatus == 3) {
            nameStr = certification.getRealName();
            mEtResumeName.setEnabled(false);
          } else if (nameAuthStatus == 1) {
            nameStr = TextUtils.isEmpty(nameStr) ? certification.getRealName() : nameStr;
            mResumeNamehelper.init();
            mEtResumeName.setEnabled(true);
          } else {
            mResumeNamehelper.init();
            mEtResumeName.setEnabled(true);
          }
        } else {
          // Without certification data the field's enabled state is left as laid out; only the
          // clear helper is set up.
          mResumeNamehelper.init();
        }
      }
    }
    return nameStr;
  }

  /**
   * Each branch stores its TYPE_ tag first, then opens the matching picker seeded with the field's
   * current trimmed text so the picker can preselect it.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.etResumeSex) {
      mDialogType = TYPE_GENDER;
      setSelectDialogData();
    } else if (id == R.id.etResumeBirthday) {
      mDialogType = TYPE_BIRTHDAY;
      setDateDialogData();
    } else if (id == R.id.etResumeSourcePlace) {
      mDialogType = TYPE_SOURCE_PLACE;
      String sourcePlace = mEtResumeSourcePlace.getText().toString().trim();
      showPlaceDialog(sourcePlace);
    } else if (id == R.id.etResumeNowCity) {
      mDialogType = TYPE_NOW_CITY;
      String nowCity = mEtResumeNowCity.getText().toString().trim();
      showPlaceDialog(nowCity);
    } else if (id == R.id.etResumeWorkExperience) {
      mDialogType = TYPE_EXPERIENCE;
      String selectStr = mEtResumeWorkExperience.getText().toString().trim();
      mRecruitmentFilterDialogHelper.showWorkExperienceDialog(selectStr);
    } else if (id == R.id.etResumeEnglish) {
      mDialogType = TYPE_ENGLISH;
      String selectStr = mEtResumeEnglish.getText().toString().trim();
      mRecruitmentFilterDialogHelper.showEnglishLevelDialog(selectStr);
    } else if (id == R.id.etResumeStatus) {
      mDialogType = TYPE_STATUS;
      String selectStr = mEtResumeStatus.getText().toString().trim();
      mRecruitmentFilterDialogHelper.showJobStatusDialog(selectStr);
    } else if (id == R.id.etResumeGoworkDate) {
      mDialogType = TYPE_GO_WORK_DATE;
      setDateDialogData();
    }
  }

  /**
   * Splits the current place text and maps positions 0, 1 and 2 to province, city and region,
   * leaving empty parts null. Empty text splits to [""], so all three stay null and the picker
   * opens with nothing preselected.
   */
  private void showPlaceDialog(String placeStr) {
    List<String> placeList = getProvince_City(placeStr);
    String province = null;
    String city = null;
    String region = null;
    for (int i = 0; i < placeList.size(); i++) {
      String place = placeList.get(i);
      if (!TextUtils.isEmpty(place)) {
        if (i == 0) {
          province = place;
        } else if (i == 1) {
          city = place;
        } else if (i == 2) {
          region = place;
        }
      }
    }
    mRecruitmentFilterDialogHelper.showJobPlaceDialog(province, city, region);
  }

  /**
   * Only the gender picker uses this bottom-sheet path, so only TYPE_GENDER is handled here.
   */
  private void diologClickOk(String curValue) {
    switch (mDialogType) {
      case TYPE_GENDER:
        mEtResumeSex.setText(curValue.trim());
        break;
    }
  }

  /**
   * The dialog receives a separate copy of mDialogList, preselected with the current gender text;
   * OK writes the value through diologClickOk and both buttons dismiss.
   */
  private void setSelectDialogData() {
    String selectStr = mEtResumeSex.getText().toString().trim();
    String[] strs = getResources().getStringArray(R.array.rcp_array_gender);
    mDialogList = new ArrayList<>(Arrays.asList(strs));
    List<String> cloneList = new ArrayList<>();
    cloneList.addAll(mDialogList);
    if (mSelectDialog == null) {
      mSelectDialog = new SelectBottomDialog(this);
    }
    mSelectDialog.setData(cloneList, selectStr);
    mSelectDialog.setOnItemOnClickListener(new SelectBottomDialog.OnItemOnClickListener() {
      @Override public void onClickOk(Dialog dialog, String curValue) {
        diologClickOk(curValue);
        dismissSelectDialog();
      }

      @Override public void onClickCancel(Dialog dialog) {
        dismissSelectDialog();
      }
    });

    showSelectDialog();
  }

  /**
   * A new date dialog is built on every open, starting from the field's date or, if it is empty or
   * unparseable (0), from now. Birthdays are capped at now. Go-work dates are capped at now plus
   * 100L*365 days of milliseconds (3,153,600,000,000 ms); the L suffix keeps the product in long,
   * which int arithmetic would overflow. The dialog's year is set from the first part of today's
   * yyyy-MM-dd text.
   */
  private void setDateDialogData() {

    String timeStr = "";
    if (mDialogType == TYPE_BIRTHDAY) {
      timeStr = mEtResumeBirthday.getText().toString().trim();
    } else if (mDialogType == TYPE_GO_WORK_DATE) {
      timeStr = mEtResumeGoworkDate.getText().toString().trim();
    }
    long timeLong = formatTime2Milliseconds(timeStr, FORMAT_DATE);
    timeLong = timeLong == 0 ? System.currentTimeMillis() : timeLong;
    mDateDialog = new DateSelectDialog(this);
    mDateDialog.setTime(timeLong);
    if (TYPE_BIRTHDAY == mDialogType) {
      mDateDialog.setMaxTime(System.currentTimeMillis());
    } else {
      long time = System.currentTimeMillis();
      long timeTemp = 100L * 365 * 24 * 3600 * 1000;
      time += timeTemp;
      mDateDialog.setMaxTime(time);
      String[] split = formatMilliseconds2Time(System.currentTimeMillis(), FORMAT_DATE).trim().split("-");
      if (split != null && split.length > 1) {
        mDateDialog.setYear(split[0]);
      }
    }
    mDateDialog.setOnItemOnClickListener(new DateSelectDialog.OnItemOnClickListener() {
      @Override public void onClickOk(Dialog dialog) {
        long time = mDateDialog.getTime() == 0 ? System.currentTimeMillis() : mDateDialog.getTime();
        String timeStr = formatMilliseconds2Time(time, FORMAT_DATE).trim();
        if (mDialogType == TYPE_BIRTHDAY) {
          mEtResumeBirthday.setText(timeStr);
        } else if (mDialogType == TYPE_GO_WORK_DATE) {
          // Formatting now and parsing it back truncates to today's local midnight, so picking
          // today passes and any earlier day is rejected. The early return keeps the dialog open
          // so the user can choose again.
          String currentTStr = formatMilliseconds2Time(System.currentTimeMillis(), FORMAT_DATE).trim();
          long currentMilliseconds = formatTime2Milliseconds(currentTStr, FORMAT_DATE);
          if (time < currentMilliseconds) {
            CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_work_data_format_error));
            return;
          }
          mEtResumeGoworkDate.setText(timeStr);
        }
        dismissDateDialog();
      }

      @Override public void onClickCancel(Dialog dialog) {
        dismissDateDialog();
      }
    });
    showDateDialog();
  }

  private void showDateDialog() {
    if (mDateDialog == null) {
      mDateDialog = new DateSelectDialog(this);
    }
    mDateDialog.show();
  }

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

  private void dismissDateDialog() {
    if (mDateDialog != null) {
      mDateDialog.dismiss();
    }
  }

  /**
   * Reads and trims every field and converts the dates; empty or unparseable dates become 0.
   * Gender is 1 only when the text equals the male string and 0 otherwise. Checks run in field
   * order and stop at the first failure with a toast. Person code is the only field not checked.
   * An empty go-work date parses to 0, which is below today's midnight, so it fails with the date
   * format message.
   */
  private void saveData() {

    String nameStr = mEtResumeName.getText().toString().trim();
    String genderStr = mEtResumeSex.getText().toString().trim();
    String birthdayStr = mEtResumeBirthday.getText().toString().trim();
    String sourcePlaceStr = mEtResumeSourcePlace.getText().toString().trim();
    String nowCityStr = mEtResumeNowCity.getText().toString().trim();
    String workExperienceStr = mEtResumeWorkExperience.getText().toString().trim();
    String englishStr = mEtResumeEnglish.getText().toString().trim();
    String statusStr = mEtResumeStatus.getText().toString().trim();
    String goWorkDate = mEtResumeGoworkDate.getText().toString().trim();
    String personCodeStr = mEtResumePersonCode.getText().toString().trim();
    long birthdayLong = formatTime2Milliseconds(birthdayStr, FORMAT_DATE);
    long goWorkDateLong = formatTime2Milliseconds(goWorkDate, FORMAT_DATE);
    String currentTStr = formatMilliseconds2Time(System.currentTimeMillis(), FORMAT_DATE);
    long currentMilliseconds = formatTime2Milliseconds(currentTStr, FORMAT_DATE);
    int gender;
    if (getString(R.string.rcp_common_male).equals(genderStr)) {
      gender = 1;
    } else {
      gender = 0;
    }

    if (TextUtils.isEmpty(nameStr)) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_name_null));
    } else if (TextUtils.isEmpty(genderStr)) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_gender_null));
    } else if (birthdayLong == 0) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_birthday_null));
    } else if (TextUtils.isEmpty(sourcePlaceStr)) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_source_place_null));
    } else if (TextUtils.isEmpty(nowCityStr)) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_now_city_null));
    } else if (TextUtils.isEmpty(workExperienceStr)) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_experience_null));
    } else if (TextUtils.isEmpty(englishStr)) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_english_null));
    } else if (TextUtils.isEmpty(statusStr)) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_work_status_null));
    } else if (goWorkDateLong < currentMilliseconds) {
      CToastUtil.toastShort(H.CTX, getString(R.string.rcp_resume_work_data_format_error));
    } else {
      // Two independent requests are sent; only the user-info request registers an observer, so
      // its result alone drives the saving indicator, the toast and the finish.
      updatePersonInfo(nowCityStr, birthdayLong, gender);
      updateResumeInfo(nameStr, sourcePlaceStr, workExperienceStr, englishStr, statusStr, goWorkDateLong, personCodeStr);
    }
  }

  /**
   * Writes the edited values into the existing owner info object in place, splits the source place
   * back into a list, and posts the whole owner info as JSON. It returns without sending anything
   * when the resume or its owner info is missing.
   */
  private void updateResumeInfo(String nameStr, String sourcePlaceStr, String workExperienceStr,
                                String englishStr, String statusStr, long goWorkDateLong, String personCodeStr) {
    ResumeInfoEntity resume = mEntity.getResume();
    if (resume == null || resume.getOwnerInfo() == null) {
      return;
    } else {
      ResumeInfoEntity.OwnerInfo ownerInfo = resume.getOwnerInfo();
      ownerInfo.setName(nameStr);
      ownerInfo.setEnglish(englishStr);
      ownerInfo.setStatus(statusStr);
      ownerInfo.setAvatar(ownerInfo.getAvatar());
      ownerInfo.setExpe(workExperienceStr);
      ownerInfo.setToTime(goWorkDateLong);
      ownerInfo.setCode(personCodeStr);
      ownerInfo.setNativePlace(getProvince_City(sourcePlaceStr));
      HttpDataGet<CommonBean> dataPost = RcpApiService.getApi().updateResume(
          Dysso.getToken(),
          mEntity.getResume().get_id(),
          getRequestBody("ownerInfo", GsonUtil.toJson(ownerInfo)));
      dataPost.execute();
    }
  }

  /**
   * Wraps raw JSON under one key, e.g. type "ownerInfo" and body "{...}" give {"ownerInfo":{...}}.
   * The body is inserted unquoted, so it must already be valid JSON.
   */
  private String getRequestBody(String type,String body){
    String reqBody = "{\""+type+"\":"+body+"}";
    return reqBody;
  }

  /**
   * Edits the current user's attrs in place, or fresh ones when the user or attrs are missing,
   * creating basic and extra objects as needed. It then sends them in a ResumeBasicInfoEntity.
   */
  private void updatePersonInfo(String nowCityStr, long birthdayLong, int gender) {
    ResumeBasicInfoEntity entity = new ResumeBasicInfoEntity();
    NewUserData.Data.Usr usr = mEntity.getUsr().get(Dysso.getUid());
    Attrs attrs = usr == null || usr.getAttrs() == null ? new Attrs() : usr.getAttrs();
    Attrs.Basic basic = attrs.getBasic();
    if (basic == null) {
      basic = new Attrs.Basic();
      attrs.setBasic(basic);
    }
    basic.setGender(gender);
    Extra extra = attrs.getExtra();
    if (extra == null) {
      extra = new Extra();
      attrs.setExtra(extra);
    }
    extra.setBirthday(birthdayLong);
    String[] nowCityArray = nowCityStr.split(SPLIT_PLACE);
    String provinceStr = "";
    String cityStr = "";
    String districtStr = "";
    List<String> nowCityList = new ArrayList<>(Arrays.asList(nowCityArray));
    int size;
    // Only the first three parts are used, e.g. "P-C" gives province P, city C and an empty
    // district.
    if (nowCityList.size() >= 3) {
      size = 3;
    } else {
      size = nowCityList.size();
    }
    for (int i = 0; i < size; i++) {
      String str = nowCityList.get(i);
      if (i == 0) {
        provinceStr = str;
      } else if (i == 1) {
        cityStr = str;
      } else if (i == 2) {
        districtStr = str;
      }
    }
    // Province is overwritten only when non-empty, while city and district are always set, so a
    // shorter place clears the old city or district.
    if (!TextUtils.isEmpty(provinceStr)) {
      extra.setProvince(provinceStr);
    }
    cityStr = TextUtils.isEmpty(cityStr) ? "" : cityStr;
    extra.setCity(cityStr);
    districtStr = TextUtils.isEmpty(districtStr) ? "" : districtStr;
    extra.setDistrict(districtStr);
    entity.setAttrs(attrs);
    HttpDataGet<CommonBean> dataPost = RcpApiService.getApi().updateUserInfo(Dysso.getToken(),
        GsonUtil.toJson(entity));
    dataPost.register(new ObsResumeBasicInfo());
    dataPost.execute();
  }

  /**
   * Observer for the user-info request: onBegin shows the saving dialog, onComplete hides it,
   * success toasts, returns RESULT_OK and closes the screen, and an error toasts the server
   * message while the screen stays open.
   */
  class ObsResumeBasicInfo extends ObserverAdapter<CommonBean> {

    @Override public void onNext(CommonBean commonBean) {
      super.onNext(commonBean);
      CToastUtil.toastShort(ResumeBasicInfoActivity.this, ResumeBasicInfoActivity.this.getString(R.string.rcp_common_saved));
      ResumeBasicInfoActivity.this.setResult(RESULT_OK);
      ResumeBasicInfoActivity.this.finish();
    }

    @Override public void onBegin() {
      super.onBegin();
      showLoading(getString(R.string.rcp_common_saving));
    }

    @Override public void onError(int code, String msg) {
      super.onError(code, msg);
      CToastUtil.toastShort(ResumeBasicInfoActivity.this, getString(R.string.rcp_common_save_failed_reason) + msg);
    }

    @Override public void onComplete() {
      super.onComplete();
      hideLoading();
    }
  }

  /**
   * Splits place text on SPLIT_PLACE, e.g. "P-C-D" gives [P, C, D]; an empty string gives a
   * one-element list holding "".
   */
  private List<String> getProvince_City(String source) {
    String[] temp = source.split(SPLIT_PLACE);
    List<String> sourceCity = new ArrayList<>(Arrays.asList(temp));
    return sourceCity;
  }

  /**
   * Empty or null selections are ignored. The single-choice types keep only the first item, while
   * a place selection passes the whole list on.
   */
  @Override public void onSelectFilter(List<String> list, RecruitmentFilterItf.SelectType selectType) {
    if (list != null && !list.isEmpty()) {
      switch (selectType) {
        case WORK_EXPERIENCE:
          mEtResumeWorkExperience.setText(list.get(0));
          break;
        case ENGLISH_LEVEL:
          mEtResumeEnglish.setText(list.get(0));
          break;
        case JOB_STATUS:
          mEtResumeStatus.setText(list.get(0));
          break;
        case JOB_PLACE:
          handleSelectedPlace(list);
          break;
      }
    }
  }

  /**
   * 处理选中的省市区
   */
  private void handleSelectedPlace(List<String> list) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; Tools.isListNotNull(list) && i < list.size(); i++) {
      if (getString(R.string.rcp_common_no_limit).equals(list.get(i))) {
        int index = sb.lastIndexOf(SPLIT_PLACE);
        if (index >= 0) {
          sb.delete(index, index + 1);
        }
        break;
      }
      sb.append(list.get(i));
      if (i < list.size() - 1) {
        sb.append(SPLIT_PLACE);
      }
    }
    if (mDialogType == TYPE_SOURCE_PLACE) {
      mEtResumeSourcePlace.setText(sb);
    } else if (mDialogType == TYPE_NOW_CITY) {
      mEtResumeNowCity.setText(sb);
    }
  }

  /**
   * One loading dialog is created lazily and reused; if it is already visible, only its message is
   * replaced.
   */
  private void showLoading(String text) {
    if (mLoadingDialog == null) {
      mLoadingDialog = new LoadingDialog(this, text);
    }
    if (!mLoadingDialog.isShowing()) {
      mLoadingDialog.show();
    } else {
      mLoadingDialog.setMessage(text);
    }
  }

  private void hideLoading() {
    if (mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.rcp_menu_save, menu);
    return true;
  }

  /**
   * The save item runs validation and saving; any other item falls through to the base class.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed ;
    if (item.getItemId() == R.id.save) {
      saveData();
      consumed = true;
    } else {
      consumed = super.onOptionsItemSelected(item);
    }
    return consumed ;
  }
}
