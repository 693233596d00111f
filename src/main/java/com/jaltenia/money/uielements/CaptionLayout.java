/*
 * Draws evenly spaced horizontal and vertical separator lines over a RelativeLayout's children.
 * SetParameters must run before any lines appear: it settles the area size, pre-renders each
 * separator drawable into a bitmap and computes the spacing. dispatchDraw then draws the children
 * and stamps the bitmaps across them. Until SetParameters is called both line counts are 0, so
 * dispatchDraw draws no lines and never reads the null bitmaps.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jaltenia.money.R;

public class CaptionLayout extends RelativeLayout{

	Bitmap vbmp;
	Bitmap hbmp;

	private int width_lines;
	private int height_lines;
	private int count_vertical_lines;
	private int count_horizontal_lines;
	
	private Context context;
	
	private int dw;
	private int dh;
	
	private void myConstructor(Context con) 
	{
		this.setClickable(false);
		this.setFocusable(false);
		
		width_lines=0;
		height_lines=0;
		count_horizontal_lines=0;
		count_vertical_lines=0;
		context=con;
		
		hbmp=null;
		vbmp=null;
		dw=0;
		dh=0;
		
	}
	
	public CaptionLayout(Context context) {
		super(context);
		myConstructor(context);
	}
	public CaptionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		myConstructor(context);
	}
	public CaptionLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		myConstructor(context);
	}
	
	//устанавливаем параметры направляющих линий
	public void SetParameters(int widthLines, int heightLines,int countVerticalLines,int countHorizontalLines)
	{
		width_lines=widthLines;
		height_lines=heightLines;
		count_vertical_lines=countVerticalLines;
		count_horizontal_lines=countHorizontalLines;
		int ww=0;
		int hh=0;
		// Sizes are chosen in this order: positive arguments win, then positive layout-param
		// sizes, then the view's current size. MATCH_PARENT and WRAP_CONTENT are negative, so they
		// fall through to getWidth or getHeight. createBitmap rejects a size of 0, so before
		// layout a positive size must come from the arguments or the layout params.
		LayoutParams lp=(LayoutParams)this.getLayoutParams();
		if (lp!=null)
		{
			ww=lp.width;
			hh=lp.height;
		}
		if (ww<=0)
			ww=this.getWidth();
		if (hh<=0)
			hh=this.getHeight();
		
		if (width_lines<=0)
			width_lines=ww;
		if (height_lines<=0) 
			height_lines=hh;
		
		Resources res=context.getResources();
		
		//создаем растр для рисования горизонтальных линий
		Drawable dr=res.getDrawable(R.drawable.separator_horizontal);
		// The horizontal separator is rendered once, at full line width and at the drawable's
		// minimum height. This gives a strip that dispatchDraw can reuse for every horizontal
		// line.
		hbmp = Bitmap.createBitmap(width_lines,dr.getMinimumHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas();
		canvas.setBitmap(hbmp);
		dr.setBounds( 0,0,width_lines,dr.getMinimumHeight());
		dr.draw(canvas);
		
		//создаем растр для рисования вертикальных линий
		dr=res.getDrawable(R.drawable.separator_vertical);
		vbmp = Bitmap.createBitmap(dr.getMinimumWidth(),height_lines,Bitmap.Config.ARGB_8888);
		Canvas canvas2=new Canvas();
		canvas2.setBitmap(vbmp);
		dr.setBounds( 0,0,dr.getMinimumWidth(),height_lines);
		dr.draw(canvas2);
		
		// Spacing splits the length into count+1 equal gaps. For example, a width of 300 with 2
		// vertical lines gives dw 100, so lines are drawn at x 100 and x 200.
		if (dw!=-1)
			dw=width_lines/(count_vertical_lines+1);
		
		if (dh!=-1)
			dh=height_lines/(count_horizontal_lines+1);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so the lines are painted on top of them.
		super.dispatchDraw(canvas);
		
		int h=dh;
		int i=0;
		// Horizontal line i is drawn at y = (i+1)*dh, starting from the left edge.
		for(i=0;i<count_horizontal_lines;i++)
		{
			canvas.drawBitmap(hbmp,0,h,null);
			h+=dh;
		}
		
		int w=dw;
		for (i=0;i<count_vertical_lines;i++)
		{
			canvas.drawBitmap(vbmp,w,0,null);
			w+=dw;
		}
	}
}
