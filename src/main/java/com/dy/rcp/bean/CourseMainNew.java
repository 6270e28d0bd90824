/*
 * Holds one course record as plain properties: float prices, integer counts and identifiers, text
 * fields and three untyped Object fields. Beyond the accessors it adds two read helpers.
 * getTotalPriceFormat passes totalPrice through the static getPriceFormat to get a two-decimal
 * string. getFirstImageUrl takes the first comma-separated entry of imgs. Nothing is validated, so
 * any field may be null, zero or negative until its setter is called.
 */
package com.dy.rcp.bean;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CourseMainNew {
	
	/**
	 * Formats with the pattern "0.00": at least one integer digit, exactly two decimals and no
	 * grouping. So 3.5 gives "3.50", 0 gives "0.00" and 1234.5 gives "1234.50". The decimal
	 * separator follows the default locale, so some locales print a comma instead of a dot. A new
	 * formatter is built on every call.
	 */
	public static String getPriceFormat(double price) {
		NumberFormat nf = new DecimalFormat("0.00");
		return nf.format(price);
	}
	/**
	 * totalPrice is a float widened to double before formatting; the two-decimal rounding hides
	 * the widening error, so 19.9f, which widens to 19.899999618..., still prints "19.90".
	 */
	public String getTotalPriceFormat() {
		return getPriceFormat(getTotalPrice());
	}
	/**
	 * Returns null when imgs is null or empty, the text before the first comma when one is
	 * present, and the whole value otherwise. For "a.jpg,b.jpg" the result is "a.jpg"; for
	 * ",b.jpg" the comma sits at index 0 and the result is the empty string.
	 */
	public String getFirstImageUrl() {
		String s = null;
		if(TextUtils.isEmpty(imgs)) {
			return s;
		}
		if(imgs.contains(",")) {
			int index = imgs.indexOf(",");
			try {
				s = imgs.substring(0, index);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else {
			s = imgs;
		}
		return s;
	}
	
	/**
	 * Price fields are floats stored exactly as given; only totalPrice is read by the formatting
	 * helper.
	 */
	private float activityPrice;
	private float answerPrice;
	private int bankId;
	private int burdenType;
	private String category;
	private int chapterCnt;
	private String courseType;
	private int credit;
	private String detailUrl;
	private String ext;
	private float fallPrice;
	private String guide;
	private int id;
	/**
	 * Read by getFirstImageUrl, which treats commas as separators; imgstr below is only stored and
	 * returned.
	 */
	private String imgs;
	private String imgstr;
	private int joinCnt;
	/**
	 * kw, levelCategory and role are typed as Object, so callers must check the runtime type
	 * before casting.
	 */
	private Object kw;
	private Object levelCategory;
	private String linkId;
	private String name;
	private int paperCnt;
	private int questionCnt;
	private String reason;
	private Object role;
	private int score;
	private int sectionCnt;
	private float sectionPrice;
	private String startTime;
	private String status;
	private float teachPrice;
	private float testPrice;
	private String time;
	private float totalPrice;
	private int tryTime;
	private int user;
	private String userName;
	/**
	 * Setters assign without checks; a null String or Object is stored as is.
	 */
	public void setActivityPrice(float activityPrice) {
		this.activityPrice = activityPrice;
	}
	public void setAnswerPrice(float answerPrice) {
		this.answerPrice = answerPrice;
	}
	public void setBankId(int bankId) {
		this.bankId = bankId;
	}
	public void setBurdenType(int burdenType) {
		this.burdenType = burdenType;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setChapterCnt(int chapterCnt) {
		this.chapterCnt = chapterCnt;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setFallPrice(float fallPrice) {
		this.fallPrice = fallPrice;
	}
	public void setGuide(String guide) {
		this.guide = guide;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public void setImgstr(String imgstr) {
		this.imgstr = imgstr;
	}
	public void setJoinCnt(int joinCnt) {
		this.joinCnt = joinCnt;
	}
	public void setKw(Object kw) {
		this.kw = kw;
	}
	public void setLevelCategory(Object levelCategory) {
		this.levelCategory = levelCategory;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPaperCnt(int paperCnt) {
		this.paperCnt = paperCnt;
	}
	public void setQuestionCnt(int questionCnt) {
		this.questionCnt = questionCnt;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setRole(Object role) {
		this.role = role;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setSectionCnt(int sectionCnt) {
		this.sectionCnt = sectionCnt;
	}
	public void setSectionPrice(float sectionPrice) {
		this.sectionPrice = sectionPrice;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTeachPrice(float teachPrice) {
		this.teachPrice = teachPrice;
	}
	public void setTestPrice(float testPrice) {
		this.testPrice = testPrice;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
	public void setTryTime(int tryTime) {
		this.tryTime = tryTime;
	}
	public void setUser(int user) {
		this.user = user;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Getters return the stored values directly, with no defaults substituted for null.
	 */
	public float getActivityPrice() {
		return activityPrice;
	}
	public float getAnswerPrice() {
		return answerPrice;
	}
	public int getBankId() {
		return bankId;
	}
	public int getBurdenType() {
		return burdenType;
	}
	public String getCategory() {
		return category;
	}
	public int getChapterCnt() {
		return chapterCnt;
	}
	public String getCourseType() {
		return courseType;
	}
	public int getCredit() {
		return credit;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public String getExt() {
		return ext;
	}
	public float getFallPrice() {
		return fallPrice;
	}
	public String getGuide() {
		return guide;
	}
	public int getId() {
		return id;
	}
	public String getImgs() {
		return imgs;
	}
	public String getImgstr() {
		return imgstr;
	}
	public int getJoinCnt() {
		return joinCnt;
	}
	public Object getKw() {
		return kw;
	}
	public Object getLevelCategory() {
		return levelCategory;
	}
	public String getLinkId() {
		return linkId;
	}
	public String getName() {
		return name;
	}
	public int getPaperCnt() {
		return paperCnt;
	}
	public int getQuestionCnt() {
		return questionCnt;
	}
	public String getReason() {
		return reason;
	}
	public Object getRole() {
		return role;
	}
	public int getScore() {
		return score;
	}
	public int getSectionCnt() {
		return sectionCnt;
	}
	public float getSectionPrice() {
		return sectionPrice;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getStatus() {
		return status;
	}
	public float getTeachPrice() {
		return teachPrice;
	}
	public float getTestPrice() {
		return testPrice;
	}
	public String getTime() {
		return time;
	}
	public float getTotalPrice() {
		return totalPrice;
	}
	public int getTryTime() {
		return tryTime;
	}
	public int getUser() {
		return user;
	}
	public String getUserName() {
		return userName;
	}

	
	
}
