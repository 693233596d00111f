/*
 * A RelativeLayout row that inflates a given layout into itself, holds one BaseObject item and
 * registers as an OnPerformer target of a BaseLogic. Construction runs through myConstructor, and
 * subclasses then call their own initialize to find child views, because the inflated layout is
 * already in place. setItem stores an object and calls fill, which re-reads it from
 * vdata.dbprovider by primary key. Subclass overrides of fill call super first, then write the
 * refreshed item into their views. The logic registration is undone in setLogicClass and finalize.
 */
package com.jaltenia.money.uielements.BaseObjects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.R;
import com.jaltenia.money.variables.vdata;

public class BaseRow extends RelativeLayout implements OnPerformer
{
    /**
     * StateInListNone marks a row that is not driven by a list; such rows refresh their own
     * background on drawable state changes.
     */
    public static final int StateInListNone = -1;
    public static final int StateInListNormal = 0;
    public static final int StateInListFocused = 1;
    public static final int StateInListPressed = 2;

    protected ViewGroup view;
    protected LayoutInflater inflater;
    protected Context context;
    protected BaseLogic logic;
    protected BaseObject item;
    protected int state_in_list;
    protected String empty_text;

    protected Drawable backDrawableNormal;
    protected Drawable backDrawableFocused;
    protected Drawable backDrawablePressed;

    protected int backColorNormal;
    protected int backColorFocused;
    protected int backColorPressed;

    protected int backResNormal;
    protected int backResFocused;
    protected int backResPressed;

    public void setLogicClass(Class<?> classLogic) {
        // Detaching from the previous logic first keeps the row from staying registered with two
        // logics.
        if (logic != null) logic.removeTarget(this);
        logic = (BaseLogic) vdata.dbprovider.getLogicForType(classLogic);
        logic.addTarget(this, 0);
    }

    protected void initialize() {

    }

    private void myConstructor(final Class<?> classLogic, int layout, Context _context) {
        context = _context;
        setClickable(true);
        setFocusable(true);
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout root's XML layout params before addView
        // attaches it to this row.
        view = (ViewGroup) inflater.inflate(layout, null);
        addView(view);
        state_in_list = StateInListNone;
        empty_text = "";
        // Whatever background the view already has, for example from XML attributes in the attrs
        // constructors, becomes the starting drawable for all three states.
        Drawable dr = getBackground();
        if (dr != null) {
            backDrawableNormal = dr;
            backDrawableFocused = dr;
            backDrawablePressed = dr;
        }
        item = null;
        if (classLogic != null) {
            logic = (BaseLogic) vdata.dbprovider.getLogicForType(classLogic);
            logic.addTarget(this, 0);
        }
    }

    protected BaseRow(Class<?> classLogic, int layout, Context context) {
        super(context);
        myConstructor(classLogic, layout, context);
    }

    protected BaseRow(Class<?> classLogic, int layout, Context context, AttributeSet attrs) {
        super(context, attrs);
        myConstructor(classLogic, layout, context);
    }

    protected BaseRow(Class<?> classLogic, int layout, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myConstructor(classLogic, layout, context);
    }

    public void setEmptyText(String text) {
        empty_text = text;
    }

    public String getEmptyText() {
        return empty_text;
    }

    public void setBackgroundColors(int clrNormal, int clrFocused, int clrPressed) {

    }

    public void setBackgroundDrawables(Drawable drawableNormal, Drawable drawableFocused, Drawable drawablePressed) {

    }

    public void setBackgroundResources(int resNormal, int resFocused, int resPressed) {

    }

    protected void refreshBackground() {

    }

    @Override
    public void drawableStateChanged() {
        // Background refresh happens here only for rows outside a list; rows given a list state
        // skip it.
        if (state_in_list == StateInListNone) refreshBackground();
        super.drawableStateChanged();
    }

    public void setStateInList(int val) {
        state_in_list = val;
    }

    protected void fill() {
        // Replaces item with the stored object that has the same primary key, so a row bound to an
        // old copy shows current data.
        if (item != null) item = (BaseObject) vdata.dbprovider.getObject(item.getPrimaryKey());
    }

    public void setItem(BaseObject new_object) {
        item = new_object;
        fill();
    }

    public Object getItem() {
        return item;
    }

    @Override
    public void onPerform(int param) {
        // Notifications from the registered logic are ignored here; subclasses can override this.
        return;
    }

    @Override
    public void finalize() {
        // Unregisters from the logic when the object is finalized.
        if (logic != null) logic.removeTarget(this);
    }

    /**
     * These four apply a fixed background resource for each group position, matching the adapter's
     * single, top, middle and bottom locations.
     */
    public void setMiddleBackgrounds() {
        setBackgroundResource(R.drawable.edit_middle_complete);
    }

    public void setTopBackgrounds() {
        setBackgroundResource(R.drawable.edit_top_complete);
    }

    public void setBottomBackgrounds() {
        setBackgroundResource(R.drawable.edit_bottom_complete);
    }

    public void setSingleBackgrounds() {
        setBackgroundResource(R.drawable.edit_single_complete);
    }
}
