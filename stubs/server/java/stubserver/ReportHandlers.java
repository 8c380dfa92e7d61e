// Stand-in for the company's server: the field reports (check-ins, sell-out tables and charts, employees of a shop, attendance by user).
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Check-ins are the rows of "attendance", seeded and uploaded: shop_Id, shop_code, emp_mobile (the
 * user name), latitude, longitude, type (0 IN, 1 OUT), date_check ("dd/MM/yyyy HH:mm:ss", or
 * "yyyy/MM/dd HH:mm:ss" from the map's check-in) and image (the photo's path here). Sell-out rows
 * ("sellout") are the quantity of a model sold at a shop in a division on a day; "employees" work
 * at their home shop and where "working_plans" put them. Weeks run Sunday to Saturday, week 1
 * holding 1 January, as the app's Calendar counts them, and are named like 2024-W07.
 */
class ReportHandlers {
	static final String MEDIA = "https://media.example";
	static final WeekFields WEEK = WeekFields.SUNDAY_START;
	/** The plan keys of the app (Wednesday is "Wen") and the plans' day names, Monday first. */
	static final String[] APP_DAYS = { "Mon", "Tue", "Wen", "Thu", "Fri", "Sat", "Sun" };
	static final String[] PLAN_DAYS = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	static final LocalDate START = ManagerHandlers.START;

	static void register(StubServer server) {
		final DataStore store = server.store;
		try {
			for (JSONObject a : store.rows("attendance")) {
				if (!a.optString("image").isEmpty())
					store.putImage(a.getString("image"), null);
			}
			for (JSONObject e : store.rows("employees"))
				store.putImage("/images/emp_images/" + e.getString("image_name"), null);
		} catch (JSONException e) {
			throw new IllegalStateException("seed.json: " + e.getMessage(), e);
		}
		server.route("/AttendanceServices.ashx", r -> attendanceReport(store, r));
		server.route("/WeeklySellOut.ashx", r -> weeklySellOut(store, r));
		server.route("/EmployeeList.ashx", r -> attendanceByUser(store, r));
	}

	/**
	 * KEY_FUNCTION=ATTENDANCEREPORT, from_date and to_date (year-month-day, unpadded), shop_code
	 * (empty: every shop), region_Id (0: every region): the check-ins at the user's shops, oldest first.
	 */
	static Reply attendanceReport(DataStore store, Request r) throws Exception {
		if (!"ATTENDANCEREPORT".equalsIgnoreCase(r.param("KEY_FUNCTION")))
			return Reply.error(400, "Unknown KEY_FUNCTION");
		DateTimeFormatter ymd = DateTimeFormatter.ofPattern("u-M-d");
		LocalDate from = LocalDate.parse(r.param("from_date").trim(), ymd), to = LocalDate.parse(r.param("to_date").trim(), ymd);
		String shopCode = r.param("shop_code") == null ? "" : r.param("shop_code").trim();
		int regionId = r.intParam("region_Id", 0);
		Set<Integer> mine = shopIds(store.shopsOf(r.user));
		List<JSONObject> checks = new ArrayList<JSONObject>();
		for (JSONObject a : store.rows("attendance")) {
			JSONObject shop = shopOf(store, a);
			LocalDate day = ManagerHandlers.checkTime(a).toLocalDate();
			if (shop != null && mine.contains(shop.getInt("shop_Id")) && (shopCode.isEmpty() || shopCode.equalsIgnoreCase(shop.getString("shop_code")))
					&& (regionId <= 0 || shop.getInt("region_Id") == regionId) && !day.isBefore(from) && !day.isAfter(to))
				checks.add(a);
		}
		checks.sort(Comparator.comparing(ManagerHandlers::checkTime));
		JSONArray reply = new JSONArray();
		for (JSONObject a : checks) {
			JSONObject shop = shopOf(store, a);
			JSONObject emp = store.find("employees", "username", a.opt("emp_mobile"));
			JSONObject row = new JSONObject();
			row.put("shop_code", shop.getString("shop_code"));
			row.put("shop_name", shop.getString("shop_short_name"));
			row.put("latitude", String.valueOf(a.optDouble("latitude")));
			row.put("longitude", String.valueOf(a.optDouble("longitude")));
			row.put("type", String.valueOf(a.optInt("type")));
			row.put("check_date", ManagerHandlers.checkTime(a).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
			row.put("image_url", a.optString("image").isEmpty() ? "" : MEDIA + a.getString("image"));
			row.put("emp_name", emp == null ? a.optString("emp_mobile") : emp.getString("emp_name"));
			reply.put(row);
		}
		return Reply.json(reply);
	}

	/** KEY_FUNCTION SELLOUTDETAIL, SELLOUTSUMMARY, WEEKLY or EMPLOYEELIST; dates are dd/MM/yyyy. */
	static Reply weeklySellOut(DataStore store, Request r) throws Exception {
		switch (String.valueOf(r.param("KEY_FUNCTION")).toUpperCase(Locale.ROOT)) {
		case "SELLOUTDETAIL":
			return Reply.json(detail(store, r));
		case "SELLOUTSUMMARY":
			return Reply.json(summary(store, r));
		case "WEEKLY":
			// The chart class sends cate_id and reads a plain array; CreateChart sends cate_Id and reads Columns/Data.
			return Reply.json(r.params.containsKey("cate_id") ? weeklyBars(store, r) : weeklyColumns(store, r));
		case "EMPLOYEELIST":
			return Reply.json(employees(store, r));
		default:
			return Reply.error(400, "Unknown KEY_FUNCTION");
		}
	}

	/**
	 * shop_Id, cate_Id, from_date, to_date: Columns No, Model, one per week, Total; a row per model
	 * the shop sold in the division then, with its quantity each week.
	 */
	static JSONObject detail(DataStore store, Request r) throws Exception {
		LocalDate from = day(r.param("from_date")), to = day(r.param("to_date"));
		List<String> weeks = weeks(from, to);
		JSONArray columns = new JSONArray().put("No").put("Model");
		for (String week : weeks)
			columns.put(week);
		columns.put("Total");
		Map<String, JSONObject> models = new TreeMap<String, JSONObject>();
		for (JSONObject sale : sales(store, r.intParam("shop_Id", -1), r.intParam("cate_Id", -1), from, to)) {
			JSONObject row = models.get(sale.getString("model"));
			if (row == null) {
				row = new JSONObject().put("Model", sale.getString("model")).put("Total", 0);
				for (String week : weeks)
					row.put(week, 0);
				models.put(sale.getString("model"), row);
			}
			String week = week(ManagerHandlers.day(sale));
			row.put(week, row.getInt(week) + sale.getInt("quantity"));
			row.put("Total", row.getInt("Total") + sale.getInt("quantity"));
		}
		JSONArray data = new JSONArray();
		for (JSONObject row : models.values())
			data.put(row.put("No", data.length() + 1));
		return table(columns, data);
	}

	/**
	 * cate_Id, from_date: Columns shop_Id, Shop, Units, Models; a row per shop of the user carrying
	 * the division with the quantity sold since that day, and the models sold (null when none).
	 */
	static JSONObject summary(DataStore store, Request r) throws Exception {
		LocalDate from = day(r.param("from_date"));
		int cateId = r.intParam("cate_Id", -1);
		JSONArray data = new JSONArray();
		for (JSONObject shop : store.shopsOf(r.user)) {
			if (!shop.getJSONObject("categories").has(String.valueOf(cateId)))
				continue;
			Map<String, Integer> models = new TreeMap<String, Integer>();
			for (JSONObject sale : sales(store, shop.getInt("shop_Id"), cateId, from, START))
				models.merge(sale.getString("model"), sale.getInt("quantity"), Integer::sum);
			StringBuilder text = new StringBuilder();
			int units = 0;
			for (Map.Entry<String, Integer> m : models.entrySet()) {
				text.append(text.length() == 0 ? "" : ", ").append(m.getKey()).append(": ").append(m.getValue());
				units += m.getValue();
			}
			JSONObject row = new JSONObject().put("shop_Id", shop.getInt("shop_Id"));
			row.put("Shop", shop.getString("shop_code") + " " + shop.getString("shop_short_name"));
			row.put("Units", units);
			row.put("Models", models.isEmpty() ? JSONObject.NULL : text.toString());
			data.put(row);
		}
		return table(new JSONArray().put("shop_Id").put("Shop").put("Units").put("Models"), data);
	}

	/** shop_Id, cate_Id, from_date, to_date: Columns shop_short_name and the weeks; Data one row of the shop's quantity per week. */
	static JSONObject weeklyColumns(DataStore store, Request r) throws Exception {
		LocalDate from = day(r.param("from_date")), to = day(r.param("to_date"));
		JSONObject shop = store.find("shops", "shop_Id", r.param("shop_Id"));
		JSONArray columns = new JSONArray().put("shop_short_name");
		JSONArray data = new JSONArray();
		if (shop != null) {
			Map<String, Integer> units = unitsByWeek(store, shop.getInt("shop_Id"), r.intParam("cate_Id", -1), from, to);
			JSONObject row = new JSONObject().put("shop_short_name", shop.getString("shop_short_name"));
			for (String week : weeks(from, to)) {
				columns.put(week);
				row.put(week, String.valueOf(units.getOrDefault(week, 0)));
			}
			data.put(row);
		}
		return table(columns, data);
	}

	/** shop_Id, cate_id, from_date, to_date: [{shop_short_name, cate_name, and the quantity of each week the shop sold in}]. */
	static JSONArray weeklyBars(DataStore store, Request r) throws Exception {
		JSONObject shop = store.find("shops", "shop_Id", r.param("shop_Id"));
		JSONObject cate = store.find("categories", "cate_Id", r.param("cate_id"));
		JSONArray reply = new JSONArray();
		if (shop != null && cate != null) {
			JSONObject row = new JSONObject().put("shop_short_name", shop.getString("shop_short_name")).put("cate_name", cate.getString("cate_name"));
			for (Map.Entry<String, Integer> week : unitsByWeek(store, shop.getInt("shop_Id"), cate.getInt("cate_Id"), day(r.param("from_date")),
					day(r.param("to_date"))).entrySet())
				row.put(week.getKey(), week.getValue());
			reply.put(row);
		}
		return reply;
	}

	/**
	 * weekly (yyyyww; plans repeat every week), shop_Id, cate_Id: {"Data": the staff of the shop
	 * when it carries the division, each day the hours planned there, the code of the shop planned
	 * instead, or Off}.
	 */
	static JSONObject employees(DataStore store, Request r) throws Exception {
		JSONObject shop = store.find("shops", "shop_Id", r.param("shop_Id"));
		JSONArray data = new JSONArray();
		if (shop != null && shop.getJSONObject("categories").has(String.valueOf(r.intParam("cate_Id", -1)))) {
			for (JSONObject e : ManagerHandlers.staff(store, Set.of(shop.getInt("shop_Id")))) {
				JSONObject row = DataStore.pick(e, "emp_code", "emp_name", "emp_mobile", "emp_position", "image_name");
				for (int d = 0; d < APP_DAYS.length; d++) {
					String plan = "Off";
					for (JSONObject p : store.rows("working_plans")) {
						if (p.getInt("emp_id") == e.getInt("emp_id") && PLAN_DAYS[d].equals(p.getString("day")))
							plan = p.getInt("shop_Id") == shop.getInt("shop_Id") ? p.getString("from") + "-" + p.getString("to")
									: plan.equals("Off") ? store.find("shops", "shop_Id", p.get("shop_Id")).getString("shop_code") : plan;
					}
					row.put(APP_DAYS[d], plan);
				}
				data.put(row);
			}
		}
		return new JSONObject().put("Data", data);
	}

	/**
	 * KEY_FUNCTION=AttendenceByUser, shop_Id (0 or less: the user's shops), cate_Id (usertype is
	 * not used): Columns emp_id, Employee, emp_code, Position and the days of this week; a row per
	 * employee of those shops that carry the division, each day "first IN-last OUT" there (null: none).
	 */
	static Reply attendanceByUser(DataStore store, Request r) throws Exception {
		if (!"AttendenceByUser".equalsIgnoreCase(r.param("KEY_FUNCTION")))
			return Reply.error(400, "Unknown KEY_FUNCTION");
		int shopId = r.intParam("shop_Id", -1), cateId = r.intParam("cate_Id", -1);
		Set<Integer> shops = new LinkedHashSet<Integer>();
		for (JSONObject shop : store.shopsOf(r.user)) {
			if ((shopId <= 0 || shop.getInt("shop_Id") == shopId) && shop.getJSONObject("categories").has(String.valueOf(cateId)))
				shops.add(shop.getInt("shop_Id"));
		}
		LocalDate sunday = START.with(WEEK.dayOfWeek(), 1);
		JSONArray columns = new JSONArray().put("emp_id").put("Employee").put("emp_code").put("Position");
		for (int d = 0; d < 7; d++)
			columns.put(sunday.plusDays(d).format(DateTimeFormatter.ofPattern("EEE dd/MM", Locale.US)));
		JSONArray data = new JSONArray();
		for (JSONObject e : ManagerHandlers.staff(store, shops)) {
			JSONObject row = DataStore.pick(e, "emp_id", "emp_code");
			row.put("Employee", e.getString("emp_name")).put("Position", e.getString("emp_position"));
			for (int d = 0; d < 7; d++) {
				String in = null, out = null;
				for (JSONObject a : store.rows("attendance")) {
					JSONObject shop = shopOf(store, a);
					LocalDateTime time = ManagerHandlers.checkTime(a);
					if (shop == null || !shops.contains(shop.getInt("shop_Id")) || !e.getString("username").equalsIgnoreCase(a.optString("emp_mobile"))
							|| !time.toLocalDate().equals(sunday.plusDays(d)))
						continue;
					String hhmm = time.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm"));
					if (a.optInt("type") == 0 && (in == null || hhmm.compareTo(in) < 0))
						in = hhmm;
					if (a.optInt("type") != 0 && (out == null || hhmm.compareTo(out) > 0))
						out = hhmm;
				}
				row.put(columns.getString(4 + d), in == null && out == null ? JSONObject.NULL : (in == null ? "" : in) + "-" + (out == null ? "" : out));
			}
			data.put(row);
		}
		return Reply.json(table(columns, data));
	}

	static JSONObject table(JSONArray columns, JSONArray data) throws Exception {
		return new JSONObject().put("Columns", columns).put("Data", data);
	}

	/** The sell-out rows of the shop in the division, from..to inclusive. */
	static List<JSONObject> sales(DataStore store, int shopId, int cateId, LocalDate from, LocalDate to) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject sale : store.rows("sellout")) {
			LocalDate day = ManagerHandlers.day(sale);
			if (sale.getInt("shop_Id") == shopId && sale.getInt("cate_Id") == cateId && !day.isBefore(from) && !day.isAfter(to))
				found.add(sale);
		}
		return found;
	}

	/** Quantity per week name, in week order, of the weeks with sales. */
	static Map<String, Integer> unitsByWeek(DataStore store, int shopId, int cateId, LocalDate from, LocalDate to) throws Exception {
		Map<String, Integer> units = new TreeMap<String, Integer>();
		for (JSONObject sale : sales(store, shopId, cateId, from, to))
			units.merge(week(ManagerHandlers.day(sale)), sale.getInt("quantity"), Integer::sum);
		return units;
	}

	/** The names of the weeks from the one holding from to the one holding to. */
	static List<String> weeks(LocalDate from, LocalDate to) {
		List<String> weeks = new ArrayList<String>();
		for (LocalDate d = from.with(WEEK.dayOfWeek(), 1); !d.isAfter(to); d = d.plusWeeks(1))
			weeks.add(week(d));
		return weeks;
	}

	static String week(LocalDate date) {
		return String.format(Locale.ROOT, "%d-W%02d", date.get(WEEK.weekBasedYear()), date.get(WEEK.weekOfWeekBasedYear()));
	}

	static LocalDate day(String ddMMyyyy) {
		return LocalDate.parse(ddMMyyyy.trim(), DataStore.DAY);
	}

	/** The shop a check-in names, by shop_code or else by shop_Id. */
	static JSONObject shopOf(DataStore store, JSONObject row) {
		JSONObject shop = store.find("shops", "shop_code", row.opt("shop_code"));
		return shop != null ? shop : store.find("shops", "shop_Id", row.opt("shop_Id"));
	}

	static Set<Integer> shopIds(List<JSONObject> shops) throws Exception {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (JSONObject shop : shops)
			ids.add(shop.getInt("shop_Id"));
		return ids;
	}
}
