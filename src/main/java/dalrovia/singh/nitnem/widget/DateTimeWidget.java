/*
 * Shows the current local time and date in a home-screen widget. For each id that the system
 * passes to onUpdate, updateWidget reads a new Calendar. From it, updateWidget builds a time line
 * made of a period label and a zero-padded HH:mm, and a date line made of the zero-padded day, an
 * entry from monthNames and the year. Both strings go into the date_time_widget layout through
 * RemoteViews.
 */
package dalrovia.singh.nitnem.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.Calendar;

import dalrovia.singh.nitnem.R;

/**
 * Implementation of App Widget functionality.
 */
public class DateTimeWidget extends AppWidgetProvider {

    /**
     * There are twelve labels, indexed by Calendar.MONTH, which counts from zero: index 0 is
     * January and index 11 is December.
     */
    static String[] monthNames = {"jnvrI",
            "PrvrI",
            "mwrc",
            "ApRYl",
            "meI",
            "jUn",
            "julweI",
            "Agsq",
            "sqMbr",
            "AkqUbr",
            "nvMbr",
            "dsMbr"};

    /**
     * Each call builds a new RemoteViews and replaces the widget's whole content for that id.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        Calendar c = Calendar.getInstance();

        String timeOfDay, hour, minute, date, time, month, year;

        // Hours 1 to 11 get the first label, 12 to 15 the second and 16 to 19 the third; the else
        // branch covers hour 0 and hours 20 to 23.
        if (c.get(Calendar.HOUR_OF_DAY) >= 1 && c.get(Calendar.HOUR_OF_DAY) < 12) {
            timeOfDay = "svyr";
        } else if (c.get(Calendar.HOUR_OF_DAY) >= 12 && c.get(Calendar.HOUR_OF_DAY) < 16) {
            timeOfDay = "duiphr";
        } else if (c.get(Calendar.HOUR_OF_DAY) >= 16 && c.get(Calendar.HOUR_OF_DAY) < 20) {
            timeOfDay = "sMiDAw";
        } else {
            timeOfDay = "rwq";
        }

        // Pads to two digits, so hour 9 becomes "09" while 14 stays "14"; minute and day use the
        // same rule below.
        if (c.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0";
        } else {
            hour = "";
        }
        hour += c.get(Calendar.HOUR_OF_DAY);

        if (c.get(Calendar.MINUTE) < 10) {
            minute = "0";
        } else {
            minute = "";
        }
        minute += c.get(Calendar.MINUTE);

        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            date = "0" + c.get(Calendar.DAY_OF_MONTH);
        } else {
            date = "" + c.get(Calendar.DAY_OF_MONTH);
        }

        month = monthNames[c.get(Calendar.MONTH)];

        year = c.get(Calendar.YEAR) + "";

        // At 9:05 this gives the first label, then " - ", then "09:05".
        time = timeOfDay + " - " + hour + ":" + minute;

        // Reuses date, so day 7 of month index 2 becomes "07", a space, the third month label, a
        // space and the year.
        date = date + " " + month + " " + year;

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.date_time_widget);
        views.setTextViewText(R.id.appwidget_text, time);
        views.setTextViewText(R.id.tvDate, date);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
