package quademex.com.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quademex.com.entities.AttendanceInfo;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void anEntityIsStoredAndReadBackByItsFields() {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		AttendanceInfo item = new AttendanceInfo();
		item.shop_Id = 7;
		item.shop_code = "S007";
		item.latitude = 10.5;
		item.type = 1;
		item.uploaded = true;
		item.time = "01/02/2025 08:30:00";
		helper.insert(helper.getWritableDatabase(), item);

		ArrayList<AttendanceInfo> rows = helper.Select(AttendanceInfo.class, helper.getReadableDatabase());
		assertEquals(1, rows.size());
		AttendanceInfo row = rows.get(0);
		assertTrue(row._id > 0);
		assertEquals(7, row.shop_Id);
		assertEquals("S007", row.shop_code);
		assertEquals(10.5, row.latitude, 0);
		assertEquals(1, row.type);
		assertTrue(row.uploaded);
		assertEquals("01/02/2025 08:30:00", row.time);
	}
}
