/*
 * An empty class with no fields or methods; it does not extend BaseInfo.
 */
package quademex.com.entities;

public class AnswerSurveyInfo {

}
