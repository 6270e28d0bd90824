/*
 * Requests download credentials from a type-specific endpoint and turns a successful reply into a
 * download URL. Each public method maps its arguments onto run with one of five owner-type
 * strings, filling unused ids with empty strings. run builds the request through getHttpDataGet,
 * attaches an MObs observer when a listener is given, and executes it. MObs passes the listener
 * either the built URL with the server time or an error message.
 */
package com.dy.sdk.utils.credential.imtf;

import android.text.TextUtils;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.sdk.api.CommonAPIService;
import com.dy.sdk.entity.CommonGenerateDownCredentialEntity;
import com.dy.sdk.utils.credential.itf.CredentialMultipleTypeItf;
import com.dy.sdk.utils.credential.itf.GenerateDownCredentialListener;

public class DefaultGetCredentialMultipleType extends CredentialMultipleTypeItf {
    /**
     * These strings both select the endpoint in getHttpDataGet and are sent as the ownerType
     * argument; matching uses equals, so case matters, as in IMs.
     */
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_EXAM = "exam";
    public static final String TYPE_IMS = "IMs";
    public static final String TYPE_RESOURCE = "resource";
    public static final String TYPE_RESUME = "resume";

    // TYPE_COURSE

    /**
     * 生成课程凭证
     */
    @Override
    public void generateCourseCredentials(String token, String fid, String mark, String aid, String iid, String ownerId, GenerateDownCredentialListener listener) {

        // The course parameters arrive as fid, mark, aid, iid, but run takes aid, fid, iid, mark,
        // so callers must follow each method's own order.
        run(token, aid, fid, iid, mark, ownerId, TYPE_COURSE, listener);
    }

    // TYPE_EXAM

    @Override
    public void generateExamCredentials(String token, String aid, String fid, String iid, String mark, String ownerId, GenerateDownCredentialListener listener) {
        // Exam takes aid first, which matches the order run uses, unlike the course method.
        run(token, aid, fid, iid, mark, ownerId, TYPE_EXAM, listener);
    }

    // TYPE_RESOURCE

    @Override
    public void generateResourceCredentials(String token, String fid, String mark, GenerateDownCredentialListener listener) {

        // Resource requests carry no aid, iid or owner, so those go as empty strings.
        run(token, "", fid, "", mark, "", TYPE_RESOURCE, listener);
    }

    // TYPE_IMS

    @Override
    public void generateImsCredentials(String token, String fid, String mark, GenerateDownCredentialListener listener) {

        run(token, "", fid, "", mark, "", TYPE_IMS, listener);
    }

    // TYPE_RESUME

    @Override
    public void generateResumeCredentials(String token, String fid, String mark, String ownerId, GenerateDownCredentialListener listener) {

        // Resume keeps ownerId but sends empty aid and iid; its type routes to the recruit
        // endpoint.
        run(token, "", fid, "", mark, ownerId, TYPE_RESUME, listener);
    }

    protected void run(String token, String aid, String fid, String iid, String mark, String ownerId, String ownerType, GenerateDownCredentialListener listener) {
        HttpDataGet<CommonGenerateDownCredentialEntity> httpDataGet = getHttpDataGet(token, aid, fid, iid, mark, ownerId, ownerType);
        // Without a listener the request still runs, but nothing observes its result.
        if (listener != null) {
            httpDataGet.register(new MObs(listener, fid, mark, token));
        }
        httpDataGet.execute();
    }

    private HttpDataGet<CommonGenerateDownCredentialEntity> getHttpDataGet(String token, String aid, String fid, String iid, String mark, String ownerId, String ownerType) {
        HttpDataGet<CommonGenerateDownCredentialEntity> httpDataGet = null;
        // Each null id is sent as an empty string; the branches differ only in which endpoint they
        // call.
        if (ownerType.equals(TYPE_COURSE)) {
            httpDataGet = CommonAPIService.getApi().courseGenerateDownCredential(token, aid == null ? "" : aid,
                    fid == null ? "" : fid, iid == null ? "" : iid, mark == null ? "" : mark, ownerId == null ? "" : ownerId, ownerType == null ? "" : ownerType);
        } else if (ownerType.equals(TYPE_EXAM)) {
            httpDataGet = CommonAPIService.getApi().examGenerateDownCredential(token, aid == null ? "" : aid,
                    fid == null ? "" : fid, iid == null ? "" : iid, mark == null ? "" : mark, ownerId == null ? "" : ownerId, ownerType == null ? "" : ownerType);
        } else if (ownerType.equals(TYPE_IMS)) {
            httpDataGet = CommonAPIService.getApi().imsGenerateDownCredential(token, aid == null ? "" : aid,
                    fid == null ? "" : fid, iid == null ? "" : iid, mark == null ? "" : mark, ownerId == null ? "" : ownerId, ownerType == null ? "" : ownerType);
        } else if (ownerType.equals(TYPE_RESOURCE)) {
            httpDataGet = CommonAPIService.getApi().resourceGenerateDownCredential(token, aid == null ? "" : aid,
                    fid == null ? "" : fid, iid == null ? "" : iid, mark == null ? "" : mark, ownerId == null ? "" : ownerId, ownerType == null ? "" : ownerType);
        } else if (ownerType.equals(TYPE_RESUME)) {
            httpDataGet = CommonAPIService.getApi().recruitGenerateDownCredential(token, aid == null ? "" : aid,
                    fid == null ? "" : fid, iid == null ? "" : iid, mark == null ? "" : mark, ownerId == null ? "" : ownerId, ownerType == null ? "" : ownerType);
        }
        return httpDataGet;
    }

    /**
     * Inner observer that holds the values needed to build the URL once the credential arrives.
     */
    class MObs extends ObserverAdapter<CommonGenerateDownCredentialEntity> {

        private GenerateDownCredentialListener mListener;
        private String fid;
        private String mark;
        private String token;


        public MObs(GenerateDownCredentialListener listener, String fid, String mark, String token) {
            this.mListener = listener;
            // Nulls become empty strings so the formatted URL never contains the text null.
            this.fid = fid == null ? "" : fid;
            this.mark = mark == null ? "" : mark;
            this.token = token == null ? "" : token;
        }

        @Override
        public void onNext(CommonGenerateDownCredentialEntity t) {
            super.onNext(t);
            // A reply with no data or an empty credential is reported as an error instead of
            // producing a URL.
            if (t.getData() == null || TextUtils.isEmpty(t.getData().getCredential())) {
                mListener.onError("load credential error");
            } else {
                String credential = t.getData().getCredential();
                long mServerTime = t.getData().getServerTime();

                // The base comes from the fs domain, and token, fid, mark and credential are
                // inserted as given; for example, fid f1 and mark m give
                // .../usr/api/dload?token=T&fid=f1&mark=m&credential=C.
                String newDownloadUrl = String.format(CommonAPIService.getAddressDomain("fs") + "/usr/api/dload?token=%s&fid=%s&mark=%s&credential=%s", this.token, this.fid, this.mark, credential);
                mListener.onSuccess(newDownloadUrl, mServerTime);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Only the message reaches the listener; the numeric code is not passed on.
            mListener.onError(msg);
        }
    }
}
