// Stand-in for the company's server: the managers' reports (attendance against plan, working plans, the shop panel, sell-out and dashboards).
package stubserver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Reports over the signed-in user's shops and divisions, computed from the seed's employees,
 * working_plans, attendance (check-ins, type 0 IN and 1 OUT, also those the app uploads),
 * sellout, sellout_targets, shelfshare and shop_grades. Sell-out and shelf-share rows carry a day
 * offset ("days") from the day the server started.
 */
class ManagerHandlers {
	/** The app's weeks (java.util.Calendar of the US locale): Sunday first, week 1 holds 1 January. */
	static final WeekFields WEEKS = WeekFields.SUNDAY_START;
	static final DateTimeFormatter CHECK = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	/** Check-in times as the upload (dd/MM/yyyy) and the map screen (yyyy/MM/dd) send them. */
	static final DateTimeFormatter[] CHECK_FORMATS = { CHECK, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss") };
	static final String MEDIA = "https://media.example";
	static final LocalDate START = LocalDate.now();

	static void register(StubServer server) {
		final DataStore store = server.store;
		try {
			for (JSONObject a : store.rows("attendance")) {
				if (a.has("days") && !a.has("date_check"))
					a.put("date_check", day(a).atTime(LocalTime.parse(a.getString("time"))).format(CHECK));
			}
			for (JSONObject e : store.rows("employees"))
				store.putImage(avatarPath(e), DataStore.placeholder(avatarPath(e)));
		} catch (Exception e) {
			throw new IllegalStateException("seed.json: " + e.getMessage(), e);
		}
		server.route("/VipAttendace.ashx", r -> attendance(store, r));
		server.route("/EmployeeWorkingPlan.ashx", r -> workingPlan(store, r));
		server.route("/EmployeeAvatar.ashx", r -> avatar(store, r));
		server.route("/ContactList.ashx", r -> contacts(store, r));
		server.route("/ShopProfile.ashx", r -> profile(store, r));
		server.route("/DisplayByShop.ashx", r -> displays(store, r));
		server.route("/MessagesSelloutWeekly.ashx", r -> weeklyByShop(store, r));
		server.route("/DashboardSalesFundamentals.ashx", r -> fundamentals(store, r));
		server.route("/Dashboard.ashx", r -> ftv(store, r));
		server.route("/MessagesSelloutReport.ashx", r -> monthly(store, r));
		server.route("/MessagesSelloutWeeklyNationwide.ashx", r -> nationwide(store, r));
		// Every query parameter is ignored and the same placeholder PNG always comes back, unlike
		// the Google Static Maps API, which draws the map that its center, zoom, size and markers
		// parameters ask for.
		server.route("/maps/api/staticmap", r -> new Reply(200, "image/png", DataStore.placeholder("staticmap.png")));
	}

	static String avatarPath(JSONObject emp) throws Exception {
		return "/images/emp_images/" + emp.getString("image_name");
	}

	// ---- weeks, days, numbers

	/** The Sunday of week key "yyyy" + week (padded or not, e.g. "20245" or "202405"). */
	static LocalDate weekStart(String key) {
		return weekStart(Integer.parseInt(key.substring(0, 4)), Integer.parseInt(key.substring(4)));
	}

	static LocalDate weekStart(int year, int week) {
		return LocalDate.of(year, 6, 1).with(WEEKS.weekBasedYear(), year).with(WEEKS.weekOfWeekBasedYear(), week).with(WEEKS.dayOfWeek(), 1);
	}

	/** The week key "yyyyww" of a day. */
	static String weekKey(LocalDate day) {
		return String.format("%d%02d", day.get(WEEKS.weekBasedYear()), day.get(WEEKS.weekOfWeekBasedYear()));
	}

	/** The day of a seed row with a day offset. */
	static LocalDate day(JSONObject row) {
		return START.plusDays(row.optInt("days"));
	}

	static boolean inWeek(LocalDate day, LocalDate sunday) {
		return !day.isBefore(sunday) && day.isBefore(sunday.plusDays(7));
	}

	static String number(double value) {
		return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	static String percent(double part, double whole) {
		return whole > 0 ? Math.round(part * 100 / whole) + "%" : "";
	}

	static String dayName(LocalDate day) {
		return day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
	}

	static LocalDateTime checkTime(JSONObject check) {
		for (DateTimeFormatter f : CHECK_FORMATS) {
			try {
				return LocalDateTime.parse(check.optString("date_check"), f);
			} catch (Exception e) {
				// next format
			}
		}
		return null;
	}

	// ---- shops, divisions, employees

	/** The user's shops, only the one named by shop_code or shop_Id when either is sent. */
	static List<JSONObject> shops(DataStore store, Request r) throws Exception {
		String code = r.param("shop_code");
		int id = r.intParam("shop_Id", 0);
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : store.shopsOf(r.user)) {
			if ((code == null || code.isEmpty() || code.equalsIgnoreCase(shop.getString("shop_code"))) && (id <= 0 || id == shop.getInt("shop_Id")))
				shops.add(shop);
		}
		return shops;
	}

	/** cate_id when it is one of the user's divisions, all of them when none (or the spinner's invalid id) is sent. */
	static Set<Integer> divisions(DataStore store, Request r) throws Exception {
		Set<Integer> all = store.divisionsOf(r.user);
		long cate;
		try {
			cate = Long.parseLong(r.param("cate_id").trim());
		} catch (Exception e) {
			cate = 0;
		}
		if (cate <= 0)
			return all;
		Set<Integer> one = new LinkedHashSet<Integer>();
		if (all.contains((int) cate))
			one.add((int) cate);
		return one;
	}

	static boolean carries(JSONObject shop, Set<Integer> cates) throws Exception {
		for (int cate : cates) {
			if (shop.getJSONObject("categories").has(String.valueOf(cate)))
				return true;
		}
		return false;
	}

	/** The employees whose home shop is one of the shops or who are planned at one of them. */
	static List<JSONObject> staff(DataStore store, List<JSONObject> shops) throws Exception {
		Set<Integer> ids = new TreeSet<Integer>();
		for (JSONObject shop : shops)
			ids.add(shop.getInt("shop_Id"));
		return staff(store, ids);
	}

	static List<JSONObject> staff(DataStore store, Set<Integer> ids) throws Exception {
		List<JSONObject> staff = new ArrayList<JSONObject>();
		for (JSONObject emp : store.rows("employees")) {
			boolean planned = ids.contains(emp.getInt("shop_Id"));
			for (JSONObject plan : store.rows("working_plans"))
				planned |= plan.getInt("emp_id") == emp.getInt("emp_id") && ids.contains(plan.getInt("shop_Id"));
			if (planned)
				staff.add(emp);
		}
		return staff;
	}

	static String shopCode(DataStore store, Object shopId) throws Exception {
		JSONObject shop = store.find("shops", "shop_Id", shopId);
		return shop == null ? "" : shop.getString("shop_code");
	}

	static int promoters(DataStore store, JSONObject shop) throws Exception {
		int count = 0;
		for (JSONObject emp : store.rows("employees"))
			if (emp.getInt("shop_Id") == shop.getInt("shop_Id") && "PS".equals(emp.getString("emp_position")))
				count++;
		return count;
	}

	static String grade(DataStore store, JSONObject shop, Set<Integer> cates) throws Exception {
		for (JSONObject g : store.rows("shop_grades"))
			if (g.getInt("shop_Id") == shop.getInt("shop_Id") && cates.contains(g.getInt("cate_Id")))
				return g.getString("grade");
		return "";
	}

	/** The sum of a sell-out field over the shop's rows of the divisions on the days kept. */
	static double sum(DataStore store, JSONObject shop, Set<Integer> cates, String field, Predicate<JSONObject> keep) throws Exception {
		double total = 0;
		for (JSONObject s : store.rows("sellout"))
			if (s.getInt("shop_Id") == shop.getInt("shop_Id") && cates.contains(s.getInt("cate_Id")) && keep.test(s))
				total += s.getDouble(field);
		return total;
	}

	static double weeklyTarget(DataStore store, JSONObject shop, Set<Integer> cates) throws Exception {
		double total = 0;
		for (JSONObject t : store.rows("sellout_targets"))
			if (t.getInt("shop_Id") == shop.getInt("shop_Id") && cates.contains(t.getInt("cate_Id")))
				total += t.getDouble("value");
		return total;
	}

	// ---- attendance against plan, working plans, contacts

	/**
	 * One employee's week: W_k the shops planned on day k, T_k the first IN and last OUT of that
	 * day ("08:02-17:30"), shop_morning and shop_afternoon the shops checked before and after noon
	 * on the last day with check-ins.
	 */
	static JSONObject week(DataStore store, JSONObject emp, LocalDate[] days, int weekKey) throws Exception {
		JSONObject row = DataStore.pick(emp, "emp_id", "emp_name", "emp_mobile", "emp_code", "sex", "image_name");
		JSONObject home = store.find("shops", "shop_Id", emp.get("shop_Id"));
		row.put("_id", emp.getInt("emp_id"));
		row.put("shop_id", home.getInt("shop_Id"));
		row.put("shop_code", home.getString("shop_code"));
		row.put("shop_name", home.getString("shop_short_name"));
		row.put("year", weekKey);
		int working = 0;
		LocalDate lastChecked = null;
		row.put("shop_morning", "");
		row.put("shop_afternoon", "");
		for (int k = 1; k <= 7; k++) {
			LocalDate day = days[k - 1];
			List<String> planned = new ArrayList<String>();
			for (JSONObject plan : store.rows("working_plans"))
				if (plan.getInt("emp_id") == emp.getInt("emp_id") && plan.getString("day").equals(dayName(day)))
					planned.add(shopCode(store, plan.get("shop_Id")));
			working += planned.isEmpty() ? 0 : 1;
			row.put("W_" + k, String.join("/", planned));

			String in = "", out = "", morning = "", afternoon = "";
			for (JSONObject check : store.rows("attendance")) {
				LocalDateTime time = checkTime(check);
				if (time == null || !time.toLocalDate().equals(day) || !emp.getString("username").equalsIgnoreCase(check.optString("emp_mobile")))
					continue;
				String hhmm = time.toLocalTime().toString().substring(0, 5);
				if (check.getInt("type") == 0 && (in.isEmpty() || hhmm.compareTo(in) < 0))
					in = hhmm;
				if (check.getInt("type") == 1 && hhmm.compareTo(out) > 0)
					out = hhmm;
				if (time.getHour() < 12 && morning.isEmpty())
					morning = check.getString("shop_code");
				if (time.getHour() >= 12)
					afternoon = check.getString("shop_code");
			}
			row.put("T_" + k, in.isEmpty() && out.isEmpty() ? "" : in + "-" + out);
			if (!(morning + afternoon).isEmpty() && (lastChecked == null || day.isAfter(lastChecked))) {
				lastChecked = day;
				row.put("shop_morning", morning);
				row.put("shop_afternoon", afternoon);
			}
		}
		row.put("emp_working_day", String.valueOf(working));
		return row;
	}

	/** WeekOfYear ("yyyy" + week), EmployeeType (0 PS, 1 RS): the staff of the user's shops, day k = Monday..Sunday. */
	static Reply attendance(DataStore store, Request r) throws Exception {
		String key = r.param("WeekOfYear");
		LocalDate sunday = weekStart(key);
		LocalDate[] days = new LocalDate[7];
		for (int k = 1; k <= 7; k++)
			days[k - 1] = sunday.plusDays(k % 7);
		int type = r.intParam("EmployeeType", -1);
		Set<Integer> shopIds = new TreeSet<Integer>();
		for (JSONObject shop : store.shopsOf(r.user))
			shopIds.add(shop.getInt("shop_Id"));
		JSONArray reply = new JSONArray();
		for (JSONObject emp : store.rows("employees")) {
			if (shopIds.contains(emp.getInt("shop_Id")) && (type < 0 || emp.getString("emp_position").equals(type == 0 ? "PS" : "RS")))
				reply.put(week(store, emp, days, Integer.parseInt(key)));
		}
		return Reply.json(reply);
	}

	/** shop_code/shop_Id, weekOfYear ("yyyy" + week, this week when absent): the shop's staff, day k = Sunday..Saturday. */
	static Reply workingPlan(DataStore store, Request r) throws Exception {
		String key = r.param("weekOfYear") == null ? weekKey(LocalDate.now()) : r.param("weekOfYear");
		LocalDate sunday = weekStart(key);
		LocalDate[] days = new LocalDate[7];
		for (int k = 1; k <= 7; k++)
			days[k - 1] = sunday.plusDays(k - 1);
		JSONArray reply = new JSONArray();
		List<JSONObject> shops = shops(store, r);
		for (JSONObject emp : shops.isEmpty() ? new ArrayList<JSONObject>() : staff(store, shops))
			reply.put(week(store, emp, days, Integer.parseInt(key)));
		return Reply.json(reply);
	}

	/** emp_id: the employee's picture. */
	static Reply avatar(DataStore store, Request r) throws Exception {
		JSONObject emp = store.find("employees", "emp_id", r.param("emp_id"));
		return emp == null ? Reply.error(404, "No employee " + r.param("emp_id")) : new Reply(200, "image/jpeg", store.image(avatarPath(emp)));
	}

	/** shop_code/shop_Id: the shop's staff with their hours there by weekday (Sun..Sat), empty on days elsewhere. */
	static Reply contacts(DataStore store, Request r) throws Exception {
		List<JSONObject> shops = shops(store, r);
		JSONArray reply = new JSONArray();
		for (JSONObject emp : shops.isEmpty() ? new ArrayList<JSONObject>() : staff(store, shops)) {
			JSONObject row = DataStore.pick(emp, "emp_name", "emp_position", "emp_mobile", "image_name");
			for (DayOfWeek d : DayOfWeek.values())
				row.put(d.getDisplayName(TextStyle.SHORT, Locale.US), "");
			for (JSONObject plan : store.rows("working_plans"))
				if (plan.getInt("emp_id") == emp.getInt("emp_id") && plan.getInt("shop_Id") == shops.get(0).getInt("shop_Id"))
					row.put(plan.getString("day"), plan.getString("from") + "-" + plan.getString("to"));
			reply.put(row);
		}
		return Reply.json(reply);
	}

	// ---- the shop panel

	/**
	 * shop_code/shop_Id: Table the labels (keys with a 4-character sort prefix), Table1 the values,
	 * Table2 the grade per division.
	 */
	static Reply profile(DataStore store, Request r) throws Exception {
		List<JSONObject> shops = shops(store, r);
		JSONObject reply = new JSONObject();
		JSONArray labels = new JSONArray(), values = new JSONArray(), grades = new JSONArray();
		if (!shops.isEmpty()) {
			JSONObject shop = shops.get(0);
			String[][] fields = { { "shop_code", "Shop code" }, { "shop_short_name", "Shop name" }, { "shop_address", "Address" },
					{ "district_name", "District" }, { "location_name", "Location" }, { "region_name", "Region" }, { "channel_name", "Channel" },
					{ "shop_contact", "Contact" }, { "shop_contact_mobile", "Mobile" }, { "grade", "Grade" } };
			JSONObject label = new JSONObject();
			for (int i = 0; i < fields.length; i++)
				label.put(String.format("%04d", i + 1) + fields[i][0], fields[i][1]);
			labels.put(label);
			JSONObject value = DataStore.pick(shop, "shop_code", "shop_short_name", "shop_address", "district_name", "location_name", "channel_name",
					"shop_contact", "shop_contact_mobile", "shop_latitude", "shop_longitude");
			value.put("region_name", store.find("regions", "region_Id", shop.get("region_Id")).getString("region_name"));
			values.put(value);
			for (JSONObject g : store.rows("shop_grades")) {
				if (g.getInt("shop_Id") != shop.getInt("shop_Id"))
					continue;
				JSONObject grade = new JSONObject();
				grade.put("cate_name", store.find("categories", "cate_Id", g.get("cate_Id")).getString("cate_name"));
				grade.put("shop_date_grade", g.getString("grade") + " (" + day(g).format(DataStore.DAY) + ")");
				grades.put(grade);
			}
		}
		reply.put("Table", labels);
		reply.put("Table1", values);
		reply.put("Table2", grades);
		return Reply.json(reply);
	}

	/** shop_code/shop_Id: the shop's display photos (overviews of type 1) of the user's divisions, by division. */
	static Reply displays(DataStore store, Request r) throws Exception {
		List<JSONObject> shops = shops(store, r);
		Set<Integer> cates = store.divisionsOf(r.user);
		JSONArray reply = new JSONArray();
		for (JSONObject cate : store.rows("categories")) {
			for (JSONObject o : store.rows("overviews")) {
				if (shops.isEmpty() || o.getInt("shop_Id") != shops.get(0).getInt("shop_Id") || o.getInt("over_type") != 1
						|| o.getInt("cate_Id") != cate.getInt("cate_Id") || !cates.contains(o.getInt("cate_Id")))
					continue;
				JSONObject row = DataStore.pick(o, "shop_overview_id", "note", "over_transaction");
				row.put("cate_name", cate.getString("cate_name"));
				String image = o.getString("over_image");
				row.put("over_image", image.startsWith("http") ? image : MEDIA + image);
				reply.put(row);
			}
		}
		return Reply.json(reply);
	}

	/**
	 * shop_code/shop_Id, cate_id: units sold per model in the last eight weeks (columns
	 * "yyyyww-Www"), then a Total row.
	 */
	static Reply weeklyByShop(DataStore store, Request r) throws Exception {
		List<JSONObject> shops = shops(store, r);
		Set<Integer> cates = divisions(store, r);
		JSONArray reply = new JSONArray();
		if (shops.isEmpty())
			return Reply.json(reply);
		JSONObject shop = shops.get(0);
		LocalDate first = weekStart(weekKey(LocalDate.now())).minusWeeks(7);
		Map<String, JSONObject> models = new LinkedHashMap<String, JSONObject>();
		JSONObject total = new JSONObject();
		total.put("Product Model", "Total");
		for (JSONObject s : store.rows("sellout")) {
			if (s.getInt("shop_Id") != shop.getInt("shop_Id") || !cates.contains(s.getInt("cate_Id")) || day(s).isBefore(first))
				continue;
			if (!models.containsKey(s.getString("model"))) {
				JSONObject row = new JSONObject();
				row.put("Shop Name", shop.getString("shop_short_name"));
				row.put("Product Model", s.getString("model"));
				models.put(s.getString("model"), row);
			}
			String week = weekKey(day(s));
			String column = week + "-W" + week.substring(4);
			for (JSONObject row : new JSONObject[] { models.get(s.getString("model")), total }) {
				row.put(column, row.optInt(column) + s.getInt("quantity"));
				row.put("Grand Total", row.optInt("Grand Total") + s.getInt("quantity"));
			}
		}
		for (JSONObject row : models.values())
			reply.put(row);
		if (!models.isEmpty())
			reply.put(total);
		return Reply.json(reply);
	}

	// ---- dashboards

	/**
	 * year, endWeek, cate_id: per shop of the division (grouped by region as "Site Group") the
	 * sell-out value of the four weeks to endWeek ("Week ww"), their average (Weekly Run-Rate) and
	 * the weekly target (Target Run-rate).
	 */
	static Reply fundamentals(DataStore store, Request r) throws Exception {
		Set<Integer> cates = divisions(store, r);
		LocalDate end = weekStart(r.intParam("year", LocalDate.now().getYear()), r.intParam("endWeek", 1));
		JSONArray reply = new JSONArray();
		for (JSONObject region : store.rows("regions")) {
			for (JSONObject shop : store.shopsOf(r.user)) {
				if (shop.getInt("region_Id") != region.getInt("region_Id") || !carries(shop, cates))
					continue;
				JSONObject row = new JSONObject();
				row.put("Site Group", region.getString("region_name"));
				row.put("SiteId", shop.getInt("shop_Id"));
				row.put("Site code", shop.getString("shop_code"));
				row.put("Site Name", shop.getString("shop_short_name"));
				row.put("Site Grade", grade(store, shop, cates));
				row.put("Promoter", String.valueOf(promoters(store, shop)));
				double all = 0;
				for (int w = 3; w >= 0; w--) {
					LocalDate sunday = end.minusWeeks(w);
					double value = sum(store, shop, cates, "value", s -> inWeek(day(s), sunday));
					row.put("Week " + weekKey(sunday).substring(4), number(value));
					all += value;
				}
				row.put("Weekly Run-Rate", number(all / 4));
				row.put("Target Run-rate", number(weeklyTarget(store, shop, cates)));
				reply.put(row);
			}
		}
		return Reply.json(reply);
	}

	/**
	 * FUNCTION FTVSELLOUT (units sold) or FTVSHELFSHARE (share of the units on display), from_week
	 * to to_week ("yyyyww"), cate_id, shop_code: per shop one SAMSUNG_yyyyww and SONY_yyyyww column a
	 * week, then a Total row (Site code "Total").
	 */
	static Reply ftv(DataStore store, Request r) throws Exception {
		boolean sellout = "FTVSELLOUT".equalsIgnoreCase(r.param("FUNCTION"));
		if (!sellout && !"FTVSHELFSHARE".equalsIgnoreCase(r.param("FUNCTION")))
			return Reply.error(400, "Unknown FUNCTION");
		Set<Integer> cates = divisions(store, r);
		List<LocalDate> weeks = new ArrayList<LocalDate>();
		for (LocalDate w = weekStart(r.param("from_week")); !w.isAfter(weekStart(r.param("to_week"))); w = w.plusWeeks(1))
			weeks.add(w);
		String[] brands = { "SAMSUNG", "SONY" };
		String table = sellout ? "sellout" : "shelfshare", field = sellout ? "quantity" : "units";
		JSONArray reply = new JSONArray();
		JSONObject total = new JSONObject();
		total.put("Site code", "Total");
		Map<String, double[]> totals = new LinkedHashMap<String, double[]>();
		for (JSONObject shop : shops(store, r)) {
			if (!carries(shop, cates))
				continue;
			JSONObject row = new JSONObject();
			row.put("Site code", shop.getString("shop_code"));
			row.put("Site Name", shop.getString("shop_short_name"));
			row.put("Site Grade", grade(store, shop, cates));
			row.put("Promoter", String.valueOf(promoters(store, shop)));
			for (LocalDate week : weeks) {
				double[] units = new double[brands.length + 1];
				for (JSONObject s : store.rows(table)) {
					if (s.getInt("shop_Id") != shop.getInt("shop_Id") || !cates.contains(s.getInt("cate_Id")) || !inWeek(day(s), week))
						continue;
					for (int b = 0; b < brands.length; b++)
						units[b] += brands[b].equalsIgnoreCase(s.getString("brand")) ? s.getDouble(field) : 0;
					units[brands.length] += s.getDouble(field);
				}
				for (int b = 0; b < brands.length; b++) {
					String column = brands[b] + "_" + weekKey(week);
					row.put(column, sellout ? number(units[b]) : percent(units[b], units[brands.length]));
					double[] sums = totals.computeIfAbsent(column, c -> new double[2]);
					sums[0] += units[b];
					sums[1] += units[brands.length];
				}
			}
			reply.put(row);
		}
		for (Map.Entry<String, double[]> e : totals.entrySet())
			total.put(e.getKey(), sellout ? number(e.getValue()[0]) : percent(e.getValue()[0], e.getValue()[1]));
		if (reply.length() > 0)
			reply.put(total);
		return Reply.json(reply);
	}

	// ---- sell-out by values

	/**
	 * One report row over some shops: Actual (sell-out value on the days kept), Target, Percent,
	 * Promoter (promoters at those shops) and the value of each model.
	 */
	static JSONObject byValues(DataStore store, String region, String code, String name, List<JSONObject> shops, Set<Integer> cates,
			Predicate<JSONObject> keep, Set<String> models, double weeks) throws Exception {
		JSONObject row = new JSONObject();
		row.put("Region", region);
		row.put("Shop Code", code);
		row.put("Shop Name", name);
		double actual = 0, target = 0;
		int promoters = 0;
		for (String model : models) {
			double value = 0;
			for (JSONObject shop : shops)
				value += sum(store, shop, cates, "value", s -> keep.test(s) && model.equals(s.optString("model")));
			row.put(model, number(value));
			actual += value;
		}
		for (JSONObject shop : shops) {
			target += weeklyTarget(store, shop, cates) * weeks;
			promoters += promoters(store, shop);
		}
		row.put("Actual", number(actual));
		row.put("Target", number(target));
		row.put("Percent", percent(actual, target));
		row.put("Promoter", String.valueOf(promoters));
		return row;
	}

	static Set<String> models(DataStore store, Set<Integer> cates, Predicate<JSONObject> keep) throws Exception {
		Set<String> models = new TreeSet<String>();
		for (JSONObject s : store.rows("sellout"))
			if (cates.contains(s.getInt("cate_Id")) && keep.test(s))
				models.add(s.getString("model"));
		return models;
	}

	/**
	 * year, month, cate_id, shop_code, weekOfYear: per shop the month's sell-out by values
	 * (four weekly targets); with weekOfYear ("yyyy" + week) only the days up to that week count.
	 */
	static Reply monthly(DataStore store, Request r) throws Exception {
		Set<Integer> cates = divisions(store, r);
		int year = r.intParam("year", 0), month = r.intParam("month", 0);
		LocalDate until = r.param("weekOfYear") == null ? LocalDate.MAX : weekStart(r.param("weekOfYear")).plusDays(7);
		Predicate<JSONObject> keep = s -> {
			LocalDate d = day(s);
			return d.getYear() == year && d.getMonthValue() == month && d.isBefore(until);
		};
		Set<String> models = models(store, cates, keep);
		JSONArray reply = new JSONArray();
		for (JSONObject shop : shops(store, r)) {
			if (!carries(shop, cates))
				continue;
			String region = store.find("regions", "region_Id", shop.get("region_Id")).getString("region_name");
			List<JSONObject> one = new ArrayList<JSONObject>();
			one.add(shop);
			reply.put(byValues(store, region, shop.getString("shop_code"), shop.getString("shop_short_name"), one, cates, keep, models, 4));
		}
		return Reply.json(reply);
	}

	/** year, week, cate_id: per region the week's sell-out by values. */
	static Reply nationwide(DataStore store, Request r) throws Exception {
		Set<Integer> cates = divisions(store, r);
		LocalDate sunday = weekStart(r.intParam("year", 0), r.intParam("week", 0));
		Predicate<JSONObject> keep = s -> inWeek(day(s), sunday);
		Set<String> models = models(store, cates, keep);
		JSONArray reply = new JSONArray();
		for (JSONObject region : store.rows("regions")) {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject shop : store.shopsOf(r.user))
				if (shop.getInt("region_Id") == region.getInt("region_Id") && carries(shop, cates))
					shops.add(shop);
			if (!shops.isEmpty())
				reply.put(byValues(store, region.getString("region_name"), String.valueOf(region.getInt("region_Id")), region.getString("region_name"),
						shops, cates, keep, models, 1));
		}
		return Reply.json(reply);
	}
}
