// Stand-in for the company's server: its data, the seed (seed.json) plus what the app stored since start, kept in memory.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One list of rows per top-level array of the seed ("users", "shops", ...). Day offsets of the
 * seed (*_days, days) become dates relative to the day the server started.
 */
public class DataStore {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** access_token -> user_id */
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** lower-case path -> image bytes; null until the placeholder of a known path is drawn. */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	static DataStore load() {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			return new DataStore(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("seed.json: " + e.getMessage(), e);
		}
	}

	DataStore(JSONObject seed) throws JSONException {
		for (Iterator<String> keys = seed.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONArray rows = seed.optJSONArray(key);
			if (rows == null)
				continue;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < rows.length(); i++)
				list.add(rows.getJSONObject(i));
			tables.put(key, list);
		}
		LocalDate today = LocalDate.now();
		for (JSONObject p : rows("promotions")) {
			p.put("promotion_from", dayNumber(today.plusDays(p.getInt("from_days"))));
			p.put("promotion_to", dayNumber(today.plusDays(p.getInt("to_days"))));
			p.put("promotion_createddate", today.plusDays(p.getInt("created_days")).format(DAY));
		}
		for (JSONObject o : rows("overviews")) {
			JSONObject shop = find("shops", "shop_Id", o.get("shop_Id"));
			o.put("shop_name", shop.getString("shop_short_name"));
			o.put("over_shopcode", shop.getString("shop_code"));
			o.put("over_transaction", today.plusDays(o.getInt("days")).format(DAY));
			images.put(o.getString("over_image").toLowerCase(Locale.ROOT), null);
		}
	}

	/** A copy of the table's rows (empty for an unknown table); the rows themselves are shared. */
	synchronized List<JSONObject> rows(String table) {
		List<JSONObject> rows = tables.get(table);
		return rows == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(rows);
	}

	synchronized void add(String table, JSONObject row) {
		if (!tables.containsKey(table))
			tables.put(table, new ArrayList<JSONObject>());
		tables.get(table).add(row);
	}

	/** The first row whose key equals value, compared as text ignoring case; null if none. */
	JSONObject find(String table, String key, Object value) {
		if (value == null)
			return null;
		for (JSONObject row : rows(table)) {
			if (!row.isNull(key) && row.optString(key).equalsIgnoreCase(String.valueOf(value)))
				return row;
		}
		return null;
	}

	synchronized String signIn(JSONObject user) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user.getInt("user_id"));
		return token;
	}

	synchronized JSONObject userByToken(String token) {
		Integer userId = token == null ? null : tokens.get(token.trim());
		return userId == null ? null : find("users", "user_id", userId);
	}

	/** The shops assigned to the user; every shop when anonymous. */
	List<JSONObject> shopsOf(JSONObject user) throws JSONException {
		if (user == null)
			return rows("shops");
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (int id : ids(user.getJSONArray("shops"))) {
			JSONObject shop = find("shops", "shop_Id", id);
			if (shop != null)
				shops.add(shop);
		}
		return shops;
	}

	/** The user's divisions (category ids); every category when anonymous. */
	Set<Integer> divisionsOf(JSONObject user) throws JSONException {
		if (user != null)
			return ids(user.getJSONArray("divisions"));
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (JSONObject cate : rows("categories"))
			ids.add(cate.getInt("cate_Id"));
		return ids;
	}

	/** The image stored at path, a placeholder for a known path without bytes, null if unknown. */
	synchronized byte[] image(String path) throws IOException {
		String key = path.toLowerCase(Locale.ROOT);
		if (!images.containsKey(key))
			return null;
		if (images.get(key) == null)
			images.put(key, placeholder(key));
		return images.get(key);
	}

	synchronized void putImage(String path, byte[] data) {
		images.put(path.toLowerCase(Locale.ROOT), data);
	}

	/** A small solid-colour picture, PNG or JPEG after the path's extension; the colour follows the path. */
	static byte[] placeholder(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	static Set<Integer> ids(JSONArray array) throws JSONException {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (int i = 0; i < array.length(); i++)
			ids.add(array.getInt(i));
		return ids;
	}

	/** A new object with the given keys of row (absent keys are left out). */
	static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			if (row.has(key))
				out.put(key, row.get(key));
		}
		return out;
	}

	/** The date as the number yyyyMMdd. */
	static int dayNumber(LocalDate date) {
		return Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));
	}
}
