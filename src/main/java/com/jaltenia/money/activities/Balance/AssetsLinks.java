/*
 * Shows and edits what the current Assets object is linked to: its liabilities, its income
 * categories and its outcome categories, as one sectioned list. onCreate takes the asset from
 * vdata's current-object slot, so that slot must hold an Assets before this screen starts.
 * Categories are added through CategoryListItems for a result, and onActivityResult reads the
 * choice back from vdata. Delete buttons on category rows remove entries from the asset's lists.
 * Every change ends in LinksAdapter.ReLoadData, which re-reads the lists, drops dead categories,
 * recomputes the section positions and refreshes the ListView.
 */
package com.jaltenia.money.activities.Balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.guides.Category.CategoryListItems;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.LinkRowInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class AssetsLinks extends BaseActivity implements View.OnClickListener
{
	ListView lv;
	LinksAdapter ladapter;
	Assets assets;
	CategoryLogic categoryLogic;
	
	/**
	 * Item ids shared by onCreateOptionsMenu and onOptionsItemSelected; the menu and the list's
	 * action rows open the same three screens.
	 */
	private final int MenuAddIncome = 1;
	private final int MenuAddOutcome = 2;
	private final int MenuEditLiabilities = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_links);
        
        lv = (ListView)findViewById(R.id.list_balance_links);
        lv.setSelector(R.drawable.selector_empty);
        
        // The cast fails if the current object is not an Assets; the adapter below reads this
        // field on every reload.
        assets = (Assets)vdata.getCurrentObject();
        this.categoryLogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
        
        // The adapter constructor loads data immediately, so assets and categoryLogic must be
        // assigned first.
        ladapter = new LinksAdapter(this, lv);
    }
	
	@Override
	public void onClick(View v)
	{
		// Only delete buttons on category rows carry a Category tag. Liability rows set the String
		// "empty", which the instanceof test below skips.
		if (v.getTag() instanceof Category)
		{
			Category cat = (Category)v.getTag();
			if (cat.getFlowType() == Category.FlowTypeIn)
			{
				// The adapter's getView put the category itself in the button tag, so it is
				// removed by object from the list of its own flow type.
				assets.getInComeCategoryArray().remove(cat);
			}
			else
			{
				assets.getOutComeCategoryArray().remove(cat);
			}
			ladapter.ReLoadData();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MenuEditLiabilities, 0, getString(R.string.menu_edit_liabilities))
				   .setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, MenuAddIncome, 0, getString(R.string.menu_add_income))
		           .setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MenuAddOutcome, 0, getString(R.string.menu_add_outcome))
		           .setIcon(android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case MenuEditLiabilities:
				clickEditLiabilities();
				break;
			case MenuAddIncome:
				clickAddIncome();
				break;
			case MenuAddOutcome:
				clickAddOutcome();
				break;
			// Unknown ids return false, leaving them to default handling.
			default:
				result = false;
		}
		return result;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Back navigation or any other result code is ignored.
        if (requestCode == CategoryListItems.RequestCode && resultCode == CategoryListItems.ResultSelect)
        {
            Category category = vdata.getCategory();
            if (category != null)
            {
                // Duplicates are skipped with contains. A category whose flow type is neither in
                // nor out is added nowhere, but the list still reloads.
                if (category.getFlowType() == Category.FlowTypeIn && !assets.getInComeCategoryArray().contains(category) )
                {
                    assets.getInComeCategoryArray().add(category);
                }
                else if (category.getFlowType() == Category.FlowTypeOut && !assets.getOutComeCategoryArray().contains(category) )
                {
                    assets.getOutComeCategoryArray().add(category);
                }
                ladapter.ReLoadData();
            }
        }
    }
	
    private void clickEditLiabilities()
    {
		Intent intent = new Intent();
		intent.setClass(this, LiabilitiesCheckedList.class);
		// Puts the asset back into vdata's current-object slot just before the liabilities screen
		// starts.
		vdata.putCurrentObject(assets);
		startActivity(intent);
    }
    
    private void clickAddIncome()
    {
		Intent intent = new Intent();
		intent.setClass(this, CategoryListItems.class);
		// The same request code is used for income and outcome; onActivityResult tells them apart
		// by the returned category's flow type, not by these extras.
		intent.putExtra("flow type", 1);
		intent.putExtra("for parent", false);
		intent.putExtra("for result", true);
        intent.putExtra("whithout item", false);
		startActivityForResult(intent, CategoryListItems.RequestCode);
    }
    
    private void clickAddOutcome()
    {
		Intent intent = new Intent();
		intent.setClass(this, CategoryListItems.class);
		intent.putExtra("flow type", 2);
		intent.putExtra("for parent", false);
		intent.putExtra("for result", true);
        intent.putExtra("whithout item", false);
		startActivityForResult(intent, CategoryListItems.RequestCode);
    }
	
    @Override
	public void onResume()
	{
		super.onResume();
		// Reloads after returning from another screen, for example after liabilities were edited.
		if(ladapter != null) ladapter.ReLoadData();
	}
	
	/**
	 * Row layout, for example with 2 liabilities, 3 incomes and 1 outcome: 0 liabilities section,
	 * 1 edit row, 2-3 liabilities, 4 (i2) income section, 5 add row, 6-8 incomes, 9 (i3) outcome
	 * section, 10 add row, 11 outcome. That gives 12 rows, which is 6 fixed rows plus the list
	 * items.
	 */
	public class LinksAdapter extends BaseListAdapter
	{
		LayoutInflater mInflater;
		
		/**
		 * The section and action rows are inflated once and returned for their positions every
		 * time rather than recycled.
		 */
		private View v_section1;
		private View v_section2;
		private View v_section3;
		private View v_edit;
		private View v_add1;
		private View v_add2;
		
		public ArrayList<Liabilities> arrayLiabilities;
        public ArrayList<Category> arrayIncomes;
        public ArrayList<Category> arrayOutcomes;
        
        public int i2;
        public int i3;
        /**
         * i1 marks the liabilities section row. The edit row is i1+1. i2 and i3 are the income and
         * outcome section rows. All three stay at -1 until ReLoadData runs.
         */
        public int i1;
		
        public LinksAdapter(Activity context, ListView listview)
        {
   	        super(null, context, listview);
            mInflater = LayoutInflater.from(context);
            
			backDrawableNormal[0] = resources.getDrawable(R.drawable.row_cashflow_view);
            backColorFocused[0] = resources.getColor(R.color.cell_focused);
            backColorPressed[0] = resources.getColor(R.color.cell_pressed);
			isOneType = true;
			pressed_index = -1;
			
			i2 = -1;
			i3 = -1;
			i1 = -1;
			
			v_section1 = mInflater.inflate(R.layout.row_cashflow_section, null);
			TextView tv1 = (TextView)v_section1.findViewById(R.id.label_row_cashflow_section_type);
			tv1.setText(context.getString(R.string.LiabilitiesTitle));
			
			v_section2 = mInflater.inflate(R.layout.row_cashflow_section, null);
			TextView tv2 = (TextView)v_section2.findViewById(R.id.label_row_cashflow_section_type);
			tv2.setText(context.getString(R.string.IncomeTitle));
			
			v_section3 = mInflater.inflate(R.layout.row_cashflow_section, null);
			TextView tv3 = (TextView)v_section3.findViewById(R.id.label_row_cashflow_section_type);
			tv3.setText(context.getString(R.string.OutcomeTitle));
			
			v_edit = mInflater.inflate(R.layout.row_add, null);
			TextView te = (TextView)v_edit.findViewById(R.id.label_row_add);
			te.setText(context.getString(R.string.EditMenuItem)+"...");
			
			v_add1 = mInflater.inflate(R.layout.row_add, null);
			TextView te1 = (TextView)v_add1.findViewById(R.id.label_row_add);
			te1.setText(context.getString(R.string.AddButtonTitle)+"...");
			
			v_add2 = mInflater.inflate(R.layout.row_add, null);
			TextView te2 = (TextView)v_add2.findViewById(R.id.label_row_add);
			te2.setText(context.getString(R.string.AddButtonTitle)+"...");
			
			ReLoadData();
		}
        
        public void ReLoadData()
        {
        	arrayLiabilities = assets.getLiabilitiesArray();
        	arrayIncomes = assets.getInComeCategoryArray();
        	arrayOutcomes = assets.getOutComeCategoryArray();
        	
        	// drop linked categories that no longer exist, restarting the scan after each removal
        	for (int i = 0; i < arrayIncomes.size(); i++)
    		{
    			if (categoryLogic.getObject(arrayIncomes.get(i).getPrimaryKey()) == null)
    			{
    				arrayIncomes.remove(i);
    				i = -1;
    			}
    		}
        	for (int i = 0; i < arrayOutcomes.size(); i++)
    		{
    			if (categoryLogic.getObject(arrayOutcomes.get(i).getPrimaryKey()) == null)
    			{
    				arrayOutcomes.remove(i);
    				i = -1;
    			}
    		}
        	
        	i1 = 0;
        	// Two rows (section and edit) precede the liabilities, so the income section sits
        	// right after them. With 2 liabilities, i2 = 4.
        	i2 = 2 + arrayLiabilities.size();
        	// Adds the income section and its add row plus the incomes. With 2 liabilities and 3
        	// incomes, i3 = 2+2+3+2 = 9.
        	i3 = 2 + 2 + arrayIncomes.size() + arrayLiabilities.size();

			pressed_index = -1;
        	notifyDataSetChanged();
        }
        
		public int getCount()
		{
			// Reads the sizes through the asset's getters, not the cached arrays. 6 counts the
			// three section rows and the three edit/add rows.
			return arrayLiabilities != null ? 
					6 + arrayLiabilities.size() +
					assets.getInComeCategoryArray().size() + 
					assets.getOutComeCategoryArray().size() : 6;
		}

		@Override
		public void setPressed(int position)
		{
			super.setPressed(position);
			
			// Only the three action rows start another screen. Any other row has pressed_index
			// cleared, so no pressed background lingers.
			if (position == i1+1)
			{
				clickEditLiabilities();
			}
			else if (position == i2+1)
			{
				clickAddIncome();
			}
			else if (position == i3+1)
			{
				clickAddOutcome();
			}
			else
			{
				pressed_index = -1;
			}
		}
		
		public View getView(int index, View convertview, ViewGroup parent)
		{
			if (index == 0)
			{
				return v_section1;
			}
			else if (index == i2)
			{
				return v_section2;
			}
			else if (index == i3)
			{
				return v_section3;
			}
			else if (index == i1+1)
			{
				if (pressed_index == i1+1)
					{ v_edit.setBackgroundResource(R.drawable.row_pressed); }
				else if (selected_index == i1+1)
					{ v_edit.setBackgroundResource(R.drawable.row_selected); }
				else
					{ v_edit.setBackgroundResource(R.drawable.row_normal); }
				return v_edit;
			}
			else if (index == i2+1)
			{
				ImageView iv1 = null;
				if (pressed_index == i2+1)
				{
					v_add1.setBackgroundResource(R.drawable.row_pressed); 
					iv1 = (ImageView)v_add1.findViewById(R.id.imageview_row_add);
					iv1.setImageResource(R.drawable.mini_add);
				}
				else if (selected_index == i2+1)
				{
					v_add1.setBackgroundResource(R.drawable.row_selected);
					iv1 = (ImageView)v_add1.findViewById(R.id.imageview_row_add);
					iv1.setImageResource(R.drawable.mini_add);
				}
				else
				{ 
					v_add1.setBackgroundResource(R.drawable.row_normal);
					iv1 = (ImageView)v_add1.findViewById(R.id.imageview_row_add);
					iv1.setImageResource(R.drawable.mini_add);
				}
				return v_add1;
			}
			else if (index == i3+1)
			{
				ImageView iv1 = null;
				if (pressed_index == i3+1)
				{ 
					v_add2.setBackgroundResource(R.drawable.row_pressed);
					iv1 = (ImageView)v_add2.findViewById(R.id.imageview_row_add);
					iv1.setImageResource(R.drawable.mini_add);
				}
				else if (selected_index == i3+1)
				{ 
					v_add2.setBackgroundResource(R.drawable.row_selected);
					iv1 = (ImageView)v_add2.findViewById(R.id.imageview_row_add);
					iv1.setImageResource(R.drawable.mini_add);
				}
				else
				{ 
					v_add2.setBackgroundResource(R.drawable.row_normal);
					iv1 = (ImageView)v_add2.findViewById(R.id.imageview_row_add);
					iv1.setImageResource(R.drawable.mini_add);
				}
				return v_add2;
			}
			
			// The fixed rows returned above are never given a tag here, so when one comes back as
			// convertview a fresh LinkRowInList is built instead of casting it. The delete
			// listener is attached once, when the row is created.
			if( convertview == null || convertview.getTag() == null )
			{
				convertview = new LinkRowInList(context);
		        convertview.setTag("empty");
		        
		        ((LinkRowInList)convertview).b_del.setOnClickListener(AssetsLinks.this);

				convertview.setBackgroundResource(R.drawable.row_selector);
			}

			LinkRowInList row = (LinkRowInList)convertview;
			// Liabilities start at 2, after the section and edit rows. Incomes start at i2+2, so
			// index 6 with i2 = 4 maps to item 0.
			if (index < i2)
			{
				row.setItem(arrayLiabilities.get(index-2));
				// Liability rows are not removable here. The String tag fails onClick's Category
				// test, so it never reaches the Category cast.
				row.b_del.setTag("empty");
			}
			else if (index < i3)
			{
				row.setItem(arrayIncomes.get(index-2-i2));
				row.b_del.setTag(arrayIncomes.get(index-2-i2));
			}
			else
			{
				// Outcomes start at i3+2; with i3 = 9, index 11 maps to item 0.
				row.setItem(arrayOutcomes.get(index-2-i3));
				row.b_del.setTag(arrayOutcomes.get(index-2-i3));
			}
            return convertview;
		}
		
	}

}
