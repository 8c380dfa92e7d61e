/*
 * Skips the form when a session already exists; otherwise it checks the input, starts LoginService
 * with the credentials and a ResultReceiver, and waits. The receiver runs on the main thread,
 * hides the progress and either shows the service's error or calls onLogin, which returns
 * RESULT_OK to a caller or opens MainActivity.
 */
package quademex.com.srsmobile;

import quademex.com.core.MyActivity;
import quademex.com.core.YSession;
import quademex.com.services.LoginService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sign-in screen: LoginService checks the user with the server and stores the session; a screen
 * that sent the user here for a result gets RESULT_OK, otherwise the home screen opens.
 */
public class LoginActivity extends MyActivity implements View.OnClickListener {
	private EditText txtUsername;
	private EditText txtPassword;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Already signed in: leaves at once, so the fields below are never set up.
		if (new YSession(this).IsLogin()) {
			onLogin();
			return;
		}
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		((Button) findViewById(R.id.btn_Login)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Cancel)).setOnClickListener(this);
		progress = new ProgressDialog(this);
		progress.setMessage("Login...");
		// Cancelable, so the user can close the dialog while the service still runs.
		progress.setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_Cancel) {
			finish();
			return;
		}
		// The username is trimmed but the password is sent exactly as typed.
		String username = txtUsername.getText().toString().trim();
		String password = txtPassword.getText().toString();
		if (username.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, "Please enter username and password.", Toast.LENGTH_LONG).show();
			return;
		}
		progress.show();
		Intent intent = new Intent(this, LoginService.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		// Made with a Handler on the main thread, so onReceiveResult can touch the dialog and show
		// toasts.
		intent.putExtra("receiver", new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Other result codes are ignored and leave the dialog showing.
				if (resultCode != LoginService.UPDATE_PROGRESS)
					return;
				progress.dismiss();
				String error = resultData.getString("error");
				// A result without "error" counts as a successful login.
				if (error != null) {
					Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
				} else {
					onLogin();
				}
			}
		});
		startService(intent);
	}

	private void onLogin() {
		// Non-null only when this screen was started for a result.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK);
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
