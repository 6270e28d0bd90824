/*
 * Backs a list of course comments. Each row shows the author, text, time and up to nine attached
 * images, and is then filled with the replies to that comment. Replies are fetched by the
 * comment's tid on a thread pool and parsed by ReplyCall. They are kept in hashRelpy, so binding
 * the same comment again reuses them without another request. addReply shows only replies whose
 * author uid equals the course owner's user from the hosting NewlyCourseDetailActivity. Reply
 * views detached from recycled rows go to the listReply pool for reuse.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CommentAttrs;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.bean.CourseAccessBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewlyCourseAccessAdapter extends BaseAdapter {

	List<CommentList> list;

	Context context;

	private String LOG = NewlyCourseAccessAdapter.class.getSimpleName();

	List<View> listReply = new ArrayList<>();
	Map<Integer, CourseAccessBean> hashRelpy = new HashMap<>();
	Map<String, String> photoMap = new HashMap<>();
	/**
	 * Core and maximum size are both 5 with an unbounded queue, so a sixth pending request waits
	 * instead of getting a new thread. Core threads may end after 60 idle seconds.
	 */
	private ExecutorService threadPool = newReplyPool();

	private static ExecutorService newReplyPool() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
	private ExecutorService photoThreadPoll = Executors.newFixedThreadPool(5);

	private int windowswidth;
	private int windowheight;

	NewlyCourseDetailActivity activity;

	public NewlyCourseAccessAdapter(List<CommentList> list, Context context) {
		// The context must be a NewlyCourseDetailActivity, since addReply asks it for the course
		// owner; any other non-null context makes this cast throw.
		this.activity = (NewlyCourseDetailActivity) context;
		this.context = context;
		this.list = new ArrayList<>();
		this.list.addAll(list);
		DisplayMetrics metric = new DisplayMetrics();
		// With a null context the screen size stays 0.
		if (context != null) {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			windowswidth = metric.widthPixels;
			windowheight = metric.heightPixels;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Viewholder vh = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_newly_course_access, null);
			vh = new Viewholder();
			vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
			vh.tv_content = (TextView) view.findViewById(R.id.tv_content);
			vh.img_photo = (org.cny.awf.view.ImageView) view
					.findViewById(R.id.img_photo);
			vh.linearLayout = (LinearLayout) view
					.findViewById(R.id.linear_reply);
			vh.gridViewImage = (CGridGalleryView) view
					.findViewById(R.id.grid_img);
			vh.tv_time = (TextView) view.findViewById(R.id.tv_time);

			vh.img_photo.setRoundCorner(ViewUtil.dip2px(context, 30.0F));
			vh.img_photo.setImageResource(R.drawable.user_head);

			view.setTag(vh);
		} else {
			vh = (Viewholder) view.getTag();
		}
		//删除回复view(复用)
		deleReply(vh);

		// Resets the avatar to the placeholder and, below, empties the image grid, so a recycled
		// row shows nothing of the comment it held before.
		vh.img_photo.setImageResource(R.drawable.user_head);

		//刷新grid
		vh.gridViewImage.setData(
				context, new ArrayList<String>(), 
				windowswidth - ScreenUtil.dip2px(context, 90));

		//解析帖子
		CommentList bean = list.get(i);
		Log.e("count", "" + i);
		vh.tv_name.setText(bean.getuName());
		vh.tv_content.setText(bean.getMsg());
		vh.tv_time.setText(bean.getTime());
		//解析图片
		CommentAttrs attrs = bean.getAttrs();
		// The IMG attribute is split by parseAttrs; a null or empty value leaves the grid empty.
		String arr_path = attrs.getIMG();
		List<String> img_list = parseAttrs(arr_path);
		if (img_list != null && img_list.size() > 0) {
			// Grid width is the screen width minus 90 dp; on a 1080-pixel screen at density 3 that
			// is 1080 - 270 = 810 pixels.
			vh.gridViewImage.setData(context, img_list, windowswidth
					- ScreenUtil.dip2px(context, 90));
		}
		
		// Tag format is "U-" plus uid, so uid 42 gives "U-42"; PhotoCall compares this tag with
		// the r field of a response before setting the image.
		vh.img_photo.setTag("U-" + bean.getUid());
		loadReplyData(view, bean);
		return view;
	}

	/**
	 * Children are moved to listReply before removal so they have no parent and can be added to
	 * another row later; Android rejects adding a view that still has a parent.
	 */
	private void deleReply(Viewholder vh) {
		//删除回复view(复用)
		if (vh.linearLayout.getChildCount() > 0) {
			for (int i = 0; i < vh.linearLayout.getChildCount(); i++) {
				View view = vh.linearLayout.getChildAt(i);
				listReply.add(view);
			}
		}
		vh.linearLayout.removeAllViews();
	}

	/**
	 * Tags the reply container with the comment's tid first, so addReply can tell whether a late
	 * response still matches this row. A cached result is bound at once; otherwise the request
	 * runs on the pool.
	 */
	private synchronized void loadReplyData(View view, CommentList bean) {
		Viewholder vh = (Viewholder) view.getTag();
		final String url = Config.CommentReplayList(bean.getTid(), bean.getTopicId());
		vh.linearLayout.setTag(bean.getTid());
		if (hashRelpy.get(bean.getTid()) != null) {
			CourseAccessBean entity = hashRelpy.get(bean.getTid());
			addReply(entity, vh, bean);
		} else {
			final Viewholder holder = vh;
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					H.doGet(url, new ReplyCall(holder, view, bean));
				}
			});
		}
	}

	/**
	 * Rebuilds the reply container from scratch: it clears the container, adds one view per
	 * matching reply, then sets the dividers.
	 */
	private void addReply(CourseAccessBean bean, Viewholder vh,CommentList listbean) {
		deleReply(vh);
		if (bean != null && bean.getData().getList().size() > 0) {
			List<CourseAccessBean.DataEntity.ListEntity> entityList = bean
					.getData().getList();
			for (int i = 0; i < entityList.size(); i++) {
				CourseAccessBean.DataEntity.ListEntity entity = entityList
						.get(i);
				View view = null;
				Relpy relpy = null;
				// The tag holds the tid set in loadReplyData; a mismatch means the row was rebound
				// to another comment, and that reply is skipped.
				int tag = (int) vh.linearLayout.getTag();
				if (tag == listbean.getTid()) {
					// Only replies whose uid equals the course owner's user are shown, all under
					// the label "[老师回复]"; other replies are dropped.
					if (activity.getCourseNewlyBean().getUser() == entity.getUid()) {
						if (listReply.size() > 0) {
							view = listReply.remove(0);
							relpy = (Relpy) view.getTag();
						} else {
							view = View.inflate(context,
									R.layout.item_course_access_reply, null);
							relpy = new Relpy();
							relpy.tv_content = (TextView) view.findViewById(R.id.tv_content);
							relpy.tv_name = (TextView) view.findViewById(R.id.tv_name);
							relpy.tv_time = (TextView) view.findViewById(R.id.tv_time);
							relpy.imgXian = (android.widget.ImageView) view.findViewById(R.id.xian);
							view.setTag(relpy);
						}
						relpy.tv_name.setText("[老师回复]");
						relpy.tv_content.setText(entity.getMsg());
						relpy.tv_time.setText(entity.getTime());
						vh.linearLayout.addView(view);
					}
				}
			}
		}
		// With three replies only the first keeps its divider visible; the second and third hide
		// it.
		for(int i=0;i<vh.linearLayout.getChildCount();i++){
			View view=vh.linearLayout.getChildAt(i);
			Relpy relpy= (Relpy) view.getTag();
			if (i!=0){
				relpy.imgXian.setVisibility(View.GONE);
			}else{
				relpy.imgXian.setVisibility(View.VISIBLE);
			}
		}
	}

	class Relpy {
		android.widget.ImageView imgXian;
		TextView tv_name ;
		TextView tv_content;
		TextView tv_time;
	}

	/**
	 * Returns null for null or empty input. A comma after index 0 is the separator, otherwise a
	 * '|' after index 0. If neither is found, or the separator starts the string, the whole string
	 * becomes one entry. At most nine parts are kept, so "a,b" gives [a, b] and twelve parts give
	 * the first nine.
	 */
	private List<String> parseAttrs(String arr_path) {
		List<String> list = null;
		if (arr_path != null && !"".equals(arr_path)) {
			char ch = ',';
			if (arr_path.indexOf(',') > 0) {
				ch = ',';
			} else if (arr_path.indexOf('|') > 0) {
				ch = '|';
			}
			int index = arr_path.indexOf(ch);
			if (index != 0 && index >= 0) {
				String[] arr = new String[] {};
				if (ch == ',') {
					arr = arr_path.split(",");
				} else if (ch == '|') {
					arr = arr_path.split("\\|");
				}
				list = new ArrayList<String>();
				int imgCount = 1;
				for (int i = 0; i < arr.length; i++) {
					list.add(arr[i]);
					if (imgCount == 9) {
						return list;
					}
					imgCount++;
				}
			} else {
				if (arr_path.length() > 0) {
					list = new ArrayList<String>();
					list.add(arr_path);
				}
			}
		}
		return list;
	}

	/**
	 * Null or empty input leaves the list and views unchanged; otherwise the entries are appended
	 * and the list is redrawn.
	 */
	public void upData(List<CommentList> list) {
		if (list == null) {
			return;
		} else if (list.size() == 0) {
			return;
		}
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	class Viewholder {
		ImageView img_photo;

		TextView tv_name;
		TextView tv_content;
		LinearLayout linearLayout;
		CGridGalleryView gridViewImage;
		TextView tv_time;

	}

	// 回复的view
	class ViewHolderChild {
		TextView replt_name;
		TextView reply_content;
		CGridGalleryView reply_grid;
		TextView replyt_time;
	}

	private static final String URL_PHOTO = "http://imsd.example/usr/api/listRinfo?";

	/**
	 * Parses avatar responses from both the cache and the network. The image is set only while the
	 * ImageView's tag still equals the r field of the first returned entry, so a recycled row
	 * keeps its own avatar.
	 */
	class PhotoCall extends HCallback.HCacheCallback {
		private ImageView imageView;
		private String tid;

		public PhotoCall(ImageView imageView, String tid) {
			this.imageView = imageView;
			this.tid = tid;
		}

		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			super.onCache(c, res, cache);
			this.parseData(cache);
		}

		@Override
		public void onError(CBase cBase, String s, Throwable throwable)
				throws Exception {
			Log.e(LOG, "获取头像失败" + " uid" + tid);
		}

		@Override
		public void onSuccess(CBase cBase, HResp hResp, String s)
				throws Exception {
			this.parseData(s);
		}

		private void parseData(String cache) throws JSONException {
			Gson gson = new Gson();
			JSONObject object = new JSONObject(cache);
			if (object.getInt("code") != 0) {
				Log.e(LOG, "获取头像失败" + " uid" + tid);
				return;
			}
			JSONArray arr = object.getJSONArray("data");
			if (arr != null && arr.length() != 0) {
				JSONObject photo = arr.getJSONObject(0);
				Photo entity = gson.fromJson(photo.toString(), Photo.class);
				// 获取tid 刷新
				if (imageView.getTag().equals(entity.r)) {
					photo.put((String) imageView.getTag(), entity.img);
					// 刷新头像
					imageView.setUrl(entity.img);
				}
			} else {
				Log.e(LOG, "获取头像失败" + " uid" + tid);
			}
		}

		class Photo {
			String r;
			int type;
			String smile;
			String img;
			int online;
		}

	}

	/**
	 * Keeps the holder, view and comment captured when the request started; addReply's tid check
	 * guards against the row having been rebound since.
	 */
	class ReplyCall extends HCallback.HCacheCallback {
		private Viewholder vh;
		private View view;
		private CommentList bean;

		public ReplyCall(Viewholder vh, View view, CommentList bean) {
			this.vh = vh;
			this.view = view;
			this.bean = bean;
		}

		/**
		 * Only passes to the superclass, so cached reply bodies are not parsed.
		 */
		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			super.onCache(c, res, cache);
		}

		@Override
		public void onError(CBase cBase, String s, Throwable throwable)
				throws Exception {
			Log.e("accessAdapter", "加载回复失败");
		}

		@Override
		public void onSuccess(CBase cBase, HResp hResp, String s)
				throws Exception {
			parseData(s);
		}

		/**
		 * A null or empty body is ignored and nothing is cached, so the next bind requests again.
		 * A parsed result is stored before binding, so later binds of the same tid skip the
		 * request.
		 */
		private void parseData(String s) {
			if (s != null && !s.equals("")) {
				Gson gson = new Gson();
				CourseAccessBean entity = (CourseAccessBean) gson.fromJson(s,
						CourseAccessBean.class);
				hashRelpy.put(bean.getTid(), entity);
				addReply(entity, vh, bean);
			}
		}

	}

}
