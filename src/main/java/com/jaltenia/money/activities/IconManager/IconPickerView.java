/*
 * Grid picker for 40 built-in icons. Tapping a cell stores that icon's resource name through
 * vdata.putImageName, sets the result to ResultSelect and closes. The caller therefore reads the
 * chosen name from vdata once it gets that result.
 */
package com.jaltenia.money.activities.IconManager;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.R;
import com.jaltenia.money.variables.vdata;

public class IconPickerView extends BaseActivity
{
	GridView grid;
	IconAdapter iadapter;
	/**
	 * Result code returned to the caller when an icon has been picked.
	 */
	public final static int ResultSelect=241;

	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.icon_picker_view);
	    grid=(GridView) findViewById(R.id.grid_icon_picker_view);
	    iadapter=new IconAdapter();
	    grid.setAdapter(iadapter);
	    grid.setSelector(R.drawable.icon_selector);
	    iadapter.notifyDataSetChanged();
	    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
	     	   vdata.putImageName(iadapter.getImageName(position));
	     	   setResult(ResultSelect);
	     	   finish();
	     	   }
	     	 });
	 }
	 
	  public class IconAdapter extends BaseAdapter
	  {
	    private int[] identificators;
	    private String[] names;

	    public IconAdapter()
	    {
	      // The two arrays are filled in parallel: index 0 is "i101", index 9 is "i110", and index
	      // 39 is "i140".
	      identificators=new int[40];
	      names=new String[40];
	      Resources res=getResources();
	      String name;
	      int j=0;
	      // Иконки с именами i101..i140
	      for (int i=1; i<=40; i++,j++){
	    	  if (i<10)
	    		  name="i10"+i;
	    	  else
	    		  name="i1"+i;
	    	  names[j]=name;
	    	  // The drawable id is looked up by name in the app package; getIdentifier returns 0
	    	  // when no drawable has that name.
	    	  identificators[j]=res.getIdentifier(name, "drawable", "com.jaltenia.money");
	      }
	    }

	    public String getImageName(int position){
	    	return names[position];
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	      RelativeLayout r;
	      ImageView i;

	      // A new cell is a RelativeLayout holding one ImageView; a recycled cell reuses that
	      // ImageView as child 0.
	      if(convertView == null)
	      {
	        r = new RelativeLayout(IconPickerView.this); 
	        i = new ImageView(IconPickerView.this);
	        i.setScaleType(ImageView.ScaleType.FIT_CENTER);//Scale the image uniformly (maintain the image's aspect ratio) so that both dimensions (width and height) of the image will be equal to or less than the corresponding dimension of the view (minus padding). 
	        i.setLayoutParams(new GridView.LayoutParams(56, 56));
	        r.addView(i);//Adds a view to this group
	        // Центрируем иконку внутри RelativeLayout
	        RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)i.getLayoutParams();
	        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        p.addRule(RelativeLayout.CENTER_VERTICAL);
	      }
	      else
	      {
	    	  r = (RelativeLayout)convertView;
	    	  i = (ImageView)r.getChildAt(0);
	      }
	      r.setBackgroundResource(R.drawable.background_icon);
	      i.setImageResource(identificators[position]);
	      return r;
	    }

	    /**
	     * This fixed count must match the 40 entries built in the constructor, since getView and
	     * getImageName index those arrays by position.
	     */
	    public final int getCount() { return 40; }//iconsCount
	    /**
	     * No item object is provided; the click handler gets the icon name through getImageName
	     * instead.
	     */
	    public final Object getItem(int position) { return null; }
	    public final long getItemId(int position) { return position; }//position index item
	  }
}
