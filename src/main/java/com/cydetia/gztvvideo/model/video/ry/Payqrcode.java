package com.cydetia.gztvvideo.model.video.ry;

/**
 * The payment QR code image.
 */
public class Payqrcode {

    private String img_url;

    public String getImg_url() {
        return img_url;
    }
}
