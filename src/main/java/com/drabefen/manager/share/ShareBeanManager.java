/*
 * Static registry of the meeting's shares, keyed by id in insertion order, plus the id of the
 * share being shown. Because remove resets a removed shown id to -1 and setShowById ignores
 * unknown ids, showId is always either -1 or a registered id.
 */
package com.drabefen.manager.share;

import java.util.LinkedHashMap;

/**
 * 会议中的分享列表，以及当前显示的分享
 */
public class ShareBeanManager {

    private static final LinkedHashMap<Long, VncShareBean> shareBeans = new LinkedHashMap<>();

    /**
     * Id of the share shown, or -1 when none is.
     */
    private static long showId = -1;

    public static void add(VncShareBean shareBean) {
        // An id already present has its entry replaced in place and keeps its position in the
        // order.
        shareBeans.put(shareBean.getId(), shareBean);
    }

    public static void remove(long id) {
        shareBeans.remove(id);
        if (showId == id) {
            showId = -1;
        }
    }

    public static VncShareBean get(long id) {
        return shareBeans.get(id);
    }

    public static void setShowById(long id) {
        if (shareBeans.containsKey(id)) {
            showId = id;
        }
    }

    public static long getShowId() {
        return showId;
    }
}
