package com.cydetia.gztvvideo.model.video.ry;

/**
 * The app settings from the server; kf_url is the customer-service QR image.
 */
public class AppUpdate {

    public String kf_url;
}
