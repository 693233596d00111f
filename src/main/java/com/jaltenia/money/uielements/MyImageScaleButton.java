/*
 * Draws a button whose background is one of three bitmaps, built from drawable resource ids for
 * the default, focused and pressed looks and sized to the view. create_bitmaps builds them once
 * the view has a width, either from the setters or lazily in the first onDraw. Each bitmap is made
 * either by scaling the whole drawable or by keeping its corners at natural size and stretching
 * its middle. drawableStateChanged picks which bitmap onDraw paints. In radio mode a press marks
 * this button checked and unchecks every other button in the shared array.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

public class MyImageScaleButton extends Button {

	/**
	 * Mode 1 scales the whole drawable to the view. Mode 2 keeps the drawable's corners unscaled
	 * and stretches only the middle, and falls back to mode 1 when the drawable is larger than the
	 * view.
	 */
	static public final int ScaleModeAllScale = 1;
	static public final int ScaleModeStrechFromMiddle = 2;

	Context con;
	int mScaleMode;

	Bitmap bmpDefault = null;
	Bitmap bmpPressed;
	Bitmap bmpFocused;

	final int StateDefault = 1;
	final int StateFocused = 2;
	final int StatePressed = 3;
	/**
	 * Set by drawableStateChanged and read by onDraw to choose bmpDefault, bmpFocused or
	 * bmpPressed.
	 */
	int mState;

	/**
	 * -1 means no drawables have been set; onDraw then paints only the normal button.
	 */
	int idDefault = -1;
	int idPressed;
	int idFocused;

	private boolean isRadio;
	private boolean isChecked;
	/**
	 * Radio group shared by all members, this button included, as handed over by setButtons.
	 */
	private MyImageScaleButton[] buttons;

	public MyImageScaleButton(Context context) {
		super(context);
		myConstructor(context);
	}

	public MyImageScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		myConstructor(context);
	}

	public MyImageScaleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myConstructor(context);
	}

	public void setScaleMode(int scalemode) {
		if (mScaleMode != scalemode) {
			mScaleMode = scalemode;
			// Bitmaps need the view size, so before the first layout they are left to onDraw,
			// which builds them while bmpDefault is still null.
			if (getWidth() > 0) {
				create_bitmaps();
			}
		}
	}

	public void setDrawables(int id_default, int id_pressed, int id_focused) {
		if (id_default != idDefault || id_pressed != idPressed
				|| id_focused != idFocused) {
			idDefault = id_default;
			idPressed = id_pressed;
			idFocused = id_focused;
			if (getWidth() > 0)
				create_bitmaps();
		}

	};

	public void setDrawablesAndMode(int id_default, int id_pressed,
			int id_focused, int scale_mode) {
		if (id_default != idDefault || id_pressed != idPressed
				|| id_focused != idFocused || mScaleMode != scale_mode) {
			idDefault = id_default;
			idPressed = id_pressed;
			idFocused = id_focused;
			mScaleMode = scale_mode;
			if (getWidth() > 0)
				create_bitmaps();
		}
	}

	/**
	 * Renders one drawable into a bitmap sized from the layout params. A param of zero,
	 * MATCH_PARENT or WRAP_CONTENT (the last two are negative) falls back to the current measured
	 * width or height.
	 */
	private Bitmap create_one_bitmap(Drawable dr) {

		Bitmap bp;

		int drawableWidth = dr.getMinimumWidth();
		int drawableHeight = dr.getMinimumHeight();

		if (mScaleMode != ScaleModeStrechFromMiddle
				|| drawableWidth > getWidth() || drawableHeight > getHeight()) {

			ViewGroup.LayoutParams lp = getLayoutParams();
			int newW = lp.width;
			int newH = lp.height;
			if (newW <= 0)
				newW = getWidth();
			if (newH <= 0)
				newH = getHeight();

			Canvas canvas = new Canvas();
			dr.setBounds(0, 0, 20, 20);

			dr.setBounds(0, 0, newW, newH);
			bp = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bp);

			dr.draw(canvas);
		} else {

			ViewGroup.LayoutParams lp = getLayoutParams();
			int newW = lp.width;
			int newH = lp.height;
			if (newW <= 0)
				newW = getWidth();
			if (newH <= 0)
				newH = getHeight();
			int gW = newW;
			int gH = newH;

			// The corner region is the drawable's minimum size capped by the target, then rounded
			// down to even so it splits into four equal quarters. A 41x30 drawable in a 100x60
			// view gives cW 40, cH 30, cW2 20, cH2 15.
			int cW = Math.min(gW, drawableWidth);
			int cH = Math.min(gH, drawableHeight);
			int cW2 = cW / 2;
			int cH2 = cH / 2;
			cW = 2 * cW2;
			cH = 2 * cH2;

			Canvas canvas = new Canvas();
			dr.setBounds(0, 0, drawableWidth, drawableHeight);

			Rect src = new Rect(0, cH2, cW2, cH);
			Rect dst = new Rect(0, gH - cH2, cW2, gH);

			bp = Bitmap.createBitmap(gW, gH, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bp);
			// The drawable is drawn at its natural size, and its top-left cW x cH area is cropped
			// into tmp as the source for every later copy.
			dr.draw(canvas);

			Bitmap tmp = Bitmap.createBitmap(bp, 0, 0, cW, cH);
			bp = Bitmap.createBitmap(gW, gH, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bp);

			// top left angle
			src.left = 0;
			src.top = 0;
			src.right = cW2;
			src.bottom = cH2;
			dst.left = 0;
			dst.top = 0;
			dst.right = cW2;
			dst.bottom = cH2;
			canvas.drawBitmap(tmp, src, dst, null);

			// bottom left angle
			src.left = 0;
			src.top = cH2;
			src.right = cW2;
			src.bottom = cH;
			dst.left = 0;
			dst.top = gH - cH2;
			dst.right = cW2;
			dst.bottom = gH;
			canvas.drawBitmap(tmp, src, dst, null);

			// bottom right angle
			src.left = cW2;
			src.top = cH2;
			src.right = cW;
			src.bottom = cH;
			dst.left = gW - cW2;
			dst.top = gH - cH2;
			dst.right = gW;
			dst.bottom = gH;
			// Each quarter of tmp is copied unscaled to the matching corner. In the example, the
			// bottom-right 20x15 quarter lands at x 80..100, y 45..60.
			canvas.drawBitmap(tmp, src, dst, null);

			// top right angle
			src.left = cW2;
			src.top = 0;
			src.right = cW;
			src.bottom = cH2;
			dst.left = gW - cW2;
			dst.top = 0;
			dst.right = gW;
			dst.bottom = cH2;
			canvas.drawBitmap(tmp, src, dst, null);

			// top middle
			src.left = cW2 - 1;
			src.top = 0;
			src.right = cW2;
			src.bottom = cH2;
			dst.left = cW2;
			dst.top = 0;
			dst.right = gW - cW2;
			dst.bottom = cH2;
			// Top and bottom edges stretch the one-pixel column at x = cW2-1 across x =
			// cW2..gW-cW2, which is 20..80 in the example.
			canvas.drawBitmap(tmp, src, dst, null);

			// bottom middle
			src.left = cW2 - 1;
			src.top = cH2;
			src.right = cW2;
			src.bottom = cH;
			dst.left = cW2;
			dst.top = gH - cH2;
			dst.right = gW - cW2;
			dst.bottom = gH;
			canvas.drawBitmap(tmp, src, dst, null);

			// The corners and edges are snapshotted into a new tmp, so the middle band is filled
			// from rows of the partly built result.
			tmp = Bitmap.createBitmap(bp);

			// middle middle
			src.left = 0;
			src.top = cH2 - 2;
			src.right = gW;
			src.bottom = cH2 - 1;
			dst.left = 0;
			dst.top = cH2;
			dst.right = gW;
			dst.bottom = gH / 2;
			// Rows cH2..gH/2 are filled by stretching the single full-width row at cH2-2; in the
			// example, rows 15..30 come from row 13.
			canvas.drawBitmap(tmp, src, dst, null);

			// middle middle
			src.left = 0;
			src.top = gH - cH2;
			src.right = gW;
			src.bottom = gH - cH2 + 1;
			dst.left = 0;
			dst.top = gH / 2;
			dst.right = gW;
			dst.bottom = gH - cH2;
			// Rows gH/2..gH-cH2 are filled from the row at gH-cH2; in the example, rows 30..45
			// come from row 45.
			canvas.drawBitmap(tmp, src, dst, null);
		}

		return bp;
	}

	public void create_bitmaps() {

		Resources res = con.getResources();

		bmpDefault = create_one_bitmap(res.getDrawable(idDefault));
		bmpPressed = create_one_bitmap(res.getDrawable(idPressed));
		bmpFocused = create_one_bitmap(res.getDrawable(idFocused));

		// Makes the view's own background fully transparent, so the bitmap painted in onDraw is
		// what shows under the text.
		setBackgroundColor(Color.argb(0, 0, 0, 0));

	}

	/**
	 * Shared setup for all three constructors: default state, whole-scale mode and no drawables.
	 */
	public void myConstructor(Context context) {
		mState = StateDefault;
		mScaleMode = ScaleModeAllScale;
		con = context;
		idDefault = -1;
		isRadio = false;
		isChecked = false;
		buttons = null;
	};

	/**
	 * A press outranks focus. In radio mode a checked button keeps showing the pressed bitmap
	 * after release. The others are unchecked through setChecked, which only recomputes their own
	 * state because they are not pressed, so the loop does not spread further.
	 */
	protected void drawableStateChanged() {

		if (isPressed()) {
			mState = StatePressed;
			if (isRadio) {
				isChecked = true;
				if (buttons != null) {
					for (int i = 0; i < buttons.length; i++) {
						if (buttons[i] != this) {
							buttons[i].setChecked(false);
						}
					}
				}
			}

		} else {
			if (hasFocus()) {
				mState = StateFocused;
			} else
				mState = StateDefault;
		}

		if (isRadio && isChecked)
			mState = StatePressed;
		invalidate();
	}

	/**
	 * The bitmap is painted at 0,0 before super.onDraw, so the button's text and compound
	 * drawables land on top of it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (idDefault != -1) {

			if (bmpDefault == null) {

				create_bitmaps();

			}

			switch (mState) {
			case StateDefault:
				canvas.drawBitmap(bmpDefault, 0, 0, null);
				break;
			case StateFocused:
				canvas.drawBitmap(bmpFocused, 0, 0, null);
				break;
			case StatePressed:
				canvas.drawBitmap(bmpPressed, 0, 0, null);
				break;
			}
		}

		super.onDraw(canvas);
	}

	public void setRadio(boolean isradio) {
		isRadio = isradio;
	}

	/**
	 * Only a real change refreshes the look, through drawableStateChanged.
	 */
	public void setChecked(boolean ischecked) {
		if (ischecked != isChecked) {
			isChecked = ischecked;
			drawableStateChanged();
		}
	}

	public boolean getChecked() {
		return isChecked;
	}

	public boolean getRadio() {
		return isRadio;
	}

	public void setButtons(MyImageScaleButton[] btns) {
		buttons = btns;
	}

}
