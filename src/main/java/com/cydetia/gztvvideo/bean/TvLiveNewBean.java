/*
 * Describes the live catalogue answer as nested beans. The wrapper's Data holds the group list and
 * a LiveAdvert with the pre-roll advert. Each DataBean group holds SubBean entries, and each
 * SubBean carries its sources, its playlist with a resume point, and its programme days. Each day
 * lists LiveProgram entries, which can be split into segments. The wrapper, Data and LiveAdvert
 * have only getters, while DataBean and SubBean also have setters, so groups and entries can be
 * built or changed in code as well as read. No class checks one value against another, so indexes
 * and ids are kept exactly as given.
 */
package com.cydetia.gztvvideo.bean;

import com.cydetia.gztvvideo.model.video.ry.Advert;

import java.util.List;

/**
 * The live catalogue: groups (DataBean) of channels or VOD columns (SubBean), with their sources,
 * playlists and programme guides, and the pre-roll advert.
 */
public class TvLiveNewBean {

    /**
     * Unset fields keep Java defaults: null for objects and lists and 0 for ints, so data and
     * every nested list further down can be null.
     */
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<DataBean> tvlist;
        /**
         * Null when the answer has no advert block, and live_before inside it can also be null on
         * its own.
         */
        private LiveAdvert liveadvert;

        public List<DataBean> getTvlist() {
            return tvlist;
        }

        public LiveAdvert getLiveadvert() {
            return liveadvert;
        }
    }

    public static class LiveAdvert {
        private Advert live_before;

        public Advert getLive_before() {
            return live_before;
        }
    }

    /** A channel group; id "999" is the local favourites group. */
    public static class DataBean {
        /**
         * Held as a string, so the favourites id is matched as text, not as a number.
         */
        private String id;
        private String title;
        private String play_kind;
        private String horizontal_cover;
        /**
         * The group's entries in list order; setSub replaces the whole list reference.
         */
        private List<SubBean> sub;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPlay_kind() {
            return play_kind;
        }

        public String getHorizontal_cover() {
            return horizontal_cover;
        }

        public List<SubBean> getSub() {
            return sub;
        }

        public void setSub(List<SubBean> sub) {
            this.sub = sub;
        }

        /** A channel, or a VOD column when play_kind is "vod". */
        public static class SubBean {
            private String sub_id;
            private String title;
            /**
             * Stored and returned as is; nothing here sorts the sub list by it.
             */
            private int display_order;
            /**
             * Set per entry, apart from the group's own play_kind; nothing in the class makes the
             * two agree.
             */
            private String play_kind;
            private int column_id;
            /**
             * Not checked against the playlist size, so a value of 5 with a three-item playlist is
             * stored unchanged; ResumeBean keeps a separate start index that can differ.
             */
            private int playlist_start_index;
            private List<PlaylistItem> playlist;
            /**
             * Null when the answer gives no resume point.
             */
            private ResumeBean resume;
            /**
             * For a live channel these are its sources; each PlaylistItem of a VOD column carries
             * its own resource list.
             */
            private List<ResourceList> resource;
            /**
             * One entry per guide day; null or empty when the answer has no guide for the entry.
             */
            private List<ProgramList> programlist;

            public String getSub_id() {
                return sub_id;
            }

            public void setSub_id(String sub_id) {
                this.sub_id = sub_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getDisplay_order() {
                return display_order;
            }

            public void setDisplay_order(int display_order) {
                this.display_order = display_order;
            }

            public String getPlay_kind() {
                return play_kind;
            }

            public void setPlay_kind(String play_kind) {
                this.play_kind = play_kind;
            }

            public int getColumn_id() {
                return column_id;
            }

            public void setColumn_id(int column_id) {
                this.column_id = column_id;
            }

            public int getPlaylist_start_index() {
                return playlist_start_index;
            }

            public void setPlaylist_start_index(int playlist_start_index) {
                this.playlist_start_index = playlist_start_index;
            }

            public List<PlaylistItem> getPlaylist() {
                return playlist;
            }

            public void setPlaylist(List<PlaylistItem> playlist) {
                this.playlist = playlist;
            }

            public ResumeBean getResume() {
                return resume;
            }

            public void setResume(ResumeBean resume) {
                this.resume = resume;
            }

            public List<ResourceList> getResource() {
                return resource;
            }

            public void setResource(List<ResourceList> resource) {
                this.resource = resource;
            }

            public List<ProgramList> getProgramlist() {
                return programlist;
            }

            public void setProgramlist(List<ProgramList> programlist) {
                this.programlist = programlist;
            }

            /** One video of a VOD column; begin_time and end_time (seconds) bound intro and credits. */
            public static class PlaylistItem {
                private int video_id;
                private int chapter_id;
                /**
                 * Example: begin_time 90 and end_time 2640 leave 2550 seconds between them, from
                 * 01:30 to 44:00.
                 */
                private int begin_time;
                private int end_time;
                /**
                 * The sources of this one video, of the same type that lists a live channel's
                 * sources.
                 */
                private List<ResourceList> resource;

                public int getVideo_id() {
                    return video_id;
                }

                public int getChapter_id() {
                    return chapter_id;
                }

                public int getBegin_time() {
                    return begin_time;
                }

                public int getEnd_time() {
                    return end_time;
                }

                public List<ResourceList> getResource() {
                    return resource;
                }
            }

            /** A play source; the menus reuse it as an option (id and label). */
            public static class ResourceList {
                private String resource_id;
                private String resource_name;
                private String resource_url;

                /**
                 * Leaves all three fields null; nothing in this class sets them afterwards.
                 */
                public ResourceList() {
                }

                /**
                 * Builds a menu option: resource_url stays null, so such an option names a choice
                 * but carries no stream address.
                 */
                public ResourceList(String resourceId, String resourceName) {
                    this.resource_id = resourceId;
                    this.resource_name = resourceName;
                }

                public String getResource_id() {
                    return resource_id;
                }

                public String getResource_name() {
                    return resource_name;
                }

                public String getResource_url() {
                    return resource_url;
                }
            }

            /** Where the account left a VOD column. */
            public static class ResumeBean {
                /**
                 * Held apart from SubBean's playlist_start_index; the two fields are independent
                 * and can differ.
                 */
                private int playlist_start_index;
                private int watch_time;
                private int vod_video_id;
                private int vod_chapter_id;

                public int getPlaylist_start_index() {
                    return playlist_start_index;
                }

                public int getWatch_time() {
                    return watch_time;
                }

                public int getVod_video_id() {
                    return vod_video_id;
                }

                public int getVod_chapter_id() {
                    return vod_chapter_id;
                }
            }

            /** One day ("yyyy-MM-dd", GMT+8) of the programme guide. */
            public static class ProgramList {
                /**
                 * A plain string; in the zero-padded "yyyy-MM-dd" form, text order matches date
                 * order.
                 */
                private String date;
                private String week;
                private List<LiveProgram> program;

                public String getDate() {
                    return date;
                }

                public String getWeek() {
                    return week;
                }

                public List<LiveProgram> getProgram() {
                    return program;
                }

                /** A programme; times are epoch seconds. */
                public static class LiveProgram {
                    private int program_id;
                    private String name;
                    /**
                     * Epoch seconds in an int: widen to long before multiplying by 1000 for ms,
                     * because in int arithmetic any value above 2147483 overflows when multiplied
                     * by 1000.
                     */
                    private int starttime;
                    private int endtime;
                    private String playback_url;
                    /**
                     * Stored apart from starttime and endtime, so nothing here makes it equal
                     * endtime minus starttime.
                     */
                    private int duration;
                    /**
                     * When present, each segment has its own playback URL and duration, beside the
                     * programme's single playback_url.
                     */
                    private List<LiveProgramSegment> segments;

                    public int getProgram_id() {
                        return program_id;
                    }

                    public String getName() {
                        return name;
                    }

                    public int getStarttime() {
                        return starttime;
                    }

                    public int getEndtime() {
                        return endtime;
                    }

                    public String getPlayback_url() {
                        return playback_url;
                    }

                    public int getDuration() {
                        return duration;
                    }

                    public List<LiveProgramSegment> getSegments() {
                        return segments;
                    }

                    public static class LiveProgramSegment {
                        private String playback_url;
                        private int duration;

                        public String getPlayback_url() {
                            return playback_url;
                        }

                        public int getDuration() {
                            return duration;
                        }
                    }
                }
            }
        }
    }
}
