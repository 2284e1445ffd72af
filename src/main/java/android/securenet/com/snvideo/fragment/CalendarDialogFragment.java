/*
 * A dialog that lets the user pick a day on a calendar and a time of day on a seek bar. Pressing
 * Done passes year, a 1-based month, day, a 24-hour hour and minute to OnDateChosenListener, then
 * dismisses. The fragment is also its own DayViewDecorator, so days that have an
 * EventRemoteRecording get a dot. The recordings and the listener are set through newInstance as
 * plain fields, not through the arguments Bundle.
 */
package android.securenet.com.snvideo.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.fenbedor.norvibex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarDialogFragment extends DialogFragment implements View.OnClickListener,
                                                                      SeekBar.OnSeekBarChangeListener,
                                                                      DayViewDecorator {

  public static final String TAG = CalendarDialogFragment.class.getSimpleName();
  /**
   * Equals 86400. Seek bar progress is treated as a percentage of this day.
   */
  private static final int SECONDS_IN_DAY = 60 * 60 * 24;

  private OnDateChosenListener mOnDateChosenListener;
  private SeekBar mSeekBarTime;
  private TextView mTextViewTime;
  private MaterialCalendarView mCalendarView;
  /**
   * mHour is the 12-hour display value, and mHour24 is the 0 to 24 value sent to the listener.
   * Both stay 0 until the seek bar first moves.
   */
  private int mHour = 0, mHour24 = 0, mMinute = 0;

  private List<EventRemoteRecording> mEventRecordings;

  public static CalendarDialogFragment newInstance(OnDateChosenListener onDateChosenListener) {
    CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
    calendarDialogFragment.setOnDateChosenListener(onDateChosenListener);
    return calendarDialogFragment;
  }

  public static CalendarDialogFragment newInstance(OnDateChosenListener onDateChosenListener,
                                                   List<EventRemoteRecording> eventRemoteRecordings) {
    CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
    calendarDialogFragment.setEventRecordings(eventRemoteRecordings);
    calendarDialogFragment.setOnDateChosenListener(onDateChosenListener);
    return calendarDialogFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.calendar_fragment_layout, container, false);

    mSeekBarTime = root.findViewById(R.id.calendar_time_seekbar);
    mTextViewTime = root.findViewById(R.id.calendar_time_text);
    mCalendarView = root.findViewById(R.id.calendar_calendar_view);

    root.findViewById(R.id.calendar_button_clear).setOnClickListener(this);
    root.findViewById(R.id.calendar_button_done).setOnClickListener(this);

    mSeekBarTime.setOnSeekBarChangeListener(this);

    mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
    // Registering this fragment makes the calendar ask shouldDecorate about each day it shows.
    mCalendarView.addDecorator(this);
    mCalendarView.setSelectionColor(getResources().getColor(R.color.cam_overview_center_color));
    mCalendarView.setHeaderTextAppearance(R.style.CalenderViewHeaderText);

    CalendarDay today = CalendarDay.today();
    mCalendarView.setSelectedDate(today);
    mCalendarView.invalidateDecorators();

    if (mEventRecordings != null) {
      for (int i = 0, s = mEventRecordings.size(); i < s; ++i) {
        Log.d(this.getClass().toString(), mEventRecordings.get(i).toString());
      }
    }

    return root;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // request a window without the title
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    if (id == R.id.calendar_button_clear) {
      dismiss();
    } else if (id == R.id.calendar_button_done) {
      if (mOnDateChosenListener != null) {
        CalendarDay calendarDay = mCalendarView.getSelectedDate();

        // Falls back to the displayed date when nothing is selected.
        if (calendarDay == null) {
          calendarDay = mCalendarView.getCurrentDate();
        }
        int year, month, date;
        year = calendarDay.getYear();
        // CalendarDay months run 0 to 11 (material-calendarview 1.x, as Date.getMonth); the listener
        // gets 1 to 12.
        month = calendarDay.getMonth() + 1;
        date = calendarDay.getDay();
        // onProgressChanged never leaves mHour at 0, because 0 becomes 12. So this holds only
        // before the seek bar has moved, and the time then defaults to 23:59.
        if (mHour == 0 && mMinute == 0) { // when user doesn't touch the time option
          mHour24 = 23;
          mMinute = 59;
        }
        Log.d(this.getClass().toString(), "!!!!!!!!!!!!!!!!! " + year + " " + month + " " + date);
        mOnDateChosenListener.onDateChosen(year, month, date, mHour24, mMinute);
      }
      dismiss();
    }

  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Progress 37 gives 0.37 * 86400 = 31968 s, which is 532 min, so hour 8 and minute 52, shown
    // as "8:52 AM". Progress 50 gives 720 min, shown as "12:00 PM".
    int seconds = (int) (progress / 100f * SECONDS_IN_DAY);
    int minutes = seconds / 60;
    mHour = minutes / 60;
    mMinute = Math.abs(minutes - mHour * 60);

    String amOrPm = mHour >= 12 ? "PM" : "AM";
    // Progress 100 gives hour 24 and minute 0. The text is forced to "12:00 AM", while mHour24
    // stays 24.
    amOrPm = progress == 100 ? "AM" : amOrPm;
    mHour24 = mHour;
    // Hour 0 shows as 12, and hours 13 to 23 show as 1 to 11.
    if (mHour == 0) {
      mHour = 12;
    } else if (mHour > 12) {
      mHour = mHour - 12;
    }

    mTextViewTime.setText(String.format(Locale.getDefault(), "%d:%02d %s", mHour, mMinute, amOrPm));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  private void setEventRecordings(List<EventRemoteRecording> eventRemoteRecordings) {
    mEventRecordings = eventRemoteRecordings;
  }

  public void setOnDateChosenListener(OnDateChosenListener onDateChosenListener) {
    mOnDateChosenListener = onDateChosenListener;
  }

  @Override
  public boolean shouldDecorate(CalendarDay day) {
    // Without recordings, no day gets a dot.
    if (mEventRecordings == null) {
      return false;
    }

    // The list is rebuilt on every call, so the cost grows with recordings times visible days.
    List<CalendarDay> days = new ArrayList<>();
    for (EventRemoteRecording eventRemoteRecording : mEventRecordings) {
      Date date = eventRemoteRecording.mDate;
      // getYear counts from 1900. getMonth stays 0-based, the same scale onClick adds 1 to. Both
      // are read in the default time zone.
      days.add(CalendarDay.from(date.getYear() + 1900, date.getMonth(), date.getDate()));
    }
    return days.contains(day);
  }

  @Override
  public void decorate(DayViewFacade view) {
    // Adds a dot of radius 5 below the day.
    view.addSpan(new DotSpan(5, getResources().getColor(R.color.cam_overview_center_color)));
  }

  /**
   * month is 1 to 12, and hour is 0 to 24, with 24 coming only from progress 100.
   */
  public interface OnDateChosenListener {
    void onDateChosen(int year, int month, int date, int hour, int minute);
  }
}
