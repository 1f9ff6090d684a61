/*
 * Text view that paints a filled oval spanning its whole size behind the text, in corCirculo,
 * which is blue unless changed through setCorCirculo.
 */
package com.bratavio.agendadoestudanteplus.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewBGCirculo extends AppCompatTextView {

	private RectF bounds;
	private int corCirculo = Color.BLUE;
	private Paint paint;

	public TextViewBGCirculo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCorCirculo() {
		return this.corCirculo;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		paint.setColor(corCirculo);
		// The oval is drawn before super.onDraw so the text is painted on top of it.
		canvas.drawOval(bounds, paint);

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing widthMeasureSpec for both dimensions makes the height follow the width, so the
		// view is measured square and the oval becomes a circle.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		bounds = new RectF(0, 0, w, h);
	}

	public void setCorCirculo(int cor) {
		this.corCirculo = cor;
		invalidate();
		requestLayout();
	}
}
