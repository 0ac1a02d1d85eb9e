/*
 * Immutable value for one share: its id, which ShareBeanManager uses as the key, the owning user's
 * id and a name.
 */
package com.drabefen.manager.share;

/**
 * 会议中的一路屏幕分享
 */
public class VncShareBean {

    private final long id;
    private final long userId;
    private final String name;

    public VncShareBean(long id, long userId, String name) {
        this.id = id;
        this.userId = userId;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
