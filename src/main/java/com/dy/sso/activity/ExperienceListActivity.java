/*
 * Shows the user's education or job-experience records, taken from JSON in the intent or fetched
 * from the server when that JSON is null or empty. The isEducation extra chooses the record kind,
 * and together with ThemeUtil.isTeach it picks the query key for the request. Both sources go
 * through parseData, which checks the UserAuthInfo layer by layer before it builds the adapter.
 * The add button sends the adapter's current records as JSON to EditorDataActivity, and its update
 * result is parsed back into the adapter.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.adapter.ExperienceListAdapter;
import com.dy.sso.bean.UpdateUserInfoBean;
import com.dy.sso.bean.UserAuthInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * 个人工作经验或者某段教育经历详细界面
 */
public class ExperienceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public and non-final; they serve only as intent extra keys.
     */
    public static  String JSON_KEY = "json_key";
    public static  String IS_EDCATION = "is_edcation";

    Pull2RefreshListView listView;
    RelativeLayout rela_top_not;
    private ImageView img_back;
    private TextView tv_title;
    private ExperienceListAdapter adapter;
    private Button bt_add;
    /**
     * Read from the intent before initView, because initStr depends on it.
     */
    private boolean isEducation;

    private UserAuthInfo entity;
    private LoadingDialog loadingDialog;

    //获取跳转intent的方法
    public static Intent getJumpIntent(Context context, String json,boolean isEducation) {
        Intent intent=new Intent(context,ExperienceListActivity.class);
        intent.putExtra(JSON_KEY,json);
        intent.putExtra(IS_EDCATION,isEducation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_list);

        String json = getIntent().getStringExtra(JSON_KEY);
        isEducation=getIntent().getBooleanExtra(IS_EDCATION,false);

        // Views are bound before judgeData because parseData sets the adapter on listView.
        initView();
        judgeData(json);
    }

    private void judgeData(String json){
        // Only the network path shows the loading dialog; intent JSON is parsed at once.
        if(json==null||json.equals("")){
            loadData();
        }else{
            parseData(json);
        }
    }


    /**
     * Each call makes a new dialog, and hideProgressDialog dismisses only the latest one.
     */
    private void createProgressDialog(){
        loadingDialog = new LoadingDialog(this,getString(R.string.loadingWait));
        loadingDialog.show();
    }

    private void hideProgressDialog(){
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }


    /**
     * Acts only on the editor's update code and only once an adapter exists; the local isEducation
     * taken from the result hides the field of the same name.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // The "education" flag picks which entity type "jsonData" is parsed into.
        if(requestCode==EditorDataActivity.REQUEST_CODE&&resultCode==EditorDataActivity.RESULT_UPDATE_CODE&&adapter!=null){
            String json=data.getStringExtra("jsonData");
            boolean isEducation=data.getBooleanExtra("education",false);
            if(isEducation){
                // The TypeToken keeps the generic List type so Gson builds typed entities; Gson
                // fills a List type with an ArrayList, which makes the cast hold.
                ArrayList<UpdateUserInfoBean.ArchiveEntity.EducationEntity> list= (ArrayList) GsonUtil.fromJson(json,new TypeToken<List<UpdateUserInfoBean.ArchiveEntity.EducationEntity>>(){}.getType());
                adapter.update(list);
            }else{
                ArrayList<UpdateUserInfoBean.ArchiveEntity.ExpecEntity> list= (ArrayList) GsonUtil.fromJson(json,new TypeToken<List<UpdateUserInfoBean.ArchiveEntity.ExpecEntity>>(){}.getType());
                adapter.update((List) list);
            }
        }
    }

        /**
         * Four query keys: teach theme with education gives "archiveEduc", teach theme without it
         * "archiveExpec", other themes "experienceEduc" or "experienceExpec".
         */
        private void loadData(){
            String select;
            if(ThemeUtil.isTeach(this)){
                if(isEducation){
                    select= "archiveEduc";
                }else{
                    select= "archiveExpec";
                }
            }else{
                if(isEducation){
                    select= "experienceEduc";
                }else{
                    select= "experienceExpec";
                }
            }
            String url= Config.getUserInfo(select,Dysso.getToken());

            // The dialog is dismissed either in parseData's finally block or in onError.
            createProgressDialog();

            H.doGet(url,new MCallBack());

        }


    /**
     * Toasts and dismisses the dialog but does not close the activity.
     */
    private void ToastAndFinish(String s){
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        hideProgressDialog();
    }

    class MCallBack extends HCallback.HCacheCallback{

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            ToastAndFinish(getString(R.string.loadDataError));
            hideProgressDialog();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            // The response body takes the same path as JSON from the intent.
            parseData(s);
        }
    }

    /**
     * Checks run in order: empty text or a null or nonzero-code entity without data or user gives
     * loadDataError; missing attrs, a missing archive under the teach theme or missing experience
     * otherwise gives piteraDetail, as does any exception.
     */
    private void parseData(String s){
        try{
            if(s==null||s.equals("")){
                ToastAndFinish(getString(R.string.loadDataError));
                return;
            }
            entity=GsonUtil.fromJson(s, UserAuthInfo.class);
            if(entity==null||entity.getCode()!=0||entity.getData()==null||entity.getData().getUsr()==null){
                ToastAndFinish(getString(R.string.loadDataError));
                return;
            }

            UserAuthInfo.Attrs attrs=entity.getData().getUsr().getAttrs();
            if(attrs==null){
                ToastAndFinish(getString(R.string.piteraDetail));
                return;
            }
            if(ThemeUtil.isTeach(this)){
                if(attrs.getArchive()==null){
                    ToastAndFinish(getString(R.string.piteraDetail));
                    return;
                }
            }else{
                if(attrs.getExperience()==null){
                    ToastAndFinish(getString(R.string.piteraDetail));
                    return;
                }
            }

            // The adapter gets the whole entity and the flag and picks out the records itself.
            adapter=new ExperienceListAdapter(this,entity,isEducation);
            listView.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
            ToastAndFinish(getString(R.string.piteraDetail));
        }finally {
            // Runs on every path, including the early returns; the isShowing check makes the
            // repeated dismiss harmless.
            hideProgressDialog();
        }
    }

    //界面初始化
    private void initView() {
        listView = (Pull2RefreshListView) findViewById(R.id.listView);
        rela_top_not = (RelativeLayout) findViewById(R.id.rela_top_not);
        bt_add = (Button) findViewById(R.id.bt_add);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rela_top_not.setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
        init();

        initStr();
    }
    /**
     * Only job-experience mode changes the texts; education mode keeps the layout's own.
     */
    private void initStr(){
        if(!isEducation){
            tv_title.setText(getString(R.string.occ));
            bt_add.setText(getString(R.string.addMoreOcc));
        }
    }

    //一些点击事件和ui处理
    private void init() {
        bt_add.setOnClickListener(this);
        img_back.setOnClickListener(this);
        if(ThemeUtil.isTeach(this)){
            StateListDrawable dr=new StateListDrawable();
            // The negated attribute matches the not-pressed state, so the button shows the theme
            // color at rest and the press color while pressed.
            dr.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(ThemeUtil.getThemeColor(this)));
            dr.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ThemeUtil.getThemePressColor(this)));
            bt_add.setBackgroundDrawable(dr);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bt_add) {
            // Stays empty when no adapter was built, so the editor opens with no existing records.
            String s = "";
            if (isEducation&&adapter != null) {
                s=GsonUtil.toJson(adapter.getEdcations());
            }else if(!isEducation&&adapter!=null){
                s=GsonUtil.toJson(adapter.getExpecs());
            }

            Intent intent= EditorDataActivity.getJumpIntent(this,isEducation,s,0,false);
            startActivityForResult(intent,EditorDataActivity.REQUEST_CODE);

        } else if (i == R.id.img_back) {
            finish();
        }
    }


}
