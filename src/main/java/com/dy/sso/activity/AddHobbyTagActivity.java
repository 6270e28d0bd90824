/*
 * Lets the user edit a list of hobby tags and save it to the server as part of the user profile.
 * onCreate takes the starting list from the "tag" intent extra. The show row renders one clickable
 * view per tag, and a single text field in the edit row feeds new tags in through addNewTag.
 * addNewTag and TagClickListener keep mTagList and the children of showTag in step, and any change
 * sets isUpdate, which gates saving and makes leaving ask for confirmation. updateHobby sends the
 * whole list in an update request, and HobbyTagObsever closes the screen when the server reports
 * success.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.api.SSOAPIService;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.HobbyFlowLayout;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddHobbyTagActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Logger mlogger = LoggerFactory.getLogger(getClass());
    private LayoutInflater mInflater;
    private HobbyFlowLayout editTag, showTag;
    /**
     * Holds the tag view that is currently highlighted; tapping that same view again deletes it.
     */
    private TextView oldTextView = null; //选中的标签
    private EditText tagEdit;
    private ArrayList<String> mTagList = new ArrayList<>();
    private TextView tvStatus;
    private LoadingDialog loadingDialog;
    private LinearLayout lv_add_hobby;
    /**
     * True once a tag has been added or deleted, until a save succeeds; it enables the save button
     * and the confirm-on-exit dialog.
     */
    private boolean isUpdate = false;
    private int TagNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hobby);
        this.context = this;
        mInflater = LayoutInflater.from(this);
        mTagList = this.getIntent().getStringArrayListExtra("tag");
        // The extra may be absent, so an empty list replaces null and later size and add calls
        // work.
        if (mTagList == null) {
            mTagList = new ArrayList<>();
        }
        TagNum = mTagList.size();
        initView();
    }

    private void initView() {
        initTitleBar();
        editTag = (HobbyFlowLayout) findViewById(R.id.add_tag);
        showTag = (HobbyFlowLayout) findViewById(R.id.show_my_tag);
        tvStatus = (TextView) findViewById(R.id.tv_hobby_status);
        lv_add_hobby = (LinearLayout) findViewById(R.id.lv_add_hobby);
        lv_add_hobby.setOnClickListener(this);
        findViewById(R.id.lv_hobby).setOnClickListener(this);
        // With no starting tags the show row is left as the layout defines it and the status text
        // is not changed.
        if(TagNum>0){
            initShowTagView(); //标签col
            tvStatus.setText("已添加标签");
        }
        initAddTagView();
    }

    private void initTitleBar(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title_text);
        TextView tv_save = (TextView) findViewById(R.id.tv_title_right);
        tv_title.setText("编辑标签");
        tv_save.setText("保存");
        findViewById(R.id.img_top_right).setVisibility(View.GONE);
        tv_save.setVisibility(View.VISIBLE);
        findViewById(R.id.backLogin).setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    // tag_edit
    private void initAddTagView() {
        // Clears the row first so the edit field is its only child.
        editTag.removeAllViews();
        tagEdit = (EditText) mInflater.inflate(R.layout.edit_tag_content_edit,
                editTag, false);
        tagEdit.setSingleLine(true);
        // Caps typed tags at 15 characters; single-line mode keeps Enter from adding a newline.
        tagEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        editTag.addView(tagEdit);
        tagEdit.requestFocus();
    }

    // tag_col
    private void initShowTagView() {
        showTag.removeAllViews();
        // An empty list hides the row instead of leaving an empty gap.
        if (mTagList.size() == 0) {
            showTag.setVisibility(View.GONE);
        } else {
            showTag.setVisibility(View.VISIBLE);
            for (int i = 0; i < mTagList.size(); i++) {
                TextView tagButton = (TextView) mInflater.inflate(
                        R.layout.edit_tag_content, showTag, false);
                tagButton.setText(mTagList.get(i));
                tagButton.setOnClickListener(new TagClickListener());
                showTag.addView(tagButton);
            }
        }
    }

    // 添加一个col - 到showTag
    private void addTag(String tagContent) {
        // Only appends the view; callers must put the same text into mTagList themselves, as
        // addNewTag does.
        TextView tagButton = (TextView) mInflater.inflate(
                R.layout.edit_tag_content, showTag, false); // col
        tagButton.setText(tagContent);
        tagButton.setOnClickListener(new TagClickListener());
        showTag.addView(tagButton);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.backLogin){
            doBackBiz();

        } else if(id == R.id.tv_title_right){
            // Saving works only after a change; with no change the user is asked to add a tag
            // first.
            if(isUpdate) {
                updateHobby();
            }else{
                CToastUtil.toastShort(context,"请先添加标签");
            }
        } else if(id == R.id.lv_add_hobby) {
            addNewTag();

        } else if(id == R.id.lv_hobby){
            addNewTag();
        }
    }

    private void doBackBiz() {
        // With unsaved changes a dialog opens: the left button finishes and drops the edits, the
        // right one saves, and the screen then closes only if the server accepts the save.
        if(isUpdate){
            new CommonDialog.TwoButtonBuilder(context)
                    .setTitle("是否保存当前标签")
                    .setLeftButtonText("取消")
                    .setRightButtonText("确定")
                    .setLeftClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(View view) {
                            finish();
                        }
                    }).setRightClickListener(new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(View view) {
                    updateHobby();
                }
            }).build().show();
        }else {
            finish();
        }
    }

    private void addNewTag() {
        // The text is trimmed, so input of only spaces counts as empty.
        String tagContent = tagEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(tagContent)) {
            // Only the most recently added tag is compared, so adding "a", "b", "a" is accepted
            // while "a", "a" is refused.
            if (mTagList != null
                    && mTagList.size() > 0
                    && mTagList.get(mTagList.size() - 1).equals(tagContent)) {
                CToastUtil.toastShort(context, "不允许添加重复标签");
            } else { // 添加新的标签col, edit不变
                // The text stays in the field after adding, so tapping add again at once hits the
                // duplicate message.
                mTagList.add(tagContent);
                addTag(tagContent);
                isUpdate = true;
            }
        } else if(!isUpdate){ // 空内容并且没有任何修改时提示
            CToastUtil.toastShort(context, "不允许添加空标签");
        }
    }

    /**
     * 按返回键
     */
    @Override
    public void onBackPressed() {
        // 有未保存的修改时只弹出保存确认框，不直接关闭页面
        if (isUpdate) {
            doBackBiz();
        } else {
            super.onBackPressed();
        }
    }

    private void updateHobby(){
        try {
            // Builds an SsoUpdateInfo whose attrs.extra.hobby is the full current list, so the
            // server receives the whole set of tags rather than only the changes.
            SsoUpdateInfo data = new SsoUpdateInfo();
            Attrs attrs = new Attrs();
            Extra extra = new Extra();
            extra.setHobby(mTagList);
            attrs.setExtra(extra);
            data.setAttrs(attrs);

            Gson gson = new Gson();

            String json = gson.toJson(data);

            mlogger.info("json--" + json);

            // This dialog is dismissed in HobbyTagObsever.onComplete.
            loadingDialog = new LoadingDialog(context, "保存标签中...");
            loadingDialog.show();
            getUpdateUser(new HobbyTagObsever(),json);
        } catch (Exception e) {
            // A failure while building the request is only logged, and the screen stays open with
            // the edits unsaved.
            mlogger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    //update user info
    private void getUpdateUser( ObserverAdapter observerAdapter, String jsonBody){
        // The address is the configured service root plus "usr/api/update"; the request carries
        // the current Dysso token and the JSON body.
        String mUrl = Config.getSrvAddr() + "usr/api/update";
        HttpDataGet<String> httpData = SSOAPIService.getApi().updateUserInfoAddr(mUrl,Dysso.getToken(), jsonBody);
        // The observer is registered before execute so that it is in place when the reply arrives.
        httpData.register(observerAdapter);
        httpData.execute();
    }

    // col
    public class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView current_view = (TextView) v;
            // Compared by reference: only a tap on the view that is already highlighted counts as
            // a delete.
            if (oldTextView == current_view) { //再次点击已选中的标签时删除
                // Removes the tag from both the list and the row, and marks the list as changed.
                mTagList.remove(((TextView) v).getText());
                showTag.removeView(v);
                isUpdate = true;
            } else{
                // Only one tag is highlighted at a time. The previous one goes back to the normal
                // background, theme text colour and an empty right drawable, and the tapped one
                // gets the checked background, white text and the x icon.
                if (oldTextView != null) { //恢复原标签样式
                    oldTextView
                            .setBackgroundResource(R.drawable.edit_tag_normal_bg);
                    oldTextView.setTextColor(ThemeUtil.getThemeColor(getApplicationContext()));
                    Drawable drawable_r = getResources().getDrawable(
                            R.drawable.empty);
                    // setCompoundDrawables uses the drawable's bounds as given, so they are set to
                    // its minimum size first.
                    drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
                            drawable_r.getMinimumHeight());
                    oldTextView.setCompoundDrawables(null, null, drawable_r, null);  //添加了一张空图片
                }
                current_view.setBackgroundResource(R.drawable.edit_tag_check_bg);
                current_view.setTextColor(getResources().getColor(R.color.white));
                Drawable drawable_r = getResources().getDrawable(
                        R.drawable.edit_tag_x);
                drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
                        drawable_r.getMinimumHeight());
                current_view.setCompoundDrawables(null, null, drawable_r, null);
                oldTextView = current_view;
            }
        }
    }

    //更新标签
    class HobbyTagObsever extends ObserverAdapter<String> {
        @Override
        public void onComplete() {
            // Closes the progress dialog that updateHobby opened once the request stream
            // completes.
            loadingDialog.dismiss();
        }

        @Override
        public void onNext(String s) {
            super.onNext(s);
            try {
                // A body that is not valid JSON falls into the catch below and shows the generic
                // server error hint.
                JSONObject json = new JSONObject(s);
                int ret = json.getInt("code");
                // Only code 0 counts as saved, clears isUpdate and closes the screen. Any other
                // code, or a body without a numeric "code", keeps the user here with the edits
                // still unsaved.
                if (ret == 0) {
                    isUpdate = false;
                    CToastUtil.toastShort(context, "保存标签成功");
                    // Clearing isUpdate first means this close skips the save-confirmation dialog.
                    finish();
                } else {
                    CToastUtil.toastShort(context, "保存标签失败" + getString(R.string.server_error_hint));
                }
            } catch (Exception e) {
                e.printStackTrace();
                CToastUtil.toastShort(context, getString(R.string.server_error_hint));
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Shows the message from the request error; the screen stays open and the edits remain
            // unsaved.
            CToastUtil.toastShort(context, msg);
        }
    }
}
