/*
 * Shows categories in a grid, split into income or outcome by a spinner and browsable one level
 * down into a parent's children. onCreate reads intent extras that choose plain browsing, picking
 * a leaf category, picking any category as a parent, a fixed flow type, and one category to hide.
 * CategoryAdapter caches every non-hidden category from CategoryLogic and refilters that cache
 * whenever isIncome or parent changes. Taps and context-menu items act on the adapter's selected
 * index, and add/edit hand data to CategoryView through vdata. The activity stays registered with
 * CategoryLogic from onCreate to onDestroy, and each onPerform callback re-queries the cache.
 */
package com.jaltenia.money.activities.guides.Category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class CategoryListItems extends BaseActivity implements OnPerformer {

	/**
	 * Intent extra keys read in onCreate; ExtraFlowtype 0 lets the user pick the flow with the
	 * spinner, and 1 forces income.
	 */
	public static final String ExtraWithOutItem = "whithout item";
	public static final String ExtraFlowtype = "flow type";
	public static final String ExtraForParent = "for parent";
	/**
	 * Result code set by clickSelect; the caller reads the chosen category from vdata, not from an
	 * Intent.
	 */
	public static final int ResultSelect = 243;
	public static final int RequestCode = 243;
	public static final String ExtraForResult = "for result";
	CategoryAdapter cadapter;
	GridView grid;
	Spinner sp;
	CategoryLogic clogic;

	/**
	 * Null means the grid shows top-level categories; otherwise it shows only the direct children
	 * of this category and the spinner stays hidden.
	 */
	Category parent;

	/**
	 * Context-menu ids 1 to 4 and option-menu ids 5 and 6 do not overlap, so each handler
	 * dispatches on the id alone.
	 */
	final int ContextMenuEdit = 1;
	final int ContextMenuSelect = 2;
	final int ContextMenuDelete = 3;
	final int ContextMenuOpen= 4;
	
	final int MenuNew= 5;
	final int MenuInfo = 6;
	
	boolean needSelect;
	boolean withoutItem;
	int needFlowType;
	boolean needParent;
	String[] spinner_items;
	boolean isIncome;
	
	/**
	 * Taken from vdata only when withoutItem is set, and removed from the list on every
	 * ReloadData.
	 */
	Category withoutCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_items);

		needSelect = false;
		needParent = false;
		this.withoutItem = false;
		this.needFlowType = 0;
		// Without extras getExtras() returns null, the call throws, and the catch leaves the
		// false/0 defaults above in place.
		try{
			
			this.needSelect = this.getIntent().getExtras().getBoolean(CategoryListItems.ExtraForResult);
			needParent = this.getIntent().getExtras().getBoolean(ExtraForParent);
			this.needFlowType = this.getIntent().getExtras().getInt(ExtraFlowtype);
			withoutItem = this.getIntent().getExtras().getBoolean(CategoryListItems.ExtraWithOutItem);
			
		}
		catch(Exception exc){}
		
		if (withoutItem) {
			withoutCategory = vdata.getWithoutCategory(); 
		}

		clogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
			// Registers this activity as a target of the logic object; onDestroy removes it again.
			clogic.addTarget(this, 0);

			grid = (GridView)findViewById(R.id.grid_category_list_items);
			sp = (Spinner)findViewById(R.id.spinner_category);

			grid.setSelector(R.drawable.icon_selector);

			spinner_items = new String[2];
			spinner_items[0] = this.getString(R.string.IncomeTitle);
			spinner_items[1] =  this.getString(R.string.OutcomeTitle);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinner_items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// False matches spinner index 1 (outcome) chosen below, so the first outcome selection
			// event causes no extra reload.
			isIncome = false;
			parent = null;
			sp.setAdapter(adapter);
			sp.setSelection(1);

			//Listeners
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id)
				{
					// Reloads only when the chosen position disagrees with isIncome; e.g. isIncome
					// false and position 0 switch to income and refilter.
					cadapter.setSelected(position);
					if (isIncome && position == 1) {
						isIncome = false;
						cadapter.ReloadData();
					}
					else if (!isIncome && position == 0) {
						isIncome = true;
						cadapter.ReloadData();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView)
				{
				}
			});
			
			// The constructor loads and filters data using the isIncome and parent values set
			// above.
			cadapter = new CategoryAdapter();
			grid.setAdapter(cadapter);
			cadapter.notifyDataSetChanged();

			grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				
                 public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
                	 cadapter.setSelected(position);
                	 // In leaf-select mode a category without children is returned; in
                	 // parent-select mode any tapped category is returned; otherwise a tap opens a
                	 // top-level category or edits a child.
                	 Category category = (Category)cadapter.getItem(cadapter.getSelected());
                	 if (needSelect && category.getCategoryArray().size() == 0) {
                		 clickSelect();
                	 }
                	 else {
                		 if (needParent) {
                			clickSelect(); 
                		 }
                		 else {
                		 
             	 		if (parent == null && !needParent) {
             	 			clickOpen();
             	 		}
             	 		else {
             	 			clickEdit();
             	 		}
                		 }
                		
                	 }
                 }
				
			});

			

			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parentView, View childView, int position, long id) {
					
					// Returning false lets the long press go on to the grid's context menu, which
					// reads this selected index.
					cadapter.setSelected(position);
					return false;
				}

			});

			registerForContextMenu(grid);

			this.setTitle("Category");
			// A fixed flow type hides the spinner and moves the grid up; type 1 selects index 0,
			// whose listener switches to income.
			if (this.needFlowType != 0) {
				sp.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)grid.getLayoutParams();
				lp.setMargins(0, 2, 0, 0);

				if (this.needFlowType == 1) {
					sp.setSelection(0);
				}
			}
	}

	@Override
	   public boolean onCreateOptionsMenu(Menu menu) {
		
			MenuItem item;
			item = menu.add(Menu.NONE, MenuInfo, Menu.NONE, this.getString(R.string.InformationTitle));
			item.setIcon(android.R.drawable.ic_menu_info_details);	
			MenuItem item2;
			item2 = menu.add(Menu.NONE, MenuNew, Menu.NONE, this.getString(R.string.menu_new_category));
			item2.setIcon(android.R.drawable.ic_menu_add);		
			return true;
	    }
	
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	   if (item.getItemId() == MenuNew){
		 clickAdd();  
	  	   
	  } 
	  else if (item.getItemId() == MenuInfo) {
		   Alert.ShowDialog(this, this.getString(R.string.CategoryListTip), this.getString(R.string.InformationTitle), new String[]{this.getString(R.string.OkButtonTitle)}, 2);  
	  }
	   // Always returns false, even after handling an item.
	   return false;
	  }  
	
	 @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Relies on the index stored by the long-click listener just before the menu opens.
		Category selectitem = (Category)(cadapter.getItem(cadapter.getSelected()));
		menu.setHeaderTitle(selectitem.getName());
		// Open is offered only at the top level, because browsing goes one level deep.
		if (parent == null && !needParent){
			menu.add(Menu.NONE, ContextMenuOpen, Menu.NONE, this.getString(R.string.OpenMenuItem));	
		}
		if (needSelect) {
			// only leaf categories can be selected
			if (selectitem.getCategoryArray().size() <= 0) {
				menu.add(Menu.NONE, ContextMenuSelect, Menu.NONE, this.getString(R.string.SelectMenuItem));
			}
		}
			menu.add(Menu.NONE, ContextMenuEdit, Menu.NONE, this.getString(R.string.EditButtonTitle));
			menu.add(Menu.NONE, ContextMenuDelete, Menu.NONE, this.getString(R.string.DeleteShortButtonTitle));			   
	   }    
	 
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
	   boolean result = false;
	   switch (item.getItemId()) {
	    case ContextMenuEdit: 	    	
	     clickEdit();
	     result = true;
	     break;
	    case ContextMenuSelect: 
		     clickSelect();
		     result = true;
		     break;
	    case ContextMenuDelete: 
		     clickDelete();
		     result = true;
		     break;
	    case ContextMenuOpen: 
			 clickOpen();
			 result = true;
			 break;
	   }
	   // Ids not handled above fall through to the default handler.
	   return !result ? super.onContextItemSelected(item) : result;
	  }
	  
	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		  // When leaving a parent, the spinner returns only if the flow type is not fixed, and the
		  // margin goes back to 50.
		  if(parent != null && keyCode == KeyEvent.KEYCODE_BACK) {
				if (this.needFlowType == 0) {
			 	sp.setVisibility(View.VISIBLE);
		 		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)grid.getLayoutParams();
		 		lp.setMargins(0, 50, 0, 0);
				}
		}
		// Back inside a parent returns to the top level and consumes the key; at the top level the
		// default handling applies.
		if (parent != null && keyCode == KeyEvent.KEYCODE_BACK)
	    {
			this.setTitle(this.getString(R.string.CategoryTypeName));
			parent = null;
	 		cadapter.ReloadData();
	 		return true;
	    } else { 
	    	
	        return super.onKeyDown(keyCode, event);
	 
	    }
	}
	  
	class ViewHolder {
	    public ImageView iv;
	    public TextView tv;
	}

	public class CategoryAdapter extends BaseAdapter {

	 /**
	  * Starts at -1 until a tap or long press; only clickOpen checks for a negative index.
	  */
	 int selected_index;
	 Category current_category;
	 public void setSelected(int index) {
		 selected_index = index;
	 }
	 public int getSelected() {
		 return selected_index;
	 }

	 /**
	  * Field initializers run in text order, so context is set before mInflater is built from it
	  * further down.
	  */
	 Context context = CategoryListItems.this;

	 ArrayList<Object> array;
	 ArrayList<Object> arrayAll;

	 public CategoryAdapter() {
	  this.ReloadDataAll();
	  selected_index = -1;
	 }

	 public void ReloadDataAll() {
		 // Unfiltered cache; ReloadDataAll re-queries it, while ReloadData only refilters it.
		 arrayAll = (ArrayList)clogic.getArrayAllNotHidden();
		 this.ReloadData();
	 }
	 
	 // flow type 1 is income, 2 is outcome
	 public void ReloadData() {
		 
		 // A category is kept when its flow type matches and, inside a parent, its parent's
		 // primary key compares equal to the current parent's key, or at the top level it has no
		 // parent.
		 array = new ArrayList<Object>();
      
		 if (isIncome) {
			 if (parent != null) {
				 for (int i =0 ; i < arrayAll.size(); i++) {
					 Category cat = (Category)arrayAll.get(i);
					 if (cat.getFlowType() == Category.FlowTypeIn && cat.getParentCategory() != null && cat.getParentCategory().getPrimaryKey().compareTo(parent.getPrimaryKey()) == 0)
						 array.add(cat);
				 }
			 }
			 else {
				 for (int i =0 ; i < arrayAll.size(); i++) {
					 Category cat = (Category)arrayAll.get(i);
					 if (cat.getFlowType() == Category.FlowTypeIn && cat.getParentCategory() == null)
						 array.add(cat);
				 }
			 }
		 }
		 else {
			 if (parent != null) {
				 for (int i =0 ; i < arrayAll.size(); i++) {
					 Category cat = (Category)arrayAll.get(i);
					 if (cat.getFlowType() == Category.FlowTypeOut && cat.getParentCategory() != null && cat.getParentCategory().getPrimaryKey().compareTo(parent.getPrimaryKey()) == 0)
						 array.add(cat);
				 }
			 }
			 else {
				 for (int i =0 ; i < arrayAll.size(); i++) {
					 Category cat = (Category)arrayAll.get(i);
					 if (cat.getFlowType() == Category.FlowTypeOut && cat.getParentCategory() == null)
						 array.add(cat);
				 }
			 }
		 }
		 
		 if (withoutItem) {
			// Drops the first element equal to withoutCategory, going by Category's equals.
			array.remove(withoutCategory); 
		 }
		 
		 // Tells the grid to redraw from the new list.
		 notifyDataSetChanged();
	 }

	 public View getView(int position, View convertView, ViewGroup parent){
		 

	  ViewHolder holder;

	  if (convertView == null) {
	   // Rows are inflated once and reused; the ViewHolder tag saves repeating findViewById on
	   // recycled views.
	   convertView = mInflater.inflate(R.layout.row_category_icon, null);

	    holder = new ViewHolder();

	   holder.iv = (ImageView)convertView.findViewById(R.id.imageview_row_category_icon);
	   holder.tv = (TextView)convertView.findViewById(R.id.label_row_category_icon);

	   convertView.setTag(holder);

	  } else {
	   holder = (ViewHolder) convertView.getTag();
	  }

	  Category item = (Category) array.get(position);

	  // Categories without an image show the empty placeholder, so recycled rows never keep an old
	  // icon.
	  if (item.getImage() != null) {
	   holder.iv.setImageDrawable(item.getImage());
	  }
	   else {
		  holder.iv.setImageResource(R.drawable.empty);
	  }  

	  holder.tv.setText(item.getName());
	  return convertView;
	 }


	 LayoutInflater mInflater = LayoutInflater.from(context);


	 @Override
	 public final int getCount() {

	  // Guards against a null list, in which case the grid shows nothing.
	  return array != null ? array.size() : 0;
	 }


	 @Override
	 public final Object getItem(int position) {

	  return array == null ? null :  array.get(position);

	 }
	 @Override
	 public final long getItemId(int position) {
	  // The position doubles as the row id, so ids change whenever the list is refiltered.
	  return position;
	 }
	 }

	private void clickAdd() {
		Intent intent = new Intent();	

		intent.setClass(this, CategoryView.class);
		// Edit mode 2 creates a category; the current parent is passed through vdata so the new
		// item goes under it.
		intent.putExtra("edit", 2);

		if (isIncome) {
			intent.putExtra("income", true);
		}
		else {
			intent.putExtra("income", false);
		}
		vdata.putParentCategory(parent);	
		startActivityForResult(intent, CategoryView.RequestCode);  
	}



	private void clickOpen() {

		int id = cadapter.getSelected();
		 // A negative index means nothing is selected, and the view stays unchanged.
		 if (id >= 0) {
			Category selectItem = (Category)(cadapter.getItem(id));
			parent =  selectItem;

			this.setTitle(parent.getName());
			
			// Margin 0 here, unlike 50 after returning and 2 with a fixed flow type.
			sp.setVisibility(View.INVISIBLE);
	 		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)grid.getLayoutParams();
	 		lp.setMargins(0, 0, 0, 0);

			
			cadapter.ReloadData();
			 
		 }
	}

	private void clickSelect() {
		Category selectItem = (Category)(cadapter.getItem(cadapter.getSelected()));

		vdata.putCategory(selectItem);
		setResult(CategoryListItems.ResultSelect);
		finish();
	}

	private void clickEdit() {
		Intent intent = new Intent();	

		intent.setClass(this, CategoryView.class);
		intent.putExtra("edit", 1);
		// The income extra is always false when editing.
		intent.putExtra("income", false);
		vdata.putCurrentObject(cadapter.getItem(cadapter.getSelected()));
		
		vdata.putParentCategory(parent);
		
		startActivityForResult(intent, CategoryView.RequestCode);  

	}

	private void clickDelete() {
		Category category = (Category)(cadapter.getItem(cadapter.getSelected()));
		// A category still in use gets only an error dialog and is never deleted.
		if (clogic.checkForUse(category) > 0) {
			
			Alert.ShowDialog(this, this.getString(R.string.ErrorDeleteGuideItem), "", new String[]{this.getString(R.string.OkButtonTitle)}, 0);  
			
		}
		else {
			// The answer to this dialog comes back through onActivityResult with request code
			// DialogId_DeleteCategory.
			Alert.ShowDialog(this, this.getString(R.string.dialog_delete_item) + " " + ((Category)(cadapter.getItem(cadapter.getSelected()))).getName() + "?", null, new String[]{this.getString(R.string.OkButtonTitle),this.getString(R.string.CancelButtonTitle)}, DialogId_DeleteCategory);  
		}
	}

	private final int DialogId_DeleteCategory = 1;

	@Override
	public void onPerform(int id) {
		
		// The id is ignored; every notification re-queries all categories and refilters.
		cadapter.ReloadDataAll();
	}
	
	@Override
	public void onDestroy() {
		clogic.removeTarget(this);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// delete confirmation answered with the first (OK) button
		if (requestCode == DialogId_DeleteCategory){
			// Result code 0 is the first button, OK; the item deleted is read from the selected
			// index when the answer arrives.
			if (resultCode == 0) {
				Category category = (Category)(cadapter.getItem(cadapter.getSelected()));
				clogic.deleteObject(category);
			}
		}
		
	}
}
