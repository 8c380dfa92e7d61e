/*
 * Holds shared string constants, grouped by nested class, so that every caller uses one exact
 * spelling for each key. None of this code runs; callers only read the values. Renaming a constant
 * leaves behaviour unchanged, while editing a value changes the string every caller uses at once.
 * SHOP, SHOP_IMAGE, PRODUCT, QUESTION and ANSWER each pair a TABLE_NAME with snake_case field
 * strings, and their letter case differs between groups.
 */
package quademex.com.core;

public final class KEY
{
	public static final String DIVISION=			"Division";
	public static final String FROMDATE=			"FromDate";
	public static final String TODATE=			"ToDate";
	public static final String REGION=			"Region";
	public static final String REMEMBER=			"Remember";
	
	/**
	 * USERID and CHANGED hold user_id and pass_changed, which differ from the constant names, so
	 * search by constant rather than by value text.
	 */
	public static final class USER
	{
		public static final String USERNAME="username";
		public static final String PASSWORD="password";
		public static final String FULLNAME="fullname";
		public static final String EMPCODE="empcode";
		public static final String POSITION="position";
		public static final String USERTYPE="usertype";
		public static final String USERID="user_id";
		public static final String CHANGED="pass_changed";
		public static final String ACCESS_TOKEN="access_token";
	}
	/**
	 * Values are mixed-case labels with spaces and hyphens, unlike the snake_case groups; a caller
	 * matching on them needs the exact text, including case.
	 */
	public static final class MENU
	{
		public static final String HOME="Home";
		public static final String PROCESS="Process";
		public static final String RETAIL="Display-Issue-Promotion";
		public static final String DISPLAY_REPORT="Display Report";
		public static final String UPLOAD_DATA="Upload Data";
		public static final String LOAD_DATA="Load Data";
		public static final String ISSUED_IMAGE="Issue";		
		public static final String PROMOTION_IMAGE="Promotion";	
		public static final String CAMERA="Camera";
		public static final String EMPLOYEELIST="Employee List";
		public static final String SELLOUT_BYMODEL="SellOut Detail";
		public static final String SELLOUT_CHART="SellOut Chart";		
		public static final String SEARCH="Search";
		public static final String CHANGE_PASS="Change Pass";
		public static final String SIGN_OUT="SignOut";
		public static final String IMAGE_LIST="Image List";
		public static final String SHOP_LIST="Shop List";
		public static final String UPLOAD_IMAGE="Upload Image";
		public static final String SHOP_PROFILE="Shop Profile";
		/**
		 * The value is User Profiler, not User Profile.
		 */
		public static final String USER_PROFILE="User Profiler";
		public static final String RS_REPORT="RS Reports";
		public static final String PS_REPORT="PS Reports";
		public static final String TOOL="Tool";
		public static final String MARKET_PRICE="Market Price";
		public static final String SHELFSHARE="Shelfshare";
		public static final String RIS="Retail Index Survey";
		/**
		 * ATTENDENCE holds RS Attendance, while CHECK_IN_OUT below holds Attendence; the two
		 * values differ and must not be swapped.
		 */
		public static final String ATTENDENCE="RS Attendance";
		public static final String QUADEMEX_MESSAGER= "Quademex Messager";
		public static final String CHECK_IN_OUT = "Attendence";
		public static final String WORKING_SCHEDULE = "Working Schedule";
		public static final String LOCATION = "Location";

	}
	
	/**
	 * Field values are snake_case, but shop_Id and region_Id capitalise Id.
	 */
	public static final class SHOP
	{
		public static final String TABLE_NAME="Shops";
		public static final String SHOP_ID="shop_Id";
		public static final String SHOP_CODE="shop_code";
		public static final String SHOP_NAME="shop_name";
		public static final String CHANNEL_NAME="channel_name";
		public static final String LOCATION_NAME="location_name";
		public static final String REGION_NAME="region_name";
		public static final String REGION_ID="region_Id";
		public static final String DISTRICT_NAME="district_name";
		public static final String SHOP_CONTACT="shop_contact";
		public static final String SHOP_CONNTACT_MOBILE="shop_contact_mobile";
		public static final String DATE_CHECK="date_check";
		public static final String SHOP_ADDRESS="shop_address";
		public static final String CATE_ID="cate_id";
		public static final String IS_SERVER="is_server";
		public static final String SHOP_LATITUDE="latitude";
		public static final String SHOP_LONGITUDE="longitude";
		/**
		 * Same value, username, as USER.USERNAME and SHOP_IMAGE.USERNAME.
		 */
		public static final String USER="username";
		public static final String VISIT_TYPE="visit_type";
		public static final String LOCK="lock";
	}
	
	public static final class SHOP_IMAGE
	{
		public static final String TABLE_NAME="Shop_Images";
		public static final String IMAGE_ID="image_id";
		/**
		 * Lower-case shop_id, while SHOP.SHOP_ID is shop_Id; String.equals treats them as
		 * different.
		 */
		public static final String SHOP_ID="shop_id";
		public static final String SHOP_CODE="shop_code";
		public static final String USERNAME="username";
		/**
		 * Matches SHOP.CATE_ID as cate_id, but PRODUCT.CATE_ID and QUESTION.CATID are cate_Id.
		 */
		public static final String CATE_ID="cate_id";
		public static final String CATE_NAME="cate_name";
		public static final String CREATED_DATE="created_date";
		public static final String UPLOAD_STATUS="upload_status";
		public static final String IMAGE_PATH="image_path";
		public static final String IMAGE_TYPE="image_type";
	}
	
	public static final class PRODUCT
	{
		public static final String TABLE_NAME="Products";
		public static final String BRANCH_ID="branch_Id";
		public static final String CATE_TYPE_ID="cate_type_Id";
		public static final String CATE_ID="cate_Id";
		public static final String PRODUCT_ID="product_Id";
		public static final String PRODUCT_DESC="product_desc";
		public static final String PRODUCT_MODELS="product_models";
		public static final String PRODUCT_ORDER="product_order";
		public static final String PRODUCT_STATUS="product_status";
		/**
		 * The nine ATTRIBUTE values follow one pattern, attribute_ plus a digit from 1 to 9.
		 */
		public static final String ATTRIBUTE_1="attribute_1";
		public static final String ATTRIBUTE_2="attribute_2";
		public static final String ATTRIBUTE_3="attribute_3";
		public static final String ATTRIBUTE_4="attribute_4";
		public static final String ATTRIBUTE_5="attribute_5";
		public static final String ATTRIBUTE_6="attribute_6";
		public static final String ATTRIBUTE_7="attribute_7";
		public static final String ATTRIBUTE_8="attribute_8";
		public static final String ATTRIBUTE_9="attribute_9";		
	}
	
	public static final class QUESTION
	{
		public static final String TABLE_NAME="QuestionInfo";
		public static final String CATID="cate_Id";
		public static final String CATTYPE="cate_type";
		public static final String QUESTIONNAME="question_name";
		public static final String QUESTIONID="question_Id";
		/**
		 * ORDER is listorder here but order_ans in ANSWER, so code shared between the two groups
		 * must use each group's own constant.
		 */
		public static final String ORDER="listorder";
		public static final String TYPE="type";
		public static final String QUESTIONDESCRIPTION="question_description";
		public static final String DATEBEGIN="date_begin";
	}
	
	public static final class ANSWER
	{
		public static final String TABLE_NAME="AnswerInfo";
		public static final String ANSWERID="answer_Id";
		/**
		 * Same value, question_Id, as QUESTION.QUESTIONID.
		 */
		public static final String QUESTIONID="question_Id";
		public static final String ANSWERNAME="answer_name";
		public static final String ANSWERDESCRIPTION="answer_description";
		public static final String ANSWERVALUE="answer_value";
		public static final String ORDER="order_ans";
		/**
		 * Same value, question_name, as QUESTION.QUESTIONNAME.
		 */
		public static final String QUESTIONNAME="question_name";
	}
}
