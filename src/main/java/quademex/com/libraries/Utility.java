/*
 * Makes spinner items and their adapter, and turns dates into week numbers and week numbers into
 * the first and last dates of that week. All dates are read and written with the one "dd/MM/yyyy"
 * format held by each Utility.
 */
package quademex.com.libraries;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Spinner items and adapter, and the week arithmetic of the reports. Weeks follow the default
 * Calendar of the device; dates are "dd/MM/yyyy".
 */
public class Utility {
	/**
	 * Each Utility has its own formatter; every date method below uses it.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * An inner class, so items need a Utility instance; getSpinderSource makes them.
	 */
	public class SpinderSource {
		private String _id;
		private String _name;

		public String get_id() {
			return _id;
		}
		public void set_id(String _id) {
			this._id = _id;
		}
		public void set_name(String _name) {
			this._name = _name;
		}
		@Override
		public String toString() {
			// An ArrayAdapter shows this text, so the spinner lists names while callers read
			// get_id.
			return _name;
		}
	}

	public static class SpinAdapter extends ArrayAdapter<SpinderSource> {
		public SpinAdapter(Context context, int resource, SpinderSource[] items) {
			super(context, resource, items);
		}
	}

	public SpinderSource getSpinderSource() {
		return new SpinderSource();
	}

	public SpinAdapter getSpinAdapter(Context context, int resource, SpinderSource[] items) {
		return new SpinAdapter(context, resource, items);
	}

	/** Week of the year of a "dd/MM/yyyy" date, or -1 when it can't be read. */
	public int getWeekFromDate(String date) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(date));
			// The number depends on the device's first day of week and minimal days in the first
			// week.
			return cal.get(Calendar.WEEK_OF_YEAR);
		} catch (ParseException e) {
			return -1;
		}
	}

	public String GetFistDateForWeek(int week, int year) {
		return format.format(firstDayOfWeek(week, year).getTime());
	}

	public String GetLastDateForWeek(int week, int year) {
		Calendar cal = firstDayOfWeek(week, year);
		// Adding six days rolls over months and years: a week starting 29/12/2014 ends 04/01/2015.
		cal.add(Calendar.DAY_OF_MONTH, 6);
		return format.format(cal.getTime());
	}

	private Calendar firstDayOfWeek(int week, int year) {
		Calendar cal = Calendar.getInstance();
		// Clearing drops today's time and date fields so only year, week and day decide the
		// result.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.WEEK_OF_YEAR, week);
		// Moves to the locale's first day of that week, for example Sunday or Monday.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return cal;
	}
}
