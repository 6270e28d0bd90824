/*
 * Shows resume certificate images as full-width cards, each followed by an edit button. An image
 * with no file id is decoded from its local path. Otherwise it is loaded from a download URL built
 * from the current token and the id. The chosen path or URL is kept in the image view's tag, and
 * that tag is what the preview click opens. The edit button calls back into the hosting activity,
 * which must be a ResumeCertificateActivity.
 */
package com.dy.sso.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sso.activity.ResumeCertificateActivity;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 证书展示
 *
 */
public class CertificateAdapter extends BaseAdapter {

    private List<BeanResume.Certificate> list;
    private Context context;

    public CertificateAdapter(Context context, List<BeanResume.Certificate> list) {
        this.context = context;
        this.list = list;
    }

    public List<BeanResume.Certificate> getList() {
        return list;
    }

    public void setList(List<BeanResume.Certificate> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return (null == list ? 0 : list.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is past its end.
        return (null != list && list.size() > position ? list.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resume_certificate, null);
            holder = new ViewHolder();
            holder.iv_certificate = (ImageView) convertView.findViewById(R.id.item_iv_certificate);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.item_tv_edit_certificate);
            // One ClickImg is made per inflated row and kept across recycling. It reads the tag at
            // click time, so it always opens the image currently bound.
            holder.clickImg=new ClickImg();
            holder.iv_certificate.setOnClickListener(holder.clickImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        dealDatas(holder, position);
        return convertView;
    }

    private void dealDatas(ViewHolder holder, int position) {

        // The list is read directly, which relies on the ListView asking only for positions below
        // getCount.
        BeanResume.Certificate certificate = list.get(position);
        ViewGroup.LayoutParams param = holder.iv_certificate.getLayoutParams();
        int width = ScreenUtil.getScreenWidth(context);
        // The height is 5/8 of the screen width, so a 1080-pixel-wide screen gives a 1080 by 675
        // card. The same pair is used both for layout and for scaling the local bitmap.
        int height = ScreenUtil.getScreenWidth(context) * 5 / 8;
        param.width = width;
        param.height = height;
        holder.iv_certificate.setLayoutParams(param);
        // A null or empty file id, as judged by Tools.isStringNull, selects the local-file branch.
        // The bitmap is decoded to the card size.
        if (Tools.isStringNull(certificate.getFid())) {
            Bitmap bitmap = CBitmapTool.getRightBitmap(context, CBitmapTool.TYPE_FILE, certificate.getLocal(), width, height, null);
            holder.iv_certificate.setImageBitmap(bitmap);
            // The tag holds a local path here but a URL in the other branch, and both are passed
            // as-is to the photo viewer.
            holder.iv_certificate.setTag(certificate.getLocal());
        } else {
            String url = CConfigUtil.getFileDownLoadUrl(Dysso.getToken(), certificate.getFid(), 1);
            holder.iv_certificate.setUrl(url);
            holder.iv_certificate.setTag(url);
        }
        if (certificate.isCanEdit()) {
            holder.tv_edit.setVisibility(View.VISIBLE);
        } else {
            holder.tv_edit.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so that it captures this row's current position.
        holder.tv_edit.setOnClickListener(new MyClickListener(position));
    }

    class ClickImg implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try {
                // Any exception, including a failed cast of the tag or a failed activity start, is
                // printed and swallowed.
                String path=(String)v.getTag();
                context.startActivity(CPhotoViewActivity.getIntent(context,new String[]{path},0,"证书预览"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    class ViewHolder {
        private ImageView iv_certificate;
        private TextView tv_edit;
        private ClickImg clickImg;
    }

    /**
     * Holds the position it was created for and passes it to ResumeCertificateActivity.editPhoto.
     * The context is cast, so any other host type throws on click.
     */
    private class MyClickListener implements View.OnClickListener {
        int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            ((ResumeCertificateActivity) context).editPhoto(position);
        }
    }

}
