package com.cydetia.gztvvideo.model.video.ry;

/**
 * An account as the server sends it: the login result (error "0" = success, "2" = show msg), the
 * account's codes and profile, and its VIP end time (epoch seconds as text, "" when unpaid).
 */
public class User {

    private String error;
    private String msg;
    private String authcode;
    private String avatar;
    private String email;
    private String mobile;
    private String nickname;
    private String user_token;
    private String end_time;
    private String desc;

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getAuthcode() {
        return authcode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getDesc() {
        return desc;
    }
}
