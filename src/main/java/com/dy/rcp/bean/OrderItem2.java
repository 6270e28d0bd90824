/*
 * Models an order whose single product is described by the flat fields pid, pname, ptype and pimg
 * instead of an item list. It has the same status checks, price formatting and OrderCourse
 * conversion as OrderItem. Because there is no list, the type and image checks read these fields
 * directly and need no fallback for an empty item. Fields such as tid, bank_id, username,
 * return_url and expand are only carried through getters and setters.
 */
package com.dy.rcp.bean;

import android.text.TextUtils;

import com.dy.sso.util.Dysso;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class OrderItem2 implements Serializable {

    private static final long serialVersionUID = -3328589550871980527L;

    public static final String PAID = "PAID";
    public static final String NOT_PAY = "NOT_PAY";
    public static final String INVALID = "INVALID";
    private String expand;
    private int tid;
    private String ono;
    private String buyer;
    private String seller;
    private float total_price;
    private String status;
    private String time;
    private int bank_id;//题库id
    private String username;
    private String pname;
    private String pid;//	课程id,题库id,活动
    private String ptype;//	商品类型, '10'代表课程;  '20'代表题库
    private String return_url;
    private String pimg;

    public boolean isPaid() {
        return OrderItem2.PAID.equals(this.status);
    }

    public boolean isNotPay() {
        return OrderItem2.NOT_PAY.equals(this.status);
    }

    public boolean isInvalid() {
        return OrderItem2.INVALID.equals(this.status);
    }

    /**
     * A null ptype is neither course nor bank, and so is any other code such as "30".
     */
    public boolean isCourse() {
        return "10".equals(ptype);
    }

    public boolean isBank() {
        return "20".equals(ptype);
    }

    /**
     * Same float-to-double widening and 0.00 pattern as OrderItem.getPriceFormat; for example 12f
     * gives "12.00".
     */
    public static String getPriceFormat(float price) {
        NumberFormat nf = new DecimalFormat("0.00");
        return nf.format(price);

    }

    public String getTotalPriceFormat() {
        return getPriceFormat(getTotal_price());
    }

    /**
     * Works like OrderItem.getOrderCourse but takes the name, type and id from pname, ptype and
     * pid. bank_id is not copied, so the result's bankId stays 0, and ono is copied only when
     * isRepay is true.
     */
    public static OrderCourse getOrderCourse(OrderItem2 oi, boolean isRepay) {
        OrderCourse oser = new OrderCourse();
        oser.setTotalPrice(oi.getTotal_price());
        oser.setCourseName(oi.getPname());
        oser.setCourseType(oi.getPtype());
        oser.setCourseId(oi.getPid());
        oser.setBuyer(oi.getBuyer());
        oser.setSeller(oi.getSeller());
        oser.setToken(Dysso.getToken());
        if (isRepay) oser.setOrderNumber(oi.getOno());
        return oser;
    }

    /**
     * Same first-comma rule as OrderItem.getFirstImageUrl, applied to pimg: "x.jpg,y.jpg" gives
     * "x.jpg", and a null or empty pimg gives null.
     */
    public String getFirstImageUrl() {
        String pt = null;
        if (TextUtils.isEmpty(pimg)) {
            return null;
        }

        if (pimg.contains(",")) {
            int index = pimg.indexOf(",");
            try {
                pt = pimg.substring(0, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pt = pimg;
        }

        return pt;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setOno(String ono) {
        this.ono = ono;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setTotal_price(float total_price) {
        this.total_price = total_price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public int getTid() {
        return tid;
    }

    public String getOno() {
        return ono;
    }

    public String getSeller() {
        return seller;
    }

    public float getTotal_price() {
        return total_price;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getReturn_url() {
        return return_url;
    }

    public String getExpand() {
        return expand;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getBank_id() {
        return bank_id;
    }

    public void setBank_id(int bank_id) {
        this.bank_id = bank_id;
    }

    public String getPimg() {
        return pimg;
    }

    public void setPimg(String pimg) {
        this.pimg = pimg;
    }
}
