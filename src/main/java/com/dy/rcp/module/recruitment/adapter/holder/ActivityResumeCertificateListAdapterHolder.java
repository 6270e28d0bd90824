/*
 * Binds one certificate to a row holding an image and an edit label, and handles clicks on both
 * through one listener per holder. initViewHolder creates and attaches that listener, so it must
 * run before setItemView, which updates the listener's position and the shared mAdapter on every
 * bind. Tapping the image previews every certificate in the adapter, starting at this row's
 * position. Tapping edit hands the position to the hosting certificate list activity. Each image
 * shows the certificate's URL when it has one and its local file otherwise.
 */
package com.dy.rcp.module.recruitment.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.kxmodule.help.KxPhotoPreviewHelper;
import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.module.recruitment.activity.ActivityResumeCertificateList;
import com.dy.rcp.module.recruitment.adapter.ActivityResumeCertificateListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sso.util.Tools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ActivityResumeCertificateListAdapterHolder extends ItemHolder<ActivityResumeCertificateListAdapter, ResumeInfoEntity.Certificate>{

  private SimpleDraweeView mImgCertificate;
  private TextView mTvEdit;

  private OnClick mOnClick;
  /**
   * Holds the last adapter bound to this holder; setItemView and OnClick.setData both write it,
   * and getImageUrls returns an empty array while it is still null.
   */
  private ActivityResumeCertificateListAdapter mAdapter;

  public ActivityResumeCertificateListAdapterHolder(int itemLayoutId) {
    super(itemLayoutId);
  }

  @Override
  public void initViewHolder(CommonHolder commonHolder) {
    super.initViewHolder(commonHolder);
    // The listener is created once because the same views are rebound to different items; only the
    // data it carries changes from one bind to the next.
    mOnClick = new OnClick(commonHolder.getItemView().getContext());
    mImgCertificate = (SimpleDraweeView) commonHolder.findViewById(R.id.imgCertificate);
    mTvEdit = (TextView) commonHolder.findViewById(R.id.tvEdit);

    mImgCertificate.setOnClickListener(mOnClick);
    mTvEdit.setOnClickListener(mOnClick);
  }

  @Override
  public void setItemView(ActivityResumeCertificateListAdapter activityResumeCertificateListAdapter, ResumeInfoEntity.Certificate certificate, CommonHolder commonHolder, int i) {
    mAdapter = activityResumeCertificateListAdapter;
    mOnClick.setData(certificate, activityResumeCertificateListAdapter, i);

    // Sets the decode size for local images, with the height at five eighths of the screen width;
    // a 1080-pixel-wide screen gives 1080 by 675.
    int w = ScreenUtil.getScreenWidth(activityResumeCertificateListAdapter.getContext());
    int h = w * 5 / 8;

    String url = certificate.getUrl();
    // Without a URL, the local file is decoded at w by h and set directly. In both branches the
    // tag records the source, path or URL, that the view shows.
    if (Tools.isStringNull(url)) {
      Bitmap bitmap = CBitmapTool.getRightBitmap(activityResumeCertificateListAdapter.getContext(), CBitmapTool.TYPE_FILE, certificate.getLocal(), w, h, null);
      mImgCertificate.setImageBitmap(bitmap);
      mImgCertificate.setTag(certificate.getLocal());
    } else {
      mImgCertificate.setImageURI(url);
      mImgCertificate.setTag(url);
    }

    if (certificate.isCanEdit()) {
      mTvEdit.setVisibility(View.VISIBLE);
    } else {
      mTvEdit.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean isSelectItem(ActivityResumeCertificateListAdapter activityResumeCertificateListAdapter, int i, Object o) {
    return o instanceof ResumeInfoEntity.Certificate;
  }

  @Override
  public int getItemLayoutId() {
    return R.layout.rcp_item_certificate_list;
  }

  /**
   * Collects the source of every Certificate in the adapter list in list order, using the URL or
   * else the local path as setItemView does. Items of other types are skipped, so preview indexes
   * match row positions only when every item is a certificate.
   */
  private Object[] getImageUrls() {
    Object[] urls = new String[]{};
    if (mAdapter != null) {
      List list = mAdapter.getListData();
      if (list != null && !list.isEmpty()) {
        List<String> urlList = new ArrayList<>();
        for (int i=0; i<list.size(); i++) {
          Object obj = list.get(i);
          if (obj instanceof ResumeInfoEntity.Certificate) {
            ResumeInfoEntity.Certificate certificate = (ResumeInfoEntity.Certificate)obj;
            String url;
            if (Tools.isStringNull(certificate.getUrl())) {
              url = certificate.getLocal();
            } else {
              url = certificate.getUrl();
            }
            urlList.add(url);
          }
        }
        urls = urlList.toArray();
      }
    }
    return urls;
  }

  class OnClick implements View.OnClickListener {

    private ResumeInfoEntity.Certificate mEntity;
    private int mPosition;
    private Context mContext;

    public OnClick(Context context) {
      this.mContext = context;
    }

    @Override
    public void onClick(View v) {
      int id = v.getId();
      // The view id picks the action: the image opens the preview at mPosition, and the edit label
      // casts the context to ActivityResumeCertificateList and asks it to edit that position.
      if (id == R.id.imgCertificate) {
        KxPhotoPreviewHelper.previewPhotos(mContext, mPosition, getImageUrls());
      } else if (id == R.id.tvEdit) {
        ((ActivityResumeCertificateList)mContext).editPhoto(mPosition);
      }
    }

    public void setData(ResumeInfoEntity.Certificate entity, ActivityResumeCertificateListAdapter adapter, int position) {
      ActivityResumeCertificateListAdapterHolder.this.mAdapter = adapter;
      this.mEntity = entity;
      this.mPosition = position;
    }
  }
}
