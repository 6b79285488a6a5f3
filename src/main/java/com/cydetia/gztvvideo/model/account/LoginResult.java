package com.cydetia.gztvvideo.model.account;

/**
 * The outcome of one login attempt: success, the message to show and the VIP end date in ms
 * (0 when the server gave none, -1 on failure).
 */
public class LoginResult {

    private boolean success;
    private String message;
    private long expirationDate;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }
}
