/*
 * Shows one of four states (loading, load error, no network, empty data) inside a centered white
 * RelativeLayout. The starting state, the empty-image type and the default texts come from XML
 * attributes. Loading uses a KxLoadingView; the other three states share one inflated layout whose
 * image, text and button are reset on every show call. Both child views are created lazily, added
 * once and then swapped by visibility. On first layout the starting state is shown unless a
 * non-loading show method ran first, and the button reports clicks through OnReloadListener.
 */
package com.dy.kxmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.kxmodule.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class KxStatusView extends RelativeLayout implements View.OnClickListener {

    private SimpleDraweeView mImgStats;
    private TextView mTvStatus;
    private Button mBtStatus;
    private View mStatusView;
    private KxLoadingView mLoadingView;
    private OnReloadListener mOnReloadListener;

    /**
     * Used as the empty image whenever mEmptyStatusCode is neither 2 nor 3: for example 1, the
     * attribute default, or 0 after setDataEmptyRes.
     */
    private int mDefaultEmptyRes = R.drawable.kx_img_data_empty;
    private String mDefaultEmptyText;
    private String mDefaultLoadDataErrorText;
    private String mDefaultNotNetWorkText;
    private String mDefaultLoadDataErrorBtText;
    private String mDefaultNotNetWorkBtText;

    //数据为空时显示的图片类型，0为自定义资源
    private int mEmptyStatusCode;

    //初始化时的状态，不设置默认是正在加载数据的状态。
    private int mDefaultStatus;
    private boolean mIsFirstLayout = true;
    private Status mStatus;

    public KxStatusView(@NonNull Context context) {
        this(context, null);
    }

    public KxStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        TypedArray ob = context.obtainStyledAttributes(attrs, R.styleable.KxStatusView);
        // An unset empty type reads as 1 and an unset status as 0; getNumberToStatus turns 0 into
        // the loading state.
        mEmptyStatusCode = ob.getInt(R.styleable.KxStatusView_kxStatusEmptyType, 1);
        mDefaultEmptyText = ob.getString(R.styleable.KxStatusView_kxStatusEmptyText);
        mDefaultLoadDataErrorText = ob.getString(R.styleable.KxStatusView_kxStatusLoadDataText);
        mDefaultNotNetWorkText = ob.getString(R.styleable.KxStatusView_kxStatusNoNetText);
        mDefaultLoadDataErrorBtText = ob.getString(R.styleable.KxStatusView_kxStatusLoadDataBtText);
        mDefaultNotNetWorkBtText = ob.getString(R.styleable.KxStatusView_kxStatusNoNetBtText);
        mDefaultStatus = ob.getInt(R.styleable.KxStatusView_kXStatus, 0);
        mStatus = getNumberToStatus(mDefaultStatus);
        ob.recycle();
        setGravity(Gravity.CENTER);
    }

    /**
     * Codes 1 to 4 map to the four states; 0 and any other value fall back to loading.
     */
    private Status getNumberToStatus(int status) {
        switch (status) {
            case 1:
                return Status.STATUS_LOADING;
            case 2:
                return Status.STATUS_LOAD_ERROR;
            case 3:
                return Status.STATUS_NOT_NETWORK;
            case 4:
                return Status.STATUS_DATA_EMPTY;
            default:
                return Status.STATUS_LOADING;
        }
    }

    /**
     * Reverse of getNumberToStatus; onLayout turns the current state back into a code and switches
     * on it.
     */
    private int getStatusToNumber(Status status) {
        int num = 1;
        switch (status) {
            case STATUS_LOADING:
                num = 1;
                break;
            case STATUS_LOAD_ERROR:
                num = 2;
                break;
            case STATUS_NOT_NETWORK:
                num = 3;
                break;
            case STATUS_DATA_EMPTY:
                num = 4;
                break;
        }
        return num;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child views are created here on the first layout, unless a status view was already shown
        // before that; then the caller's status and texts are kept.
        if (mIsFirstLayout) {
            mIsFirstLayout = false;
            mDefaultStatus = getStatusToNumber(mStatus);
            switch (mDefaultStatus) {
                case 1:
                    showStatusLoading();
                    break;
                case 2:
                    showStatusLoadDataError();
                    break;
                case 3:
                    showStatusNotNet();
                    break;
                case 4:
                    showStatusDataEmpty();
                    break;
                default:
                    showStatusLoading();
                    break;
            }
        }
    }

    /**
     * Only hides the status view and shows the loading view; mIsFirstLayout is left set, so the
     * first layout calls this again and reuses the same loading view.
     */
    public void showStatusLoading() {
        mStatus = Status.STATUS_LOADING;
        readyLoadingView();
        if (mStatus != Status.STATUS_LOADING) {
            removeAllViews();
        }
        if (mStatusView != null) {
            mStatusView.setVisibility(GONE);
        }
        mLoadingView.setVisibility(VISIBLE);
        addToCurrent(mLoadingView);
    }

    public void showStatusNotNet() {
        // Attribute texts that are empty or missing fall back to string resources for both the
        // message and the button.
        showStatusNotNet(TextUtils.isEmpty(mDefaultNotNetWorkText) ? getContext().getString(R.string.kx_status_network_error) : mDefaultNotNetWorkText, TextUtils.isEmpty(mDefaultNotNetWorkBtText) ? getContext().getString(R.string.kx_status_reload) : mDefaultNotNetWorkBtText);
    }

    public void showStatusNotNet(String msg, String btText) {
        mStatus = Status.STATUS_NOT_NETWORK;
        showStatusView();
        mImgStats.setImageResource(R.drawable.kx_img_not_network);
        mTvStatus.setText(msg);
        mBtStatus.setVisibility(VISIBLE);
        // An empty button text falls back to the reload string here, while
        // showStatusLoadDataError(msg, btMsg) uses btMsg exactly as given.
        mBtStatus.setText(TextUtils.isEmpty(btText) ? getContext().getString(R.string.kx_status_reload) : btText);
    }

    /**
     * 重新设置数据为空的资源和提示语
     */
    public void setDataEmptyRes(String msg, @DrawableRes int res) {
        // Setting the code to 0 makes showStatusDataEmpty use res instead of the built-in images;
        // the change appears on the next show call.
        mDefaultEmptyText = msg;
        mDefaultEmptyRes = res;
        mEmptyStatusCode = 0;
    }

    public void showStatusDataEmpty() {
        showStatusDataEmpty(TextUtils.isEmpty(mDefaultEmptyText) ? getContext().getString(R.string.kx_stats_empty_data) : mDefaultEmptyText);
    }

    public void showStatusDataEmpty(String msg) {
        mStatus = Status.STATUS_DATA_EMPTY;
        showStatusView();
        // Type 2 uses the comment image and 3 the directory image; any other type uses
        // mDefaultEmptyRes.
        if (mEmptyStatusCode == 2) {
            mImgStats.setImageResource(R.drawable.kx_img_comment_data_empty);
        } else if (mEmptyStatusCode == 3) {
            mImgStats.setImageResource(R.drawable.kx_img_directory_data_empty);
        } else {
            mImgStats.setImageResource(mDefaultEmptyRes);
        }
        // The empty state offers no reload button, unlike the error and no-network states.
        mBtStatus.setVisibility(GONE);
        mTvStatus.setText(msg);
    }

    public void showStatusLoadDataError() {
        showStatusLoadDataError(TextUtils.isEmpty(mDefaultLoadDataErrorText) ? getContext().getString(R.string.kx_status_load_data) : mDefaultLoadDataErrorText, TextUtils.isEmpty(mDefaultLoadDataErrorBtText) ? getContext().getString(R.string.kx_status_reload) : mDefaultLoadDataErrorBtText);
    }

    public void showStatusLoadDataError(String msg, String btMsg) {
        mStatus = Status.STATUS_LOAD_ERROR;
        showStatusView();
        // The load-error image is always kx_img_data_empty, whatever empty type is configured.
        mImgStats.setImageResource(R.drawable.kx_img_data_empty);
        mBtStatus.setVisibility(VISIBLE);
        mBtStatus.setText(btMsg);
        mTvStatus.setText(msg);

    }

    private void addToCurrent(View view) {
        // A view already attached here is left alone; otherwise it is first removed from any other
        // parent, because a view can have only one parent.
        if (view.getParent() != this) {
            removeParent(view);
            addView(view);
        }
    }

    private void removeParent(View view) {
        if (view != null && view.getParent() != null) {
            try {
                ViewGroup pa = (ViewGroup) view.getParent();
                pa.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showStatusView() {
        // Clearing the flag keeps the first onLayout from replacing the state and texts the caller
        // just set.
        mIsFirstLayout = false;
        readyStatusView();
        if (mStatus == Status.STATUS_LOADING) {
            removeAllViews();
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(GONE);
        }
        mStatusView.setVisibility(VISIBLE);
        addToCurrent(mStatusView);
    }


    private void readyLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = (KxLoadingView) LayoutInflater.from(getContext()).inflate(R.layout.kx_status_loadding_layout, null);
            // The loading view is a w by w square sized from one dimension resource.
            int w = (int) getResources().getDimension(R.dimen.kx_status_loading_width_height);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(w, w);
            mLoadingView.setLayoutParams(para);
        }
    }

    private void readyStatusView() {
        if (mStatusView == null) {
            mStatusView = LayoutInflater.from(getContext()).inflate(R.layout.kx_status_layout, null);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mStatusView.setLayoutParams(para);
            mImgStats = (SimpleDraweeView) mStatusView.findViewById(R.id.imgStatus);
            mTvStatus = (TextView) mStatusView.findViewById(R.id.tvStatus);
            mBtStatus = (Button) mStatusView.findViewById(R.id.btStatus);
            // The button belongs to the shared status layout, so the error and no-network states
            // both report clicks through onClick.
            mBtStatus.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks do nothing until a listener is set.
        if (mOnReloadListener != null) {
            mOnReloadListener.onReload();
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }

    public OnReloadListener getOnReloadListener() {
        return mOnReloadListener;
    }

    /**
     * The declaration order differs from the numeric codes (empty is 4, but it is second here), so
     * conversion goes through the two mapping methods, never through ordinal().
     */
    public enum Status {
        STATUS_LOADING,
        STATUS_DATA_EMPTY,
        STATUS_LOAD_ERROR,
        STATUS_NOT_NETWORK;
    }

    public interface OnReloadListener {
        void onReload();
    }
}
