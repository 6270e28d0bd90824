/*
 * Hosts a SpecialtyListFragment that edits a resume's professional skills and saves them. The
 * skill list and the company id come in through the intent built by getJumpIntent and are handed
 * to the fragment when it is created. On save, the list is read back from the fragment's adapter
 * and checked. Custom entries without tags and "platform" entries are then removed, and the rest
 * goes as JSON in a "specialty" resume update.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.config.Config;
import com.dy.sso.fragment.SpecialtyListFragment;
import com.dy.sso.resume.UpdateResume;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecialtyListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private SpecialtyListFragment mFragment;
    private TextView tvTitle;
    private ImageView imgBack;
    private final static String VALUE_LIST = "list";
    private final static String VALUE_COMPANY_ID = "companyId";


    /**
     * Each extra is put only when it is non-null, so a missing list reads back as null in
     * onCreate.
     */
    public static Intent getJumpIntent(Context context, ArrayList<BeanResume.Specialty> list, String cId) {
        Intent intent = new Intent(context, SpecialtyListActivity.class);
        if (list != null) {
            intent.putExtra(VALUE_LIST, list);
        }
        if (cId != null) {
            intent.putExtra(VALUE_COMPANY_ID, cId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialty_list);
        initView();
        init();
        initListener();


        ArrayList<BeanResume.Specialty> list = null;
        String companyId = "";
        // If the cast throws, the error is logged, the fragment gets a null list, and companyId
        // keeps its initial empty value because it is never read. A missing company extra gives
        // null instead.
        try {
            Serializable obj = getIntent().getSerializableExtra(VALUE_LIST);
            list = (ArrayList<BeanResume.Specialty>) obj;
            companyId = getIntent().getStringExtra(VALUE_COMPANY_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mFragment = SpecialtyListFragment.newFragment(list, companyId);
        // save reads this fragment's adapter, so the fragment is created here in onCreate, before
        // the save button can be pressed.
        getSupportFragmentManager().beginTransaction().add(R.id.contentFragment, mFragment).commit();
    }

    private void initListener() {
        imgBack.setOnClickListener(this);
    }

    private void init() {
        tvTitle.setText(getString(R.string.ProfessionalSkills));
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.title_view).setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_save) {
            save();
        } else if (viewId == R.id.iv_back) {
            finish();
        }
    }

    UpdateResume update;

    private void save() {
        List<BeanResume.Specialty> sList = mFragment.getAdapter().getList();
        // An empty list is refused before any trimming.
        if (sList.isEmpty()) {
            SToastUtil.toastShort("专业技能不能为空");
        } else {

            if (sList != null){
                List<BeanResume.Specialty> removeList = new ArrayList<>();
                // Only "self" entries are checked here. More than 30 tags aborts the save, and an
                // untagged entry aborts it when it is the only entry. Other untagged entries are
                // collected and removed after the loop, so the removal does not shift the indexes
                // being walked.
                for (int i = 0; i < sList.size(); i++) {
                    BeanResume.Specialty spec = sList.get(i);
                    if (spec.getType() != null && spec.getType().equals("self")) {
                        if (spec.getTags() != null && spec.getTags().size() > 30){
                            SToastUtil.toastShort("技能标签不能超过30个");
                            return;
                        }
                        if ((spec == null || spec.getTags() == null || spec.getTags().isEmpty())
                                && sList.size() == 1){
                            SToastUtil.toastShort("自定义标签不能为空");
                            return;
                        }
                        if (spec.getTags() == null || spec.getTags().isEmpty()){
                            removeList.add(spec);
                        }
                    }
                }
                sList.removeAll(removeList);
            }

            List<BeanResume.Specialty> removeList = null;
            // Entries typed "platform" are then dropped as well. Example: [self with no tags,
            // platform, self with 5 tags] leaves only the last entry to send.
            for (int i = 0; i < sList.size(); i++) {
                BeanResume.Specialty spec = sList.get(i);
                String type = spec.getType();
                if (type != null && type.equals("platform")) {
                    if (removeList == null) {
                        removeList = new ArrayList<>();
                    }
                    removeList.add(spec);
                }
            }
            if (removeList != null) {
                sList.removeAll(removeList);
            }

            // Created once, with the token from the first save and the resume id from the
            // fragment's adapter; later saves reuse it.
            if (update == null) {
                update = new UpdateResume(this, Config.getUpdateResumeUrl(Dysso.getToken(), mFragment.getAdapter().getResumeId()));
            }
            // The list sent is the trimmed one, after both removal passes.
            update.startRequest("specialty", GsonUtil.toJson(sList));
        }
    }
}
