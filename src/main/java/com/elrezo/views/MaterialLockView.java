package com.elrezo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 unlock pattern view. The user draws a path through the dots; every dot reached is added
 * to the pattern in order, and a dot jumped over on a straight or diagonal line is added before
 * the dot that was jumped to. The listener hears when drawing starts, each added dot, the finished
 * pattern and a cleared pattern.
 */
public class MaterialLockView extends View {

	/**
	 * One dot of the grid. There are only nine, all made once, so two cells with the same row and
	 * column are the same object.
	 */
	public static class Cell {

		private static final Cell[][] sCells = new Cell[MATRIX_WIDTH][MATRIX_WIDTH];

		static {
			for (int i = 0; i < MATRIX_WIDTH; i++) {
				for (int j = 0; j < MATRIX_WIDTH; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * @throws IllegalArgumentException when row or column is outside 0..2
		 */
		public static Cell of(int row, int column) {
			if (row < 0 || row >= MATRIX_WIDTH)
				throw new IllegalArgumentException("row must be in range 0-"
						+ (MATRIX_WIDTH - 1));
			if (column < 0 || column >= MATRIX_WIDTH)
				throw new IllegalArgumentException("column must be in range 0-"
						+ (MATRIX_WIDTH - 1));
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",column=" + column + ")";
		}
	}

	/**
	 * Correct: the pattern as drawn, or accepted. Animate: the pattern is replayed dot by dot.
	 * Wrong: the pattern was rejected.
	 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	/**
	 * The pattern passed to the cell-added and detected callbacks is a copy. The string form has
	 * one digit per cell, row * 3 + column + 1, in drawing order, e.g. "1235".
	 */
	public interface OnPatternListener {

		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern, String SimplePattern);

		void onPatternDetected(List<Cell> pattern, String SimplePattern);
	}

	private static final int MATRIX_WIDTH = 3;

	/** Time for the replay in Animate mode to move from one dot to the next. */
	private static final int MILLIS_PER_CIRCLE_ANIMATING = 700;

	/** A touch this close to a dot's centre, as a part of the cell size, hits the dot. */
	private static final float HIT_FACTOR = 0.35f;

	private static final int COLOR_REGULAR = 0xFFBDBDBD;
	private static final int COLOR_CORRECT = 0xFF2196F3;
	private static final int COLOR_WRONG = 0xFFF44336;
	private static final int COLOR_ANIMATE = 0xFF4CAF50;

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mCurrentPath = new Path();

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(MATRIX_WIDTH * MATRIX_WIDTH);
	private final boolean[][] mPatternDrawLookup = new boolean[MATRIX_WIDTH][MATRIX_WIDTH];
	/** The cells the Animate replay has reached so far; mPatternDrawLookup is left alone. */
	private final boolean[][] mAnimateDrawLookup = new boolean[MATRIX_WIDTH][MATRIX_WIDTH];

	private OnPatternListener mOnPatternListener;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInStealthMode;
	private boolean mPatternInProgress;
	private long mAnimatingStart;

	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private float mDotRadius;
	private float mSelectedDotRadius;
	private int mDefaultSize;

	public MaterialLockView(Context context) {
		this(context, null);
	}

	public MaterialLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);

		mDotRadius = dpToPx(6);
		mSelectedDotRadius = dpToPx(12);
		mDefaultSize = (int) dpToPx(240);

		mDotPaint.setStyle(Paint.Style.FILL);

		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(dpToPx(4));
	}

	private float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/**
	 * In stealth mode the path and the reached dots are not shown while the pattern is drawn or
	 * shown as Correct. Wrong and Animate still show them.
	 */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public DisplayMode getDisplayMode() {
		return mPatternDisplayMode;
	}

	/**
	 * Animate restarts the replay from the first dot.
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		if (displayMode == DisplayMode.Animate) {
			mAnimatingStart = SystemClock.elapsedRealtime();
			if (!mPattern.isEmpty()) {
				final Cell first = mPattern.get(0);
				mInProgressX = getCenterXForColumn(first.getColumn());
				mInProgressY = getCenterYForRow(first.getRow());
			}
		}
		invalidate();
	}

	/**
	 * Shows the given cells, in order, with the given display mode. No listener is called.
	 */
	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		// The argument may be the list this view handed out, so it is copied before the reset.
		final ArrayList<Cell> cells = new ArrayList<Cell>(pattern);
		mPattern.clear();
		clearPatternDrawLookup();
		for (Cell cell : cells) {
			if (!mPatternDrawLookup[cell.getRow()][cell.getColumn()]) {
				mPattern.add(cell);
				mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
			}
		}
		mPatternInProgress = false;
		setDisplayMode(displayMode);
	}

	/**
	 * @return a copy of the cells drawn, in order
	 */
	public List<Cell> getPattern() {
		return new ArrayList<Cell>(mPattern);
	}

	/**
	 * Removes the pattern and goes back to Correct. No listener is called.
	 */
	public void clearPattern() {
		resetPattern();
	}

	private void resetPattern() {
		mPattern.clear();
		clearPatternDrawLookup();
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private void clearPatternDrawLookup() {
		for (int i = 0; i < MATRIX_WIDTH; i++) {
			for (int j = 0; j < MATRIX_WIDTH; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
	}

	/**
	 * One digit per cell, row * 3 + column + 1, in order.
	 */
	private static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder(pattern.size());
		for (Cell cell : pattern) {
			sb.append(cell.getRow() * MATRIX_WIDTH + cell.getColumn() + 1);
		}
		return sb.toString();
	}

	private void notifyPatternStarted() {
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternStart();
	}

	private void notifyCellAdded() {
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternCellAdded(getPattern(),
					patternToString(mPattern));
	}

	private void notifyPatternDetected() {
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternDetected(getPattern(),
					patternToString(mPattern));
	}

	private void notifyPatternCleared() {
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternCleared();
	}

	// ///////////////////////////////// Geometry /////////////

	private float getCellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MATRIX_WIDTH;
	}

	private float getCellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) MATRIX_WIDTH;
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * getCellWidth() + getCellWidth() / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * getCellHeight() + getCellHeight() / 2f;
	}

	/**
	 * @return the cell whose dot is near enough to (x, y), or null
	 */
	private Cell checkForNewHit(float x, float y) {
		final float hitRadius = Math.min(getCellWidth(), getCellHeight()) * HIT_FACTOR;
		for (int row = 0; row < MATRIX_WIDTH; row++) {
			final float dy = y - getCenterYForRow(row);
			if (Math.abs(dy) > hitRadius)
				continue;
			for (int column = 0; column < MATRIX_WIDTH; column++) {
				final float dx = x - getCenterXForColumn(column);
				if (dx * dx + dy * dy <= hitRadius * hitRadius) {
					return mPatternDrawLookup[row][column] ? null : Cell.of(row, column);
				}
			}
		}
		return null;
	}

	/**
	 * Adds the cell at (x, y) if it is new. The first cell of a pattern starts it. A cell jumped
	 * over on a line, e.g. the middle one between two corners, is added before the hit cell.
	 *
	 * @return the cell hit, or null
	 */
	private Cell detectAndAddHit(float x, float y) {
		final Cell cell = checkForNewHit(x, y);
		if (cell == null)
			return null;

		if (!mPatternInProgress) {
			mPatternInProgress = true;
			mPatternDisplayMode = DisplayMode.Correct;
			notifyPatternStarted();
		}

		if (!mPattern.isEmpty()) {
			final Cell last = mPattern.get(mPattern.size() - 1);
			final int dRow = cell.getRow() - last.getRow();
			final int dColumn = cell.getColumn() - last.getColumn();
			// Only an even step in both directions has a cell exactly half way.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				final int middleRow = last.getRow() + dRow / 2;
				final int middleColumn = last.getColumn() + dColumn / 2;
				if (!mPatternDrawLookup[middleRow][middleColumn])
					addCellToPattern(Cell.of(middleRow, middleColumn));
			}
		}
		addCellToPattern(cell);
		performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		return cell;
	}

	private void addCellToPattern(Cell cell) {
		mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		notifyCellAdded();
	}

	// ///////////////////////////////// Touch /////////////

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			handleActionMove(event);
			return true;
		case MotionEvent.ACTION_UP:
			handleActionUp();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPatternInProgress) {
				mPatternInProgress = false;
				resetPattern();
				notifyPatternCleared();
			}
			return true;
		default:
			return false;
		}
	}

	private void handleActionDown(MotionEvent event) {
		final ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);

		final boolean hadPattern = !mPattern.isEmpty();
		mPatternInProgress = false;
		resetPattern();

		final float x = event.getX();
		final float y = event.getY();
		final Cell hitCell = detectAndAddHit(x, y);
		if (hitCell == null && hadPattern) {
			// Touching away from the dots wipes a pattern still on show.
			notifyPatternCleared();
		}
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
	}

	private void handleActionMove(MotionEvent event) {
		// The batched points in between are checked too, so a fast swipe does not miss a dot.
		final int historySize = event.getHistorySize();
		for (int i = 0; i < historySize; i++) {
			detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
		}
		detectAndAddHit(event.getX(), event.getY());
		mInProgressX = event.getX();
		mInProgressY = event.getY();
		invalidate();
	}

	private void handleActionUp() {
		if (mPatternInProgress && !mPattern.isEmpty()) {
			mPatternInProgress = false;
			notifyPatternDetected();
		}
		mPatternInProgress = false;
		invalidate();
	}

	// ///////////////////////////////// Drawing /////////////

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Exact sizes on both sides are kept. Otherwise the view is a square as large as the
		// bounded sides allow.
		if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthSize, heightSize);
			return;
		}
		final int size;
		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)
			size = mDefaultSize;
		else if (widthMode == MeasureSpec.UNSPECIFIED)
			size = heightSize;
		else if (heightMode == MeasureSpec.UNSPECIFIED)
			size = widthSize;
		else
			size = Math.min(widthSize, heightSize);
		setMeasuredDimension(size, size);
	}

	private int getCurrentColor() {
		switch (mPatternDisplayMode) {
		case Wrong:
			return COLOR_WRONG;
		case Animate:
			return COLOR_ANIMATE;
		default:
			return COLOR_CORRECT;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int count = mPattern.size();
		boolean[][] drawLookup = mPatternDrawLookup;

		// In Animate mode only the cells the replay has reached are marked, and the path end
		// moves from the last reached cell towards the next.
		if (mPatternDisplayMode == DisplayMode.Animate && count > 0) {
			final int oneCycle = (count + 1) * MILLIS_PER_CIRCLE_ANIMATING;
			final int spotInCycle = (int) (SystemClock.elapsedRealtime() - mAnimatingStart)
					% oneCycle;
			final int numCircles = spotInCycle / MILLIS_PER_CIRCLE_ANIMATING;

			drawLookup = mAnimateDrawLookup;
			for (int i = 0; i < MATRIX_WIDTH; i++) {
				for (int j = 0; j < MATRIX_WIDTH; j++) {
					drawLookup[i][j] = false;
				}
			}
			for (int i = 0; i < numCircles && i < count; i++) {
				final Cell cell = mPattern.get(i);
				drawLookup[cell.getRow()][cell.getColumn()] = true;
			}

			final boolean needToUpdateInProgressPoint = numCircles > 0 && numCircles < count;
			if (needToUpdateInProgressPoint) {
				final float percentageOfNextCircle = ((float) (spotInCycle % MILLIS_PER_CIRCLE_ANIMATING))
						/ MILLIS_PER_CIRCLE_ANIMATING;
				final Cell currentCell = mPattern.get(numCircles - 1);
				final float centerX = getCenterXForColumn(currentCell.getColumn());
				final float centerY = getCenterYForRow(currentCell.getRow());
				final Cell nextCell = mPattern.get(numCircles);
				final float dx = percentageOfNextCircle
						* (getCenterXForColumn(nextCell.getColumn()) - centerX);
				final float dy = percentageOfNextCircle
						* (getCenterYForRow(nextCell.getRow()) - centerY);
				mInProgressX = centerX + dx;
				mInProgressY = centerY + dy;
			}
			postInvalidateOnAnimation();
		}

		final boolean drawPath = !mInStealthMode || mPatternDisplayMode != DisplayMode.Correct;
		final int currentColor = getCurrentColor();

		// The path is drawn first so the dots sit on top of it.
		if (drawPath) {
			mPathPaint.setColor(currentColor);
			mPathPaint.setAlpha(160);
			final Path currentPath = mCurrentPath;
			currentPath.rewind();
			boolean anyCircles = false;
			for (int i = 0; i < count; i++) {
				final Cell cell = mPattern.get(i);
				if (!drawLookup[cell.getRow()][cell.getColumn()])
					break;
				anyCircles = true;
				final float centerX = getCenterXForColumn(cell.getColumn());
				final float centerY = getCenterYForRow(cell.getRow());
				if (i == 0)
					currentPath.moveTo(centerX, centerY);
				else
					currentPath.lineTo(centerX, centerY);
			}
			// The loose end follows the finger while drawing, or the replay point.
			if ((mPatternInProgress || mPatternDisplayMode == DisplayMode.Animate) && anyCircles)
				currentPath.lineTo(mInProgressX, mInProgressY);
			canvas.drawPath(currentPath, mPathPaint);
		}

		for (int row = 0; row < MATRIX_WIDTH; row++) {
			final float centerY = getCenterYForRow(row);
			for (int column = 0; column < MATRIX_WIDTH; column++) {
				final float centerX = getCenterXForColumn(column);
				if (drawLookup[row][column] && drawPath) {
					mDotPaint.setColor(currentColor);
					mDotPaint.setAlpha(70);
					canvas.drawCircle(centerX, centerY, getSelectedRadius(), mDotPaint);
					mDotPaint.setAlpha(255);
					canvas.drawCircle(centerX, centerY, mDotRadius, mDotPaint);
				} else {
					mDotPaint.setColor(COLOR_REGULAR);
					canvas.drawCircle(centerX, centerY, mDotRadius, mDotPaint);
				}
			}
		}
	}

	/** The ring round a reached dot, kept within its cell on small views. */
	private float getSelectedRadius() {
		return Math.min(mSelectedDotRadius, Math.min(getCellWidth(), getCellHeight()) / 3f);
	}
}
