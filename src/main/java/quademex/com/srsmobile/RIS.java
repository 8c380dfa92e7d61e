/*
 * Shows the RIS questions of one category for one shop and check date, and opens InputRISActivity
 * for the tapped question. onCreate reads shop, category, type, lock and server flags from the
 * intent extras. setAdapter then fills the list from QuestionController, or, when is_server is 1,
 * from an HTTP post parsed by LoadDataQuestion and getArrayQuestion. For local data,
 * CreateTempData seeds placeholder results through SurveyResultController, and the lock button
 * later asks that controller to lock them. Cate_ID, Shop_ID, Shop_Code, Type, Date_Check and
 * Is_Server are set in onCreate and reused by the click handlers, the seeding and the download.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.QuestionListAdapter;
import quademex.com.controller.AnswerController;
import quademex.com.controller.QuestionController;
import quademex.com.controller.SurveyResultController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.AnswerInfo;
import quademex.com.entities.QuestionInfo;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.MenuList;
import quademex.com.libraries.ParamaterInfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OnItemClickListener and TextWatcher methods here have empty bodies; list clicks go to the
 * anonymous listener set in onCreate.
 */
public class RIS extends SRSFragmentActivity implements AdapterView.OnItemClickListener,
		TextWatcher {

	private QuestionController controller = null;
	AnswerController controllerAnswer = null;
	ArrayList<QuestionInfo> _arrQues = new ArrayList<QuestionInfo>();
	private int Cate_ID = 0;
	private int Shop_ID = 0;
	private int user_type = -1;
	private String Shop_Code = null;
	private String Type = null;
	private Boolean Lock = false;
	private String Date_Check = null;
	/**
	 * 0 means questions and results are local; 1 means questions come from the server, the lock
	 * button is hidden and no temp rows are created.
	 */
	private int Is_Server = 0;
	private int Position = 0;
	private SurveyResultController controllerSurvey = null;
	// button lock
	Button btLock;
	// user layout view
	ListView lst;
	private QuestionListAdapter adapter;
	private Bundle bundle;
	ProgressDialog progress = null;
	/**
	 * Keys under which onSaveInstanceState stores mActivePosition and mContentText and onCreate
	 * reads them back; these two values are only saved and restored.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";
	private int mActivePosition = -1;
	private String mContentText;
	private MenuList menuList;
	private HTTPHelper httphelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mActivePosition = savedInstanceState
					.getInt(STATE_ACTIVE_POSITION);
			mContentText = savedInstanceState.getString(STATE_CONTENT_TEXT);
		}

		menuList = new MenuList(this);
		menuList.isMain = false;
		// No setContentView call appears in this method; activity_ris is handed to initMenu, and
		// the menu callback returns null without acting.
		menuList.initMenu(this, R.layout.activity_ris,
				new MenuList.ClickItem() {

					@Override
					public Bundle OnClick(String menuName, int position) {
						return null;
					}
				});

		// question list view
		lst = (ListView) findViewById(R.id.listView1);

		controller = new QuestionController(this);
		controllerAnswer = new AnswerController(this);
		controllerSurvey = new SurveyResultController(this);

		httphelper = new HTTPHelper(this);

		// getInt gives 0 for an absent key, so a missing is_server means local mode.
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		Cate_ID = data.getInt("cate_id");
		Shop_ID = data.getInt("shop_Id");
		Shop_Code = data.getString("shop_code");
		Type = data.getString("type");

		try {
			Is_Server = data.getInt("is_server");
		} catch (Exception e) {
			Is_Server = 0;
		}

		try {
			Lock = data.getBoolean("lock");
		} catch (Exception e) {
			Lock = false;
		}

		// A missing date_check leaves Date_Check null, so the equals call throws and the catch
		// sets today's date as yyyy-MM-dd.
		try {
			Date_Check = data.getString("date_check");
			if (Date_Check.equals(null)) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateNow = formatter.format(new Date());
				Date_Check = dateNow;
			}
		} catch (Exception ex) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateNow = formatter.format(new Date());
			Date_Check = dateNow;
		}

		// setAdapter must come after Type and Is_Server are read, since it uses both to pick and
		// query the question source.
		setAdapter(Cate_ID);
		getActionBar().setTitle("RIS-" + Shop_Code);

		// set event button
		btLock = (Button) findViewById(R.id.btLock);
		btLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A true result from LockData and a false one each show their own long toast.
				controllerSurvey = new SurveyResultController(RIS.this);
				boolean flag = controllerSurvey.LockData(Cate_ID, Shop_ID,
						Date_Check, Type);
				if (flag) {
					Toast.makeText(getApplicationContext(),
							"Dữ liệu đã được khóa", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Vui lòng điền đầy đủ thông tin trước khi khóa dữ liệu",
							Toast.LENGTH_LONG).show();
				}
			}

		});

		// Locked results and server-sourced results both hide the button.
		if (Lock || Is_Server == 1)
			btLock.setVisibility(View.GONE);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The tapped index is stored in Position so the started thread reads it; the
				// Intent carries that question's id plus everything this screen received.
				Position = position;
				progress.show();
				new Thread() {
					@Override
					public void run() {

						Intent intent = new Intent(RIS.this,
								InputRISActivity.class);
						int quesId = _arrQues.get(Position).getQuestion_id();
						intent.putExtra("question_Id", quesId);
						intent.putExtra("cate_id", Cate_ID);
						intent.putExtra("shop_Id", Shop_ID);
						intent.putExtra("shop_code", Shop_Code);
						intent.putExtra("date_check", Date_Check);
						intent.putExtra("is_server", Is_Server);
						intent.putExtra("type", Type);
						startActivity(intent);

						Handler.post(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
							}
						});
					}
				}.start();

			}
		});
		// Placeholder rows are seeded only for local data.
		if (Is_Server == 0)
			CreateTempData();

		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_light));

	}

	/**
	 * If no result exists yet for this shop, category, Date_Check and Type, this inserts one row
	 * per answer with value -1 and uploaded = false. The rows are stamped with Date_Check and
	 * the session user_id, or -1 if there is none. When the check finds existing data, nothing is
	 * inserted, so repeated calls do not duplicate rows.
	 */
	public void CreateTempData() {
		// Called from onCreate on the UI thread, runOnUiThread runs this Runnable at once, before
		// onCreate continues.
		this.runOnUiThread(new Runnable() {
			public void run() {
				boolean check = controllerSurvey.checkSurveyByShop(Shop_ID,
						Cate_ID, Date_Check, Type);
				if (check == false) {
					ArrayList<AnswerInfo> arrAns = controllerAnswer
							.getAllAnswer(Cate_ID, Type);
					ArrayList<SurveyResultInfo> _lstSurveyResult = new ArrayList<SurveyResultInfo>();

					// insert temp
					for (AnswerInfo infoAns : arrAns) {
						SurveyResultInfo info = new SurveyResultInfo();
						info.answer_Id = infoAns.getAnswer_id();
						// -1 marks an answer with no value yet; a category with 3 questions of 4
						// answers each yields 12 such rows.
						info.value = -1;
						info.cate_Id = Cate_ID;
						info.shop_Id = Shop_ID;
						info.shop_code = Shop_Code;
						info.question_Id = infoAns.getQuestion_id();
						info.data_check = Date_Check;
						info.uploaded = false;
						info.emp_Id = Session.getShared().getInt("user_id", -1);
						info.type = Type;

						_lstSurveyResult.add(info);
					}

					controllerSurvey.insert(_lstSurveyResult);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * When Is_Server is 0 the questions come from the local controller; otherwise they are fetched
	 * from the server over the network, on a thread of their own.
	 */
	public void setAdapter(int cateId) {
		if (Is_Server == 0)
			_arrQues = controller.getAllQuestionByCat(cateId, Type);
		else
			// fetched off the main thread; the list is shown again when they come
			new Thread() {
				@Override
				public void run() {
					// A null from LoadDataQuestion becomes _arrQues and is handed to the adapter
					// as is.
					final ArrayList<QuestionInfo> questions = LoadDataQuestion();
					Handler.post(new Runnable() {
						@Override
						public void run() {
							_arrQues = questions;
							lst.setAdapter(adapter = new QuestionListAdapter(RIS.this, R.layout.list_row_ques, _arrQues));
						}
					});
				}
			}.start();
		// These lines run in both modes; in server mode they first bind the current _arrQues, an
		// empty list on first call, until the posted Runnable swaps in the downloaded one.
		adapter = new QuestionListAdapter(this, R.layout.list_row_ques,
				_arrQues);
		lst.setAdapter(adapter);
	}

	/**
	 * Posts KEY_FUNCTION RISQUESTION with cate_Id and type, with a 15000 timeout set on the
	 * helper, and is called from setAdapter's worker thread. Returns null for a null or empty
	 * body, the parsed list on success, and an empty list when the request or parsing fails.
	 */
	public ArrayList<QuestionInfo> LoadDataQuestion() {
		ArrayList<QuestionInfo> arrQues = new ArrayList<QuestionInfo>();
		ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
		_lstPara.add(new ParamaterInfo("KEY_FUNCTION", "RISQUESTION"));
		_lstPara.add(new ParamaterInfo("cate_Id", Cate_ID));
		_lstPara.add(new ParamaterInfo("type", Type));

		try {
			httphelper.setTimeout(15000);
			String strRIS = httphelper.post(
					"https://service.example/RISQuestionServices.ashx",
					_lstPara);
			if (strRIS == null || strRIS.isEmpty() || strRIS == "")
				return null;
			try {
				JSONArray jsRIS = new JSONArray(strRIS);
				arrQues = getArrayQuestion(jsRIS);
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}

		} catch (Exception ex) {
			Log.e("RIS", ex.toString(), ex);
		}

		return arrQues;
	}

	/**
	 * Each element needs question_Id as a numeric string, question_name and question_description;
	 * "question_Id":"7" gives id 7. A JSONException ends the loop and returns the questions read
	 * so far.
	 */
	public ArrayList<QuestionInfo> getArrayQuestion(JSONArray questions) {
		ArrayList<QuestionInfo> tmpQues = new ArrayList<QuestionInfo>();
		try {
			for (int i = 0; i < questions.length(); i++) {
				JSONObject s = questions.getJSONObject(i);
				QuestionInfo info = new QuestionInfo();
				info.setQuestion_id(Integer.parseInt(s
						.getString("question_Id")));
				info.setQuestion_name(s.getString("question_name"));
				info.setQuestion_des(s.getString("question_description"));
				tmpQues.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tmpQues;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The home button, enabled in onCreate, toggles the side menu instead of navigating up.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			menuList.ToggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		menuList.CloseMenu();
		super.onBackPressed();
	}
}
