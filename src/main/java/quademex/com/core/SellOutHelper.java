/*
 * Posts weekly sell-out queries to a remote handler through the inherited post method. Calls run
 * either directly or on a background thread that hands the reply string back through a
 * caller-supplied Handler. Both queries send the same six parameters to the same URL and differ
 * only in KEY_FUNCTION. Any exception from post becomes a null result.
 */
package quademex.com.core;

import quademex.com.libraries.HTTPHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.http.client.ClientProtocolException;

public class SellOutHelper extends HTTPHelper {
	
	public SellOutHelper(final Context _context) {
		super(_context);
	}

	/**
	 * Built with no Looper argument, so this helper must be constructed on a thread that has a
	 * Looper. It is only reached through dispatchMessage, which runs the callback on whichever
	 * thread calls it.
	 */
	private Handler post_weeklySellOutHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(final Message msg) {
			final Bundle data = msg.getData();
			final String json = post_WeeklySellOut(data.getString("from_date"),
					data.getString("to_date"), data.getInt("shop_Id"),
					data.getInt("cate_Id"), data.getInt("user_Id"), data.getInt("IsMobile"));
			// The reply (null when the post failed) goes to the caller's handler as msg.obj.
			((Handler) msg.obj).obtainMessage(0, json).sendToTarget();
			// Returning false lets dispatchMessage go on to the Handler's own handleMessage, which
			// this anonymous Handler does not override.
			return false;
		}
	});

	/**
	 * The Bundle keys written here must match the ones the callback reads back. For example,
	 * "shop_Id" put here is read as "shop_Id" there.
	 */
	public void postAsync_WeeklySellOut(final String from_date, final String to_date, final int shop_Id,final int cate_Id,
			final int user_Id, final int IsMobile, final Handler result) {
		final Bundle data = new Bundle();
		data.putString("from_date", from_date);
		data.putString("to_date", to_date);
		data.putInt("shop_Id", shop_Id);
		data.putInt("cate_Id", cate_Id);
		data.putInt("user_Id", user_Id);
		data.putInt("IsMobile", IsMobile);
		final Message msg = new Message();
		msg.setData(data);
		// result must be non-null, since the callback casts it and sends the reply to it.
		msg.obj = result;
		// The post runs on its own thread, never on the caller's (the UI) thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// dispatchMessage calls the callback directly instead of queueing, so the blocking
				// post happens on this new thread.
				post_weeklySellOutHandler.dispatchMessage(msg);
			}
		}).start();
	}

	public String post_WeeklySellOut(final String from_date, final String to_date, final int shop_Id,final int cate_Id,
			final int user_Id, final int IsMobile) {
		final Bundle bundle = new Bundle();
		bundle.putString("from_date", from_date);
		bundle.putString("to_date", to_date);
		bundle.putInt("shop_Id", shop_Id);
		bundle.putInt("cate_Id", cate_Id);
		bundle.putInt("user_Id", user_Id);
		bundle.putInt("IsMobile", IsMobile);
		// KEY_FUNCTION picks the operation on the server: WEEKLY here, SELLOUTDETAIL in the detail
		// call.
		bundle.putString("KEY_FUNCTION", "WEEKLY");
		try{
			final String url="https://sellout.example/WeeklySellOut.ashx";
			return post(url , bundle);
		} catch (final ClientProtocolException e) {
			
		} catch (final Exception e) {
		
		}
		// Reached only when post throws; both catch blocks discard the exception.
		return null;
	}
	
	public String post_WeeklySellOutDetail(final String from_date, final String to_date, final int shop_Id,final int cate_Id,
			final int user_Id, final int IsMobile) {
		final Bundle bundle = new Bundle();
		bundle.putString("from_date", from_date);
		bundle.putString("to_date", to_date);
		bundle.putInt("shop_Id", shop_Id);
		bundle.putInt("cate_Id", cate_Id);
		bundle.putInt("user_Id", user_Id);
		bundle.putInt("IsMobile", IsMobile);
		bundle.putString("KEY_FUNCTION", "SELLOUTDETAIL");
		try{
			final String url="https://sellout.example/WeeklySellOut.ashx";
			return post(url , bundle);
		} catch (final ClientProtocolException e) {
			
		} catch (final Exception e) {
		
		}
		return null;
	}
	
	
}
