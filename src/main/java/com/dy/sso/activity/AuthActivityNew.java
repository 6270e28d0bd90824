/*
 * Collects a user's real name, ID card number and both ID card photos, plus a phone number and
 * verification code when the account has no phone yet, and submits them as a certification record.
 * Stored user info pre-fills the form. Text watchers re-run judgeCanSubmit to restyle the submit
 * button, and doSubmitAuthInfo checks everything again before acting. Submission runs as an
 * asynchronous chain: each photo not yet uploaded goes through D.upload and comes back in
 * $upload$, which swaps the local path for the returned URL. Once both sides are uploaded,
 * doBindPhone runs if needed and then doUpdateCertificationInfo, and MObsver stores the accepted
 * record and opens AuthResultActivity.
 */
package com.dy.sso.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.grid.select.GridSelectFileView;
import com.dy.api.SSOAPIService;
import com.dy.db.DataHelper;
import com.dy.photopicker.model.Photo;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.JsonUtil;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Get_IdentifyCode;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.f.FPis;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthActivityNew extends BaseActivity implements View.OnClickListener, TextWatcher {

	private Context context;
	/**
	 * 审核状态
	 */
	private int authStatus = 0;
	private EditText et_Name;
	private EditText et_IdCardNum;

	private GridSelectFileView iv_select_card_front;
	private GridSelectFileView iv_select_card_back;

	private Certification certification;
	/**
	 * These are static, so every instance of this activity shares them. Each holds either a local
	 * file path waiting for upload or, after upload, the returned image URL, and $upload$ tells
	 * the two sides apart by comparing against these values.
	 */
	public static String frontPhotoPath = "";
	public static String backPhotoPath = "";
	/**
	 * True once that side's path is a server copy. It is set from the stored certification or by
	 * $upload$, and cleared when the user picks a new photo.
	 */
	public boolean hasUploadFrontSuccess = false;
	public boolean hasUploadBackSuccess = false;

	private Button btnSubmit;

	/**
	 * Agreement flag. It starts true and is flipped by every checkbox change rather than read from
	 * the checkbox.
	 */
	private boolean isChecked = true;
	private CheckBox checkBox;
	private TextView tvUserArgment;
	/**
	 * True when a photo is available for that side, either found in the cache for the stored
	 * certification or picked by the user. Both judgeCanSubmit and doSubmitAuthInfo require both
	 * flags.
	 */
	private boolean hasCheckPhotos1 = false;
	private boolean hasCheckPhotos2 = false;

	private ArrayList<Photo> mPhotos; //相册图片集合
	private Logger mlogger = LoggerFactory.getLogger(getClass());
	private View lin_auth_bind_phone;
	private EditText et_Phone;
	private EditText et_sure_code;
	private TextView tv_get_sure_code;
	private Get_IdentifyCode getCode;
	private TextView tv_info;
	/**
	 * Decided in initSubmitAuthData from the account's phone. It controls whether the phone and
	 * code fields are watched and checked, and whether submission binds the phone first.
	 */
	private boolean isHasBind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_edit);
		context = this;
        // The status is only logged; when no user info exists it stays 0.
        if (Dysso.getUserInfo() != null) {
            authStatus = Dysso.getUserInfo().getPass();
        }

		mlogger.info("认证状态--" + authStatus);
		initView();
	}

	private void initView() {
		tv_info = (TextView) findViewById(R.id.tv_info);
		et_Name = (EditText) findViewById(R.id.edt_name);
		et_IdCardNum = (EditText) findViewById(R.id.edt_id_card_num);

		iv_select_card_front = (GridSelectFileView) findViewById(R.id.iv_select_card_front);
		iv_select_card_back = (GridSelectFileView) findViewById(R.id.iv_select_card_back);

		lin_auth_bind_phone = findViewById(R.id.lin_auth_bind_phone);
		et_Phone = (EditText) findViewById(R.id.et_auth_bind_phone);
		tv_get_sure_code = (TextView) findViewById(R.id.tv_auth_get_sure_code);
		et_sure_code = (EditText) findViewById(R.id.et_auth_input_sure_code);

		btnSubmit = (Button) findViewById(R.id.btn_submit_auth_info);
        checkBox = findViewById(R.id.cb_agreement);
        tvUserArgment = findViewById(R.id.tv_user_agreement);

        // initSubmitAuthData must run before setEditListener, because it sets isHasBind, which
        // decides whether the phone and code fields get watchers. Its pre-fill setText calls also
        // happen before any watcher is attached, so judgeCanSubmit is called once explicitly
        // afterwards.
        initSubmitAuthData();
        setEditListener();
        //最开始的时候，判断是否能点击按钮
        judgeCanSubmit();
        initSelectedPicView();
        // Rejects the whole inserted text if it contains a space: returning "" drops the
        // insertion, and returning null keeps it unchanged. Typing "Li" passes, but pasting "Li
        // Ming" inserts nothing.
        et_Name.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for(int i=start;i<end;i++){
                    if(source.charAt(i) == ' '){
                        return "";
                    }
                }
                return  null;
            }
        }});
	}

    /**
     *   初始化选择图片的View
     */
    private void initSelectedPicView(){

        // Each view has one column and at most one image, so getSelectData holds zero or one path
        // and index 0 is the chosen photo.
        iv_select_card_front.setColumn(1);
        iv_select_card_back.setColumn(1);

        iv_select_card_front.setMaxCount(1);
        iv_select_card_back.setMaxCount(1);

        iv_select_card_front.setAddImageResId(R.drawable.img_select_card_front);
        iv_select_card_back.setAddImageResId(R.drawable.img_select_card_back);

    }

    private void setEditListener(){
	    et_Name.addTextChangedListener(this);
	    et_IdCardNum.addTextChangedListener(this);
        // The phone and code only matter when no phone is bound, so they are watched only then;
        // isHasBind must already be set at this point.
        if (!isHasBind) {
            et_Phone.addTextChangedListener(this);
            et_sure_code.addTextChangedListener(this);
        }
    }

	/**
	 * 初始化view
	 */
	private void initSubmitAuthData() {
		tvUserArgment.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// Users cannot toggle the disabled box, so isChecked normally keeps its starting value of
		// true.
		checkBox.setEnabled(false);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isChecked = !isChecked;
			}
		});

		String head = getString(R.string.auth_not);
        tv_info.setText(head);
		certification = Dysso.getUserInfo().getCertification();
		// Pre-fills the form from the stored certification. A non-empty stored photo address
		// counts as already uploaded, so submitting without picking new photos skips the upload
		// step.
		if (certification != null) {
			et_Name.setText(certification.getRealName());
			et_IdCardNum.setText(certification.getIdCardNo());
			et_Phone.setText(certification.getPhone());
			frontPhotoPath = certification.getIdCardFront() == null ? "" : certification.getIdCardFront();
			backPhotoPath = certification.getIdCardBack() == null ? "" : certification.getIdCardBack();

			if (!TextUtils.isEmpty(frontPhotoPath)) {
				hasUploadFrontSuccess = true;
			}
			if (!TextUtils.isEmpty(backPhotoPath)) {
				hasUploadBackSuccess = true;
			}
			// H.findCache looks up a cached copy for the stored address. Only a non-empty result
			// marks that side as having a photo, so a stored address with no cache entry still
			// blocks submission until a photo is picked.
			String path1 = H.findCache(frontPhotoPath);
			mlogger.info( path1);
			mPhotos = new ArrayList<Photo>();
			Photo picture = new Photo();
			picture.setDataPath(path1);
			mPhotos.add(picture);
			Intent intent = new Intent();
            intent.putExtra("pickPhotoData", mPhotos);

			String path2 = H.findCache(backPhotoPath);
			mlogger.info( path2);
			picture = new Photo();
			picture.setDataPath(path2);
			mPhotos = new ArrayList<Photo>();
			mPhotos.add(picture);
			intent = new Intent();
            intent.putExtra("pickPhotoData", mPhotos);
			//当有图片的时候，hasCheckPhotos为true,否则不可能为true
			if (!TextUtils.isEmpty(path1)) {
				hasCheckPhotos1 = true;
			}
			if (!TextUtils.isEmpty(path2)) {
				hasCheckPhotos2 = true;
			}
		}
        // The account's phone, not the certification's, decides the bind path. If it is empty, the
        // phone section is shown and the code sender is prepared; otherwise the section is hidden
        // and binding is skipped.
        String phone = Dysso.getUserInfo().getPhone();
        et_Phone.setText(phone);
        if (TextUtils.isEmpty(phone)) {
	        isHasBind = false;
            lin_auth_bind_phone.setVisibility(View.VISIBLE);
            initGetCode();
        } else {
	        isHasBind = true;
            lin_auth_bind_phone.setVisibility(View.GONE);
        }

	}

	private void initGetCode() {
		//获取验证码
		getCode = new Get_IdentifyCode(this, tv_get_sure_code, "bind", new Get_IdentifyCode.IGetCode() {
			@Override
			public String getPhone() {
				return et_Phone.getText().toString().trim();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This branch handles backLogin, but in this class only the agreement text and the submit
		// button are registered with this listener.
		if (id == R.id.backLogin) {
			finish();
		} else if (id == R.id.btn_submit_auth_info) {
			doSubmitAuthInfo();
		} else if (id == R.id.tv_user_agreement) {
            startActivity(UserAgreementActivity.getStartIntent(this, 2));
		}
	}

    /**
     *   判断是否能点击下一步
     */
    private void judgeCanSubmit(){
		String name = et_Name.getText().toString().trim();
		String phone = et_Phone.getText().toString().trim();
		String idCardNum = et_IdCardNum.getText().toString().trim();
		String identifyNum = et_sure_code.getText().toString().trim();
		// Only restyles the button; clicks are never blocked, because doSubmitAuthInfo repeats the
		// checks and explains what is missing. Name, ID number and both photos are always
		// required. Unbound accounts also need a phone and code, while bound accounts need the
		// agreement flag instead.
		boolean isCanSubmit = true;
		if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(idCardNum))) {
			if (hasCheckPhotos1&&hasCheckPhotos2) {
			    if (!isHasBind) {
				    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(identifyNum)) {
					    isCanSubmit = false;
				    }
                } else {
                    if (!isChecked) {
	                    isCanSubmit = false;
                    }
                }
			}else{
				isCanSubmit=false;
			}
		}else{
			isCanSubmit=false;
		}
		if (isCanSubmit) {
			btnSubmit.setBackgroundResource(R.drawable.btnselector);
		}else{
			btnSubmit.setBackgroundResource(R.drawable.sso_login_transparent);
		}
	}

	/**
	 * 提交认证信息
	 */
	private void doSubmitAuthInfo() {
		String name = et_Name.getText().toString().trim();
		String phone = et_Phone.getText().toString().trim();
		String idCardNum = et_IdCardNum.getText().toString().trim();
		String identifyNum = et_sure_code.getText().toString().trim();

		// The checks run in this order and only the first failure is shown as a toast. The ID
		// number and phone are also checked for format through Tools, which judgeCanSubmit does
		// not do.
		if (TextUtils.isEmpty(name)) {
			CToastUtil.toastShort(context, "请输入您的姓名");
		} else if (TextUtils.isEmpty(idCardNum) || (!Tools.isRightIDCardNum(idCardNum))) {
			CToastUtil.toastShort(context, "请输入正确的身份证号");
		} else if ((!hasCheckPhotos1) || (!hasCheckPhotos2)) {
			CToastUtil.toastShort(context, "请先添加身份证照片");
		} else if (!isHasBind && (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone) || !Tools.isRightMobilePhone(phone))) {
			CToastUtil.toastShort(context, "请输入正确的手机号");
		} else if (!isHasBind && TextUtils.isEmpty(identifyNum)) {
			CToastUtil.toastShort(context, "请输入验证码");
		} else if (!isChecked) {
			CToastUtil.toastShort(context, "请先阅读并同意实名认证协议");
		} else {
			// A fresh Certification replaces the pre-filled one; the photo URLs and status are
			// added later in doUpdateCertificationInfo.
			certification = new Certification();
			certification.setRealName(name);
			certification.setPhone(phone);
			certification.setIdCardNo(idCardNum);
			//显示加载动画
            initLoading(getString(R.string.upLoadAuthInfo));
			// With both photos already on the server, go straight to binding or updating;
			// otherwise upload each missing side, and $upload$ continues once both flags are true.
			// Example: the front is stored and the back is newly picked, so only the back is
			// uploaded and its callback carries on.
			if (hasUploadBackSuccess && hasUploadFrontSuccess) {
			    if (isHasBind) {
                    doUpdateCertificationInfo();//提交注册资料
                } else {
			    	doBindPhone();
                }
			} else {
				if (!hasUploadFrontSuccess){
                    doUploadIdPhoto(frontPhotoPath,true);
                }

				if (!hasUploadBackSuccess) {
                    doUploadIdPhoto(backPhotoPath,false);
                }
			}
		}
	}

    /**
     * 绑定手机号
     */
    public void doBindPhone() {
        // Binding posts the phone and code. On success, the local database and the in-memory user
        // info get the new phone before the certification update is sent, and the loading dialog
        // stays up for that update.
        if (!isHasBind) {
	        String phone = et_Phone.getText().toString().trim();
	        String code = et_sure_code.getText().toString().trim();
	        Get_IdentifyCode.bindPhone(this, phone, code, new HCallback.HCacheCallback() {
		        @Override
		        public void onError(CBase req, String err, Throwable e) throws Exception {
			        dismissLoading();
			        // The error text is parsed as JSON to read its msg field.
			        JSONObject json = new JSONObject(err);
			        String msg = json.optString("msg");
			        CToastUtil.toastShort(context, msg);
		        }

		        @Override
		        public void onSuccess(CBase base, HResp resp, String data) throws Exception {
			        try {
				        JSONObject json = new JSONObject(data);
				        int code = json.getInt("code");

				        if (code == 0) {
					        isHasBind = true;
					        DataHelper.getInstance(context.getApplicationContext()).updateColumn("phone", phone, Dysso.getUid());
					        Dysso.getUserInfo().setPhone(phone);
					        doUpdateCertificationInfo();
				        } else {
					        dismissLoading();
					        String msg = json.optString("msg");
					        CToastUtil.toastShort(context, TextUtils.isEmpty(msg) ? "认证失败" : msg);
				        }
			        } catch (Exception e) {
				        dismissLoading();
				        CToastUtil.toastShort(context, "认证失败");
			        }
		        }
	        });
        }
    }

	/**
	 * 修改用户信息
	 */
	public void doUpdateCertificationInfo() {
		mlogger.info("doUpdateCertificationInfo  frontPhotoPath----" + frontPhotoPath);
		mlogger.info("doUpdateCertificationInfo  backPhotoPath-----" + backPhotoPath);
		if (frontPhotoPath.length() >= 0 && backPhotoPath.length() >= 0) {
			// Both paths must be remote addresses by now. A local path means no upload replaced
			// it, so the submission stops with a failure toast.
			if (frontPhotoPath.contains("http") && backPhotoPath.contains("http")) {
				certification.setIdCardFront(frontPhotoPath);
				certification.setIdCardBack(backPhotoPath);
				//待审核
				certification.setStatus(1);
				//提交注册资料
				SsoUpdateInfo ssoUpdateInfo = new SsoUpdateInfo();
				// The certification is wrapped in Attrs inside SsoUpdateInfo together with the
				// user id, serialised with Gson, and posted with the token; MObsver handles the
				// reply.
				Attrs attrs = new Attrs();
				attrs.setCertification(certification);
				ssoUpdateInfo.setAttrs(attrs);
				ssoUpdateInfo.setId(Dysso.getUid());
				try {
					String json = new Gson().toJson(ssoUpdateInfo);
					String url = Config.getSrvAddr() + "usr/api/update";
					HttpDataGet<String> data = SSOAPIService.getApi().updateUserInfoAddr(url, Dysso.getToken(), json);
					data.register(new MObsver());
					data.execute();
				} catch (Exception e) {
					e.printStackTrace();
					dismissLoading();
				}
			} else { //照片未上传成功 id_card_front为初始的“”；
				dismissLoading();
				CToastUtil.toastShort(context, getString(R.string.uploadPhotoFailure));

			}
		} else {
			dismissLoading();
			CToastUtil.toastShort(context, getString(R.string.toast_no_auth_card_photo));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result marks both sides as picked, and a side with a selection as not yet
		// uploaded. The result is passed to both views.
		if (data != null) {

				hasCheckPhotos1 = true;
            hasCheckPhotos2 = true;

			iv_select_card_front.onActivityForResult(requestCode, resultCode, data);
			iv_select_card_back.onActivityForResult(requestCode, resultCode, data);

			// The picked local path replaces any stored URL. $upload$ later matches this value
			// against the uploaded file's local path.
			if (!iv_select_card_front.getSelectData().isEmpty()) {
				frontPhotoPath = (String) iv_select_card_front.getSelectData().get(0);
				hasUploadFrontSuccess = false;
			}
			if (!iv_select_card_back.getSelectData().isEmpty()) {
				backPhotoPath = (String) iv_select_card_back.getSelectData().get(0);
				hasUploadBackSuccess = false;
			}

			judgeCanSubmit();
		}
	}

	private void doUploadIdPhoto(String oldPath, boolean isFront) {
		// File.length returns 0 for a missing file as well as an empty one, so both cases end the
		// chain here with a failure toast.
		File file = new File(oldPath);
		if (file.length() <= 0) {
			mlogger.info("file is null");
			dismissLoading();
			CToastUtil.toastShort(context, getString(R.string.uploadPhotoFailure));
			return;
		} else {
			// Refreshes CTools.screenWidth and screenHeight, which are passed to FPis.create next.
			CTools.getWindowWH(this);

			PIS fPis = null;
			try {
				fPis = FPis.create("file", file.getName(), file.getPath(), CTools.screenWidth, CTools.screenHeight, 30);
				if (fPis == null) {
					throw new IllegalArgumentException("fPis is null");
				}
			} catch (Exception e) {
				dismissLoading();
				CToastUtil.toastShort(context, getString(R.string.uploadPhotoFailure));
				return;
			}
			final String contentType = MimeUtils.getPathContentType(file.getPath());
			final ContentType ct = ContentType.create(contentType);
			fPis.setCt(ct);

			// The upload is tagged "upload", the same value as in the Mark annotation on $upload$,
			// where the result is handled.
			D.upload(Config.getUpLoadFile(Dysso.getToken()), oldPath, "upload", null);

		}
	}

	@SuppressWarnings("unused")
	@Mark(value = "upload")
	@SelectThread(value = ThreadMode.MAIN_THREAD)
	public void $upload$(Info info) {
		switch (info.getStatus()) {
			case Info.STATUS_SUCCESS: {
				String path = info.getLocalPath();
				String s = info.getData();
				String imgUrl = getPhotoUrl(s);
				if (path.equals(frontPhotoPath)) {
					hasUploadFrontSuccess = true;
					frontPhotoPath = imgUrl;
				} else if (path.equals(backPhotoPath)) {
					hasUploadBackSuccess = true;
					backPhotoPath = imgUrl;
				}
				//照片都上传成功，开始提交注册资料
				if (hasUploadFrontSuccess && hasUploadBackSuccess) {
				    if (isHasBind) {
                        doUpdateCertificationInfo();
                    } else {
				    	doBindPhone();
                    }
				}
				break;
			}
			case Info.STATUS_ERROR: {
				dismissLoading();
				// An error ends the chain: the dialog closes and the upload's own message is
				// shown.
				CToastUtil.toastLong(H.CTX, info.getInfo());
				break;
			}
            default:
                break;
		}
	}

	/**
	 * 从上传结果的json中取出图片地址
	 */
	private String getPhotoUrl(String jsonData) {
		// The data field of the upload reply holds the image address; it is cast to String as it
		// is.
		String url = (String) JsonUtil.getInstance().getObject(jsonData, "data");
		return url;
	}

	/**
	 * Handles the reply to the certification update request; onComplete closes the loading dialog.
	 */
	class MObsver extends ObserverAdapter<String> {

		@Override
		public void onComplete() {
			dismissLoading();
		}

		@Override
		public void onNext(String data) {
			super.onNext(data);
			try {
				JSONObject json = new JSONObject(data);
				int code = json.getInt("code");
				// Code 0 means the record was accepted. The in-memory user info, the pass status
				// and the stored certification column are updated, and any AuthResultActivity held
				// in its static context is finished. A new one is then started after this screen
				// finishes.
				if (code == 0) {
					CToastUtil.toastShort(context, "提交认证信息成功");
					Dysso.getUserInfo().setPass(1);
					Dysso.getUserInfo().setCertification(certification);
					DataHelper datahelper = DataHelper.getInstance(context);
					Dysso.setStatusOfPass(1);
                    String authJson = new Gson().toJson(certification);
                    datahelper.updateColumn("certification", authJson, Dysso.getUid());
                    if (AuthResultActivity.context != null) {
                        ((AuthResultActivity) AuthResultActivity.context).finish();
                    }
					AuthActivityNew.this.finish();
					startActivity(new Intent(context, AuthResultActivity.class));
				} else {
					CToastUtil.toastShort(context, getString(R.string.server_error_hint));
				}
			} catch (Exception e) {
				e.printStackTrace();
				CToastUtil.toastShort(context, getString(R.string.server_error_hint));
			}
		}

		@Override
		public void onError(int code, String msg) {
			super.onError(code, msg);
			CToastUtil.toastShort(context, msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Watchers were added to the phone and code fields only when no phone was bound; removing
		// a watcher that was never added has no effect.
		et_Name.removeTextChangedListener(this);
		et_IdCardNum.removeTextChangedListener(this);
        et_Phone.removeTextChangedListener(this);
        et_sure_code.removeTextChangedListener(this);
        // getCode exists only when the phone section was shown.
        if (getCode != null) {
            getCode.destroy();
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
        // Any edit to a watched field re-evaluates the button style.
        judgeCanSubmit();
	}
}
