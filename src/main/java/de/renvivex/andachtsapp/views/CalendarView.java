/*
 * Draws a month grid of day cells that marks days with items, and lets the user change months with
 * arrow buttons or a horizontal fling, collapse the grid, or tap a day to jump to it. init must
 * run after construction and before the other methods, because it creates the calendar and finds
 * the child views. prepareCalendar rebuilds the grid from mCalendar. A day cell with items records
 * its date when touched down, and the gesture listener's single-tap handler passes that date to
 * the callback, makes it the current date and redraws. Months after the real current month are
 * refused.
 */
package de.renvivex.andachtsapp.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.fragments.OnJumpToPage;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.managers.DataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends FrameLayout {

    /**
     * Holds the month being shown. prepareCalendar resets its day to 1, moves it through each day
     * while filling cells, and leaves it on the month's last day.
     */
    private Calendar mCalendar;
    /**
     * This is the selected day. A cell is highlighted only if its time equals this one to the
     * millisecond, which depends on mCalendar keeping the time of day it took from this date.
     */
    private Date mCurrentDate;

    private Context mContext;
    private GridLayout mGridLayout;

    private TextView mMonth, mDate;

    private ImageView mCalendarToggle;
    private OnJumpToPage mCallback;

    /**
     * Holds the millis of the day cell last touched down, or 0 for none. The cell's touch listener
     * sets it, and the single-tap handler reads it and clears it.
     */
    private long mLastClickedDate;

    private GestureDetectorCompat mGestureDetector;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mGestureDetector = new GestureDetectorCompat(context, new MyGestureListener());

        inflate(getContext(), R.layout.view_calendar, this);
    }


    private View mMonthLayout;

    /**
     * Sets the state used by toggleCalendar, addMonth, prepareCalendar and getCurrentDateInMillis,
     * so it must be called before any of them.
     */
    public void init(Date currentDate, OnJumpToPage callback) {
        mCurrentDate = currentDate;
        mCallback = callback;

        mCalendar = Calendar.getInstance();
        mCalendar.setTime(mCurrentDate);
        // The grid starts on the first of the selected date's month, and the time of day is kept.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);

        mGridLayout = (GridLayout) findViewById(R.id.view_calendar_grid);
        mMonthLayout = findViewById(R.id.view_calendar_month_layout);

        mMonth = (TextView) findViewById(R.id.view_calendar_month);
        mDate = (TextView) findViewById(R.id.view_calendar_date);

        findViewById(R.id.view_calendar_month_last).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addMonth(-1);
            }
        });

        findViewById(R.id.view_calendar_month_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addMonth(1);
            }
        });

        mCalendarToggle = (ImageView) findViewById(R.id.calendar_view_toggle);
        OnTouchListener touchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The toggle acts only on release. Returning true for every action, including the
                // down event, keeps the rest of the gesture coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleCalendar();
                }
                return true;
            }
        };

        mCalendarToggle.setOnTouchListener(touchListener);
        mDate.setOnTouchListener(touchListener);
        prepareCalendar();
    }

    /**
     * The grid's current visibility decides the direction. Only GONE counts as hidden, so an
     * INVISIBLE grid is treated as shown and gets set to GONE.
     */
    public void toggleCalendar() {
        int visibility = mGridLayout.getVisibility();
        int grid;
        int icon;
        if (visibility == View.GONE) {
            grid = View.VISIBLE;
            icon = R.drawable.calendar_arrow_line_close;
        } else {
            grid = View.GONE;
            icon = R.drawable.calendar_arrow_line_open;
        }
        mGridLayout.setVisibility(grid);
        mMonthLayout.setVisibility(grid);
        mCalendarToggle.setImageResource(icon);
    }

    /**
     * Moves the shown month by i, which is -1 or 1 here. For example, showing the current month
     * with i = 1 lands later in the same year, or in the next year, so the check undoes the step
     * and nothing is redrawn, animated or tracked.
     */
    private void addMonth(int i) {
        Calendar now = Calendar.getInstance();
        mCalendar.add(Calendar.MONTH, i);

        // Undoes a forward step that lands after the current month, leaving the displayed month
        // unchanged.
        if (mCalendar.get(Calendar.YEAR) > now.get(Calendar.YEAR)
                || mCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) > now.get(Calendar.MONTH)) {
            mCalendar.add(Calendar.MONTH, -i);
        } else {
            prepareCalendar();
            // Moving back plays the left animation and moving forward plays the right one.
            Animation anim = AnimationUtils.loadAnimation(mContext, i < 0 ? R.anim.calendar_left : R.anim.calendar_right);
            mGridLayout.startAnimation(anim);

            TrackingHelper.trackEvent(TrackingHelper.CATEGORY.Kalender, "Monat gewechselt", null, null);
        }
    }

    /**
     * Always builds 42 cells, six weeks of seven: faded trailing days of the previous month, the
     * month's own days, then faded leading days of the next month. The middle loop moves
     * mCalendar's day.
     */
    public void prepareCalendar() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);

        mGridLayout.removeAllViews();
        mMonth.setText(mCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + mCalendar.get(Calendar.YEAR));

        int max = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // This steps back a month only to read that month's length, then steps forward again. The
        // day is already 1, so neither step clamps.
        mCalendar.add(Calendar.MONTH, -1);
        int lastMax = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mCalendar.add(Calendar.MONTH, 1);

        // Anzahl der Tage vor dem Monatsersten, Woche beginnt am Montag
        int pre = mCalendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A month starting on Monday (2)
        // gives (2+5)%7 = 0 leading cells, and one starting on Sunday (1) gives 6.
        pre = (pre + 5) % 7;

        // Counts up to the previous month's last day: with pre 3 and lastMax 30, the cells show
        // 28, 29 and 30.
        for (int currentDayOfMonth = lastMax - pre + 1; currentDayOfMonth <= lastMax; currentDayOfMonth++) {

            View cell = inflater.inflate(R.layout.calendar_cell, mGridLayout, false);
            TextView text = (TextView) cell.findViewById(R.id.calendar_cell_number);
            text.setText(currentDayOfMonth + "");
            cell.setAlpha(0.3f);

            addCell(cell);
        }

        for (int currentDayOfMonth = 1; currentDayOfMonth <= max; currentDayOfMonth++) {
            mCalendar.set(Calendar.DAY_OF_MONTH, currentDayOfMonth);

            final long cellDate = mCalendar.getTimeInMillis();

            View cell = inflater.inflate(R.layout.calendar_cell, mGridLayout, false);
            TextView text = (TextView) cell.findViewById(R.id.calendar_cell_number);
            text.setText(currentDayOfMonth + "");

            if (mCalendar.getTime().equals(mCurrentDate)) {
                cell.setBackgroundColor(getResources().getColor(R.color.item_background));
            }

            ImageView image = (ImageView) cell.findViewById(R.id.calendar_cell_image);
            // The month passed is Calendar's zero-based month index.
            List<Item> items = DataManager.getInstance().getItemsForDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

            if (items.size() > 0) {
                // Only days that have items record a tap, so tapping an empty day never jumps.
                // Returning false lets the touch continue through normal dispatch, where this
                // view's gesture detector can see it.
                cell.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mLastClickedDate = cellDate;
                        }
                        return false;
                    }
                });

                if (items.size() > 1) {
                    image.setImageResource(R.drawable.calendar_ico_list);
                } else {
                    // With a single item, the favorite icon wins over the shop icon because it is
                    // set second. An item with neither keeps the layout's default image.
                    Item item = items.get(0);

                    if (item.getIapIDdroid() != null && !item.getIapIDdroid().equals("")) {
                        image.setImageResource(R.drawable.calendar_ico_shop);
                    }
                    if (DataManager.getInstance().isItemFavorited(item)) {
                        image.setImageResource(R.drawable.calendar_ico_fav);
                    }
                }
            } else {
                text.setTextColor(getResources().getColor(R.color.cell_no_items));
            }

            addCell(cell);
        }


        // Fills out the six weeks. The fewest filler cells possible is 5: pre 6 plus max 31 leaves
        // 42 - 37 = 5.
        int gap = (6 * 7) - pre - max;
        for (int currentDayOfMonth = 1; currentDayOfMonth <= gap; currentDayOfMonth++) {
            View cell = inflater.inflate(R.layout.calendar_cell, mGridLayout, false);
            TextView text = (TextView) cell.findViewById(R.id.calendar_cell_number);
            text.setText(currentDayOfMonth + "");
            cell.setAlpha(0.3f);

            addCell(cell);
        }


        String dateText = "";
        // The header shows a word for today, and otherwise the date in dd.MM.yyyy form.
        if (DateUtils.isToday(mCurrentDate.getTime())) {
            dateText = mContext.getString(R.string.date_today);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            dateText = dateFormat.format(mCurrentDate);
        }
        mDate.setText(dateText);
    }

    private void addCell(View cell) {
        mGridLayout.addView(cell);
    }

    public void setCurrentDate(Date currentDate) {
        mCurrentDate = currentDate;
    }

    public void setCallback(OnJumpToPage callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown always returns true, so the detector consumes every down event. That makes this
        // view receive the rest of the gesture, which lets flings and taps be detected.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public long getCurrentDateInMillis() {
        return mCurrentDate.getTime();
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            // Any fling changes the month. A positive horizontal velocity (a rightward swipe) goes
            // back one month, and anything else, including a purely vertical fling, goes forward.
            addMonth(velocityX > 0 ? -1 : 1);
            // The day where the fling began was not tapped.
            mLastClickedDate = 0;

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // This jumps only if a day cell with items was touched down during this gesture and a
            // callback is set. Without a callback, the recorded date stays for a later tap.
            if (mLastClickedDate != 0 && mCallback != null) {
                mCallback.onJumpToPage(mLastClickedDate);
                mCurrentDate = new Date(mLastClickedDate);

                // The calendar is moved to the tapped day so the redraw highlights that cell.
                // prepareCalendar then resets the day to 1.
                mCalendar.setTimeInMillis(mLastClickedDate);
                prepareCalendar();

                mLastClickedDate = 0;
                return true;
            }

            return false;
        }
    }
}
