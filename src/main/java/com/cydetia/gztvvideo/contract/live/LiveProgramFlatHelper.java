package com.cydetia.gztvvideo.contract.live;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for flattening live program lists and mapping between
 * source and display week indexes.
 */
public final class LiveProgramFlatHelper {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private LiveProgramFlatHelper() {
    }

    /**
     * Immutable flattened relation produced by {@link #buildFlat(List)}.
     *
     * <p>{@code programs} preserves source day order then in-day append order.
     * {@code dayStart[day]} is the first flat-index of that day (or {@code -1} for empty days).
     * {@code dayOfProgram[flatIndex]} is the source day index of the program at that flat-index.
     */
    public static final class FlatResult {
        public final List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programs;
        public final int[] dayStart;
        public final int[] dayOfProgram;

        /**
         * Package-private, so instances come from buildFlat or other code in this package.
         */
        FlatResult(List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programs,
                   int[] dayStart, int[] dayOfProgram) {
            this.programs = programs;
            this.dayStart = dayStart;
            this.dayOfProgram = dayOfProgram;
        }
    }

    /**
     * Return a new list that is the reversed copy of {@code srcWeek}.
     * Null safe.
     */
    public static List<TvLiveNewBean.DataBean.SubBean.ProgramList> reverseWeekCopy(
            List<TvLiveNewBean.DataBean.SubBean.ProgramList> srcWeek) {
        // Returns a fresh list even for null or empty input, so callers may modify it. The
        // elements are shared with srcWeek, and srcWeek keeps its own order.
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> out = new ArrayList<>();
        if (srcWeek == null || srcWeek.isEmpty()) return out;
        out.addAll(srcWeek);
        Collections.reverse(out);
        return out;
    }

    /**
     * Flatten {@code srcWeek} into one linear list, source order preserved.
     * Empty or null days simply have {@code dayStart[day] == -1}.
     */
    public static FlatResult buildFlat(List<TvLiveNewBean.DataBean.SubBean.ProgramList> srcWeek) {
        List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programs = new ArrayList<>();
        if (srcWeek == null || srcWeek.isEmpty()) {
            // Empty arrays rather than null, so every lookup returns -1 without a special case.
            return new FlatResult(programs, new int[0], new int[0]);
        }
        // Example: days holding 2, 0 and 3 programs give dayStart [0, -1, 2] and dayOfProgram [0,
        // 0, 2, 2, 2].
        int[] dayStart = new int[srcWeek.size()];
        List<Integer> invProgDay = new ArrayList<>();
        for (int day = 0; day < srcWeek.size(); day++) {
            TvLiveNewBean.DataBean.SubBean.ProgramList pl = srcWeek.get(day);
            List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> list =
                    pl == null ? null : pl.getProgram();
            if (list == null || list.isEmpty()) {
                dayStart[day] = -1;
                continue;
            }
            dayStart[day] = programs.size();
            for (TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram lp : list) {
                // Null entries inside a day are kept and still take a flat index.
                programs.add(lp);
                invProgDay.add(day);
            }
        }
        int[] dayOfProgram = new int[invProgDay.size()];
        for (int i = 0; i < invProgDay.size(); i++) {
            dayOfProgram[i] = invProgDay.get(i);
        }
        return new FlatResult(programs, dayStart, dayOfProgram);
    }

    /** Day index that owns the program at {@code flatIndex}; {@code -1} when out of range / null flat. */
    public static int findDayIndex(FlatResult flat, int flatIndex) {
        if (flat == null || flat.dayOfProgram == null
                || flatIndex < 0 || flatIndex >= flat.dayOfProgram.length) return -1;
        return flat.dayOfProgram[flatIndex];
    }

    /** First flat-index of {@code dayIndex}; {@code -1} for an empty day or out-of-range. */
    public static int findDayFirstProgram(FlatResult flat, int dayIndex) {
        if (flat == null || flat.dayStart == null
                || dayIndex < 0 || dayIndex >= flat.dayStart.length) return -1;
        return flat.dayStart[dayIndex];
    }

    /**
     * First flat-index of the flattened list whose {@code LiveProgram.program_id == programId};
     * {@code -1} when not found / null flat / negative id.
     */
    public static int findProgramPositionById(FlatResult flat, int programId) {
        if (flat == null || flat.programs == null || programId < 0) return -1;
        // Linear scan; with duplicate ids the earliest entry wins, and null entries are skipped.
        for (int i = 0; i < flat.programs.size(); i++) {
            TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram lp = flat.programs.get(i);
            if (lp != null && lp.getProgram_id() == programId) return i;
        }
        return -1;
    }

    /** Checked program accessor. {@code null} for out-of-range. */
    public static TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram getProgram(
            FlatResult flat, int flatIndex) {
        if (flat == null || flat.programs == null
                || flatIndex < 0 || flatIndex >= flat.programs.size()) return null;
        return flat.programs.get(flatIndex);
    }

    /** Map display-week index to API week index. {@code -1} for out-of-range. */
    public static int toApiWeekIndex(int origWeeksize, int posNowTop) {
        // Reverses the index: with size 7, display 0 gives API 6. This is the same relation
        // reverseWeekCopy creates between its output and its input.
        if (origWeeksize <= 0 || posNowTop < 0 || posNowTop >= origWeeksize) return -1;
        return origWeeksize - 1 - posNowTop;
    }

    /** Map API week index to display-week index. {@code -1} for out-of-range. */
    public static int toDisplayWeekIndex(int origWeeksize, int posNowDown) {
        // Uses the same formula as toApiWeekIndex, since reversal is its own inverse: with size 7,
        // API 6 gives display 0.
        if (origWeeksize <= 0 || posNowDown < 0 || posNowDown >= origWeeksize) return -1;
        return origWeeksize - 1 - posNowDown;
    }
}
