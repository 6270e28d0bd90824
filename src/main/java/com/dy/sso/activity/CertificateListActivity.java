/*
 * Shows the user's certificate list, read from the archive attrs in the teacher theme and from the
 * experience attrs otherwise. The source JSON is either passed in the intent under JSON_KEY or
 * fetched by loadData, whose HCall reply feeds the same parseData path that builds
 * CertificateListAdapter. The edit button toggles edit mode, and confirming posts the current list
 * through sendHttp. Leaving edit mode without saving goes through also(). Results from
 * CertificateUploadActivity replace the adapter's contents in onActivityResult.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.sdk.utils.CTools;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.adapter.CertificateListAdapter;
import com.dy.sso.bean.UpdateUserInfoBean;
import com.dy.sso.bean.UserAuthInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SToastUtil;
import com.dy.ssosdk.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书列表
 */
public class CertificateListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key under which getJumpIntent stores prefetched user JSON for onCreate.
     */
    public static final String JSON_KEY="jsonKey";
    private CertificateListAdapter adapter;
    RelativeLayout rela_top_not;
    TextView tv_ed;
    private ImageView img_back;
    UpdateUserInfoBean.ArchiveEntity archive;
    Pull2RefreshListView listView;
    private LoadingDialog loadingDialog;
    /**
     * A null or empty param makes the screen fetch the data itself.
     */
    public static Intent getJumpIntent(Context context,String param)
    {
        Intent intent=new Intent(context,CertificateListActivity.class);
        intent.putExtra(JSON_KEY,param);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_list);

        String json=getIntent().getStringExtra(JSON_KEY);
        // initView must run first because parseData sets the adapter on listView.
        initView();
        judgeData(json);
    }

    /**
     * Null or empty JSON means nothing was passed in, so the data is fetched. Otherwise the given
     * JSON is parsed directly.
     */
    private void judgeData(String json)
    {
        if(json==null||json.equals(""))
        {
            loadData();
        }else
        {
            parseData(json);
        }
    }

    /**
     * The field requested matches the one parseData reads: "archiveCert" for the teacher theme and
     * "experienceCert" otherwise. HCall hands the reply to parseData, which hides the dialog.
     */
    private void loadData()
    {    String url=null;
        String select=null;
        if(ThemeUtil.isTeach(this))
        {
            select="archiveCert";
        }else
        {
            select="experienceCert";
        }
        url=Config.getUserInfo(select,Dysso.getToken());
        createProgressDialog();
        H.doGet(url,new HCall());
    }



    @Override
    public void onClick(View view) {
        // tv_ed toggles edit mode and does nothing while adapter is null. On confirm, being
        // offline shows a toast and reverts through also(), while being online posts the list.
        // Both paths set the label back to "编辑".
        int id=view.getId();
        if(id==R.id.img_back)
        {
            finish();
        }else if(id==R.id.tv_ed)
        {
            if(adapter==null){return;}
            if(!adapter.getIsEdit())
            {
                adapter.setIsEditList(true);
                tv_ed.setText("确定");
            }else
            {
                if(!CTools.hasInternet(CertificateListActivity.this))
                {
                    SToastUtil.toastShort(getString(R.string.net_error_hint));
                    also();
                }else
                {
                    // Edit mode ends at once without waiting for the reply, and MCall logs
                    // the outcome and shows a toast when the save fails.
                    sendHttp(adapter.getList(),adapter.getTempList());
                    adapter.setIsEditList(false);
                }

                tv_ed.setText("编辑");
            }
        }
    }

    /**
     * Builds an UpdateUserInfoBean whose attrs carry only archive or only experience, chosen by
     * theme, holding currlist. It is posted as JSON to the apply-into-org address. An encoding
     * failure hides the dialog and shows an upload-failed toast.
     */
    private void sendHttp(List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity> currlist,List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>tempList )
    {
        UpdateUserInfoBean bean=new UpdateUserInfoBean();
        UpdateUserInfoBean.Attrs attrs=new UpdateUserInfoBean.Attrs();
        bean.setAttrs(attrs);
        UpdateUserInfoBean.ArchiveEntity entity=new UpdateUserInfoBean.ArchiveEntity();
        entity.setCertification(currlist);
        if(ThemeUtil.isTeach(this))
        {
            attrs.setArchive(entity);
        }else
        {
            attrs.setExperience(entity);
        }
        String json=GsonUtil.toJson(bean);
        String url=Config.getApplyIntoOrg();
        try {
            H.doPostData(url,json,new MCall(currlist,tempList));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hideProgressDialog();
            SToastUtil.toastShort("上传证书失败");
        }

    }

    private void initView()
    {
        listView= (Pull2RefreshListView) findViewById(R.id.listView);

        rela_top_not= (RelativeLayout) findViewById(R.id.rela_top_not);
        tv_ed= (TextView) findViewById(R.id.tv_ed);
        img_back= (ImageView) findViewById(R.id.img_back);
        // The title bar takes its colour from the current theme.
        rela_top_not.setBackgroundColor(ThemeUtil.getThemeTitleColor(this));
        tv_ed.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }
    /**
     * Expects code 0. If data, usr or attrs is missing, it shows a toast and closes the screen.
     * Any other code or any exception also shows a toast and closes the screen. The finally block
     * hides the loading dialog on every path, including the early returns.
     */
    private void parseData(String json)
    {
        if(json==null||json.equals(""))
        {
            SToastUtil.toastShort(getString(R.string.loadDataError));
            hideProgressDialog();
            finish();
            return;
        }
        try {
            UserAuthInfo entity=GsonUtil.fromJson(json,UserAuthInfo.class);
            int code=entity.getCode();
            if(code==0)
            {
                if(entity.getData()==null||entity.getData().getUsr()==null||entity.getData().getUsr().getAttrs()==null)
                {
                    SToastUtil.toastShort("暂无数据");
                    finish();
                    return;
                }
                UserAuthInfo.Attrs attrs=  entity.getData().getUsr().getAttrs();
                if(ThemeUtil.isTeach(this))
                {
                    archive=attrs.getArchive();
                }else
                {
                    archive=attrs.getExperience();
                }
                if(archive==null||archive.getCertification()==null||archive.getCertification().isEmpty())
                {
                    SToastUtil.toastShort("暂无数据");
                    // The screen stays open with adapter still null, so the edit button and the
                    // back-key edit handling are skipped.
                    return;
                }
                adapter=new CertificateListAdapter(listView,CertificateListActivity.this,archive);
                listView.setAdapter(adapter);
            }else
            {
                SToastUtil.toastShort(getString(R.string.loadDataError));
                hideProgressDialog();
                finish();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            SToastUtil.toastShort(getString(R.string.loadDataError));
            hideProgressDialog();
            finish();
        }finally {
            hideProgressDialog();
        }
    }

    /**
     * Each call makes a new dialog, created and shown on the UI thread.
     */
    private void createProgressDialog()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog=new LoadingDialog(CertificateListActivity.this,getString(R.string.loadingWait));
                loadingDialog.show();
            }
        });

    }
    /**
     * Does nothing when the dialog was never created or is already closed.
     */
    private void hideProgressDialog()
    {
        if(loadingDialog!=null&&loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CertificateUploadActivity's REQUEST_CODE with its RESULT_CODE is handled. The new
        // list arrives as JSON under "jsoKey".
        if(requestCode==CertificateUploadActivity.REQUEST_CODE&&resultCode==CertificateUploadActivity.RESULT_CODE)
        {
            String json=data.getStringExtra("jsoKey");
            if(json==null){return;}
           // The returned list replaces the adapter's contents and is dropped when no adapter
           // exists.
           List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity> list= GsonUtil.fromJson(json,new TypeToken<List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>>(){}.getType());
            if(adapter!=null)
            {
                adapter.update(list);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        // Back while editing a non-empty list leaves edit mode instead of closing, and returning
        // true consumes the key.
        if(keyCode==android.view.KeyEvent.KEYCODE_BACK&&adapter!=null&&(!adapter.isEmpty())&&adapter.getIsEdit())
        {
              also();
              result=true;
        }else
        {
            result=super.onKeyDown(keyCode,event);
        }
        return result;
    }

    /**
     * Ends edit mode without saving by showing the temp list minus its last entry. For example, a
     * temp list of 4 entries is shown as 3. It needs a non-null adapter and a temp list with at
     * least one entry.
     */
    private void also()
    {
        adapter.setIsEdit(false);
        tv_ed.setText("编辑");
        List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>list=adapter.getTempList();
        list.remove(list.size()-1);
        adapter.update(list);
    }

    /**
     * Holds both lists, logs whether the upload worked and shows a toast when it failed.
     */
    class  MCall extends HCallback.HCacheCallback
    {
        private final List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity> currList;
        private  List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>tempList;
        public MCall(List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity>currlist,
                     List<UpdateUserInfoBean.ArchiveEntity.CertificationEntity> tempList)
        {
            currList=currlist;
            this.tempList=tempList;
        }
        @Override
        public void onError(CBase CBase, String s, Throwable throwable) throws Exception {
            Log.e("updateCertificateData:","update error");
            SToastUtil.toastShort("上传证书失败");
        }

        @Override
        public void onSuccess(CBase CBase, HResp HResp, String s) throws Exception {
            // An empty reply returns without a log or a toast. Code 0 is only logged, and a
            // non-zero code or unparseable JSON shows the failure toast.
            if(s==null||s.equals(""))return;
            try {
                JSONObject  json=new JSONObject(s);
                int code=json.getInt("code");
                if(code==0)
                {
                    Log.e("updateCertificateData:","update success");
                }else
                {
                    Log.e("updateCertificateData:","update error");
                    SToastUtil.toastShort("上传证书失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("updateCertificateData:","update error");
                SToastUtil.toastShort("上传证书失败");
            }
        }
    }

    /**
     * Callback for the initial load. An error shows a toast and closes the screen, and a reply
     * goes to parseData, which also hides the loading dialog.
     */
    class  HCall extends HCallback.HCacheCallback
    {
        @Override
        public void onError(CBase CBase, String s, Throwable throwable) throws Exception {
            SToastUtil.toastShort(getString(R.string.loadDataError));
            hideProgressDialog();
            finish();
        }

        @Override
        public void onSuccess(CBase CBase, HResp HResp, String s) throws Exception {
            parseData(s);
        }
    }

}
