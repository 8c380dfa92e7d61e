/*
 * Shows the shops planned for today in the current division and lets the user add more. onCreate
 * reads the division, region and user type from Session, builds both controllers and runs
 * loadShops. loadShops asks WorkingPlanController for today's plan entries, turns their shop codes
 * into a quoted list, and has ShopController fill a list of maps for ShopsListViewAdapter. The Add
 * Shops menu item opens ShopListActivity for a result; onActivityResult stores the chosen shops as
 * today's plan entries through insertNotExists and reruns loadShops. Tapping a row opens
 * ShopPanelActivity with that shop's code, id and the division id.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.controller.ShopController;
import quademex.com.controller.WorkingPlanController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.WorkingPlan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkingPlanActivity extends SRSFragmentActivity implements
        AdapterView.OnItemClickListener {
    private WorkingPlanController WController = null;
    private ShopController controller = null;
    private ShopsListViewAdapter adapter = null;
    private ListView lv_data = null;
    private ProgressDialog progress = null;
    /**
     * Division id from the shared session, -1 when none is stored; it filters both the plan query
     * and the shop query and is passed on to ShopPanelActivity.
     */
    private int cate_Id = -1;
    private int region_Id = -1;
    private int user_type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoplist);
        cate_Id = Session.getShared().getInt("Division", -1);
        region_Id = Session.getShared().getInt("Region", -1);
        user_type = Session.getUserType();
        controller = new ShopController(this);
        WController = new WorkingPlanController(this);
        lv_data = (ListView) findViewById(R.id.lv_Shops);
        TextView txtSearch = (TextView) findViewById(R.id.txtSearch);
        txtSearch.setVisibility(View.GONE);
        progress = new ProgressDialog(this);
        progress.setMessage("Loading ...");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // runOnUiThread runs the action at once when it is called from the UI thread, as here, so
        // the list is filled before onCreate returns; every field that loadShops reads must be set
        // above this line.
        runOnUiThread(loadShops);
    }

    // Loads today's planned shops and shows them in the list.
    private Runnable loadShops = new Runnable() {
        @Override
        public void run() {
            progress.show();
            try {
                // The plan is queried with the current time in milliseconds; the list view is
                // replaced only when entries come back, so an empty plan leaves any earlier
                // adapter in place.
                List<WorkingPlan> days = WController.getWorking(cate_Id,
                        System.currentTimeMillis());
                Log.d("days", days.size() + "");
                if (days != null && days.size() != 0) {
                    // Builds a quoted, comma-separated code list: plan codes A1 and B2 give
                    // "'A1','B2',", and the substring below cuts the trailing comma to give
                    // "'A1','B2'".
                    String ShopCodes = "";
                    for (WorkingPlan workingPlan : days) {
                        ShopCodes += "'" + workingPlan.ShopCode + "',";
                    }
                    ShopCodes = ShopCodes.substring(0, ShopCodes.length() - 1);
                    // Final so the callback can add to it; each call of Run appends one map with
                    // the keys ShopsListViewAdapter is given, with Avatar left empty.
                    final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

                    controller.getShops(ShopCodes, cate_Id,
                            new ShopController.ForEach() {

                                @Override
                                public void Run(Cursor c) {
                                    int colShopName = c.getColumnIndex("shop_name"),
                                            colShopCode = c
                                                    .getColumnIndex("shop_code"),
                                            colShopId = c
                                                    .getColumnIndex("shop_Id");
                                    Map<String, String> item = new HashMap<String, String>();
                                    item.put("shop_code",
                                            c.getString(colShopCode));
                                    item.put("shop_Id", c.getString(colShopId));
                                    item.put("Name", c.getString(colShopName));
                                    item.put("Avatar", "");
                                    data.add(item);
                                }
                            });
                    Log.d("data", data.size() + "");
                    adapter = new ShopsListViewAdapter(
                            WorkingPlanActivity.this,
                            R.layout.activity_shoplist_item, data);
                    lv_data.setAdapter(adapter);
                    // The listener is attached only once an adapter exists, since onItemClick
                    // reads rows from adapter.
                    lv_data.setOnItemClickListener(WorkingPlanActivity.this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            progress.dismiss();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Add Shops");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getTitle() == "Add Shops") {
            // This dialog stays up until loadShops finishes after the result arrives, or until
            // onActivityResult dismisses it: no codes came back, or its catch ran.
            progress.show();
            Intent intent = new Intent(this, ShopListActivity.class);
            // CHILD is set to true for ShopListActivity to read; request code 300 is not checked
            // when the result comes back.
            intent.putExtra("CHILD", true);
            startActivityForResult(intent, 300);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so any return that carries a SELECTED extra is
        // saved; if data is null, this call throws and the catch dismisses the dialog.
        try {
            String codes = data.getStringExtra("SELECTED");
            // codes is passed straight to getShops as the shop-code argument, so only codes for
            // which the callback receives a row become plan entries.
            if (codes != null) {
                final ArrayList<WorkingPlan> list = new ArrayList<WorkingPlan>();
                // Each new entry is dated today as yyyy-MM-dd under the current division;
                // insertNotExists then gets the whole list, and loadShops rebuilds the list from
                // the stored plan.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                final String date = format.format(new Date());
                controller.getShops(codes, cate_Id,
                        new ShopController.ForEach() {

                            @Override
                            public void Run(Cursor c) {
                                int colShopCode = c
                                        .getColumnIndex("shop_code");
                                WorkingPlan item = new WorkingPlan();
                                item.ShopCode = c.getString(colShopCode);
                                item.Date = date;
                                item.CateID = cate_Id;
                                list.add(item);
                            }

                        });
                Log.d("SELECTED", list.size() + "");
                WController.insertNotExists(list);
                runOnUiThread(loadShops);
            } else {
                progress.dismiss();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            progress.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row's map comes from the adapter built in loadShops; shop_Id is parsed as an int, so
        // a non-numeric id throws NumberFormatException here.
        Map<String, String> item = (Map<String, String>) adapter.getItem(position);
        Intent intentDetails = new Intent(this, ShopPanelActivity.class);
        Bundle sParam = new Bundle();
        sParam.putString("shop_code", item.get("shop_code"));
        sParam.putInt("shop_Id",
                Integer.parseInt(item.get("shop_Id")));
        sParam.putInt("cate_id", cate_Id);
        intentDetails.putExtras(sParam);
        startActivity(intentDetails);
    }

}
