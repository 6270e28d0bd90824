/*
 * Provides the shared password-entry dialog for wallet actions. It inflates the same layout that
 * the withdrawal dialog uses, wires the close and submit buttons, and exposes its views to
 * subclasses. The close icon dismisses the dialog, and submit calls the overridable clickSubmit,
 * which does nothing here. Subclasses fill in the title and amount through the getters and call
 * showProgress and hideProgress around their requests.
 */
package com.dy.rcp.activity.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.rcpsdk.R;

public class WalletDialog extends Dialog implements View.OnClickListener{

    private TextView mTvTitle;
    private Button mBtSubmit;
    private EditText mEdPwd;
    private TextView mTvAmount;
    private ImageView mImgClose;
    private ProgressBar mProgress;

    public WalletDialog(@NonNull Context context) {
        super(context, R.style.RcoDialogStyle);
        initView();
        initListener();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_mention_layout,null,false);
        setContentView(contentView);

        // All views are looked up once here; the getters below return these same instances.
        mTvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        mBtSubmit = (Button) contentView.findViewById(R.id.btSubmit);
        mEdPwd = (EditText) contentView.findViewById(R.id.edPwd);
        mTvAmount = (TextView) contentView.findViewById(R.id.tvAmount);
        mImgClose = (ImageView) contentView.findViewById(R.id.imgClose);
        mProgress = (ProgressBar) contentView.findViewById(R.id.progress);


    }


    private void initListener() {
        mImgClose.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);
    }

    /**
     * Public so that subclass request observers can lock the form. The progress bar shows, the
     * submit button is hidden and the password field is disabled.
     */
    public void showProgress(){
        mProgress.setVisibility(View.VISIBLE);
        mBtSubmit.setVisibility(View.GONE);
        mEdPwd.setEnabled(false);
    }

    /**
     * Undoes each of the three changes made by showProgress.
     */
    public void hideProgress(){
        mProgress.setVisibility(View.GONE);
        mBtSubmit.setVisibility(View.VISIBLE);
        mEdPwd.setEnabled(true);
    }

    private boolean isProgress(){
        return mProgress.getVisibility() == View.VISIBLE;
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.imgClose){
            dismiss();
        }else if(id == R.id.btSubmit){
            clickSubmit();
        }
    }


    /**
     * The submit hook is empty in the base class, so pressing submit does nothing unless a
     * subclass overrides it.
     */
    public void clickSubmit() {

    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public Button getBtSubmit() {
        return mBtSubmit;
    }

    public EditText getEdPwd() {
        return mEdPwd;
    }

    public TextView getTvAmount() {
        return mTvAmount;
    }

    public ImageView getImgClose() {
        return mImgClose;
    }

    public ProgressBar getProgress() {
        return mProgress;
    }
}
