/*
 * Builds and wires a sliding navigation drawer (MenuDrawer library) behind an activity's content.
 * Lists of Item and Category rows are built and shown through the inner MenuAdapter. Click
 * handlers first call an optional ClickItem callback, whose returned Bundle is copied into the
 * Intent extras of the screen being opened. One of the init methods must run before CloseMenu or
 * ToggleMenu, because only those methods create the drawer. Static state (isMain, username,
 * acc_type) is shared across instances and decides what the main menu shows.
 */
package quademex.com.libraries;

import quademex.com.core.KEY;
import quademex.com.core.YSession;
import quademex.com.srsmobile.AttendanceServerActivity;
import quademex.com.srsmobile.DownloadActivity;
import quademex.com.srsmobile.EmployeeListActivity;
import quademex.com.srsmobile.GpsTrackingActivity;
import quademex.com.srsmobile.ImageGridViewActivity;
import quademex.com.srsmobile.LoginActivity;
import quademex.com.srsmobile.MainActivity;
import quademex.com.srsmobile.MessagerSMS;
import quademex.com.srsmobile.R;
import quademex.com.srsmobile.RisReportActivity;
import quademex.com.srsmobile.SelloutReportActivity;
import quademex.com.srsmobile.ShopListActivity;
import quademex.com.srsmobile.ShopOverviewOnlineActivity;
import quademex.com.srsmobile.TakePhotoActivity;
import quademex.com.srsmobile.UploadDataActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Wraps one drawer per instance; calling a second init method on the same instance replaces
 * mMenuDrawer, listView and menuAdapter.
 */
public class MenuList {
	/**
	 * Callback run on every row click before the built-in navigation; a non-null returned Bundle
	 * is passed on as Intent extras, or read for chart ids.
	 */
	public interface ClickItem{
		public Bundle OnClick(String menuName,int Position);
	}
	/**
	 * A clickable drawer row: title text plus a left-side drawable resource id.
	 */
	public static class Item {
		public String mTitle;
		public int mIconRes;

		Item(String title, int iconRes) {
			mTitle = title;
			mIconRes = iconRes;
		}
	}

	/**
	 * A section header row; MenuAdapter reports it as disabled, so it never receives clicks.
	 */
	public static class Category {
		public String mTitle;

		Category(String title) {
			mTitle = title;
		}
	}

	/**
	 * Created with the constructing thread's Looper, so posted runnables run on that thread;
	 * construct MenuList on the UI thread.
	 */
	private final Handler handler = new Handler();
	private  MenuDrawer mMenuDrawer;
	private  final Context context;
	/**
	 * Static, so the latest constructor call that takes an account type overwrites it for every
	 * instance.
	 */
	private  static int acc_type=-1;
	/**
	 * Chooses between the full field menu and the short report menu in AddMenuItem; set it before
	 * initMenu, because the adapter builds its list at construction.
	 */
	public static boolean isMain = false;
	private ListView listView;
	private MenuAdapter menuAdapter;
	private final LayoutInflater inflater;
	private YSession Session;
	private CreateChart viewChart;
	/**
	 * Stays null until a "SellOut Chart" click returns a Bundle; then filled from its "shop_Id"
	 * key.
	 */
	private Integer shop_Id=null;
	/**
	 * Starts as -1 or the constructor's category, and is overwritten by a chart click's Bundle.
	 */
	private int cate_Id=-1;
	/**
	 * Static and filled only by the single-argument constructor, so it shows up as the first menu
	 * row title even for instances built with the other constructors.
	 */
	private static String username;
	/**
	 * Assigned only by the four-argument constructor; the "Retail Index Survey" branch calls
	 * show() on it, so use that constructor when that entry can be clicked.
	 */
	private ProgressDialog progress;
	private HTTPHelper httphelper;
	/**
	 * The only constructor that refreshes the static username from the session.
	 */
	public MenuList(Context cxt) {
		context = cxt;
		Session = new YSession(cxt);
		username = Session.getUserName();
		httphelper= new HTTPHelper(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	/**
	 * Leaves username and progress untouched, so their values come from earlier constructions or
	 * stay null.
	 */
	public MenuList(Context cxt,int cateId,int accountType) {
		context=cxt;
		acc_type=accountType;
		cate_Id=cateId;
		httphelper=new HTTPHelper(context);
		Session=new YSession(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	public MenuList(Context cxt,int cateId,int accountType,ProgressDialog pgbDialog) {
		context=cxt;
		acc_type=accountType;
		cate_Id=cateId;
		httphelper=new HTTPHelper(context);
		Session=new YSession(context);
		progress=pgbDialog;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
		
	/**
	 * Returns a fresh list each call, with the username row and "Home" first. With isMain true
	 * that makes 14 entries (three of them Category headers); otherwise six entries, all
	 * clickable.
	 */
	public static List<Object> AddMenuItem(){
		List<Object> items = new ArrayList<Object>();
		items.add(new Item(username, R.drawable.offline_user));
		items.add(new Item("Home", R.drawable.home));
		// Category headers are added only in the main layout; the other layout is a flat list of
		// report items.
		if (isMain) {
			items.add(new Category("Process"));
			items.add(new Item("Shop List", R.drawable.ic_shops));

			items.add(new Item("Load Data", R.drawable.executeicon));
			items.add(new Item("Upload Data", R.drawable.uploaddata));
			items.add(new Category(KEY.MENU.TOOL));
			items.add(new Item(KEY.MENU.LOCATION, R.drawable.mylocation));
			items.add(new Item(KEY.MENU.CAMERA, R.drawable.camera));
			items.add(new Item(KEY.MENU.IMAGE_LIST, R.drawable.folder_image));
			items.add(new Item(KEY.MENU.QUADEMEX_MESSAGER, R.drawable.ic_amessage));
			items.add(new Category("User Profiler"));

			items.add(new Item("Change Pass", R.drawable.pass));
			items.add(new Item("SignOut", R.drawable.gnome_logout));
		} else {
			items.add(new Item(KEY.MENU.SELLOUT_BYMODEL, R.drawable.ic_report));
			items.add(new Item(KEY.MENU.EMPLOYEELIST, R.drawable.preferences_contact_list));
			items.add(new Item(KEY.MENU.SELLOUT_CHART, R.drawable.ic_chart));
			items.add(new Item(KEY.MENU.RETAIL, R.drawable.shop_issues));
		}

		return items;
	}

	/**
	 * Closes only while the drawer is open or opening; states such as closed or closing are left
	 * alone.
	 */
	public void CloseMenu(){
		final int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
		}
	}
	/**
	 * Needs a prior init call; mMenuDrawer is null until then.
	 */
	public void ToggleMenu(){
		mMenuDrawer.toggleMenu();
	}
	/**
	 * Builds a two-row drawer (Display, History) whose clicks only call the listener and close the
	 * drawer; the Bundle the listener returns is ignored.
	 */
	public void initShopDisplay(final Activity activity,int layout_id,final ClickItem Listener){
		// BEHIND places the menu under the content; MENU_DRAG_CONTENT lets the content slide to
		// reveal it.
		mMenuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(layout_id);
		// Bezel mode opens the drawer only from drags that begin at the screen edge.
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		listView = new ListView(context);
		List<Object> menuItems =new ArrayList<Object>();
		menuItems.add(new Item("Display", R.drawable.folder_image));
		menuItems.add(new Item("History", R.drawable.folder_image));
		menuAdapter = new MenuAdapter(menuItems);

		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMenuDrawer.setActiveView(view, position);
				boolean isStart=false;
				// The cast is valid because every row in this list is an Item.
				String menuName = ((Item) menuAdapter.getItem(position)).mTitle;
				if (Listener!=null){
					Listener.OnClick(menuName, position);
				}
				if (isStart){
					activity.finish();
				}	
				// Runs after the listener returns, so the listener may act on the drawer before it
				// closes.
				mMenuDrawer.closeMenu();
			}
		});
		mMenuDrawer.setMenuView(listView);
		// getActionBar exists only on newer platforms, so the Up affordance is enabled only from
		// Ice Cream Sandwich on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		// Returning true for a SeekBar keeps horizontal drags on seek bars with the bar instead of
		// letting the drawer take them.
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				return (v instanceof SeekBar);
			}
		});
	}
	/**
	 * Same setup as initShopDisplay, with Promotion and History rows.
	 */
	public void initShopPromotion(final Activity activity,int layout_id,final ClickItem Listener){
		mMenuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(layout_id);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		listView = new ListView(context);
		List<Object> menuItems =new ArrayList<Object>();
		menuItems.add(new Item("Promotion", R.drawable.folder_image));
		menuItems.add(new Item("History", R.drawable.folder_image));
		menuAdapter = new MenuAdapter(menuItems);

		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMenuDrawer.setActiveView(view, position);
				boolean isStart=false;
				String menuName = ((Item) menuAdapter.getItem(position)).mTitle;
				if (Listener!=null){
					Listener.OnClick(menuName, position);
				}
				if (isStart){
					activity.finish();
				}	
				mMenuDrawer.closeMenu();
			}
		});
		mMenuDrawer.setMenuView(listView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				return (v instanceof SeekBar);
			}
		});
	}
	/**
	 * Same setup as initShopDisplay, with Issue and Upload Issue rows.
	 */
	public void initShopIssue(final Activity activity,int layout_id,final ClickItem Listener){
		mMenuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(layout_id);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		listView = new ListView(context);
		List<Object> menuItems =new ArrayList<Object>();
		menuItems.add(new Item("Issue", R.drawable.folder_image));
		menuItems.add(new Item("Upload Issue", R.drawable.folder_image));
		menuAdapter = new MenuAdapter(menuItems);

		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMenuDrawer.setActiveView(view, position);
				boolean isStart=false;
				String menuName = ((Item) menuAdapter.getItem(position)).mTitle;
				if (Listener!=null){
					Listener.OnClick(menuName, position);
				}
				if(menuName.equalsIgnoreCase("Issue")){
					
				}
				if (isStart){
					activity.finish();
				}	
				mMenuDrawer.closeMenu();
			}
		});
		mMenuDrawer.setMenuView(listView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				return (v instanceof SeekBar);
			}
		});
	}
	/**
	 * Main drawer built from AddMenuItem. Clicks dispatch on the row title to start screens, show
	 * a chart, sign out or change the password; unlike the View overload, the current activity
	 * stays open after navigation.
	 */
	public void initMenu(final Activity activity,int layout_id,final ClickItem Listener){
		mMenuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(layout_id);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		listView = new ListView(context);
		// The no-argument adapter reads isMain and username right now; later changes to them do
		// not rebuild this list.
		menuAdapter = new MenuAdapter();

		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMenuDrawer.setActiveView(view, position);
				String menuName = ((Item) menuAdapter.getItem(position)).mTitle;
				Bundle bundle=null;
				if (Listener!=null){
					// Category rows are disabled, so only Item rows reach here and the cast above
					// holds.
					bundle=Listener.OnClick(menuName, position);
				}
				if(menuName=="SellOut Chart"){
					if(bundle!=null){
						// Bundle.getInt returns 0 for a missing key, so a Bundle without these
						// keys gives shop 0 and category 0.
						shop_Id=bundle.getInt("shop_Id");
						cate_Id=bundle.getInt("cate_Id");
					}
					// If no Bundle came back, the chart uses the previous shop_Id (null at first)
					// and cate_Id.
					viewChart=new CreateChart(context, shop_Id, cate_Id);
					// Queued through the handler so the chart load runs after this click callback
					// finishes, on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.runOnUiThread(viewChart.loadData);
						}
					});
				}else if(menuName=="Location"){
					Intent it=new Intent(context,GpsTrackingActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Home"){
					Intent it=new Intent(context,MainActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Quademex Messager"){
					Intent it=new Intent(context,MessagerSMS.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="SellOut Detail"){
					Intent it=new Intent(context,SelloutReportActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Employee List"){
					Intent it=new Intent(context,EmployeeListActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="RS Attendance"){
					Intent it=new Intent(context,AttendanceServerActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Shop List"){
					Intent it=new Intent(context,ShopListActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Camera"){
					Intent it=new Intent(context,TakePhotoActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Image List"){
					Intent it=new Intent(context,ImageGridViewActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Display-Issue-Promotion"){
					Intent it=new Intent(context,ShopOverviewOnlineActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="SignOut"){
					// Clears every key in the session preferences, including the stored password,
					// before leaving.
					YSession Session = new YSession(context);
					SharedPreferences.Editor editor = Session.getSharedEdit();
					editor.clear();
					editor.commit();

					// CLEAR_TASK together with NEW_TASK wipes the back stack, so Back from login
					// cannot return to a signed-in screen.
					Intent intent=new Intent(context,LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					activity.finish();
				}else if(menuName=="Load Data"){
					Intent it=new Intent(context,DownloadActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Upload Data"){
					Intent it=new Intent(context,UploadDataActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="Retail Index Survey"){
					Session.getShared().getInt("Division", -1);
					// progress must be non-null here; only the four-argument constructor sets it.
					progress.show();
					// Starts the report screen from a worker thread, then dismisses the dialog
					// that was shown before the thread began.
					new Thread(){
						@Override public void run(){
							Intent it=new Intent(context,RisReportActivity.class);
							context.startActivity(it);
							progress.dismiss();
						};
					}.start();
				}else if(menuName=="Change Pass"){	
					final LayoutInflater  layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

					View  popupView = layoutInflater.inflate(R.layout.activity_pop_up_change_pass, null);  

					// A Dialog holds the inflated change-password form; the buttons below are
					// wired after show(), which still works because the views already exist.
					final Dialog dialog=new Dialog(context);
					dialog.setTitle("Change Pass");
					dialog.setContentView(popupView);				
					dialog.show();

					final TextView  lblMessages = (TextView) popupView.findViewById(R.id.lblMessages);
					final EditText  txtOldPass = (EditText) popupView.findViewById(R.id.txtOldePass);
					final EditText  txtNewPass = (EditText) popupView.findViewById(R.id.txtNewPass);
					final EditText  txtConfirmPass = (EditText) popupView.findViewById(R.id.txtConfirmPass);
					Button  btnchange = (Button) popupView.findViewById(R.id.btnchange);
					Button  btncancel = (Button) popupView.findViewById(R.id.btnCancel);
					
					btncancel.setOnClickListener(new Button.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					btnchange.setOnClickListener(new Button.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// chekChange returns an empty string when the entries pass, or one or
							// more newline-ended error lines otherwise.
							String checkPass = chekChange(txtOldPass.getText().toString(),
									txtNewPass.getText().toString(),txtConfirmPass.getText().toString());
							// For example, new "abc12" (5 chars) with a matching confirm gives
							// "New pass invalid (Minimum 6 character). " shown in red, and nothing
							// is sent.
							if(checkPass!=""){
								lblMessages.setTextColor(Color.RED);
								lblMessages.setText(checkPass);
							}else{
								// The form fields, session username and user type go to the
								// server; "status" is sent as the fixed value "0".
								ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
								_lstPara.add(new ParamaterInfo("username",Session.getUserName()));
								_lstPara.add(new ParamaterInfo("new_pass",txtNewPass.getText().toString()));
								_lstPara.add(new ParamaterInfo("old_pass",txtOldPass.getText().toString()));
								_lstPara.add(new ParamaterInfo("user_type",Session.getUserType()));
								_lstPara.add(new ParamaterInfo("status","0"));	
								try{
									// 20000 ms, that is 20 seconds, is the limit before the post
									// fails into the catch below.
									httphelper.setTimeout(20000);
									String strData = httphelper.post(URL.CHANGEPASS , _lstPara);
									Log.e("login",strData);
									// Any reply containing the character "1" counts as success.
									if (strData.contains("1")){
										// Keeps the session's stored password in step with the
										// server and marks the password as changed.
										SharedPreferences.Editor editor=Session.getSharedEdit();
										editor.putString("password", txtNewPass.getText().toString());
										editor.putInt("pass_changed", 1);
										editor.commit();
										Toast.makeText(context, "Changed password succesfully", 5).show();
									}else {
										Toast.makeText(context, "Can't changed password", 5).show();
									}	
								}catch(Exception ex){
									Toast.makeText(context, "Can't changed password", 5).show();
								}
							}
						}
					});
				}
			mMenuDrawer.closeMenu();
		}});
		mMenuDrawer.setMenuView(listView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				return (v instanceof SeekBar);
			}
		});
	}
	
	/**
	 * Checks only the new and confirm fields; oldpass is accepted but not checked here, and the
	 * server judges it.
	 */
	private final String chekChange(String oldpass, String newpass,String confirmpass) {
		String strResult = "";
		// Length 5 or less fails, so 6 characters is the smallest accepted new password.
		if (newpass == null || newpass.trim() == "" || newpass.length()<=5){
			strResult += "New pass invalid (Minimum 6 character). \n";
		}
		// Confirm fails when it is null or differs from newpass; "secret1" with "secret2" yields
		// "Confirm pass wrong. ".
		if (confirmpass == null || confirmpass.trim() == ""
				|| confirmpass.equals(newpass) != true){
			strResult += "Confirm pass wrong. \n";
		}
		return strResult;
	}
	/**
	 * Variant that takes a content View. Most navigation branches set isStart, so the current
	 * activity finishes after starting the target; the messenger entry and the password popup keep
	 * it open.
	 */
	public void initMenu(final Activity activity,View menuLayout,final ClickItem Listener){
		mMenuDrawer = MenuDrawer.attach(activity, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(menuLayout);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		listView = new ListView(context);
		menuAdapter = new MenuAdapter();

		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMenuDrawer.setActiveView(view, position);
				boolean isStart=false;
				String menuName = ((Item) menuAdapter.getItem(position)).mTitle;
				Bundle bundle=null;
				if (Listener!=null){
					bundle=Listener.OnClick(menuName, position);
				}

				// isStart is set for the chart too, so the current activity finishes while the
				// chart load is still queued on the handler.
				if(menuName=="SellOut Chart"){
					if(bundle!=null){
						shop_Id=bundle.getInt("shop_Id");
						cate_Id=bundle.getInt("cate_Id");
					}
					isStart=true;
					viewChart=new CreateChart(context, shop_Id, cate_Id);
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.runOnUiThread(viewChart.loadData);
						}
					});
				}else if(menuName=="Location"){
					Intent it=new Intent(context,GpsTrackingActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Home"){
					Intent it=new Intent(context,MainActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Quademex Messager"){
					Intent it=new Intent(context,MessagerSMS.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
				}else if(menuName=="SellOut Detail"){
					Intent it=new Intent(context,SelloutReportActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Employee List"){
					Intent it=new Intent(context,EmployeeListActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Shop List"){
					Intent it=new Intent(context,ShopListActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Camera"){
					Intent it=new Intent(context,TakePhotoActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Image List"){
					Intent it=new Intent(context,ImageGridViewActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Display-Issue-Promotion"){
					Intent it=new Intent(context,ShopOverviewOnlineActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Issue"){
					Intent it=new Intent(context,ShopOverviewOnlineActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Promotion"){
					Intent it=new Intent(context,ShopOverviewOnlineActivity.class);
					if(bundle!=null){
						it.putExtras(bundle);
					}
					context.startActivity(it);
					isStart=true;
				}else if(menuName=="Change Pass"){
					LayoutInflater layoutInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					View popupView = layoutInflater.inflate(R.layout.activity_pop_up_change_pass, null);  
					// WRAP_CONTENT sizes the popup to the inflated form.
					final PopupWindow popupWindow = new PopupWindow(popupView,  
							ViewGroup.LayoutParams.WRAP_CONTENT,  
							ViewGroup.LayoutParams.WRAP_CONTENT);  

					Button btnDismiss = (Button)popupView.findViewById(R.id.btnchange);  
					// Anchored under the clicked row, offset 50 px right and 30 px up.
					popupWindow.showAsDropDown(view, 50, -30);
				}
				// finish() runs after startActivity, so the new screen takes the old one's place
				// in the back stack.
				if (isStart){
					activity.finish();
				}
				mMenuDrawer.closeMenu();
			}
		});
		mMenuDrawer.setMenuView(listView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				return (v instanceof SeekBar);
			}
		});
	}

	
	/**
	 * Inner (non-static) class because getView uses the outer inflater and mMenuDrawer.
	 */
	public class MenuAdapter extends BaseAdapter {
		private List<Object> mItems;
		/**
		 * Position to mark as active in getView; it defaults to 0, the username row, until
		 * setInState is called.
		 */
		public int inState;
		/**
		 * Builds the main menu from the static AddMenuItem state as it is at this moment.
		 */
		public MenuAdapter() {
			mItems=MenuList.AddMenuItem();
		}
		/**
		 * Keeps the caller's list as given, with no copy made here.
		 */
		public MenuAdapter(List<Object> menuItems) {
			mItems=menuItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Category rows return false, so ListView delivers no clicks for them and the Item casts
		 * in the click handlers stay valid.
		 */
		@Override
		public boolean isEnabled(int position) {
			return (getItem(position) instanceof Item);
		}

		/**
		 * Type 0 is Item and 1 is Category; with getViewTypeCount of 2, ListView recycles each
		 * layout only into rows of the same type.
		 */
		@Override
		public int getItemViewType(int position) {
			return (getItem(position) instanceof Item) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Reuses convertView when given, which is safe because it always comes from the same view
		 * type, and inflates a row layout only when it is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			final Object item = getItem(position);

			if (item instanceof Category) {
				if (v == null) {
					// The category and item row layouts must have a TextView as their root, since
					// the view is cast straight to TextView.
					v = inflater.inflate(R.layout.menu_row_category, parent, false);
				}

				((TextView) v).setText(((Category) item).mTitle);

			} else {
				if (v == null) {
					v = inflater.inflate(R.layout.menu_row_item, parent, false);
				}

				TextView tv = (TextView) v;
				tv.setText(((Item) item).mTitle);
				// The icon goes on the left side; 0 for the other sides means no drawable there.
				tv.setCompoundDrawablesWithIntrinsicBounds(((Item) item).mIconRes, 0, 0, 0);
			}
			// Highlight the row that matches the currently active menu entry
			if (position==inState){
				// Tells the drawer which row is active each time that row is rebound, so the mark
				// survives scrolling and recycling.
				mMenuDrawer.setActiveView(v, position);
			}
			return v;
		}

		public int getInState() {
			return inState;
		}

		/**
		 * Does not redraw on its own; the new position takes effect the next time getView runs for
		 * that row.
		 */
		public void setInState(int inState) {
			this.inState = inState;
		}	
	}
}
