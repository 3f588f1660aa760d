package com.evviza.sdk.extui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evviza.sdk.dragndrop.DynamicListView;

/**
 * A list whose rows are dragged to a new place: a row follows the finger and, when let go, the
 * drop listener hears where it came from and where it landed. A row let go beside the list is
 * handed to the remove listener.
 */
public class TouchListView extends DynamicListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;

	/* 끌고 있는 줄, 그 그림과 손가락 위치 */
	private int dragPos = INVALID_POSITION;
	private View dragRow;
	private Bitmap dragBitmap;
	private float dragY, touchOffset;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A press on any row starts a drag and takes the events from the children. A press between
		// rows falls through.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a drag the list scrolls and clicks as usual.
		if (dragPos == INVALID_POSITION)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = ev.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag(ev);
			break;
		}
		// Every event is consumed during a drag, so the list does not scroll under the finger.
		return true;
	}

	private boolean startDrag(MotionEvent ev) {
		int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (pos == INVALID_POSITION)
			return false;

		dragPos = pos;
		// Children are indexed from the first visible row.
		dragRow = getChildAt(pos - getFirstVisiblePosition());
		dragY = ev.getY();
		// Keeps the grip point, so the image does not jump to put its top at the finger.
		touchOffset = dragY - dragRow.getTop();
		// A zero-size bitmap cannot be created; an unlaid row is only hidden.
		if (dragRow.getWidth() > 0 && dragRow.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(dragRow.getWidth(), dragRow.getHeight(), Bitmap.Config.ARGB_8888);
			dragRow.draw(new Canvas(dragBitmap));
		}
		// Hidden while its image, drawn in dispatchDraw, stands in for it.
		dragRow.setVisibility(View.INVISIBLE);
		return true;
	}

	private void stopDrag(MotionEvent ev) {
		int from = dragPos;
		// Drag state is reset before the listeners run, so they may change the adapter.
		dragPos = INVALID_POSITION;
		dragRow.setVisibility(View.VISIBLE);
		dragBitmap = null;
		invalidate();

		// A cancel only restores the row.
		if (ev.getAction() != MotionEvent.ACTION_UP)
			return;
		// Letting go left or right of the list removes the row; drop is not called.
		if (ev.getX() < 0 || ev.getX() > getWidth()) {
			if (removeListener != null)
				removeListener.remove(from);
			return;
		}
		int to = positionAt(ev.getY());
		if (to != from && dropListener != null)
			dropListener.drop(from, to);
	}

	/* y 위에서 가장 가까운 줄, 맨 위보다 위면 첫 줄 */
	private int positionAt(float y) {
		// Row tops 0, 60, 120 with y=90 give the second visible row. Above the first row gives the
		// first; below the last gives the last.
		int pos = getFirstVisiblePosition();
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getTop() <= y)
				pos = getFirstVisiblePosition() + i;
		}
		return pos;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null)
			canvas.drawBitmap(dragBitmap, dragRow.getLeft(), dragY - touchOffset, null);
	}
}
