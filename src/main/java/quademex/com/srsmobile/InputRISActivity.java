/*
 * Shows the answers for one question at one shop and date as swipeable pages, one page per answer
 * description, with a custom on-screen keyboard for entering values. onCreate reads the ids, type
 * and date from the launching intent. It loads the description list from AnswerController. The
 * answer values come from that same controller, or, when is_server is 1, from a web service on a
 * background thread. addPages groups the answers by description with GetListAnswerByDes and hands
 * each group to RISFragmentPagerAdapter. When the type is "Display", onBackPressed keeps the user
 * on the screen while any answer the adapter returns still holds -1.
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
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputRISActivity extends SRSFragmentActivity {
	// ****************** LOCAL VARIABLE ******************//
	private RISFragmentPagerAdapter adapter;
	private Toast toast; 
	private Bundle bundle;
	private HTTPHelper httphelper;
	/**
	 * When this equals "Display", onBackPressed checks for answers with value -1 before it lets
	 * the activity close.
	 */
	private String Type = null;
	private int Cate_ID = 0;
	private int Shop_ID = 0;
	private int user_type = -1;
	private String Shop_Code = null;
	private String Date_Check = null;
	AnswerController controller = null;
	SurveyResultController controllerSurvey = null;
	int QuestionId = 0;
	/**
	 * A value of 0 loads answers from the local controller and shows the keyboard. A value of 1
	 * fetches them from the web service and hides the keyboard. The adapter receives it as the
	 * boolean Is_Server==1.
	 */
	int Is_Server  = 0;
	/**
	 * arrAns holds every answer value for the question, while ans_des holds one entry per
	 * description, and each entry becomes one page.
	 */
	private ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
	private ArrayList<AnswerInfo> ans_des = new ArrayList<AnswerInfo>();
	// ****************** OVERRIDE FUNCTION **************//
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
		switch (item.getItemId()) {
	    // Only the search item is handled here; every other item goes to the superclass.
	    case R.id.menu_searchRIS://searchRIS
	    	Intent it = new Intent(this, RisReportActivity.class);
			startActivity(it);
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_ris);			
		httphelper = new HTTPHelper(this);
		ViewPager pager=(ViewPager)findViewById(R.id.pager);
		controller = new AnswerController(InputRISActivity.this);
		controllerSurvey= new SurveyResultController(InputRISActivity.this);
		// The toast uses the custom viewtoast layout. Only onBackPressed shows it, when it blocks
		// leaving.
		toast= new Toast(this);
	    LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    View v=inflater.inflate(R.layout.viewtoast, null,false);
	    TextView txt_content=(TextView) v.findViewById(R.id.txt_content);
	    txt_content.setText("Vui lòng điền đầy đủ thông tin trước khi chuyển trang.");
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(v); 
		// ******************* DATA PASSED FROM ACTIVITY ********************* //		
		Intent intent = getIntent();
		// The extras are kept in a field because addPages copies them into every page's arguments.
		bundle = intent.getExtras();
		Cate_ID = bundle.getInt("cate_id");	
		Shop_ID = bundle.getInt("shop_Id");
		Shop_Code = bundle.getString("shop_code");
		QuestionId = bundle.getInt("question_Id");
		Type = bundle.getString("type");
		try {
			Date_Check= bundle.getString("date_check");
			// A missing date_check leaves null here, so the equals call throws and the catch sets
			// today's date in yyyy-MM-dd form instead.
			if(Date_Check.equals(null))
			{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		    	String dateNow = formatter.format(new Date());
				Date_Check=dateNow;
			}			
		} catch (Exception e) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    	String dateNow = formatter.format(new Date());
	    	Date_Check=dateNow;
		}
		try {
			// Bundle.getInt returns 0 for a missing key, which selects local mode.
			Is_Server=bundle.getInt("is_server");	
		} catch (Exception e) {
			Is_Server=0;
		}
		// The custom KeyboardView replaces the system keyboard for the answer fields, and
		// mOnKeyboardActionListener edits whichever EditText has focus.
		Keyboard mKeyboard = new Keyboard(this, R.xml.symbols);
		KeyboardView mKeyboardView = (KeyboardView) findViewById(R.id.keyboardview);
		mKeyboardView.setKeyboard(mKeyboard);
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);		
		if(Is_Server==0)
		{
			mKeyboardView.setVisibility(View.VISIBLE);
			// ****************** LOAD DATA ******************//
			ans_des = controller.getAnswerDesByQuestion(QuestionId);	
			arrAns = controller.getAnswerValueByQuestionId(QuestionId, Shop_ID, Date_Check);
		}
		else
		{
			mKeyboardView.setVisibility(View.GONE);
			ans_des = controller.getAnswerDesByQuestion(QuestionId);
			// the post runs on its own thread; the pages are added when it returns
			new Thread() {
				@Override
				public void run() {
					// arrAns is reassigned from the worker thread, and addPages reads it only
					// after the load has finished.
					arrAns = LoadDataAnswer(QuestionId, Shop_ID, Date_Check);
					Handler.post(new Runnable() {
						public void run() {
							addPages();
						}
					});
				}
			}.start();
		}
		// The adapter is created after the server branch has started its thread. addPages is
		// called directly only in local mode.
		adapter = new RISFragmentPagerAdapter(InputRISActivity.this, pager, QuestionId, Cate_ID, Shop_ID,(Is_Server==1));
		if(Is_Server==0)
			addPages();
	}
	private void addPages()
	{
		// The action bar title comes from the first description only.
		boolean isSetTitle=false;
		if(ans_des!=null && ans_des.size()>0)
		{
			for(AnswerInfo info:ans_des)
			{
				if(!isSetTitle)
				{
					getActionBar().setTitle(info.getAnswer_des());
					isSetTitle=true;	
				}
				ArrayList<AnswerInfo> tempPage=GetListAnswerByDes(info.getAnswer_des(),arrAns);
				// Each page gets its own Bundle built from the intent extras, so the pages do not
				// share one arguments object.
				Bundle args= new Bundle(bundle);
				adapter.AddPage(info.getAnswer_des(),args,tempPage);
			}			
		}		
	}
	public ArrayList<AnswerInfo> LoadDataAnswer(int QuestionId,int ShopId,String DateCheck)
	{	  			
		ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
		ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
		_lstPara.add(new ParamaterInfo("KEY_FUNCTION","RISANSWER"));
		_lstPara.add(new ParamaterInfo("date_check",DateCheck));
		_lstPara.add(new ParamaterInfo("question_Id",QuestionId));
		_lstPara.add(new ParamaterInfo("shop_Id",ShopId));
		try {
			// The request uses a timeout value of 15000 through HTTPHelper.setTimeout.
			httphelper.setTimeout(15000);
			String strRIS = httphelper.post("https://mobile-api.example/RISAnswerServices.ashx", _lstPara);
			// An empty or null response yields an empty list rather than null, so
			// GetListAnswerByDes can still loop over it.
			if(strRIS==null || strRIS.isEmpty() || strRIS=="")
			{
				return arrAns;
			}
			JSONArray jsRIS;
			try {
				// A parse failure is logged and leaves the empty list. Network and other failures
				// are caught by the outer handler, which also returns an empty list.
				jsRIS = new JSONArray(strRIS);
				arrAns = getArrayAns(jsRIS);		                  
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}	
		}catch(Exception ex){
			Log.e("RIS",ex.toString(),ex);
		}	
		return arrAns;
	}
	public ArrayList<AnswerInfo> getArrayAns(JSONArray answers){
		ArrayList<AnswerInfo> tmpAns = new ArrayList<AnswerInfo>();
	    try {
	    	AnswerInfo info = null;
	         for (int i = 0; i < answers.length(); i++) {
	              JSONObject s = answers.getJSONObject(i);
	              info= new AnswerInfo();
	              // The server's answer_Id is stored through setSurvey_id.
	              info.setSurvey_id(Integer.parseInt(s.getString("answer_Id")));
	              info.setAnswer_name(s.getString("answer_name"));
	              info.setAnswer_des(s.getString("answer_description"));
	              try{
	              	// A non-numeric answer_value such as "" or "abc" becomes -1, the same value
	              	// onBackPressed treats as unfilled.
	              	info.setAnswer_value(Integer.parseInt(s.getString("answer_value")));
	              }
	              catch(Exception e)
	              {
	              	info.setAnswer_value(-1);
	              }
	              tmpAns.add(info);
	         }
	     } catch (JSONException e) {
	             e.printStackTrace();
	     }
	    return tmpAns;	               
	}
	public  ArrayList<AnswerInfo> GetListAnswerByDes(String ans_des,ArrayList<AnswerInfo> data)
	{
		ArrayList<AnswerInfo> arr_ans= new ArrayList<AnswerInfo>();
		// The match ignores case, so "Price" also picks up answers described as "PRICE". Order is
		// kept, and empty data gives an empty list.
		for(int i=0;i<data.size();i++)
		{
			if(data.get(i).getAnswer_des().equalsIgnoreCase(ans_des))
			{
				arr_ans.add(data.get(i));
			}
		}
		return arr_ans;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.layout.menuinput, menu);
	    return true;
	}
	@Override 
	public void onBackPressed() {
		if(Type.equals("Display"))
		{
			ArrayList<AnswerInfo> infos=adapter.returnDatePage();
			if(infos!=null)
			{
				boolean isScroll=true;
				for(AnswerInfo item:infos){
					// The first -1 value shows the toast and returns before super.onBackPressed,
					// so the activity stays open. A null list from the adapter lets back proceed.
					if(item.getAnswer_value()==-1 && isScroll)
					{
						toast.show();
						isScroll=false;
						break;
					}				
				}
				if (!isScroll)
					return;
			}
		}
		super.onBackPressed();
	}
	// ******************* CLICK CUSTOMIZE KEYBOARD********************* //
	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		// callback for Keyboard.OnKeyboardActionListener
        public static final int CodeDelete   = -5; // Keyboard.KEYCODE_DELETE
        public static final int CodeCancel   = -3; // Keyboard.KEYCODE_CANCEL
        // These custom codes, 55000 to 55006, drive the cursor-moving, focus and clear keys that
        // onKey matches; any other code is treated as a character.
        public static final int CodePrev     = 55000;
        public static final int CodeAllLeft  = 55001;
        public static final int CodeLeft     = 55002;
        public static final int CodeRight    = 55003;
        public static final int CodeAllRight = 55004;
        public static final int CodeNext     = 55005;
        public static final int CodeClear   = 55006;
		public void onKey(int primaryCode, int[] keyCodes) {
	        View focusCurrent = InputRISActivity.this.getWindow().getCurrentFocus();
	        // The exact-class check ignores EditText subclasses, so keys typed while such a view
	        // has focus do nothing.
	        if( focusCurrent==null || focusCurrent.getClass()!=EditText.class ) return;
	        EditText edittext = (EditText) focusCurrent;
	        Editable editable = edittext.getText();
	        int start = edittext.getSelectionStart();
        	if(primaryCode==CodeCancel)
	            return;
	        else if( primaryCode==CodeDelete ) {
	            // This removes the character before the cursor. At position 0 nothing is deleted.
	            if( editable!=null && start>0 ) editable.delete(start - 1, start);
	        }  
	        else if( primaryCode==CodeClear ) {
	            if( editable!=null ) editable.clear();
	        }
	        else if( primaryCode==CodeLeft ) {
	            // Cursor moves stay inside the text: no step left from 0 and no step right past
	            // the length.
	            if( start>0 ) edittext.setSelection(start - 1);
	        }
	        else if( primaryCode==CodeRight ) {
	            if (start<edittext.length()) edittext.setSelection(start + 1);
	        }
	        else if( primaryCode==CodeAllLeft ) {
	        	edittext.setSelection(0);
	        }
	        else if( primaryCode==CodeAllRight ) {
	        	edittext.setSelection(edittext.length());
	        }
	        else if( primaryCode==CodePrev ) {
	        	// This moves focus to the previous focusable view. If none exists, focus stays
	        	// where it is.
	        	View focusNew=edittext.focusSearch(View.FOCUS_BACKWARD);
	        	if(focusNew!=null)
	        	{
	        		focusNew.requestFocus();
	        	}
	        }
	        else if( primaryCode==CodeNext ) {
	        	View focusNew=edittext.focusSearch(View.FOCUS_FORWARD);
	        	if(focusNew!=null)
	        	{
	        		focusNew.requestFocus();
	        	}
	        }
	        else if( primaryCode==KeyEvent.KEYCODE_MINUS ) {
	            // minus sign is only allowed as the first character
	            if( editable.length()==0 ) editable.insert(0, Character.toString('-'));
	        }
	        else {
	        	
	        	// Typing replaces any selection: in "123" with 1..3 selected, key code 53 deletes
	        	// to "1", then inserts (char)53, which is '5', giving "15".
	        	int size=edittext.getSelectionEnd();
	        	editable.delete(start, size );
	        	start = edittext.getSelectionStart();
	            editable.insert(start, Character.toString((char)primaryCode));
	        }  
		}
		// The remaining callbacks are required by the interface and do nothing.
		public void onPress(int primaryCode) {}
        public void onRelease(int primaryCode) {}
        public void onText(CharSequence text) {}
        public void swipeDown() {}
        public void swipeLeft() {}
        public void swipeRight() {}
        public void swipeUp() {}		
	};	
}
