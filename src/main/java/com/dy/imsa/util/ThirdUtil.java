/*
 * Opens screens of other modules by a fully qualified class name given as a string, passing
 * arguments as Bundle extras. Most launchers catch and print any exception, including one for a
 * missing activity class. startReportActivity and the other-user branch of
 * startUserInfoMoreActivity call startActivity directly, so their failures propagate.
 * startUserInfoMoreActivity sends the signed-in user's own id to the self-edit screen and any
 * other id to LookUserInfoActivity.
 */
package com.dy.imsa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dy.imsa.ui.activity.LookUserInfoActivity;
import com.dy.sdk.activity.ReportActivity;
import com.dy.sso.util.Dysso;

import java.util.List;

// 和第三方框架交互
public class ThirdUtil {
	public static void startActivityByName(Context ctx,String path,Bundle bundle){
		try{
			Intent intent = new Intent();
			// setClassName with the caller's context resolves the class inside this app's package;
			// an unknown name makes startActivity throw, and the exception is printed here.
			intent.setClassName(ctx, path);
			// A null bundle is allowed here, and startSelfInfoActivity relies on that.
			if(bundle!=null)intent.putExtras(bundle);
			ctx.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void startActivityForResultByName(Activity activity,String path,Bundle bundle,int requestCode){
		try{
			Intent intent = new Intent();
			intent.setClassName(activity, path);
			intent.putExtras(bundle);
			// The result comes back to the given activity's onActivityResult with requestCode.
			activity.startActivityForResult(intent, requestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到课程详情界面
	 */
	public static void startCourseDetailActivity(Context ctx,String cid,String courseName){
		try{
			if(cid!=null){
				Bundle bundle = new Bundle();
				bundle.putString("courseName", courseName);
				bundle.putString("id", cid);
				// Passes the course id under "id" and the name under "courseName"; a null cid
				// opens nothing.
				ThirdUtil.startActivityByName(ctx, "com.dy.rcp.activity.NewlyCourseDetailActivity",bundle);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到课程详情界面
	 */
	public static void startCourseTVActivity(Context ctx,String id){
		try{
			if(id!=null){
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				// Opens the same detail screen as startCourseDetailActivity, but without a course
				// name.
				ThirdUtil.startActivityByName(ctx, "com.dy.rcp.activity.NewlyCourseDetailActivity",bundle);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void startCourseQADetailActivity(Context ctx,String courseQAJson){
		try{
			if(courseQAJson!=null){
				Bundle bundle = new Bundle();
				// The question is handed over as a JSON string rather than as an object.
				bundle.putString("courseQA", courseQAJson);
				ThirdUtil.startActivityByName(ctx, "com.dy.rcp.activity.CourseQADetailActivity",bundle);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void startCourseQAActivity(Activity activity,int requestCode){
		try{
			Bundle bundle = new Bundle();
			bundle.putBoolean("isChoiceMode", true);
			ThirdUtil.startActivityForResultByName(activity, "com.dy.rcp.activity.CourseQAActivity",bundle, requestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void startReportActivity(Context ctx,String tid,List<String> mids,String referer){
		// A null mids list selects the overload without message ids; both branches pass the
		// current token from AppUserData.
		if(mids!=null){
			ctx.startActivity(ReportActivity.getJumpIntent(AppUserData.getToken(), tid, ctx, mids, referer));
		}else{
			ctx.startActivity(ReportActivity.getJumpIntent(AppUserData.getToken(), tid, ctx, referer));
		}
	}

	public static void startUserInfoMoreActivity(Activity ctx,String uid){
		// A null uid opens nothing.
		if(uid!=null){
			if(uid.equals(Dysso.getUid())){
				startSelfInfoActivity(ctx);
			}else{
				ctx.startActivity(LookUserInfoActivity.getLookIntent(ctx, uid, true));
			}
		}
	}

	public static void startSelfInfoActivity(Activity ctx) {
		try{
			ThirdUtil.startActivityByName(ctx, "com.dy.sso.activity.UpdateUserInfoActivity",null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
