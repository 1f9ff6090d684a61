/*
 * Draws a filled anti-aliased oval covering the view's area inside its padding, in a color read
 * once from the XML attribute "cor" or replaced later through setCorDesenho. onSizeChanged
 * computes the bounds that onDraw uses.
 */
package com.bratavio.agendadoestudanteplus.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CirculoView extends View {

	private RectF bounds;
	private Paint paint;
	private int corDesenho;

	public CirculoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readColorAttribute(attrs);
	}

	public CirculoView(Context context) {
		super(context);
		this.readColorAttribute(null);
	}

	private void readColorAttribute(AttributeSet attrs) {
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		try {
			String namespace = "http://schemas.android.com/apk/res-auto";
			// A null attrs from the code-only constructor, a missing attribute or an unparsable
			// color string all throw here, and the catch falls back to black.
			String cor = attrs.getAttributeValue(namespace, "cor");
			this.corDesenho = Color.parseColor(cor);
		} catch (Exception e) {
			this.corDesenho = Color.BLACK;
		}
	}

	public int getCorDesenho() {
		return this.corDesenho;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(this.corDesenho);

		canvas.drawOval(bounds, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int paddingLeft = super.getPaddingLeft();
		int paddingRight = super.getPaddingRight();
		int paddingTop = super.getPaddingTop();
		int paddingBottom = super.getPaddingBottom();

		// Right and bottom reduce to w - paddingRight and h - paddingBottom; for example w=100,
		// h=60 with 10 px padding on each side gives (10,10)-(90,50).
		bounds = new RectF(paddingLeft, paddingTop, paddingLeft + (w - (paddingRight + paddingLeft)), paddingTop + (h - (paddingBottom + paddingTop)));
	}

	public void setCorDesenho(int cor) {
		this.corDesenho = cor;
		invalidate();
		requestLayout();
	}
}
