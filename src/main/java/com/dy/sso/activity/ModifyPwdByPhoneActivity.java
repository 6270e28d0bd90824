/*
 * Sets or changes the login or pay password after verifying the user's phone with an SMS code. The
 * intent extra "Type" picks the mode, and the mode controls the title, the labels, the password
 * length limit, the allowed characters, the code type and the endpoint. The phone comes from the
 * cached user: if one is stored, a masked copy is shown and the field is disabled, so the stored
 * number is used. On a server code of 0, the cached user and the local database are updated with
 * the phone and password flags, and the screen closes.
 */
package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.db.DataHelper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.Attrs;
import com.dy.sso.config.Config;
import com.dy.sso.resume.BeanCommon;
import com.dy.sso.util.BtnCanEnableUtil;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Get_IdentifyCode;
import com.dy.sso.util.PwdVisibilityUtil;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class ModifyPwdByPhoneActivity extends BaseActivity implements Get_IdentifyCode.IGetCode, View.OnClickListener {

	/**
	 * Values for the "Type" extra; anything other than `TYPE_LOGIN` is treated as pay mode
	 * throughout.
	 */
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_PAY = 2;
	private EditText et_phone; //手机号
	private EditText et_code; //验证码
	private EditText et_pwd; //密码
	private TextView tv_getCode; // 获取验证码
	private TextView tv_pwd_label1;
	private TextView tv_pwd_label2;
	private KxToolbar mToolbar;
	
	private CheckBox cb_pwd_vis; // 密码是否可见
	private Button btn_submit; // 提交按钮

	private int type;
	/**
	 * Unmasked phone from the cached user; used instead of the field text whenever the field is
	 * disabled.
	 */
	private String phone;// 手机号
	private Get_IdentifyCode getCodeUtil; // 获取验证码工具类

	/**
	 * @param type   1 是 登陆密码；  2是支付密码
	 * @return
	 */
	public static Intent getStartIntent(Activity activity,int type){
		Intent intent = new Intent(activity,ModifyPwdByPhoneActivity.class);
		intent.putExtra("Type", type);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd_by_phone);
		extraIntent();
		initViews();
		initDatas();
		initListener();
	}

	private void extraIntent() {
		// Missing extra defaults to 1, so the screen opens in login-password mode.
		type = getIntent().getIntExtra("Type", 1);
	}

	private void initViews() {

		et_phone = (EditText) findViewById(R.id.et_modify_pwd_by_p_phone);
		et_code = (EditText) findViewById(R.id.et_modify_pwd_by_p_code);
		tv_getCode = (TextView) findViewById(R.id.tv_modify_pwd_by_p_getCode);
		tv_pwd_label1 = (TextView) findViewById(R.id.tv_modify_pwd_phone_label);
		tv_pwd_label2 = (TextView) findViewById(R.id.tv_modify_pwd_by_p_label);
		et_pwd = (EditText) findViewById(R.id.ed_modify_pwd_by_p_newPwd);
		cb_pwd_vis = (CheckBox) findViewById(R.id.cb_modify_pwd_by_p_visible);
		btn_submit = (Button) findViewById(R.id.btn_modify_pwd_by_p_submit);
		
		mToolbar = (KxToolbar)findViewById(R.id.toolbar);

		btn_submit.setOnClickListener(this);
		findViewById(R.id.tv_modify_pwd_by_p_contact_waiter).setOnClickListener(this);
	}

	/**
	 * 初始化部分文本内容
	 */
	private void initTitleDatas(Attrs.Private beanPrivate) {
		// Picks "modify" or "set" wording from the private flags. In login mode it assumes a
		// password exists unless the bean says otherwise. In pay mode it assumes none exists
		// unless the bean says one is set.
		String title = null;
		String label1 = null;
		String label2 = null;
		String pwdHind = null;
		
		if(type == TYPE_LOGIN){
			boolean isHasSetting = true;
			if(beanPrivate != null && !beanPrivate.isSetLoginPwd()){
				isHasSetting = false;
			}
			
			pwdHind = getString(R.string.label_text_hint_login_pwd);
			
			if(isHasSetting){
				title = "修改登录密码";
				label1 = getString(R.string.label_text_login_pwd_modify_need_phone);
				label2 = getString(R.string.label_text_login_pwd_modify_input);
			}else{
				title = "设置登录密码";
				label1 = getString(R.string.label_text_login_pwd_set_need_phone);
				label2 = getString(R.string.label_text_login_pwd_set_input);
			}
			
			// Login passwords are capped at 16 characters by this filter; `doSubmitModify`
			// enforces the minimum of 6.
			et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			
		}else{
			boolean isHasSetting = false;
			if(beanPrivate != null && beanPrivate.isSetPayPwd()){
				isHasSetting = true;
			}
			
			pwdHind = getString(R.string.label_text_hint_pay_pwd);
			
			if(isHasSetting){
				title = "修改支付密码";
				label1 = getString(R.string.label_text_pay_pwd_modify_need_phone);
				label2 = getString(R.string.label_text_pay_pwd_modify_input);
			}else{
				title = "设置支付密码";
				label1 = getString(R.string.label_text_pay_pwd_set_need_phone);
				label2 = getString(R.string.label_text_pay_pwd_set_input);
			}
			
			// Pay passwords are capped at 6, and `doSubmitModify` requires exactly 6.
			et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		}
		mToolbar.setTitle(title);
		tv_pwd_label1.setText(label1);
		tv_pwd_label2.setText(label2);
		et_pwd.setHint(pwdHind);
	}

	private void initDatas() {
		if(Dysso.getUserInfo() != null){
			Attrs.Private beanPri = null;
			// An empty `Attrs.Private` makes `initTitleDatas` fall back to its default wording for
			// each mode.
			if(Dysso.getUserInfo().getPrivated() == null){
				beanPri = new Attrs.Private();
			}else{
				beanPri = Dysso.getUserInfo().getPrivated();
			}
			initTitleDatas(beanPri);
			phone = Dysso.getUserInfo().getPhone();
			
			if(TextUtils.isEmpty(phone)){
				et_phone.setEnabled(true);
				
			}else{
				// The field shows a '*'-masked copy and is disabled, so `getPhone` and the submit
				// path use the unmasked `phone` field rather than this text.
				et_phone.setText(Tools.getIncomplete_Number(phone, 3, 7, '*'));
				et_phone.setEnabled(false); 
				et_phone.setTextColor(getResources().getColor(R.color.color_font_grey));
			}
		}else{
			CToastUtil.toastShort(getApplicationContext(), "登录失效，请重新登录");
			// `onCreate` still continues into `initListener` after this call.
			finish();
		}
	}

	private void initListener() {
		// 监听
		new BtnCanEnableUtil(R.drawable.kx_select_bt_border_radius_5dp, R.drawable.kx_select_bt_border_radius_5dp,
				new TextView[] { et_phone, et_pwd, et_code, btn_submit });
		
		String codeType;
		
		if(type == TYPE_LOGIN){
			codeType = "changePwd";
			new PwdVisibilityUtil(cb_pwd_vis, et_pwd);
		}else{
			// Pay mode limits the password to digits, both through the keyboard type and the
			// visibility helper's accepted characters.
			codeType = "changePayPwd";
			String accept = "0123456789";
			et_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			new PwdVisibilityUtil(cb_pwd_vis, et_pwd).setmAcceptedPwdChars(accept);
		}
		
		// The code type string differs per mode and is handed to `Get_IdentifyCode`, which calls
		// back into `getPhone`.
		getCodeUtil = new Get_IdentifyCode(this, tv_getCode, codeType, this);
	}

	@Override
	public String getPhone() {
		String ph = phone;
		if (et_phone.isEnabled()) {
			ph = et_phone.getText().toString().trim();
		}
		return ph;
	}

	
	/**
	 * 提交按钮的操作
	 */
	private void doSubmitModify(){
		
		String phoneStr = phone;
		if (et_phone.isEnabled()) {
			phoneStr = et_phone.getText().toString().trim();
		}
		
		String code = et_code.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		// Checks run in order and stop at the first failure, so only one toast shows. For example,
		// a pay password "12345" with a valid phone and code fails only the length check.
		if(!Tools.isRightMobilePhone(phoneStr)){
			CToastUtil.toastShort(getApplicationContext(), "请输入正确的11位手机号");
			
		}else if(TextUtils.isEmpty(code) || code.length() < 6){
			CToastUtil.toastShort(getApplicationContext(), "请输入6位数字验证码");
			
		}else{
			boolean canShouldSet = true;
			if(type == TYPE_LOGIN){
				if(TextUtils.isEmpty(pwd) || pwd.length() < 6){
					canShouldSet = false;
					CToastUtil.toastShort(getApplicationContext(), "密码长度至少为6位");
				}
			}else{
				if(TextUtils.isEmpty(pwd) || pwd.length() != 6){
					canShouldSet = false;
					CToastUtil.toastShort(getApplicationContext(), "请输入6位数字支付密码");
				}
			}
			if(canShouldSet){
				requestModifyPwd(phoneStr, code, pwd);
			}
		}
	}
	
	/**
	 * 请求修改密码的接口
	 * @param phone
	 * @param code_p
	 * @param pwd
	 */
	private void requestModifyPwd(String phone,String code_p,String pwd ){
		// The loading dialog is dismissed either in `dealModifyPwdData` or in the catch below if
		// building the request throws.
		initLoading("设置中，请稍后...");
		try {
			String url ;
			if(type == TYPE_LOGIN){
				url = Config.getModifyLoginPwdUrl(Dysso.getToken());
			}else{
				url = Config.getModifyPayPwdUrl(Dysso.getToken());
			}
			
			ArrayList<BasicNameValuePair> headValues = new ArrayList<BasicNameValuePair>();
			headValues.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
			
			ArrayList<BasicNameValuePair> argValues = new ArrayList<BasicNameValuePair>();
			argValues.add(new BasicNameValuePair("pcode", code_p));
			argValues.add(new BasicNameValuePair("phone", phone));
			argValues.add(new BasicNameValuePair("pwd", pwd));
			
			// A form-encoded POST of code, phone and password to the mode-specific URL, which
			// carries the session token.
			H.doPost(url, argValues, headValues, null, new HCallback.HCacheCallback() {
				
				@Override
				public void onError(CBase cBase, String data, Throwable throwable) throws Exception {
					// The error path passes `isCache` = true, so any message in the body is only
					// shown and no local state changes.
					dealModifyPwdData(data, true);
				}
				
				@Override
				public void onSuccess(CBase cBase, HResp resp, String data) throws Exception {
					dealModifyPwdData(data, false);
				}
			});
		} catch (Exception e) {
			dismissLoading();
			e.printStackTrace();
		}
	}
	
	private void dealModifyPwdData(String data, boolean isCache){
		dismissLoading();
		if(Tools.isStringNull(data)){
			CToastUtil.toastShort(H.CTX, "修改失败");
		}else{
			// Starts at -1 so an unparsable body never counts as success and shows "修改失败".
			int code = -1;
			String msg = "修改失败";
			try {
				BeanCommon bean = GsonUtil.fromJson(data, BeanCommon.class);
				code = bean.getCode();
				if(TextUtils.isEmpty(bean.getMsg())){
					msg = "修改失败";
				}else{
					msg = bean.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(isCache){
				CToastUtil.toastShort(H.CTX, msg);
			}else{
				if(code == 0){
					// Creates the private bean if absent, so the setters below have a target.
					if(Dysso.getUserInfo().getPrivated() == null){
						Dysso.getUserInfo().setPrivated(new Attrs.Private());
					}
					
					// Re-reads the phone with the same enabled-field rule, so the saved value
					// matches what was sent.
					String phoneStr = phone;
					if (et_phone.isEnabled()) {
						phoneStr = et_phone.getText().toString().trim();
					}
					
					Dysso.getUserInfo().getPrivated().setPhone(phoneStr);
					
					if(type == TYPE_LOGIN){
						Dysso.getUserInfo().getPrivated().setPwd(0);
					}else{
						Dysso.getUserInfo().getPrivated().setPayPwd(1);
					}
					
					//本地数据库数据保存
					DataHelper.getInstance(getApplicationContext()).updateColumn("phone", phoneStr, Dysso.getUid());
					Dysso.getUserInfo().setPhone(phoneStr);
					
					CToastUtil.toastShort(H.CTX, "保存成功");
					finish();
				}else{
					CToastUtil.toastShort(H.CTX, msg);
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_modify_pwd_by_p_submit) {
			doSubmitModify();
			
		} else if(id == R.id.tv_modify_pwd_by_p_contact_waiter){
			Tools.chatServer(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null-checked because `getCodeUtil` is only created at the end of `initListener`.
		if(getCodeUtil != null){
			getCodeUtil.destroy();
		}
	}
}
