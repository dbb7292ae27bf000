package msc.research.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out visible children in an evenly spaced grid of equal-sized cells. GONE children take no
 * cell.
 */
public class DashboardLayout extends ViewGroup {
	private int mCellWidth = 0;
	private int mCellHeight = 0;

	public DashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		//child views are laid out in a grid whose column count is chosen so that
		//the horizontal and vertical gaps between cells are as close as possible
		int availableSpaceW = right - left;
		int availableSpaceH = bottom - top;
		int childCount = getChildCount();
		int visibleChildCount = 0;
		for (int i=0; i<childCount; ++i) {
			if (getChildAt(i).getVisibility() != View.GONE)
				++visibleChildCount;
		}
		// Returning here avoids laying out with no cells.
		if (visibleChildCount == 0)
			return;
		int cols, rows;
		int xGap, yGap;
		{
			//auto-fit parameters
			int bestAspectRatioDiff = Integer.MAX_VALUE;
			int c = 1;
			int r;
			// Tries c = 1, 2, ... for as long as the previous try still needed more than one row.
			do {
				// rows = ceil(n / c), e.g. 5 children in 2 columns need 3 rows.
				r = 1+(visibleChildCount-1)/c;
				xGap = (availableSpaceW - mCellWidth * c) / (1 + c);
				yGap = (availableSpaceH - mCellHeight * r) / (1 + r);
				int aspectRatioDiff = Math.abs(xGap - yGap);
				//penalize layouts with empty cells
				if (c*r != visibleChildCount)
					aspectRatioDiff *= 10;
				//stop as soon as adding a column no longer reduces the difference
				if (aspectRatioDiff < bestAspectRatioDiff) {
					bestAspectRatioDiff = aspectRatioDiff;
					++c;
				} else {
					break;
				}
			} while (r > 1);
			// c ends one past the best count, whether the loop broke or ran out. The first try
			// always improves on MAX_VALUE, so c is at least 1 after this.
			c--;
			r = 1+(visibleChildCount-1)/c;
			xGap = (availableSpaceW - mCellWidth * c) / (1 + c);
			yGap = (availableSpaceH - mCellHeight * r) / (1 + r);
			cols = c;
			rows = r;
		}
		// Gaps go negative when the cells do not fit. Clamped to 0, the columns and rows then
		// share the space.
		xGap = Math.max(0, xGap);
		yGap = Math.max(0, yGap);

		// Integer division can leave spare pixels. When a gap is 0, the last column and row reach
		// this view's full width and height instead.
		int colWidth = (availableSpaceW - xGap * (cols + 1)) / cols;
		int rowHeight = (availableSpaceH - yGap * (rows + 1)) / rows;
		int visibleIndex = 0;
		for (int i=0; i<childCount; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			final int r = visibleIndex/cols;
			final int c = visibleIndex%cols;

			int startX = xGap * (c + 1) + colWidth * c;
			int startY = yGap * (r + 1) + rowHeight * r;

			child.layout(startX,
					startY,
					(xGap == 0 && c == cols - 1) ? availableSpaceW : startX + colWidth,
					(yGap == 0 && r == rows - 1) ? availableSpaceH : startY + rowHeight);
			++visibleIndex;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mCellWidth = 0;
		mCellHeight = 0;
		int childCount = getChildCount();
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
		int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Measure each child to take up the maximum available place.
		final int wSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
		final int hSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
		for (int i=0; i<childCount; ++i) {
			View v = getChildAt(i);
			if (v.getVisibility() == View.GONE)
				continue;
			v.measure(wSpec, hSpec);
			mCellWidth = Math.max(mCellWidth, v.getMeasuredWidth());
			mCellHeight = Math.max(mCellHeight, v.getMeasuredHeight());
		}
		
		//second pass - measure all children to have dimensions equal to the maximal
		//dimensions
		final int wSpec2 = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		final int hSpec2 = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i=0; i<childCount; ++i) {
			View v = getChildAt(i);
			if (v.getVisibility() == View.GONE)
				continue;
			v.measure(wSpec2, hSpec2);
		}

		// The reported size is that of one cell, resolved against the parent's specs.
		setMeasuredDimension(
				resolveSize(mCellWidth, widthMeasureSpec), 
				resolveSize(mCellHeight, heightMeasureSpec));
	}

}
