/*
 * Lets the user pick a date and, optionally, a time of day, and returns it as a string built by
 * ISO8601DateParser. selectedDate holds the working value; tapping the date or time field opens
 * DatePickerFragment or TimePickerFragment with this fragment as target and request code 274586 or
 * 274587. Each picker hands a millisecond value back through onActivityResult, which copies only
 * the matching fields into selectedDate. The view switcher and useTime decide whether OK formats
 * date and time or the date alone, and the result goes to the target fragment if one is set,
 * otherwise to a DatePickerDialogListener on the parent fragment or activity.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.ixrebex.capsa.utils.ISO8601DateParser;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {
    /**
     * Seconds and milliseconds are reset to zero after every change, so only the date, hour and
     * minute carry meaning.
     */
    private Calendar selectedDate;
    private EditText dateEditText;
    private EditText timeEditText;
    private ViewSwitcher viewSwitcher;
    /**
     * Toggled by the set-time and remove-time buttons; it is not stored in the arguments, so it
     * starts false for each new instance.
     */
    boolean useTime = false;

    public interface DatePickerDialogListener {
        void onFinishEditDialog(String dateTime);
    }

    /**
     * The date is passed as epoch milliseconds under "date"; the Calendar itself is not stored.
     */
    public static DatePickerDialogFragment newInstance(Calendar date) {
        DatePickerDialogFragment frag = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putLong("date", date.getTimeInMillis());
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        long dateMilliseconds = getArguments().getLong("date");
        selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(dateMilliseconds);
        // Zeroed because neither picker can set seconds; a starting value of 10:15:42 becomes
        // 10:15:00.000.
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_date_picker, null);

        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcherTime);
        // Brings the switcher in line with useTime: child 1 goes with time on and child 0 with
        // date only, matching the showNext and showPrevious calls in the two buttons below.
        int displayed = viewSwitcher.getDisplayedChild();
        if (useTime) {
            if (displayed == 0) {
                viewSwitcher.setDisplayedChild(1);
            }
        } else {
            if (displayed == 1) {
                viewSwitcher.setDisplayedChild(0);
            }
        }
        Button buttonSetTime = (Button) view.findViewById(R.id.buttonSetTime);

        buttonSetTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewSwitcher.showNext();
                useTime = true;
            }
        });
        ImageView buttonRemoveTime = (ImageView) view.findViewById(R.id.buttonRemoveTime);
        int iconRes = Helper.getInstance().getResIdFromAttr(getActivity(), R.attr.ic_remove);
        Helper.getInstance().setSvgToImageView(getActivity(), buttonRemoveTime, iconRes, R.dimen.button_icon_size, true);

        buttonRemoveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewSwitcher.showPrevious();
                useTime = false;
            }
        });

        dateEditText = (EditText) view.findViewById(R.id.dateEditText);
        DateFormat formatDate = DateFormat.getDateInstance();
        dateEditText.setText(formatDate.format(selectedDate.getTime()));
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker gets the current selectedDate and reports back through this
                // fragment's onActivityResult with request code 274586.
                DialogFragment newFragment = DatePickerFragment.newInstance(selectedDate);
                newFragment.setTargetFragment(DatePickerDialogFragment.this, 274586);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
        timeEditText = (EditText) view.findViewById(R.id.timeEditText);
        DateFormat formatTime = DateFormat.getTimeInstance();
        timeEditText.setText(formatTime.format(selectedDate.getTime()));
        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = TimePickerFragment.newInstance(selectedDate);
                // Same round trip for the time, with request code 274587.
                newFragment.setTargetFragment(DatePickerDialogFragment.this, 274587);
                newFragment.show(getFragmentManager(), "timePicker");
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_time)
                .setView(view)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String result;
                                // With useTime true, format is used and the hour and minute are
                                // kept; otherwise formatDate is used and they are left out.
                                if (useTime) {
                                    result = ISO8601DateParser.format(selectedDate);
                                } else {
                                    result = ISO8601DateParser.formatDate(selectedDate);
                                }
                                Intent intent = new Intent();
                                // The same extra key carries a String here but a long in the
                                // pickers' results, so a receiver has to read it according to the
                                // request code it sent.
                                intent.putExtra("dateTimeSet", result);
                                // A target fragment receives the string with result code 274590;
                                // the listener path is tried only when no target is set.
                                if (getTargetFragment() != null) {
                                    Fragment fragment = getTargetFragment();
                                    fragment.onActivityResult(getTargetRequestCode(), 274590, intent);
                                } else {
                                    DatePickerDialogListener listener = getListener();
                                    if (listener != null) {
                                        listener.onFinishEditDialog(result);
                                    }
                                }

                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Nothing is sent; the dialog closes after the button click and
                            // selectedDate is dropped with it.
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // User cancelled the dialog
                            }
                        })
                .create();
    }

    /**
     * Checks the parent fragment before the activity, so a nesting fragment that implements the
     * interface wins over its activity; null means no one is notified.
     */
    private DatePickerDialogListener getListener() {

        Class<DatePickerDialogListener> listenerClass = DatePickerDialogListener.class;
        Fragment parent = getParentFragment();
        if (listenerClass.isInstance(parent)) {
            return (DatePickerDialogListener) parent;
        }
        Activity activity = getActivity();
        if (listenerClass.isInstance(activity)) {
            return (DatePickerDialogListener) activity;
        }
        return null;
    }

    /**
     * Wraps the platform DatePickerDialog, reads its starting day from the "date" argument and
     * reports the chosen day to its target fragment.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        public static DatePickerFragment newInstance(Calendar date) {
            DatePickerFragment frag = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putLong("date", date.getTimeInMillis());
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the given date as the default date in the picker
            long dateMilliseconds = getArguments().getLong("date");
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateMilliseconds);
            // Calendar.MONTH is zero-based, the same scale DatePickerDialog uses, so it is passed
            // through unchanged.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Starts from the current moment, so the hour and minute in the sent millis are the
            // present time; the receiver copies only year, month and day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            Intent intent = new Intent();
            intent.putExtra("dateTimeSet", calendar.getTimeInMillis());
            // Requires a target fragment, which the caller sets before showing this picker.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    /**
     * Wraps the platform TimePickerDialog in 24-hour mode, starting from the "time" argument.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        public static TimePickerFragment newInstance(Calendar date) {
            TimePickerFragment frag = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putLong("time", date.getTimeInMillis());
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the given time as the default values for the picker
            long dateMilliseconds = getArguments().getLong("time");
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(dateMilliseconds);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only hour and minute matter in the sent millis; the date part is today's and the
            // receiver ignores it.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            Intent intent = new Intent();
            intent.putExtra("dateTimeSet", calendar.getTimeInMillis());
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    /**
     * Results with any code other than RESULT_OK are ignored. Each branch reads the picker's
     * millis, falling back to the current selectedDate when the extra is missing, and copies only
     * its own fields. For example, if selectedDate is 09:30 and the time picker returns 14:05, the
     * day stays the same and the time becomes 14:05:00.000.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 274586) {
                // result from datepickerfragment
                long dateMilliseconds = data.getLongExtra("dateTimeSet", selectedDate.getTimeInMillis());
                Calendar newDate = Calendar.getInstance();
                newDate.setTimeInMillis(dateMilliseconds);
                selectedDate.set(Calendar.YEAR, newDate.get(Calendar.YEAR));
                selectedDate.set(Calendar.MONTH, newDate.get(Calendar.MONTH));
                selectedDate.set(Calendar.DAY_OF_MONTH, newDate.get(Calendar.DAY_OF_MONTH));
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MILLISECOND, 0);
                DateFormat format = DateFormat.getDateInstance();
                // Only the field that changed is reformatted; the other text box keeps its text.
                dateEditText.setText(format.format(selectedDate.getTime()));
            } else if (requestCode == 274587) {
                // result from timepickerfragment
                long dateMilliseconds = data.getLongExtra("dateTimeSet", selectedDate.getTimeInMillis());
                Calendar newDate = Calendar.getInstance();
                newDate.setTimeInMillis(dateMilliseconds);
                selectedDate.set(Calendar.HOUR_OF_DAY, newDate.get(Calendar.HOUR_OF_DAY));
                selectedDate.set(Calendar.MINUTE, newDate.get(Calendar.MINUTE));
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MILLISECOND, 0);
                DateFormat format = DateFormat.getTimeInstance();
                timeEditText.setText(format.format(selectedDate.getTime()));
            }

        }
    }
}
