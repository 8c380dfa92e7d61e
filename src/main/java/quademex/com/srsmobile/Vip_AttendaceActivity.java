/*
 * Shows a weekly attendance and work-plan list of employees, fetched from a web endpoint through
 * DownloadService. Three spinners pick a year, a week number and one of two employee types;
 * onCreate fills them, shows a blocking progress dialog and posts LoadRunnable, and the filter
 * button posts it again later. LoadRunnable empties the shared listEmployees and starts the
 * service with the spinner ids plus the launching intent's extras. The ResultReceiver parses the
 * JSON array reply into that same list, wraps it in a new ListViewAdapter and dismisses the
 * dialog. Each row shows one employee's daily in/out and plan text, a call button and an avatar
 * loaded through ImageLoader.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.Adapters.YAdapter;
import quademex.com.controls.MyLinearLayout;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.EmployeeWorkingPlanInfo;
import quademex.com.services.DownloadService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the listener interfaces, only View.OnClickListener has a body here, serving the search and
 * filter buttons; the item-click and text-watch callbacks are empty.
 */
public class Vip_AttendaceActivity extends SRSFragmentActivity implements AdapterView.OnItemClickListener,
        TextWatcher, View.OnClickListener

{
    /**
     * The selected item ids of these spinners are sent as request values, because SpinnerAdapter
     * returns each entry's numeric KEY as its id rather than its position.
     */
    private Spinner sp_year, sp_empType;
    private Spinner sp_month;
    private ListViewAdapter adapter;
    private ListView lv_data = null;
    private MyLinearLayout panel_search;
    private Button btn_filter;
    private ImageButton btn_search;

    /**
     * Replaced with a new ImageLoader each time a ListViewAdapter is constructed; row avatars and
     * their long-press reload both go through whichever instance is current.
     */
    private quademex.com.fragments.ImageLoader loader;
    private ProgressDialog progress = null;
    /**
     * Builds and starts one download request from the current spinner state; it must run after
     * onCreate has filled the spinners, which is why it is only ever posted.
     */
    private Runnable LoadRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getBaseContext(), DownloadService.class);
            // 1001 is the only code onReceiveResult acts on, so this value and the check there
            // must stay equal.
            intent.putExtra("resultCode", 1001);
            intent.putExtra("url",
                    "https://mobile.vendor.example/VipAttendace.ashx");
            intent.putExtra("receiver", receiver);

            // Starts from a copy of the launching intent's extras, or an empty bundle when there
            // are none, so caller-supplied parameters travel with every request.
            Bundle extras = new Bundle();
            if (getIntent().getExtras() != null) {
                extras = new Bundle(getIntent().getExtras());
            }

            // Merged after resultCode, url and receiver, so a launching extra with one of those
            // keys replaces them; the puts that follow override any launching usertype, WeekOfYear
            // or EmployeeType.
            intent.putExtras(extras);
            intent.putExtra("usertype", Session.getUserType());

            long year = sp_year.getSelectedItemId();
            long week = sp_month.getSelectedItemId();
            // The year and week ids are joined as decimal text with nothing between them, so the
            // year digits come first and the week follows unpadded, for example week 7 appends "7"
            // and week 12 appends "12".
            intent.putExtra("WeekOfYear", "" + year + week);
            // Sent as a long: 0 for the PS entry, 1 for the RS entry built in LoadTypes.
            intent.putExtra("EmployeeType", sp_empType.getSelectedItemId());
            startService(intent);
            // Emptying the list the adapter wraps removes the previous results from the screen
            // while the new request is in flight.
            listEmployees.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * Owned by the activity and shared by reference: LoadRunnable clears it, the receiver fills
     * it, and each ListViewAdapter reads it directly.
     */
    final ArrayList<EmployeeWorkingPlanInfo> listEmployees = new ArrayList<EmployeeWorkingPlanInfo>();
    /**
     * Receives the DownloadService reply; the Handler passed in decides the thread on which
     * onReceiveResult runs.
     */
    private ResultReceiver receiver = new ResultReceiver(Handler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Replies with any other code are ignored and leave the progress dialog showing.
            if (resultCode == 1001) {

                if (resultData != null) {
                    if (resultData.containsKey("result")) {
                        if (resultData.get("result") != null) {
                            // The reply is expected as JSON array text; a null or empty string
                            // skips parsing and yields an empty list.
                            String strEmployee = resultData.getString("result");
                            if (strEmployee != null && !strEmployee.isEmpty())
                                try {
                                    JSONArray jarrEmployee = new JSONArray(strEmployee);
                                    ArrayList<EmployeeWorkingPlanInfo> listD = new ArrayList<EmployeeWorkingPlanInfo>();
                                    if (jarrEmployee != null)
                                        for (int n = 0; n < jarrEmployee.length(); n++) {
                                            JSONObject item = jarrEmployee.getJSONObject(n);
                                            EmployeeWorkingPlanInfo info = new EmployeeWorkingPlanInfo();
                                            info.bindFrom(item);
                                            // Items are appended straight into listEmployees; if a
                                            // JSONException stops the loop partway, the items
                                            // parsed before it stay in the list.
                                            listEmployees.add(info);
                                        }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }

                // Reached for every 1001 reply, even one with no result, so the list is always
                // rebound and the dialog always dismissed.
                adapter = new ListViewAdapter(getApplicationContext(),
                        R.layout.item_attendace_vip, listEmployees);
                lv_data.setAdapter(adapter);
                progress.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vip_attendace);
        getActionBar();
        lv_data = (ListView) findViewById(R.id.listView1);

        // Search
        panel_search = (MyLinearLayout) findViewById(R.id.panel_search);
        btn_search = (ImageButton) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        btn_filter = (Button) findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(this);

        sp_year = (Spinner) findViewById(R.id.sp_year);
        // Spinners are filled before LoadRunnable is posted, because the runnable reads their
        // selected ids.
        LoadYears();
        sp_month = (Spinner) findViewById(R.id.sp_month);
        LoadMonths();
        sp_empType = (Spinner) findViewById(R.id.sp_empType);
        LoadTypes();
        // Progressbar
        progress = new ProgressDialog(this);
        progress.setMessage("Waiting ...");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        // Posting with a 100 ms delay lets the progress dialog appear before the request starts.
        Handler.postDelayed(LoadRunnable, 100L);
    }

    private ArrayList<Map<String, String>> LoadYears() {
        ArrayList<Map<String, String>> listYears = new ArrayList<Map<String, String>>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int year = calendar.get(Calendar.YEAR);

        // Produces seven entries, newest first: for a current year Y the list runs Y+1, Y, Y-1
        // down to Y-5, so setSelection(1) below picks Y.
        for (int n = year + 1; n >= year - 5; n--) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("KEY", String.valueOf(n));
            item.put("VALUE", String.valueOf(n));

            listYears.add(item);
        }

        SpinnerAdapter yearsAdapter = new SpinnerAdapter(getApplicationContext(), listYears);

        sp_year.setAdapter(yearsAdapter);
        sp_year.setSelection(1);
        return listYears;
    }

    private ArrayList<Map<String, String>> LoadTypes() {
        ArrayList<Map<String, String>> listTypes = new ArrayList<Map<String, String>>();

        Map<String, String> item = new HashMap<String, String>();
        item.put("KEY", "0");
        item.put("VALUE", "PS");
        listTypes.add(item);

        item = new HashMap<String, String>();
        item.put("KEY", "1");
        item.put("VALUE", "RS");
        listTypes.add(item);

        SpinnerAdapter typesAdapter = new SpinnerAdapter(getApplicationContext(), listTypes);

        sp_empType.setAdapter(typesAdapter);
        sp_empType.setSelection(0);
        return listTypes;
    }

    private ArrayList<Map<String, String>> LoadMonths() {
        ArrayList<Map<String, String>> lstWeeks = new ArrayList<Map<String, String>>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // The number of weeks the current year actually has, 52 or 53 depending on the year and
        // the Calendar's locale rules.
        int weeks = calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
        int CurrentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int position = 0;
        for (int n = 1; n <= weeks; n++) {
            // Spinner positions are zero-based while week numbers start at 1, so week 10 is
            // selected at position 9.
            if (CurrentWeek == n)
                position = n - 1;
            Map<String, String> item = new HashMap<String, String>();
            item.put("KEY", String.valueOf(n));
            item.put("VALUE", "Week " + n);

            lstWeeks.add(item);
        }

        SpinnerAdapter monthsAdapter = new SpinnerAdapter(getApplicationContext(), lstWeeks);
        sp_month.setAdapter(monthsAdapter);
        sp_month.setSelection(position);
        return lstWeeks;
    }

    /**
     * Adapts a list of KEY/VALUE maps: VALUE is the text shown and KEY, parsed as a number, is the
     * item id.
     */
    private class SpinnerAdapter extends YAdapter<Map<String, String>> {

        public SpinnerAdapter(Context context, ArrayList<Map<String, String>> data) {
            super(context, data);
        }

        @Override
        public long getItemId(int position) {
            Map<String, String> item = getItem(position);
            // Long.parseLong throws on a non-numeric KEY; every KEY built in this class is a
            // number.
            return item != null ? Long.parseLong(item.get("KEY")) : 0;
        }

        @Override
        public View getViewItem(int position, View convertView,
                                ViewGroup parent) {
            Map<String, String> item = getItem(position);
            TextView view;
            // A recycled view is cast back to TextView, which holds because this adapter only ever
            // creates TextViews.
            if (convertView == null) {
                view = new TextView(getContext());
                view.setPadding(5, 2, 5, 2);
                view.setTextColor(Color.BLACK);
                view.setGravity(Gravity.CENTER);
            } else {
                view = (TextView) convertView;
            }
            view.setText(item.get("VALUE"));

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            Map<String, String> item = getItem(position);
            TextView view;
            if (convertView == null) {
                view = new TextView(getContext());
                // Dropdown rows use 25 px vertical padding against 2 px for the closed spinner,
                // making the open list's entries taller.
                view.setPadding(5, 25, 5, 25);
                view.setTextColor(Color.BLACK);
                view.setGravity(Gravity.CENTER);
            } else {
                view = (TextView) convertView;
            }
            view.setText(item.get("VALUE"));

            return view;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button is consumed here and triggers nothing further.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen; a reply that comes later finds it already dismissed.
        progress.dismiss();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Binds EmployeeWorkingPlanInfo items to rows inflated from the given layout, with a name/code
     * text filter over the full list.
     */
    public class ListViewAdapter extends BaseAdapter implements Filterable,
            View.OnClickListener {
        private Context context = null;
        private LayoutInflater lInflater = null;
        private int id_viewResouces;
        private ShopsListViewAdapter.ImageHandler handler = null;
        private ArrayList<EmployeeWorkingPlanInfo> data = new ArrayList<EmployeeWorkingPlanInfo>();
        /**
         * Holds the unfiltered list that filtering starts from, while data holds what is currently
         * shown.
         */
        private ArrayList<EmployeeWorkingPlanInfo> _data = new ArrayList<EmployeeWorkingPlanInfo>();
        private final HashMap<EmployeeWorkingPlanInfo, View> cache = new HashMap<EmployeeWorkingPlanInfo, View>();

        public ListViewAdapter(Context context, int id_viewResouces,
                               ArrayList<EmployeeWorkingPlanInfo> data) {
            this.context = context;
            loader = new quademex.com.fragments.ImageLoader(context);
            this.lInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.id_viewResouces = id_viewResouces;
            // Both fields hold the list passed in, which is listEmployees, so changes to that list
            // show up in the adapter without copying.
            this.data = data;
            this._data = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            // Views are looked up on every bind, with no holder, and every field and listener
            // below is set again so a recycled row shows only this item.
            final EmployeeWorkingPlanInfo item = data.get(index);
            View row = view;
            if (view == null) {
                row = lInflater.inflate(this.id_viewResouces, parent, false);
            }

            ImageView avatar = (ImageView) row.findViewById(R.id.img_emp_avatar);

            final TextView emp_code = (TextView) row.findViewById(R.id.lbl_emp_code);
            final TextView emp_name = (TextView) row.findViewById(R.id.lbl_emp_name);

            TextView lbl_shop_code = (TextView) row.findViewById(R.id.lbl_shop_code);

            Button btCall = (Button) row.findViewById(R.id.btCall);
            btCall.setText(item.emp_mobile);
            // A new listener per bind captures the current item, so a recycled row dials the right
            // number.
            btCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + item.emp_mobile));
                    // FLAG_ACTIVITY_NEW_TASK lets the call start from the application context this
                    // adapter was built with.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
            });

            TextView txtShop_morning = (TextView) row.findViewById(R.id.txtShop_morning);
            TextView txtShop_afternoon = (TextView) row.findViewById(R.id.txtShop_afternoon);

            TextView lbl_week = (TextView) row.findViewById(R.id.lbl_week);

            TextView lbl_emp_inout_fr = (TextView) row.findViewById(R.id.lbl_emp_inout_fr);
            TextView lbl_emp_inout_mo = (TextView) row.findViewById(R.id.lbl_emp_inout_mo);
            TextView lbl_emp_inout_sa = (TextView) row.findViewById(R.id.lbl_emp_inout_sa);
            TextView lbl_emp_inout_su = (TextView) row.findViewById(R.id.lbl_emp_inout_su);
            TextView lbl_emp_inout_th = (TextView) row.findViewById(R.id.lbl_emp_inout_th);
            TextView lbl_emp_inout_tu = (TextView) row.findViewById(R.id.lbl_emp_inout_tu);
            TextView lbl_emp_inout_we = (TextView) row.findViewById(R.id.lbl_emp_inout_we);

            TextView lbl_emp_plan_fr = (TextView) row.findViewById(R.id.lbl_emp_plan_fr);
            TextView lbl_emp_plan_mo = (TextView) row.findViewById(R.id.lbl_emp_plan_mo);
            TextView lbl_emp_plan_sa = (TextView) row.findViewById(R.id.lbl_emp_plan_sa);
            TextView lbl_emp_plan_su = (TextView) row.findViewById(R.id.lbl_emp_plan_su);
            TextView lbl_emp_plan_th = (TextView) row.findViewById(R.id.lbl_emp_plan_th);
            TextView lbl_emp_plan_tu = (TextView) row.findViewById(R.id.lbl_emp_plan_tu);
            TextView lbl_emp_plan_we = (TextView) row.findViewById(R.id.lbl_emp_plan_we);

            emp_code.setText("[ID]: " + item.emp_code);
            // Shows the one-based position out of the current count, e.g. "3/10. " then the name
            // in upper case; a null name prints as "null".
            emp_name.setText((index + 1) + "/" + getCount() + ". "
                    + (item.emp_name == null ? item.emp_name : item.emp_name.toUpperCase()));
            lbl_shop_code.setText("[SHOP]: " + item.shop_code + " - " + item.shop_name);
            txtShop_morning.setText("[SHOP MORNING]: " + item.shop_morning);
            txtShop_afternoon.setText("[SHOP AFTERNOON]: " + item.shop_afternoon);
            lbl_week.setText("[W]: " + item.year);
            // T_1 to T_7 fill the in/out labels in Monday to Sunday order, matching the mo to su
            // label ids.
            lbl_emp_inout_mo.setText(item.T_1);
            lbl_emp_inout_mo.setOnClickListener(this);

            lbl_emp_inout_tu.setText(item.T_2);
            lbl_emp_inout_tu.setOnClickListener(this);

            lbl_emp_inout_we.setText(item.T_3);
            lbl_emp_inout_we.setOnClickListener(this);

            lbl_emp_inout_th.setText(item.T_4);
            lbl_emp_inout_th.setOnClickListener(this);

            lbl_emp_inout_fr.setText(item.T_5);
            lbl_emp_inout_fr.setOnClickListener(this);

            lbl_emp_inout_sa.setText(item.T_6);
            lbl_emp_inout_sa.setOnClickListener(this);

            lbl_emp_inout_su.setText(item.T_7);
            lbl_emp_inout_su.setOnClickListener(this);

            // W_1 to W_7 fill the plan labels in the same Monday to Sunday order as the in/out
            // labels.
            lbl_emp_plan_mo.setText(item.W_1);
            lbl_emp_plan_tu.setText(item.W_2);
            lbl_emp_plan_we.setText(item.W_3);
            lbl_emp_plan_th.setText(item.W_4);
            lbl_emp_plan_fr.setText(item.W_5);
            lbl_emp_plan_sa.setText(item.W_6);
            lbl_emp_plan_su.setText(item.W_7);

            String img = "https://images.vendor.example/images/emp_images/" + item.image_name;
            // The URL is kept on the view's tag so the long-press listener reloads the image this
            // row currently shows, even after recycling.
            avatar.setTag(img);
            // Long press reloads the avatar, bypassing the cache
            avatar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Clearing the loader's entry for this URL before DisplayImage forces a fresh
                    // fetch.
                    loader.clear(v.getTag().toString());
                    loader.DisplayImage(v.getTag().toString(), (ImageView) v);
                    return true;
                }
            });

            loader.DisplayImage(img, avatar);
            return row;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraintCh,
                                              FilterResults results) {
                    // When nothing matches, data keeps its previous list and the view is only
                    // invalidated.
                    if (results.count == 0) {
                        notifyDataSetInvalidated();
                    } else {
                        data = (ArrayList<EmployeeWorkingPlanInfo>) results.values;
                        notifyDataSetChanged();
                    }
                }

                @Override
                protected FilterResults performFiltering(
                        CharSequence constraintCh) {
                    String constraint = constraintCh == null ? null : constraintCh
                            .toString();
                    FilterResults results = new FilterResults();
                    // A null or empty constraint restores the full unfiltered list.
                    if (constraint == null || constraint.length() == 0) {
                        results.values = _data;
                        results.count = _data.size();
                    } else {
                        ArrayList<EmployeeWorkingPlanInfo> filteredList = new ArrayList<EmployeeWorkingPlanInfo>();
                        for (EmployeeWorkingPlanInfo p : _data) {
                            // Case-insensitive substring match on either name or code; for example
                            // "ab" matches a name "Abel" or a code "XAB1".
                            if (p.emp_name.toUpperCase().contains(
                                    constraint.toUpperCase())
                                    || p.emp_code.toUpperCase().contains(
                                    constraint.toUpperCase())) {
                                filteredList.add(p);
                            }
                        }

                        results.values = filteredList;
                        results.count = filteredList.size();
                    }
                    return results;
                }
            };
        }

        // Briefly highlights the tapped cell
        @Override
        public void onClick(final View v) {
            // Runs for each of the seven in/out labels, since getView registers the adapter as
            // their click listener.
            v.setBackgroundResource(R.color.bg_system);
            Handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // After 200 ms the cell is set back to COLOR_FFFFFF, not to whatever
                    // background it had before the tap.
                    v.setBackgroundResource(R.color.COLOR_FFFFFF);
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        // The search button only toggles the panel; it triggers no request.
        if (v.getId() == R.id.btn_search) {
            if (panel_search.isVisible())
                panel_search.hide();
            else
                panel_search.show();
        } else if (v.getId() == R.id.btn_filter) {
            // Repeats onCreate's load sequence with the current spinner selections; the receiver
            // dismisses the dialog when the reply arrives.
            progress.show();
            panel_search.hide();
            Handler.postDelayed(LoadRunnable, 100L);
        }
    }
}
