/*
 * Calendar day cell that draws a ring around its text, split into one colored arc per event type
 * in the sorted set given to setTiposEventos; a null or empty set draws only the text. Arcs follow
 * the set's iteration order, and a type whose order is 0 gets a stroke three times thicker.
 */
package com.bratavio.agendadoestudanteplus.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.UiUtils;

import model.EventType;

import java.util.SortedSet;

public class TextViewCalendar extends AppCompatTextView {

	private static float strokeWidth = UiUtils.dpToPx(1.0F);
	private static float arcInset = UiUtils.dpToPx(6.0F);
	private Paint paint;
	private RectF arcBounds;
	private SortedSet<EventType> tiposEventos;

	public TextViewCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.tiposEventos == null) return;

		float strokeWidthBold = strokeWidth * 3;

		if (this.arcBounds == null){
			final float inset = strokeWidth + arcInset;
			// Computed only on the first draw from the size at that moment, inset on each side by
			// the stroke width plus 6 dp.
			this.arcBounds =
					new RectF(inset, inset, getWidth() - inset, this.getHeight() - inset);
		}

		if (this.paint == null) {
			this.paint = new Paint();
			this.paint.reset();
			this.paint.setAntiAlias(true);
			this.paint.setStyle(Paint.Style.STROKE);
		}

		canvas.drawColor(Color.TRANSPARENT);

		final float eventsCount = this.tiposEventos.size();
		// Example: three types give a sweep of 120; arcs start at -175, -55 and 65 degrees and
		// each spans 110, leaving 10-degree gaps.
		final float sweep = 360 / eventsCount;
		float margin = 10;

		// With a single type the margin is 0, so its arc spans the full 360 degrees.
		if (eventsCount <= 1) margin = 0;

		int pos = 0;
		for (EventType tipo : this.tiposEventos) {
			if (tipo.getOrder() == 0){
				this.paint.setStrokeWidth(strokeWidthBold);
			}else{
				this.paint.setStrokeWidth(strokeWidth);
			}
			this.paint.setColor(tipo.getColor());
			canvas.drawArc(this.arcBounds, -180 + (pos * sweep) + 5, sweep - margin, false, this.paint);
			++pos;
		}

		// Reset the paint color to transparent
		this.paint.setColor(Color.TRANSPARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void setTiposEventos(SortedSet<EventType> tiposEventos) {
		this.tiposEventos = (tiposEventos == null || tiposEventos.size() <= 0)
				? null
				: tiposEventos;
		invalidate();
	}
}
