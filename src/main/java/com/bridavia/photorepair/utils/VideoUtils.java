/*
 * Reads a video's width-to-height ratio from either a Uri or a file path, correcting for rotation
 * metadata. Both public overloads pass a lambda that sets the data source, and one private method
 * then handles the read, the fallback to 1, and the release of the retriever. It also builds video
 * file names through the shared MiscUtil counter.
 */
package com.bridavia.photorepair.utils;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.bridavia.photorepair.base.BaseApplication;

public class VideoUtils {

    /**
     * 视频宽高比（宽/高，已按旋转角度换算）；读不到尺寸时按 1 处理
     */
    public static float getScale(Uri uri) {
        return getScale(retriever -> retriever.setDataSource(BaseApplication.getContext(), uri));
    }

    public static float getScale(String path) {
        return getScale(retriever -> retriever.setDataSource(path));
    }

    /**
     * Lets each overload supply its own setDataSource call while sharing the read and cleanup
     * logic.
     */
    private interface DataSource {
        void setTo(MediaMetadataRetriever retriever) throws Exception;
    }

    private static float getScale(DataSource source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            source.setTo(retriever);
            return readScale(retriever);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives 1, including a bad source or missing width or height metadata,
            // since Float.parseFloat throws on null.
            return 1f;
        } finally {
            release(retriever);
        }
    }

    private static float readScale(MediaMetadataRetriever retriever) {
        float width = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        float height = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // A 1920x1080 video tagged with rotation 90 plays upright, so it returns 1080/1920 =
        // 0.5625 instead of 1.78.
        if ("90".equals(rotation) || "270".equals(rotation)) {
            return height / width;
        }
        return width / height;
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Runs in finally even after a failure; an exception from release is swallowed so it
            // cannot replace the ratio already chosen.
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    public static String getCurrentVideoName() {
        // Uses the same counter as photo names, so video and photo numbers interleave.
        return MiscUtil.getCurrentName("VID_", ".mp4");
    }
}
