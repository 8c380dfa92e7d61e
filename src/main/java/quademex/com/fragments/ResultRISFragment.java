/*
 * Lists the current user's shops that have "RIS" results in the category chosen in a spinner.
 * Selecting a category, or resuming, rebuilds the list through getdata(). Tapping a shop opens the
 * RIS activity with that shop's identifiers and its lock state. Cate_ID is the state shared by
 * these paths: it is set from the spinner and read both by the query and by the extras.
 */
package quademex.com.fragments;

import quademex.com.Adapters.ShopRISListAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.controller.SurveyResultController;
import quademex.com.core.YFragment;
import quademex.com.entities.Category;
import quademex.com.entities.ShopInfo;
import quademex.com.libraries.Utility;
import quademex.com.srsmobile.R;
import quademex.com.srsmobile.RIS;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

public class ResultRISFragment extends YFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private Spinner spnCate;
	private int Cate_ID;
	private Bundle data;
	private SurveyResultController controller = null;
	private CategoryController CateController = null;

	private ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		controller = new SurveyResultController(getActivity());
		CateController = new CategoryController(getActivity());

		View v = inflater.inflate(R.layout.activity_risresult, container, false);

		spnCate = (Spinner) v.findViewById(R.id.spnDivision);
		spnCate.setOnItemSelectedListener(this);
		lv = (ListView) v.findViewById(R.id.list_ris_result);
		lv.setOnItemClickListener(this);

		data = getArguments();

		loadCategory();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		getdata();

	}

	private void loadCategory() {

		ArrayList<Category> list = CateController.ByUser(Session.getUserID());

		if (list != null && list.size() > 0) {

			Utility.SpinderSource[] source = new Utility.SpinderSource[list.size()];
			for (int i = 0; i < list.size(); i++) {
				source[i] = new Utility().getSpinderSource();
				source[i].set_id(String.valueOf(list.get(i).cate_Id));
				source[i].set_name(list.get(i).cate_name);
			}

			Utility.SpinAdapter spinadapter = new Utility().getSpinAdapter(getActivity(), R.layout.spinder_item, source);

			spnCate.setAdapter(spinadapter);

			// Right after setAdapter the spinner selects its first entry, so Cate_ID starts as the
			// first category's id. With no categories it stays 0.
			Utility.SpinderSource _source = (Utility.SpinderSource) spnCate.getSelectedItem();
			Cate_ID = Integer.parseInt(_source.get_id());
		}
	}

	/**
	 * The adapter receives the field Cate_ID. getdata passes that same field as cateId, so the
	 * query and the adapter agree.
	 */
	private void setAdapter(int cateId, int userId, String type) {
		ArrayList<ShopInfo> _arrShop = controller.getshopResult(userId, cateId, type);
		ShopRISListAdapter adapter = new ShopRISListAdapter(getActivity(), Cate_ID, 0, R.layout.listview_ris, _arrShop);
		lv.setAdapter(adapter);
	}

	public void getdata() {

		// The "RIS" type matches the "type" extra sent in onItemClick.
		setAdapter(Cate_ID, Session.getUserID(), "RIS");
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The current spinner item is read instead of using the position argument. Both give the
		// newly chosen category.
		Utility.SpinderSource source = (Utility.SpinderSource) spnCate.getSelectedItem();
		Cate_ID = Integer.parseInt(source.get_id());
		getdata();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		Intent intent = new Intent(getActivity(), RIS.class);
		ShopInfo info = (ShopInfo) lv.getItemAtPosition(position);
		// The long id becomes an int through a string. Integer.parseInt throws
		// NumberFormatException for ids outside the int range.
		long shopId = info.getShop_Id();
		String shopcode = info.getShop_code();
		// The "lock" extra carries the shop's isLoged value.
		intent.putExtra("lock", info.isLoged());
		String date_check = info.getDatecheck();

		intent.putExtra("cate_id", Cate_ID);
		intent.putExtra("shop_Id", Integer.parseInt(String.valueOf(shopId)));
		intent.putExtra("shop_code", shopcode);
		intent.putExtra("date_check", date_check);
		intent.putExtra("type", "RIS");

		startActivity(intent);
	}
}
