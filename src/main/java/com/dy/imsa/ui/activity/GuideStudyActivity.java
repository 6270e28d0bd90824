/*
 * Shows a web page of study guidance for one user and one course, with a course picker in the
 * title. Two modes are chosen from the Intent. When a cid extra is given, that course's page loads
 * at once. Otherwise a CourseListDialog fetches the user's courses; its load callback picks the
 * empty, no-network or content view and loads the first course, and picking another course reloads
 * the page. loadGuideStudy keeps mCid in step with the page shown, and the JavaScript bridge
 * passes that value on when it opens chat history or a circle post.
 */
package com.dy.imsa.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.im.IMMsgRecordFragment;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.CourseListDialog;
import com.dy.sdk.crosswalk.CWebView;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GuideStudyActivity extends BaseActivity implements View.OnClickListener {
    CourseListDialog mCourseListDialog;
    TextView mTitle;
    CWebView mWebView;
    String mUid;
    String mUsername;
    String mCid;
    /**
     * True when a course id came in the Intent; in that mode mCourseListDialog is never created.
     */
    boolean mIsSingleType = false;

    LoadingDialog mLoadingDialog;

    public static Intent getStartIntent(Context context, String uid, String username) {
        Intent intent = new Intent(context, GuideStudyActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("username", username);
        return intent;
    }

    /**
     * Supplying a cid puts the activity in single-course mode.
     */
    public static Intent getStartIntent(Context context, String title, String uid, String cid) {
        return getStartIntent(context, title, uid, cid, null);
    }

    public static Intent getStartIntent(Context context, String title, String uid, String cid, String username) {
        Intent intent = new Intent(context, GuideStudyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("uid", uid);
        intent.putExtra("cid", cid);
        intent.putExtra("username", username);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_study);

        mUid = getIntent().getStringExtra("uid");

        // finish() does not stop this method, so the setup below still runs with mUid null.
        if (mUid == null) {
            finish();
        } else {
            mCid = getIntent().getStringExtra("cid");
            mIsSingleType = (mCid != null);
        }
        mUsername = getIntent().getStringExtra("username");
        String title = getIntent().getStringExtra("title");
        // A missing title falls back to a fixed default, and single-course mode also uses it as
        // the course title.
        if (title == null) {
            title = "导学";
        }
        initCustomTitle(title);
        initContentView();
        // The loading view stays up until a course-load callback or the single-course branch
        // switches views.
        showLoading();
        mTitle = (TextView) findViewById(R.id.tv_title);
        ImageView rightBtn = (ImageView) findViewById(R.id.btn_right);
        rightBtn.setImageResource(R.drawable.btn_guide_question);
        rightBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        mWebView = (CWebView) findViewById(R.id.web_view);
        mWebView.setViewClient(null, null);
        mWebView.setChromeClient(null);
        // Page scripts reach startCommunicationRecord under the name NativeJsInterface.
        mWebView.bindJavaScript(new startCommunicationRecord(), "NativeJsInterface");
        if (!mIsSingleType) {
            mCourseListDialog = new CourseListDialog(this);

            // Starts fetching the course list for mUid; the result arrives through the
            // OnLoadCourseListener set below.
            mCourseListDialog.doCourseGuidance(mUid);

            mCourseListDialog.show();
            mCourseListDialog.hide();

            mCourseListDialog.setOnLoadCourseListener(new CourseListDialog.OnLoadCourseListener() {

                @Override
                public void onLoadCourseSuccess() {
                    L.debug("on load course success");
                    // A null adapter leaves the loading view on screen.
                    if (mCourseListDialog.getAdapter() != null) {
                        if (mCourseListDialog.getAdapter().isEmpty()) {
                            showEmpty();
                        } else {
                            showContent();
                            // With one course the title gets no arrow and no click listener, since
                            // there is nothing to switch to; with three, a down arrow appears and
                            // tapping the title opens the picker.
                            if (mCourseListDialog.getAdapter().getCount() != 1) {
                                showTitleArrow(false);
                                mTitle.setOnClickListener(GuideStudyActivity.this);
                            }
                            // The first course in the list is shown by default.
                            loadGuideStudy(mCourseListDialog.getAdapter().getItem(0));
                        }
                    }
                }

                @Override
                public void onLoadCourseFail() {
                    L.debug("on load course fail");
                    // The no-internet view is clickable, and onClick retries through refresh once
                    // a network is available.
                    showNoInternetView();
                }
            });

            mCourseListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The arrow points down after the picker closes and up while it is open.
                    showTitleArrow(false);
                }
            });

            mCourseListDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    showTitleArrow(true);
                }
            });

            mCourseListDialog.setOnCourseSelectedListener(new CourseListDialog.OnCourseSelectedListener() {

                @Override
                public void onCourseSelected(CourseGroup cg, int position) {

                    loadGuideStudy(cg);
                }
            });
        } else {
            CourseGroup cg = new CourseGroup();
            cg.setTitle(title);
            cg.set_id(mCid);
            loadGuideStudy(cg);
            showContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mCourseListDialog != null) {
            mCourseListDialog.dismiss();
        }
        super.onDestroy();
    }

    private void loadGuideStudy(CourseGroup cg) {
        L.debug("first courseGroup : {}", cg);
        // mCid is updated before loading so that later bridge calls use the course now on screen.
        mCid = cg.get_id();
        mTitle.setText(cg.getTitle());
        mWebView.loadUrl(getGuideStudyUrl(mUid, cg.get_id()));
    }

    /**
     * Builds the page URL by passing the token, the optional uid and the course id to
     * CommonUtil.getUrl over the study record base URL; a null uid leaves the uid parameter out,
     * while cid is always added, even when null.
     */
    public String getGuideStudyUrl(final String uid, final String aid) {
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));
        if (uid != null) {
            args.add(new BasicNameValuePair("uid", uid));
        }
        args.add(new BasicNameValuePair("cid", aid));
        String baseUrl = UrlConfig.getStudyRecordUrl();
        String url = CommonUtil.getUrl(baseUrl, args);
        // the full url carries the token, so only the base url is logged
        L.debug("get studyRecord url : {}", baseUrl);
        return url;
    }

    private void showTitleArrow(boolean isUp) {
        // Only the right-hand compound drawable is set; the selector background gives the title
        // pressed feedback.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                isUp ? R.drawable.ic_arrow_up_white_btn : R.drawable.ic_arrow_down_white_btn, 0);
        mTitle.setBackgroundResource(R.drawable.selector_tran_2_20000);

    }

    private void hideTitleArrow() {
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTitle.setBackgroundResource(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_no_internet) {
            if (NetworkUtil.isNetworkConnected(this)) {
                // The retry runs only when connected; otherwise the tap does nothing and the
                // no-internet view stays.
                mCourseListDialog.refresh();
            }
        } else if (id == R.id.tv_title) {
            // The title gets this listener only when the dialog exists and holds more than one
            // course.
            if (!mCourseListDialog.getAdapter().isEmpty()) {
                mCourseListDialog.show();
            }
        } else if (id == R.id.btn_right) {
            // The right button opens the help page in IMWebViewActivity.
            startActivity(IMWebViewActivity.getStartIntent(this, UrlConfig.getGuideStudyQuestionUrl(), "帮助"));
        }
    }

    private View mNoInternet;
    private View mLoading;
    private View mEmpty;

    private void initContentView() {
        mNoInternet = findViewById(R.id.layout_no_internet);
        mNoInternet.setOnClickListener(this);
        mLoading = findViewById(R.id.layout_loading);
        mEmpty = findViewById(R.id.layout_content_course_empty);
    }

    /**
     * The web view is the content, so showing it means hiding all three overlays.
     */
    private void showContent() {
        hideNoInternetView();
        hideLoading();
        hideEmpty();
    }

    private void showNoInternetView() {
        mNoInternet.setVisibility(View.VISIBLE);
        hideLoading();
        hideEmpty();
    }

    private void hideNoInternetView() {
        mNoInternet.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        hideNoInternetView();
        hideEmpty();
    }

    private void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mEmpty.setVisibility(View.VISIBLE);
        hideNoInternetView();
        hideLoading();
    }

    private void hideEmpty() {
        mEmpty.setVisibility(View.GONE);
    }

    /**
     * Created with the activity, so Runnables posted through it run on the activity's thread and
     * not on the thread a page script calls from.
     */
    private Handler mHandler = new Handler();

    public class startCommunicationRecord {
        @JavascriptInterface
        public void toChatHistory() {
            // Opens IMMsgRecordFragment inside CommonFragmentActivity with arguments built from
            // mUid, mUsername and the course now shown.
            startActivity(CommonFragmentActivity.getStartIntent(GuideStudyActivity.this,
                    IMMsgRecordFragment.class, IMMsgRecordFragment.getStartBundle(mUid, mUsername, mCid)));
        }

        @JavascriptInterface
        public String goCircleDetail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The target class is resolved by name at run time; if it is absent,
                        // ClassNotFoundException is printed and nothing opens.
                        Class<?> clazz = Class.forName("com.dy.rcp.activity.MyInvitationActivity");
                        Method method = clazz.getMethod("getPostDetailJumpIntent", Context.class, String.class, String.class);
                        // The method is static, hence the null receiver; mCid is passed before
                        // mUid.
                        Intent intent = (Intent) method.invoke(null, GuideStudyActivity.this, mCid, mUid);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The page always gets null back, because the navigation happens later on the handler.
            return null;
        }
    }
}
