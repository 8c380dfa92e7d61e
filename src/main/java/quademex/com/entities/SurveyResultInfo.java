/*
 * Stores one survey answer choice for a shop, employee, category and question, and carries local
 * uploaded and loged flags. Accessors wrap most fields one to one, while uploaded is reached only
 * as a public field.
 */
package quademex.com.entities;

public class SurveyResultInfo extends BaseInfo {

	public int cate_Id;
	public int question_Id;
	public int answer_Id;
	public int shop_Id;
	public String shop_code;
	public int emp_Id;
	/**
	 * Kept as text; bindFrom copies it and does no date parsing, and the same holds for
	 * create_date.
	 */
	public String data_check;
	/**
	 * Primitive int, so it reads 0 until set, whether by setValue or by bindFrom from a "value"
	 * key.
	 */
	public int value;
	public String create_date;
	public boolean uploaded;
	public boolean loged;
	public String type;
	
	/**
	 * Declared after the other fields but bound the same way, from the key "survey_Id" with its
	 * capital I.
	 */
	public int survey_Id;

	public int getSurvey_Id() {
		return survey_Id;
	}

	public void setSurvey_Id(int survey_Id) {
		this.survey_Id = survey_Id;
	}

	public String getData_check() {
		return data_check;
	}

	public void setData_check(String data_check) {
		this.data_check = data_check;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getCate_Id() {
		return cate_Id;
	}

	public void setCate_Id(int cate_Id) {
		this.cate_Id = cate_Id;
	}

	public int getAnswer_Id() {
		return answer_Id;
	}

	public void setAnswer_Id(int answer_Id) {
		this.answer_Id = answer_Id;
	}

	public int getQuestion_Id() {
		return question_Id;
	}

	public void setQuestion_Id(int question_Id) {
		this.question_Id = question_Id;
	}

	public int getShop_Id() {
		return shop_Id;
	}

	public void setShop_Id(int shop_Id) {
		this.shop_Id = shop_Id;
	}

	public int getEmp_Id() {
		return emp_Id;
	}

	public void setEmp_Id(int emp_Id) {
		this.emp_Id = emp_Id;
	}

	public boolean isLoged() {
		return loged;
	}

	public void setLoged(boolean loged) {
		this.loged = loged;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
