/*
 * Draws a 24-hour dial on a SurfaceView, with one pie slice per timeline record that passes the
 * event-type filter, and drives a separate ArrowView marking a time on it. surfaceCreated lays out
 * the circles and paints once. setTimeLineInfo and setEventTypeAndDraw repaint, reset the arrow to
 * midnight, and let isValidArrowTime move it onto a matching record. Dragging the arrow turns the
 * touch angle into a time, which goes to the Handler as a TIME_UPDATE message on release. Times
 * and angles share the ANGEL_OF_SECOND scale, with 0 degrees at the top and increasing clockwise.
 */
package com.garmelin.ssm.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINE.EventType;
import com.samsung.techwin.ssm.information.TIMELINE.TimeType;
import com.samsung.techwin.ssm.util.Utils;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;

public class SearchTimeLineView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "SearchTimeLineView";

	public static final int TIME_UPDATE = 0;

	// Degrees of the dial per second of the day
	private static final float ANGEL_OF_SECOND = 0.004166715F;
	/**
	 * Static, so it is shared by every instance and holds the value from the latest init; the ring
	 * between the two circles is twice this wide.
	 */
	private static int mArrowRadius;

	private boolean mTouchMode = false;

	private SurfaceHolder mHolder;
	private Context mContext;
	private Handler mHandler;

	private Paint mOutCirclePaint;
	private Paint mInCirclePaint;
	private Paint mTimeTextPaint;
	private Paint mArcPaint;
	private Paint mDstPaint;

	private RectF mOutCircleRectF;
	private RectF mInCircleRectF;

	/**
	 * Scratch values written by both onDrawTimeLine and isValidArrowTime; isValidArrowTime's end
	 * check reads whatever its loop left here.
	 */
	private float mStart = 0;
	private float mSweep = 0;

	private float mTime = 0;

	private float mTimeTextMargin;
	private float mTimeTextPaintHeight;

	/**
	 * None means every event type is shown.
	 */
	private EnumSet<EventType> mEventType = EnumSet.of(EventType.None);

	private TIMELINE[] mTimeList;

	private boolean isTimeLineDrawn = false;

	public SearchTimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Utils.dLog(TAG, "############ SearchTimeLineView()");

		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.RGBA_8888);

		mContext = context;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Utils.dLog(TAG, "############ surfaceCreated()");
		init();

		onMyDraw();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Utils.dLog(TAG, "############ surfaceChaged()");

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Utils.dLog(TAG, "############ surfaceDestroyed()");
	}

	/**
	 * Reads the view's current size, so it only gives usable values once the surface exists. The
	 * shorter side is capped at 600 before converting back: 400 and 700 give 400, while 800 and
	 * 900 give 600.
	 */
	private void init() {
		Utils.dLog(TAG, "init()");
		int mViewWidth = getWidth();
		int mViewHeight = getHeight();

		int mNormalizeViewWidth = Tools.getDipFromPixel(mContext, mViewWidth);
		int mNormalizeViewHeight = Tools.getDipFromPixel(mContext, mViewHeight);

		int mArcSize = Math.min(mNormalizeViewWidth, mNormalizeViewHeight);
		int mArcHugeSize = Math.min(mArcSize, 600);

		mArcSize = Tools.getDipToPixel(mContext, mArcHugeSize);

		boolean isLarge = Tools.isXlargeMdpi(mContext) ? true : false;
		if (isLarge) {
			mArrowRadius = Tools.getDipToPixel(mContext, 20);

			mTimeTextPaintHeight = Tools.getDipToPixel(mContext, 26);
			mTimeTextMargin = Tools.getDipToPixel(mContext, 17);

		} else {
			mArrowRadius = Tools.getDipToPixel(mContext, 20);

			mTimeTextPaintHeight = Tools.getDipToPixel(mContext, 11);
			mTimeTextMargin = Tools.getDipToPixel(mContext, 10);
		}

		mOutCircleRectF = new RectF();
		// Insets the outer circle on each side by one label height plus two margins, leaving room
		// for the hour numbers drawn outside it.
		mOutCircleRectF.left = mViewWidth / 2 - mArcSize / 2 + (mTimeTextPaintHeight + mTimeTextMargin * 2);
		mOutCircleRectF.top = mViewHeight / 2 - mArcSize / 2 + (mTimeTextPaintHeight + mTimeTextMargin * 2);
		mOutCircleRectF.right = mViewWidth / 2 + mArcSize / 2 - (mTimeTextPaintHeight + mTimeTextMargin * 2);
		mOutCircleRectF.bottom = mViewHeight / 2 + mArcSize / 2 - (mTimeTextPaintHeight + mTimeTextMargin * 2);

		int mDrawColor_U[] = new int[2];
		mDrawColor_U[0] = Color.argb(76, 150, 150, 150);
		mDrawColor_U[1] = Color.argb(76, 220, 220, 220);

		mOutCirclePaint = new Paint();
		mOutCirclePaint.setAntiAlias(true);
		mOutCirclePaint.setStyle(Paint.Style.FILL);
		mOutCirclePaint.setDither(true);
		mOutCirclePaint.setColor(Color.argb(76, 220, 220, 220));

		// Shrinks the outer circle by the arrow diameter on each side; the arcs are drawn in this
		// inner rectangle.
		mInCircleRectF = new RectF(mOutCircleRectF);
		mInCircleRectF.left = mInCircleRectF.left + (mArrowRadius * 2);
		mInCircleRectF.top = mInCircleRectF.top + (mArrowRadius * 2);
		mInCircleRectF.right = mInCircleRectF.right - (mArrowRadius * 2);
		mInCircleRectF.bottom = mInCircleRectF.bottom - (mArrowRadius * 2);

		int mDrawColor_D[] = new int[2];
		mDrawColor_D[0] = Color.rgb(249, 249, 249);
		mDrawColor_D[1] = Color.rgb(230, 232, 232);

		mInCirclePaint = new Paint();
		mInCirclePaint.setAntiAlias(true);
		mInCirclePaint.setDither(true);
		mInCirclePaint.setStyle(Paint.Style.FILL);
		mInCirclePaint.setColor(Color.rgb(249, 249, 249));

		mArcPaint = new Paint();
		mArcPaint.setColor(Color.rgb(0, 134, 249));
		mArcPaint.setAntiAlias(true);
		mArcPaint.setStyle(Paint.Style.FILL);

		mDstPaint = new Paint();
		mDstPaint.setAntiAlias(true);
		mDstPaint.setStyle(Paint.Style.FILL);
		mDstPaint.setColor(Color.rgb(0, 88, 162));

		mTimeTextPaint = new Paint();
		mTimeTextPaint.setAntiAlias(true);
		mTimeTextPaint.setColor(Color.WHITE);
		mTimeTextPaint.setTextAlign(Align.CENTER);

		if (isLarge) {
			mTimeTextPaint.setTextSize(Tools.getDipToPixel(getContext(), 32));
		} else {
			mTimeTextPaint.setTextSize(Tools.getDipToPixel(getContext(), 16));
		}

		// The arrow is only positioned here, so an ArrowView set after surfaceCreated stays
		// unplaced until init runs again.
		if (mAv != null) {
			mAv.setCenter(mOutCircleRectF.centerX(), mOutCircleRectF.centerY());
			mAv.setLineLength(mInCircleRectF.width() / 2);
			mAv.setRadius(mArrowRadius);
		}
	}

	private ArrowView mAv;

	public void setArrowView(ArrowView av) {
		mAv = av;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * The arrow is shown whenever the list is non-null, even if the filter drew nothing; the
	 * return value tells whether any arc was drawn.
	 */
	public boolean setTimeLineInfo(TIMELINE[] timelineList) {
		mTimeList = timelineList;
		setTimeOnly(0);
		onMyDraw();
		isValidArrowTime();

		if (mAv != null) {
			mAv.showArrow(mTimeList != null ? true : false);
			mAv.setDegree(mTime);
			mAv.invalidate();
		}

		return isTimeLineDrawn;
	}

	private void setTimeOnly(float mTime) {
		this.mTime = mTime;
	}

	/**
	 * Moves the arrow without repainting. If the new time lies outside every matching record,
	 * isValidArrowTime shifts it and reports the change through the Handler.
	 */
	public void setTimeAndDraw(GregorianCalendar calendar) {
		setTimeOnly(calendar);

		isValidArrowTime();

		if (mAv != null) {
			mAv.setDegree(mTime);
			mAv.invalidate();
		}
	}

	/**
	 * lockCanvas returns null while the surface is not ready, and then nothing is drawn. The
	 * finally block posts the canvas even when drawing throws, so the surface is not left locked.
	 */
	private void onMyDraw() {
		Utils.dLog(TAG, "onMyDraw()");

		Canvas canvas = null;

		try {
			canvas = mHolder.lockCanvas();
			if (canvas == null) {
				Utils.dLog(TAG, "onMyDraw() Lock Canvas is null returned.");
				return;
			}

			onDrawBackground(canvas);

			long lCurTime = System.currentTimeMillis();

			onDrawTimeLine(canvas);

			Utils.dLog(TAG, "onMyDraw() TimeLine Draw Time : " + (System.currentTimeMillis() - lCurTime));

		} catch (Exception e) {
			Utils.dLog(TAG, "onMyDraw() onReceiveVideo Exception : " + e);
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}

	}

	private void onDrawBackground(Canvas canvas) {
		Utils.dLog(TAG, "onDrawBackground()");

		canvas.drawColor(Color.rgb(124, 124, 124));

		float mCenterX = mOutCircleRectF.centerX();
		float mCenterY = mOutCircleRectF.centerY();
		float mCircle = mOutCircleRectF.width() / 2;

		canvas.drawCircle(mCenterX, mCenterY, mCircle, mOutCirclePaint);
		canvas.drawCircle(mCenterX, mCenterY, mCircle - (mArrowRadius * 2), mInCirclePaint);

		// Gives the x and y offset of the rim point at 45 degrees, used for the 3, 9, 15 and 21
		// labels; a radius of 200 gives 141.
		int mTimeGap = (int) (1 / Math.sqrt(2) * mCircle);

		mTimeTextPaint.setTextAlign(Align.CENTER);
		canvas.drawText("0", mCenterX, mCenterY - mCircle - mTimeTextMargin, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.LEFT);
		canvas.drawText("3", mCenterX + mTimeGap + mTimeTextMargin, mCenterY - mTimeGap - mTimeTextMargin, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.LEFT);
		canvas.drawText("6", mCenterX + mCircle + mTimeTextMargin, mCenterY + mTimeTextPaintHeight / 2, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.LEFT);
		canvas.drawText("9", mCenterX + mTimeGap + mTimeTextMargin, mCenterY + mTimeGap + mTimeTextMargin + mTimeTextPaintHeight / 2, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.CENTER);
		canvas.drawText("12", mCenterX, mCenterY + mCircle + mTimeTextMargin + mTimeTextPaintHeight, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.RIGHT);
		canvas.drawText("15", mCenterX - mTimeGap - mTimeTextMargin, mCenterY + mTimeGap + mTimeTextMargin + mTimeTextPaintHeight / 2, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.RIGHT);
		canvas.drawText("18", mCenterX - mCircle - mTimeTextMargin, mCenterY + mTimeTextPaintHeight / 2, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.RIGHT);
		canvas.drawText("21", mCenterX - mTimeGap - mTimeTextMargin, mCenterY - mTimeGap - mTimeTextMargin, mTimeTextPaint);
	}

	/**
	 * drawArc measures 0 degrees at three o'clock, so subtracting 90 from the start puts midnight
	 * at the top. Start types DST1 or DST2 use the darker paint.
	 */
	private void onDrawTimeLine(Canvas canvas) {
		Utils.dLog(TAG, "onDrawTimeLine() ");

		isTimeLineDrawn = false;

		if (mTimeList != null) {
			for (int i = 0; i < mTimeList.length; i++) {
				if (mEventType.contains(EventType.None) || mEventType.contains(mTimeList[i].getEventType())) {
					isTimeLineDrawn = true;
					mStart = onTimeToSecond(mTimeList[i].getStartTime());
					mSweep = onTimeToSecond(mTimeList[i].getEndTime()) - onTimeToSecond(mTimeList[i].getStartTime());

					// Example: a record from 06:00:00 to 06:00:20 starts at 21600 s, about 90
					// degrees, so it is drawn at 0 on the canvas. Its 20 s sweep is raised to 60
					// s, about 0.25 degrees.
					mStart = mStart * ANGEL_OF_SECOND;
					// Draw at least one minute so short records stay visible
					float minSweep = Math.max(mSweep, 60);
					minSweep = minSweep * ANGEL_OF_SECOND;

					boolean isDST0 = false;
					boolean isDST1 = false;

					if (mTimeList[i].getStartTimeType() == TimeType.DST1) {
						isDST0 = true;
					}

					if (mTimeList[i].getStartTimeType() == TimeType.DST2) {
						isDST1 = true;
					}

					if ((isDST0) || (isDST1)) {
						canvas.drawArc(mInCircleRectF, mStart - 90, minSweep, true, mDstPaint);
					} else {
						canvas.drawArc(mInCircleRectF, mStart - 90, minSweep, true, mArcPaint);
					}
				}
			}
		}
	}

	/**
	 * Dragging needs both a timeline and an arrow; otherwise SurfaceView handles the event. With
	 * both present every event is consumed, so the move and up events keep arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = true;

		if (mTimeList == null) {
			retVal = super.onTouchEvent(event);
		} else {
			if (mAv == null) {
				retVal = super.onTouchEvent(event);
			} else {
				Utils.dLog(TAG, "onTouchEvent() action : " + event.getAction());

				float mXPos = event.getX();
				float mYPos = event.getY();

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (mAv.isShow() && mAv.contains(mXPos, mYPos)) {
						Utils.dLog(TAG, "onTouchEvent() mTouchMode is true");
						mTouchMode = true;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (mTouchMode) {
						// getDegree measures clockwise from the top, the same scale as mTime.
						setTimeOnly((float) getDegree(mOutCircleRectF.centerX(), mOutCircleRectF.centerY(), mXPos, mYPos));
						mAv.setDegree(mTime);
						mAv.invalidate();
					}
					break;

				default:
					if (mTouchMode) {
						mTouchMode = false;

						// Any action other than down and move ends the drag. Seconds are dropped:
						// 3725 s (01:02:05) gives hour 1, minute 2, second 5, and 3720 is sent.
						// obj true marks a user drag, while the automatic moves send false.
						int lTime = (int) (mTime / ANGEL_OF_SECOND);
						int lHour = lTime / 3600;
						int lMin = (lTime - lHour * 3600) / 60;
						int lSec = lTime - lHour * 3600 - lMin * 60;

						sendMessage(TIME_UPDATE, lTime - lSec, 0, true);
					}

					break;
				}
			}
		}

		return retVal;
	}

	/**
	 * Counts only the hour, minute and second fields, ignoring the date; null counts as 0.
	 */
	private int onTimeToSecond(GregorianCalendar cal) {
		int cValue = 0;

		if (cal == null) {
			cValue = 0;
		} else {
			int lHour = cal.get(Calendar.HOUR_OF_DAY);
			int lMin = cal.get(Calendar.MINUTE);
			int lSec = cal.get(Calendar.SECOND);
			cValue = lHour * 3600 + lMin * 60 + lSec;
		}

		return cValue;
	}

	/**
	 * Walks matching records in array order. If the arrow lies inside one, it stays. If it lies
	 * before one's start, it jumps to that start, the Handler gets the new second count, and false
	 * is returned. If it lies past the last matching record, it wraps to the first matching
	 * record, or to index 0 when none matched.
	 */
	private boolean isValidArrowTime() {
		Utils.dLog(TAG, "isValidArrawTime()");
		boolean retVal = true;

		if (mTimeList != null && mTimeList.length > 0) {
			int mListIndex = -1;

			for (int i = 0; i < mTimeList.length; i++) {
				if (mEventType.contains(EventType.None) || mEventType.contains(mTimeList[i].getEventType())) {

					if (mListIndex == -1) {
						mListIndex = i;
					}

					mStart = onTimeToSecond(mTimeList[i].getStartTime());
					mSweep = onTimeToSecond(mTimeList[i].getEndTime()) - onTimeToSecond(mTimeList[i].getStartTime());

					mStart = mStart * ANGEL_OF_SECOND;
					mSweep = mSweep * ANGEL_OF_SECOND;

					if (mTime >= mStart && mTime <= (mStart + mSweep)) {
						return retVal;
					} else if (mTime < mStart) {
						setTimeOnly(mTimeList[i].getStartTime());
						sendMessage(TIME_UPDATE, onTimeToSecond(mTimeList[i].getStartTime()), 0, false);

						return false;
					}
				}
			}

			if (mTime > (mStart + mSweep)) {
				retVal = false;

				if (mListIndex == -1) {
					mListIndex = 0;
				}

				setTimeOnly(mTimeList[mListIndex].getStartTime());
				sendMessage(TIME_UPDATE, onTimeToSecond(mTimeList[mListIndex].getStartTime()), 0, false);
			}
		}

		return retVal;
	}

	private void setTimeOnly(GregorianCalendar cal) {
		mTime = onTimeToSecond(cal) * ANGEL_OF_SECOND;
	}

	/**
	 * An empty set gets None added, so every type shows. The caller's set itself is changed and
	 * kept, not copied.
	 */
	public void setEventTypeOnly(EnumSet<EventType> eventType) {
		if (eventType.size() == 0) {
			eventType.add(EventType.None);
		}
		mEventType = eventType;
	}

	/**
	 * Unlike setTimeLineInfo, the arrow is shown only when some record passed the new filter.
	 */
	public boolean setEventTypeAndDraw(EnumSet<EventType> eventType) {
		setEventTypeOnly(eventType);
		setTimeOnly(0);

		onMyDraw();

		isValidArrowTime();

		if (mAv != null) {
			mAv.showArrow(isTimeLineDrawn);
			mAv.setDegree(mTime);
			mAv.invalidate();
		}

		return isTimeLineDrawn;
	}

	private void sendMessage(int iWhat, int iArg1, int iArg2, Object obj) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = iWhat;
			msg.arg1 = iArg1;
			msg.arg2 = iArg2;
			msg.obj = obj;

			mHandler.sendMessage(msg);
		}
	}

	/**
	 * atan2 gets dx first, so the angle is taken from the downward y axis, and 180 minus it gives
	 * clockwise degrees from the top: a point above gives 0, right 90, below 180 and left 270.
	 */
	private double getDegree(float centerX, float centerY, float x, float y) {
		float dx = x - centerX;
		float dy = y - centerY;
		double radian = Math.atan2(dx, dy);
		double cValue = 180 * radian / Math.PI;
		return 180 - cValue;
	}

}
