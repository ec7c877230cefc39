package com.zenbefen.android.factory.ui.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is drawn with rounded corners (a sixth of the shorter side). */
public class RoundImageView extends ImageView {

	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets clip to the shape the picture is drawn in, for a view of width w and height h. */
	protected void shape(Path clip, int w, int h) {
		float r = Math.min(w, h) / 6f;
		clip.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0) {
			clip.reset();
			shape(clip, w, h);
			canvas.save();
			canvas.clipPath(clip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
