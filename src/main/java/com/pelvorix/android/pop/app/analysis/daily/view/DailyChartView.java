/*
 * Draws a ring chart of the report's percentages. Paints and colors are set up once in the
 * constructor. Each draw paints a faint background ring and reuses the geometry computed on the
 * first pass. Every positive percentage becomes a wedge running clockwise from twelve o'clock, and
 * a bitmap with the selected percentage over it sits at the center. setData stores the array and
 * then a selection; setSelectedIndex redraws only for an index inside the array, and onMeasure
 * keeps the view square within a size cap.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.pelvorix.android.pop.R;

import java.text.DecimalFormat;

public class DailyChartView extends View {
	private String trackColor;
	private String glowColor;
	private int trackWidthRes;
	/**
	 * Concatenated as decimal text in front of a color pair to form an alpha prefix, not used as a
	 * number.
	 */
	private int glowAlpha;
	/**
	 * The segment drawn on the outer rect and shown in the center text; it changes only to an
	 * index inside the current array.
	 */
	private int selectedIndex;
	private PaintFlagsDrawFilter drawFilter;
	private Bitmap centerBitmap;
	private float[] percentages;
	private DecimalFormat percentFormat;
	/**
	 * One start and end color per segment, without a leading '#'; segments past the last pair
	 * reuse it.
	 */
	private String[][] gradientColors;

	private RectF bitmapRect;
	/**
	 * diameter, radius, center and outerRect are set on the first draw and reused on every later
	 * draw.
	 */
	private int diameter;
	private int radius;
	private int innerRadius;
	private PointF center;
	private int defaultSizeRes;
	/**
	 * Zero means no cap beyond the twice-default limit in onMeasure.
	 */
	private int maxSize;
	private RectF outerRect;
	private RectF innerRect;

	private Paint ringPaint;
	private String ringColor;
	private int ringWidthRes;

	private Paint dotPaint;
	private int innerPaddingRes;
	private int dotWidthRes;
	private String dotColor;

	private TextPaint percentPaint;
	private Paint fillPaint;
	private String textColor;
	private int percentTextSizeRes;
	private int unitTextSizeRes;

	private TextPaint unitPaint;

	private int centerImageRes;
	private Paint glowPaint;
	private Paint trackPaint;

	public DailyChartView(Context context) {
		this(context, null);
	}

	public DailyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.percentFormat = new DecimalFormat("#.#");
		this.selectedIndex = 0;
		this.defaultSizeRes = R.dimen.storage_daily_chart_width;
		this.maxSize = 0;
		this.ringColor = "#1affffff";
		this.ringWidthRes = R.dimen.storage_daily_chart_ring_width;
		this.innerPaddingRes = R.dimen.storage_daily_chart_inner_padding;
		this.dotWidthRes = R.dimen.storage_daily_chart_ring_width;
		this.dotColor = "#ffffff";
		this.textColor = "#ffffff";
		this.percentTextSizeRes = R.dimen.storage_daily_chart_text_size1;
		this.unitTextSizeRes = R.dimen.storage_daily_chart_text_size2;
		this.centerImageRes = R.drawable.storage_daily_center_icon;
		this.glowColor = "#332274e6";
		this.trackColor = "#33ffffff";
		this.trackWidthRes = R.dimen.storage_daily_chart_ring_width;
		this.glowAlpha = 33;
		this.initPaints();
	}

	private int getDimen(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	private int getColor(String hex) {
		return Color.parseColor(hex);
	}

	private void initPaints() {
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStrokeWidth(getDimen(ringWidthRes));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(getColor(ringColor));
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStrokeWidth(getDimen(dotWidthRes));
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setColor(getColor(dotColor));
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		percentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		percentPaint.setColor(getColor(textColor));
		percentPaint.setTextSize(getDimen(percentTextSizeRes));
		unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		unitPaint.setColor(getColor(textColor));
		unitPaint.setTextSize(getDimen(unitTextSizeRes));
		// Set on the canvas before the center bitmap is drawn, adding anti-aliasing and bitmap
		// filtering to that draw and the ones after it.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(getDimen(trackWidthRes));
		trackPaint.setColor(getColor(trackColor));
		trackPaint.setAntiAlias(true);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);

		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setStrokeWidth(getDimen(trackWidthRes));
		glowPaint.setColor(getColor(glowColor));
		glowPaint.setAntiAlias(true);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);

		this.gradientColors = new String[][]{{"ffe14c", "ffaa33"}, {"4cffc3", "33bbff"}, {"ff724c", "ff3333"}, {"91f261", "00cc22"}, {"f261ea", "ad00cc"}, {"ffffff", "e5e5e5"}};
	}

	private void drawRing(Canvas canvas) {
		if (outerRect == null) {
			// Insets the circle by 1 pixel on each side, e.g. a 302-pixel width gives diameter
			// 300, radius 150, a rect from 1 to 300 and center 150.5.
			diameter = getWidth() - 2;
			radius = diameter / 2;
			outerRect = new RectF();
			outerRect.left = 1;
			outerRect.top = 1;
			outerRect.right = diameter;
			outerRect.bottom = diameter;
			center = new PointF(outerRect.centerX(), outerRect.centerY());
		}
		canvas.drawCircle(center.x, center.y, radius, ringPaint);
	}

	private void computeInnerRect(Canvas canvas) {
		if (innerRect == null) {
			// Reads outerRect, so it must run after drawRing. For example, a padding of 10 on that
			// 1..300 rect gives 11..290 and an inner radius of 139.
			int padding = getDimen(innerPaddingRes);
			innerRect = new RectF();
			innerRect.left = outerRect.left + padding;
			innerRect.top = outerRect.top + padding;
			innerRect.right = outerRect.right - padding;
			innerRect.bottom = outerRect.bottom - padding;
			innerRadius = (int) (innerRect.right - innerRect.left) / 2;
		}
	}

	// The selected segment is drawn on the outer rect at full color, the others on the inner rect translucent.
	private void drawSegments(Canvas canvas) {
		if (percentages == null) {
			return;
		}
		canvas.save();
		// Rotating by -90 makes angle 0 point up, so segments start at twelve o'clock; restore
		// undoes the rotation before the center image and text.
		canvas.rotate(-90, center.x, center.y);
		float startAngle = 0;
		for (int index = 0; index < percentages.length; index++) {
			// Converts a percentage to degrees, e.g. 25 gives 90. Zero or negative values draw
			// nothing and do not move the start angle.
			float sweepAngle = percentages[index] * 360 / 100;
			if (sweepAngle > 0) {
				String startColor;
				String endColor;
				RectF rect;
				int paintIndex = index >= gradientColors.length ? gradientColors.length - 1 : index;
				String[] colors = this.gradientColors[paintIndex];
				if (index == selectedIndex) {
					startColor = "#" + colors[0];
					endColor = "#" + colors[1];
					rect = outerRect;
				} else {
					// Putting glowAlpha in front turns "#" + 33 + "ffe14c" into "#33ffe14c", an
					// eight-digit color that parseColor reads with alpha 0x33, so unselected
					// wedges are translucent.
					startColor = "#" + glowAlpha + colors[0];
					endColor = "#" + glowAlpha + colors[1];
					rect = innerRect;
				}
				// A new gradient is built for each wedge on every draw, sweeping from the start
				// color to the end color around the center.
				SweepGradient shader = new SweepGradient(center.x, center.y, getColor(startColor), getColor(endColor));
				fillPaint.setShader(shader);
				// The selected wedge gets a glow outline drawn under its fill, while unselected
				// wedges get a track outline drawn over theirs. useCenter is true, so each arc is
				// a filled wedge.
				if (index == selectedIndex) {
					canvas.drawArc(rect, startAngle, sweepAngle, true, this.glowPaint);
				}
				canvas.drawArc(rect, startAngle, sweepAngle, true, this.fillPaint);
				if (index != selectedIndex) {
					canvas.drawArc(rect, startAngle, sweepAngle, true, this.trackPaint);
				}
				startAngle += sweepAngle;
			}
		}
		canvas.restore();
	}

	private void drawCenterImage(Canvas canvas) {
		if (centerBitmap == null || centerBitmap.isRecycled()) {
			// Decoded once, and again only after the bitmap is recycled. The rect uses half the
			// bitmap width on both axes, centered on the chart center.
			centerBitmap = BitmapFactory.decodeResource(getResources(), centerImageRes);
			int radius = centerBitmap.getWidth() / 2;
			bitmapRect = new RectF();
			bitmapRect.left = center.x - radius;
			bitmapRect.top = center.y - radius;
			bitmapRect.right = center.x + radius;
			bitmapRect.bottom = center.y + radius;
		}
		canvas.setDrawFilter(drawFilter);
		canvas.drawBitmap(centerBitmap, bitmapRect.left, bitmapRect.top, null);
	}

	private void drawPercentText(Canvas canvas) {
		float percentage = getSelectedPercentage();
		String percentText;
		// Values below 0.1, including the 0 returned when nothing is selectable, show as "0.1".
		// Values above 10 are rounded, e.g. 42.6 gives "43"; in between, "#.#" turns 3.14 into
		// "3.1" and 5.0 into "5".
		if (percentage < 0.1f) {
			percentText = String.valueOf(0.1f);
		} else if (percentage > 10) {
			percentText = String.valueOf(Math.round(percentage));
		} else {
			percentText = percentFormat.format(percentage);
		}
		// The offset of half the text height minus descent puts the middle of the text box on
		// center.y. allWidth is half of the number's width plus the "%" width, so both are
		// centered horizontally as one.
		float textHeight = percentPaint.descent() - percentPaint.ascent();
		float textWidth = percentPaint.measureText(percentText);
		float textOffsetY = textHeight / 2 - percentPaint.descent();
		float unitWidth = unitPaint.measureText("%");
		float allWidth = (textWidth + unitWidth) / 2;
		canvas.drawText(percentText, center.x - allWidth, center.y + textOffsetY, this.percentPaint);
		canvas.drawText("%", center.x - allWidth + textWidth, center.y + textOffsetY, this.unitPaint);
	}

	private float getSelectedPercentage() {
		// Returns 0 when there is no array or the index is past its end.
		if (!(percentages == null || selectedIndex >= percentages.length)) {
			return percentages[selectedIndex];
		}
		return 0;
	}

	public void setData(float[] percentages, int selected) {
		// The array is set first so the index is checked against the new data; setPercentageArray
		// alone does not redraw.
		setPercentageArray(percentages);
		setSelectedIndex(selected);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// On the first draw, drawRing sets the geometry that every later step reads, so this order
		// must hold.
		drawRing(canvas);
		computeInnerRect(canvas);
		drawSegments(canvas);
		drawCenterImage(canvas);
		drawPercentText(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int defaultSize = getDimen(defaultSizeRes);
		int needSize;
		// Only the width spec is read, and the result is used for both sides. For example, with a
		// 200-pixel default and an exact width of 500, the size is capped to 400, then to 300 if
		// maxSize is 300.
		switch (widthMode) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
				needSize = widthSize;
				break;
			case MeasureSpec.UNSPECIFIED:
				needSize = defaultSize;
				break;
			default:
				needSize = widthSize;
		}
		if (needSize > defaultSize * 2) {
			needSize = defaultSize * 2;
		}
		if (maxSize != 0 && needSize > maxSize) {
			needSize = maxSize;
		}
		setMeasuredDimension(needSize, needSize);
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		// A nonzero size also fixes the layout params to that square; zero only clears the cap.
		if (this.maxSize != 0) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(this.maxSize, this.maxSize);
			} else {
				params.width = this.maxSize;
				params.height = this.maxSize;
			}
			setLayoutParams(params);
		}
	}

	public void setMaxSizeRes(int maxSizeResId) {
		setMaxSize(getDimen(maxSizeResId));
	}

	public void setPercentageArray(float[] data) {
		percentages = data;
	}

	public void setSelectedIndex(int index) {
		// A missing array or an index past its end leaves the selection and the drawing unchanged.
		if (!(percentages == null || index >= percentages.length)) {
			selectedIndex = index;
			invalidate();
		}
	}
}
