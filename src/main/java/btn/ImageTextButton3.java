/*
 * Paints a bitmap icon above the button text. The constructor loads a default drawable, and
 * setIcon replaces it and invalidates. onDraw draws the icon, then moves the canvas so the
 * superclass renders the text beneath it.
 */
package btn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.velvevo.calltaxi.R;

public class ImageTextButton3 extends Button {

	private int resourceId = 0;
	private Bitmap bitmap = null;

	public ImageTextButton3(Context context) {
		this(context, null);
	}

	public ImageTextButton3(Context context, AttributeSet attr) {
		super(context, attr);
		setClickable(true);

		resourceId = R.drawable.likecar;
		bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
	}

	public void setIcon(int resId) {
		bitmap = BitmapFactory.decodeResource(getResources(), resId);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int x = (this.getMeasuredWidth() - bitmap.getWidth()) / 2;
		// The icon is a quarter of the spare height down, minus 10. A 120-pixel view with a
		// 60-pixel icon gives 5.
		int y = (this.getMeasuredHeight() - bitmap.getHeight()) / 4 - 10;
		canvas.drawBitmap(bitmap, x, y, null);

		// Shift the text below the icon
		canvas.translate(0, this.getMeasuredHeight() / 6 - (int) this.getTextSize() + 15);

		// The translate applies only to what the superclass draws, so the icon stays where it was
		// painted.
		super.onDraw(canvas);
	}
}
