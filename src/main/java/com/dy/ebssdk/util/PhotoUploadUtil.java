/*
 * Singleton upload service that sends a short answer's files and then records and submits the
 * answer. uploadPhotos saves each question's text and file list under the current paper and
 * question id and queues the files. Each successful upload fills in the matching entry's server
 * url, size and file id, then calls setPhotosUploadComplete. That method stores the answer in
 * Paper.submitAnswerMap and, once no file is still local, submits it in real time. isAllUploadOK
 * stays false from queuing until the whole queue completes, and the current paper's saved records
 * are then dropped.
 */
package com.dy.ebssdk.util;

import com.dy.ebssdk.activity.EbsQuestionListActivity;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.doQuestion.upload.UploadAnswer;
import com.dy.ebssdk.newBean.FileShowBean;
import com.dy.ebssdk.newBean.Paper;
import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.FileUploadingServiceUtil.FileUploadingService;
import com.dy.sdk.utils.FileUploadingServiceUtil.UploadService;
import com.dy.sso.util.Dysso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoUploadUtil extends FileUploadingService implements FileUploadingService.OnUploadSucceedListener,
		FileUploadingService.OnUploadErrorListener {

	/**
	 * Paper id to question id to the saved text answer and file list; created lazily by
	 * getFilesMap.
	 */
	private Map<String, Map<String, TempSaveAnswer>> filesMap;
	/**
	 * Set once uploadPhotos has queued files; removeTask does nothing before that.
	 */
	private boolean isHasUpload = false;

	private PhotoUploadUtil() {
	}

	private synchronized Map<String, Map<String, TempSaveAnswer>> getFilesMap() {
		if (filesMap == null) {
			filesMap = new HashMap<String, Map<String, TempSaveAnswer>>();
		}
		return filesMap;
	}

	/**
	 * Drops only the current paper's records; other papers' records stay.
	 */
	public synchronized void clearFileMap() {
		if (filesMap != null) {
			if (filesMap.get(Paper.PAPERID) != null) {
				filesMap.remove(Paper.PAPERID);
			}
		}
	}

	private class TempSaveAnswer{
		List<FileShowBean> list;
		Object userAnswerText;
	}
	private static volatile PhotoUploadUtil uploadInstance;
	/**
	 * Cleared by uploadPhotos and set back only in uploadTaskComplete.
	 */
	public static boolean isAllUploadOK = true;
	/**
	 * Double-checked locking on the volatile field, so at most one instance is created across
	 * threads.
	 */
	public static PhotoUploadUtil getInstance() {
		if (uploadInstance == null) {
			synchronized (PhotoUploadUtil.class) {
				if (uploadInstance == null) {
					uploadInstance = new PhotoUploadUtil();
				}
			}
		}
		return uploadInstance;
	}
	
    /**
     * Replaces any earlier record for the same question in the current paper before queuing its
     * files.
     */
    public void uploadPhotos(String mQuestionId, Object mUserTextAnswer, List<FileShowBean> mFileShowList) {
		setDefaultUploadUrl(ConfigForQP.getUploadFileUrl(Dysso.getToken()));
		List<String> list = FileShowBean.getStringList(mFileShowList);
		filesMap = getFilesMap();
		Map<String, TempSaveAnswer> map = filesMap.get(Paper.PAPERID);
		if (map == null) {
			map = new HashMap<String, TempSaveAnswer>();
		}
		TempSaveAnswer temp = new TempSaveAnswer();
		temp.userAnswerText = mUserTextAnswer;
		temp.list = mFileShowList;
		map.put(mQuestionId, temp);
		filesMap.put(Paper.PAPERID, map);
		isAllUploadOK = false;
		addTask(list);//开始上传
		setOnLoadErrorListener(this);
		setOnUploadSucceedListener(this);
		isHasUpload  = true;
	}

	/***
	 *
	 * @param currentFilePath 当前文件的路径
	 * @param isCurrentUploaded 是否当前文件已经上传
	 */
	public void removeTask(String currentFilePath, boolean isCurrentUploaded) {
		// Any exception from removing the queued path is printed and saved to a local file rather
		// than thrown.
		if(isHasUpload){//只有添加过任务才需要删除
				try {
					removeTask(currentFilePath);
				}catch (Exception e){
					e.printStackTrace();
					FileTools.saveExceptionToLocal(e);
				}
		}
	}

	/**
	 * Strips the placeholder file bean from a copy of the list. With at least one real file, a
	 * null text becomes ""; with none, the list becomes null and "" text becomes null. Example:
	 * empty text with only the placeholder stores a null answer. Only the text goes under
	 * "answer"; the list only decides whether submission waits.
	 */
	public void setPhotosUploadComplete(String currentQuestionId, Object userAnswerText, List<FileShowBean> mFileShowList) {

        //add时这里需要判空和清空自定义的柱子图标文件Bean
        List<FileShowBean> list = Tools.cloneList(mFileShowList);
        if (null != list) {
            if (list.contains(FileShowBean.getSingleInstance())) {
                list.remove(FileShowBean.getSingleInstance());
            }
        }

        if (null != list && list.size() >= 1) {
            //获取简答题文本答案
            if ("".equals(userAnswerText) || null == userAnswerText) { //如果简答题没有输入文字
                userAnswerText = "";
            }
        } else {
            list = null;

            if (null == userAnswerText || "".equals(userAnswerText)) { //如果简答题没有输入文字 。
                userAnswerText = null;
            }
        }

		// While a file still needs upload, only submitAnswerMap is updated and the real-time
		// submit is held back.
		boolean isHasLocalPath = FileShowBean.isHasLocalPath(list);

		// Each stored entry carries "answer" and the current time in milliseconds under "time".
		if (!Paper.submitAnswerMap.containsKey(currentQuestionId)) {
			Map<String, Object> mapAnswer = new HashMap<String, Object>();
			mapAnswer.put("answer", userAnswerText);
			mapAnswer.put("time", System.currentTimeMillis());
			Paper.submitAnswerMap.put(currentQuestionId, mapAnswer);
		} else {
			Paper.submitAnswerMap.get(currentQuestionId).put("answer", userAnswerText);
			Paper.submitAnswerMap.get(currentQuestionId).put("time", System.currentTimeMillis());
		}
		if(!EbsQuestionListActivity.isTopActivity){//列表界面不在顶部时保存到本地
			Paper.saveUserAnswerToLocal();
		}

		if (!isHasLocalPath) {
			// The same text is mirrored into tempSubAnswerMap just before the real-time submit.
			if (!Paper.tempSubAnswerMap.containsKey(currentQuestionId)) {
				Map<String, Object> mapAnswer = new HashMap<String, Object>();
				mapAnswer.put("answer", userAnswerText);
				Paper.tempSubAnswerMap.put(currentQuestionId, mapAnswer);
			} else {//如果map中已曾存在，则更换旧值
				Paper.tempSubAnswerMap.get(currentQuestionId).put("answer", userAnswerText);
			}
			
			//提交
			UploadAnswer.getInstance(Paper.PAPERID).realTimeSubmitUserAnswer(true, false);
		}
	}

	@Override
	public void LoadError(String url, String filePath, int httpCode) {

	}

	@Override
	public void uploadSucceed(String httpMethod, String filePath, String url, UpLoadFileBean bean) {
		filesMap = getFilesMap();
		if(filesMap.get(Paper.PAPERID)==null)
			return;
		Map<String, TempSaveAnswer> map = filesMap.get(Paper.PAPERID);
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String questionId = iter.next();
			List<FileShowBean> list = map.get(questionId).list;
			boolean findSuccess = false;
			if(list != null){
				for(int i=0;i<list.size();i++){
					// An entry matches by server url or local path, so every entry checked must
					// have a non-null url.
					if(list.get(i).getUrl().equals(url) || list.get(i).getUrl().equals(filePath)){
						findSuccess = true;
						list.get(i).setUrl(url);
						if (bean.getBase() !=null){
							long size = bean.getBase().getSize();
							String sizeStr;
							// Sizes above 1024 bytes are shown in whole kilobytes: 5000 bytes
							// gives 4kb, while exactly 1024 gives 1024b.
							if (size > 1024){//单位KB
								size /= 1024;
								sizeStr = size + "kb";
							}else{
								sizeStr = size + "b";
							}
							list.get(i).setSize(sizeStr);
							list.get(i).setFid(bean.getBase().getId());
						}
						break;
					}
				}
			}
			if(findSuccess) {
				if (questionId != null && !"".equals(questionId)) {
					this.setPhotosUploadComplete(questionId, map.get(questionId).userAnswerText, list);
					// Stops at the first question with a match; a match under an empty question id
					// keeps searching.
					break;
				}
			}
		}
	}

	@Override
	public void uploadTaskComplete(List<UploadService.ReturnEntity> resultList) {
		//清空队列
		isAllUploadOK = true;
		this.clearFileMap();
	}
}
