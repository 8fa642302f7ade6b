/*
 * Draws one day as a horizontal bar in which each scheduler zone becomes a full-height rectangle,
 * colored by the tariff whose number equals the zone's tariff number. setData rebuilds the
 * tariff-to-Paint map and then the zone list, which holds the given zones followed by fail zones
 * from SchedulerTimeZoneUtils.createFailZonesOfDay, and calls invalidate so onDraw repaints. The
 * zone list and the paint map are each locked on themselves both while being rebuilt and while
 * being read during drawing. A zone whose tariff number matches no tariff is filled with a red
 * fallback paint.
 */
package com.mivolin.imcontrollers.gui.tariff;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneUtils;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TariffsSchedulerTimeBar extends View
{

    private final static String TAG = "1m_cTariffsSchedulerTimeBar";
    private final static String TAG_LOG = "cTariffsSchedulerTimeBar ";

    /**
     * Zones are drawn in list order, so fail zones, appended after the given zones, paint over any
     * given zone they overlap.
     */
    private final List<SchedulerTimeZone> ZONES = new ArrayList<>();

    /**
     * Keyed by Tariff, but getZonePaint finds an entry by scanning the keys for a matching tariff
     * number, not by a map lookup.
     */
    private final Map<Tariff, Paint> TARIFFS_PAINTS = new HashMap<>();

    /**
     * Red fill used whenever no tariff paint can be found for a zone.
     */
    private Paint mErrorZonePaint;

    public TariffsSchedulerTimeBar(Context context)
    {
        super(context);
        init();
    }

    public TariffsSchedulerTimeBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        initObjects();
    }

    private void initObjects()
    {
        initErrorZonePaint();
    }

    private void initErrorZonePaint()
    {
        mErrorZonePaint = new Paint();
        mErrorZonePaint.setStyle(Paint.Style.FILL);
        mErrorZonePaint.setColor(Color.RED);
    }

    /**
     * Tariffs are rebuilt before zones so that the paints are ready when invalidate schedules the
     * next onDraw; neither collection may be null, because both are iterated.
     */
    public void setData(Collection<Tariff> tariffs, Collection<SchedulerTimeZone> timeZones) {
        updateTariffs(tariffs);
        updateZones(timeZones);
        invalidate();
    }

    private void updateTariffs(Collection<Tariff> tariffs)
    {
        synchronized (TARIFFS_PAINTS) {
            TARIFFS_PAINTS.clear();
            for(Tariff curTariff: tariffs)
            {
                TARIFFS_PAINTS.put(curTariff, createTariffPaint(curTariff));
            }
        }
    }

    private Paint createTariffPaint(Tariff curTariff)
    {
        Paint tariffPaint = new Paint();
        tariffPaint.setStyle(Paint.Style.FILL);
        tariffPaint.setColor(curTariff.getColor());
        return tariffPaint;
    }


    /**
     * Fail zones are derived only from the zones passed in, not from earlier contents of ZONES.
     * They are logged after the lock is released, so logging does not hold up drawing.
     */
    private void updateZones(Collection<SchedulerTimeZone> timeZones) {

        List<SchedulerTimeZone> failZones;

        synchronized (ZONES) {
            ZONES.clear();

            ZONES.addAll(timeZones);
            failZones = SchedulerTimeZoneUtils.createFailZonesOfDay(timeZones);

            ZONES.addAll(failZones);
        }

        for(SchedulerTimeZone curFailZone: failZones)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateZones() curFailZone: startTime = " + curFailZone.getStartTimeHour() +
                                                  ":" + curFailZone.getStartTimeMinute() + " endTime = " + curFailZone.getEndTimeHour() +
                                                  ":" +curFailZone.getEndTimeMinute());
        }

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int height = getHeight();
        int width = getWidth();

        drawTimeZones(canvas, height, width);
    }

    private void drawTimeZones(Canvas canvas, int height, int width)
    {

        synchronized (ZONES)
        {
            for (SchedulerTimeZone curZone : ZONES)
            {
                drawZone(canvas, height, width, curZone);
            }
        }
    }

    private void drawZone(Canvas canvas, int height, int width, SchedulerTimeZone curZone)
    {
        int x1 = getX(width, curZone.getStartTimeHour(), curZone.getStartTimeMinute());
        int x2 = getX(width, curZone.getEndTimeHour(), curZone.getEndTimeMinute());

        float y1 = 0;
        float y2 = height;

        // The rectangle spans the full view height; its horizontal extent comes from the zone's
        // start and end times.
        canvas.drawRect(x1, y1, x2, y2, getZonePaint(curZone.getTariffNumber()));
    }

    /**
     * Maps a time of day to a pixel in proportion to minutes since midnight. For example, with
     * width 720 and 6:30, curS = 390 and 720 * 390 / 1440 = 195. The multiplication comes before
     * the integer division so that precision is not lost. 24:00 maps to the right edge.
     */
    private int getX(int width, int hour, int minute)
    {
        int s = 24 * 60;
        int curS = hour * 60 + minute;
        return width * curS / s;
    }

    /**
     * The first key whose number matches wins. HashMap iteration order is unspecified, so if two
     * tariffs share a number, which paint is used is not defined.
     */
    private Paint getZonePaint(int zoneTariffNumber)
    {
        synchronized (TARIFFS_PAINTS)
        {
            for (Tariff curKey : TARIFFS_PAINTS.keySet())
            {
                if (curKey.getNumber() == zoneTariffNumber)
                {
                    Paint tariffPaint = TARIFFS_PAINTS.get(curKey);
                    return tariffPaint == null  ?  mErrorZonePaint  :  tariffPaint;
                }
            }
        }

        return mErrorZonePaint;
    }


}
