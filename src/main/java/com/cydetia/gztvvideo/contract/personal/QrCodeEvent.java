package com.cydetia.gztvvideo.contract.personal;

/**
 * Posted sticky before QrCodeActivity opens: the text to show as a QR code, and the page title.
 */
public class QrCodeEvent {
    private final String content;
    private final String title;

    public QrCodeEvent(String content, String title) {
        this.content = content;
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
