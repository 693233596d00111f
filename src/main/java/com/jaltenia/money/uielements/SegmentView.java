/*
 * Horizontal strip of MyImageScaleButtons built by msetCountButtons and placed left to right with
 * RelativeLayout rules, each given an equal width in onLayout. The msetX methods forward text,
 * padding, gravity, drawables and scale mode to one button or to all of them. Before
 * msetCountButtons runs, count_buttons is 0, so their loops do nothing while buttons is still
 * null. In radio mode all buttons share one array, so pressing one unchecks the rest.
 */
package com.jaltenia.money.uielements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SegmentView extends RelativeLayout {
		
	private MyImageScaleButton[] buttons;
	
	private int count_buttons ;
	private Context con;
	private boolean isRadio;
	
	private void myconstructor(Context context){
		count_buttons=0;
		con =context;
        setBackgroundColor(Color.argb(0, 0, 0, 0));
	}
	
	public SegmentView(Context context) {
		super(context);
		myconstructor(context);
	}
	
	public SegmentView(Context context, AttributeSet attrs){
		super( context,attrs);
        myconstructor(context);
	}
	
	public SegmentView(Context context, AttributeSet attrs, int defStyle){
		super( context,attrs, defStyle);
        myconstructor(context);
	}
	
	/**
	 * Every button gets the full height and an integer share of the width: 320 px across 3 buttons
	 * gives 106 each and leaves 2 px free on the right. The params are written before
	 * super.onLayout runs.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		RelativeLayout.LayoutParams lp;
		for (int i=0;i<count_buttons;i++){
			lp = (RelativeLayout.LayoutParams)buttons[i].getLayoutParams();
			lp.width=this.getWidth()/count_buttons;
			lp.height=this.getHeight();
			
		}
		super.onLayout(changed, l, t, r, b);
		
	}
	

	
	
	/**
	 * The context must implement View.OnClickListener, because it becomes every button's click
	 * listener; mgetNumberButton maps a clicked view back to its index.
	 */
	public void msetCountButtons(int count,boolean isradio){
		isRadio=isradio;
		count_buttons=count;
		buttons = new MyImageScaleButton[count_buttons];
        for (int i=0;i<count_buttons;i++){
        	RelativeLayout.LayoutParams lp;
        	buttons[i]=new MyImageScaleButton(con);
        	buttons[i].setScaleMode(MyImageScaleButton.ScaleModeAllScale);
            // addView must come before the getLayoutParams call below, because adding the button
            // is what gives it RelativeLayout.LayoutParams.
            addView(buttons[i]);
            buttons[i].setOnClickListener((OnClickListener)con);
            buttons[i].setId(555+i);
            buttons[i].setText("I am a button");
            buttons[i].setTextColor(Color.argb(255, 0, 0, 255));
            
            if (i>0) {
                 lp = (RelativeLayout.LayoutParams)buttons[i].getLayoutParams();
                 // Ids are 555+i, so 554+i is the previous button; for example, button 2 sits
                 // right of id 556, which is button 1.
                 lp.addRule(RelativeLayout.RIGHT_OF, (554+i));
            }
        }
        if (isRadio) {
        	for (int i=0;i<count_buttons;i++){
        		buttons[i].setRadio(true);
        		buttons[i].setChecked(false);
        		// Every button receives the same array, itself included; MyImageScaleButton skips
        		// itself when unchecking.
        		buttons[i].setButtons(buttons);
        	}
        	
        }
	}
	
	public void msetPadding(int left, int top,int right,int bottom){
		if (buttons!=null)
			for (int i=0;i<count_buttons;i++){
				buttons[i].setPadding(left, top, right, bottom);
			}
	}
	
	public void msetGravity(int gravity){
		if (buttons!=null)
			for (int i=0;i<count_buttons;i++){
				buttons[i].setGravity(gravity);
			}
	}
	
	public void setChecked(int index,boolean checked){
		// Only has an effect in radio mode; indexes at or past count_buttons are ignored.
		if (isRadio)
			if (count_buttons>index)
				buttons[index].setChecked(checked);
	}
	
	/**
	 * Returns the index of the button that is v, or -1 when v is none of them.
	 */
	public int mgetNumberButton(View v){
		int result = -1;
		for (int i=0;i<count_buttons;i++){
			if (buttons[i]==v)
				result=i;
		}
		return result;
	}
	
	public void msetTex(int button,String text){
		if (button<count_buttons)
			buttons[button].setText(text);
	}
	
	public void msetDrawableTopText(int button,int id_drawbale){
		if (button<count_buttons){
			// The context is cast to Activity to reach its resources.
			Activity act=(Activity)con;
			buttons[button].setCompoundDrawablesWithIntrinsicBounds(null, act.getResources().getDrawable(id_drawbale), null, null);
		}
	}
	
	/**
	 * Left, middle and right set the first, inner and last buttons. With one button, left and
	 * right hit the same one and the later call wins. With two, the middle loop runs zero times.
	 */
	public void msetDrawablesLeft(int id_default,int id_pressed,int id_focused){
		if (count_buttons>0)
			buttons[0].setDrawables(id_default, id_pressed, id_focused);
	}

	public void msetDrawablesMiddle(int id_default,int id_pressed,int id_focused){
		for (int i=1;i<count_buttons-1;i++){
			buttons[i].setDrawables(id_default, id_pressed, id_focused);
		}
	}

	public void msetDrawablesRight(int id_default,int id_pressed,int id_focused){
		if (count_buttons>0)
			buttons[count_buttons-1].setDrawables(id_default, id_pressed, id_focused);
	}
	
	public void msetDrawable(int index,int id_default,int id_pressed,int id_focused){
		if (count_buttons>index)
			buttons[index].setDrawables(id_default, id_pressed, id_focused);
	}

	public void msetScaleMode(int scalemode){
		for (int i=0;i<count_buttons;i++){
			buttons[i].setScaleMode(scalemode);
		}
	}

	public void msetTextColor(int color){
		for (int i=0;i<count_buttons;i++){
			buttons[i].setTextColor(color);
		}
	}
	
	public void msetTextColor(int button,int color){
		if (button<count_buttons)
			buttons[button].setTextColor(color);
	}
	
	public void msetTextSize(int size){
		for (int i=0;i<count_buttons;i++){
			buttons[i].setTextSize(size);
		}
	}
	
	public void msetTextSize(int button,int size){
		if (button<count_buttons)
			buttons[button].setTextSize(size);
	}
	
	public void msetSingleLine(int button,boolean singleLine){
		if (button<count_buttons)
			buttons[button].setSingleLine(singleLine);
	}
	
	public void msetSingleLine(boolean singleLine){
		for (int i=0;i<count_buttons;i++){
			buttons[i].setSingleLine(singleLine);
		}
	}
}
