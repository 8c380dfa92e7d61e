/*
 * Shows one page of survey answers in a fragment through an AnswerListAdapter. onCreateView reads
 * the question, category, shop, server flag and type from the arguments bundle. It then creates
 * the Handler the adapter posts saved values to and builds the adapter on the inflated ListView.
 * setAnswers stores a new list and rebuilds the adapter on that view.
 */
package quademex.com.Adapters;

import quademex.com.entities.AnswerInfo;
import quademex.com.srsmobile.R;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class RISFragment extends Fragment
{
	private ListView list;
	private AnswerListAdapter adapter;	
	private Handler postHandler;
	/**
	 * The list starts empty, so the adapter built in onCreateView has rows to read even if
	 * setAnswers is never called.
	 */
	private ArrayList<AnswerInfo> data=new ArrayList<AnswerInfo>();
	private int QuestionId = 0;
	private int CateId=0;
	private int ShopId=0;
	private int IsServer=0;
	private String Type;

	public ArrayList<AnswerInfo> getAnswers() {
		return data;
	}
	public void setAnswers(ArrayList<AnswerInfo> answers) {
		this.data = answers;
		// A page whose list is already shown shows the answers handed over instead.
		if (list != null)
			adapter = new AnswerListAdapter(getActivity(),list, postHandler, QuestionId,CateId,ShopId,IsServer,Type,data);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.fragment_layout_ris, container, false);	
		list = (ListView) v.findViewById(R.id.list);
		list.setAddStatesFromChildren(true);
		list.setDrawSelectorOnTop(true);
		
		Bundle args = getArguments();
		// Without arguments the ids stay 0, Type stays null, and IsServer 0 keeps the rows
		// editable. Bundle.getInt also returns 0 for any missing key.
		if(args != null)
		{
			this.QuestionId = args.getInt("question_Id");
			this.CateId = args.getInt("cate_id");
			this.ShopId = args.getInt("shop_Id");
			this.IsServer = args.getInt("is_server");
			this.Type = args.getString("type");
		}
		// The Handler belongs to the thread running onCreateView, so each UpdateRunnable the
		// adapter posts runs there.
		postHandler = new Handler();
		// The list is passed by reference, so values the adapter stores in the AnswerInfo objects
		// show through getAnswers.
		adapter = new AnswerListAdapter(getActivity(),list, postHandler, QuestionId,CateId,ShopId,IsServer,Type,data);
		return v;
	}
}
