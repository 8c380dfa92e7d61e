/*
 * Binds a list of shop records to rows that show name, code, check date and, for non-server lists,
 * a lock state. The list passed in is kept by reference, and item ids come from each shop's id
 * rather than from the row position.
 */
package quademex.com.Adapters;

import quademex.com.entities.ShopInfo;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ShopRISListAdapter extends BaseAdapter{



	private ArrayList<ShopInfo> arrShops = new ArrayList<ShopInfo>();
	private final Context context;
	private int id_viewResouces;
	/**
	 * IsServer selects the log text in getView; only 0 shows Lock or Wait.
	 */
	private int CateId = 0, IsServer = 0;
	private final LayoutInflater inflater;

	public ShopRISListAdapter(Context context, int _CateId, int _IsServer, int _layout, ArrayList<ShopInfo> _inputdata) {
		this.context = context;
		arrShops = _inputdata;
		this.CateId = _CateId;
		this.IsServer = _IsServer;
		this.id_viewResouces = _layout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
	}

	@Override
	public int getCount() {
		return arrShops == null ? 0 : arrShops.size();
	}

	@Override
	public Object getItem(int position) {
		return arrShops == null ? null : arrShops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the shop id, so an id follows its shop rather than its row; returns -1 when no
		// list is set.
		return arrShops == null ? - 1 : arrShops.get(position).getShop_Id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View result = null;
		final ShopInfo itemShopInfo = (ShopInfo)getItem(position);

		// A row is built only when getItem finds a shop; otherwise the method returns null.
		if(itemShopInfo != null){
			// A recycled row is reused as it is; every field below is set again, so no text from
			// an earlier shop stays.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.listview_ris,null);

			ImageView imgAnswer = (ImageView) convertView.findViewById(R.id.img_risresult);
			imgAnswer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.document));

			TextView lblname = (TextView) convertView.findViewById(R.id.lbl_Nameris);
			TextView lblShopCode = (TextView) convertView.findViewById(R.id.lbl_shopcoderis);
			TextView lblDateCheck = (TextView) convertView.findViewById(R.id.lbl_DateCheck);
			TextView lblLog = (TextView) convertView.findViewById(R.id.lbl_Log);

			lblname.setText(itemShopInfo.getShop_name());
			lblShopCode.setText(itemShopInfo.getShop_code());
			lblDateCheck.setText(itemShopInfo.getDatecheck());


			// With IsServer 0, a logged shop shows "Lock" and any other shop shows "Wait". Any
			// other IsServer value clears the text, which also wipes text left in a recycled row.
			if(IsServer == 0){
				if(itemShopInfo.isLoged())
					lblLog.setText("Lock");
				else
					lblLog.setText("Wait");
			}else{
				lblLog.setText("");
			}
			result = convertView;
		}

		return result;

	}

}
