/*
 * Lets the user edit the base addresses of the app's backend services, check that they answer, and
 * then save them and restart the app. Preset buttons fill the fields; any preset or watched edit
 * clears the check state through resetMap and greys out commit. Pressing test marks srrel, fs and
 * pes2 as passed directly and starts one TestThread for each other checked service; each thread
 * posts its outcome to handler through report, tagged with the testRun value it started under. On
 * the UI thread, handler drops stale results, updates that service's indicator, and wires commit
 * up only when every entry in statusMap is true. Commit stores the values through CConfigUtil,
 * signs the user out and relaunches MainActivity before killing the process.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.UserUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * Serves as the click listener for every button, and onClick tells them apart by identity. A
 * button that was never given setOnClickListener(this) therefore does nothing when pressed.
 */
public class ConfigSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * btnCommit is the only button whose listener comes and goes: handler sets it when all checks
     * pass, and every reset path clears it again.
     */
    private Button btnCancel, btnTest, btnCommit, btnDev, btnChk ,btnChk2, btnKuxiaoCn,btnAikexueCom,btn_aikexue_dev,btn_aikexue_chk,btnKuxiaoDyf,btnAikexueDyf ,btnGzmooc;
    /**
     * One indicator per service, showing loading, a check mark or a red warning. During a test the
     * fs, pes2, imhs, host, port and bbs indicators get no report, so they keep the loading image.
     */
    private ImageView imgSrrel, imgDms, imgFs, imgHost, imgImhs, imgImsd, imgOrder, imgRcp, imgSso, imgPort, imgCourse, imgAppraise, imgPes, imgArs, imgExtra, imgPes2, imgCount, imgBBS, imgRecruit;
    /**
     * Saved at commit like the other fields, but it has no text watcher and no indicator, so
     * editing it leaves the check state as it is.
     */
    private EditText edMobile;
    /**
     * Every field here except edtPes2 gets the shared text watcher, so typing in any of them
     * clears the check results; edtPes2 is still saved at commit.
     */
    private EditText edtSrrel, edtDms, edtFs, edtHost, edtImhs, edtImsd, edtOrder, edtRcp, edtSso, edtPort, edtCourse, edtAppraise, edtPes, edtArs, edtExtra, edtPes2, edtCount, edtRecruit, edBBS;
    /**
     * Reachability result for each Type. Check results reach it through handler, so it is only
     * written and read on the UI thread. Only keys actually present take part in the
     * all-true check that enables commit.
     */
    private HashMap<Type, Boolean> statusMap;
    /**
     * Generation counter for checks. resetMap increments it, each TestThread copies it when
     * constructed, and handler drops any report whose copy differs. For example, a check started
     * while it is 3 that finishes after one field edit (now 4) is ignored, so a slow reply for an
     * old address cannot mark the new address as reachable.
     */
    private int testRun;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_setting);
        assignViews();
        // The map must exist before resetMap fills it. After this call testRun is 1, and 18 of the
        // 19 types have entries.
        statusMap = new HashMap<>();
        resetMap();

    }
    /**
     * Clears the results of the last test. imhs, host and port are preset to true and no
     * TestThread is started for them, so they never block commit. appraise, ars and recruit are
     * cleared here too, and results from checks started before a reset are ignored.
     * bbs is never put into the map, so it never takes part in the commit check.
     */
    private void resetMap(){
        // Incrementing first is what makes earlier results stale: threads already running hold the
        // old value.
        testRun++;
        statusMap.put(Type.appraise, false);
        statusMap.put(Type.ars, false);
        statusMap.put(Type.recruit, false);
        statusMap.put(Type.srrel, false);
        statusMap.put(Type.sso, false);
        statusMap.put(Type.rcp, false);
        statusMap.put(Type.dms, false);
        statusMap.put(Type.fs, false);
        statusMap.put(Type.order, false);
        statusMap.put(Type.imhs, true);
        statusMap.put(Type.imsd, false);
        statusMap.put(Type.host, true);
        statusMap.put(Type.port, true);
        statusMap.put(Type.course, false);
        statusMap.put(Type.pes, false);
        statusMap.put(Type.pes2, false);
        statusMap.put(Type.extra, false);
        statusMap.put(Type.count, false);
    }

    /**
     * Packs one result into a Message, with the type in obj, 1 or 0 in arg1 for reachable or not,
     * and the round it belongs to in arg2. Sending it through handler moves the result from the
     * checking thread to the UI thread, where statusMap and the views are touched.
     */
    private void report(Type flag, boolean ok, int run) {
        Message msg = new Message();
        msg.obj = flag;
        msg.arg1 = ok ? 1 : 0;
        msg.arg2 = run;
        handler.sendMessage(msg);
    }

    /**
     * Looks up every view and wires the listeners. btnCommit gets no listener here and starts
     * grey, so it stays inert until handler sees a full set of passing checks.
     */
    private void assignViews() {
        imgSrrel = (ImageView) findViewById(R.id.img_srrel);
        edtSrrel = (EditText) findViewById(R.id.edt_srrel);
        imgExtra = (ImageView) findViewById(R.id.img_extra);
        edtExtra = (EditText) findViewById(R.id.edt_extra);
        imgSso = (ImageView) findViewById(R.id.img_sso);
        edtSso = (EditText) findViewById(R.id.edt_sso);
        imgRcp = (ImageView) findViewById(R.id.img_rcp);
        edtRcp = (EditText) findViewById(R.id.edt_rcp);
        imgDms = (ImageView) findViewById(R.id.img_dms);
        edtDms = (EditText) findViewById(R.id.edt_dms);
        imgFs = (ImageView) findViewById(R.id.img_fs);
        edtFs = (EditText) findViewById(R.id.edt_fs);
        imgOrder = (ImageView) findViewById(R.id.img_order);
        edtOrder = (EditText) findViewById(R.id.edt_order);
        imgImhs = (ImageView) findViewById(R.id.img_imhs);
        edtImhs = (EditText) findViewById(R.id.edt_imhs);
        imgImsd = (ImageView) findViewById(R.id.img_imsd);
        edtImsd = (EditText) findViewById(R.id.edt_imsd);
        imgHost = (ImageView) findViewById(R.id.img_host);
        edtHost = (EditText) findViewById(R.id.edt_host);
        imgPort = (ImageView) findViewById(R.id.img_port);
        edtPort = (EditText) findViewById(R.id.edt_port);
        edMobile = (EditText)findViewById(R.id.edt_mobile);

        imgCourse = (ImageView) findViewById(R.id.img_course);
        edtCourse = (EditText) findViewById(R.id.edt_course);

        imgAppraise = (ImageView) findViewById(R.id.img_appraise);
        edtAppraise = (EditText) findViewById(R.id.edt_appraise);

        imgPes = (ImageView) findViewById(R.id.img_pes);
        edtPes = (EditText) findViewById(R.id.edt_pes);
        imgPes2 = (ImageView) findViewById(R.id.img_pes2);
        edtPes2 = (EditText) findViewById(R.id.edt_pes2);


        imgArs = (ImageView) findViewById(R.id.img_ars);
        edtArs = (EditText) findViewById(R.id.edt_ars);

        imgCount = (ImageView) findViewById(R.id.img_count);
        edtCount = (EditText) findViewById(R.id.edt_count);

        imgRecruit = (ImageView) findViewById(R.id.img_recruit);
        edtRecruit = (EditText) findViewById(R.id.edt_recruit);

        btnTest = (Button) findViewById(R.id.btn_test);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnDev = (Button) findViewById(R.id.btn_dev);
        btnChk = (Button) findViewById(R.id.btn_chk);
        btnChk2 = (Button) findViewById(R.id.btn_chk2);
        imgBBS = (ImageView) findViewById(R.id.img_bbs);
        edBBS = (EditText) findViewById(R.id.edt_bbs);

        btnKuxiaoDyf = (Button) findViewById(R.id.btn_kuxiao_dyf) ;
        btn_aikexue_dev = (Button) findViewById(R.id.btn_aikexue_dev);
        btn_aikexue_chk = (Button) findViewById(R.id.btn_aikexue_chk);
        btnAikexueDyf=(Button) findViewById(R.id.btn_aikexue_dyf) ;


        btnGzmooc=(Button) findViewById(R.id.btn_gzmooc) ;

        btnKuxiaoCn = (Button) findViewById(R.id.btn_kuxiao_cn) ;
        btnAikexueCom = (Button) findViewById(R.id.btn_aikexue_com) ;

        btnCancel.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnDev.setOnClickListener(this);
        btnChk.setOnClickListener(this);
        btnChk2.setOnClickListener(this);
        btnKuxiaoDyf.setOnClickListener(this);
        btn_aikexue_dev.setOnClickListener(this);
        btn_aikexue_chk.setOnClickListener(this);
        btnAikexueDyf.setOnClickListener(this);


        btnGzmooc.setOnClickListener(this);
        btnKuxiaoCn.setOnClickListener(this);
        btnAikexueCom.setOnClickListener(this);

        // The grey colour is only a cue. What actually blocks commit is the missing click
        // listener.
        btnCommit.setBackgroundColor(Color.GRAY);

        // One watcher instance serves all fields because it ignores which field changed and only
        // resets state.
        EditTextWatcher editTextWatcher = new EditTextWatcher();
        edtSrrel.addTextChangedListener(editTextWatcher);
        edtDms.addTextChangedListener(editTextWatcher);
        edtFs.addTextChangedListener(editTextWatcher);
        edtHost.addTextChangedListener(editTextWatcher);
        edtImhs.addTextChangedListener(editTextWatcher);
        edtImsd.addTextChangedListener(editTextWatcher);
        edtOrder.addTextChangedListener(editTextWatcher);
        edtRcp.addTextChangedListener(editTextWatcher);
        edtSso.addTextChangedListener(editTextWatcher);
        edtPort.addTextChangedListener(editTextWatcher);
        edtCourse.addTextChangedListener(editTextWatcher);
        edtAppraise.addTextChangedListener(editTextWatcher);
        edtPes.addTextChangedListener(editTextWatcher);
        edtArs.addTextChangedListener(editTextWatcher);
        edtExtra.addTextChangedListener(editTextWatcher);
        edtCount.addTextChangedListener(editTextWatcher);
        edtRecruit.addTextChangedListener(editTextWatcher);
        edBBS.addTextChangedListener(editTextWatcher);

    }

    /**
     * Invalidates earlier check results whenever a watched field changes. Text set by the preset
     * buttons through setText reaches it too, and each call raises testRun through resetMap.
     */
    private class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetMap();
            // Removing the listener, rather than only greying the button, makes a click on commit
            // do nothing until handler enables it again.
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * Starts a check round under the current testRun without clearing the map, so entries from an
     * earlier test in the same round keep their values until a new report overwrites them. fs and
     * pes2 are marked true in the map without a report, which is why their indicators keep the
     * loading image.
     */
    private void test() {
        // The put keeps srrel true for the all-true check. The report makes handler draw its check
        // mark and re-run that check.
        statusMap.put(Type.srrel, true);
        report(Type.srrel, true, testRun);
        // Each field's text is read here on the UI thread and handed to the thread, which never
        // touches the views. An empty field gives an empty address, which the first request inside
        // the thread reports as false.
        new TestThread(Type.sso, edtSso.getText().toString()).start();
        new TestThread(Type.rcp, edtRcp.getText().toString()).start();
        new TestThread(Type.dms, edtDms.getText().toString()).start();
        statusMap.put(Type.fs, true);
        statusMap.put(Type.pes2, true);
        new TestThread(Type.order, edtOrder.getText().toString()).start();
        new TestThread(Type.imsd, edtImsd.getText().toString()).start();
        new TestThread(Type.course, edtCourse.getText().toString()).start();
        new TestThread(Type.appraise, edtAppraise.getText().toString()).start();
        new TestThread(Type.pes, edtPes.getText().toString()).start();
        new TestThread(Type.ars, edtArs.getText().toString()).start();
        new TestThread(Type.extra, edtExtra.getText().toString()).start();
        new TestThread(Type.count, edtCount.getText().toString()).start();
        new TestThread(Type.recruit, edtRecruit.getText().toString()).start();
        // The threads are already running, but no result can show before these loading images.
        // Handler messages are handled only after this click handler returns to the UI looper, and
        // that includes the srrel report sent above.
        setImageLoading();
    }

    /**
     * Puts the loading image on all 19 indicators, including bbs, which is never checked, and the
     * types that test() marks without a report.
     */
    private void setImageLoading() {
        imgSrrel.setImageResource(R.drawable.iv_progress_full_small);
        imgSso.setImageResource(R.drawable.iv_progress_full_small);
        imgRcp.setImageResource(R.drawable.iv_progress_full_small);
        imgDms.setImageResource(R.drawable.iv_progress_full_small);
        imgFs.setImageResource(R.drawable.iv_progress_full_small);
        imgOrder.setImageResource(R.drawable.iv_progress_full_small);
        imgImhs.setImageResource(R.drawable.iv_progress_full_small);
        imgImsd.setImageResource(R.drawable.iv_progress_full_small);
        imgHost.setImageResource(R.drawable.iv_progress_full_small);
        imgPort.setImageResource(R.drawable.iv_progress_full_small);
        imgCourse.setImageResource(R.drawable.iv_progress_full_small);
        imgAppraise.setImageResource(R.drawable.iv_progress_full_small);
        imgPes.setImageResource(R.drawable.iv_progress_full_small);
        imgPes2.setImageResource(R.drawable.iv_progress_full_small);
        imgArs.setImageResource(R.drawable.iv_progress_full_small);
        imgExtra.setImageResource(R.drawable.iv_progress_full_small);
        imgCount.setImageResource(R.drawable.iv_progress_full_small);
        imgBBS.setImageResource(R.drawable.iv_progress_full_small);
        imgRecruit.setImageResource(R.drawable.iv_progress_full_small);
    }

    /**
     * Commit can only arrive here while handler has the listener wired, that is, after every
     * statusMap entry was true on the last accepted report.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnTest) {
            // Commit stays disabled until handler next finds every entry true, which can happen as
            // soon as the first report of this round if older entries are still true.
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
            test();
        } else if (v == btnCommit) {
            // Most service addresses get a trailing slash before being stored, while srrel and
            // host are stored as typed. A dms value "x" becomes "x/", and the count, recruit, bbs
            // and mobile fields are trimmed first.
            CConfigUtil.setSrrel(this, edtSrrel.getText().toString());
            CConfigUtil.setDms(this, edtDms.getText().toString() + "/");
            CConfigUtil.setFs(this, edtFs.getText().toString() + "/");
            CConfigUtil.setHost(this, edtHost.getText().toString());
            CConfigUtil.setImhs(this, edtImhs.getText().toString() + "/");
            CConfigUtil.setImsd(this, edtImsd.getText().toString() + "/");
            CConfigUtil.setOrder(this, edtOrder.getText().toString() + "/");
            CConfigUtil.setRcp(this, edtRcp.getText().toString() + "/");
            CConfigUtil.setSso(this, edtSso.getText().toString() + "/");
            CConfigUtil.setCourse(this, edtCourse.getText().toString() + "/");
            CConfigUtil.setAppraise(this, edtAppraise.getText().toString() + "/");
            CConfigUtil.setPes(this, edtPes.getText().toString() + "/");
            CConfigUtil.setArs(this, edtArs.getText().toString() + "/");
            CConfigUtil.setExtra(this, edtExtra.getText().toString() + "/");
            CConfigUtil.setPes2(this, edtPes2.getText().toString() + "/");
            // trim() removes surrounding spaces, so " a " is stored as "a/". The fields above it
            // are stored untrimmed.
            CConfigUtil.setCount(this, edtCount.getText().toString().trim() + "/");
            CConfigUtil.setRecruit(this, edtRecruit.getText().toString().trim() + "/");
            CConfigUtil.setBBS(this, edBBS.getText().toString().trim() + "/");

            CConfigUtil.setMobile(this, edMobile.getText().toString().trim() + "/");


            edtSrrel.getText().toString();

            // commit() writes synchronously, so the values are on disk
            // before the process is killed below.
            SharedPreferences shr = getSharedPreferences("urlStatus",MODE_PRIVATE);
            SharedPreferences.Editor ed = shr.edit();
            ed.putString("name","else");
            ed.putBoolean("first",true);
            ed.commit();
            // 0 is kept when the port text is not a whole int. "14001" stores 14001, while "",
            // "14001a" or "99999999999" (beyond int range) all store 0.
            int port = 0;
            try {
                port = Integer.parseInt(edtPort.getText().toString());
            } catch (Exception e) {
            }

            CConfigUtil.setPort(this, port);

            ToastUtil.toastShort("ok");

            // The session is cleared before the restart: the SSO token is deleted, the user is
            // logged out and the teacher-login flag is set to false, so the relaunched app starts
            // signed out.
            Dysso.createInstance(this).deleteToken();
            UserUtil.logout(this,false);
            SpUtil.setIsLoginByTeacher(this,false);
            // restart the app so the new configuration takes effect
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // NEW_TASK with CLEAR_TOP launches MainActivity from this activity's context.
                    // startActivity is called before the process is killed, so the launch request
                    // is already with the system when the process ends.
                    Intent welcomeIntent = new Intent(ConfigSettingActivity.this,MainActivity.class);
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(welcomeIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    // Reached only if killProcess has not yet ended the process.
                    System.exit(1);
                }
            },1000);
        } else if (v == btnDev) {
            // Each preset overwrites the fields and then repeats what a manual edit does:
            // resetMap, loading images and a disabled commit. The new values must pass test before
            // commit becomes available.
            edtSrrel.setText("dev");
            edtDms.setText("https://dms.dev.alpha.example");
            edtFs.setText("https://fs.dev.alpha.example");
            edtHost.setText("http://www.alpha.example");
            edtImhs.setText("http://imshs.dev.alpha.example");
            edtImsd.setText("https://imsd.dev.alpha.example");
            edtOrder.setText("https://order.dev.alpha.example");
            edtRcp.setText("https://rcp.dev.alpha.example");
            edtSso.setText("https://sso.dev.alpha.example");
            edtPort.setText("14001");
            edtCourse.setText("https://course.dev.alpha.example");
            edtAppraise.setText("https://appraise.dev.alpha.example");
            edtPes.setText("https://pes.dev.alpha.example");
            edtPes2.setText("https://pes2.dev.alpha.example");
            edtArs.setText("https://ars.dev.alpha.example");
            edtExtra.setText("https://extra.dev.alpha.example");
            edtCount.setText("https://count.dev.alpha.example");
            edtRecruit.setText("https://recruit.dev.alpha.example");
            edBBS.setText("http://bbs.dev.alpha.example");
            edMobile.setText("https://mobile.dev.alpha.example");
            resetMap();
            // Here the loading image means "not yet checked". It stays until test is pressed and
            // results arrive.
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        } else if (v == btnChk) {
            // Same steps as btnDev, using the chk values.
            edtSrrel.setText("chk");
            edtDms.setText("https://dms.chk.alpha.example");
            edtFs.setText("http://fs.chk.alpha.example");
            edtHost.setText("https://rcp.chk.alpha.example");
            edtImhs.setText("http://imshs.chk.alpha.example");
            edtImsd.setText("https://imsd.chk.alpha.example");
            edtOrder.setText("https://order.chk.alpha.example");
            edtRcp.setText("https://rcp.chk.alpha.example");
            edtSso.setText("https://sso.chk.alpha.example");
            edtPort.setText("24001");
            edtCourse.setText("https://course.chk.alpha.example");
            edtAppraise.setText("https://appraise.chk.alpha.example");
            edtPes.setText("https://pes.chk.alpha.example");
            edtPes2.setText("https://pes2.chk.alpha.example");
            edtArs.setText("https://ars.chk.alpha.example");
            edtExtra.setText("https://extra.chk.alpha.example");
            edtCount.setText("https://count.chk.alpha.example");
            edtRecruit.setText("https://recruit.chk.alpha.example");
            edBBS.setText("http://bbs.chk.alpha.example");
            edMobile.setText("https://mobile.chk.alpha.example");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        } else if (v == btnChk2) {
            edtSrrel.setText("dyfchk2");
            edtDms.setText("https://dms.dyfchk2.beta.example");
            edtFs.setText("https://fs.dyfchk2.beta.example");
            edtHost.setText("rcp.dyfchk2.beta.example");
            edtImhs.setText("http://imshs.dyfchk2.beta.example");
            edtImsd.setText("https://imsd.dyfchk2.beta.example");
            edtOrder.setText("https://order.dyfchk2.beta.example");
            edtRcp.setText("https://rcp.dyfchk2.beta.example");
            edtSso.setText("https://sso.dyfchk2.beta.example");
            edtPort.setText("15001");
            edtCourse.setText("https://course.dyfchk2.beta.example");
            edtAppraise.setText("https://appraise.dyfchk2.beta.example");
            edtPes.setText("https://pes2.dyfchk2.beta.example");
            edtPes2.setText("https://pes2.dyfchk2.beta.example");
            edtArs.setText("https://ars.dyfchk2.beta.example");
            edtExtra.setText("https://extra.dyfchk2.beta.example");
            edtCount.setText("https://count.dyfchk2.beta.example");
            edtRecruit.setText("https://recruit.dyfchk2.beta.example");
            edBBS.setText("http://bbs.dyfchk2.beta.example");
            edMobile.setText("https://mobile.dyfchk2.beta.example");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        else if(v==btnKuxiaoDyf){
            // Shows a long toast with a fixed message through the H.CTX context. Fields and check
            // state stay unchanged.
            CToastUtil.toastLong(H.CTX, "已弃用!!!");
        }
        else if(v==btn_aikexue_dev){
            // Differs from btnDev in the srrel and rcp values. It also does not set the mobile
            // field, which keeps whatever text it held before.
            edtSrrel.setText("aikexue_dev");
            edtDms.setText("https://dms.dev.alpha.example");
            edtFs.setText("https://fs.dev.alpha.example");
            edtHost.setText("http://www.alpha.example");
            edtImhs.setText("http://imshs.dev.alpha.example");
            edtImsd.setText("https://imsd.dev.alpha.example");
            edtOrder.setText("https://order.dev.alpha.example");
            edtRcp.setText("https://gamma.dev.alpha.example");
            edtSso.setText("https://sso.dev.alpha.example");
            edtPort.setText("14001");
            edtCourse.setText("https://course.dev.alpha.example");
            edtAppraise.setText("https://appraise.dev.alpha.example");
            edtPes.setText("https://pes.dev.alpha.example");
            edtPes2.setText("https://pes2.dev.alpha.example");
            edtArs.setText("https://ars.dev.alpha.example");
            edtExtra.setText("https://extra.dev.alpha.example");
            edtCount.setText("https://count.dev.alpha.example");
            edtRecruit.setText("https://recruit.dev.alpha.example");
            edBBS.setText("http://bbs.dev.alpha.example");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);

        }
        else if (v==btn_aikexue_chk){
            // Like btnChk with different srrel, fs, host and rcp text. It leaves the mobile field
            // unchanged.
            edtSrrel.setText("aikexue_chk");
            edtDms.setText("https://dms.chk.alpha.example");
            edtFs.setText("https://fs.chk.alpha.example");
            edtHost.setText("http://rcp.chk.alpha.example");
            edtImhs.setText("http://imshs.chk.alpha.example");
            edtImsd.setText("https://imsd.chk.alpha.example");
            edtOrder.setText("https://order.chk.alpha.example");
            edtRcp.setText("https://gamma.chk.alpha.example");
            edtSso.setText("https://sso.chk.alpha.example");
            edtPort.setText("24001");
            edtCourse.setText("https://course.chk.alpha.example");
            edtAppraise.setText("https://appraise.chk.alpha.example");
            edtPes.setText("https://pes.chk.alpha.example");
            edtPes2.setText("https://pes2.chk.alpha.example");
            edtArs.setText("https://ars.chk.alpha.example");
            edtExtra.setText("https://extra.chk.alpha.example");
            edtCount.setText("https://count.chk.alpha.example");
            edtRecruit.setText("https://recruit.chk.alpha.example");
            edBBS.setText("http://bbs.chk.alpha.example");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);


        }
        else if (v==btnAikexueDyf){
            // Like btnChk2 with different srrel, host and rcp text. It leaves the mobile field
            // unchanged.
            edtSrrel.setText("aikexue_dyfchk2");
            edtDms.setText("https://dms.dyfchk2.beta.example");
            edtFs.setText("https://fs.dyfchk2.beta.example");
            edtHost.setText("rcp.dyfchk2.gamma.example");
            edtImhs.setText("http://imshs.dyfchk2.beta.example");
            edtImsd.setText("https://imsd.dyfchk2.beta.example");
            edtOrder.setText("https://order.dyfchk2.beta.example");
            edtRcp.setText("https://rcp.dyfchk2.gamma.example");
            edtSso.setText("https://sso.dyfchk2.beta.example");
            edtPort.setText("15001");
            edtCourse.setText("https://course.dyfchk2.beta.example");
            edtAppraise.setText("https://appraise.dyfchk2.beta.example");
            edtPes.setText("https://pes2.dyfchk2.beta.example");
            edtPes2.setText("https://pes2.dyfchk2.beta.example");
            edtArs.setText("https://ars.dyfchk2.beta.example");
            edtExtra.setText("https://extra.dyfchk2.beta.example");
            edtCount.setText("https://count.dyfchk2.beta.example");
            edtRecruit.setText("https://recruit.dyfchk2.beta.example");
            edBBS.setText("http://bbs.dyfchk2.beta.example");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);

        }
        else if (v==btnGzmooc){
            // Sets only part of the fields: course, appraise, pes, pes2, ars and mobile keep their
            // previous text, and they are still tested and saved as they stand.
            edtSrrel.setText("gzmooc");
            edtDms.setText("https://dms.delta.example");
            edtFs.setText("https://fs.delta.example");
            edtHost.setText("http://www.alpha.example");
            edtImhs.setText("https://imhs.delta.example");
            edtImsd.setText("https://imsd.delta.example");
            edtOrder.setText("https://order.beta.example");
            edtRcp.setText("https://www.delta.example");
            edtSso.setText("https://sso.delta.example");
            edtExtra.setText("https://extra.delta.example");
            edtCount.setText("https://count.delta.example");
            edtRecruit.setText("https://recruit.delta.example");
            edBBS.setText("http://bbs.dev.alpha.example");
            edtPort.setText("39990");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);

        }
        else if (v==btnKuxiaoCn){
            // Sets every field, including mobile, then resets the check state like the other
            // presets.
            edtSrrel.setText("kuxiao");
            edtDms.setText("https://dms.beta.example");
            edtFs.setText("https://fs.beta.example");
            edtHost.setText("www.beta.example");
            edtImhs.setText("http://imshs.beta.example");
            edtImsd.setText("https://imsd.beta.example");
            edtOrder.setText("https://order.beta.example");
            edtRcp.setText("https://www.beta.example");
            edtSso.setText("https://sso.beta.example");
            edtPort.setText("14001");
            edtCourse.setText("https://course.beta.example");
            edtAppraise.setText("https://appraise.beta.example");
            edtPes.setText("https://pes.beta.example");
            edtPes2.setText("https://pes2.beta.example");
            edtArs.setText("https://ars.beta.example");
            edtExtra.setText("https://extra.beta.example");
            edtCount.setText("https://count.beta.example");
            edtRecruit.setText("https://recruit.beta.example");
            edBBS.setText("http://bbs.beta.example");
            edMobile.setText("https://mobile.beta.example");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);

        }
        else if (v==btnAikexueCom){
            // Sets every field except mobile, which keeps its previous text.
            edtSrrel.setText("aikexue");
            edtDms.setText("https://dms.beta.example");
            edtFs.setText("https://fs.beta.example");
            edtHost.setText("www.gamma.example");
            edtImhs.setText("http://imshs.beta.example");
            edtImsd.setText("https://imsd.beta.example");
            edtOrder.setText("https://order.beta.example");
            edtRcp.setText("https://www.gamma.example");
            edtSso.setText("https://sso.beta.example");
            edtPort.setText("14001");
            edtCourse.setText("https://course.beta.example");
            edtAppraise.setText("https://appraise.beta.example");
            edtPes.setText("https://pes.beta.example");
            edtPes2.setText("https://pes2.beta.example");
            edtArs.setText("https://ars.beta.example");
            edtExtra.setText("https://extra.beta.example");
            edtCount.setText("https://count.beta.example");
            edtRecruit.setText("https://recruit.beta.example");
            edBBS.setText("http://bbs.dev.alpha.example");
            resetMap();
            setImageLoading();
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * One constant per service field, used as map key, message payload and switch label. bbs has
     * an indicator and a case in handler, but it has no entry in resetMap and no TestThread, so no
     * report for it is ever sent.
     */
    private enum Type {
        srrel, sso, rcp, dms, fs, order, imhs, imsd, host, port, course, appraise, pes, pes2, ars, extra, count,bbs, recruit
    }

    // Checks whether the given url is reachable and reports the result to the handler
    private class TestThread extends Thread {
        private Type flag;
        private String url;
        /**
         * The testRun value at the time the thread was created. Every report carries it, so
         * handler can drop the report after a reset.
         */
        private int startedRun;

        /**
         * Built on the UI thread inside test(), so reading testRun here sees the current round.
         * For sso, a field value "x" is requested as "x/sso"; every other type uses the text as
         * typed, without the slash that commit adds.
         */
        public TestThread(Type flag, String url) {
            this.flag = flag;
            this.startedRun = testRun;
            if (flag == Type.sso) {
                this.url = url + "/sso";
            } else {
                this.url = url;
            }
        }

        @Override
        public void run() {
            // Checks the address twice, first with a blocking Apache HttpClient GET and then with
            // H.doGet, and reports each outcome. Handler may therefore get two reports for one
            // type, and whichever it handles later sets the map entry and the indicator.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet getMethod = new HttpGet(url);
                HttpResponse response = httpClient.execute(getMethod);
                // Only status 200 counts as reachable. A redirect such as 301 or an error such as
                // 404 reports false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    report(flag, true, startedRun);
                } else {
                    report(flag, false, startedRun);
                }
                Log.e(flag.toString(), url + "    resCode = " + response.getStatusLine().getStatusCode());
                // The body is read only for the log, after the result was already reported. If
                // reading it throws, the catch below reports false after the earlier true.
                Log.e(flag.toString(), url + "    result = " + EntityUtils.toString(response.getEntity(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
                report(flag, false, startedRun);
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections whether the request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }
            // Runs after the first check however that check ended. Its callbacks report with the
            // same startedRun, so they are also dropped if a reset happened in the meantime.
            H.doGet(url, new HCallback.HCacheCallback() {

                @Override
                public void onError(CBase mk, String msg, Throwable th) throws Exception {

                    report(flag, false, startedRun);

                }

                @Override
                public void onSuccess(CBase mk, HResp vo, String bodyStr) throws Exception {
                    report(flag, true, startedRun);

                }
            });
        }
    }

    /**
     * Created by the field initializer while the activity is constructed, so the no-argument
     * Handler binds to the main looper and handleMessage runs on the UI thread. That is the thread
     * where test(), resetMap and the views are also used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // statusMap.get(type) is unboxed below, so the type must already have an entry in the
            // map. Results from checks started before the last reset are ignored, and the others
            // are put into the map here.
            Type type = (Type) msg.obj;
            // arg2 holds the round the check started in. Any mismatch means resetMap ran since
            // then, so the report is discarded before it can change the map or an indicator.
            if (msg.arg2 != testRun) {
                return;
            }
            // report only ever sends 1 for reachable and 0 otherwise.
            statusMap.put(type, msg.arg1 == 1);
            // Each type has a case here. The srrel report comes from test() itself rather than
            // from a thread.
            switch (type) {
                case srrel:
                    imgSrrel.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true : R.drawable.ic_warning_red);
                    break;
                case sso:
                    imgSso.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case rcp:
                    imgRcp.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case dms:
                    imgDms.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case fs:
                    imgFs.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case order:
                    imgOrder.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case imhs:
                    imgImhs.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case imsd:
                    imgImsd.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case host:
                    imgHost.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case port:
                    imgPort.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case course:
                    imgCourse.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case appraise:
                    imgAppraise.setImageResource(statusMap.get(type) ? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case pes:
                    imgPes.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case pes2:
                    imgPes2.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case extra:
                    imgExtra.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case count:
                    imgCount.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case bbs:
                    imgBBS.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                case recruit:
                    imgRecruit.setImageResource(statusMap.get(type)? R.drawable.rcp_img_check_true :R.drawable.ic_warning_red);
                    break;
                default:
                    break;
            }
            // Recomputed on every accepted report: commit is enabled only if all 18 keys put by
            // resetMap are true at this moment. After test, imhs, host and port start true and
            // srrel, fs and pes2 are set by test(); each of the remaining 12 needs success as its
            // last handled report, and one later failure turns commit off again.
            boolean isAllSuccess = true;
            for (Type key : statusMap.keySet()) {
                // get cannot return null here, because only non-null Booleans are put and the key
                // comes from the map itself.
                boolean b = statusMap.get(key);
                if (!b) {
                    isAllSuccess = false;
                    break;
                }
            }
            if (isAllSuccess) {
                btnCommit.setOnClickListener(ConfigSettingActivity.this);
                btnCommit.setBackgroundResource(R.drawable.selector_btn_green_con);
            } else {
                // Clearing the listener again covers a type whose first report succeeded and whose
                // second report failed.
                btnCommit.setOnClickListener(null);
                btnCommit.setBackgroundColor(Color.GRAY);
            }
        }
    };

}
