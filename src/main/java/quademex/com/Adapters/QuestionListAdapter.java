/*
 * Shows a list of questions, one row per QuestionInfo, in the layout resource given to the
 * constructor, with the question name and a fixed view icon. setData swaps in a new list and
 * refreshes the list view.
 */
package quademex.com.Adapters;

import quademex.com.entities.QuestionInfo;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class QuestionListAdapter extends BaseAdapter{
	
	private Context context =null;
	private LayoutInflater  lInflater = null;
	private int id_viewResouces;	
	
	private ArrayList<QuestionInfo>  data=new ArrayList<QuestionInfo>();
	public QuestionListAdapter(Context context,int id_viewResouces, ArrayList<QuestionInfo> data)
	{
		this.context = context;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.id_viewResouces = id_viewResouces;
		this.data = data;
	}
	
	
	public void setData(ArrayList<QuestionInfo> data)
	{
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data!= null? data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data!= null?data.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must tell rows apart by position.
		return 0;
	}

	@Override
	public View getView( int index,View convertView,ViewGroup parent) {

		View view = convertView;
		if(view == null){
			// A recycled row view is reused; its text and icon are set again below.
			view = lInflater.inflate(id_viewResouces, parent, false);			
		}
		
		QuestionInfo item= data.get(index);
		TextView question = (TextView) view.findViewById(R.id.textViewQues);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_listQues);
		// Every row gets the same icon, whatever the question.
		imgView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.viewicon));
		
		question.setText(item.getQuestion_name());
		
		return view;
	}


}
