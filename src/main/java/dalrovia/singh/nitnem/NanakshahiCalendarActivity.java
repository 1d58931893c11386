/*
 * Shows one Nanakshahi month at a time as a grid of days, driven by twelve comma-separated rows in
 * monthData. onResume picks the row whose date range holds today and passes it to loadMonth, which
 * rebuilds the days list and refreshes the title, legend and year label. The next and previous
 * buttons step monthIndex and call loadMonth again. CalendarAdapter draws the days list, colouring
 * day 1 and the massya and pooranmashi days of the current row. The menu opens a dialog of the
 * current month's listed days read from an asset file, and the interstitial ad loaded in onCreate
 * is shown when leaving, if it is ready.
 */
package dalrovia.singh.nitnem;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NanakshahiCalendarActivity extends AppCompatActivity {

    /**
     * Grid cells for the loaded month: first the blank padding cells with day 0, then one cell per
     * Nanakshahi day numbered from 1. loadMonth clears and refills it, and both the adapter and
     * the click listener read it by position.
     */
    ArrayList<CalendarContent> days=new ArrayList<>();
    TextView monthTitle, weekdayLabel1,weekdayLabel2,weekdayLabel3,weekdayLabel4,weekdayLabel5,weekdayLabel6,weekdayLabel7,engYearText;

    CalendarAdapter calendarAdapter;
    GridView calendarGrid;
    private Toolbar toolbar;
    ImageView nextButton, prevButton;


    /**
     * One row per Nanakshahi month, indexes 0 to 11, in the field order noted where the rows are
     * added; monthIndex selects the row on screen.
     */
    ArrayList<String> monthData = new ArrayList<>();
    String[] monthNames = {"Jan", "Feb", "Mar","Apr","May","Jun","Jul", "Aug","Sep","Oct","Nov","Dec"};
    int monthIndex = 0;
    TextView infoText;

    /**
     * Nanakshahi day numbers from fields 5 and 6 of the current row, set by loadMonth and compared
     * with each cell's day for its colour and its click toast.
     */
    int massyaDay = 0, pooranmashiDay = 0;

    private InterstitialAd mAdMobInterstitialAd;

    /**
     * The interstitial shows only if it has finished loading; the activity then closes as usual
     * either way.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanakshahi_calendar);

        infoText = (TextView)findViewById(R.id.tvp);
        infoText.setTypeface(Typeface.createFromAsset(getAssets(), "WebAkharSlim.ttf"), Typeface.BOLD);
        infoText.setSelected(true);

        nextButton = (ImageView)findViewById(R.id.next);
        prevButton = (ImageView)findViewById(R.id.prev);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing 10 here lets monthIndex reach 11, the last of the twelve rows.
                if(monthIndex<=10) {
                    monthIndex++;
                    loadMonth(monthData.get(monthIndex));
                }
                else
                    Toast.makeText(NanakshahiCalendarActivity.this, "Already at last month", Toast.LENGTH_SHORT).show();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0, the first row.
                if(monthIndex>=1) {
                    monthIndex--;
                    loadMonth(monthData.get(monthIndex));
                }
                else
                    Toast.makeText(NanakshahiCalendarActivity.this, "Already at first month", Toast.LENGTH_SHORT).show();

            }
        });

        // format -> day, month, year, numDays, startingDayOfWeek, massyaDay, pooranmashiDay, month title, end date, end month, end year
        monthData.add("14,2,2019,31,5,23,8,cyq,13,3,2019");
        // Months are 0-based as in java.util.Calendar, so the row above starts on 14 March 2019,
        // and its 31 days end on 13 April 2019, matching its end fields 13,3,2019.
        monthData.add("14,3,2019,31,1,21,6,vYswK,14,4,2019");
        monthData.add("15,4,2019,31,4,20,4,jyT,14,5,2019");
        monthData.add("15,5,2019,31,7,18,3,hwV,15,6,2019");
        monthData.add("16,6,2019,32,3,17,31,swvx,16,7,2019");
        monthData.add("17,7,2019,31,7,14,29,BwdoN,16,8,2019");
        monthData.add("17,8,2019,30,3,12,27,A`sU,16,9,2019");
        monthData.add("17,9,2019,30,5,12,27,k`qk,15,10,2019");
        monthData.add("16,10,2019,30,7,11,27,m`Gr,15,11,2019");
        // A row can cross the year end: this one starts 16 December 2019 and its 29 days end 13
        // January 2020; its index, 9, is the one that gets both years in loadMonth.
        monthData.add("16,11,2019,29,2,11,26,poh,13,0,2020");
        monthData.add("14,0,2020,30,3,11,27,mwG,12,1,2020");
        monthData.add("13,1,2020,30,5,11,26,P`gx,13,2,2020");

        engYearText = (TextView)findViewById(R.id.engyear);
        monthTitle = (TextView)findViewById(R.id.tvMonth);
        weekdayLabel1 = (TextView)findViewById(R.id.tvDay1);
        weekdayLabel2 = (TextView)findViewById(R.id.tvDay2);
        weekdayLabel3 = (TextView)findViewById(R.id.tvDay3);
        weekdayLabel4 = (TextView)findViewById(R.id.tvDay4);
        weekdayLabel5 = (TextView)findViewById(R.id.tvDay5);
        weekdayLabel6 = (TextView)findViewById(R.id.tvDay6);
        weekdayLabel7 = (TextView)findViewById(R.id.tvDay7);

        Typeface tfur = Typeface.createFromAsset(getAssets(), "WebAkharSlim.ttf");
        Typeface tfgur = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        monthTitle.setTypeface(tfgur);
        weekdayLabel1.setTypeface(tfur, Typeface.BOLD);
        weekdayLabel2.setTypeface(tfur, Typeface.BOLD);
        weekdayLabel3.setTypeface(tfur, Typeface.BOLD);
        weekdayLabel4.setTypeface(tfur, Typeface.BOLD);
        weekdayLabel5.setTypeface(tfur, Typeface.BOLD);
        weekdayLabel6.setTypeface(tfur, Typeface.BOLD);
        weekdayLabel7.setTypeface(tfur, Typeface.BOLD);

        calendarGrid = (GridView)findViewById(R.id.gv1);
        calendarAdapter = new CalendarAdapter();
        calendarGrid.setAdapter(calendarAdapter);
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks massya, then pooranmashi, then Sangrand on day 1. Padding cells have day
                // 0, which matches no row's massya or pooranmashi value, so tapping them shows
                // nothing.
                if(days.get(position).day == massyaDay) {
                    Toast.makeText(NanakshahiCalendarActivity.this, "Massya", Toast.LENGTH_SHORT).show();
                } else if(days.get(position).day == pooranmashiDay) {
                    Toast.makeText(NanakshahiCalendarActivity.this, "Pooranmashi", Toast.LENGTH_SHORT).show();
                } else if(days.get(position).day == 1) {
                    Toast.makeText(NanakshahiCalendarActivity.this, "Sangrand", Toast.LENGTH_SHORT).show();
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        GlobalApp.setupActionBar(this, "Nanakshahi Calendar (SGPC)", false, false);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        AdView mAdView = (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdView.loadAd(adRequest);
        // Prepares the interstitial now so it may be loaded by the time the user leaves.
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_nanakshahi_cal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home runs the same interstitial check as back and then finishes; the sikhdays item opens
        // the dialog for the current month. Both cases still pass the item to the superclass.
        if(item.getItemId() == android.R.id.home) {
            showInterstitialAd();
            finish();
        }
        else if(item.getItemId() == R.id.sikhdays) {
            showHolidays();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses one monthData row and rebuilds days from it. Field 4 is the grid column of the first
     * day, counted from 1, so it adds that many cells minus one as blanks: 5 gives four blanks. A
     * Calendar set to the row's Gregorian start date labels each Nanakshahi day i. It is then
     * moved on by one day per cell, so it rolls over month and year ends by itself. Fields 8 to 10
     * are not read here.
     */
    void loadMonth(String monthdata) {
        days.clear();

        String[] fields = monthdata.split(",");
        int startDay = Integer.parseInt(fields[0]);
        int startMonth = Integer.parseInt(fields[1]);
        int startYear = Integer.parseInt(fields[2]);
        int monthNumDay = Integer.parseInt(fields[3]);
        int reqStartDay = Integer.parseInt(fields[4]);
        massyaDay = Integer.parseInt(fields[5]);
        pooranmashiDay = Integer.parseInt(fields[6]);

        for (int i = 1; i <reqStartDay; i++) {
            days.add(new CalendarContent("0", 0));
        }

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.set(startYear, startMonth, startDay);

        for (int i = 1; i <= monthNumDay; i++) {

            // The label is the Gregorian day, a line break, then the short month name: 14 above
            // Mar for the first cell of row 0.
            days.add(new CalendarContent(""+cal.get(Calendar.DATE)+"\n" + monthNames[cal.get(Calendar.MONTH)], i));
            cal.add(Calendar.DATE, 1);
        }

        // Field 7 is used as it stands, followed by a fixed suffix. The legend line puts 1,
        // massyaDay and pooranmashiDay each before its fixed label.
        monthTitle.setText(fields[7]+" - nwnkSwhI sMmq : 551");
        infoText.setText("1"+" - sMgrWd     "+massyaDay+" - m~isAw     "+pooranmashiDay+" - pUrnmwSI");

        // Without this the grid keeps showing the previous month's cells.
        calendarAdapter.notifyDataSetChanged();

        // The year label depends on the index alone: rows 0 to 8 lie in 2019, row 9 spans the year
        // end, and rows 10 and 11 lie in 2020.
        if(monthIndex<9) {
            engYearText.setText("2019");
        } else if(monthIndex == 9) {
            engYearText.setText("2019-20");
        } else {
            engYearText.setText("2020");
        }

    }

    /**
     * One grid cell: label holds the Gregorian date text, and day holds the Nanakshahi day number,
     * or 0 for a padding cell.
     */
    class CalendarContent{
        String label;
        int day;

        CalendarContent(String label, int day){
            this.label=label;
            this.day=day;
        }
    }

    /**
     * Reads the outer days list directly, so loadMonth must refill it before calling
     * notifyDataSetChanged.
     */
    class CalendarAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh view is inflated on every call instead of reusing convertView, so a
            // background set for one position cannot carry over to another.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_calendar, parent, false);
            LinearLayout dayLayout = (LinearLayout)convertView.findViewById(R.id.ll11);
            // Day 1 is tested first, then massya, then pooranmashi; any other day keeps the item
            // layout's own background.
            if(days.get(position).day == 1) {
                dayLayout.setBackground(getResources().getDrawable(R.drawable.ripple_cal2));
            } else if(days.get(position).day == massyaDay) {
                dayLayout.setBackground(getResources().getDrawable(R.drawable.ripple_cal3));
            } else if(days.get(position).day == pooranmashiDay) {
                dayLayout.setBackground(getResources().getDrawable(R.drawable.ripple_cal4));
            }
            final TextView dateNanakshahi = (TextView)convertView.findViewById(R.id.tvNanakshahiDate);
            final TextView dateEng = (TextView)convertView.findViewById(R.id.tvEngDate);

            if (days.get(position).day != 0) {
                Typeface tfgur = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
                dateNanakshahi.setTypeface(tfgur);
                dateNanakshahi.setText(""+days.get(position).day);
                dateEng.setText(days.get(position).label);
            }
            else {
                dateNanakshahi.setText("");
                // Padding cells get a blank two-line label so they keep the height of a real
                // two-line date.
                dateEng.setText(" \n ");
            }
            return convertView;
        }
    }

    /**
     * Scans the asset sggs/s.txt for a line that parses as an integer equal to monthIndex, then
     * collects the following lines up to a blank line or the end of the file. Lines that are not
     * bare integers throw in parseInt and are skipped by the inner catch, so other months' entries
     * are passed over. Any read error ends quietly with no dialog.
     */
    private void showHolidays() {

        ArrayList<String> data = new ArrayList<>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("sggs/s.txt")));
            boolean found = false;
            String line = reader.readLine();
            while (line != null) {
                try {
                    int month = Integer.parseInt(line);
                    if (month == monthIndex) {
                        while (true) {
                            String l = reader.readLine();
                            if (l == null || l.trim().isEmpty()) break;
                            data.add(l);
                        }
                        found = true;
                        break;
                    }
                } catch (Exception e) {}
                line = reader.readLine();
            }
            // the dialog is only shown when the current month has a section in the file
            if (found) {
                showHolidayDialog(data);
            }
        }catch (Exception e){}
        finally {
            // The reader is closed whether or not the scan succeeded, and close errors are
            // ignored.
            try { if (reader != null) reader.close(); } catch (Exception e) {}
        }
    }

    private void showInterstitialAd() {
        // isLoaded keeps show from running before the request made in loadAd has completed.
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }

    /**
     * Builds an untitled dialog that lists data one entry per row under the month title currently
     * on the grid. The dialog spans the full width and fits its height to the list.
     */
    void showHolidayDialog(final ArrayList<String> data) {
        final String[] months = {"Jan", "Feb", "Mar","Apr","May","Jun","Jul", "Aug","Sep","Oct","Nov","Dec"};
        final Dialog dialog = new Dialog(NanakshahiCalendarActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The animation style goes on the window attributes, which are copied again below, so it
        // survives the resize.
        dialog.getWindow().getAttributes().windowAnimations = R.style.todays_quote_dialog;
        dialog.setContentView(R.layout.sikhdays_layout);

        TextView tvMonth = (TextView) dialog.findViewById(R.id.tvMonthNanakshahi);

        Typeface tfgur = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        tvMonth.setTypeface(tfgur);

        tvMonth.setText(monthTitle.getText());

        ListView sikhdaysListview = (ListView) dialog.findViewById(R.id.lvSikhDays);

        class SikhDaysAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object getItem(int i) {
                return data.get(i);
            }

            @Override
            public long getItemId(int i) {

                return i;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_sikhdays_holidays, viewGroup, false);

                Typeface tfgur = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
                Typeface tfur = Typeface.createFromAsset(getAssets(), "WebAkharSlim.ttf");

                TextView nanakshahiDate = (TextView)view.findViewById(R.id.tvDayNanakshahi);
                nanakshahiDate.setTypeface(tfgur);
                TextView dayDesc = (TextView)view.findViewById(R.id.tvDayDesc);
                dayDesc.setTypeface(tfur, Typeface.BOLD);
                TextView engDate = (TextView)view.findViewById(R.id.tvDateEng);

                // Each entry needs at least five fields: description, Nanakshahi date, Gregorian
                // day, 0-based month index and year. For example, day 5, month 2 and year 2020
                // render as Mar 5, 2020.
                String[] infoArr = data.get(i).split(",");
                dayDesc.setText(infoArr[0]);
                nanakshahiDate.setText(infoArr[1]);
                engDate.setText(months[Integer.parseInt(infoArr[3])]+" "+infoArr[2]+", "+infoArr[4]);

                return view;
            }
        }

        sikhdaysListview.setAdapter(new SikhDaysAdapter());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first means only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

    }

    /**
     * Date.compareTo returns -1, 0 or 1, so the product is 1 when date lies strictly between the
     * bounds (in either order), 0 when it equals a bound, and -1 otherwise; both bounds count as
     * inside. Example: start 14 Mar, end 13 Apr, date 1 Apr gives (-1)×(-1)=1, so true.
     */
    boolean isBetween(Date startDate, Date endDate, Date date) {
        return startDate.compareTo(date) * date.compareTo(endDate) >= 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen jumps back to today's month. If no row
        // matches, monthIndex keeps its previous value (0 at first).
        for (int i = 0; i < monthData.size(); i++) {
            // Fields 0 to 2 and 8 to 10 give the row's Gregorian start and end dates, with 0-based
            // months.
            String[] fields = monthData.get(i).split(",");

            int startDay = Integer.parseInt(fields[0]);
            int startMonth = Integer.parseInt(fields[1]);
            int startYear = Integer.parseInt(fields[2]);
            int endDay = Integer.parseInt(fields[8]);
            int endMonth = Integer.parseInt(fields[9]);
            int endYear = Integer.parseInt(fields[10]);
            Calendar start = Calendar.getInstance();
            start.set(startYear, startMonth, startDay);
            Calendar end = Calendar.getInstance();
            end.set(endYear,endMonth,endDay);
            Calendar now = Calendar.getInstance();
            // The same time fields are cleared on now, start and end, so the three are compared at
            // a like time of day.
            now.set(Calendar.HOUR, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            start.set(Calendar.HOUR, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            end.set(endYear,endMonth,endDay);
            end.set(Calendar.HOUR, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            if (isBetween(start.getTime(), end.getTime(), now.getTime())) {
                monthIndex = i;
                break;
            }
        }

        // Loads the matched row, or the row at the earlier index when nothing matched.
        loadMonth(monthData.get(monthIndex));
    }

    /**
     * Creates a new interstitial and starts its request; showInterstitialAd shows it only after
     * loading completes. In this class it is called only from onCreate.
     */
    public void loadAd() {
        mAdMobInterstitialAd = new InterstitialAd(NanakshahiCalendarActivity.this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdMobInterstitialAd.loadAd(adRequest);
    }
}
