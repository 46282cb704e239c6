package com.bridavia.photorepair.db;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The saved entries, with a timeline of the days they were saved on (newest day first).
 */
public class HistoryList extends ArrayList<HistoryBean>
{
    private final List<Date> timeline = new ArrayList<>();

    /**
     * The same list object every time; updateTimeline refills it.
     */
    public List<Date> getHistoryTimeline()
    {
        updateTimeline();
        return timeline;
    }

    public void updateTimeline()
    {
        timeline.clear();
        for (HistoryBean bean : this)
        {
            Date day = startOfDay(bean.getSaveTime());
            if (!timeline.contains(day))
            {
                timeline.add(day);
            }
        }
        Collections.sort(timeline, Collections.reverseOrder());
    }

    /**
     * The entries saved on the day of date, newest first.
     */
    public List<HistoryBean> getHistoryByDate(Date date)
    {
        Date day = startOfDay(date.getTime());
        List<HistoryBean> beans = new ArrayList<>();
        for (HistoryBean bean : this)
        {
            if (startOfDay(bean.getSaveTime()).equals(day))
            {
                beans.add(bean);
            }
        }
        Collections.sort(beans, (a, b) -> Long.compare(b.getSaveTime(), a.getSaveTime()));
        return beans;
    }

    private static Date startOfDay(long time)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
