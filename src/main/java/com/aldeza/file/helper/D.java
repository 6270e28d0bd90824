/*
 * Downloads files into the app's download folder one at a time and uploads files as multipart
 * forms, reporting each state change as an Info object through HandleMsg.handleMark under the
 * caller's mark. init must run first because getDownloadFile reads APP to find the folder.
 * Downloads are deduplicated by mark and address in a shared set, queued on a single worker
 * thread, written to a ".tmp" file and renamed when complete. Uploads are sent asynchronously on
 * OkHttp's threads. Each message is delivered on the thread that produced it: the caller's thread
 * for the wait message and early upload errors, otherwise the worker or OkHttp thread.
 */
package com.aldeza.file.helper;

import android.app.Application;

import com.aldeza.file.bean.Info;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.util.FileUtil;
import com.aldeza.util.OkHttpHelper;
import com.aldeza.util.StreamHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件上传、下载。进度和结果以{@link Info}为唯一参数，通过{@link HandleMsg#handleMark(String, Object...)}
 * 按调用时给的mark发出，接收方法写成 {@code @Mark(mark) public void xxx(Info info)}。
 */
public class D {

	/**
	 * 应用，{@link #init(Application)}后可用
	 */
	public static Application APP;

	/**
	 * 下载的文件夹名
	 */
	private static final String DOWNLOAD_DIR = "download";

	/**
	 * 上传时文件的表单字段名
	 */
	private static final String UPLOAD_FILE_FIELD = "file";

	/**
	 * 进度消息的最小间隔（毫秒）
	 */
	private static final long PROGRESS_INTERVAL = 300;

	/**
	 * 下载逐个进行，其余排队
	 */
	private static final ExecutorService sDownloadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * 排队和进行中的下载（mark + 地址），同一个不重复下载
	 */
	private static final Set<String> sDownloading = new HashSet<>();

	private D() {
	}

	public static void init(Application app) {
		APP = app;
	}

	/**
	 * 下载到应用的download文件夹，文件名由地址得出（同一地址覆盖旧文件）。
	 * 依次发出：等待1006、准备1005、进度1001、完成1004（或失败1003）
	 *
	 * @param url
	 *            文件地址
	 * @param mark
	 *            接收消息的标识
	 */
	public static void download(final String url, final String mark) {
		// Resolved on the caller's thread, so a missing init throws here before anything is
		// queued.
		final File file = getDownloadFile(url);
		// The same pair is ignored without any message while it is queued or running; the same
		// address under two different marks is downloaded twice.
		final String key = mark + "\n" + url;
		synchronized (sDownloading) {
			if (!sDownloading.add(key)) {
				return;
			}
		}
		// Sent before queueing, so receivers see the wait state even when another download is
		// already running.
		HandleMsg.handleMark(mark, new Info(Info.STATUS_WAIT, url, file.getPath()));
		sDownloadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					runDownload(url, mark, file);
				} finally {
					synchronized (sDownloading) {
						sDownloading.remove(key);
					}
				}
			}
		});
	}

	private static void runDownload(String url, String mark, File file) {
		HandleMsg.handleMark(mark, new Info(Info.STATUS_PREPARE, url, file.getPath()));
		// Data goes to a sibling temp file, so the target only appears once the download is
		// complete.
		File tempFile = new File(file.getPath() + ".tmp");
		InputStream inputStream = null;
		OutputStream outputStream = null;
		Response response = null;
		try {
			response = OkHttpHelper.getClient().newCall(new Request.Builder().url(url).build()).execute();
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				sendError(mark, url, file.getPath(), "下载失败：HTTP " + response.code());
				return;
			}
			// An unknown length (-1) becomes 0, which Info treats as unknown.
			long length = Math.max(0, body.contentLength());
			inputStream = body.byteStream();
			outputStream = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			long progress = 0;
			long startTime = System.currentTimeMillis();
			// Starting at 0 means the first chunk always reports; later reports are at least
			// PROGRESS_INTERVAL apart.
			long lastSendTime = 0;
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
				progress += count;
				long now = System.currentTimeMillis();
				if (now - lastSendTime >= PROGRESS_INTERVAL) {
					lastSendTime = now;
					Info info = new Info(Info.STATUS_LOADING, url, file.getPath());
					info.setLength(length);
					info.setProgress(progress);
					// Average speed since the start: 600000 bytes after 1500 ms gives 400000 bytes
					// per second; no elapsed time gives 0 to avoid dividing by zero.
					info.setSpeed(now > startTime ? progress * 1000 / (now - startTime) : 0);
					HandleMsg.handleMark(mark, info);
				}
			}
			outputStream.flush();
			// Closed before the rename and set to null so the finally block does not close it
			// again.
			StreamHelper.close(outputStream);
			outputStream = null;
			if (file.exists()) {
				// Removes an older copy of the same address so the rename target is free.
				file.delete();
			}
			if (!tempFile.renameTo(file)) {
				sendError(mark, url, file.getPath(), "下载失败：无法保存文件");
				return;
			}
			Info info = new Info(Info.STATUS_SUCCESS, url, file.getPath());
			// Reports the bytes actually received as the length, so it is filled in even when the
			// server sent none.
			info.setLength(progress);
			info.setProgress(progress);
			HandleMsg.handleMark(mark, info);
		} catch (IOException | RuntimeException e) {
			// 地址不可用时为RuntimeException
			sendError(mark, url, file.getPath(), "下载失败：" + e.getMessage());
		} finally {
			StreamHelper.close(outputStream, inputStream, response);
			// After a successful rename the temp file no longer exists; on any failure this
			// removes the partial file.
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	/**
	 * 以multipart表单上传文件（字段名file），结果发出完成1004（data为服务器返回的内容）或失败1003
	 *
	 * @param url
	 *            上传地址
	 * @param localPath
	 *            本地文件路径，原样放在Info的localPath中
	 * @param mark
	 *            接收消息的标识
	 * @param params
	 *            同时提交的表单参数，可为null
	 */
	public static void upload(final String url, final String localPath, final String mark, Map<String, String> params) {
		File file = localPath == null ? null : new File(localPath);
		// A missing path or a path that is not a regular file fails at once on the caller's
		// thread, without a request.
		if (file == null || !file.isFile()) {
			sendError(mark, url, localPath, "上传失败：文件不存在");
			return;
		}
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null value are skipped.
				if (entry.getValue() != null) {
					builder.addFormDataPart(entry.getKey(), entry.getValue());
				}
			}
		}
		// For example, "a.png" is guessed from its name as image/png; names it cannot guess fall
		// back to application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		builder.addFormDataPart(UPLOAD_FILE_FIELD, file.getName(),
				RequestBody.create(MediaType.parse(contentType == null ? "application/octet-stream" : contentType), file));
		Request request;
		try {
			// A null or unparseable address makes the builder throw; that is reported as an error
			// message instead of propagating.
			request = new Request.Builder().url(url).post(builder.build()).build();
		} catch (IllegalArgumentException | NullPointerException e) {
			sendError(mark, url, localPath, "上传失败：地址不可用 " + url);
			return;
		}
		// Results arrive on OkHttp's callback threads; uploads send no wait or progress messages.
		OkHttpHelper.getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendError(mark, url, localPath, "上传失败：" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					ResponseBody body = response.body();
					// The body is read before the status check, and the finally block closes the
					// response on every path.
					String data = body == null ? "" : body.string();
					if (!response.isSuccessful()) {
						sendError(mark, url, localPath, "上传失败：HTTP " + response.code());
						return;
					}
					Info info = new Info(Info.STATUS_SUCCESS, url, localPath);
					info.setData(data);
					HandleMsg.handleMark(mark, info);
				} catch (IOException e) {
					sendError(mark, url, localPath, "上传失败：" + e.getMessage());
				} finally {
					response.close();
				}
			}
		});
	}

	private static void sendError(String mark, String url, String localPath, String msg) {
		Info info = new Info(Info.STATUS_ERROR, url, localPath);
		info.setInfo(msg);
		HandleMsg.handleMark(mark, info);
	}

	/**
	 * 下载文件：download文件夹下，名为地址的MD5加原后缀
	 */
	private static File getDownloadFile(String url) {
		if (APP == null) {
			throw new IllegalStateException("D.init(Application) has not been called");
		}
		// External storage can be unavailable, in which case the directory comes from internal
		// storage instead.
		File dir = APP.getExternalFilesDir(DOWNLOAD_DIR);
		if (dir == null) {
			dir = new File(APP.getFilesDir(), DOWNLOAD_DIR);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String address = url == null ? "" : url;
		int end = address.length();
		if (address.indexOf('?') >= 0) {
			end = address.indexOf('?');
		}
		if (address.indexOf('#') >= 0) {
			end = Math.min(end, address.indexOf('#'));
		}
		String suffix = FileUtil.getSuffixName(address.substring(0, end));
		return new File(dir, md5(address) + (suffix.isEmpty() ? "" : "." + suffix));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// A positive BigInteger printed with %032x keeps leading zeros, so the name always has
			// 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			// Falls back to the string's hash code in hex if MD5 or UTF-8 is unavailable.
			return Integer.toHexString(text.hashCode());
		}
	}
}
