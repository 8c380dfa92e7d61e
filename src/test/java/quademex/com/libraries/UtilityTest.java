package quademex.com.libraries;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weeks of the device's default calendar; Robolectric's device is en-US, so weeks start on Sunday. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void aWeekRunsFromItsFirstDayToSixDaysLater() {
		Utility utility = new Utility();
		// Weeks start on Sunday, and week 1 is the week holding 1 January.
		int week = utility.getWeekFromDate("15/01/2025");
		assertEquals(3, week);
		assertEquals("12/01/2025", utility.GetFistDateForWeek(week, 2025));
		assertEquals("18/01/2025", utility.GetLastDateForWeek(week, 2025));
		// Week 1 of 2025 begins in the old year, on the Sunday before 1 January.
		assertEquals("29/12/2024", utility.GetFistDateForWeek(1, 2025));
		// Unparseable input gives -1 instead of throwing.
		assertEquals(-1, utility.getWeekFromDate("not a date"));
	}
}
