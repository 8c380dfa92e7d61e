/*
 * Downloads the question list and then the answer list from two endpoints and stores each list in
 * the local database through its controller. Both requests send no parameters and wait up to 20
 * seconds. The answers are fetched only if the question step left error null. The caller's
 * receiver gets progress 100 and, when a message was recorded, the last error text under "error".
 */
package quademex.com.services;

import quademex.com.controller.AnswerController;
import quademex.com.controller.QuestionController;
import quademex.com.entities.AnswerInfo;
import quademex.com.entities.QuestionInfo;
import quademex.com.libraries.HTTPHelper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRISService extends IntentService {

	public final static String TAG = DownloadRISService.class.getSimpleName();
	public final static int UPDATE_PROGRESS = 1020;
	private HTTPHelper http = null;
	private QuestionController QController = null;
	private AnswerController AController = null;

	public DownloadRISService() {
		super("DownloadRISService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		http = new HTTPHelper(this);
		QController = new QuestionController(this);
		AController = new AnswerController(this);
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		String error = null;
		try {

			// A null bundle means the request carries no form parameters.
			Bundle data = null;
			http.setTimeout(20000);
			String json = http.post("https://mobile-api.example/RISQuestion.ashx", data);
			if (json != null) {
				try {
					JSONArray results = new JSONArray(json);
					// An empty array inserts nothing and leaves the stored questions as they are.
					if (results.length() > 0) {
						ArrayList<QuestionInfo> questions = new ArrayList<QuestionInfo>();
						for (int i = 0; i < results.length(); i++) {
							JSONObject jsonAction = results.getJSONObject(i);
							QuestionInfo question = new QuestionInfo();
							question.bindFrom(jsonAction);
							questions.add(question);
						}
						this.QController.insert(questions);
					}
				} catch (JSONException e) {
					// A JSON failure is recorded as the error, which also stops the answer step
					// below.
					error = e.getMessage();
					Log.e(TAG, QuestionInfo.class.getName(), e);
				}
			}

		} catch (Exception e) {
			// Network or storage failures are caught here and likewise block the answer request.
			error = e.getMessage();
			Log.e(TAG, QuestionInfo.class.getName(), e);
		}
		// Only a non-null message blocks this step, so an exception whose getMessage returns null
		// leaves error null and the answers are still fetched.
		if (error == null) {
			try {
				http.setTimeout(20000);
				Bundle data = null;
				String json = http.post("https://mobile-api.example/RISAnswer.ashx", data);
				if (json != null) {
					try {
						JSONArray results = new JSONArray(json);
						if (results.length() > 0) {
							ArrayList<AnswerInfo> answers = new ArrayList<AnswerInfo>();
							for (int i = 0; i < results.length(); i++) {
								JSONObject jsonAction = results.getJSONObject(i);
								AnswerInfo answer = new AnswerInfo();
								answer.bindFrom(jsonAction);
								answers.add(answer);
							}
							this.AController.insert(answers);
						}
					} catch (JSONException e) {
						error = e.getMessage();
						Log.e(TAG, AnswerInfo.class.getName(), e);
					}
				}
			} catch (Exception e) {
				error = e.getMessage();
				Log.e(TAG, AnswerInfo.class.getName(), e);
			}
		}

		if (receiver != null) {
			Bundle resultData = new Bundle();
			resultData.putInt("progress", 100);
			// An empty or null message adds no error key, so the receiver sees only the progress
			// value.
			if (error != null && error.length() > 0) {
				resultData.putString("error", error);
			}
			receiver.send(UPDATE_PROGRESS, resultData);
		}

	}

}
