package quademex.com.libraries;

public class URL {
	public static final String SRS_SERVER = "http://portal.retail-app.example";
	public static final String SHOP_OVERVIEW = "http://api.retail-app.example/shopoverview.ashx";
	public static final String LOGIN = "http://api.retail-app.example/login.ashx";
	public static final String WEEKLYSELLOUT = "http://api.retail-app.example/WeeklySellOut.ashx";

	public static final String REGION = "http://api.retail-app.example/Regions.ashx";
	public static final String CHANGEPASS = "http://api.retail-app.example/changepass.ashx";
	public static final String CHECK_ATTENDANCE = "http://api.retail-app.example/AttendanceChecking.ashx";
	public static final String VipAttendace = "http://api.retail-app.example/VipAttendace.ashx";
	
	public static final String ContactList = "http://api.retail-app.example/ContactList.ashx";
	public static final String TIME = "http://api.retail-app.example/Time.ashx";
	public static final String SHOPLIST = "http://api.retail-app.example/shoplist.ashx";
	public static final String PRODUCTLIST = "http://api.retail-app.example/ProductList.ashx";

	public static final String DECLARE = "http://api.retail-app.example/Declare.ashx";
	public static final String EMPLOYEE = "http://api.retail-app.example/EmployeeList.ashx";
	public static final String SHOPISSUE = "http://api.retail-app.example/ShopsIssue.ashx";
	public static final String MEREPORT = "http://api.retail-app.example/MeReport.ashx";
	public static final String RISREPORT = "http://api.retail-app.example/ShopListRIS.ashx";
	public static final String RISQUESTION = "http://api.retail-app.example/RISQuestion.ashx";
	public static final String RISQUESTIONSERVER = "http://api.retail-app.example/RISQuestionServices.ashx";
	public static final String RISANSWERSERVER = "http://api.retail-app.example/RISAnswerServices.ashx";
	public static final String ATTENDANCEREPORT = "http://api.retail-app.example/AttendanceServices.ashx";
	public static final String UPLOAD_IMAGE = "http://api.retail-app.example/upload.ashx";
	public static final String RISANSWER = "http://api.retail-app.example/RISAnswer.ashx";
	public static final String RISRESULT = "http://api.retail-app.example/RISResult.ashx";
	public static final String UPLOADIMAGE = "http://api.retail-app.example/UploadImage.ashx";
	public static final String Dashboard = "http://api.retail-app.example/Dashboard.ashx";
	public static final String ShopProfile = "http://api.retail-app.example/ShopProfile.ashx";
	public static final String EmployeeAvatar = "http://api.retail-app.example/EmployeeAvatar.ashx";
	public static final String DisplayByShop = "http://api.retail-app.example/DisplayByShop.ashx";
	public static final String MessagesSelloutReport = "http://api.retail-app.example/MessagesSelloutReport.ashx";
	public static final String MessagesSelloutWeeklyNationwide = "http://api.retail-app.example/MessagesSelloutWeeklyNationwide.ashx";
	public static final String DashboardSalesFundamentals = "http://api.retail-app.example/DashboardSalesFundamentals.ashx";
	public static final String ShopPromotion = "http://api.retail-app.example/ShopPromotion.ashx";
	public static final String MessagesSelloutWeekly = "http://api.retail-app.example/MessagesSelloutWeekly.ashx";
	public static final String EmployeeWorkingPlan = "http://api.retail-app.example/EmployeeWorkingPlan.ashx";

}
