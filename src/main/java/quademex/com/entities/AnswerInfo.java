/*
 * Holds one answer of a survey question, with its order, value and owning question and survey, as
 * public fields that the inherited bindFrom fills from JSON keys with exactly the same names.
 */
package quademex.com.entities;

public class AnswerInfo extends BaseInfo {
	/**
	 * JSON keys are case-sensitive here, so this field is filled only from "answer_Id", even
	 * though its accessors are spelled getAnswer_id and setAnswer_id.
	 */
	public int answer_Id;
	public String answer_name;
	public String answer_description;
	public int answer_value;
	public int question_Id;
	public int order_ans;
	public String question_name;
	public int value;

	public int survey_id;

	/**
	 * @return the survey_id
	 */
	public int getSurvey_id() {
		return survey_id;
	}

	/**
	 * @param survey_id
	 *            the survey_id to set
	 */
	public void setSurvey_id(int survey_id) {
		this.survey_id = survey_id;
	}

	public int getAnswer_id() {
		return answer_Id;
	}

	public void setAnswer_id(int answer_id) {
		this.answer_Id = answer_id;
	}

	public String getAnswer_name() {
		return answer_name;
	}

	public void setAnswer_name(String answer_name) {
		this.answer_name = answer_name;
	}

	/**
	 * Reads answer_description; the accessor name is shortened, but no field is named answer_des.
	 */
	public String getAnswer_des() {
		return answer_description;
	}

	public void setAnswer_des(String answer_des) {
		this.answer_description = answer_des;
	}

	public int getAnswer_value() {
		return answer_value;
	}

	public void setAnswer_value(int answer_value) {
		this.answer_value = answer_value;
	}

	public int getQuestion_id() {
		return question_Id;
	}

	public void setQuestion_id(int question_id) {
		this.question_Id = question_id;
	}

	/**
	 * @return the order_ans
	 */
	public int getOrder_ans() {
		return order_ans;
	}

	/**
	 * @param order_ans
	 *            the order_ans to set
	 */
	public void setOrder_ans(int order_ans) {
		this.order_ans = order_ans;
	}

}
