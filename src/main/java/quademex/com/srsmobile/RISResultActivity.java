/*
 * Lists the shops that have RIS results for the signed-in user and a category, taken from
 * SurveyResultController, and opens RIS for a tapped shop. The category comes from the cate_id
 * extra. A value of -1 instead fills a spinner with the user's categories and defaults to the
 * first, and each spinner pick reloads the list through getdata and setAdapter. The Intent it
 * builds has no is_server extra, so RIS opens in local mode.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopRISListAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.controller.SurveyResultController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.Category;
import quademex.com.entities.ShopInfo;
import quademex.com.libraries.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

public class RISResultActivity extends SRSFragmentActivity {
	private SurveyResultController controller = null;
	private CategoryController CateController;
	ArrayList<ShopInfo> _arrShop = new ArrayList<ShopInfo>();
	private ShopRISListAdapter adapter;

	private Bundle bundle;

	private int User_Id = -1;

	private Spinner spnCate;
	private int Cate_ID = 0;

	private Utility.SpinAdapter spinadapter;

	// user layout view
	ListView lst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risresult);

		controller = new SurveyResultController(this);

		// List initialize
		lst = (ListView) findViewById(R.id.list_ris_result);

		spnCate = (Spinner) findViewById(R.id.spnDivision);
		CateController = new CategoryController(this);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		User_Id = Session.getShared().getInt("user_id", -1);
		// A missing cate_id gives 0, which hides the spinner like any fixed id; if the extras
		// bundle itself is null the exception is swallowed and Cate_ID stays 0.
		try {
			Cate_ID = data.getInt("cate_id");
			if (Cate_ID == -1)
				loadCategory();
			else
				spnCate.setVisibility(View.GONE);
		} catch (Exception ex) {

		}

		getdata();
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RISResultActivity.this, RIS.class);
				long shopId = _arrShop.get(position).getShop_Id();
				String shopcode = _arrShop.get(position).getShop_code();
				Boolean lock = _arrShop.get(position).isLoged();
				String date_check = _arrShop.get(position).getDatecheck();
				intent.putExtra("cate_id", Cate_ID);
				// The long shop id is turned into a string and parsed back to int, so 42L gives
				// 42; a value outside int range throws NumberFormatException.
				intent.putExtra("shop_Id", Integer.parseInt(String.valueOf(shopId)));
				intent.putExtra("shop_code", shopcode);
				intent.putExtra("date_check", date_check);
				intent.putExtra("lock", lock);
				intent.putExtra("type", "RIS");
				startActivity(intent);
				
			}
		});

		spnCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				Utility.SpinderSource source = spinadapter
						.getItem(pos);
				// Spinner ids are the cate_Id values stored as strings by loadCategory, so the
				// parse recovers them.
				Cate_ID = Integer.parseInt(source.get_id());
				getdata();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	public void getdata() {
		setAdapter(Cate_ID, User_Id,"RIS");
	}

	private void loadCategory() {
		ArrayList<Category> list = CateController.ByUser(User_Id);
		// With no categories Cate_ID stays -1 and the spinner gets no adapter.
		if (list != null && list.size() > 0) {
			// The first category is the default.
			Cate_ID = list.get(0).cate_Id;
			Utility.SpinderSource source[] = new Utility.SpinderSource[list
					.size()];
			for (int i = 0; i < list.size(); i++) {
				source[i] = new Utility().getSpinderSource();
				source[i].set_id(String.valueOf(list.get(i).cate_Id));
				source[i].set_name(list.get(i).cate_name);
			}
			spinadapter = new Utility().getSpinAdapter(
					RISResultActivity.this, R.layout.spinder_item, source);
			spnCate.setAdapter(spinadapter);
		}
	}

	public void setAdapter(int cateId, int userId, String type) {
		_arrShop = controller.getshopResult(userId, cateId, type);
		// The adapter gets the Cate_ID field and mode 0, where RISShopServerActivity passes 1 for
		// server rows.
		adapter = new ShopRISListAdapter(this, Cate_ID, 0, R.layout.listview_ris, _arrShop);
		lst.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.risresult, menu);
		return true;
	}

	/**
	 * Builds labels "Week 1" to "Week n" in order: 3 gives Week 1, Week 2, Week 3; 0 gives an
	 * empty array; a negative value throws NegativeArraySizeException.
	 */
	public static String[] getWeeksOfMonth(int ndays) {
		String enumeration[] = new String[ndays];
		for (int i = ndays; i > 0; i--) {
			enumeration[i - 1] = "Week " + i;
		}
		return enumeration;
	}
}
