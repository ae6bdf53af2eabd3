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

    private void touch(View target, int action) {
        CalendarView calendar = mMain.findViewById(R.id.calendar_view);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        calendar.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] - origin[0] + target.getWidth() / 2f, at[1] - origin[1] + target.getHeight() / 2f, 0));
    }

    /**
     * Taps the cell of that day in the shown month.
     */
    private void tapDay(int day) {
        ViewGroup grid = mMain.findViewById(R.id.view_calendar_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.getAlpha() == 1f && ((TextView) cell.findViewById(R.id.calendar_cell_number)).getText().toString().equals(String.valueOf(day))) {
                touch(cell, MotionEvent.ACTION_DOWN);
                touch(cell, MotionEvent.ACTION_UP);
                AppRunner.idle(500);
                return;
            }
        }
        throw new AssertionError("no cell " + day);
    }

    @Test
    public void pagingStopsAtThisMonthAndTheToggleHidesTheGrid() {
        String month = text(R.id.view_calendar_month);
        mMain.findViewById(R.id.view_calendar_month_next).performClick();
        assertEquals(month, text(R.id.view_calendar_month));
        mMain.findViewById(R.id.view_calendar_month_last).performClick();
        assertNotEquals(month, text(R.id.view_calendar_month));
        mMain.findViewById(R.id.view_calendar_month_next).performClick();
        assertEquals(month, text(R.id.view_calendar_month));

        View toggle = mMain.findViewById(R.id.calendar_view_toggle);
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, mMain.findViewById(R.id.view_calendar_grid).getVisibility());
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.view_calendar_grid).getVisibility());
    }

    @Test
    public void theChosenDayComesBackAndTheAlarmReturnsToToday() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            mMain.findViewById(R.id.view_calendar_month_last).performClick();
        }
        tapDay(yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(List.of(103), StartTest.shownIds(mMain));

        AppRunner.drawer(mMain, 2);
        AppRunner.drawer(mMain, 1);
        assertEquals(List.of(103), StartTest.shownIds(mMain));
        String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(yesterday.getTime());
        assertEquals(date, text(R.id.view_calendar_date));

        mMain.onReceivedAlarm();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(500);
        assertEquals(List.of(101, 102), StartTest.shownIds(mMain));
        assertNotEquals(date, text(R.id.view_calendar_date));
    }
}
