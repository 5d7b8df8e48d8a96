/*
 * Custom view that draws a single dashed line, 1dp thick, with 1dp dashes and 1dp gaps, in the
 * peachpuff color resource. Every constructor calls init, which builds the paint, path and dash
 * effect once; each onDraw reuses them. The line runs along the top edge when the view is at least
 * as wide as it is tall, and otherwise down the left edge.
 */
package com.calbetor.sunhome.vendor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.calbetor.sunhome.vendor.R;

public class DashedLineView extends View {

	private Paint paint;

	private Path path;

	private PathEffect pathEffect;

	public DashedLineView(Context context) {
		super(context);
		init(context);
	}

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DashedLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// Converts 1dp to pixels; for example, density 2 gives a 2px stroke.
		paint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
		paint.setColor(getResources().getColor(R.color.peachpuff));
		paint.setAntiAlias(true);
		path = new Path();
		float len = 1 * getResources().getDisplayMetrics().density;
		// Four equal intervals mean on, off, on, off of len each; at density 2 this gives 2px
		// dashes and 2px gaps, starting with a dash since the phase is 0.
		pathEffect = new DashPathEffect(new float[] { len, len, len, len }, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setPathEffect(pathEffect);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// 横向或纵向画一条虚线
		path.reset();
		path.moveTo(0, 0);
		// Ties go horizontal: a 300x300 view draws along its top edge, while a 4x300 view draws
		// down its left edge.
		if (height <= width) {
			path.lineTo(width, 0);
		} else {
			path.lineTo(0, height);
		}
		canvas.drawPath(path, paint);
	}
}
