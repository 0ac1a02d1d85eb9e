/*
 * Captures the screen through a MediaProjection into an ImageReader and hands the latest RGBA
 * frame to VncViewMP, while keeping sharing state in VncSendModel and a share entry in
 * ShareBeanManager. A bound client calls requestVnc with an activity, which fixes the frame size
 * and launches the system capture prompt. The capture permission's resultCode and data then go to
 * startVnc, which starts the host, enters the foreground and builds the virtual display. Frames
 * arrive in onImageAvailable, are stripped of row padding and pushed out. Configuration changes
 * rebuild capture at the new size, and stopVnc or onDestroy tear it down.
 */
package com.drabefen.manager.share;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drabefen.log.Logger;
import com.drabefen.manager.model.UserModel;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.drabefen.nativeapi.interfaces.VncViewMP;

import java.nio.ByteBuffer;

/**
 * 屏幕分享 Service。{@link #onImageAvailable}时获取屏幕截图，
 * 使用{@link VncViewMP}接口将截图数据发送出去
 */
public class VncSendService extends Service implements ImageReader.OnImageAvailableListener {

    private final static String TAG = "VncSendService";

    private static final int NOTIFICATION_ID = 106;

    /**
     * onBind always returns this one binder, so every client drives the same capture state through
     * it.
     */
    private MyBinder myBinder = new MyBinder();

    private MediaProjectionManager projectionManager;

    /**
     * Stored by startVnc and reused by each later startVnc call, including restarts, because
     * getMediaProjection needs them every time.
     */
    private int resultCode;
    private Intent data;

    private MediaProjection mediaProjection;
    private int displayWidth;
    private int displayHeight;
    private VirtualDisplay virtualDisplay;
    private int screenDensity;
    private ImageReader imageReader;
    private Activity activity;

    public static final int SHARPNESS_FHD = 0;
    public static final int SHARPNESS_HD = 1;
    /**
     * Read only by adjustDisplayMetrics, so a new value takes effect at the next requestVnc or
     * restart.
     */
    private int sharpness = SHARPNESS_FHD;

    public class MyBinder extends Binder {

        /**
         * The frame size is fixed here, before startHost reads it. Returns false when the
         * projection service is missing or no activity handles the capture intent.
         */
        public boolean requestVnc(Activity activity) {
            VncSendService.this.activity = activity;
            adjustDisplayMetrics(VncSendService.this.activity);
            return startShareScreen();
        }

        /**
         * Does nothing unless sharing is on. The share entry is removed before capture stops, the
         * service then leaves the foreground, and the host state is reset last.
         */
        public void stopVnc() {
            if (VncSendModel.getInstance().isVnc()) {
                removeShareBean();
                VncSendService.this.stopVnc();
                stopForeground(true);
                stopHost();
                VncSendModel.getInstance().setVncState(false);
            }
        }

        /**
         * Ignored while sharing is already on. The host is started before capture so it knows the
         * frame size, and foreground is entered before the projection is created. When capture
         * cannot start, what was started is undone and sharing stays off.
         */
        public void startVnc(int resultCode, Intent data, String shareScreenName, Notification notification) {
            if (VncSendModel.getInstance().isVnc()) {
                return;
            }
            VncSendService.this.resultCode = resultCode;
            VncSendService.this.data = data;
            startHost();
            startForeground(NOTIFICATION_ID, notification);
            if (!VncSendService.this.startVnc()) {
                VncSendService.this.stopVnc();
                stopHost();
                return;
            }
            // Set only after capture succeeds, so a failed start leaves isVnc false and a later
            // startVnc is not ignored.
            VncSendModel.getInstance().setVncState(true);
            addShareBean(shareScreenName);
        }

        public void restartVnc() {
            if (!VncSendModel.getInstance().isVnc()) {
                return;
            }
            Logger.debug(TAG, "restartVnc()");
            VncSendService.this.restartVnc();
        }

        private void addShareBean(String shareScreenName) {
            // The entry uses id 2 with the local user's id; setShowById and removeShareBean use
            // the same id, so all three must stay in step.
            VncShareBean shareBean = new VncShareBean(2, UserModel
                    .getInstance().getLocalUser().getUserID(), shareScreenName);
            ShareBeanManager.add(shareBean);
            ShareBeanManager.setShowById(2L);
        }

        private void removeShareBean() {
            ShareBeanManager.remove(2L);
        }

        /**
         * Only stores the value; capture that is already running keeps its size until restartVnc
         * runs.
         */
        public void setVncSharpness(int sharpness) {
            VncSendService.this.sharpness = sharpness;
        }
    }

    private boolean startShareScreen() {
        // Kept in the field because startVnc dereferences it, so requestVnc must run before
        // startVnc.
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager == null) {
            return false;
        }

        try {
            // The permission result comes back to the activity's onActivityResult under request
            // code 123; true here only means the prompt was launched.
            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 123);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 获取屏幕信息，并按清晰度限制等比缩放
     */
    private void adjustDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return;
        }

        // getRealMetrics reports the full physical size, system bars included.
        manager.getDefaultDisplay().getRealMetrics(metrics);

        screenDensity = metrics.densityDpi;
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;

        // Landscape caps the short side first, with integer division truncating. At FHD, 2340x1080
        // keeps height 1080, then width 2340 exceeds 1920, so height becomes 1080*1920/2340 = 886
        // and width 1920. At HD, height 1080 exceeds 720, so width becomes 2340*720/1080 = 1560
        // and height 720.
        if (displayWidth > displayHeight) {
            int sharpnessPixel = (sharpness == SHARPNESS_HD) ? 1280 : 1920;
            int sharpnessHeight = (sharpness == SHARPNESS_HD) ? 720 : 1080;
            if (displayHeight > sharpnessHeight) {
                // 高大于顶，则等比缩放
                displayWidth = displayWidth * sharpnessHeight / displayHeight;
                displayHeight = sharpnessHeight;
            } else if (displayWidth > sharpnessPixel) {
                // 宽大于顶，则等比缩放
                displayHeight = displayHeight * sharpnessPixel / displayWidth;
                displayWidth = sharpnessPixel;
            }
        } else {
            // Portrait mirrors this: at FHD, 1080x2340 keeps width 1080, then height 2340 exceeds
            // 1920, giving width 1080*1920/2340 = 886 and height 1920.
            int sharpnessPixel = (sharpness == SHARPNESS_HD) ? 1280 : 1920;
            int sharpnessWidth = (sharpness == SHARPNESS_HD) ? 720 : 1080;
            if (displayWidth > sharpnessWidth) {
                // 宽大于顶，则等比缩放
                displayHeight = displayHeight * sharpnessWidth / displayWidth;
                displayWidth = sharpnessWidth;
            } else if (displayHeight > sharpnessPixel) {
                // 高大于顶，则等比缩放
                displayWidth = displayWidth * sharpnessPixel / displayHeight;
                displayHeight = sharpnessPixel;
            }
        }
    }

    private void startHost() {
        // The host is given the size from the last adjustDisplayMetrics, which must match the
        // ImageReader size used in startVnc.
        VncViewMP.getInstance().startVncHost(displayWidth, displayHeight);

        long userId = UserManager.getInstance().getLocalUserID();
        VncSendModel.getInstance().setUserVNCState(userId, (byte) 2);
    }

    private void stopHost() {
        long userId = UserManager.getInstance().getLocalUserID();

        // The local user's state is cleared before the host itself is stopped, the reverse of
        // startHost.
        VncSendModel.getInstance().setUserVNCState(userId, (byte) 0);
        VncViewMP.getInstance().stopVncHost();
    }

    @SuppressWarnings("all")
    private boolean startVnc() {
        Logger.info(TAG, "屏幕分辨率 (Screen Resolution), 宽(Width) : " + displayWidth + ", 高(Height) : " + displayHeight);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        try {
            // RGBA_8888 gives four bytes per pixel, which the copy loop in createScreenShoot
            // relies on. With only one image allowed, each acquired image must be closed before
            // the next frame can be delivered.
            imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 1);
            // A null handler sends callbacks to the looper of the thread that calls this.
            imageReader.setOnImageAvailableListener(this, null);
            // The virtual display renders into the reader's surface at the scaled size, using the
            // density from the real metrics.
            virtualDisplay = mediaProjection.createVirtualDisplay("VncDemo", displayWidth, displayHeight,
                    screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(),
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the foreground notification is dropped, and the caller stops the share.
            stopForeground(true);
            return false;
        }
        return true;
    }

    private void stopVnc() {
        // The listener is detached so no callbacks run after stop, and the reader is closed to free
        // its surface and buffers; startVnc makes a new one.
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }

        // The display is released before the projection that created it is stopped.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Size is recomputed before the projection is rebuilt, and the host is told the new size
     * afterwards so it matches the new frames. If capture cannot be rebuilt, sharing stops.
     */
    private void restartVnc() {
        adjustDisplayMetrics(activity);
        stopVnc();
        if (!startVnc()) {
            // Going through the binder also removes the share entry, stops the host and clears the
            // state; its isVnc check passes because restart only runs while sharing.
            myBinder.stopVnc();
            return;
        }

        VncViewMP.getInstance().setVncConfig(displayWidth, displayHeight);
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // 创建ByteBuffer
        createScreenShoot(imageReader);
    }

    @SuppressWarnings("unused")
    private void sendScreenData(ImageReader imageReader) {
        // acquireLatestImage drops older queued frames and returns null when none is ready.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        // 行跨度对应的实际像素宽度
        int realWidth = planes[0].getRowStride() / planes[0].getPixelStride();

        VncViewMP.getInstance().setBuff(buffer, width, height, realWidth);

        image.close();
    }

    /**
     * 创建ByteBuffer传输出去
     */
    private void createScreenShoot(ImageReader imageReader) {
        Image image = null;
        try {
            if ((image = imageReader.acquireLatestImage()) != null) {
                Image.Plane[] planes = image.getPlanes();

                // 【当调用 ByteBuffer.capacity() 时，用planes[0].getRowStride() / planes[0].getPixelStride()
                // 的实际宽度就会大于实际屏幕的宽度，最终会导致画面上有一侧会少一部分】
                ByteBuffer buffer = planes[0].getBuffer();
                // The capacity includes row padding. For example, width 886 with a row stride of
                // 3584 bytes gives realWidth 896, so each row carries 10 extra pixels.
                int capacity = buffer.capacity();
                byte[] data = new byte[capacity];

                // Copies the whole plane into a heap array so the image can be closed while the
                // data is still in use.
                buffer.get(data, 0, capacity);
                // 使用 System.arraycopy() 进行数据重新整理
                int width = image.getWidth();
                int realWidth = planes[0].getRowStride() / planes[0].getPixelStride();
                if (realWidth != width) {
                    // Each row j moves from offset realWidth*j*4 to width*j*4, width*4 bytes long.
                    // Going top to bottom, the destination never passes the source, so no row is
                    // overwritten before it is read; arraycopy also handles the overlap within a
                    // row. The first width*height*4 bytes end up tightly packed, while the array
                    // keeps its full length and the old trailing bytes.
                    for (int j = 0; j < image.getHeight(); j++) {
                        System.arraycopy(data, realWidth * j * 4,
                                data, width * j * 4, width * 4);
                    }
                }
                VncViewMP.getInstance().setData(data);
            }
        } catch (Exception e) {
            // A failed frame is logged and dropped; the finally block still closes the image so
            // the single buffer is freed.
            e.printStackTrace();
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds capture only while sharing, so a rotation picks up the new orientation's size.
        if (VncSendModel.getInstance().isVnc()) {
            restartVnc();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onDestroy() {
        // The binder's stopVnc does nothing when not sharing, so foreground is dropped again here
        // in either case.
        myBinder.stopVnc();
        stopForeground(true);
        super.onDestroy();
    }
}
