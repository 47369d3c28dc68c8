/*
 * Shows a clock card that changes colors on focus and, when clicked, takes the user through a date
 * picker and then a time picker before broadcasting the chosen moment as epoch milliseconds. The
 * constructor inflates the layout, applies optional asset fonts from XML attributes and wires the
 * click and focus listeners. It also builds a separate Apply dialog whose button reads that
 * dialog's own pickers and broadcasts under another action. The click listener creates both picker
 * dialogs and shows the date one. The date callback stores the day and opens the time dialog,
 * whose callback combines the stored day with the chosen hour and minute.
 */
package com.dravovia.app.tv.launcher.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravovia.app.tv.PlayHub.R;

import java.util.Calendar;

public class ClockWidget extends LinearLayout {

	private LinearLayout	layout;
	private TextView		title;
	private TextView		time;
	private TextView		time_unit;
	private TextView		date;
	private Dialog			dialog;
	private Calendar		mCalendar;
	/**
	 * Hour (0 to 23) and minute last reported by the time picker.
	 */
	private int				mHour;
	private int				mMinute;

	/**
	 * Date held between the date callback and the time callback; mMonth is zero-based, as Calendar
	 * expects.
	 */
	private int				mYear;
	private int				mMonth;
	private int				mDay;

	/**
	 * Both dialogs are rebuilt on every click, and the time dialog must exist before the date
	 * callback shows it.
	 */
	private DatePickerDialog	mDatePickerDialog	= null;
	private TimePickerDialog	mTimePickerDialog	= null;

	@SuppressLint("InflateParams")
	public ClockWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each array is recycled before the next is obtained. A null font keeps the layout's
		// default typeface.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Widget, 0, 0);
		String titleFont = typedArray.getString(R.styleable.Widget_titleFont);
		typedArray.recycle();
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClockWidget, 0, 0);
		String timeFont = typedArray.getString(R.styleable.ClockWidget_timeFont);
		String dateFont = typedArray.getString(R.styleable.ClockWidget_dateFont);
		typedArray.recycle();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_clock, this, true);
		layout = (LinearLayout) findViewById(R.id.clock_widget_layout);
		title = (TextView) findViewById(R.id.clock_title);
		time = (TextView) findViewById(R.id.clock_time);
		time_unit = (TextView) findViewById(R.id.clock_time_unit);
		date = (TextView) findViewById(R.id.clock_date);

		if (titleFont != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), titleFont);
			title.setTypeface(tf);
		}
		// One typeface covers both the time number and its unit so the two match.
		if (timeFont != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), timeFont);
			time.setTypeface(tf);
			time_unit.setTypeface(tf);
		}
		if (dateFont != null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), dateFont);
			date.setTypeface(tf);
		}

		layout.setOnClickListener(layoutClickListener);
		layout.setOnFocusChangeListener(layoutFocusChangeListener);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				android.R.style.Theme_InputMethod));
		dialogBuilder.setTitle("Change Date and Time"); //$NON-NLS-1$
		LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_datetime_picker, null);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton("Apply", new DialogInterface.OnClickListener() { //$NON-NLS-1$

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The pickers are looked up inside the built dialog, which exists only after the
				// assignment that ends the constructor.
				DatePicker datePicker = (DatePicker) ClockWidget.this.dialog.findViewById(R.id.datePicker);
				TimePicker timePicker = (TimePicker) ClockWidget.this.dialog.findViewById(R.id.timePicker);

				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();

				// getInstance starts at the current moment, and set() replaces only year through
				// minute, so seconds and milliseconds carry over. For example, picking 14:30 at
				// 09:12:47.250 gives 14:30:47.250 on the chosen date.
				Calendar c = Calendar.getInstance();
				c.set(year, month, day, hour, minute);
				Intent intent = new Intent();
				intent.setAction("com.dravovia.tv.permission.SET_SYSTEM_TIME"); //$NON-NLS-1$
				intent.putExtra("time", c.getTimeInMillis()); //$NON-NLS-1$

				context.sendBroadcast(intent);
			}
		});
		dialog = dialogBuilder.create();
	}

	public ClockWidget(Context context) {
		this(context, null);
	}

	private OnClickListener layoutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh Calendar seeds both dialogs with the current date and time. The false
			// argument gives a 12-hour display, yet onTimeSet still receives hourOfDay from 0 to
			// 23.
			mCalendar = Calendar.getInstance();
			mTimePickerDialog = new TimePickerDialog(getContext(), android.R.style.Theme_InputMethod,
					timePickerListener, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
			mDatePickerDialog = new DatePickerDialog(getContext(), android.R.style.Theme_InputMethod, datePickerListener,
					mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
			// Hides the calendar grid of the date picker.
			mDatePickerDialog.getDatePicker().setCalendarViewShown(false);
			// Only the date dialog is shown here; the time dialog follows from datePickerListener
			// once a date is set.
			mDatePickerDialog.show();
		}
	};

	private OnFocusChangeListener layoutFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus switches the background and all four text views to their focus colors,
			// and losing it switches them back.
			if (hasFocus) {
				layout.setBackgroundColor(getResources().getColor(R.color.widget_clock_background_focus));
				title.setTextColor(getResources().getColor(R.color.widget_clock_title_focus));
				time.setTextColor(getResources().getColor(R.color.widget_clock_content_focus));
				time_unit.setTextColor(getResources().getColor(R.color.widget_clock_content_focus));
				date.setTextColor(getResources().getColor(R.color.widget_clock_content_focus));
			} else {
				layout.setBackgroundColor(getResources().getColor(R.color.widget_clock_background));
				title.setTextColor(getResources().getColor(R.color.widget_clock_title));
				time.setTextColor(getResources().getColor(R.color.widget_clock_content));
				time_unit.setTextColor(getResources().getColor(R.color.widget_clock_content));
				date.setTextColor(getResources().getColor(R.color.widget_clock_content));
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker arg0, int hourOfDay, int minutes) {
			mHour = hourOfDay;
			mMinute = minutes;
			Calendar c = Calendar.getInstance();
			// mYear, mMonth and mDay are always set first, because this dialog is shown only from
			// onDateSet. Seconds and milliseconds come from the current moment.
			c.set(mYear, mMonth, mDay, mHour, mMinute);
			Intent intent = new Intent();
			intent.setAction("com.dravovia.tv.SET_ORIENT_SYSTEM_TIME"); //$NON-NLS-1$
			intent.putExtra("time", c.getTimeInMillis()); //$NON-NLS-1$

			getContext().sendBroadcast(intent);
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			// Chains to the time step, using the dialog created in the same click before the date
			// dialog was shown.
			mTimePickerDialog.show();
		}
	};
}
