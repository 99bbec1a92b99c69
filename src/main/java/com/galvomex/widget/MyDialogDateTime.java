/*
 * Shows a modal dialog of six wheels for year, month, day, hour, minute and second. The wheels
 * start at the parsed input string or at tomorrow, and the chosen value goes back as a formatted
 * string in a Bundle. onCreate must run setView, setData and setListener in that order: the wheels
 * are looked up before they are filled, and the string arrays exist before the listeners index
 * into them. Every wheel listener writes its label into newDateTimeStr, which is the only state
 * the OK button reads. A change of year or month recomputes the month length and rebuilds the day
 * wheel when that length differs.
 */
package com.galvomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvomex.imp.OnMyMultiClickListener;
import com.galvomex.ui.R;
import com.galvomex.unit.DateUnit;
import com.galvomex.unit.StringUnit;
import com.galvomex.unit.queryTime;
import com.galvomex.wheel.widget.ArrayWheelAdapter;
import com.galvomex.wheel.widget.OnWheelChangedListener;
import com.galvomex.wheel.widget.OnWheelScrollListener;
import com.galvomex.wheel.widget.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyDialogDateTime extends Dialog implements View.OnClickListener {

	private WheelView dialog_YEAR;
	private WheelView dialog_MONTH;
	private WheelView dialog_DAY;
	private WheelView dialog_HOUR;
	private WheelView dialog_MINUTE;
	private WheelView dialog_SECOND;
	private TextView okBtn;
	private TextView cancelBtn;
	private TextView dialog_title;
	private Context context;
	private OnMyMultiClickListener myMultiClickListener;
	private String DataTimeStr;
	private String TimeStr;
	private String dataStr;
	private Date date;
	/**
	 * Filled by DateUnit.getDateTime and read by setData as year, month from 1, day from 1, hour,
	 * minute and second at indices 0 to 5.
	 */
	private int[] dateTimeArr;
	/**
	 * Stays true unless DataTimeStr parses; while true, setData moves the start value one day
	 * ahead.
	 */
	private boolean isNowDate=true;

	private String[] years;
	private String[] months;
	private String[] days;
	private String[] hours;
	private String[] minutes;
	private String[] seconds;

	/**
	 * String copy of the current selection, in the same six slots as dateTimeArr; getMaxDay reads
	 * slots 0 and 1 and onClick reads all six, so it must be filled before either runs.
	 */
	private String[] newDateTimeStr;

	public MyDialogDateTime(Context context, String DataTimeStr,
			OnMyMultiClickListener onMyMultiClickListener) {
		// Only stores its arguments, because the wheels are built later in onCreate; taps outside
		// do not close the dialog, so a result leaves through the OK or cancel button.
		super(context, R.style.mydialog);
		// The queryTime calls label timing steps around construction and each onCreate stage; they
		// take only literal labels and touch no field of this dialog.
		queryTime.restart();
		queryTime.stepEventTime("开始构造");
		this.context=context;
		this.myMultiClickListener = onMyMultiClickListener;
		this.DataTimeStr = DataTimeStr;
		setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryTime.stepEventTime("开始onCreate");
		setContentView(R.layout.dialog_datetime_layout);
		queryTime.stepEventTime("开始setView");
		// Order matters: setData needs the wheels that setView looks up, and setListener's
		// callbacks index the arrays setData builds; adding listeners last also keeps the initial
		// setCurrentItem calls from reaching them.
		setView();
		queryTime.stepEventTime("开始setData");
		setData();
		queryTime.stepEventTime("开始setListener");
		setListener();
		queryTime.outInput();
	}

	/**
	 * Looks up the six wheels and both buttons in the inflated layout and routes both button
	 * clicks to onClick; it has to follow setContentView so the views exist.
	 */
	private void setView() {
		dialog_YEAR = (WheelView) findViewById(R.id.dialog_YEAR);
		dialog_MONTH = (WheelView) findViewById(R.id.dialog_MONTH);
		dialog_DAY = (WheelView) findViewById(R.id.dialog_DAY);
		dialog_HOUR = (WheelView) findViewById(R.id.dialog_HOUR);
		dialog_MINUTE = (WheelView) findViewById(R.id.dialog_MINUTE);
		dialog_SECOND = (WheelView) findViewById(R.id.dialog_SECOND);
		okBtn = (TextView) findViewById(R.id.dialog_city_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_city_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * An empty DataTimeStr, or one that DateUnit.toDate cannot parse, starts at now plus one day.
	 * Every wheel is then filled and set to that start value.
	 */
	private void setData() {

		if (StringUnit.isEmpty(DataTimeStr) || DateUnit.toDate(DataTimeStr) == null) {
			date = DateUnit.getCurrtentTimes();
		} else {
			date = DateUnit.toDate(DataTimeStr);
			isNowDate=false;
		}
		if (date != null) {
			if(isNowDate){
				Calendar cale = Calendar.getInstance(TimeZone
						.getTimeZone("GMT+08:00"));
				cale.setTime(date);
				// Adding 1 to DAY_OF_MONTH relies on the calendar rolling over: from 31 January it
				// gives 1 February, and from 31 December it gives 1 January of the next year.
				cale.set(Calendar.DAY_OF_MONTH, cale.get(Calendar.DAY_OF_MONTH) + 1);
				date=cale.getTime();
			}
			dateTimeArr = DateUnit.getDateTime(date);
		}

		// Seeded from dateTimeArr so that a wheel the user never touches still yields its start
		// value when OK is pressed.
		newDateTimeStr = new String[dateTimeArr.length];
		for (int i = 0; i < newDateTimeStr.length; i++) {
			newDateTimeStr[i] = dateTimeArr[i] + "";
		}

		int index = 0;
		// The year wheel holds 80 entries, 40 before the start year and 39 after it; for a start
		// year of 2024 it runs from 1984 to 2063 and index ends at 40.
		int yearM = 40;
		int curYears = dateTimeArr[0];
		int startYear = curYears - yearM;
		years = new String[(yearM * 2)];
		for (int i = 0; i < years.length; i++) {
			int tmp = startYear + i;
			years[i] = tmp + "";
			if (curYears == tmp) {
				index = i;
			}
		}
		dialog_YEAR.setAdapter(new ArrayWheelAdapter<String>(context, years));
		dialog_YEAR.setCurrentItem(index);

		months = new String[12];
		for (int i = 0; i < months.length; i++) {
			int tmp = i + 1;
			months[i] = tmp + "";
		}
		dialog_MONTH.setAdapter(new ArrayWheelAdapter<String>(context, months));
		// Month labels run from 1 to 12, so the item is the month minus one.
		dialog_MONTH.setCurrentItem(dateTimeArr[1] - 1);

		// The day count comes from the start year and month just copied into newDateTimeStr, so
		// the day wheel fits that month from the first display.
		int maxDay = getMaxDay();
		days = new String[maxDay];
		for (int i = 0; i < days.length; i++) {
			int tmp = i + 1;
			days[i] = tmp + "";
		}

		hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = i + "";
		}

		minutes = new String[60];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = i + "";
		}

		seconds = new String[60];
		for (int i = 0; i < seconds.length; i++) {
			seconds[i] = i + "";
		}

		dialog_DAY.setAdapter(new ArrayWheelAdapter<String>(context, days));
		dialog_DAY.setCurrentItem(dateTimeArr[2] - 1);

		dialog_HOUR.setAdapter(new ArrayWheelAdapter<String>(context, hours));
		// Hours, minutes and seconds start at 0, so each value is its own item index.
		dialog_HOUR.setCurrentItem(dateTimeArr[3]);

		dialog_MINUTE
				.setAdapter(new ArrayWheelAdapter<String>(context, minutes));
		dialog_MINUTE.setCurrentItem(dateTimeArr[4]);

		dialog_SECOND
				.setAdapter(new ArrayWheelAdapter<String>(context, seconds));
		dialog_SECOND.setCurrentItem(dateTimeArr[5]);
	}

	/**
	 * Returns the length of the month in newDateTimeStr slots 0 and 1: it builds the first of that
	 * month, adds one month and steps back to day 0, which the calendar turns into the last day of
	 * the original month. For 2024 and 2, 1 March minus one day is 29 February, giving 29; an
	 * unparseable string falls back to 31.
	 */
	private int getMaxDay() {
		String dtStr = String.format("%s-%s-01 00:00:00",
				DateUnit.pad(newDateTimeStr[0]),
				DateUnit.pad(newDateTimeStr[1]));
		Date tDate = DateUnit.toDate(dtStr);
		if (tDate == null) {
			return 31;
		} else {
			Calendar cale = Calendar.getInstance(TimeZone
					.getTimeZone("GMT+08:00"));
			cale.setTime(tDate);
			cale.set(Calendar.MONTH, cale.get(Calendar.MONTH) + 1);
			cale.set(Calendar.DAY_OF_MONTH,
					cale.get(Calendar.DAY_OF_MONTH) - 1);
			return cale.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * Each wheel gets a changing listener and a scroll-finished listener; both store the selected
	 * label in the matching newDateTimeStr slot, reading it by index from the same array the
	 * wheel's adapter was built from.
	 */
	private void setListener() {
		dialog_YEAR.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[0] = years[wheel.getCurrentItem()];

			}
		});

		dialog_YEAR.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The year must be stored before getMaxDay reads it; the day wheel is rebuilt only
				// when the month length changes, e.g. with February selected, moving from 2023 to
				// 2024 turns 28 days into 29.
				newDateTimeStr[0] = years[newValue];
				int maxDay = getMaxDay();
				if (maxDay != days.length) {
					days = new String[maxDay];
					for (int i = 0; i < days.length; i++) {
						int tmp = i + 1;
						days[i] = tmp + "";
					}
					// The previous day is kept where it still fits and clamped to the last day
					// otherwise: day 31 in a 30-day month gives index 30, clamped to 29, which is
					// day 30.
					int index = Integer.parseInt(newDateTimeStr[2]) - 1;
					if (index >= days.length) {
						index = days.length - 1;
					}
					dialog_DAY.setAdapter(new ArrayWheelAdapter<String>(
							context, days));
					dialog_DAY.setCurrentItem(index);
				}

			}
		});

		dialog_MONTH.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[1] = months[wheel.getCurrentItem()];

			}
		});

		dialog_MONTH.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same rebuild as the year listener, driven by the new month; going from January
				// to February 2023 shrinks the day list from 31 to 28 entries.
				newDateTimeStr[1] = months[newValue];
				int maxDay = getMaxDay();
				if (maxDay != days.length) {
					days = new String[maxDay];
					for (int i = 0; i < days.length; i++) {
						int tmp = i + 1;
						days[i] = tmp + "";
					}
					int index = Integer.parseInt(newDateTimeStr[2]) - 1;
					if (index >= days.length) {
						index = days.length - 1;
					}
					dialog_DAY.setAdapter(new ArrayWheelAdapter<String>(
							context, days));
					dialog_DAY.setCurrentItem(index);
				}

			}
		});

		dialog_DAY.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[2] = days[wheel.getCurrentItem()];
			}
		});

		dialog_DAY.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The year and month listeners can replace the days array, so this reads the
				// current array, which matches the day wheel's latest adapter.
				newDateTimeStr[2] = days[newValue];
			}
		});

		dialog_HOUR.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[3] = hours[wheel.getCurrentItem()];

			}
		});

		dialog_HOUR.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newDateTimeStr[3] = hours[newValue];

			}
		});

		dialog_MINUTE.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[4] = minutes[wheel.getCurrentItem()];

			}
		});

		dialog_MINUTE.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newDateTimeStr[4] = minutes[newValue];

			}
		});

		dialog_SECOND.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[5] = seconds[wheel.getCurrentItem()];
			}
		});

		dialog_SECOND.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newDateTimeStr[5] = seconds[newValue];
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_city_cancel:
			// Cancel tells the listener before closing, so the caller learns the dialog ended
			// without a value.
			myMultiClickListener.onMyCancelClick();
			dismiss();
			break;
		case R.id.dialog_city_ok:
			// The year goes in as stored and the other five slots go through DateUnit.pad, giving
			// the same shape getMaxDay builds for DateUnit.toDate; the result goes back under the
			// key datatime.
			DataTimeStr = String.format("%s-%s-%s %s:%s:%s",
					newDateTimeStr[0], DateUnit.pad(newDateTimeStr[1]),
					DateUnit.pad(newDateTimeStr[2]),
					DateUnit.pad(newDateTimeStr[3]),
					DateUnit.pad(newDateTimeStr[4]),
					DateUnit.pad(newDateTimeStr[5]));
			Bundle bundle=new Bundle();
			bundle.putString("datatime", DataTimeStr);
			myMultiClickListener.onMySureClick(bundle);
			dismiss();
			break;

		}
	}

}
