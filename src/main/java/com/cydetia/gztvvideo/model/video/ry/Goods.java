/*
 * Read-only view of one VIP package from the server: an id, a title, and current and original
 * prices kept as strings, so no rounding or currency formatting happens here.
 */
package com.cydetia.gztvvideo.model.video.ry;

/**
 * A VIP package; prices are shown as sent.
 */
public class Goods {

    private int goods_id;
    private String title;
    private String current_price;
    private String original_price;

    public int getGoods_id() {
        return goods_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrent_price() {
        return current_price;
    }

    public String getOriginal_price() {
        return original_price;
    }
}
