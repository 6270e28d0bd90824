/*
 * Edits the phone, email and QQ of a résumé's contact section. Fields start from the résumé's
 * contact data, and an empty phone or email is filled from the user's account attributes.
 * saveDatas checks the phone and email, then sends the contact bean as JSON through the parent's
 * updateDatas under "contact".
 */
package com.dy.sso.resume;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import org.cny.awf.net.http.H;

public class FragmentResumeContact extends FragmentResumeC {

    private EditText et_phone;
    private EditText et_email;
    private EditText et_qq;

    private String str_phone;
    private String str_email;
    private String str_qq;
    /**
     * Copied from the contact's email-had value; 0 allows the account's basic email to fill an
     * empty email.
     */
    private int isFirstEdtEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resume_contact, null);
        initViews(rootView);
        initDatas();
        return rootView;
    }

    private void initViews(View rootView) {
        et_phone = (EditText) rootView.findViewById(R.id.et_resume_phone);
        et_email = (EditText) rootView.findViewById(R.id.et_resume_email);
        et_qq = (EditText) rootView.findViewById(R.id.et_resume_qq);
    }

    private void initDatas() {
        if (beanResume != null) {
            // getContact() is dereferenced at once, so a résumé must carry a contact object.
            BeanResume.Contact contact = beanResume.getContact();
            str_phone = contact.getPhone();
            str_email = contact.getEmail();
            str_qq = contact.getQq();
            isFirstEdtEmail = contact.getEmailHad();
        }
        if (usr != null) {
            Attrs attrs = usr.getAttrs();
            Attrs.Basic basic = attrs.getBasic();
            // 没有填写过邮箱且基本信息中存在邮箱时，用基本信息中的邮箱填充
            // 如果填写过邮箱，以后不会去获取基本信息中的邮箱
            if (isFirstEdtEmail == 0 && basic != null && Tools.isStringNull(str_email)) {
                str_email = basic.getEmail();
            }
            Attrs.Private priv = attrs.getPrivated();
            if (priv != null && Tools.isStringNull(str_phone)) {// 如果求职信息中手机号为空，且存在隐私信息，则显示隐私中的手机号
                str_phone = priv.getPhone();
            }
        }
        // The fields are filled even when beanResume and usr are both null, and then they may be
        // empty.
        et_phone.setText(str_phone);
        et_email.setText(str_email);
        et_qq.setText(str_qq);
    }

    @Override
    public void saveDatas(String id) {
        // rId is stored before validation, so it is set even when the save is refused.
        rId = id;
        str_phone = et_phone.getText().toString().trim();
        str_email = et_email.getText().toString().trim();
        str_qq = et_qq.getText().toString().trim();
        // The phone is required and must pass the mobile check, while the email is optional but
        // checked when given. A valid phone with a blank email saves; a blank phone shows only the
        // no-phone toast, even if the email is also wrong.
        if (!Tools.isStringNull(str_phone) && Tools.isRightMobilePhone(str_phone)) {
            if (!Tools.isStringNull(str_email) && !Tools.isValidEmail(str_email)) {
                CToastUtil.toastLong(H.CTX, Tools.getResString(H.CTX, R.string.toast_email_format_error));
            } else {
                updateResumenInfo();
            }
        } else {
            CToastUtil.toastShort(H.CTX, Tools.getResString(H.CTX, R.string.toast_resume_no_phone));
        }
    }

    @Override
    public void getSelectDatas(String title, String content) {
    }

    @Override
    public int getReplaceId() {
        return 0;
    }

    private void updateResumenInfo() {
        BeanResume.Contact bean = new BeanResume.Contact();
        bean.setPhone(str_phone);
        bean.setEmail(str_email);
        bean.setQq(str_qq);
        // The contact bean is serialised to JSON and sent under the "contact" key.
        super.updateDatas("contact", GsonUtil.toJson(bean));
    }
}
