/*
 * Shows a text file page by page, taking the File from the launch intent. initData runs on a pool
 * thread and reads about 10 KB starting at currentBytes, decodes it as UTF-8 and posts it to a
 * main-thread Handler. The Handler either shows that first page or appends later ones. Reaching
 * the bottom of the BottomScrollView asks for the next page, and isLoading stops a second scroll
 * load from starting while one is still running.
 */
package com.dy.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.sdk.view.BottomScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextReaderActivity extends CollectActionActivity {
	/**
	 * A page ends after the read that pushes it past this size. With full 1024-byte reads, ten
	 * reads give exactly 10240, which is not above the limit, so the page ends after the eleventh
	 * read at 11264 bytes unless the file ends first.
	 */
	private static final int PAGE_TOTAL_BYTE = 10240;
	private static final Logger L = LoggerFactory
			.getLogger(TextReaderActivity.class);
	private File file;
	/**
	 * Offset just past the last fully decoded character and the seek position for the next page.
	 * The worker thread advances it and pulls it back when it trims bytes.
	 */
	private int currentBytes;
	protected static final int MSG_LOAD_FAIL = 0;
	protected static final int MSG_LOAD_SUCCESS = 1;
	protected static final int MSG_LOAD_MORE = 2;
	protected boolean isLoading = false;
	protected BottomScrollView content;
	protected View loading;
	private TextView detail;
	protected View back, title;
	private TextView titleTxt;

	public static void start(Context context, File file) {
		Intent intent = new Intent(context, TextReaderActivity.class);
		intent.putExtra("file", file);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		file = (File) getIntent().getSerializableExtra("file");
		// A missing extra or a deleted file closes the screen before any layout is set.
		if (file == null || !file.exists()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_text_reader);
		title = findViewById(R.id.rela_top_not);
		loading = findViewById(R.id.loading);
		content = (BottomScrollView) findViewById(R.id.content);
		back = findViewById(R.id.img_back);
		detail = (TextView) findViewById(R.id.text);
		titleTxt = (TextView) findViewById(R.id.tv_title);
		titleTxt.setText(file.getName());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content.setOnScrollToBottomListener(new BottomScrollView.OnScrollToBottomListener() {
			@Override
			public void onScrollBottomListener() {
				initData(true);
			}
		});
		initData(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// isLoading is not reset here because the first load never sets it.
			case MSG_LOAD_SUCCESS:
				loading.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				detail.setText((String) msg.obj);
				L.debug("读取成功！，当前读取总字节：" + currentBytes);
				break;
			case MSG_LOAD_FAIL:
				isLoading = false;
				loading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "读取失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOAD_MORE:
				isLoading = false;
				detail.append((String) msg.obj);
				L.debug("加载更多成功，当前读取总字节：" + currentBytes);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only scroll-triggered loads go through the isLoading guard. The first load does not seek, so
	 * it starts at offset 0 with currentBytes still 0.
	 */
	public void initData(final boolean loadMore) {
		if (loadMore) {
			if (isLoading) {
				return;
			}
			isLoading = true;
		}
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				RandomAccessFile randomFile = null;
				try {
					randomFile = new RandomAccessFile(file,
							"r");
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					int pageLength = 0;
					if (loadMore) {
						randomFile.seek(currentBytes);
					}
					// At end of file the first read returns -1, so the page is empty and an empty
					// string is appended.
					while ((len = randomFile.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
						currentBytes += len;
						pageLength += len;
						if (pageLength > PAGE_TOTAL_BYTE) {
							break;
						}
					}
					// Each page is decoded as UTF-8 on its own; a character cut at the page end is
					// left for the next page.
					byte[] bytes = bos.toByteArray();
					// A page that stopped at end of file keeps every byte. Otherwise an incomplete
					// trailing character is cut off and currentBytes moves back by the cut count
					// so the next seek reads those bytes again. For example, an 11264-byte page
					// ending with two of a three-byte character's bytes keeps 11262 bytes, and
					// currentBytes drops by 2.
					int complete = len == -1 ? bytes.length : completeLength(bytes);
					currentBytes -= bytes.length - complete;
					String str = new String(bytes, 0, complete, "utf-8");
					if (loadMore) {
						msg.what = MSG_LOAD_MORE;
					} else {
						msg.what = MSG_LOAD_SUCCESS;
					}
					msg.obj = str;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MSG_LOAD_FAIL;
					L.debug("Don't found file");
				} finally {
					if (randomFile != null) {
						try {
							randomFile.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Steps back over at most three continuation bytes (10xxxxxx) to reach a lead byte and gets
	 * the sequence length from it: 0xF0 and above is 4, 0xE0 is 3, 0xC0 is 2, anything else is 1.
	 * It returns the lead's index if fewer bytes follow than needed, or the full length otherwise.
	 * For example, a page ending 0xE4 0xB8 has only 2 of 3 bytes, so it returns the index of 0xE4.
	 * A page made only of continuation bytes returns the full length.
	 */
	private static int completeLength(byte[] b) {
		int i = b.length - 1;
		int back = 0;
		while (i >= 0 && back < 3 && (b[i] & 0xC0) == 0x80) {
			i--;
			back++;
		}
		if (i < 0) {
			return b.length;
		}
		int lead = b[i] & 0xFF;
		int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
		return (b.length - i < need) ? i : b.length;
	}
}
