/*
 * Draws a ring segment (a donut-chart arc) whose length shows a percentage. The value kept by
 * setPercent is turned into a clockwise sweep from the top in onDraw and stroked as a thin arc
 * inside a square read from dimension resources.
 */
package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutChartView extends View {
	/**
	 * Percentage shown until setPercent is called; 100 gives a full circle.
	 */
	private int mPercent = 60;

	public DonutChartView(Context context) {
		super(context);
	}

	public DonutChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public DonutChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setPercent(int percent){
		mPercent = percent;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// In Canvas angles 0 degrees points right, so -90 starts the arc at twelve o'clock and
		// positive sweeps run clockwise.
		final int START_ANGLE = -90;
		// percent to degrees of a full circle
		final float SWEEP_ANGLE = mPercent * 3.6F;
		// With the default 60 percent the sweep is 60 * 3.6 = 216 degrees, ending at seven
		// o'clock.
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3);
		p.setAlpha(0x00);
		float rectSize = getResources().getDimension(R.dimen.donut_chart_circle);
		float rectStart = getResources().getDimension(R.dimen.donut_chart_start);
		
		// RectF takes left, top, right, bottom, so rectSize is the far edge of the square, not its
		// width.
		RectF rectF = new RectF(rectStart, rectStart, rectSize, rectSize);
		p.setColor(Color.parseColor("#3FFFE7"));
		canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE, false, p);		
	}
}
