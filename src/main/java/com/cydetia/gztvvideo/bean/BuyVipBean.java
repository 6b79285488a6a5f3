/*
 * Holds the parsed VIP page answer in plain fields: a result code and message wrap a DataBean with
 * the packages, the payment QR, the account and paytime. No setter or constructor writes these
 * fields, so they are filled from outside the class, and the getters return the held references
 * unchanged.
 */
package com.cydetia.gztvvideo.bean;

import com.cydetia.gztvvideo.model.video.ry.Goods;
import com.cydetia.gztvvideo.model.video.ry.Payqrcode;
import com.cydetia.gztvvideo.model.video.ry.User;

import java.util.List;

/**
 * Answer of the VIP page request: packages, payment QR, the account line and the seconds the page
 * keeps back locked (paytime).
 */
public class BuyVipBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * A part the answer did not carry keeps its Java default: null for the objects and the list, 0
     * for paytime.
     */
    public static class DataBean {
        private int paytime;
        private String unit;
        private User user_info;
        private List<Goods> goods_list;
        private Payqrcode payinfo;

        public int getPaytime() {
            return paytime;
        }

        public String getUnit() {
            return unit;
        }

        public User getUser_info() {
            return user_info;
        }

        public List<Goods> getGoods_list() {
            return goods_list;
        }

        public Payqrcode getPayinfo() {
            return payinfo;
        }
    }
}
