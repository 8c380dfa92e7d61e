/*
 * Shows the stored answers to one question for one shop and date as ViewPager pages, one page per
 * answer description. The question, shop, category, shop code and date come from the launching
 * intent's extras. is_server chooses where answer values come from: AnswerController on the
 * device, or a JSON array returned by an HTTP post, which getArrayAns turns into AnswerInfo
 * objects. In both cases addPages groups the values by description and adds each group as a page.
 * The search item opens ShopOverviewActivity with the same extras plus OVERVIEW=1.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.RISFragmentPagerAdapter;
import quademex.com.controller.AnswerController;
import quademex.com.controller.SurveyResultController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.AnswerInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDisplayActivity extends SRSFragmentActivity {
	private Bundle bundle;
	private RISFragmentPagerAdapter adapter;
	private HTTPHelper httphelper;
	private int Cate_ID = 0;
	private int Shop_ID = 0;
	private int user_type = -1;
	private String Shop_Code = null;
	private String Date_Check = null;
	AnswerController controller = null;
	SurveyResultController controllerSurvey = null;
	int QuestionId = 0;
	int Is_Server = 0;// 0-day la chon tai mobile,1-day la chon tai server
	private ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();

	private ArrayList<AnswerInfo> ans_des = new ArrayList<AnswerInfo>();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_searchRIS:
			Intent it = new Intent(this, ShopOverviewActivity.class);
			// putExtras returns the intent, so the OVERVIEW flag is added to that same intent.
			it.putExtras(bundle).putExtra("OVERVIEW", 1);
			startActivity(it);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_display);

		httphelper = new HTTPHelper(this);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		controller = new AnswerController(this);
		controllerSurvey = new SurveyResultController(this);

		final Intent intent = getIntent();
		bundle = intent.getExtras();
		Cate_ID = bundle.getInt("cate_id");
		Shop_ID = bundle.getInt("shop_Id");
		Shop_Code = bundle.getString("shop_code");
		QuestionId = bundle.getInt("question_Id");
		try {
			Date_Check = bundle.getString("date_check");
			// equals(null) is never true for a non-null string, and a missing extra throws here
			// instead. That lands in the catch, so a missing date_check still falls back to
			// today's date as yyyy-MM-dd, the form the stored results carry.
			if (Date_Check.equals(null)) {
				java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
						"yyyy-MM-dd");
				Date dateNow = new Date();
				Date_Check = formatter.format(dateNow);
			}
		} catch (Exception e) {
			java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
					"yyyy-MM-dd");
			Date dateNow = new Date();
			Date_Check = formatter.format(dateNow);
		}

		// Bundle.getInt gives 0 for a missing key, so the on-device branch is the default.
		try {
			Is_Server = bundle.getInt("is_server");
		} catch (Exception e) {
			Is_Server = 0;
		}

		if (Is_Server == 0) {
			// The on-device path loads both lists at once, so pages can be added right after the
			// adapter is built.
			ans_des = controller.getAnswerDesByQuestion(QuestionId);
			arrAns = controller.getAnswerValueByQuestionId(QuestionId, Shop_ID,
					Date_Check);
		} else {
			ans_des = controller.getAnswerDesByQuestion(QuestionId);

			// The blocking HTTP post runs on its own thread; the pages are added when it returns.
			new Thread() {
				@Override
				public void run() {
					// arrAns is replaced only once the request has returned, and addPages reads it
					// after that.
					arrAns = LoadDataAnswer(QuestionId, Shop_ID, Date_Check);
					Handler.post(new Runnable() {
						public void run() {
							addPages();
						}
					});
				}
			}.start();
		}

		// addPages writes into this adapter, so the adapter must exist before the on-device call
		// below.
		adapter = new RISFragmentPagerAdapter(this, pager, QuestionId,
				Cate_ID, Shop_ID, Is_Server == 1);
		if (Is_Server == 0)
			addPages();
	}

	private void addPages() {
		// Only the first description becomes the action bar title.
		boolean isSetTitle = false;
		if (ans_des != null && ans_des.size() > 0) {
			for (AnswerInfo info : ans_des) {
				if (!isSetTitle) {
					getActionBar().setTitle(info.getAnswer_des());
					isSetTitle = true;
				}
				ArrayList<AnswerInfo> tempPage = GetListAnswerByDes(
						info.getAnswer_des(), arrAns);
				// Each page gets its own copy of the extras, so no two pages share one Bundle.
				Bundle args = new Bundle(bundle);
				adapter.AddPage(info.getAnswer_des(), args, tempPage);
			}
		}
	}

	/**
	 * Returns an empty list on a network or parse failure and on an empty response body.
	 */
	public ArrayList<AnswerInfo> LoadDataAnswer(int QuestionId, int ShopId,
			String DateCheck) {
		ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();

		ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
		// KEY_FUNCTION selects the service call; the other three entries filter the answers by
		// date, question and shop.
		_lstPara.add(new ParamaterInfo("KEY_FUNCTION", "RISANSWER"));
		_lstPara.add(new ParamaterInfo("date_check", DateCheck));
		_lstPara.add(new ParamaterInfo("question_Id", QuestionId));
		_lstPara.add(new ParamaterInfo("shop_Id", ShopId));

		try {
			// The request waits at most 15000 ms.
			httphelper.setTimeout(15000);
			String strRIS = httphelper.post(
					"https://survey.example/RISAnswerServices.ashx", _lstPara);

			// An empty body returns the empty list without trying to parse it.
			if (strRIS == null || strRIS.isEmpty() || strRIS == "") {
				return arrAns;
			}
			JSONArray jsRIS = null;
			try {
				jsRIS = new JSONArray(strRIS);
				// If parsing fails, arrAns keeps the empty list it started with.
				arrAns = getArrayAns(jsRIS);
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}
		} catch (Exception ex) {
			Log.e("RIS", ex.toString(), ex);
		}
		return arrAns;
	}

	/**
	 * Maps each JSON object to an AnswerInfo, keeping the array order. A JSONException, such as a
	 * missing key, ends the loop but keeps the entries already built. Example: an answer_value of
	 * "abc" cannot be parsed, so that answer gets -1.
	 */
	public ArrayList<AnswerInfo> getArrayAns(JSONArray answers) {
		ArrayList<AnswerInfo> tmpAns = new ArrayList<AnswerInfo>();
		try {

			for (int i = 0; i < answers.length(); i++) {

				JSONObject s = answers.getJSONObject(i);

				AnswerInfo info = new AnswerInfo();
				// answer_Id is stored through setSurvey_id. A non-numeric value throws
				// NumberFormatException, which this catch does not handle, so LoadDataAnswer's
				// outer catch returns its empty list.
				info.setSurvey_id(Integer.parseInt(s.getString("answer_Id")));
				info.setAnswer_name(s.getString("answer_name"));
				info.setAnswer_des(s.getString("answer_description"));
				try {
					info.setAnswer_value(Integer.parseInt(s
							.getString("answer_value")));
				} catch (Exception e) {
					info.setAnswer_value(-1);
				}

				tmpAns.add(info);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tmpAns;

	}

	/**
	 * Returns the entries of data whose description matches, in their original order, and an empty
	 * list when none match.
	 */
	public ArrayList<AnswerInfo> GetListAnswerByDes(String ans_des,
			ArrayList<AnswerInfo> data) {
		ArrayList<AnswerInfo> arr_ans = new ArrayList<AnswerInfo>();
		// Matching ignores case, so descriptions that differ only in case land on the same page.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getAnswer_des().equalsIgnoreCase(ans_des)) {
				arr_ans.add(data.get(i));
			}
		}
		return arr_ans;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.layout.menuinput, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}
}
