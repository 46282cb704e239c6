/*
 * Passes its arguments unchanged to EpEditor.music, which writes the result to outPath and reports
 * through the listener; a volume of 0.5f means half volume.
 */
package com.bridavia.photorepair.utils;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

public class FFmpegUtils {

    /**
     * 给视频配乐：videoVolume / audioVolume 为原视频声音和配乐的音量（1 为 100%）
     */
    public static void music(String videoPath, String audioPath, String outPath, float videoVolume, float audioVolume, OnEditorListener listener) {
        EpEditor.music(videoPath, audioPath, outPath, videoVolume, audioVolume, listener);
    }
}
