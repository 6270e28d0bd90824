/*
 * Shows a grid of attached files as square tiles: thumbnails for images, a type icon for other
 * files, and a shortened name underneath. Tile size is the screen width divided by the column
 * count, set once when the adapter is built. In edit mode (status 1) each tile also gets a delete
 * button; tile taps go to DealPhotoListener.onClickPhoto, while a delete removes the entry from
 * the list, tells the listener and refreshes the grid. An entry whose attachment URL is "default"
 * is drawn as the add-photo tile with no name or delete button.
 */
package com.dy.ebssdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.callback.DealPhotoListener;
import com.dy.ebssdk.newBean.FileShowBean;
import com.dy.ebssdk.util.FileTools;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.MimeUtils;

import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 照片适配器
 * 
 */
public class PhotoShowViewAdapter extends BaseAdapter {
	// 参数
	private Context context;
	private List<FileShowBean> photoList;
	/**
	 * Three columns unless the four-argument constructor passes another count.
	 */
	private int columnNumber = 3;
	private PhotoViewHolder holder;
	private DealPhotoListener dealPhotoListener;
	private int status;// 状态,1 为编辑模式
	private int item_width;
	private int item_height;
	private int photoType;
	/**
	 * Appended to remote image URLs so the small version is requested.
	 */
	private final String TEXT_SMALL_PHOTO_ENDING = "&type=small";// 小图标志
	/**
	 * 设置图片的原始数据
	 * @param photoList
	 */
	public void setPhotos(List<FileShowBean> photoList) {
		// The list is held by reference, so deleting a tile removes the entry from the caller's
		// own list too.
		this.photoList = photoList;
	}

	@SuppressWarnings("unused")
	private PhotoShowViewAdapter(Context context, int status, int reqWidth, int reqHeight, DealPhotoListener dealPhotoListener) {
		this.context = context;
		this.status = status;
		this.item_width = reqWidth;
		this.item_height = reqHeight;
		CTools.getWindowWH((Activity) context);
		this.dealPhotoListener = dealPhotoListener;
	}
	public PhotoShowViewAdapter(Context context, int status, int columnNumber, DealPhotoListener dealPhotoListener) {
		this.context = context;
		this.status = status;
		this.columnNumber = columnNumber;
		// getWindowWH is called before CTools.screenWidth is read below; the cast requires the
		// context to be an Activity.
		CTools.getWindowWH((Activity) context);
		// For a 1080-pixel-wide screen and 3 columns each tile is 360 by 360; integer division
		// drops any remainder.
		this.item_width = CTools.screenWidth / columnNumber;
		this.item_height = CTools.screenWidth / columnNumber;
		this.dealPhotoListener = dealPhotoListener;
	}
	
	public PhotoShowViewAdapter(Context context,int status){		
		// Three columns and no listener, so taps reach no one and deletes only update the list and
		// the grid.
		this(context,status,3,null);
	}
	
	@Override
	public int getCount() {
		return photoList == null ? 0 : photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList == null ? null : photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ebs_item_photo_view, null);
			holder = new PhotoViewHolder();
			holder.civ_photo_show = (ImageView) convertView.findViewById(R.id.civ_photo_show);
			holder.iv_photo_delete = (android.widget.ImageView) convertView.findViewById(R.id.iv_photo_delete);
			holder.tv_photo_show_name = (TextView) convertView.findViewById(R.id.tv_photo_show_name);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		// dealDatas works on the holder field set just above, so it must follow the holder lookup.
		dealDatas(position);
		return convertView;
	}
	
	protected class PhotoViewHolder {
		private ImageView civ_photo_show;
		private android.widget.ImageView iv_photo_delete;
		private TextView tv_photo_show_name;
	}
	

	/**
	 * 处理数据
	 * 
	 * @param position
	 */
	private void dealDatas(int position) {
		// One listener per bind carries this position for both the tile and its delete button.
		onDeleteClickListener listener =new onDeleteClickListener(position);
		holder.civ_photo_show.setOnClickListener(listener);
		//设置图片的大小size
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item_width, item_height);
		holder.civ_photo_show.setLayoutParams(params);
		if(1==status){//编辑模式
			holder.iv_photo_delete.setVisibility(View.VISIBLE);
			holder.iv_photo_delete.setOnClickListener(listener);

		}else{
			holder.iv_photo_delete.setVisibility(View.GONE);
		}

		FileShowBean fileShowBean = photoList.get(position);
		String url = FileShowBean.getQuestionAttachUrl(fileShowBean);
		String name=fileShowBean.getTitle();
		String fileType=MimeUtils.getPathContentType(name);
		// The "default" entry is the add tile; it hides the delete button even in edit mode.
		if("default".equals(url)){
			holder.civ_photo_show.setImageResource(R.drawable.ebs_img_add_default);
			holder.civ_photo_show.setBackgroundColor(context.getResources().getColor(R.color.color_bg_common_blue_grey));
			holder.iv_photo_delete.setVisibility(View.GONE);
			holder.tv_photo_show_name.setVisibility(View.GONE);
		}else{
			holder.tv_photo_show_name.setVisibility(View.VISIBLE);
			holder.tv_photo_show_name.setText(getShortFileName(name));
			// The file type is taken from the file name, not the URL.
			if(fileType.contains("image")){
				holder.civ_photo_show.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				photoType= CFileTool.getPathType(url);
				// Path types other than 3 are decoded by CBitmapTool scaled to the tile size; type
				// 3 is loaded by URL with the small-image suffix.
				if(photoType!= 3){    // 压缩适配成列表适配,防止OOM
					Bitmap bitmap= CBitmapTool.getRightBitmap(context, photoType,url, item_width, item_height,null);
					holder.civ_photo_show.setImageBitmap(bitmap);
				}else{
					//按地址加载小图
					holder.civ_photo_show.setUrl(url+TEXT_SMALL_PHOTO_ENDING);
				}
			}else{
				// Files that are not images show an icon chosen from the name, centred without
				// scaling.
				Drawable drawable=MimeUtils.getPathDrawable(name);
				holder.civ_photo_show.setScaleType(android.widget.ImageView.ScaleType.CENTER);
				holder.civ_photo_show.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * 获取短文件名,文件名长度超过14位时显示为简洁模式
	 * @param name 文件名称
	 * @return
	 */
	private String getShortFileName(String name){
		String shortPicName="";
		try {
			if(name==null){
				return "";
			}
			//如果文件名称的长度超过14位,显示为:前10位..扩展名 形式
			//1-10 取10前10位的字符长度，后面将以.. 连接起来
			if( Tools.calculateLength(name)> 14){
				int pos=name.lastIndexOf(".");
				// A name without a dot gets no extension after the "..".
				String endName=pos >= 0 ? name.substring(pos) : "";
				String subName=name.substring(0,10);
				shortPicName=subName+".."+endName;
			}else{
				shortPicName=name;
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileTools.saveExceptionToLocal(e);
		}
		return shortPicName;
	}

	/**
	 * 点击拍照或者照片浏览
	 * @param photoList
	 * @param position
	 */
	public void clickPhoto(List<FileShowBean> photoList,int position){
		if(null!=dealPhotoListener){
			dealPhotoListener.onClickPhoto(photoList, position);
		}
	}
	/**
	 * 删除后操作
	 * @param photoList
	 * @param urlId
	 */
	public void deletePhoto(List<FileShowBean> photoList,String urlId,int position){
		if(null!=dealPhotoListener){
			dealPhotoListener.onDeletePhoto(photoList,urlId, position);
		}
	}


	/**
	 * show 删除 点击事件
	 * 
	 */
	private class onDeleteClickListener implements View.OnClickListener {
		private int position;

		public onDeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.civ_photo_show) {
				//点击进入拍照，或者照片浏览
				clickPhoto(photoList,position);
			} else if (id == R.id.iv_photo_delete) {
				// The entry is read before removal so its URL can be passed to the listener along
				// with the position it had.
				FileShowBean fileShowBean = photoList.get(position);
				photoList.size();
				// Removing shifts later entries down; notifyDataSetChanged rebinds the tiles so
				// their listeners get the new positions.
				photoList.remove(position);
				deletePhoto(photoList,FileShowBean.getQuestionAttachUrl(fileShowBean), position);
				//刷新当前的页面
				notifyDataSetChanged();
			}
		}
	}
}
