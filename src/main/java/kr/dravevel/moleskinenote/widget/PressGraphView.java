package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.sdk.util.NLog;

/**
 * 컨트롤포인트를 사용하여 쿼시 그래프를 작성하는 View
 * 
 * 색인 :
 * 	1. 변수
 * 	2. 생성자
 * 	3. Override된 메소드
 * */
public class PressGraphView extends View {

	/**
	 * 1. 변수
	 * */
	
	// 컨트롤포인트(3)의 최소 높이 (0 ~ 255 기준)
	static final int LIMIT_MIN_PRESS = 50;
	
	// 그래프 화면의 인셋(inset) 값
	int INNER_PADDING;
	// 컨트롤포인트 원의 반지름
	int CIRCLE_RADIUS;
		
	// 패스 리스너
	private ControlPointListener listener;
	// 그래프의 너비
	int width;
	// 그래프의 높이
	int height;

	// 배경의 4변과 중심선을 그리기 위한 peint 객체
	private Paint backLinePaint;
	// 컨트롤포인트를 이용하여 그려지는 곡선을 그리기 위한 paint 객체
	private Paint curveLinePaint;
	// 지정상태의 컨트롤포인트(1)를 그리기 위한 paint 객체
	private Paint controlPaint1;
	// 지정상태의 컨트롤포인트(2)를 그리기 위한 paint 객체
	private Paint controlPaint2;
	// 지정상태의 컨트롤포인트(3)를 그리기 위한 paint 객체
	private Paint controlPaint3;

	// 그래프의 시작점 x값
	private float startX;
	// 그래프의 시작점 y값
	private float startY;
	// 그래프의 종료점 x값
	private float endX;
	// 그래프의 종료점 y값
	private float endY;

	// 컨트롤포인트(1)의 좌표 - x
	private float controlX1;
	// 컨트롤포인트(1)의 좌표 - y
	private float controlY1;
	// 컨트롤포인트(2)의 좌표 - x
	private float controlX2;
	// 컨트롤포인트(2)의 좌표 - y
	private float controlY2;
	// 컨트롤포인트(3)의 좌표 - x
	private float controlX3;
	// 컨트롤포인트(3)의 좌표 - y
	private float controlY3;
	
	// 컨트롤포인트(3- 최소한계점 Y)의 좌표 - y
    private float minControlY3;
	
	// 컨트롤포인트(1)의 pressure 값
	private int cX1;
    // 컨트롤포인트(1)의 velocity 값
	private int cY1;
	
	// 컨트롤포인트(2)의 pressure 값
	private int cX2;
    // 컨트롤포인트(2)의 velocity 값
	private int cY2;
	
	// 컨트롤포인트(3)의 pressure 값
	private int cX3;
    // 컨트롤포인트(3)의 velocity 값
	private int cY3;

	
	// 컨트롤포인트(1)의 이동여부
	boolean isMoveC1 = false;
	// 컨트롤포인트(2)의 이동여부
	boolean isMoveC2 = false;
	// 컨트롤포인트(3)의 이동여부
	boolean isMoveC3 = false;

	
	/**
	 * 2. 생성자
	 * */
	
	public PressGraphView(Context context) {
		super(context);
		
		backLinePaint = new Paint();
		curveLinePaint = new Paint();
		controlPaint1 = new Paint();
		controlPaint2 = new Paint();
		controlPaint3 = new Paint();

		width = 0;
		height = 0;
		// The padding equals the circle radius, so a control point on the graph border is drawn
		// fully inside the view.
		INNER_PADDING = CommonUtils.dpToPixel(context, 15);
		CIRCLE_RADIUS = CommonUtils.dpToPixel(context, 15);

		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		controlX1 = 0;
		controlY1 = 0;
		controlX2 = 0;
		controlY2 = 0;
		controlX3 = 0;
		controlY3 = 0;
		minControlY3 = 0;
		
		// 수치값 초기화
		cX1 = -1;
		cY1 = -1;
		cX2 = -1;
		cY2 = -1;
		cX3 = -1;
		cY3 = -1;

		listener = null;

		// Must follow the Paint allocations above, because init only configures them.
		init();
	}

	/**
	 * 2. 생성자
	 * */
	public PressGraphView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		backLinePaint = new Paint();
		curveLinePaint = new Paint();
		controlPaint1 = new Paint();
		controlPaint2 = new Paint();
		controlPaint3 = new Paint();

		width = 0;
		height = 0;
		INNER_PADDING = CommonUtils.dpToPixel(context, 15);
		CIRCLE_RADIUS = CommonUtils.dpToPixel(context, 15);

		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		controlX1 = 0;
		controlY1 = 0;
		controlX2 = 0;
		controlY2 = 0;
		controlX3 = 0;
		controlY3 = 0;
		minControlY3 = 0;
		
		// 수치값 초기화
		cX1 = -1;
		cY1 = -1;
		cX2 = -1;
		cY2 = -1;
		cX3 = -1;
		cY3 = -1;

		listener = null;

		init();

	}

	/**
	 * 2. 생성자
	 * */
	public PressGraphView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		backLinePaint = new Paint();
		curveLinePaint = new Paint();
		controlPaint1 = new Paint();
		controlPaint2 = new Paint();
		controlPaint3 = new Paint();

		width = 0;
		height = 0;
		INNER_PADDING = CommonUtils.dpToPixel(context, 15);
		CIRCLE_RADIUS = CommonUtils.dpToPixel(context, 15);

		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		controlX1 = 0;
		controlY1 = 0;
		controlX2 = 0;
		controlY2 = 0;
		controlX3 = 0;
		controlY3 = 0;
		minControlY3 = 0;
		
		// 수치값 초기화
		cX1 = -1;
		cY1 = -1;
		cX2 = -1;
		cY2 = -1;
		cX3 = -1;
		cY3 = -1;

		listener = null;

		init();

	}
	
	/**
	 * 사용자 설정 값을 수신한다. 
	 * 
	 * */
	public void setControlPoint(int optimalSpeed , int optimalPen , int speedRate , int penRate , int fastSpeed , int fastPen){
		
		this.cX1 = optimalSpeed;
		this.cY1 = optimalPen;
		this.cX2 = speedRate;
		this.cY2 = penRate;
		this.cX3 = fastSpeed;
		this.cY3 = fastPen;

		// Values 0 to 255 map linearly across the graph. y is subtracted because screen y grows
		// downward. Integer math truncates: width 510 and value 128 give 256 px. Before the first
		// layout width is 0, so onSizeChanged recomputes these from the stored values.
		this.controlX1 = startX + width*cX1/255;
		this.controlX2 = startX + width*cX2/255;
		this.controlX3 = startX + width*cX3/255;
		
		this.controlY1 = startY - height*cY1/255;
		this.controlY2 = startY - height*cY2/255;
		this.controlY3 = startY - height*cY3/255;
		
		
	}
	
	/**
	 * 리스너를 설정한다.
	 * */
	public void setControlPointListener(ControlPointListener listener) {
		this.listener = listener;
	}

	/**
	 * Paint 설정 및 View를 초기화한다.
	 * */
	private void init() {
		backLinePaint.setStyle(Paint.Style.STROKE);
		backLinePaint.setAntiAlias(true);
		backLinePaint.setStrokeWidth(2.0f); // line width definition
		backLinePaint.setColor(0xffa8abc4); // line color definition

		curveLinePaint.setStyle(Paint.Style.STROKE);
		curveLinePaint.setAntiAlias(true);
		curveLinePaint.setStrokeWidth(5.0f); // line width definition
		curveLinePaint.setColor(0xffdedff1); // line color definition

		controlPaint1.setStyle(Paint.Style.FILL);
		controlPaint1.setAntiAlias(true);
		controlPaint1.setColor(0xff15d4e1); // color definition
		
		controlPaint2.setStyle(Paint.Style.FILL);
		controlPaint2.setAntiAlias(true);
		controlPaint2.setColor(0xff14abe2); // color definition

		controlPaint3.setStyle(Paint.Style.FILL);
		controlPaint3.setAntiAlias(true);
		controlPaint3.setColor(0xff4288e0); // color definition
	}

	/**
	 * get an instance of the canvas when updating this View.
	 * */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw background lines
		canvas.drawLine(INNER_PADDING, INNER_PADDING + height, INNER_PADDING, INNER_PADDING, backLinePaint);
		canvas.drawLine(INNER_PADDING, INNER_PADDING + height, width + INNER_PADDING, height + INNER_PADDING, backLinePaint);
		canvas.drawLine(INNER_PADDING + width, INNER_PADDING + height, INNER_PADDING + width, INNER_PADDING, backLinePaint);
		canvas.drawLine(INNER_PADDING, INNER_PADDING, width + INNER_PADDING, INNER_PADDING, backLinePaint);
		canvas.drawLine(INNER_PADDING + width / 2, INNER_PADDING + height, INNER_PADDING + width / 2, INNER_PADDING, backLinePaint);
		canvas.drawLine(INNER_PADDING, INNER_PADDING + height / 2, width + INNER_PADDING, INNER_PADDING + height / 2, backLinePaint);

		// draw bezier curve
		Path path = new Path();
		path.reset(); // only needed when reusing this path for a new build
		// The curve runs from point 1 to point 3. Its first handle equals the start, so point 2 is
		// the handle that shapes it.
		path.moveTo(controlX1, controlY1);
		path.cubicTo(controlX1, controlY1, controlX2, controlY2, controlX3, controlY3);
		canvas.drawPath(path, curveLinePaint);

		// draw control point
		canvas.drawCircle(controlX1, controlY1, CIRCLE_RADIUS, controlPaint1);
		canvas.drawCircle(controlX2, controlY2, CIRCLE_RADIUS, controlPaint2);
		canvas.drawCircle(controlX3, controlY3, CIRCLE_RADIUS, controlPaint3);
		
		NLog.d("onDraw " + "width= " + width + "height=" + height + "startX=" + startX + "startY=" + startY + "endX=" + endX+ "endY=" + endY);
		
	}

	/**
	 * 화면 터치 이벤트
	 * 
	 * @return 이벤트 동작 정상 처리 여부
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 현재 행동값에 대해
		final int action = event.getActionMasked();
		
		int x = (int) event.getX();
		int y = (int) event.getY();

		// DOWN, UP and MOVE return true so the rest of the gesture keeps coming here; other
		// actions fall back to View's default handling.
		switch (action) {
		// ontouch
		case MotionEvent.ACTION_DOWN:

			// 컨트롤포인트 1 선택
			if (x > (controlX1 - (CIRCLE_RADIUS + 20)) && x < (controlX1 + (CIRCLE_RADIUS + 20))
					&& y > (controlY1 - (CIRCLE_RADIUS + 20)) && y < (controlY1 + (CIRCLE_RADIUS + 20))) {
				// A point is grabbed when the touch lands in a square of CIRCLE_RADIUS + 20 px
				// around it. Points are tested in order 1, 2, 3, so overlapping squares favor the
				// lower number.
				isMoveC1 = true;
			} 
			// 컨트롤포인트 2 선택
			else if (x > (controlX2 - (CIRCLE_RADIUS + 20)) && x < (controlX2 + (CIRCLE_RADIUS + 20))
					&& y > (controlY2 - (CIRCLE_RADIUS + 20)) && y < (controlY2 + (CIRCLE_RADIUS + 20))) {
				isMoveC2 = true;
			}
			// 컨트롤포인트 3 선택
			else if (x > (controlX3 - (CIRCLE_RADIUS + 20)) && x < (controlX3 + (CIRCLE_RADIUS + 20))
					&& y > (controlY3 - (CIRCLE_RADIUS + 20)) && y < (controlY3 + (CIRCLE_RADIUS + 20))) {
				isMoveC3 = true;
			}
			break;

		// ontouch하고 손을 드는 경우
		case MotionEvent.ACTION_UP:
			// 전체 이동 해제.
			isMoveC1 = false;
			isMoveC2 = false;
			isMoveC3 = false;

			// 화면값을 이용하여 속도와 압력의 연산을 수행한다.
			if(listener != null) {
				
				//PRESSURE 
				cX1 = (int) ((controlX1 - startX)/(width/255.0f));
				// Pixels are converted back to 0..255 and truncated: with width 510, an offset of
				// 256 px gives 128. The values are recomputed and reported only on release and
				// only when a listener is set.
				cX2 = (int) ((controlX2 - startX)/(width/255.0f));
				cX3 = (int) ((controlX3 - startX)/(width/255.0f));
				
				//VELOCITY
				cY1 = (int) (((startY - controlY1)/(height/255.0f)));
				cY2 = (int) (((startY - controlY2)/(height/255.0f)));
				cY3 = (int) (((startY - controlY3)/(height/255.0f)));
    			
			    listener.changeControlPoint(cX1, cY1, cX2, cY2, cX3, cY3);
			    					
			}
			
			
			break;

		// ontouch 하고 손을 움직이는 중.
		case MotionEvent.ACTION_MOVE:
			// 컨트롤포인트 1값
			if (isMoveC1) {
				
				// Dragging moves only y; x keeps its layout position. y is clamped to the graph,
				// then the other points are pushed so controlY1 >= controlY2 >= controlY3, meaning
				// value 1 <= value 2 <= value 3.
				controlY1 = y;
				if(controlY1 > startY) {
					controlY1 = startY;
				} else if(controlY1 < endY) {
					controlY1 = endY;
				}
				
				if (controlY1 < controlY2) {
					controlY2 = controlY1;
				}

				if (controlY1 < controlY3) {
					controlY3 = controlY1;
				}

				invalidate();
			}
			// 컨트롤포인트 2값
			else if (isMoveC2) {
				
				controlY2 = y;
				if(controlY2 > startY) {
					controlY2 = startY;
				} else if(controlY2 < endY) {
					controlY2 = endY;
				}
				
				if (controlY2 > controlY1) {
					controlY1 = controlY2;
				}

				if (controlY2 < controlY3) {
					controlY3 = controlY2;
				}
				invalidate();
			}
			// 컨트롤포인트 3값
			else if (isMoveC3) {
				
				// Point 3 cannot go below value LIMIT_MIN_PRESS, and limitAlert fires on every
				// move event that reaches this floor.
				controlY3 = y;
				if(controlY3 > minControlY3) {
					controlY3 = minControlY3;
	                if(listener != null) {
	                    listener.limitAlert();
	                }
				} else if(controlY3 < endY) {
					controlY3 = endY;
				}
				
				if (controlY3 > controlY1) {
					controlY1 = controlY3;
				}
 
				if (controlY3 > controlY2) {
					controlY2 = controlY3;
				}
				invalidate();
			}

			
			
			break;
		default:
			NLog.d("xxx" + (int) event.getX() + "yyy" + (int) event.getY());
			return super.onTouchEvent(event);
		}
         
		
        return true;
	}

	/**
	 * 뷰의 사이즈가 결정되거나 변경되면 그래프 좌표를 다시 계산한다.
	 * */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The graph is inset by INNER_PADDING on every side. startY is the bottom edge (value 0)
		// and endY the top edge (value 255).
		width = w - INNER_PADDING * 2;
		height = h - INNER_PADDING * 2;
		startX = (float) INNER_PADDING;
		startY = (float) (INNER_PADDING + height);
		endX = (float) (width + INNER_PADDING);
		endY = (float) (INNER_PADDING);
		
		// This is the pixel y of value 50; with height 510 it lies 100 px above startY.
		minControlY3 = startY - (height*LIMIT_MIN_PRESS/255);

		// -1 marks values that were never set, and then the points default to bottom-left, center
		// and top-right.
		if(cX1 != -1 && cX2 != -1 && cY1 != -1 && cY2 != -1 && cY3 != -1 && cY3 != -1) {
			controlX1 = startX + width*cX1/255;
			controlX2 = startX + width*cX2/255;
			controlX3 = startX + width*cX3/255;
			controlY1 = startY - height*cY1/255;
			controlY2 = startY - height*cY2/255;
			controlY3 = startY - height*cY3/255;
		} else {
			controlX1 = startX;
			controlX2 = startX + width / 2;
			controlX3 = startX + width;
			controlY1 = startY;
			controlY2 = startY - height / 2;
			controlY3 = startY - height;
		}
		NLog.d("width= " + width + "height=" + height + "startX=" + startX + "startY=" + startY + "endX=" + endX + "cX1=" + cX1+  "cX2=" + cX2+  "cX3=" + cX3+  "cY1=" + cY1+  "cY2=" + cY2+  "cY3=" + cY3);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/** Instantiate this interface to add a control point changed listener event */
	public interface ControlPointListener {
		void changeControlPoint(int cX1, int cY1, int cX2, int cY2, int cX3, int cY3);

        void limitAlert();
	}
}
