/*
 * Builds the login screen visible under native graphics, checks that its texts include Login and
 * Cancel, prints them, and draws the whole window into a PNG file.
 */
package quademex.com.srsmobile;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the launcher screen on the Robolectric device, its texts printed and
 * a picture of it written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void theLauncherShowsTheSignInScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		// The decor view holds the whole window, so the picture includes everything on the screen.
		View screen = login.getWindow().getDecorView();
		List<String> texts = texts(screen);
		System.out.println("Screen texts: " + texts);
		assertTrue(texts.contains("Login") && texts.contains("Cancel"));

		// visible() has laid out the window, so the decor view has a non-zero size; createBitmap
		// rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory the tests run from.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen picture: " + png.getAbsolutePath());
	}
}
