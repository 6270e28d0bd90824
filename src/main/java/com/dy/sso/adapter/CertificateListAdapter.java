/*
 * Backs a pull-to-refresh list of practice certificate cards and keeps one blank entity at the end
 * as an "add" card. In edit mode that placeholder is removed and each card shows a delete area.
 * Image loading is deferred during scrolling. getView only records each row's photo URL while
 * isScroll is set, and onScrollStateChanged loads the visible rows once scrolling goes idle, using
 * the positions recorded by onScroll. The adapter changes the list returned by the archive in
 * place, and update and setIsEditList rebuild it and refresh the view.
 */
package com.dy.sso.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.aldeza.util.GsonUtil;
import com.dy.sso.activity.CertificateUploadActivity;
import com.dy.sso.bean.UpdateUserInfoBean.ArchiveEntity;
import com.dy.sso.bean.UpdateUserInfoBean.ArchiveEntity.CertificationEntity;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 执业证书列表适配器
 */
public class CertificateListAdapter extends BaseAdapter implements
        Pull2RefreshListView.MOnScrollListener {
    /**
     * Used for its header count when converting list positions to adapter positions, and to
     * register this adapter as its scroll listener.
     */
    private Pull2RefreshListView listView;
    private Context context;
    boolean isScroll;

    private int pVisibleItemCount;
    private int pTotalItemCount;
    private int pFirstVisibleItem;
    private List<CertificationEntity> list;//执业证书集合
    boolean isEdit;
    private List<CertificationEntity> tempList;

    public CertificateListAdapter(Pull2RefreshListView listView, Context context, ArchiveEntity archive) {
        this.context = context;
        // The placeholder on the next line is added to this same list object, so the archive's
        // certification list gains an entry as well.
        list = archive.getCertification();//证书信息列表
        this.listView = listView;
        list.add(new CertificationEntity());//增加一个界面卡片，最后一个界面用于增加执业证书
        this.listView.setOnMScrollListener(this);


    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onScrollStateChanged(AbsListView pListView, int pScrollState) {

        // This is set while scrolling and cleared when idle. While it is set, getView stops
        // loading images and they load here once scrolling goes idle.
        isScroll = pScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        if (pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Subtracting the header count turns ListView positions into adapter positions. For
            // example, with one header, first visible 3, 4 visible and 11 total, start is 2, end
            // is 7 and total is 10, so end stays 7.
            int start = pFirstVisibleItem - listView.getHeaderViewsCount();
            if (start < 0) {
                start = 0;
            }
            int end = pFirstVisibleItem + pVisibleItemCount;
            int total = pTotalItemCount - listView.getHeaderViewsCount();
            if (end >= total) {
                end = total - 1;
            }

            // For each position in the range, every inflated row is scanned, and the photo is
            // loaded for the row currently bound to that position.
            for (; start <= end; start++) {
                for (int i = 0; i < itemVieList.size(); i++) {
                    View view = itemVieList.get(i);
                    ViewHolder vh = (ViewHolder) view.getTag();
                    if (vh.position == start) {
                        vh.img_photo.setUrl(vh.photoUrl);
                    }
                }

            }
        }

    }

    /**
     * Every row view inflated by getView is added here and none are removed in this class. The
     * idle-scroll loader searches these views by their holder's position.
     */
    List<View> itemVieList = new ArrayList();


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.pFirstVisibleItem = firstVisibleItem;
        this.pVisibleItemCount = visibleItemCount;
        this.pTotalItemCount = totalItemCount;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_certificate_list_layout, null);
            vh = new ViewHolder();

            vh.tv_addName = (TextView) convertView.findViewById(R.id.tv_addName);
            vh.add_layout = (RelativeLayout) convertView.findViewById(R.id.add_layout);
            vh.content_layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
            vh.left_layout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            vh.img_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vh.onClickAdd = new MOnClickAdd();
            vh.add_layout.setOnClickListener(vh.onClickAdd);
            vh.mOnClickDelete = new MOnClickDelete();
            vh.left_layout.setOnClickListener(vh.mOnClickDelete);
            vh.onClickImage = new MOnClickImage();
            vh.img_photo.setOnClickListener(vh.onClickImage);
            vh.tv_addName.setText(context.getString(R.string.addCertificate));
            itemVieList.add(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The bound position is read later by the delete listener and by the idle-scroll loader.
        vh.position = position;
        vh.mOnClickDelete.vh = vh;

        // Clears the image first, so a recycled row does not keep showing the previous certificate
        // while its new image is deferred or the row becomes the add card.
        vh.img_photo.setUrl("");
        // The last entry is the placeholder only outside edit mode. In edit mode setIsEditList has
        // removed it, so the last row is a real certificate.
        if (position == list.size() - 1 && !this.isEdit) {
            vh.add_layout.setVisibility(View.VISIBLE);

            vh.content_layout.setVisibility(View.GONE);
        } else {
            vh.add_layout.setVisibility(View.GONE);
            vh.content_layout.setVisibility(View.VISIBLE);
            if (this.isEdit) {
                vh.left_layout.setVisibility(View.VISIBLE);
            } else {
                vh.left_layout.setVisibility(View.GONE);
            }
            CertificationEntity entity = list.get(position);
            String desc = entity.getDesc();//保存备注
            String imgPath = entity.getImg();//保存图片在服务器存储路径
            vh.onClickImage.imgPath = imgPath;
            vh.photoUrl = imgPath;
            // While scrolling only the URL is recorded. onScrollStateChanged loads it when the
            // list goes idle.
            if (!isScroll) {
                vh.img_photo.setUrl(vh.photoUrl);
            }
            vh.tv_name.setText(desc == null ? "" : desc);//备注文字

        }

        return convertView;
    }

    public static class ViewHolder {
        public RelativeLayout content_layout;
        public RelativeLayout add_layout;
        public ImageView img_photo;
        public TextView tv_addName;
        public TextView tv_name;
        public LinearLayout left_layout;
        public MOnClickDelete mOnClickDelete;
        public MOnClickAdd onClickAdd;
        public MOnClickImage onClickImage;
        public int position;
        public String photoUrl;
    }
    //点击事件，删除界面卡片
    class MOnClickDelete implements View.OnClickListener {

        ViewHolder vh;

        @Override
        public void onClick(View v) {

            // Removes the entry at the row's current position and redraws. The placeholder is
            // absent in edit mode, which is when the delete area is visible.
            list.remove(vh.position);
            notifyDataSetChanged();

        }
    }

    // 增加执业证书按钮 增加界面卡片(最后一张卡片)
    class MOnClickAdd implements View.OnClickListener {

        ViewHolder vh;

        @Override
        public void onClick(View v) {
            // The JSON includes the trailing placeholder. The context must be an Activity, and the
            // result returns with CertificateUploadActivity.REQUEST_CODE.
            String ss = GsonUtil.toJson(list);
            Intent intent = CertificateUploadActivity.getJumpIntent(context, ss);
            ((Activity) context).startActivityForResult(intent, CertificateUploadActivity.REQUEST_CODE);

        }
    }

    /**
     * 打开图片预览界面
     */
    class MOnClickImage implements View.OnClickListener {
        String imgPath;

        public void onClick(View v) {

            context.startActivity(CPhotoViewActivity.getIntent(context, new String[]{imgPath}, 0, context.getString(R.string.certificateDetail)));
        }
    }

    /**
     * The parameter shadows the field. The list is refilled in place, the add placeholder is
     * appended again, and the scroll flag is reset so getView loads images right away.
     */
    public void update(List<CertificationEntity> tempList) {
        list.clear();
        list.addAll(tempList);
        list.add(new CertificationEntity());//增加一个界面卡片，最后一个界面用于增加执业证书
        isScroll = false;
        this.notifyDataSetChanged();
    }

    /**
     * Changes only the flag, without changing the list or refreshing the view.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Entering edit mode copies the whole list, placeholder included, into tempList and then drops
     * the last entry. Leaving edit mode appends a fresh placeholder and empties tempList. Calls
     * are expected to alternate between true and false.
     */
    public void setIsEditList(boolean isEdit) {
        this.isEdit = isEdit;
        if (isEdit) {
            if (tempList == null) {
                tempList = new ArrayList();
            }
            tempList.clear();
            tempList.addAll(list);
            list.remove(list.size() - 1);
        } else {
            list.add(new CertificationEntity());
            if (tempList != null) {
                tempList.clear();
            }
        }
        isScroll = false;
        this.notifyDataSetChanged();
    }

    public List<CertificationEntity> getList() {
        return list;
    }

    /**
     * Null until edit mode is first entered. While editing it holds the snapshot taken on entry,
     * and after leaving edit mode it is empty.
     */
    public List<CertificationEntity> getTempList() {
        return tempList;
    }

    public boolean getIsEdit() {
        return isEdit;
    }
}
