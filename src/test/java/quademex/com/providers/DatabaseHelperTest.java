/*
 * Robolectric tests of the app's local database: DatabaseHelper's insert and Select, the
 * controllers' insert, insertNotExists, updateIfExists and CountNotUpload, and ShopOverviewKey's
 * equality and ordering. Most tests write entities or ContentValues through a helper or controller
 * built on the Robolectric application, then read them back and check the values.
 */
package quademex.com.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quademex.com.controller.AttendenceController;
import quademex.com.controller.CategoryController;
import quademex.com.controller.SurveyResultController;
import quademex.com.controller.UploadController;
import quademex.com.entities.AttendanceInfo;
import quademex.com.entities.Category;
import quademex.com.entities.ShopOverviewKey;
import quademex.com.entities.SurveyResultInfo;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/** A row read into a boxed Long field. */
	public static class ShopRow {
		/**
		 * Boxed, unlike AttendanceInfo's shop_Id; the first test checks that Select fills it from
		 * a query that returns only that column.
		 */
		public Long shop_Id;
	}

	/**
	 * Every helper and controller in these tests is built on this application.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void anEntityIsStoredAndReadBackByItsFields() {
		DatabaseHelper helper = new DatabaseHelper(app());
		AttendanceInfo item = new AttendanceInfo();
		item.shop_Id = 7;
		item.shop_code = "S007";
		item.latitude = 10.5;
		item.type = 1;
		item.uploaded = true;
		item.time = "01/02/2025 08:30:00";
		// insert takes the database to write to; Select is given the readable one to read from.
		helper.insert(helper.getWritableDatabase(), item);

		ArrayList<AttendanceInfo> rows = helper.Select(AttendanceInfo.class, helper.getReadableDatabase());
		assertEquals(1, rows.size());
		AttendanceInfo row = rows.get(0);
		// The test never sets _id, yet it expects a positive value after reading the row back.
		assertTrue(row._id > 0);
		assertEquals(7, row.shop_Id);
		assertEquals("S007", row.shop_code);
		assertEquals(10.5, row.latitude, 0);
		assertEquals(1, row.type);
		assertTrue(row.uploaded);
		assertEquals("01/02/2025 08:30:00", row.time);
		// This raw-SQL overload of Select maps the one selected column onto ShopRow; the int 7
		// stored earlier is expected back as Long 7.
		assertEquals(Long.valueOf(7), helper.Select(ShopRow.class, helper.getReadableDatabase(), "SELECT shop_Id FROM AttendanceInfo").get(0).shop_Id);
	}

	/**
	 * Only type varies, so two calls with the same type build equal checks, and calls with
	 * different types build different ones.
	 */
	private static AttendanceInfo check(int type) {
		AttendanceInfo check = new AttendanceInfo();
		check.user_Id = 101;
		check.shop_code = "S001";
		check.check_date = "2025-02-01";
		check.time = "01/02/2025 08:30:00";
		check.type = type;
		return check;
	}

	@Test
	public void aCheckIsInsertedOnceWhateverTheDivisionsHold() {
		Category division = new Category();
		division.cate_Id = 1;
		division.user_Id = 101;
		new CategoryController(app()).insert(division);
		AttendenceController attendance = new AttendenceController(app());
		// The second insert of an equal check must add nothing. The later list holds one check
		// already stored and one new one, so the count goes from 1 to 2.
		attendance.insertNotExists(check(0));
		attendance.insertNotExists(check(0));
		assertEquals(1, attendance.ByUser(101).size());
		attendance.insertNotExists(new ArrayList<AttendanceInfo>(Arrays.asList(check(0), check(1))));
		assertEquals(2, attendance.ByUser(101).size());
	}

	@Test
	public void divisionValuesGoIntoTheCategoryTable() {
		// The keys match Category's field names, so the row is read back into a Category.
		ContentValues division = new ContentValues();
		division.put("cate_Id", 2);
		division.put("cate_name", "Refrigerator");
		division.put("user_Id", 101);
		new CategoryController(app()).insert(Arrays.asList(division));
		DatabaseHelper helper = new DatabaseHelper(app());
		assertEquals("Refrigerator", helper.Select(Category.class, helper.getReadableDatabase()).get(0).cate_name);
	}

	@Test
	public void equalPendingCountsOfTwoTablesAreBothCounted() {
		new AttendenceController(app()).insert(check(0));
		SurveyResultInfo answer = new SurveyResultInfo();
		answer.shop_code = "S001";
		answer.data_check = "2025-02-01";
		new SurveyResultController(app()).insert(new ArrayList<SurveyResultInfo>(Arrays.asList(answer)));
		// One pending attendance and one pending survey answer share shop and date. CountNotUpload
		// keys its map as "shop|date", and the two counts of 1 are expected to add up to 2.
		assertEquals(Integer.valueOf(2), new UploadController(app()).CountNotUpload().get("S001|2025-02-01"));
	}

	@Test
	public void anExistingSurveyResultTakesItsNewValue() {
		SurveyResultController results = new SurveyResultController(app());
		results.insert(new ArrayList<SurveyResultInfo>(Arrays.asList(new SurveyResultInfo())));
		// A default SurveyResultInfo is stored first; after updateIfExists(1, 5), the row is
		// expected to hold value 5.
		results.updateIfExists(1, 5);
		DatabaseHelper helper = new DatabaseHelper(app());
		assertEquals(5, helper.Select(SurveyResultInfo.class, helper.getReadableDatabase()).get(0).value);
	}

	private static ShopOverviewKey key(String shop, String note) {
		ShopOverviewKey key = new ShopOverviewKey();
		key.over_shopcode = shop;
		key.note = note;
		key.created_date = "2025-02-01";
		return key;
	}

	@Test
	public void overviewKeysHashAlikeWhenEqualAndSortByTheirFields() {
		ShopOverviewKey a = key("S001", "Shelf"), b = key("S002", "Shelf");
		// The lookup key differs only in letter case ("s001", "SHELF"), yet the set is expected to
		// contain it.
		assertTrue(new HashSet<ShopOverviewKey>(Arrays.asList(a)).contains(key("s001", "SHELF")));
		List<ShopOverviewKey> keys = Arrays.asList(b, a);
		// Sorting [S002, S001] is expected to put the S001 key first.
		Collections.sort(keys);
		assertSame(a, keys.get(0));
		assertTrue(b.compareTo(a) > 0);
	}
}
