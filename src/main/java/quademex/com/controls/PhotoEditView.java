/*
 * A custom Android view that shows a photo file scaled down to fit the view and lets the user draw
 * red outlined lines, circles, rectangles or ovals on it by touch. Each touch-down starts a
 * DrawInfo stroke tagged with the current shape type, and later events add points to it. onDraw
 * repaints the photo and every stroke on each invalidate. Save replays the strokes onto a copy of
 * the photo, converting coordinates with getPoint, and writes the result as a JPEG over the same
 * file. The photo is decoded once by getBitmap and cached until setFile replaces the file.
 */
package quademex.com.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditView extends View implements OnTouchListener,
		OnLayoutChangeListener {

	/**
	 * matrix is reset to the fit scale by onDraw and changed and clamped by onTouch; savedMatrix
	 * keeps its value from the start of a gesture so a pinch scales from that state.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix blank = new Matrix();

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/**
	 * Fit factor set by onDraw: 1 when the photo fits, otherwise the smaller ratio; for a
	 * 2000x1000 photo in a 1000x1000 view it is min(0.5, 1.0) = 0.5.
	 */
	float Scale;
	int mode = NONE;

	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing at the second touch-down, used as the divisor for the pinch scale.
	 */
	float oldDist = 1f;

	private Bitmap bitmap;
	Bitmap bitmap2;
	Canvas canvas;

	private File file;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private static final float MAX_ZOOM = 5.0f; // 最大缩放比例
	private static final float MIN_ZOOM = 0.2f;// 最小缩放比例

	@SuppressLint("NewApi")
	public PhotoEditView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		this.addOnLayoutChangeListener(this);

		// The display size is only a first value; onLayoutChange replaces it with the view's
		// measured size.
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		viewWidth = wm.getDefaultDisplay().getWidth();
		viewHeight = wm.getDefaultDisplay().getHeight();
	}

	@SuppressLint("NewApi")
	public PhotoEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		this.addOnLayoutChangeListener(this);

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		viewWidth = wm.getDefaultDisplay().getWidth();
		viewHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * DrawType:0 绘制线段 1 绘制园 2绘制矩形 3绘制椭圆
	 */
	private int DrawType = 0;

	/**
	 * Sets the type for strokes started later; a stroke copies the type when it begins, so
	 * existing strokes keep theirs.
	 */
	public void drawLines() {
		DrawType = 0;
	}

	public void drawCircle() {
		DrawType = 1;
	}

	public void drawRect() {
		DrawType = 2;
	}

	public void drawOval() {
		DrawType = 3;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File fileNm) {

		// Dropping the cached bitmap makes the next getBitmap decode the new file.
		bitmap = null;
		file = fileNm;
	}

	/**
	 * Returns null when there is no file or it does not exist; a decoded bitmap is cached, and a
	 * null decode is retried on the next call.
	 */
	public Bitmap getBitmap() {
		if (file == null || !file.exists())
			return null;
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		return bitmap;

	}

	@SuppressLint({ "ClickableViewAccessibility", "DrawAllocation" })
	@Override
	protected void onDraw(Canvas canvas) {
		if (getBitmap() != null) {
			int height = getBitmap().getHeight();
			int width = getBitmap().getWidth();

			if ((width <= viewWidth) && (height <= viewHeight))
				Scale = 1f;
			else
				Scale = Math.min((float) viewWidth / width,
						(float) viewHeight / height);
			Log.w("Scale", Scale + "");
			matrix.setScale(Scale, Scale);
			// Draws the field bitmap, which the getBitmap calls above have filled.
			canvas.drawBitmap(bitmap, matrix, null);
			if (points.size() == 0)
				return;
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setAntiAlias(true);
			p.setStrokeWidth(5);
			p.setStyle(Style.STROKE);
			for (DrawInfo d : points) {
				// Every stroke has at least the touch-down point, so index 0 exists.
				PointF first = d.get(0);
				if (d.DrawType == 1) {
					PointF end = d.get(d.size() - 1);
					// Circle centre is the midpoint of the first and last points and the radius is
					// half their distance, truncated: (0,0) and (60,80) give centre (30,40) and
					// radius 50.
					PointF o = midPoint(first, end);
					canvas.drawCircle(
							o.x,
							o.y,
							(int) Math.sqrt(Math.pow(Math.abs(end.x - o.x), 2)
									+ Math.pow(Math.abs(end.y - o.y), 2)), p);
				} else if (d.DrawType == 2 || d.DrawType == 3) {
					PointF end = d.get(d.size() - 1);
					PointF o = midPoint(first, end);
					RectF rf = new RectF(first.x, first.y, end.x, end.y);
					if (d.DrawType == 2)
						canvas.drawRect(rf, p);
					if (d.DrawType == 3)
						canvas.drawOval(rf, p);
				} else {
					// Joins each point to the one before it; the first pass draws a zero-length
					// segment from the first point to itself.
					for (PointF point : d) {
						canvas.drawLine(first.x, first.y, point.x, point.y, p);
						first = point;
					}
				}
			}
		}
		super.onDraw(canvas);

	}

	/*
	 * 通过手势操作来放大或缩小 该方法返回的是两根手指之间的距离 当距离越大伸展放大 反之缩小
	 */
	private float spacing(MotionEvent event) {
		// Reads pointer indexes 0 and 1, so the event must carry two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/*
	 * 该方法返回两点连线的中点
	 */
	private PointF midPoint(PointF s, PointF e) {
		float x = s.x + e.x;
		float y = s.y + e.y;
		return new PointF(x / 2, y / 2);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public class DrawInfo extends ArrayList<PointF> {
		public int DrawType;
	}

	List<DrawInfo> points = new ArrayList<DrawInfo>();
	int count = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		/** 触摸屏幕事件驱动 **/
		case MotionEvent.ACTION_DOWN:
			// Each touch-down starts a new stroke holding the down point.
			DrawInfo di = new DrawInfo();
			di.DrawType = DrawType;
			points.add(di);

			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			PointF p = new PointF(event.getX(), event.getY());
			points.get(points.size() - 1).add(p);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Both a full lift and a second-finger lift add the lift point as the stroke's last
			// point; getX with no index reads pointer 0.
			if (points.size() > 0) {
				PointF pi = new PointF(event.getX(), event.getY());
				points.get(points.size() - 1).add(new PointF(pi.x, pi.y));
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only DRAG extends the stroke; in ZOOM no points are added.
			if (mode == DRAG) {
				PointF piv = new PointF(event.getX(), event.getY());
				points.get(points.size() - 1).add(piv);
			}

			else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d("newDist", newDist + "");
				// Below 5 px the spacing is ignored, which keeps the divisor and the ratio away
				// from near-zero values.
				if (newDist > 5f) {
					matrix.set(savedMatrix);
					// Fingers that started 100 px apart and are now 150 apart give 1.5, applied
					// about the saved midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;

		/** 屏幕事件驱动 **/
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d("oldDist", oldDist + "");
			if (oldDist > 5f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		}

		/** 限制图片的缩放比例在一定区域内 **/
		float[] values = new float[9];
		// Clamps both scale entries to 0.2–5 by writing them into the matrix values directly.
		matrix.getValues(values);
		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSCALE_Y];
		if (scaleX > MAX_ZOOM)
			scaleX = MAX_ZOOM;
		else if (scaleX < MIN_ZOOM)
			scaleX = MIN_ZOOM;
		if (scaleY > MAX_ZOOM)
			scaleY = MAX_ZOOM;
		else if (scaleY < MIN_ZOOM)
			scaleY = MIN_ZOOM;
		values[Matrix.MSCALE_X] = scaleX;
		values[Matrix.MSCALE_Y] = scaleY;
		matrix.setValues(values);

		/** 图片位移时限制图片不能随意的偏移 **/
		float[] values2 = new float[9];
		matrix.getValues(values2);

		float transX = values2[Matrix.MTRANS_X];
		float transY = values2[Matrix.MTRANS_Y];

		float scaleXN = values2[Matrix.MSCALE_X];
		float scaleYN = values2[Matrix.MSCALE_Y];
		int widths = getResources().getDisplayMetrics().widthPixels;
		int heights = getResources().getDisplayMetrics().heightPixels;
		// getBitmap loads the photo if no draw has yet; with no photo there is no size to keep in view.
		Bitmap photo = getBitmap();
		int bw = photo != null ? photo.getWidth() : 0;
		int bh = photo != null ? photo.getHeight() : 0;
		// The photo may move left or up until only 20 scaled pixels stay on screen: a 1000-px-wide
		// photo at scale 1 gives -980. It may move right to screen width minus 20 and down to
		// screen height minus 80.
		float maxLeft = (-bw + 20) * scaleXN;
		float maxTop = (-bh + 20) * scaleYN;

		// 位移时以下是位移范围
		if (transX > widths - 20) {
			transX = widths - 20;
		} else if (transX < maxLeft) {
			transX = maxLeft;
		}
		if (transY > heights - 80) {
			transY = heights - 80;
		} else if (transY < maxTop) {
			transY = maxTop;
		}
		values2[Matrix.MTRANS_X] = transX;
		values2[Matrix.MTRANS_Y] = transY;
		matrix.setValues(values2);

		// Every handled event triggers a redraw.
		invalidate();
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		// The measured size replaces the display size, so onDraw fits the photo to the view
		// itself.
		viewHeight = v.getMeasuredHeight();
		viewWidth = v.getMeasuredWidth();
		invalidate();
	}

	class Point {

		float x;
		float y;

		@Override
		public String toString() {
			return x + ", " + y;
		}
	}

	public float getPoint(float point) {
		// Maps a view coordinate to a photo coordinate: with Scale 0.5, a point at 100 becomes
		// 200.
		return Scale > 1 ? Scale * point : point / Scale;
	}

	/**
	 * Removes every stroke; nothing happens when the list is already empty.
	 */
	public void clearAll() {
		if (points != null && points.size() != 0) {
			points.clear();
			invalidate();
		}
	}

	/**
	 * Removes only the most recent stroke, so repeated calls undo one stroke at a time.
	 */
	public void clear() {
		if (points != null && points.size() != 0) {
			points.remove(points.size() - 1);
			invalidate();
		}
	}

	public void Save() {
		// Needs getBitmap to return a photo. The mutable ARGB_8888 copy takes the drawing, and the
		// cached bitmap stays unmarked.
		bitmap2 = getBitmap().copy(android.graphics.Bitmap.Config.ARGB_8888,
				true);
		canvas = new Canvas(bitmap2);
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setAntiAlias(true);
		p.setStrokeWidth(5);
		p.setStyle(Style.STROKE);
		for (DrawInfo d : points) {
			PointF first = d.get(0);
			if (d.DrawType == 1) {
				PointF end = d.get(d.size() - 1);
				PointF o = midPoint(first, end);
				// Same shapes as onDraw, with each coordinate and the radius passed through
				// getPoint.
				canvas.drawCircle(
						getPoint(o.x),
						getPoint(o.y),
						(int) getPoint((float) Math.sqrt(Math.pow(Math.abs(end.x - o.x), 2)
								+ Math.pow(Math.abs(end.y - o.y), 2))), p);
			} else if (d.DrawType == 2 || d.DrawType == 3) {
				PointF end = d.get(d.size() - 1);
				PointF o = midPoint(first, end);
				RectF rf = new RectF(getPoint(first.x), getPoint(first.y),
						getPoint(end.x), getPoint(end.y));
				if (d.DrawType == 2)
					canvas.drawRect(rf, p);
				if (d.DrawType == 3)
					canvas.drawOval(rf, p);
			} else
				for (PointF point : d) {
					canvas.drawLine(getPoint(first.x), getPoint(first.y),
							getPoint(point.x), getPoint(point.y), p);
					first = point;
				}

		}
		FileOutputStream out = null;
		try {
			// Opening the stream truncates the file, so the photo is replaced by the marked JPEG
			// at quality 100.
			out = new FileOutputStream(getFile());
			out.flush();
			bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, out);// 100是压缩率，表示压缩0%;如果不压缩是100，表示压缩率为0
			out.close();
			bitmap2.recycle();
		} catch (FileNotFoundException e) {
			// Failures are only logged; the caller is not told.
			Log.e("Run", e.toString(), e);

		} catch (IOException e) {
			Log.e("Run", e.toString(), e);
		} finally {
			// Closes the stream when an exception skipped the close above; closing it again after
			// success has no effect.
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
