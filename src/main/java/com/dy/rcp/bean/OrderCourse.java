/*
 * Carries the data of one course order: buyer, seller, course id and name, total price, a token,
 * an optional order number and a raw type code. The type code is stored as a string and turned
 * into the CourseType enum only when asked for. Prices become two-decimal text through one shared
 * static formatter. OrderItem and OrderItem2 fill instances through the no-arg constructor and
 * setters, while the other constructors set most fields at once; Serializable lets the whole
 * object be passed along.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class OrderCourse implements Serializable {

    /*COURSENAME  课程名称*/
    public static final String ORDER = "order_course";
    public static final String COURSENAME = "courseName";
    public static final String COURSEIMGURL = "courseImgUrl";
    public static final String COURSEACTINFO = "activityInfo";

    /**
     * Maps the raw code to the enum: "20" gives questionBank, "30" gives activity, and any other
     * value, such as "10" or "", gives course. courseType must be non-null here because equals is
     * called on it, and the no-arg constructor leaves it null.
     */
    public CourseType getCourseType() {
        return (courseType.equals("20") ? CourseType.questionBank : (courseType.equals("30") ? CourseType.activity : CourseType.course));
    }

    /**
     * Pattern 0.00 always prints two fraction digits and at least one integer digit, with no
     * grouping: 5 gives "5.00", 0.5 gives "0.50" and 1234.567 gives "1234.57". DecimalFormat
     * rounds HALF_EVEN by default and uses the default locale's decimal separator, which is a
     * comma in some locales.
     */
    public static String getPriceFormat(double price) {
        NumberFormat nf = new DecimalFormat("0.00");
        return nf.format(price);
    }

    /**
     * Formats totalPrice the same way; the default of 0 yields "0.00".
     */
    public String getTotalPriceFormat() {
        return getPriceFormat(getTotalPrice());
    }

    public enum CourseType {
        course, questionBank, activity
    }

    private static final long serialVersionUID = -544077492371490898L;

    private String buyer;// 买方
    private String seller;// 卖方
    private String courseId;// 课程Id
    private String courseName;// 课程名称
    private double totalPrice = 0;// 总价格
    private String token;
    private String orderNumber;// 订单号
    private String courseType; // 20:题库 30:活动 其他:课程
    private int bankId = 0;
    /**
     * Starts as true, so the no-arg constructor and the first constructor leave it true unless
     * setIsEnterStudy changes it.
     */
    private boolean isEnterStudy = true;
    private CourseStudyImpl csi;
    private String actid;
    /**
     * No constructor assigns price and it is separate from totalPrice, which is the value the
     * formatters use.
     */
    private float price;
    /**
     * Stays 0 unless the constructor that takes it first or setViableMoney sets it.
     */
    private float viableMoney;

    public OrderCourse() {

    }

    /**
     * Leaves isEnterStudy at true and leaves actid, orderNumber, price and viableMoney unset.
     */
    public OrderCourse(String buyer, String seller, String courseId, String courseName, double totalPrice,
                       String token, String courseType, int bankId, CourseStudyImpl csi) {
        super();
        this.buyer = buyer;
        this.seller = seller;
        this.courseId = courseId;
        this.courseName = courseName;
        this.totalPrice = totalPrice;
        this.token = token;
        this.courseType = courseType;
        this.bankId = bankId;
        this.csi = csi;
    }

    public OrderCourse(String buyer, String seller, String courseId, String courseName, double totalPrice,
                       String token, String courseType, int bankId, CourseStudyImpl csi, boolean isEnterStudy) {
        super();
        this.buyer = buyer;
        this.seller = seller;
        this.courseId = courseId;
        this.courseName = courseName;
        this.totalPrice = totalPrice;
        this.token = token;
        this.courseType = courseType;
        this.bankId = bankId;
        this.isEnterStudy = isEnterStudy;
        this.csi = csi;
    }

    /**
     * This is the only constructor that sets viableMoney. Its leading float parameter is what
     * separates its signature from the next constructor, which otherwise takes the same arguments.
     */
    public OrderCourse(float viableMoney,String buyer, String seller, String courseId, String courseName, double totalPrice,
                       String token, String courseType, int bankId, CourseStudyImpl csi, boolean isEnterStudy,
                       String actid) {
        super();
        this.viableMoney = viableMoney;
        this.buyer = buyer;
        this.seller = seller;
        this.courseId = courseId;
        this.courseName = courseName;
        this.totalPrice = totalPrice;
        this.token = token;
        this.courseType = courseType;
        this.bankId = bankId;
        this.isEnterStudy = isEnterStudy;
        this.csi = csi;
        this.actid = actid;
    }

    /**
     * Sets everything the previous constructor sets except viableMoney, which stays 0.
     */
    public OrderCourse(String buyer, String seller, String courseId, String courseName, double totalPrice,
                       String token, String courseType, int bankId, CourseStudyImpl csi, boolean isEnterStudy,
                       String actid) {
        super();
        this.buyer = buyer;
        this.seller = seller;
        this.courseId = courseId;
        this.courseName = courseName;
        this.totalPrice = totalPrice;
        this.token = token;
        this.courseType = courseType;
        this.bankId = bankId;
        this.isEnterStudy = isEnterStudy;
        this.csi = csi;
        this.actid = actid;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }

    public String getActid() {
        return actid;
    }
    
    public float getViableMoney() {
        return viableMoney;
    }
    
    public void setViableMoney(float viableMoney) {
        this.viableMoney = viableMoney;
    }
    
    public void setPrice(float price) {
        this.price = price;
    }
    
    public float getPrice() {
        return price;
    }

    public boolean getIsEnterStudy() {
        return isEnterStudy;
    }

    public void setIsEnterStudy(boolean is) {
        isEnterStudy = is;
    }

    public CourseStudyImpl getCsi() {
        return csi;
    }

    public void setCsi(CourseStudyImpl csi) {
        this.csi = csi;
    }

    /**
     * OrderItem and OrderItem2 copy item codes such as "10" straight in, and getCourseType later
     * reads "10" as course.
     */
    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Within these classes only the repay path of getOrderCourse sets this, so a new purchase
     * keeps it null.
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public int getBankId() {
        return bankId;
    }

}
