/*
 * Holds one file attached to a short answer (server id, name, url, extension, progress, size,
 * local path) plus static helpers for such files. isHasLocalPath scans answer parts for a file
 * whose id is still empty, which its doc treats as needing upload. getQuestionAttachUrl builds a
 * download address from the id and the current login token. The open methods start either the
 * preview screen or a system viewer.
 */
package com.dy.ebssdk.newBean.answer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dy.ebssdk.config.ConfigForQP;
import com.dy.sdk.activity.CPreviewActivity;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class AnsFileBean extends AnsShort {
	/**
	 * An id that Tools.isStringNull treats as empty makes isHasLocalPath report the file and makes
	 * getQuestionAttachUrl return "".
	 */
	private String id;
	private String name;
	private String url;

	private String ext;
	private int percent;
	private long size=0;

	private String local;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	/**
	 * 判断是否需要上传文件
	 */
	public static boolean isHasLocalPath(List<ShortAnswerBean> urlList) {
		// Returns true at the first part whose tag passes isFileType and whose content id is
		// empty; a null tag also passes, and such a part's content must be an AnsFileBean or the
		// cast fails. Returns false for a null or empty list.
		boolean isHasLocalPath = false;
		if (urlList != null) {
			for (int i = 0; i < urlList.size(); i++) {
				ShortAnswerBean s = urlList.get(i);
				String type = s.getT();
				if (ShortAnswerBean.isFileType(type)) {
					AnsFileBean f = (AnsFileBean) s.getC();
					if(Tools.isStringNull(f.getId())){
						isHasLocalPath = true;
						break;
					}
				}
			}
		}
		return isHasLocalPath;
	}

	public static List<String> getLocalPathList(List<AnsFileBean> fileShowList) {

		// Null input gives null, otherwise one local path per bean in the same order, null paths
		// included.
		List<String> filePathList = null;

        if (fileShowList != null) {
            filePathList = new ArrayList<String>();
            // 遍历，添加本地路径
            for (int i = 0; i < fileShowList.size(); i++) {
                AnsFileBean data = fileShowList.get(i);
                String localPath = data.getLocal();
                filePathList.add(localPath);
            }
        }
        return filePathList;
	}

	public static String getQuestionAttachUrl(AnsFileBean fileBean) {
		return getQuestionAttachUrl(fileBean, false);
	}

	/**
	 * 获取题目附件下载地址
	 * @param isDownFile 是否下载文件
	 */
	public static String getQuestionAttachUrl(AnsFileBean fileBean, boolean isDownFile) {
		// An empty string, not null, comes back for a null bean or an empty id.
		String temp = "";
		if (fileBean != null && !Tools.isStringNull(fileBean.getId())) {
			String gid = fileBean.getId();
			temp = ConfigForQP.getFSFileUrl(Dysso.getToken(), gid, isDownFile);
		}
		return temp;
	}

	public static void openVideoFile(Context context, String filename, String fid){
		openPreviewFile(context, "video", filename, fid);
	}

	public static void openTextFile(Context context, String filename, String fid){
		openPreviewFile(context, "text", filename, fid);
	}

	public static void openDocFile(Context context, String filename, String fid){
		openPreviewFile(context, "doc", filename, fid);
	}

	public static void openPreviewFile(Context context, String fileType, String filename, String fid){
		// Every preview goes through CPreviewActivity with the current login token, and the
		// context must be able to start activities.
		context.startActivity(CPreviewActivity.previewFile(context, fileType, "", filename, fid, Dysso.getToken()));
	}

	public static boolean isCanChangeToDoc(String name){
		boolean isCan = false;
		// The returned suffix is compared case-sensitively against seven document suffixes; a
		// suffix of "pptx" gives true.
		String endStr = MimeUtils.getPathSuffix(name);
		if (endStr.equals("doc") || endStr.equals("docx") || endStr.equals("xps")
				|| endStr.equals("rtf") || endStr.equals("ppt") || endStr.equals("pptx") || endStr.equals("pdf")) {
			isCan = true;
		}
		return isCan;
	}

	public static void openNetFile(Context context, String url, String fileType){
		// Any failure, such as no app handling the given MIME type, is printed and ignored.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setDataAndType(uri, fileType);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
