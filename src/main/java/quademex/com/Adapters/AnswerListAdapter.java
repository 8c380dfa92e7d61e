/*
 * Shows a list of survey answers, one row per AnswerInfo, each with a number field the user can
 * edit, and saves each edited value. The constructor binds the adapter to the given ListView.
 * getView fills each row and tags its EditText with an ItemInfo holding the row position and the
 * item's survey id. When a field loses focus, onFocusChange finds the AnswerInfo with that survey
 * id, stores the parsed number in it, and posts an UpdateRunnable on the given Handler, which
 * passes the id and value to SurveyResultController.updateValueSurvey. A row named "total" (case
 * ignored) is first compared by checkData with the sum of the other rows.
 */
package quademex.com.Adapters;

import quademex.com.controller.SurveyResultController;
import quademex.com.entities.AnswerInfo;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AnswerListAdapter extends BaseAdapter implements View.OnFocusChangeListener {

	private final Context context;
	private final Handler updateHandler;
	private final ArrayList<AnswerInfo> data;
	private final LayoutInflater inflater;
	private final ListView lv;
	private final SurveyResultController controller;
	private int QuestionId = 0;
	private int CateId=0;
	private int ShopId=0;
	/**
	 * Zero makes rows editable. Any other value makes getView disable each value field and show it
	 * as red text on yellow, with no focus listener.
	 */
	private int IsServer =0;
	private String Type=null;
	public AnswerListAdapter(final Context context,final ListView lv, final Handler updateHandler, int QuestionId,int CateId, int ShopId,int IsServer,String Type,final ArrayList<AnswerInfo> Input)
	{
		this.context = context;
		this.updateHandler = updateHandler;
		this.data = Input;
		this.Type = Type;
		this.QuestionId = QuestionId;
		this.CateId=CateId;
		this.ShopId=ShopId;
		this.IsServer =IsServer;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controller = new SurveyResultController(context);
		this.lv = lv;
		// The adapter attaches itself, so callers need not call setAdapter. Building a second
		// adapter on the same ListView replaces this one.
		this.lv.setAdapter(this);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return (data != null ? data.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the answer id, not the position; -1 only when the list is null.
		return data == null ? -1 : data.get(position).getAnswer_id();
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) {

		final AnswerInfo item = (AnswerInfo) getItem(position);

		if (item == null) {
			return null;
		}

		if (vi == null) {
			// A recycled row view is reused as is; every field it holds is set again below.
			vi = inflater.inflate(R.layout.item_ris, null);
		}

		// Background
		ImageView imgAnswer = (ImageView) vi.findViewById(R.id.img_ris);
		imgAnswer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.m));
	
		TextView lblAnswer = (TextView) vi.findViewById(R.id.txtAnswer);
		EditText txtValue = (EditText) vi.findViewById(R.id.txtValue);
		txtValue.setFocusable(true);
		txtValue.setFocusableInTouchMode(true);
	
		txtValue.setInputType(InputType.TYPE_NULL);

		lblAnswer.setText(item.getAnswer_name());
		Calendar currentDate = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.format(currentDate.getTime());
		int tempValue = item.getAnswer_value();
		
		// -1 marks an answer with no value and shows as an empty field; 5 shows as "5".
		if(tempValue != -1)
			txtValue.setText(tempValue + ""); 
		else
			txtValue.setText("");
		
		// index is used to scroll the list when the field gains focus, and id to find the answer
		// when it loses focus.
		ItemInfo ind = new ItemInfo();
		ind.index = position;
		ind.id = item.getSurvey_id();

		txtValue.setTag(ind);

		if(IsServer==0)
			txtValue.setOnFocusChangeListener(this);
		else
		{
			txtValue.setFocusable(false);
			txtValue.setEnabled(false);
			txtValue.setBackgroundColor(Color.YELLOW);
			txtValue.setTextColor(Color.RED);
		}
		return vi;
	}

	/**
	 * Returns true only when the sum of the other answer values equals total; the total row itself
	 * is left out of the sum.
	 */
	public boolean checkData(int total)
	{
		int total_capa =0;
		for(AnswerInfo ai : data){
			
			// Rows with no value hold -1 and are added as -1. Example: A=3, B=4 and a total row
			// give a sum of 7, so checkData(7) is true.
			if(!ai.getAnswer_name().equalsIgnoreCase("total"))
				total_capa+=ai.answer_value;
		}
		
		if(total_capa!=total)  return false ;
		
		return true;
	}
	
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		final int id;
		EditText txt =  null;
		// Only the value field of a row is handled; focus changes of other views pass through.
		if(v.getId() == R.id.txtValue) {
			txt = (EditText) v;
			final ItemInfo itemInfo= (ItemInfo) v.getTag();
			 id = itemInfo.id;

			// Losing focus is when the typed value is stored and saved.
			if(!hasFocus)
			{

				for(AnswerInfo item : data)
				{
					// Answers are matched by survey id, not by position. Only the first answer
					// with that id is updated, because the loop returns after it.
					if(item.getSurvey_id() != id)
					{
						continue;
					}
					try{
					 if(item.getAnswer_name().equalsIgnoreCase("total"))
					 {
						if(!txt.getText().toString().equalsIgnoreCase(""))
						{
							// The sum uses the other rows' stored values. A mismatch only shows a
							// toast; the total is still stored and saved below.
							if(!checkData(Integer.parseInt(txt.getText().toString())))
								Toast.makeText(context,"Input total not correct",Toast.LENGTH_SHORT).show();
						}
						
					 }
					
					// Empty or non-numeric text makes parseInt throw. The catch then skips both
					// the store and the post, so the answer keeps its old value.
					item.setAnswer_value(Integer.parseInt(txt.getText().toString()));
					// Posting defers the controller write until the handler's thread runs it,
					// after this callback returns.
					updateHandler.post(new UpdateRunnable(id,Integer.parseInt(txt.getText().toString())));
					}catch(Exception e){
						
					}
					// The method returns after the first matching answer, even when parsing
					// failed.
					return;
				}

			}else
			{
				// On gaining focus the list scrolls to the row, and all text is selected so typing
				// replaces the old value.
				lv.setSelection(itemInfo.index);
				txt.selectAll();
				
			}
		}
	}

	/**
	 * This is the tag set on each value field: index is the row position and id is the answer's
	 * survey id.
	 */
	public class ItemInfo{
		public int index =0;
		public int id =0;
	}

	static class ViewHolder
	{
		TextView lblAnswer;
		EditText txtValue;

		public TextView getLblAnswer() {
			return lblAnswer;
		}
		public void setLblAnswer(TextView lblAnswer) {
			this.lblAnswer = lblAnswer;
		}
		public EditText getTxtValue() {
			return txtValue;
		}
		public void setTxtValue(EditText txtValue) {
			this.txtValue = txtValue;
		}
	}

	/**
	 * The runnable carries the id and value taken when focus was lost, so later edits do not
	 * change what it writes.
	 */
	public class UpdateRunnable implements Runnable{

		int survey_Id = 0;
		int value = 0;

		public UpdateRunnable(int id,int value) {
			this.survey_Id = id;
			this.value = value;
		}

		@Override
		public void run() {
			controller.updateValueSurvey(survey_Id, value);
		}
	}
}
