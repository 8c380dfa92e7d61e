/*
 * Holds the server addresses the app calls as string constants; CreateChart posts its weekly
 * sell-out request to WEEKLYSELLOUT. Every constant except SRS_SERVER points to a handler on one
 * shared API host, so moving to another host means editing each of those lines.
 */
package quademex.com.libraries;

public class URL {
	/**
	 * The only constant on the portal host instead of the API host, and a bare host with no
	 * handler path.
	 */
	public static final String SRS_SERVER = "https://portal.retail-app.example";
	public static final String SHOP_OVERVIEW = "https://api.retail-app.example/shopoverview.ashx";
	public static final String LOGIN = "https://api.retail-app.example/login.ashx";
	/**
	 * CreateChart posts the week range, shop, category, user and mobile flag here and reads back
	 * JSON with Columns and Data arrays.
	 */
	public static final String WEEKLYSELLOUT = "https://api.retail-app.example/WeeklySellOut.ashx";

	public static final String REGION = "https://api.retail-app.example/Regions.ashx";
	public static final String CHANGEPASS = "https://api.retail-app.example/changepass.ashx";
	public static final String CHECK_ATTENDANCE = "https://api.retail-app.example/AttendanceChecking.ashx";
	public static final String VipAttendace = "https://api.retail-app.example/VipAttendace.ashx";
	
	public static final String ContactList = "https://api.retail-app.example/ContactList.ashx";
	public static final String TIME = "https://api.retail-app.example/Time.ashx";
	public static final String SHOPLIST = "https://api.retail-app.example/shoplist.ashx";
	public static final String PRODUCTLIST = "https://api.retail-app.example/ProductList.ashx";

	public static final String DECLARE = "https://api.retail-app.example/Declare.ashx";
	public static final String EMPLOYEE = "https://api.retail-app.example/EmployeeList.ashx";
	public static final String SHOPISSUE = "https://api.retail-app.example/ShopsIssue.ashx";
	public static final String MEREPORT = "https://api.retail-app.example/MeReport.ashx";
	/**
	 * Points to the ShopListRIS handler; go by the path here, not by the constant's name.
	 */
	public static final String RISREPORT = "https://api.retail-app.example/ShopListRIS.ashx";
	public static final String RISQUESTION = "https://api.retail-app.example/RISQuestion.ashx";
	public static final String RISQUESTIONSERVER = "https://api.retail-app.example/RISQuestionServices.ashx";
	public static final String RISANSWERSERVER = "https://api.retail-app.example/RISAnswerServices.ashx";
	public static final String ATTENDANCEREPORT = "https://api.retail-app.example/AttendanceServices.ashx";
	/**
	 * UPLOAD_IMAGE and UPLOADIMAGE name different handlers, upload.ashx and UploadImage.ashx, so
	 * the two are not interchangeable.
	 */
	public static final String UPLOAD_IMAGE = "https://api.retail-app.example/upload.ashx";
	public static final String RISANSWER = "https://api.retail-app.example/RISAnswer.ashx";
	public static final String RISRESULT = "https://api.retail-app.example/RISResult.ashx";
	public static final String UPLOADIMAGE = "https://api.retail-app.example/UploadImage.ashx";
	public static final String Dashboard = "https://api.retail-app.example/Dashboard.ashx";
	public static final String ShopProfile = "https://api.retail-app.example/ShopProfile.ashx";
	public static final String EmployeeAvatar = "https://api.retail-app.example/EmployeeAvatar.ashx";
	public static final String DisplayByShop = "https://api.retail-app.example/DisplayByShop.ashx";
	public static final String MessagesSelloutReport = "https://api.retail-app.example/MessagesSelloutReport.ashx";
	public static final String MessagesSelloutWeeklyNationwide = "https://api.retail-app.example/MessagesSelloutWeeklyNationwide.ashx";
	public static final String DashboardSalesFundamentals = "https://api.retail-app.example/DashboardSalesFundamentals.ashx";
	public static final String ShopPromotion = "https://api.retail-app.example/ShopPromotion.ashx";
	public static final String MessagesSelloutWeekly = "https://api.retail-app.example/MessagesSelloutWeekly.ashx";
	public static final String EmployeeWorkingPlan = "https://api.retail-app.example/EmployeeWorkingPlan.ashx";

}
