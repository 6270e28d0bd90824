/*
 * Lets the user write a course comment, pick good, middle or bad and attach photos, then hands the
 * text, score and image paths back to the caller through setResult instead of posting the comment.
 * Each photo picked from the gallery is resolved to a file path, shrunk by
 * compressImageWidthHeight and compressImageQuality, and uploaded right away. uploadImageCb stores
 * the returned path in commentIMgs and signals handler to refresh the grid. Tapping a grid cell
 * past the last image opens the picker, tapping an image removes it, and commit joins commentIMgs
 * with "|".
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.CourseCommentUploadImgAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see CourseCommentActivity
 */ 
public class CourseCommentInputActivity extends BaseActivity implements View.OnClickListener {
		
	private TextView tittleBarText ,title ,subCommetBtn;
	private EditText content;
	private ImageView backImageView;
	private org.cny.awf.view.ImageView titleImage;
	private RadioGroup commentType;
	private CourseCommentUploadImgAdapter uploadImageAdapter;
	private GridView uploadImgsGridView;
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Same default as the good choice; CommentTypeOnClickListener maps good, middle and bad to 3,
	 * 2 and 1.
	 */
	private int score = 3;
	/**
	 * Holds the server paths of uploaded images in the order uploads complete; the upload callback
	 * appends, grid clicks remove by position, and commit joins them.
	 */
	private List<String> commentIMgs = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment_input);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);		
		initView();
		Intent intent = getIntent();
		logger.info("getIntent----");
		String[] pics = intent.getStringArrayExtra("img");		
		
		logger.info("img----"+intent.getStringExtra("title"));
		logger.info("img-HEH---"+pics);
		logger.info("img-FOR---");
		if (pics!=null&&pics.length>=1) {
			titleImage.setUrl(ImageTools.MyCourseImageSize(pics[0]));
		}								
		// A missing title extra yields null, which the TextView shows as empty text.
		title.setText(intent.getStringExtra("title"));		
	}	
		
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.i("AAAAA", "notifyDataSetChanged");
			uploadImageAdapter.setUploadImgAdapterData(commentIMgs);
			uploadImageAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};
	
	/*上传图片的回调*/
	protected HCallback.HCacheCallback uploadImageCb = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase request, HResp res, String data) throws Exception {
			JSONObject json;
			try {
				// The server's JSON carries the stored image path in "data"; a reply that fails to
				// parse is only logged, so that image is not attached.
				json = new JSONObject(data);
				logger.info("upload image path:"+ json.getString("data"));
				commentIMgs.add(json.getString("data"));
				android.os.Message message = android.os.Message.obtain();
				handler.sendMessage(message);
			} catch (Exception e) {
				logger.error(e.getMessage());	
			}
		}
		
		@Override
		public void onError(CBase request, String cache, Throwable err) throws Exception {
			ToastUtil.toastShort("当前网络不可用，请检查");
		}
	};
	
		
	private void initView(){
		tittleBarText = (TextView)findViewById(R.id.tittleBarText);
		tittleBarText.setText("课程评价");
		
		backImageView =(ImageView)findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		
		titleImage = (org.cny.awf.view.ImageView)findViewById(R.id.comment_intput_title_img);
		title = (TextView)findViewById(R.id.comment_intput_title);
		
		commentType = (RadioGroup)findViewById(R.id.comment_select_group);
		commentType.setOnCheckedChangeListener(new CommentTypeOnClickListener());
		
		content =(EditText) findViewById(R.id.comment_content);
		
		subCommetBtn = (TextView)findViewById(R.id.sub_comment);
		subCommetBtn.setOnClickListener(this);
		
		uploadImgsGridView =(GridView) findViewById(R.id.comment_upload_img_listview);
		uploadImageAdapter = new CourseCommentUploadImgAdapter(this);
		uploadImgsGridView.setAdapter(uploadImageAdapter);
		//点击空位选择图片，点击已有图片则将其删除
		uploadImgsGridView.setOnItemClickListener(new GridViewClickDel());
		
	}
				
	private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int checkedButtonId = group.getCheckedRadioButtonId();
			if(checkedButtonId ==R.id.course_comment_listview_sel_good){
				score = 3;
			}else if(checkedButtonId==R.id.course_comment_listview_sel_middle){
				score =2;
			}else if(checkedButtonId==R.id.course_comment_listview_sel_bad){
				score =1;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid ==R.id.backImg){
			this.finish();
		}else if(vid==R.id.sub_comment){
			final String msg = content.getText().toString().trim();
			logger.info("comment content:"+ msg);
			if(msg.length() <1 ){
				ToastUtil.toastShort("评论内容不能为空");
			}else{
				//finish comment upload img
				String imgs="";
				// Puts "|" between entries, e.g. ["a", "b"] gives "a|b" and an empty list gives
				// "".
				for(int i=0 ; i< commentIMgs.size() ; i++){
					if(i !=commentIMgs.size()-1){
						imgs +=commentIMgs.get(i)+"|";
					}else{
						imgs+=commentIMgs.get(i);
					}
				}	
				
				Intent intent =new Intent();
				intent.putExtra("content", msg);
				intent.putExtra("score", score);
				intent.putExtra("imgs", imgs);
				Log.i("AAAAA",imgs);
				// The caller receives content, score and imgs as extras with RESULT_OK; leaving
				// through backImg finishes without setting a result.
				this.setResult(RESULT_OK, intent );
				this.finish();
				
			}
		}
	}
					
	private class GridViewClickDel implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				//点击空位选择图片，点击已有图片则将其删除
			if(commentIMgs.size() <= position ){
				Intent intent =new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");  
				/* 取得相片后返回本画面 */
				CourseCommentInputActivity.this.startActivityForResult(intent, 1);
		    }else{
		    	commentIMgs.remove(position);
		    	uploadImageAdapter.setUploadImgAdapterData(commentIMgs);
				uploadImageAdapter.notifyDataSetChanged();

		    }	
		}	
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        	// requestCode is not checked, so any OK result carrying a Uri is treated as a picked
        	// image.
        	if (resultCode == RESULT_OK && data != null) {   
	            Uri selectedImage = data.getData();   
	            if(selectedImage !=null){
	                // Resolves the content Uri to a file path through the MediaStore DATA column;
	                // a missing row, a null path or an absent file ends with a toast.
	                String[] filePathColumn = { MediaStore.Images.Media.DATA };    
	                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);           
	                String picturePath = null;
	                if (cursor != null) {
	                    if (cursor.moveToFirst()) {
	                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);    
	                        picturePath = cursor.getString(columnIndex);    
	                    }
	                    cursor.close();       
	                }
	                if(picturePath == null || !new File(picturePath).exists()){
	                	ToastUtil.toastShort("图片不存在");
	                	return ;
	                }
	                uploadImage(picturePath);
	            }else{
	            	ToastUtil.toastShort("找不到图片");
	            }
	        }
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * 上传图片之前进行的操作，包括压缩内存 上传等操作
	 * @param imagePath 图片路径
	 */
	private void uploadImage(final String imagePath){
		// This decode serves as the readability check; the upload decodes the file again before
		// compressing it by quality.
		Bitmap image = compressImageWidthHeight(imagePath , 480, 800);
		if(null == image ){
			ToastUtil.toastShort("图片不存在");
		}else{
			
			logger.info("starting uploading image ,image path:"+ imagePath);
			// Posts the image as form field "file" to the upload URL built with the current Dysso
			// token, and uploadImageCb handles the reply.
			H.doPost(Config.getFileUploadPubURL(Dysso.getToken()), "file", 
					compressImageQuality(compressImageWidthHeight(imagePath, 480, 800)),uploadImageCb);
		}
	}

	
	/**
	 * 根据质量进行压缩，最大不能大于100k
	 * @param image:要压缩的bitmap
	 * @return 压缩后的bitmap
	 */
	private Bitmap compressImageQuality(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass uses quality 50; only if that is still over 100 KB does the loop retry
        // from 100 downward in steps of 10.
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//质量压缩，把压缩后的数据存放到baos中
        int quality = 100;
        // Because of integer division the loop stops once the size drops below 101 KB, e.g.
        // 103,000 bytes gives 100 and ends it.
        while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
                Log.i("AAAAA", "com");
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//按quality压缩，把压缩后的数据存放到baos中
                quality -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned Bitmap is decoded from the compressed JPEG bytes, so it carries the reduced
        // quality.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
	}
		
	
	/**
	 * 根据宽 和 高进行 计算要压缩的图片的大小
	 * @param pathName 图片路径
	 * @param width 目标宽度
	 * @param height 目标高度
	 * @return 
	 */
    public Bitmap compressImageWidthHeight(String pathName, int width, int height) {

    
    	BitmapFactory.Options opts = new BitmapFactory.Options();

        // The first decode only reads the dimensions into opts and allocates no pixels.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathName, opts);

        int srcWidth = opts.outWidth;

        int srcHeight = opts.outHeight;

        // inSampleSize表示缩放的倍数

        opts.inDither = false;

        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        opts.inSampleSize = 1;

        if (srcWidth != 0 && srcHeight != 0 && width != 0 && height != 0) {

            // Averages the two integer ratios: a 1920x2560 source against 480x800 gives (4 + 3) /
            // 2 = 3, which the decoder rounds down to the power of two 2. A source smaller than
            // the target gives 0, which decodes at full size. The guard avoids dividing by a zero
            // target.
            opts.inSampleSize = (srcWidth / width + srcHeight / height) / 2;

        }

    	opts.inJustDecodeBounds = false;

        BitmapFactory.decodeFile(pathName, opts);

        return BitmapFactory.decodeFile(pathName, opts);

    }
    
    

}
