package com.garmelin.ssm.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The draggable time arrow laid over SearchTimeLineView with the same bounds: a hand from the dial
 * centre across the inner disc and a round knob in the ring around it. The angle is in degrees
 * clockwise from 12 o'clock. The view itself takes no touches; the dial below tests contains() with
 * its own coordinates and moves the arrow.
 */
public class ArrowView extends View {
	private float mCenterX = 0;
	private float mCenterY = 0;
	/** Radius of the inner disc; the knob runs in the ring just outside it. */
	private float mLineLength = 0;
	/** Radius of the knob; the ring is twice as wide. */
	private float mRadius = 0;
	/**
	 * Degrees clockwise from 12 o'clock: 0 points straight up and 90 to the right.
	 */
	private float mDegree = 0;
	private boolean mShow = false;

	private Paint mLinePaint;
	private Paint mKnobPaint;
	private Paint mKnobEdgePaint;

	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(Color.rgb(255, 120, 0));

		mKnobPaint = new Paint();
		mKnobPaint.setAntiAlias(true);
		mKnobPaint.setStyle(Paint.Style.FILL);
		mKnobPaint.setColor(Color.rgb(255, 120, 0));

		mKnobEdgePaint = new Paint();
		mKnobEdgePaint.setAntiAlias(true);
		mKnobEdgePaint.setStyle(Paint.Style.STROKE);
		mKnobEdgePaint.setColor(Color.WHITE);
	}

	public void setCenter(float x, float y) {
		mCenterX = x;
		mCenterY = y;
	}

	public void setLineLength(float length) {
		mLineLength = length;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	/**
	 * The setters only store values; the view shows them on its next draw, after invalidate().
	 */
	public void setDegree(float degree) {
		mDegree = degree;
	}

	public void showArrow(boolean show) {
		mShow = show;
	}

	public boolean isShow() {
		return mShow;
	}

	/**
	 * Whether (x, y) lies on the knob.
	 */
	public boolean contains(float x, float y) {
		float dx = x - getKnobX();
		float dy = y - getKnobY();
		// Before a radius is set no point is on the knob, just as onDraw draws nothing then.
		return mRadius > 0 && dx * dx + dy * dy <= mRadius * mRadius;
	}

	private float getKnobX() {
		// The knob centre sits in the middle of the ring, mLineLength + mRadius from the dial
		// centre. For example, degree 90, length 100 and radius 20 put it at (centreX + 120,
		// centreY).
		return mCenterX + (float) Math.sin(Math.toRadians(mDegree)) * (mLineLength + mRadius);
	}

	private float getKnobY() {
		// The cosine is subtracted because screen y grows downwards, so 0 degrees lies above the
		// centre.
		return mCenterY - (float) Math.cos(Math.toRadians(mDegree)) * (mLineLength + mRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShow || mRadius <= 0) {
			return;
		}

		float knobX = getKnobX();
		float knobY = getKnobY();
		// Line widths follow the knob size: radius 20 gives a 4 px hand and a white edge of about
		// 3.3 px.
		mLinePaint.setStrokeWidth(mRadius / 5);
		mKnobEdgePaint.setStrokeWidth(mRadius / 6);

		// Drawing order matters: the hand first, then the knob fill hides its end, and the white
		// edge goes on top.
		canvas.drawLine(mCenterX, mCenterY, knobX, knobY, mLinePaint);
		canvas.drawCircle(mCenterX, mCenterY, mRadius / 4, mKnobPaint);
		canvas.drawCircle(knobX, knobY, mRadius, mKnobPaint);
		canvas.drawCircle(knobX, knobY, mRadius, mKnobEdgePaint);
	}
}
