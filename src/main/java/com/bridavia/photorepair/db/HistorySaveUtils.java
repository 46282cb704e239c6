/*
 * Keeps an in-memory HistoryList that mirrors the save_history table, and updates both together.
 * The list is loaded once from HistoryDBHelper when the class is first used. Every delete, clear
 * or save writes the database first and then the list. Saving stores the before and after images,
 * or a copied video, in the app's private files directory, labels the record by aiType and stamps
 * it with a time-based id. HistoryDBHelper.create must have run before this class is first
 * touched, because the static block reads through it.
 */
package com.bridavia.photorepair.db;

import android.graphics.Bitmap;

import com.bridavia.photorepair.base.BaseApplication;
import com.bridavia.photorepair.utils.FileUtils;
import com.bridavia.photorepair.utils.MiscUtil;
import com.bridavia.photorepair.utils.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistorySaveUtils
{
    private static HistoryList historyBeans;
    /**
     * The pattern gives a 17-digit id, from year down to milliseconds, which is used as
     * internal_id.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);

    static
    {
        // Runs once per process, so database changes made outside this class never reach the list.
        historyBeans = HistoryDBHelper.getInstance().getHistoryList();
    }

    public static HistoryList getHistoryBeans()
    {
        return historyBeans;
    }

    public static void delBean(HistoryBean bean)
    {
        HistoryDBHelper.getInstance().delete(bean);
        historyBeans.remove(bean);
    }

    public static void clear()
    {
        HistoryDBHelper.getInstance().clear();
        historyBeans.clear();
    }

    public static void savePictures(Bitmap begin, Bitmap end, int aiType)
    {
        File filesDir = BaseApplication.getContext().getFilesDir();
        // Each bitmap goes to the files directory under a name from MiscUtil.getCurrentPhotoName,
        // and the returned paths become the record's source and target.
        String beginPath = MiscUtil.saveBitmap(begin, filesDir.getAbsolutePath(), MiscUtil.getCurrentPhotoName());
        String endPath = MiscUtil.saveBitmap(end, filesDir.getAbsolutePath(), MiscUtil.getCurrentPhotoName());
        final HistoryBean item = new HistoryBean();
        item.setInternalId(df.format(new Date()));
        // Maps aiType to the Chinese function name shown in the history; for example, 2 becomes
        // "黑白照上色". The value 7 and any other unlisted value leave the name unset.
        switch (aiType)
        {
            case 1:
                item.setFunName("老照片修复");
                break;
            case 2:
                item.setFunName("黑白照上色");
                break;
            case 3:
                item.setFunName("动态老照片");
                break;
            case 4:
                item.setFunName("无损放大");
                break;
            case 5:
                item.setFunName("人像去噪");
                break;
            case 6:
                item.setFunName("老照片配音");
                break;
            case 8:
                item.setFunName("过曝修复");
                break;
        }
        item.setSrcPath(beginPath);
        item.setTarPath(endPath);
        // The save time is wall-clock milliseconds, taken separately from the id's timestamp.
        item.setSaveTime(System.currentTimeMillis());
        HistoryDBHelper.getInstance().insert(item);
        historyBeans.add(item);
    }

    public static void saveVideos(Bitmap begin, String endPath, int aiType)
    {
        File filesDir = BaseApplication.getContext().getFilesDir();
        String beginPath = MiscUtil.saveBitmap(begin, filesDir.getAbsolutePath(), MiscUtil.getCurrentPhotoName());
        // The video at endPath is copied rather than referenced, so the record points at the copy
        // in the files directory.
        File file = new File(filesDir, VideoUtils.getCurrentVideoName());
        FileUtils.copyFile(endPath, file.getAbsolutePath());
        final HistoryBean item = new HistoryBean();
        item.setInternalId(df.format(new Date()));
        switch (aiType)
        {
            case 1:
                item.setFunName("老照片修复");
                break;
            case 2:
                item.setFunName("黑白照上色");
                break;
            case 3:
                item.setFunName("动态老照片");
                break;
            case 4:
                item.setFunName("无损放大");
                break;
            case 5:
                item.setFunName("人像去噪");
                break;
            case 6:
                item.setFunName("老照片配音");
                break;
            case 8:
                item.setFunName("过曝修复");
                break;
        }
        item.setSrcPath(beginPath);
        item.setTarPath(file.getAbsolutePath());
        item.setSaveTime(System.currentTimeMillis());
        HistoryDBHelper.getInstance().insert(item);
        historyBeans.add(item);
    }
}
