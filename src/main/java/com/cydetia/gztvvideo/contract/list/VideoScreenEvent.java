package com.cydetia.gztvvideo.contract.list;

/**
 * Posted sticky before VideoScreenActivity opens: the type and subtype the filter page starts on.
 */
public class VideoScreenEvent {
    private final String type;
    private final String subType;

    public VideoScreenEvent(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }
}
