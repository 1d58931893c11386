/*
 * Drives the date-time widget through Robolectric by making the local clock read a chosen time and
 * checking what the widget shows. Each test moves the default time zone with setClock. It then
 * sends the widget update broadcast for the one widget made in setUp and reads that widget's text
 * views. The zone saved when the test instance is built is restored after every test, so the
 * shifted clock never leaks into later tests.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import dalrovia.singh.nitnem.widget.DateTimeWidget;

@RunWith(RobolectricTestRunner.class)
public class DateTimeWidgetTest {
    /**
     * Captured when the instance is built, before any setClock call replaces the default, so
     * tearDown can put the real zone back.
     */
    TimeZone zone = TimeZone.getDefault();
    ShadowAppWidgetManager widgets;
    int id;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // A new widget is created for each test; update() and shown() both address it through this
        // id.
        id = widgets.createWidget(DateTimeWidget.class, R.layout.date_time_widget);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock to that time (and day of the month if day > 0) nearby. */
    static Calendar setClock(int day, int hour, int minute) {
        long now = System.currentTimeMillis();
        // Setting wall-clock fields on a UTC calendar means the gap from now, in milliseconds, is
        // exactly the zone offset needed to make local time read those fields.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        if (day > 0) {
            // Past the 18th the target day moves into next month, so a small day lands ahead
            // rather than far behind. For example, on the 25th with day 5 the target is the 5th of
            // next month, about 10 days ahead instead of 20 behind.
            if (c.get(Calendar.DAY_OF_MONTH) > 18) {
                c.add(Calendar.MONTH, 1);
            }
            c.set(Calendar.DAY_OF_MONTH, day);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // The offset is cast to an int of milliseconds, so the gap from now must stay under about
        // 24.8 days.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "T"));
        return c;
    }

    /** The widget host's update broadcast. */
    void update() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage("dalrovia.singh.nitnem").putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The broadcast is delivered on the main looper, so idling it runs the widget's update
        // before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String shown(int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    @Test
    public void hostUpdateShowsTimeOfDayAndDate() {
        Calendar c = setClock(5, 7, 5);
        update();
        assertEquals("svyr - 07:05", shown(R.id.appwidget_text));
        // Calendar.MONTH is 0-based and indexes the space-separated list directly.
        String month = "jnvrI PrvrI mwrc ApRYl meI jUn julweI Agsq sqMbr AkqUbr nvMbr dsMbr".split(" ")[c.get(Calendar.MONTH)];
        assertEquals("05 " + month + " " + c.get(Calendar.YEAR), shown(R.id.tvDate));
    }

    @Test
    public void timeOfDayBandsAndPadding() {
        // Each pair is an hour and the text expected at half past it. The hours sit on both sides
        // of every band edge (0/1, 11/12, 15/16, 19/20) and at 23.
        Object[][] bands = {{0, "rwq - 00:30"}, {1, "svyr - 01:30"}, {11, "svyr - 11:30"}, {12, "duiphr - 12:30"},
                {15, "duiphr - 15:30"}, {16, "sMiDAw - 16:30"}, {19, "sMiDAw - 19:30"}, {20, "rwq - 20:30"}, {23, "rwq - 23:30"}};
        for (Object[] band : bands) {
            setClock(0, (Integer) band[0], 30);
            update();
            assertEquals(band[1], shown(R.id.appwidget_text));
        }
        // Minute 0 must show as "00", and a two-digit day must start the date as "10 ".
        setClock(10, 14, 0);
        update();
        assertEquals("duiphr - 14:00", shown(R.id.appwidget_text));
        assertEquals("10 ", shown(R.id.tvDate).substring(0, 3));
    }
}
