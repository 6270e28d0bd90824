/*
 * Shows and edits the basic section of a resume: it fills ten text fields from the resume owner
 * block and the account attributes, and most of them are changed through the shared picker panel.
 * onCreateView wires views, listeners and data in a fixed order. Picker choices come back through
 * getSelectDatas, which stores the value and redraws the fields. saveDatas checks the fields, then
 * sends gender, birthday and current city as account attributes. Only when that request reports
 * success with source 0 does it send the other fields as the resume owner block.
 */
package com.dy.sso.resume;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dy.db.UserInfo;
import com.dy.sdk.fragment.ChoiceCityFragment;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.bean.Certification;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.SsoUpdateInfo;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 简历-基本信息
 */
public class FragmentResumeBasic extends FragmentResumeC implements View.OnClickListener {
	private EditText et_sex,et_birthday,et_experience,et_english,et_status,
	et_gowork_date,et_source_place,et_now_city, et_name, et_personCode;
	private int sex; //1 男，0 女   性别
	/**
	 * Millisecond values where 0 means unset: the matching field stays blank, and judgeNull
	 * rejects a zero birthday.
	 */
	private long long_birthday,long_gowork_date; //出生日期，到岗时间

	private String str_realName,str_sex,str_experience,str_english,str_status,str_source,str_personCode;//真实姓名、英语程度、工作经验、求职状态、籍贯
	private String province; //所在省
	private String city; //城市
	private String district; //地区
	/**
	 * Current city as province, city and district joined by the picker separator; it is built in
	 * initDatas or set by the picker, and split again in updatePersonInfo.
	 */
	private String str_now_city;
	private BeanResume.OwnerInfo ownerInfo;
	private Attrs attrs;
	
	private final UserInfo tempUserInfo = Dysso.getUserInfo();
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_resume_basic, null);
		// Sets the separator that initDatas, updatePersonInfo and getProvince_City use to join and
		// split place names, so it must run before any of them.
		ChoiceCityFragment.setSplit("-");
        initViews(rootView);
        bindEvent();
        // initDatas must follow initViews because it writes straight into et_name and
        // et_personCode; initViewDatas then shows the other loaded values.
        initDatas();
        initViewDatas();
		return rootView;
	}

	private void initViews(View rootView) {
		et_name = (EditText) rootView.findViewById(R.id.et_resume_name);
		et_sex = (EditText) rootView.findViewById(R.id.et_resume_sex);
		et_birthday = (EditText) rootView.findViewById(R.id.et_resume_birthday);
		et_now_city = (EditText) rootView.findViewById(R.id.et_resume_now_city);
		et_source_place = (EditText) rootView.findViewById(R.id.et_resume_source_place);
		et_experience = (EditText) rootView.findViewById(R.id.et_resume_work_experience);
		et_english = (EditText) rootView.findViewById(R.id.et_resume_english);
		et_status = (EditText) rootView.findViewById(R.id.et_resume_status);
		et_gowork_date = (EditText) rootView.findViewById(R.id.et_resume_gowork_date);
		et_personCode = (EditText) rootView.findViewById(R.id.et_resume_person_code);
	}

	private void bindEvent() {
		et_sex.setOnClickListener(this);
		et_birthday.setOnClickListener(this);
		et_source_place.setOnClickListener(this);
		et_now_city.setOnClickListener(this);
		et_experience.setOnClickListener(this);
		et_english.setOnClickListener(this);
		et_status.setOnClickListener(this);
		et_gowork_date.setOnClickListener(this);
	}

	/**
	 * Resume owner data is read first and account attributes second, so the certified name is used
	 * only when the resume has no name.
	 */
	private void initDatas() {
		if(beanResume == null || beanResume.getOwnerInfo() == null){
			//do nothing
		} else{
			ownerInfo = beanResume.getOwnerInfo();
			str_realName = ownerInfo.getName();
			str_status = ownerInfo.getStatus();
			str_experience = ownerInfo.getExpe();
			str_english = ownerInfo.getEnglish();
			str_personCode = ownerInfo.getCode();
			long_gowork_date = ownerInfo.getToTime();
			List<String> list = ownerInfo.getNativePlace();
			StringBuilder builder = new StringBuilder();
			// Joins the native-place parts with the separator, e.g. [广东, 深圳] becomes 广东-深圳; the
			// loop stops at once when Tools.isListNotNull rejects the list, which leaves an empty
			// string.
			for (int i = 0; Tools.isListNotNull(list) && i < list.size(); i++) {
				builder.append(list.get(i));
				if(i<list.size()-1){
					builder.append(ChoiceCityFragment.getSplit());
				}
			}
			str_source = builder.toString();
		}

		if (usr != null) {
			attrs = usr.getAttrs();

			if (Tools.isStringNull(str_realName)) { //如果简历真实姓名在获取不到，则改用认证里的名字
				Certification certification = attrs.getCertification();
				if (certification != null) {
					str_realName = certification.getRealName();
				}
			}

			Attrs.Basic basic = attrs.getBasic();
			if (basic != null) {
				sex = basic.getGender();
				if (sex == 1) {
					str_sex = "男";
				} else if (sex == 0) {
					str_sex = "女";
				} else {
					str_sex = "";
				}
			}

			Extra extra = attrs.getExtra();
			if (extra != null) {
				long_birthday = extra.getBirthday();
				province = extra.getProvince();
				city = extra.getCity();
				district = extra.getDistrict();
				// A province equal to 保密 is not shown, so str_now_city stays null and validation
				// asks for a city; province 广东, city 深圳 and district 南山 give 广东-深圳-南山.
				if(!Tools.isStringNull(province) && !"保密".equals(province)){
					str_now_city = province + (Tools.isStringNull(city) ? "" : ("-" + city));
					str_now_city = str_now_city + (Tools.isStringNull(district) ? "" : ("-" + district));
				}
			}

			Certification certification = attrs.getCertification();
			if(certification != null){
				int nameAuthStatus = certification.getStatus();
				// Certification status 1 or 3 locks the name field; any other status unlocks it.
				if(nameAuthStatus==1 || nameAuthStatus==3){
					et_name.setEnabled(false);
				} else{
					et_name.setEnabled(true);
				}
			}
		}


		//初始化TextView显示内容
		et_name.setText(str_realName);
		et_personCode.setText(str_personCode);
	}

	/**
	 * 对EditText进行赋值操作
	 */
	private void initViewDatas(){
		  et_sex.setText(str_sex);
		// Zero dates are left blank instead of being formatted.
		if (long_birthday != 0)
		  et_birthday.setText(Tools.formatMilliseconds2Time(long_birthday, "yyyy-MM-dd"));
		  et_experience.setText(str_experience);
		  et_english.setText(str_english);
		  et_status.setText(str_status);
		if (long_gowork_date != 0)
		  et_gowork_date.setText(Tools.formatMilliseconds2Time(long_gowork_date, "yyyy-MM-dd"));
		  et_source_place.setText(str_source);
		  et_now_city.setText(str_now_city);
	}

	@Override
	public int getReplaceId() {
		return R.id.frame_job_basic;
	}


	/**
	 * 开始保存数据，在判断是否填写了有关信息后，同时保存了简历相关内容与基本信息信息
	 * @param rId 简历ID
     */
	public void saveDatas(String rId) {
		// Kept for updateResumenInfo, which runs later from the request callback.
		this.rId = rId;
		if(!judgeNull()){
			//先更新个人信息，成功后再更新简历
			updatePersonInfo();
		}
	}

	/**
	 * 判断是否有数据为空，如果为空则提示
	 * @return 如果有数据为空，则返回true，否则返回false
     */
	private boolean judgeNull() {
		// Reads back the values the user may have typed; gender, birthday and current city are
		// checked from the fields the picker sets instead.
		str_realName = et_name.getText().toString().trim();
		str_source = et_source_place.getText().toString().trim();
		str_experience = et_experience.getText().toString().trim();
		str_english = et_english.getText().toString().trim();
		str_status = et_status.getText().toString().trim();
		str_personCode = et_personCode.getText().toString().trim();

		// Checks run in screen order and stop at the first missing value, so only one toast is
		// shown.
		if(Tools.isStringNull(str_realName)){
			CToastUtil.toastShort(H.CTX, "请填写真实姓名");
		}else if(Tools.isStringNull(str_sex)){
			CToastUtil.toastShort(H.CTX, "请填写性别");
		}else if(long_birthday == 0){
			CToastUtil.toastShort(H.CTX, "请填写出生日期");
		}else if(Tools.isStringNull(str_source)){
			CToastUtil.toastShort(H.CTX, "请选择籍贯");
		}else if(Tools.isStringNull(str_now_city)){
			CToastUtil.toastShort(H.CTX, "请选择所在城市");
		}else if(Tools.isStringNull(str_experience)){
			CToastUtil.toastShort(H.CTX, "请选择工作经验");
		}else if(Tools.isStringNull(str_english)){
			CToastUtil.toastShort(H.CTX, "请填写英语程度");
		}else if(Tools.isStringNull(str_status)){
			CToastUtil.toastShort(H.CTX, "请填写求职状态");
		}else{
			return false;
		}
		return true;
	}

	@Override
	public void getSelectDatas(String keyType, String showValue) {
		// keyType is the label that onClick passed to showFilterFragment, so each case string must
		// match that label exactly; an unknown key only hides the picker and redraws.
		switch (keyType) {
		case "性别":
			str_sex = showValue;
			// Any value other than 男 maps to 0.
			sex = "男".equals(showValue) ? 1 : 0;
			break;
		case "出生日期":
			// Date pickers return epoch milliseconds as text; a value that is not a number makes
			// Long.parseLong throw NumberFormatException.
			long_birthday = Long.parseLong(showValue);
			break;
		case "工作经验":
			str_experience = showValue;
			break;
		case "英语程度":
			str_english = showValue;
			break;
		case "求职状态":
			str_status = showValue;
			break;
		case "到岗时间":
			long_gowork_date = Long.parseLong(showValue);
			break;
		case "籍贯":
			str_source = showValue;
			break;
		case "所在城市":
			str_now_city = showValue;
			break;
		}

		// Hides the picker and redraws every field from the stored values, so the new choice shows
		// at once.
		hideFilterFragment();
		initViewDatas();
	}

	/**
	 * 更新 个人信息的数据，在修改完成后再更新简历数据
	 */
	private void updatePersonInfo() {
		SsoUpdateInfo data = new SsoUpdateInfo();
		// Changes the attrs object loaded in initDatas in place, creating a missing basic or extra
		// block, so the whole attribute set is sent back with only gender, birthday and place
		// replaced.
		Attrs.Basic basic = attrs.getBasic();
		if(basic == null){ //为null时新建
			basic = new Attrs.Basic();
			attrs.setBasic(basic);
		}
		basic.setGender(sex); //设置最新的性别

		Extra extra = attrs.getExtra();
		if(extra == null){//为null时新建
			extra = new Extra();
			attrs.setExtra(extra);
		}
		extra.setBirthday(long_birthday); //设置最新的生日

		// Splits the current city on the separator: 广东-深圳 gives province 广东, city 深圳 and an empty
		// district; four or more parts keep only the first three.
		String[] city_prov = str_now_city.split(ChoiceCityFragment.getSplit());
		if(city_prov.length == 0){
			province = "";
			city = "";
			district = "";
		} else if(city_prov.length == 2){
			province = city_prov[0];
			city = city_prov[1];
			district = "";
		} else if(city_prov.length == 1){
			province = city_prov[0];
			city = "";
			district = "";
		} else if(city_prov.length >= 3){
			province = city_prov[0];
			city = city_prov[1];
			district = city_prov[2];
		}
		// Empty parts are not written, so they leave the earlier values in extra unchanged.
		if(!Tools.isStringNull(province)) extra.setProvince(province);
		if(!Tools.isStringNull(city)) extra.setCity(city);
        if(!Tools.isStringNull(district)) extra.setDistrict(district);

		data.setAttrs(attrs);
		String url = Config.updateUserInfoAddr(Dysso.getToken());
		// Passes a null activity and isPersonInfo true, so doUpdateResume takes the callback path
		// that chains the resume update.
		doUpdateResume(null, GsonUtil.toJson(data), url, true);
	}

	/**
	 * Second save step, reached only from the success callback: it copies the checked fields into
	 * the owner block, keeps the current avatar, and sends it under the key ownerInfo for the
	 * resume id set in saveDatas.
	 */
	private void updateResumenInfo(){
		if(ownerInfo == null){ //为null时新建
			ownerInfo = new BeanResume.OwnerInfo();
		}
		// 设置基本信息
		ownerInfo.setName(str_realName);
		ownerInfo.setEnglish(str_english);
		ownerInfo.setStatus(str_status);
		ownerInfo.setAvatar(ownerInfo.getAvatar());
		ownerInfo.setExpe(str_experience);
		ownerInfo.setToTime(long_gowork_date);
		ownerInfo.setCode(str_personCode);
		// Native place keeps at most province and city, e.g. 广东-深圳-南山 is sent as [广东, 深圳].
		ownerInfo.setNativePlace(getProvince_City(str_source));

		String url = Config.getUpdateResumeUrl(Dysso.getToken(), rId);
		doUpdateResume(getActivity(), GsonUtil.toJson(ownerInfo), url, false);
	}

	/**
	 * 提交修改信息
	 * @param activity 传给UpdateResume的activity，可为null
	 * @param body 更新的数据
	 * @param url 接口网站
	 * @param isPersonInfo 判断更新的数据是否为 个人信息 的数据，成功后再更新简历数据
	 */
	private void doUpdateResume(Activity activity, String body, String url, boolean isPersonInfo) {
		// The same UpdateResume instance serves both requests, so the callback set here is cleared
		// to null before the second request starts.
		updateResume =getUpdateResume(activity ,url);
		if(isPersonInfo){ //个人信息更新成功后再更新简历
			updateResume.initLoading(getActivity(), "数据保存中，请稍后");
			updateResume.setUpdateCallBack(new UpdateResume.UpdateResumeInterface() {
				@Override
				public void onLastCacheData(int from, BeanCommon common, String msg) {
					// Ends the flow: the dialog closes, the message is shown and the resume is not
					// updated.
					updateResume.dismissLoading();
					CToastUtil.toastShort(H.CTX, msg);
				}

				@Override
				public void onSuccessData(int from, BeanCommon bean, String msg) {
					// Source 0 starts the resume request and leaves the loading dialog open; any
					// other source closes it and shows the message.
					if(from == 0){
						updateResumenInfo(); //更新简历数据
					} else{
						updateResume.dismissLoading();
						CToastUtil.toastShort(H.CTX, msg);
					}
				}
			});
			updateResume.startRequest(body);
		} else{
			updateResume.setUpdateCallBack(null);
			updateResume.startRequest("ownerInfo", body);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.et_resume_sex) { //性别
			// Each field opens the picker in the getReplaceId container with its label and current
			// value; dates are passed as their millisecond number in text, e.g. 0 when unset.
			showFilterFragment(getReplaceId(), SELECT_OTHER, "性别", str_sex);
		} else if (id == R.id.et_resume_birthday) { //出生日期
			showFilterFragment(getReplaceId(), SELECT_OTHER, "出生日期", long_birthday + "");
		} else if (id == R.id.et_resume_work_experience) { //工作经验
			// Work experience and English level use SELECT_MORE, so the picker receives them
			// through setMoreDatas.
			showFilterFragment(getReplaceId(), SELECT_MORE, "工作经验", str_experience);
		} else if (id == R.id.et_resume_english) { //英语程度
			showFilterFragment(getReplaceId(), SELECT_MORE, "英语程度", str_english);
		} else if (id == R.id.et_resume_status) { //求职状态
			showFilterFragment(getReplaceId(), SELECT_OTHER, "求职状态", str_status);
		} else if (id == R.id.et_resume_gowork_date) { //到岗时间
			showFilterFragment(getReplaceId(), SELECT_OTHER, "到岗时间", long_gowork_date + "");
		} else if (id == R.id.et_resume_source_place) { //籍贯
			showFilterFragment(getReplaceId(), SELECT_OTHER, "籍贯", str_source);
		} else if (id == R.id.et_resume_now_city) { //所在城市
			showFilterFragment(getReplaceId(), SELECT_OTHER, "所在城市", str_now_city);
		}
	}
}
