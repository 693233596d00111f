/*
 * Binds BaseObject rows into a ListView, taking its data from a BaseLogic looked up through
 * vdata.dbprovider. The constructor attaches the adapter to the given ListView and installs
 * listeners that route selection, click and long-click events into setSelected, setPressed and
 * setLongPressed, which subclasses can override. ReLoadData fills array from the logic and
 * refreshes the list. getView then binds each recycled BaseRow to its item and gives it a
 * background chosen by the row's position. The selected index survives reloads while the pressed
 * index is cleared.
 */
package com.jaltenia.money.uielements.BaseObjects;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.R;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class BaseListAdapter extends BaseAdapter {

	/**
	 * Holds the current rows; it is null until ReLoadData runs, and getCount reports zero until
	 * then.
	 */
	public ArrayList<Object> array;
	protected BaseLogic logic;
	protected Activity context;
	protected boolean isOneType;
	protected ListView lv;
	protected Resources resources;
	/**
	 * Both use -1 for none; only setSelected triggers a redraw when it changes one of them.
	 */
	protected int pressed_index, selected_index;

	/**
	 * Row positions within a group, used as indexes into the four-entry background arrays below.
	 */
	protected final int location_single=0, location_top=1, location_middle=2, location_bottom=3;
	protected Drawable[] backDrawableNormal = new Drawable[4];
	protected Drawable[] backDrawableFocused = new Drawable[4];
	protected Drawable[] backDrawablePressed = new Drawable[4];
	protected int[] backColorNormal = new int[4];
	protected int[] backColorFocused = new int[4];
	protected int[] backColorPressed = new int[4];
	protected int[] backResNormal = new int[4];
	protected int[] backResFocused = new int[4];
	protected int[] backResPressed = new int[4];
	
	public BaseListAdapter(Class<?> logicClass, Activity context, ListView listview)
	{
		this.context = context;
		lv = listview;
		// Registering as the adapter makes the list ask for getCount, which returns 0 here because
		// array is still null.
		lv.setAdapter(this);
		// The list's own selector is replaced by R.drawable.selector_empty, so row appearance
		// comes from setBackgroundCell.
		lv.setSelector(R.drawable.selector_empty);
		
		isOneType = true;
		resources = context.getResources();
		// Without a logic class, logic stays null and ReLoadData cannot be used.
		if (logicClass != null) logic = (BaseLogic) vdata.dbprovider.getLogicForType(logicClass);
		
		pressed_index = -1;
		selected_index = -1;
		// Every slot starts empty: null drawables, colour 0 and resource -1.
		for (int i = 0; i < 4; i++) 
		{
			backDrawableNormal[i] = null;
			backDrawableFocused[i] = null;
			backDrawablePressed[i] = null;
			backColorNormal[i] = 0;
			backColorFocused[i] = 0;
			backColorPressed[i] = 0;
			backResNormal[i] = -1;
			backResFocused[i] = -1;
			backResPressed[i] = -1;
		}

		// Keyboard or trackball selection and its loss both go through setSelected, with -1
		// meaning nothing is selected.
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id) 
			{
				setSelected(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
				setSelected(-1);
			}
		});		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
		    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id)
			{
		    	// A tap both selects the row, which redraws the list, and records the pressed
		    	// position.
		    	setSelected(position);
		    	setPressed(position);
				return;
		    }
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v,
					int position, long id) 
			{
		    	setSelected(position);
		    	// The base setLongPressed returns false, which leaves the long press unconsumed;
		    	// subclasses override it to handle the event.
		    	return setLongPressed(position);				
			}
		});
	}
	
	public void ReLoadData()
	{
		// Replaces the whole array; pressed_index is reset but selected_index is kept.
		array = (ArrayList) logic.getArray();
		pressed_index = -1;
		notifyDataSetChanged();
	}
	
	public void setSelected(int position)
	{
		selected_index = position;
		notifyDataSetChanged();
	}
	
	public void setPressed(int position)
	{
		pressed_index = position;
	}
	
	public boolean setLongPressed(int position)
	{
		return false;
	}
	
	@Override
	public int getCount() 
	{
		return array != null ? array.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		// A null or empty array, or a negative position, gives null.
		return (array!=null && array.size()!=0 && position >= 0) ? array.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	public BaseObject getCurrentObject()
	{
		// A selected index that outlives a shorter reloaded array gives null.
		return selected_index == -1 || array==null || array.size()==0 || selected_index >= array.size() ? null : (BaseObject)array.get(selected_index);
	}
	
	/**
	 * When isOneType is true, or there is one item, every row is single; otherwise three items
	 * give top, middle and bottom for positions 0, 1 and 2. Each location is given
	 * R.drawable.row_selector.
	 */
	protected void setBackgroundCell(int position, BaseRow row)
	{
		int location = location_single;
		if (!isOneType && array.size() > 1)
		{
			if (position == 0) location = location_top;
			else if (position == array.size()-1) location = location_bottom;
			else location = location_middle;
		}		

		if (location == location_single)
			row.setBackgroundResource(R.drawable.row_selector);
		else if (location == location_top)
			row.setBackgroundResource(R.drawable.row_selector);
		else if (location == location_bottom)
			row.setBackgroundResource(R.drawable.row_selector);
		else if (location == location_middle)
			row.setBackgroundResource(R.drawable.row_selector);
	}
	
	@Override
	public View getView(int index, View convertview, ViewGroup parent)
	{
		// Only a view passed back for reuse is rebound, and it must be a BaseRow; the view is
		// returned as given.
		if (convertview != null)
		{
			BaseRow row = (BaseRow)convertview;
			if (array!=null && array.size()>0) row.setItem((BaseObject)array.get(index));		
			setBackgroundCell(index, row);
		}
		return convertview;
	}	
	
	public boolean getIsOneType()
	{
		return isOneType;
	}
	
	public void setIsOneType(boolean type)
	{
		// Only a real change triggers a redraw, since each row's location depends on this flag.
		if (isOneType != type)
		{
			isOneType = type;
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedIndex()
	{
		return selected_index;
	}	
}
