/*
 * Lets the user draw on an image file and save it. onCreate wires three buttons and a shape
 * spinner to PhotoEditView, starts in line mode, and then loads the file whose path arrives in the
 * URI extra, closing at once if that file does not exist. Back does nothing, so the save button is
 * the only control here that closes the screen.
 */
package quademex.com.srsmobile;

import quademex.com.controls.PhotoEditView;
import quademex.com.core.YActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

/**
 * Activity for editing a photo.
 * <p/>
 * Contains a view for displaying and drawing on the photo, a spinner for the
 * shape to draw, and buttons for clearing and saving.
 */
public class YPhotoEditActivity extends YActivity implements View.OnClickListener {

	PhotoEditView view;

	ImageButton btn_under;
	ImageButton btn_clearAll;
	ImageButton btn_save;
	Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit);
		getActionBar().setTitle("Edit Photo");

		view = (PhotoEditView) findViewById(R.id.view1);

		btn_under = (ImageButton) findViewById(R.id.btn_under);
		btn_under.setOnClickListener(this);

		btn_clearAll = (ImageButton) findViewById(R.id.btn_clearAll);
		btn_clearAll.setOnClickListener(this);

		btn_save = (ImageButton) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The selected item's text is matched case-insensitively; any entry other than
				// Circle, Rect or Oval falls back to drawLines.
				if ("Circle".equalsIgnoreCase(spinner.getSelectedItem().toString()))
					YPhotoEditActivity.this.view.drawCircle();
				else if ("Rect".equalsIgnoreCase(spinner.getSelectedItem().toString()))
					YPhotoEditActivity.this.view.drawRect();
				else if ("Oval".equalsIgnoreCase(spinner.getSelectedItem().toString()))
					YPhotoEditActivity.this.view.drawOval();
				else
					YPhotoEditActivity.this.view.drawLines();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Line mode is set before any spinner selection, so drawing works from the start.
		view.drawLines();

		// If the intent has no extras or no URI, the exception is only logged and the screen stays
		// open without a file.
		try {
			Bundle extras = getIntent().getExtras();
			String filename = extras.getString("URI");
			File file = new File(filename);
			if (!file.exists()) {
				Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
				finish();
			} else
				view.setFile(file);
		} catch (Exception ex) {
			Log.e(YPhotoEditActivity.class.getSimpleName(), ex.toString(), ex);
		}

	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_under:
				view.clear();
				break;
			case R.id.btn_save:
				// Save is called before finish, so the activity closes only after that call
				// returns.
				view.Save();
				finish();
				break;
			case R.id.btn_clearAll:
				view.clearAll();
				break;
		}

	}

}
