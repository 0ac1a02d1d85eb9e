/*
 * Stand-in for the meeting engine's screen share host, with no network: it keeps the shared
 * frame's size and the last frame sent, tightly packed RGBA.
 */
package com.drabefen.nativeapi.interfaces;

import java.nio.ByteBuffer;

public class VncViewMP {

    private static VncViewMP instance;

    private boolean hosting;
    private int width;
    private int height;
    private byte[] lastFrame;

    public static synchronized VncViewMP getInstance() {
        if (instance == null) {
            instance = new VncViewMP();
        }
        return instance;
    }

    public void startVncHost(int width, int height) {
        hosting = true;
        setVncConfig(width, height);
    }

    public void setVncConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        lastFrame = data;
    }

    /**
     * Takes a frame whose rows are realWidth pixels apart, and keeps its width x height pixels.
     */
    public void setBuff(ByteBuffer buffer, int width, int height, int realWidth) {
        byte[] frame = new byte[width * height * 4];
        for (int row = 0; row < height; row++) {
            buffer.position(row * realWidth * 4);
            buffer.get(frame, row * width * 4, width * 4);
        }
        lastFrame = frame;
    }

    public void stopVncHost() {
        hosting = false;
    }

    public boolean isHosting() {
        return hosting;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getLastFrame() {
        return lastFrame;
    }
}
