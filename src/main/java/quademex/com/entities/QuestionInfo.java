/*
 * Survey question record: the public fields are bound from JSON by bindFrom, and the getters and
 * setters wrap those same fields under slightly different names.
 */
package quademex.com.entities;

public class QuestionInfo extends BaseInfo{
	
	public int question_Id;
	public String question_name;
	public String question_description;
	public int cate_Id;
	public String cate_type;
	/**
	 * A String, so bindFrom copies the JSON text as it is and never parses it as a date.
	 */
	public String date_begin;
	public int listorder;
	public String type;
	
	public int getQuestion_id() {
		return question_Id;
	}
	public void setQuestion_id(int question_Id) {
		this.question_Id = question_Id;
	}
	public String getQuestion_name() {
		return question_name;
	}
	public void setQuestion_name(String question_name) {
		this.question_name = question_name;
	}
	/**
	 * Reads question_description; no field has the shortened name.
	 */
	public String getQuestion_des() {
		return question_description;
	}
	public void setQuestion_des(String question_description) {
		this.question_description = question_description;
	}
	public int getCate_id() {
		return cate_Id;
	}
	public void setCate_id(int cate_Id) {
		this.cate_Id = cate_Id;
	}
	public String getCate_type() {
		return cate_type;
	}
	public void setCate_type(String cate_type) {
		this.cate_type = cate_type;
	}
	public String getDate_begin() {
		return date_begin;
	}
	public void setDate_begin(String date_begin) {
		this.date_begin = date_begin;
	}
	/**
	 * Reads listorder; the accessor name differs from the field and from the JSON key "listorder".
	 */
	public int getOrder() {
		return listorder;
	}
	public void setOrder(int listorder) {
		this.listorder = listorder;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	
}
