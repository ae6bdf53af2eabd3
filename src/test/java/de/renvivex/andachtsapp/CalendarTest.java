/*
 * Exercises the home list's CalendarView with clicks on the month arrows and with synthetic touch
 * sequences sent to the calendar itself. It checks the month label, the date label and the item
 * ids the list shows. The stub data gives items 101 and 102 for today and 103 for yesterday, and
 * each assertion on shown ids rests on that. Each test starts a new process, so the chosen day and
 * the calendar state do not carry over between tests.
 */
package de.renvivex.andachtsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.views.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The home list's calendar: paging, toggling, a day's items, and the day kept between visits.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private ActivityMain mMain;

    @Before
    public void setUp() throws Exception {
        mMain = AppRunner.startFresh().get();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    /**
     * A touch at the middle of target, moved by dx, later ms after now.
     */
    private void touch(View target, int action, float dx, long later) {
        // Events go to the calendar, not to the cell, so coordinates are made relative to the
        // calendar. Example: a cell at window x 300, the calendar at 20 and a cell width of 80
        // give x = 280 + 40 = 320, plus dx.
        CalendarView calendar = mMain.findViewById(R.id.calendar_view);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        calendar.getLocationInWindow(origin);
        // The down time is fixed at now and the event time is now plus later, so a move and an up
        // 10 and 20 ms later carry the times a fling detector measures.
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + later, action,
                at[0] - origin[0] + target.getWidth() / 2f + dx, at[1] - origin[1] + target.getHeight() / 2f, 0));
    }

    /**
     * The cell of that day in the shown month.
     */
    private View cell(int day) {
        ViewGroup grid = mMain.findViewById(R.id.view_calendar_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Only fully opaque cells count, so a cell with the same number but any other alpha is
            // skipped.
            if (cell.getAlpha() == 1f && ((TextView) cell.findViewById(R.id.calendar_cell_number)).getText().toString().equals(String.valueOf(day))) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + day);
    }

    private void tapDay(int day) {
        View cell = cell(day);
        touch(cell, MotionEvent.ACTION_DOWN, 0, 0);
        touch(cell, MotionEvent.ACTION_UP, 0, 0);
        AppRunner.idle(500);
    }

    /**
     * Pages back when yesterday lies in last month, and gives yesterday.
     */
    private Calendar showYesterdaysMonth() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Example: on 1 March, yesterday is in February, so the calendar pages back once before
        // yesterday's cell is looked up.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            mMain.findViewById(R.id.view_calendar_month_last).performClick();
        }
        return yesterday;
    }

    @Test
    public void pagingStopsAtThisMonthAndTheToggleHidesTheGrid() {
        String month = text(R.id.view_calendar_month);
        // Next from the current month leaves the label unchanged, so paging stops at this month.
        mMain.findViewById(R.id.view_calendar_month_next).performClick();
        assertEquals(month, text(R.id.view_calendar_month));
        mMain.findViewById(R.id.view_calendar_month_last).performClick();
        assertNotEquals(month, text(R.id.view_calendar_month));
        mMain.findViewById(R.id.view_calendar_month_next).performClick();
        assertEquals(month, text(R.id.view_calendar_month));

        View toggle = mMain.findViewById(R.id.calendar_view_toggle);
        // The toggle responds to an ACTION_UP alone; the first one hides the grid and the second
        // one shows it again.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, mMain.findViewById(R.id.view_calendar_grid).getVisibility());
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.view_calendar_grid).getVisibility());
    }

    @Test
    public void aFlingFromADayIsNoTapOnIt() {
        Calendar yesterday = showYesterdaysMonth();
        View from = cell(yesterday.get(Calendar.DAY_OF_MONTH));
        touch(from, MotionEvent.ACTION_DOWN, 0, 0);
        // The touch moves 200 px left over 20 ms, so it counts as a fling rather than a tap on
        // yesterday's cell.
        touch(from, MotionEvent.ACTION_MOVE, -100, 10);
        touch(from, MotionEvent.ACTION_UP, -200, 20);
        AppRunner.idle(500);
        // this month is on screen after the fling; a day without items ten days away is tapped
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // A day of today minus 10 is at least 2 and a day of today plus 10 is at most 21, so the
        // day always exists in the month. For example, today 5 gives 15 and today 20 gives 10.
        tapDay(today > 11 ? today - 10 : today + 10);
        // Had the fling chosen yesterday, the list would show 103. Tapping a day without items
        // leaves the list at 101 and 102.
        assertEquals(List.of(101, 102), StartTest.shownIds(mMain));
    }

    @Test
    public void theChosenDayComesBackAndTheAlarmReturnsToToday() {
        Calendar yesterday = showYesterdaysMonth();
        tapDay(yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(List.of(103), StartTest.shownIds(mMain));

        // Leaving the home list and coming back restores the chosen day and its items.
        AppRunner.drawer(mMain, 2);
        AppRunner.drawer(mMain, 1);
        assertEquals(List.of(103), StartTest.shownIds(mMain));
        String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(yesterday.getTime());
        assertEquals(date, text(R.id.view_calendar_date));

        // Calls what AlarmReceiver calls when a callback is set. The dialog's OK moves the list
        // back to today and changes the date label.
        mMain.onReceivedAlarm();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(500);
        assertEquals(List.of(101, 102), StartTest.shownIds(mMain));
        assertNotEquals(date, text(R.id.view_calendar_date));
    }
}
