/*
 * Tests the month grid of NanakshahiCalendarActivity, opened from the main menu. setUp clicks prev
 * until monthIndex is 0, so every test starts on the first month whatever month the screen opens
 * on. The helpers build a cell straight from the grid adapter, tap a cell and return its toast
 * text, and report which drawable a day's background came from, or 0 when there is none.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NanakshahiCalendarActivityTest {
    NanakshahiCalendarActivity screen;
    GridView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        screen = TestSupport.openFromMain("Nanakshahi Calendar");
        grid = screen.findViewById(R.id.gv1);
        // Looping until index 0, rather than clicking a fixed number of times, keeps setUp
        // independent of the opening month.
        while (screen.monthIndex > 0) {
            screen.findViewById(R.id.prev).performClick();
        }
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    View cell(int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    String tap(int i) {
        ShadowToast.reset();
        grid.performItemClick(null, i, i);
        return ShadowToast.getTextOfLatestToast();
    }

    int marker(int i) {
        View day = cell(i).findViewById(R.id.ll11);
        // getCreatedFromResId tells which ripple drawable marks the day; a day with no background
        // gives 0.
        return day.getBackground() == null ? 0 : shadowOf(day.getBackground()).getCreatedFromResId();
    }

    @Test
    public void monthGridPadsToItsWeekdayAndMarksTheDays() {
        // The first month starts on 14 Mar after 4 blank leading cells, so there are 4 + 31 cells.
        // Cell 3 is blank and cell 4 is Nanakshahi day 1.
        assertEquals(4 + 31, grid.getAdapter().getCount());
        assertEquals(" \n ", text(cell(3), R.id.tvEngDate));
        assertEquals("14\nMar", text(cell(4), R.id.tvEngDate));
        assertEquals("1", text(cell(4), R.id.tvNanakshahiDate));
        assertEquals("13\nApr", text(cell(34), R.id.tvEngDate));
        // Indices are 3 plus the Nanakshahi day. Day 1 is ripple_cal2 (Sangrand), day 23 is
        // ripple_cal3 (Massya), day 8 is ripple_cal4 (Pooranmashi), and day 2 has no marker.
        assertEquals(R.drawable.ripple_cal2, marker(4));
        assertEquals(R.drawable.ripple_cal3, marker(3 + 23));
        assertEquals(R.drawable.ripple_cal4, marker(3 + 8));
        assertEquals(0, marker(3 + 2));
        assertEquals("Sangrand", tap(4));
        assertEquals("Massya", tap(3 + 23));
        assertEquals("Pooranmashi", tap(3 + 8));
        // A blank padding cell shows no toast, so the latest toast is null after the reset.
        assertEquals(null, tap(0));
        screen.findViewById(R.id.next).performClick();
        // The second month starts on 14 Apr with no padding, giving 31 cells. Its tvp legend lists
        // that month's marked days.
        assertEquals(31, grid.getAdapter().getCount());
        assertEquals("14\nApr", text(cell(0), R.id.tvEngDate));
        assertEquals("1 - sMgrWd     21 - m~isAw     6 - pUrnmwSI", text(screen.getWindow().getDecorView(), R.id.tvp));
    }

    @Test
    public void nextAndPrevStopAtTheYearsEnds() {
        // At month 0, prev only shows a toast and does not move.
        screen.findViewById(R.id.prev).performClick();
        assertEquals("Already at first month", ShadowToast.getTextOfLatestToast());
        TextView year = screen.findViewById(R.id.engyear);
        assertEquals("2019", year.getText().toString());
        // Eleven next clicks take index 0 to 11, the last month, where the year reads 2020.
        for (int i = 1; i <= 11; i++) {
            screen.findViewById(R.id.next).performClick();
        }
        assertEquals(11, screen.monthIndex);
        assertEquals("2020", year.getText().toString());
        screen.findViewById(R.id.next).performClick();
        assertEquals("Already at last month", ShadowToast.getTextOfLatestToast());
        assertEquals(11, screen.monthIndex);
        screen.findViewById(R.id.prev).performClick();
        screen.findViewById(R.id.prev).performClick();
        // After two prev clicks the index is 9, and there the year label reads 2019-20.
        assertEquals("2019-20", year.getText().toString());
    }

    @Test
    public void sikhDaysDialogShowsEachMonthsSection() {
        // Walks all 12 months and opens the sikhdays dialog on each. Only month 9 lists two days,
        // and its second row is checked field by field.
        for (int m = 0; m < 12; m++) {
            shadowOf(screen).clickMenuItem(R.id.sikhdays);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog's month heading must match the month the screen is showing.
            assertEquals(text(screen.getWindow().getDecorView(), R.id.tvMonth), text(dialog.getWindow().getDecorView(), R.id.tvMonthNanakshahi));
            ListView days = dialog.findViewById(R.id.lvSikhDays);
            assertEquals("month " + m, m == 9 ? 2 : 1, days.getAdapter().getCount());
            if (m == 9) {
                View row = days.getAdapter().getView(1, null, days);
                assertEquals("ShIdI swihbzwdy", text(row, R.id.tvDayDesc));
                assertEquals("13", text(row, R.id.tvDayNanakshahi));
                assertEquals("Dec 28, 2019", text(row, R.id.tvDateEng));
            }
            // Dismissing before moving on means the next round's getLatestDialog returns that
            // round's newly opened dialog.
            dialog.dismiss();
            screen.findViewById(R.id.next).performClick();
        }
    }
}
