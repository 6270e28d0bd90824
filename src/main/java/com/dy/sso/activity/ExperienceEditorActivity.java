/*
 * Lets the user add, edit or delete one resume experience entry of four kinds (education, job,
 * training, internship), chosen by an int type in the launching Intent. onCreate reads the type,
 * the optional existing entry and the resume id from the extras. It then reshapes one shared form
 * of eight text fields to that type and fills the form when an entry was passed. Date fields open
 * a month-only dialog, and some fields open a picker fragment whose choice comes back through
 * getSelectValue. Save and delete check the form, build a request bean and hand it to
 * ResumeDeleteUpdateHelper, whose listeners set an OK result with an actionType extra and finish.
 */
package com.dy.sso.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.bean.ResumeDeleteBean;
import com.dy.sso.resume.FragmentResumeCondition;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.EditDeleteHelper;
import com.dy.sso.util.ResumeDeleteUpdateHelper;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, date dialog, text watcher and picker callback, so each callback has to
 * tell from the view id, the stored flag or the picker label which field fired it.
 */
public class ExperienceEditorActivity extends BaseFragmentActivity implements View.OnClickListener, DateSelectDialog.OnItemOnClickListener, TextWatcher, FragmentResumeCondition.SelectValueInterface, FragmentResumeCondition.CancelSelectInterface {
    /**
     * Extra keys shared by both intent builders and remoteData; writers and reader must use the
     * same keys.
     */
    private static final String VALUE_TYPE = "type";
    private static final String VALUE_OBJ = "obj";
    private static final String VALUE_ID = "resumeId";
    //保存
    private TextView tvSave;
    /**
     * Required-field markers; initViewData hides some of them per type to mark a field optional.
     */
    private View star1, star2, star3, star4, star7, star5, star8, star9;
    private View line4, line7;
    private Button btDel;
    private ImageView imgDel3, imgDel4, imgDel5, imgDel7, imgDel8, imgBack;
    /**
     * Row containers for the type-dependent fields; only rows 5, 7 and 8 are ever hidden, never
     * rows 3 and 4.
     */
    private View layoutL3, layoutL4, layoutL5, layoutL7, layoutL8;
    private EditDeleteHelper ed3Helper, ed4Helper, ed5Helper, ed7Helper, ed8Helper;
    private TextView numberCount;
    /**
     * ed1 and ed2 hold the start and end month as yyyy-MM text, ed3 to ed8 change meaning by type,
     * and ed6 is the long description, counted up to 200 characters.
     */
    private EditText ed1, ed2, ed3, ed4, ed5, ed6, ed7, ed8;
    private TextView tvTitle;
    /**
     * Entry type read from the intent, -1 when the extra is absent; every type branch compares it
     * against the ExperienceActivity constants.
     */
    private int mType;
    /**
     * Existing entry in edit mode, null in add mode; whether it is set decides the delete button,
     * the prefill, and update versus add on save.
     */
    private Object mObj;
    private String mResumeId;
    private ResumeDeleteUpdateHelper mHelper;
    /**
     * Records which date field opened the shared dialog, so onClickOk writes the picked month into
     * that field.
     */
    private boolean isClickEd1;
	/**
	 * One dialog shared by both date fields, created lazily by newSelectDialog.
	 */
	DateSelectDialog mSelectDialog;
    private Date mDate;
    /**
     * Shared by formatTime and parseTime and created on first use of either; both also reuse the
     * single mDate instance.
     */
    private SimpleDateFormat mFormat;
    /**
     * Picker fragment created with the activity and added to the fragmentContent frame in
     * onCreate.
     */
    private FragmentResumeCondition<BeanSelectKeyValue> fragment=new FragmentResumeCondition<>();
    /**
     * Last category list picked, handed back to the picker as its current selection; null until a
     * category has been picked in this screen.
     */
    private List<String> professionList;
    private ScrollView scrollView;
    private FrameLayout frameFragmentLayout;

    /**
     * 用于"修改"经历
     *
     * @param cxt        上下文
     * @param obj        数据实体，类型必须在BeanResume中定义
     */
    public static Intent getJumpIntent(Context cxt, Serializable obj, String resumeId) {
        // The type comes from the runtime class of obj; any other class leaves -1, so no
        // type-specific branch runs later and only the two dates get filled.
        Intent intent = new Intent(cxt, ExperienceEditorActivity.class);
        int type = -1;
        if (obj instanceof BeanResume.Education) {
            type = ExperienceActivity.TYPE_EDUCATION;
        } else if (obj instanceof BeanResume.Work) {
            type = ExperienceActivity.TYPE_JOB;
        } else if (obj instanceof BeanResume.Train) {
            type = ExperienceActivity.TYPE_TRAINING;
        } else if (obj instanceof BeanResume.Internship) {
            type = ExperienceActivity.TYPE_INTERNSHIP;
        }
        intent.putExtra(VALUE_TYPE, type);
        intent.putExtra(VALUE_OBJ, obj);
        intent.putExtra(VALUE_ID, resumeId);
        return intent;
    }

    /**
     * 用于"添加"经历
     *
     * @param cxt      上下文
     * @param type     数据实体类型（1 工作，2 培训，3 教育，4 实习）
     */
    public static Intent getAddResumeIntent(Context cxt, int type, String resumeId) {
        // No entry is put in the extras, so remoteData leaves mObj null and the screen runs in add
        // mode with the delete button hidden.
        Intent intent = new Intent(cxt, ExperienceEditorActivity.class);
        intent.putExtra(VALUE_TYPE, type);
        intent.putExtra(VALUE_ID, resumeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_editor);
        // The fragment is added before the session check, so it is committed even when the
        // activity finishes right away to log in.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent,fragment).commit();
        fragment.setSelectValueInterface(this);
        fragment.setCancelSelectInterface(this);
        // Without a valid session the login flow starts and this screen closes without building
        // the form.
        if (!Dysso.isSessionValid()) {
            Dysso.createInstance(this).login(this, null);
            finish();
        } else {
            // initView must run before init and initListener, which use the found views, and
            // remoteData before judgeShowDelBt and initViewData, which read mType and mObj.
            mHelper = new ResumeDeleteUpdateHelper(this);
            initView();
            initListener();
            init();
            remoteData();
            judgeShowDelBt();
            initViewData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the picker fragment as well.
        fragment.onActivityResult(requestCode,resultCode,data);
    }

    private void init() {
        // Each helper pairs a clear icon with its field; the description field ed6 and the date
        // fields get none.
        ed3Helper = new EditDeleteHelper(imgDel3, ed3);
        ed4Helper = new EditDeleteHelper(imgDel4, ed4);
        ed5Helper = new EditDeleteHelper(imgDel5, ed5);
        ed7Helper = new EditDeleteHelper(imgDel7, ed7);
        ed8Helper = new EditDeleteHelper(imgDel8, ed8);

        ed8Helper.init();
        ed7Helper.init();
        ed3Helper.init();
        ed4Helper.init();
        ed5Helper.init();

        // Caps the description at 200 characters, the same limit shown by the counter in
        // onTextChanged.
        ed6.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        ed6.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length out of 200; for example, 15 typed characters read 15/200, and
        // the length filter keeps the count from passing 200.
        numberCount.setText(s.length() + "/200");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void initViewData() {
        // One filter array is shared by the five short fields and caps each at 25 characters.
        InputFilter[] filter25 = new InputFilter[]{new InputFilter.LengthFilter(25)};
        ed3.setFilters(filter25);
        ed4.setFilters(filter25);
        ed5.setFilters(filter25);
        ed7.setFilters(filter25);
        ed8.setFilters(filter25);

        // Internship uses only ed3, ed4 and ed6, so rows 5, 7 and 8 and the divider above row 7
        // are hidden.
        if (mType == ExperienceActivity.TYPE_INTERNSHIP) {
            tvTitle.setText(getString(R.string.EditInternshipPracticalExperience));
            ed3.setHint(getString(R.string.InternshipUnit));
            ed4.setHint(getString(R.string.Internship));
            ed6.setHint(getString(R.string.PracticeContent));

            layoutL5.setVisibility(View.GONE);
            layoutL7.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            layoutL8.setVisibility(View.GONE);

            btDel.setText("删除");
        } else if (mType == ExperienceActivity.TYPE_JOB) {
            tvTitle.setText(getString(R.string.EditorialWorkExperience));
            ed3.setHint(getString(R.string.CompanyName));
            ed4.setHint(getString(R.string.jobCity));
            ed5.setHint(getString(R.string.JobCategory));
            ed7.setHint(getString(R.string.JobTitle));
            ed6.setHint(getString(R.string.jobContent));

            star4.setVisibility(View.GONE);
            star5.setVisibility(View.GONE);
            layoutL8.setVisibility(View.GONE);
            // ed4 cannot take focus, so a tap opens the city picker instead of the keyboard; the
            // label passed must equal the one getSelectValue tests.
            ed4.setFocusable(false);
            ed4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.setDatas("所在城市", ed4.getText().toString());
                }
            });
            btDel.setText("删除");
        } else if (mType == ExperienceActivity.TYPE_TRAINING) {
            // Training keeps ed3, ed4 and ed6, and ed4 is optional as its star is hidden.
            tvTitle.setText(getString(R.string.EditingTraining));
            ed3.setHint(getString(R.string.TrainingName));
            ed4.setHint(getString(R.string.TrainingInstitutions));
            layoutL5.setVisibility(View.GONE);
            ed6.setHint(getString(R.string.TrainingContent));

            star4.setVisibility(View.GONE);
            layoutL7.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            layoutL8.setVisibility(View.GONE);
            btDel.setText("删除");
        } else if (mType == ExperienceActivity.TYPE_EDUCATION) {
            tvTitle.setText(getString(R.string.EditEducation));
            ed3.setHint(getString(R.string.NameOfSchool));
            ed4.setHint(getString(R.string.College));
            ed5.setHint(getString(R.string.Qualifications));
            ed7.setHint(getString(R.string.ProfessionalCategory));
            ed8.setHint(getString(R.string.ProfessionalName));
            ed6.setHint(getString(R.string.ProfessionalDescription));

            ed3.setFilters(filter25);
            ed5.setFilters(filter25);
            star4.setVisibility(View.GONE);
            // The qualification field is filled only through the picker, opened with its current
            // trimmed text.
            ed5.setFocusable(false);
            star9.setVisibility(View.GONE);
            ed5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.setMoreDatas("学历要求", ed5.getText().toString().trim());
                }
            });
            // Only this picker makes the fragment frame visible here, and it receives the last
            // picked list so earlier choices show as current.
            ed7.setFocusable(false);
            ed7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameFragmentLayout.setVisibility(View.VISIBLE);
                    fragment.setCurSelValue(professionList,"专业类别");
                    fragment.setDatas("专业类别",ed7.getText().toString().trim());
                }
            });
            btDel.setText("删除");
        }
    }

    @Override
    public void getSelectValue(String type, String value) {
     if (type.equals("学历要求")){
         ed5.setText(value);
     }else if(type.equals("所在城市")){
         ed4.setText(value);
     }else if("专业类别".equals(type)){
         // The picker returns categories joined by commas, e.g. "a,b" becomes [a, b], and the list
         // seeds the next opening of the picker.
         String[] array = value.split(",");
         if (array.length>0){
             professionList = new ArrayList<>(Arrays.asList(array));
         }
         ed7.setText(value);
     }
    }

    @Override
    public void cancelSelectValue(boolean isHideThis) {
        // Hides the picker frame only when the fragment asks for it.
        if (isHideThis) frameFragmentLayout.setVisibility(View.GONE);
    }

    /**
     * In add mode the delete button is hidden; in edit mode the form is filled from mObj instead.
     */
    private void judgeShowDelBt() {
        if (mObj == null) {
            btDel.setVisibility(View.GONE);
        } else {
            setViewData();
        }
    }

    private void setViewData() {
        // Both stay 0 when mType matches no branch, so the date fields then show the month of time
        // 0 in the device time zone.
        long startTime = 0;
        long endTime = 0;
        if (mType == ExperienceActivity.TYPE_INTERNSHIP) {
            // The cast relies on mObj matching mType, which getJumpIntent ensures by deriving the
            // type from the object's class.
            BeanResume.Internship internship = (BeanResume.Internship) mObj;
            startTime = internship.getBegin();
            endTime = internship.getEnd();
            String orgName = internship.getOrg();
            String postName = internship.getPostName();
            String content = internship.getContent();
            ed3.setText(orgName == null ? "" : orgName);
            ed4.setText(postName == null ? "" : postName);
            ed6.setText(content == null ? "" : content);
        } else if (mType == ExperienceActivity.TYPE_JOB) {
            BeanResume.Work work = (BeanResume.Work) mObj;
            startTime = work.getBegin();
            endTime = work.getEnd();
            String orgName = work.getTitle();
            String department = work.getDepartment();
            String city = work.getCity();
            String content = work.getContent();
            String postName = work.getPostName();
            ed3.setText(orgName == null ? "" : orgName);
            ed4.setText(city == null ? "" : city);
            ed5.setText(department == null ? "" : department);
            ed7.setText(postName == null ? "" : postName);
            ed6.setText(content);
        } else if (mType == ExperienceActivity.TYPE_TRAINING) {
            BeanResume.Train train = (BeanResume.Train) mObj;
            startTime = train.getBegin();
            endTime = train.getEnd();
            String orgName = train.getTitle();
            String org = train.getOrg();
            String content = train.getContent();
            ed3.setText(orgName == null ? "" : orgName);
            ed4.setText(org == null ? "" : org);
            ed6.setText(content == null ? "" : content);
        } else if (mType == ExperienceActivity.TYPE_EDUCATION) {
            BeanResume.Education education = (BeanResume.Education) mObj;
            startTime = education.getBegin();
            endTime = education.getEnd();
            String schoolName = education.getSchool();
            String college = education.getCollege();
            String edu = education.getEdu();
            String content = education.getDesc();
            List<String> categoryArr = education.getCategory();
            String specialty = education.getSpecialty();
            // Stored categories are joined with commas, the same way the picker returns them,
            // e.g. [a, b] shows as "a,b".
            String category="";
            if (categoryArr!=null&&!categoryArr.isEmpty()){
                for (String s : categoryArr) {
                    category+=(category.isEmpty()?"":",")+s;
                }
            }

            ed3.setText(schoolName == null ? "" : schoolName);
            ed4.setText(college == null ? "" : college);
            ed5.setText(edu == null ? "" : edu);

            ed6.setText(content == null ? "" : content);
            ed7.setText(category == null ? "" : category);
            ed8.setText(specialty == null ? "" : specialty);
        }

        // Puts the cursor at the end of each prefilled text; ed7 and ed8 are not moved.
        ed3.setSelection(ed3.getText().toString().length());
        ed4.setSelection(ed4.getText().toString().length());
        ed5.setSelection(ed5.getText().toString().length());
        ed6.setSelection(ed6.getText().toString().length());

        // Stored begin and end times are shown as year and month only, so any day or time part is
        // dropped from the display.
        ed1.setText(formatTime(startTime));
        ed2.setText(formatTime(endTime));
    }

    private String formatTime(long time) {
        // Creates the shared formatter and Date on first use; the yyyy-MM pattern keeps only the
        // year and month.
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM");
            mDate = new Date();
        }
        mDate.setTime(time);
        return mFormat.format(mDate);
    }

    /**
     * Parses year-month text to the milliseconds at the start of that month in the default time
     * zone; text that fails to parse logs the exception and yields 0.
     */
    private long parseTime(String timeStr) {
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM");
            mDate = new Date();
        }
        long time = 0;
        try {
            time = mFormat.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    private void remoteData() {
        // Type defaults to -1, and entry and resume id are null when their extras are missing.
        mType = getIntent().getIntExtra(VALUE_TYPE, -1);
        mObj = getIntent().getSerializableExtra(VALUE_OBJ);
        mResumeId = getIntent().getStringExtra(VALUE_ID);
    }

    private void initListener() {
        btDel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        ed1.setOnClickListener(this);
        ed2.setOnClickListener(this);
    }

    private void initView() {
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star7 = findViewById(R.id.star7);
        star5 = findViewById(R.id.star5);
        star8 = findViewById(R.id.star8);
        star9 = findViewById(R.id.star9);

        line4 = findViewById(R.id.line4);
        line7 = findViewById(R.id.line7);

        layoutL3 = findViewById(R.id.layoutL3);
        layoutL4 = findViewById(R.id.layoutL4);
        layoutL5 = findViewById(R.id.layoutL5);
        layoutL7 = findViewById(R.id.layoutL7);
        layoutL8 = findViewById(R.id.layoutL8);

        ed1 = (EditText) findViewById(R.id.ed1);
        ed2 = (EditText) findViewById(R.id.ed2);
        ed3 = (EditText) findViewById(R.id.ed3);
        ed4 = (EditText) findViewById(R.id.ed4);
        ed5 = (EditText) findViewById(R.id.ed5);
        ed6 = (EditText) findViewById(R.id.ed6);
        ed7 = (EditText) findViewById(R.id.ed7);
        ed8 = (EditText) findViewById(R.id.ed8);

        imgDel3 = (ImageView) findViewById(R.id.imgDelete3);
        imgDel4 = (ImageView) findViewById(R.id.imgDelete4);
        imgDel5 = (ImageView) findViewById(R.id.imgDelete5);
        imgDel7 = (ImageView) findViewById(R.id.imgDelete7);
        imgDel8 = (ImageView) findViewById(R.id.imgDelete8);

        numberCount = (TextView) findViewById(R.id.numberCount);

        btDel = (Button) findViewById(R.id.btDel);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_save);
        imgBack = (ImageView) findViewById(R.id.iv_back);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        frameFragmentLayout = (FrameLayout) findViewById(R.id.fragmentContent);

        // Tints the title bar with the theme color.
        findViewById(R.id.title_view).setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_save) {
            save();
        } else if (id == R.id.btDel) {
            // Delete needs an existing entry, because its id goes into the request.
            if (mObj == null) {
                SToastUtil.toastShort(getString(R.string.DataErrorTheOperationFailed));
            } else {
                del();
            }
        } else if (id == R.id.ed1) {
            // Preloads the dialog with this field's current month, then records which field asked
            // before showing it.
            String time = ed1.getText().toString();
            setSelectDialogTime(time);
            isClickEd1 = true;
            showYearDialog();
        } else if (id == R.id.ed2) {
           String time;
           time = ed2.getText().toString();
            setSelectDialogTime(time);
            isClickEd1 = false;
            showYearDialog();
        }
    }

    private void setSelectDialogTime(String edTime) {
        long current;
        // Makes sure the dialog exists before its time is set.
        newSelectDialog();
        // An empty field starts the dialog at the current time; otherwise it starts at the parsed
        // month, or at time 0 if the text does not parse.
        if (!edTime.isEmpty()){
            current = parseTime(edTime);
            mSelectDialog.setTime(current);
        }else {
            mSelectDialog.setTime(System.currentTimeMillis());
        }
    }

    private void showYearDialog() {
		if (mSelectDialog == null) {
			newSelectDialog();
		}
		mSelectDialog.show();
	}

	private void newSelectDialog() {
		// Built once, with days hidden and the maximum fixed at the moment of creation, so later
		// openings keep that first upper bound.
		if (mSelectDialog == null) {
			mSelectDialog = new DateSelectDialog(this);
			mSelectDialog.setOnItemOnClickListener(this);
			mSelectDialog.setDayEnable(false);
			mSelectDialog.setMaxTime(System.currentTimeMillis());
		}
	}
	private void hideYearDialog() {
		if (mSelectDialog != null) {
			mSelectDialog.dismiss();
		}
	}
    private void del() {
        // The bean carries the one entry id in the list of the matching type and leaves the others
        // unset; success goes through the non-update path, toasting deleteSuccess and returning
        // actionType 10.
        ResumeDeleteBean deleteBean = new ResumeDeleteBean();
        if (mType == ExperienceActivity.TYPE_EDUCATION) {
            deleteBean.setEducation(new ArrayList<ResumeDeleteBean.ObjectId>());
            deleteBean.getEducation().add(new ResumeDeleteBean.ObjectId(((BeanResume.Education) mObj).get_id()));
        } else if (mType == ExperienceActivity.TYPE_INTERNSHIP) {
            deleteBean.setInternship(new ArrayList<ResumeDeleteBean.ObjectId>());
            deleteBean.getInternship().add(new ResumeDeleteBean.ObjectId(((BeanResume.Internship) mObj).get_id()));
        } else if (mType == ExperienceActivity.TYPE_JOB) {
            deleteBean.setWork(new ArrayList<ResumeDeleteBean.ObjectId>());
            deleteBean.getWork().add(new ResumeDeleteBean.ObjectId(((BeanResume.Work) mObj).get_id()));
        } else if (mType == ExperienceActivity.TYPE_TRAINING) {
            deleteBean.setTrain(new ArrayList<ResumeDeleteBean.ObjectId>());
            deleteBean.getTrain().add(new ResumeDeleteBean.ObjectId(((BeanResume.Train) mObj).get_id()));
        }

        mHelper.deleteResume(mResumeId, deleteBean, new OnResumeUpdateListener(false, getString(R.string.deleteError), getString(R.string.deleteSuccess)));
    }

    private void save() {
        // judgeLegal returns false when every check passes, so saving proceeds only on false; a
        // true result means a toast was already shown.
        boolean legal = judgeLegal();
        if (!legal) {
            // No existing entry means a new entry is added; otherwise mObj is updated.
            if (mObj == null) {
                addResumeData(false);
            } else {
                if (mObj == null) {
                    SToastUtil.toastShort(getString(R.string.DataErrorTheOperationFailed));
                } else {
                    addResumeData(true);
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and returns true.
     * Months compare by parsed time, so equal start and end months pass. Education allows an empty
     * description but rejects one of 1 to 5 characters (5 fails, 6 passes), while the other types
     * require at least 6. An unknown type skips the field checks.
     */
    private boolean judgeLegal() {
        if (ed1.getText().toString().isEmpty()) {
            SToastUtil.toastShort(getString(R.string.SelectStartTime));
        } else if (ed2.getText().toString().isEmpty()) {
            SToastUtil.toastShort(getString(R.string.SelectEndTime));
        } else if (parseTime(ed1.getText().toString()) > parseTime(ed2.getText().toString())) {
            SToastUtil.toastShort(getString(R.string.EndTimeCannotBeLessThanStartTime));
        } else {
            if (mType == ExperienceActivity.TYPE_EDUCATION) {
                // Education requires school, qualification, category and name fields, while the
                // college field ed4 may stay empty.
                if (ed3.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillInTheNameOfSchool));
                } else if (ed5.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillOutTheQualification));
                } else if (ed7.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillInTheProfessionalCategory));
                } else if (ed8.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillOutTheProfessionalName));
                } else if (!ed6.getText().toString().isEmpty() && ed6.getText().toString().length() < 6) {
                    SToastUtil.toastShort(getString(R.string.ProfessionalDescriptionLengthMustBeGreaterThan6));
                } else {
                    return false;
                }
            } else if (mType == ExperienceActivity.TYPE_INTERNSHIP) {
                if (ed3.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillOutTheInternshipUnit));
                } else if (ed4.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillOutTheInternship));
                } else if (ed6.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillInTheContent));
                } else if (ed6.getText().toString().length() < 6) {
                    SToastUtil.toastShort(getString(R.string.ProfessionalWorkMustBeGreaterThan6));
                } else {
                    return false;
                }
            } else if (mType == ExperienceActivity.TYPE_JOB) {
                if (ed3.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillInTheCompanyName));
                } else if (ed7.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillInTheJobTitle));
                } else if (ed6.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillInTheJobContent));
                } else if (ed6.getText().toString().length() < 6) {
                    SToastUtil.toastShort(getString(R.string.JobDescriptionLengthMustBeGreaterThan6));
                } else {
                    return false;
                }
            } else if (mType == ExperienceActivity.TYPE_TRAINING) {
                if (ed3.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillOutTheTrainName));
                } else if (ed6.getText().toString().isEmpty()) {
                    SToastUtil.toastShort(getString(R.string.PleaseFillInTheTrainingContent));
                } else if (ed6.getText().toString().length() < 6) {
                    SToastUtil.toastShort(getString(R.string.TrainingContentlengthMustBeGreaterThan6));
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private void addResumeData(boolean isUpdate) {
        // Wraps the single entry in a new BeanResume under the list of its type; with an unknown
        // type no list is set and the bean is sent empty.
        BeanResume beanResume = new BeanResume();
        long startTime = parseTime(ed1.getText().toString());
        long endTime = parseTime(ed2.getText().toString());

        if (mType == ExperienceActivity.TYPE_EDUCATION) {
            String school = ed3.getText().toString();
            String college = ed4.getText().toString();
            String edu = ed5.getText().toString();
            String category = ed7.getText().toString();
            String specialty = ed8.getText().toString();
            String desc = ed6.getText().toString();


            beanResume.setEducation(new ArrayList<BeanResume.Education>());
            BeanResume.Education education;
            // A new entry is built from the fields in add mode; in update mode the entry passed in
            // is changed in place, so a successful update returns that same object.
            if (!isUpdate) {
                education = new BeanResume.Education(startTime, endTime,school,college, edu, category , specialty, desc) ;
            } else {
                education = (BeanResume.Education) mObj;
                education.set_id(((BeanResume.Education) mObj).get_id());
                education.setBegin(startTime);
                education.setEnd(endTime);
                education.setSchool(school);
                education.setCollege(college);
                education.setEdu(edu);
                education.setDesc(desc);
                // The category field is split on commas, e.g. "a,b" is stored as [a, b].
                List<String> list=new ArrayList<>();
                if (category!=null){
                    list.addAll(BeanResume.Education.splitCategory(category));
                }
                education.setCategory(list);
                education.setSpecialty(specialty);
            }

            beanResume.getEducation().add(education);
        } else if (mType == ExperienceActivity.TYPE_INTERNSHIP) {
            String org = ed3.getText().toString();
            // Reads through getEditableText, which gives the same text as getText on an EditText.
            String postName = ed4.getEditableText().toString();
            String content = ed6.getText().toString();
            BeanResume.Internship internship;
            if (!isUpdate) {
                internship = new BeanResume.Internship(startTime, endTime, org, postName, content);
            } else {
                internship = (BeanResume.Internship) mObj;
                internship.set_id(((BeanResume.Internship) mObj).get_id());
                internship.setBegin(startTime);
                internship.setEnd(endTime);
                internship.setOrg(org);
                internship.setPostName(postName);
                internship.setContent(content);
            }
            beanResume.setInternship(new ArrayList<BeanResume.Internship>());
            beanResume.getInternship().add(internship);
        } else if (mType == ExperienceActivity.TYPE_JOB) {
            String tile = ed3.getText().toString();
            String city = ed4.getText().toString();
            String department = ed5.getText().toString();
            String postName = ed7.getText().toString();
            String content = ed6.getText().toString();

            BeanResume.Work work;
            if (!isUpdate) {
                work = new BeanResume.Work(startTime, endTime, tile, city, department, postName, content);
            } else {
                work = (BeanResume.Work) mObj;
                work.setBegin(startTime);
                work.setEnd(endTime);
                work.setTitle(tile);
                work.setCity(city);
                work.setDepartment(department);
                work.setPostName(postName);
                work.set_id(((BeanResume.Work) mObj).get_id());
                work.setContent(content);
            }
            beanResume.setWork(new ArrayList<BeanResume.Work>());
            beanResume.getWork().add(work);
        } else if (mType == ExperienceActivity.TYPE_TRAINING) {
            String title = ed3.getText().toString();
            String org = ed4.getText().toString();
            String content = ed6.getText().toString();

            BeanResume.Train train;
            if (!isUpdate) {
                train = new BeanResume.Train(startTime, endTime, title, org, content);
            } else {
                train = (BeanResume.Train) mObj;
                train.setBegin(startTime);
                train.setEnd(endTime);
                train.setTitle(title);
                train.setOrg(org);
                train.setContent(content);
                train.set_id(((BeanResume.Train) mObj).get_id());
            }

            beanResume.setTrain(new ArrayList<BeanResume.Train>());
            beanResume.getTrain().add(train);
        }

        // Update and add use different helper calls and listeners: update returns the edited
        // entry, add returns only actionType 10.
        if (isUpdate) {
            mHelper.updateResume(mResumeId, beanResume, new OnResumeUpdateListener(true, getString(R.string.saveError), getString(R.string.saveSuccess)));
        } else {
            mHelper.addResume(mResumeId, beanResume, new OnAddResumeListener());
        }
    }

	@Override
	public void onClickOk(Dialog dialog) {
		// Formats the picked time to year-month and writes it into the field recorded by
		// isClickEd1, then closes the dialog.
		long time = mSelectDialog.getTime();
        String timeStr = formatTime(time);
        if (isClickEd1){
            ed1.setText(timeStr);
        }else {
            ed2.setText(timeStr);
        }
        hideYearDialog();

	}

	@Override
	public void onClickCancel(Dialog dialog) {
        // Cancel closes the dialog and leaves both fields unchanged.
        hideYearDialog();
	}

    /**
     * Shared by delete and update: an error shows the given text, and on success an update returns
     * the edited mObj without a toast, while a delete toasts the success text and returns.
     */
    class OnResumeUpdateListener extends ResumeDeleteUpdateHelper.OnUpdateResumeListener {
        private String mErrorStr;
        private String mSuccessStr;
        private boolean mIsUpdate;

        public OnResumeUpdateListener(boolean isUpdate, String errorStr, String successStr){
            mErrorStr = errorStr;
            mSuccessStr = successStr;
            mIsUpdate = isUpdate;
        }

        @Override
        public void onError() {
            SToastUtil.toastShort(mErrorStr);
        }

        @Override
        public void onSuccess() {
            if (mIsUpdate) {
                resultDataUpdateFinish(mObj);
            } else {
                resultDataFinish(mSuccessStr);
            }
        }
    }

    /**
     * Returns actionType 11 together with the edited entry; the cast holds because mObj was read
     * with getSerializableExtra.
     */
    private void resultDataUpdateFinish(Object obj) {
        Intent intent = new Intent();
        intent.putExtra("actionType", 11);
        intent.putExtra("actionObj", (Serializable) obj);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Toasts the text, returns actionType 10 without an entry and closes; used after both add and
     * delete succeed.
     */
    private void resultDataFinish(String str) {
        SToastUtil.toastShort(str);
        Intent intent = new Intent();
        intent.putExtra("actionType", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * On success the returned bean is not used; the screen finishes the same way as after a
     * delete.
     */
    class OnAddResumeListener extends ResumeDeleteUpdateHelper.OnAddResumeListener {

        @Override
        public void onError() {
            SToastUtil.toastShort(getString(R.string.saveError));
        }

        @Override
        protected void onSuccess(BeanResume bean) {
            resultDataFinish(getString(R.string.saveSuccess));
        }
    }
}
