package com.welnelor.volume;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular dial built from drawables. A drag that starts inside the inner circle sets the sweep
 * angle, which is kept between 0 and maxSweepAngle and reported to the listener as a fraction.
 */
public class CircleBar extends View {
	private int sideOfRing = 0;
	private float centerX = 0, centerY = 0;
	private Rect rectRing = new Rect();
	private RectF rectForPath = new RectF();
	private Rect rectBackground = new Rect();
	private int margin = 10;
	private boolean isCalculateDraw = false;
	private Path path = new Path();
	private Drawable ivRingNormal = null, ivRingActive = null,
			ivBackground = null, ivCalculateDraw = null, ivSelectedNormal = null,
			ivSelectedPressed = null;
	private OnCircleBarRotatingListener circleBarRotatingListener = null;
	// start angle
	private int startAngle = 130;
	// max sweep angle
	private int maxSweepAngle = 290;
	/**
	 * Angles are in degrees. lastAngle is the last accepted value and is used to reject jumps.
	 * Starting at 290 draws the full ring until setProgressValue is called.
	 */
	private float angle = 290, lastAngle = 290;
	// current angle;
	public float curAngle = 0;
	private boolean isPositionOne = false, isPositionTwo = false;

	public CircleBar(Context context) {
		this(context, null);
	}

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// onDraw uses clipPath, which hardware-accelerated canvases do not support on older
		// Android, so this view draws in software.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			// tham số thứ 2 là 1 đối tượng Paint
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// set có cho phép focus không
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	// khoảng cách từ điểm (x, y) tới tâm (centerX, centerY)
	private float getDistanceToCenter(float x, float y) {
		return (float) Math.sqrt((Math.pow(x - centerX, 2) + Math
				.pow(y - centerY, 2)));
	}

	// tính điểm trên đường tròn bán kính sideOfRing tại góc angle
	private PointF getPointF(double angle) {
		// Coordinates are relative to the view center because onDraw translates there. Angle 0
		// points right and angles grow clockwise because screen y grows downward. With sideOfRing
		// 100, angle 90 gives (0, 100), straight below the center.
		PointF pointF = new PointF();
		double radians = Math.toRadians(angle);

		// x = sideOfRing * cos(radians)
		// y = sideOfRing * sin(radians)
		pointF.x = (float) (sideOfRing * Math.cos(radians));
		pointF.y = (float) (sideOfRing * Math.sin(radians));

		return pointF;
	}

	// Ta tính degrees theo công thức lượng giác
	private float getDegrees(float x, float y) {
		// Gives the angle from the horizontal through the center, from 0 to 90 for any quadrant;
		// onTouchEvent adds the quadrant offset. For a point 50 px right of and 50 px above the
		// center: asin(50 / 70.7) = 45.
		return (float) Math.toDegrees(Math.asin(Math.abs(y - centerY)
				/ getDistanceToCenter(x, y)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// dời gốc tọa độ về tâm view
		canvas.translate(centerX, centerY);

		// La bàn nền
		if (ivRingNormal != null && !rectRing.isEmpty()) {
			canvas.save();

			// Set vị trí trong rectang
			ivRingNormal.setBounds(rectRing);

			// cho phép vẽ một drawable trên rectangle được set.
			ivRingNormal.draw(canvas);

			canvas.restore();
		}

		// Ring active
		if (ivRingActive != null && !rectRing.isEmpty()) {
			// Clip to the region bounded by the arc from startAngle, sweeping angle degrees, and
			// lines through the center, so the active ring shows only up to the current angle.
			ivRingActive.setBounds(rectRing);

			// lưu lại trạng thái của Canvas trước khi bắt đầu vẽ
			canvas.save();

			// Xóa Path hiện tại.
			// Path tạm xóa, để ko bị vẽ theo Path trước đó.
			path.reset();

			// Vẽ một cung tròn
			// Cung tròn có kích thước rectForPath, bắt đầu từ startAngle(độ),
			// sweep angle độ.
			// Vẽ theo hướng cùng chiều kim đồng hồ.
			path.addArc(rectForPath, startAngle, angle);

			// Di chuyển tới tâm (0, 0).
			path.moveTo(0, 0);

			// Lấy điểm có vị trí tương ứng startAngle.
			PointF pointF = getPointF(startAngle);

			// Nối điểm này vào Path.
			path.lineTo(pointF.x, pointF.y);
			
			// Lấy điểm có vị trí được tính bằng startAngle+angle
			pointF = getPointF(startAngle + angle);

			// Nối thẳng thành tam giác
			path.lineTo(pointF.x, pointF.y);
			
			// Khép kín đường kẻ
			path.close();
			
			// cắt vùng vẽ theo Path
			canvas.clipPath(path);

			// Set bounds option
			ivRingActive.setBounds(rectRing);
			
			// Vẽ drawable trong vùng đã cắt
			ivRingActive.draw(canvas);
			
			// restore lại trạng thái khi bắt đầu Canvas
			canvas.restore();
		}

		// Background
		if (ivBackground != null && !rectBackground.isEmpty()) {
			canvas.save();
			ivBackground.setBounds(rectBackground);
			ivBackground.draw(canvas);
			canvas.restore();
		}

		// Selected
		// xoay theo góc hiện tại quanh tâm
		if (ivSelectedNormal != null && !rectBackground.isEmpty()) {
			canvas.save();
			// Giới hạn kích thước khi vẽ.
			ivSelectedNormal.setBounds(rectBackground);
			// Rotation is about the view center since the canvas is translated there. save/restore
			// keeps the rotation off later drawing.
			canvas.rotate(angle - 8);
			ivSelectedNormal.draw(canvas);
			// restore
			canvas.restore();
		}

		// Khi đang chạm
		if (isCalculateDraw) {
			// Drawn only while a drag that started inside the inner circle is still tracked.
			if (ivCalculateDraw != null && !rectBackground.isEmpty()) {
				canvas.save();
				// Giới hạn lại vùng vẽ
				ivCalculateDraw.setBounds(rectBackground);
				// vẽ lên vùng bị giới hạn trên canvas
				ivCalculateDraw.draw(canvas);
				canvas.restore();
			}
			if (ivSelectedPressed != null && !rectBackground.isEmpty()) {
				canvas.save();
				// Giới hạn lại vùng vẽ
				ivSelectedPressed.setBounds(rectBackground);
				// quay angle
				canvas.rotate(angle - 8);
				// vẽ cái ivSelectedPressed lên Canvas bị giới hạn lại
				ivSelectedPressed.draw(canvas);
				// restore lại trạng thái ban đầu
				canvas.restore();
			}
		}
	}

	/**
	 * sideOfRing is half the smaller side, so the ring fits a non-square view. Width 400 and
	 * height 600 give sideOfRing 200 and center (200, 300). Integer division means a width of 401
	 * also gives 200.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tính lại width and height cho bản thân thằng view này
		int widthSize = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		int heightSize = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);

		// lấy kích thước width và height nhỏ nhất
		int minSize = Math.min(widthSize, heightSize);

		// set kích thước đo được
		setMeasuredDimension(widthSize, heightSize);

		// chia đôi với siderOfRing
		this.sideOfRing = minSize / 2;

		// chia đôi với width và height
		this.centerX = widthSize / 2;
		this.centerY = heightSize / 2;

		// vẽ từ (-sideOfRing, -sideOfRing) -> (sideOfRing, sideOfRing)
		// mà center nằm ở chính giữa tọa độ gốc (0, 0)
		// thì cạnh của hình vuông bằng 2*siderOfRing.
		rectRing.set(-sideOfRing, -sideOfRing, sideOfRing, sideOfRing);
		rectForPath.set(rectRing);

		// trừ thêm margin để chừa lỗ cho bg in
		rectBackground.set(-sideOfRing + margin, -sideOfRing + margin,
				sideOfRing - margin, sideOfRing - margin);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		// Khi chạm vào
		case MotionEvent.ACTION_DOWN:
			// Nếu chạm vào bên trong vòng tròn
			if (getDistanceToCenter(x, y) < (sideOfRing - margin)) {
				isCalculateDraw = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Nếu đang kéo
			if (isCalculateDraw) {
				// Nếu kéo ra ngoài vòng tròn
				if (getDistanceToCenter(x, y) > (sideOfRing - margin)) {
					// Leaving the circle ends tracking for the rest of the gesture; moving back
					// inside does not resume it until the next ACTION_DOWN.
					isCalculateDraw = false;
				} else if (getDistanceToCenter(x, y) < (sideOfRing - margin)) {
					isCalculateDraw = true;

					// vị trí x, y đang ở góc trên phải
					if (x > centerX && y < centerY && !isPositionOne) {
						// Maps the touch to degrees clockwise from startAngle. With startAngle
						// 130, upper right at 45 degrees gives 185, and lower left at 30 degrees
						// gives 20. Points exactly on an axis match no branch, so curAngle keeps
						// its previous value.
						curAngle = 360-startAngle - getDegrees(x, y);
					} else if (x < centerX && y < centerY && !isPositionOne
							&& !isPositionTwo) {
						// vị trí x, y đang ở góc trên trái
						curAngle = (180-startAngle) + getDegrees(x, y);

						// vị trí x, y đang ở góc dưới phải
					} else if (x > centerX && y > centerY && !isPositionOne
							&& !isPositionTwo) {
						curAngle =(360-startAngle) + getDegrees(x, y);
						
					} else if (x < centerX && y > centerY && !isPositionTwo) {
						// vị trí x, y đang ở góc dưới trái
						curAngle = (180-startAngle) - getDegrees(x, y);
					}

					angle = curAngle;

					// nếu góc hiện tại lớn hơn max
					if (angle > maxSweepAngle) {
						angle = maxSweepAngle;
					}

					// nếu góc hiện tại nhỏ hơn 0
					if (angle < 0) {
						angle = 0;
					}

					// Steps over 60 degrees are dropped, so crossing the gap between the ends (290
					// to 0) does not snap the dial. With lastAngle 280 and a new value of 5, the
					// angle stays 280.
					if (Math.abs(angle - lastAngle) > 60)
						angle = lastAngle;

					lastAngle = angle;

					if (circleBarRotatingListener != null) {
						// trả về theo tỉ lệ
						circleBarRotatingListener.selected(angle / maxSweepAngle);
					}
					invalidate();
				}

				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			isPositionOne = false;
			isPositionTwo = false;
			isCalculateDraw = false;
			invalidate();
			break;
		}
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}

	// góc quét tối đa
	public void setMaxSweepAngle(int maxSweepAngle) {
		this.maxSweepAngle = maxSweepAngle;
		invalidate();
	}

	// set nền background
	public void setProgressBackgroundResId(int resId) {
		this.ivBackground = getResources().getDrawable(resId);
		invalidate();
	}

	// vòng chấm chấm bẻ tới bẻ lui
	public void setSelectedNormalIndResId(int resId) {
		this.ivSelectedNormal = getResources().getDrawable(resId);
		invalidate();
	}

	public void setOnCircleBarRotatingListener(
			OnCircleBarRotatingListener circleBarRotatingListener) {
		this.circleBarRotatingListener = circleBarRotatingListener;
	}

	public void setSelectedPressedIndResId(int resId) {
		this.ivSelectedPressed = getResources().getDrawable(resId);
		invalidate();
	}

	// vòng viền nền
	public void setProgressRingNormalResId(int resId) {
		this.ivRingNormal = getResources().getDrawable(resId);
		invalidate();
	}

	// vòng viền theo góc hiện tại
	public void setProgressRingActiveResId(int resId) {
		this.ivRingActive = getResources().getDrawable(resId);
		invalidate();
	}

	// tỉ lệ phân trăm percent
	public void setProgressValue(float percent) {
		// The negated form also catches NaN, which becomes 1.
		if (!(percent <= 1))
			percent = 1;
		if (!(percent >= 0))
			percent = 0;
		// 0.5 * 290 = 145. lastAngle is synced so the next drag's jump check compares against this
		// value.
		angle = maxSweepAngle * percent;
		lastAngle = angle;
		invalidate();
	}

	/**
	 * Degrees clockwise from the 3 o'clock direction. Only the drawing and the touch mapping use
	 * it.
	 */
	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}
}
