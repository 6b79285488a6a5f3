/*
 * Holds an on-demand video for the player and the caches in a Serializable form. The nested Actor,
 * Director and Part types are Serializable too, so a whole Video, parts included, can be written
 * out when the lists it holds are serializable. Most fields are written through setters and read
 * back through only a few getters. The parts list is kept as an ArrayList, and getParts hands back
 * that same list rather than a copy.
 */
package com.cydetia.gztvvideo.model.video;

import com.cydetia.gztvvideo.model.video.ry.VideoSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An on-demand video as the player and the local caches hold it, with its parts (episodes).
 */
public class Video implements Serializable {

    private int videoId;
    private int channel_id;
    private int currentPage;
    private String title;
    private String flag;
    private String typeText;
    private String description;
    private String imageUrl;
    private String year;
    private String area;
    private String language;
    /**
     * These are the nested Video.Actor and Video.Director, not the ry.Actor the server sends,
     * which this file does not import.
     */
    private List<Actor> actors;
    private List<Director> directors;
    private ArrayList<Part> parts;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setActors(List<Actor> actors) {
        this.actors = actors;
    }

    public void setDirectors(List<Director> directors) {
        this.directors = directors;
    }

    public ArrayList<Part> getParts() {
        return parts;
    }

    /** Keeps the list itself when it is an ArrayList (the player passes its own list), else a copy. */
    public void setParts(List<Part> parts) {
        // Examples: an ArrayList is stored as it is, so later changes by the caller show in this
        // Video. A list from Arrays.asList or List.of is not an ArrayList, so it is copied. Null
        // stays null, so getParts can return null.
        this.parts = parts == null || parts instanceof ArrayList ? (ArrayList<Part>) parts : new ArrayList<>(parts);
    }

    public static class Actor implements Serializable {
        private String name;

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Director implements Serializable {
        private String name;

        public void setName(String name) {
            this.name = name;
        }
    }

    /** A part (episode): its play URL and sources, length and intro/credits marks in seconds. */
    public static class Part implements Serializable {
        private int chapterId;
        private String title;
        private String url;
        /**
         * Uses the server's VideoSource type directly; because that type is Serializable, a part
         * with sources still serialises.
         */
        private List<VideoSource> sourceList;
        private int duration_time;
        /**
         * begin_time and end_time are plain ints with no checks, so 0, or an end before the begin,
         * is stored as given.
         */
        private int begin_time;
        private int end_time;

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<VideoSource> getSourceList() {
            return sourceList;
        }

        public void setSourceList(List<VideoSource> sourceList) {
            this.sourceList = sourceList;
        }

        public void setDuration_time(int duration_time) {
            this.duration_time = duration_time;
        }

        public int getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(int begin_time) {
            this.begin_time = begin_time;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setEnd_time(int end_time) {
            this.end_time = end_time;
        }
    }
}
