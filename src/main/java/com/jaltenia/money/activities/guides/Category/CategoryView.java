/*
 * Lets the user create or edit one category and its flow type (income or expense), parent
 * category, default cash flow, currency and icon. onCreate reads the mode from the intent extras
 * and fills the form either from the category held in vdata or from a new Category. Picking a
 * currency, parent, cash flow or icon starts another activity; the choice comes back through vdata
 * and is applied in onActivityResult. clickDone checks the form, copies it into the category,
 * updates the parents' child lists and saves through CategoryLogic. Revert, back and cancel reload
 * the stored category in edit mode, so changes made only in memory are dropped.
 */
package com.jaltenia.money.activities.guides.Category;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyListView;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.uielements.CashFlowRow;
import com.jaltenia.money.uielements.CategoryRow;
import com.jaltenia.money.uielements.CurrencyRow;
import com.jaltenia.money.variables.vdata;

public class CategoryView extends BaseActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys: ExtraEdit carries ModeEdit or ModeAdd, and ExtraInCome picks the
	 * spinner's starting item when adding.
	 */
	public static final String ExtraEdit = "edit";
	public static final String ExtraInCome = "income";
	public static final int RequestCode = 394;
	
	Spinner sp;
	ImageView iv_icon;
	
	/**
	 * Values expected in the ExtraEdit extra; only ModeEdit is tested directly, so any other value
	 * behaves as add.
	 */
	public static final int ModeEdit = 1;
	public static final int ModeAdd = 2;
	
	private int editMode;
	private boolean inIncome;
	
	EditText edit_name;
	EditText edit_description;

	Button b_done;
	Button b_revert;
	
	CategoryRow catrow;
	CashFlowRow cashrow;
	CurrencyRow currow;
	RelativeLayout rl_icon;
	
	/**
	 * Parent at the time the screen opened, compared by reference in clickDone to decide whether
	 * the category moves between child lists.
	 */
	Category oldParent;
	
	CategoryLogic clogic;
	CurrencyLogic currencyLogic;
	CashFlowLogic cashFlowLogic;
	
	/**
	 * Item ids for the context menus of the cash flow row and the parent category row, handled in
	 * onContextItemSelected.
	 */
	private final int ContextMenuCashFlowSelect = 1;
	private final int ContextMenuCashFlowEmpty = 2;	
	
	private final int ContextMenuCategorySelect = 3;
	private final int ContextMenuCategoryEmpty = 4;	
	
	Category category;
	
    String[] spinner_items;
	
	private final int MenuSave = Menu.FIRST;
	private final int MenuDelete = Menu.FIRST + 1;
	private final int MenuCancel = Menu.FIRST + 2;
	private final int MenuSetIcon = Menu.FIRST + 3;
	private final int MenuDeleteIcon = Menu.FIRST + 4;
	
	/**
	 * Kept from onCreateOptionsMenu so that icon changes can swap which of the two items is
	 * visible; they stay null until the options menu is built.
	 */
	MenuItem menuItemAddIcon;
	MenuItem menuItemRemoveIcon;
	
	private final int DialogId_DeleteCategory = 556;
	
	private final int DialogCategoryIsExist = 557;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.category_view);
        
        // Defaults for when there are no extras: getExtras() then returns null, the exception is
        // swallowed, and the screen opens in add mode as an expense.
        editMode = CategoryView.ModeAdd;
        inIncome = false;
        try
        {
	        // If extras exist but lack the key, getInt returns 0, which is not ModeEdit, so the
	        // else branch below still treats the screen as add.
	        editMode = getIntent().getExtras().getInt(CategoryView.ExtraEdit);
	        
	        if (editMode == CategoryView.ModeAdd) {
	        	inIncome = getIntent().getExtras().getBoolean(CategoryView.ExtraInCome); 
	        }
        }
        catch (Exception e){};
        
        iv_icon = (ImageView)findViewById(R.id.imageview_category_view);
        edit_name = (EditText)findViewById(R.id.edit_category_view_name);
        edit_description = (EditText)findViewById(R.id.edit_category_view_description);
        cashrow = (CashFlowRow)findViewById(R.id.rl_category_view_cashflow);
        catrow = (CategoryRow)findViewById(R.id.rl_category_view_parent_category);
        currow = (CurrencyRow)findViewById(R.id.rl_category_view_currency);
        rl_icon = (RelativeLayout)findViewById(R.id.rl_category_view_icon);
        rl_icon.setOnClickListener(this);
        
        b_done = (Button)findViewById(R.id.button_category_view_save);
        b_done.setOnClickListener(this);
        
        b_revert = (Button)findViewById(R.id.button_cagegory_view_cancel);
        b_revert.setOnClickListener(this);
        
        catrow.setOnClickListener(this);
        currow.setOnClickListener(this);
        cashrow.setOnClickListener(this);
        
        cashrow.setMiddleBackgrounds();
        catrow.setBottomBackgrounds();
        currow.setTopBackgrounds();
        
        sp = (Spinner)findViewById(R.id.spinner_category_view_inIncomes);
        spinner_items = new String[]{getString(R.string.FlowTypeInTitle), getString(R.string.FlowTypeOutTitle)};
	          
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinner_items);    
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
        sp.setAdapter(adapter);	    
        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,
					View childView, int position, long id) 
							{

							}

			public void onNothingSelected(AdapterView<?> parent)
							{

							}
        	
        });
        
        // Edit mode works on the very object placed in vdata by the caller, so every setter called
        // on it changes that shared instance before anything is saved.
        if (this.editMode == ModeEdit)
        {
        	category = (Category)vdata.getCurrentObject();
        	
        	// flow type 1 = income (spinner item 0), 2 = expense (spinner item 1)
        	if (category.getFlowType() == Category.FlowTypeIn)
        		sp.setSelection(0);
        	else
        		sp.setSelection(1);
        	  	
        	if (category.getImage() != null) 
        		iv_icon.setImageDrawable(category.getImage());
        	
        	edit_name.setText(category.getName());
        	edit_description.setText(category.getDescription());
        	
        	// A category that has children cannot have its parent changed here: the parent row is
        	// hidden and the description label is anchored below the cash flow row so the layout
        	// closes the gap.
        	if ((category.getCategoryArray() == null) || (category.getCategoryArray().size() == 0))
            	catrow.setItem(category.getParentCategory());
        	else
            {
            	catrow.setVisibility(View.INVISIBLE);
            	cashrow.setBottomBackgrounds();
            	
            	TextView tv = (TextView)this.findViewById(R.id.label_category_view_description);
            	
            	 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            	 
            	 lp.addRule(RelativeLayout.BELOW, cashrow.getId());
            }       		
        	
            currow.setCurrency(category.getCurrency());
            cashrow.setItem(category.getDefaultCashFlow());
            
            this.setTitle(category.getName());
            
            // The spinner background is removed in edit mode only; the spinner stays selectable.
            sp.setBackgroundDrawable(null);
            
            // Remembering the current parent lets clickDone detach the category from it if another
            // parent is chosen.
            oldParent = category.getParentCategory();
        }
        else
        {
        	oldParent = null;
        	category = new Category();
        	if (this.inIncome == true)
        		sp.setSelection(0);
        	else
        		sp.setSelection(1);
        	
        	this.setTitle(getString(R.string.CategoryTypeName));
        }
        
        clogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
        currencyLogic = (CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class);
        cashFlowLogic = (CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
        
        // In add mode the parent defaults to the one stored by the last save (see
        // vdata.putParentCategory in clickDone), so several subcategories can be added under the
        // same parent in a row.
        if (this.editMode != ModeEdit)
        	catrow.setItem(vdata.getParentCategory());       
        
        menuItemAddIcon = null;
        menuItemRemoveIcon = null;
        
        // Long-pressing either row opens the menus built in onCreateContextMenu, which add an
        // option to clear the row's value.
        this.registerForContextMenu(catrow);
        this.registerForContextMenu(cashrow);
    }

	/**
	 * One listener serves every clickable view; each view is matched by reference against the
	 * stored fields.
	 */
	public void onClick(View v) 
	{
		if (v == currow)
			clickSelectCurrency();
		else if (v == catrow)
			clickSelectCategory();
		else if (v == cashrow)
			clickSelectCashFlow();
		else if (v == b_done)
			clickDone();
		else if (v == b_revert)
			clickRevert();
		else if (v == rl_icon)
			clickAddIcon();
	}
	
	/**
	 * Applies results from the pickers and the delete dialog. The icon branch tests only the
	 * result code, so it does not depend on the request code 0 used by clickAddIcon.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// 241: icon selected in the icon picker
		if (resultCode == IconPickerView.ResultSelect)
		{
			// The icon is written straight into the category before saving; clickRevert and the
			// back key reload it in edit mode to undo this.
			category.setImageName(vdata.getImageName());
			iv_icon.setImageDrawable(category.getImage());
			
			if (menuItemAddIcon != null)
			{
				menuItemRemoveIcon.setVisible(true);
				menuItemAddIcon.setVisible(false);
			}
		}
		
		// A result code of 0 counts as confirmation. Usage is checked again before deleting, so a
		// category that came into use after the dialog opened is not removed.
		if (requestCode == DialogId_DeleteCategory)
		{
			if (resultCode == 0)
			{
				 if (clogic.checkForUse(this.category) == 0)
		    	 {
			    		clogic.deleteObject(category);
			    		finish();
		    	 }
		    	 else
		    	 {
		    		 Alert.ShowDialog(this,
		    				 getString(R.string.ErrorDeleteGuideItem),
		    				 null,
		    					new String[]{getString(R.string.OkButtonTitle)},
		    				 0);
		    	 }
			}
		}
		
		// 242: currency selected
		if (requestCode == CurrencyListView.RequestCode)
			if (resultCode == CurrencyListView.ResultSelect)
				{			
					currow.setCurrency(vdata.getCurrency());
				}
		
		// 243: parent category selected
		if (requestCode == CategoryListItems.RequestCode)
			if (resultCode == CategoryListItems.ResultSelect)
				{
					// Choosing a parent also sets the spinner to the parent's flow type, so the
					// type check in clickDone passes unless the user changes the spinner again.
					Category cat = vdata.getCategory();		
					catrow.setItem(cat);
					
					if (cat.getFlowType() == Category.FlowTypeIn)
						sp.setSelection(0);
					else
						sp.setSelection(1);
				}		
		
		// 244: cash flow selected
		if (resultCode == 244)
			if (resultCode == 244)
				{						
					// The chosen cash flow is read from vdata, where the list screen leaves it.
					cashrow.setItem(vdata.getCashFlow());		
				}		
	}

	/**
	 * Select is always offered; Empty appears only when the row already holds a value, so an empty
	 * row cannot be cleared.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
			{
				super.onCreateContextMenu(menu, v, menuInfo);
				menu.setHeaderTitle(getString(R.string.MenuPageTitle));
				
				if (v == cashrow)
				{
					menu.add(0, this.ContextMenuCashFlowSelect, 0, getString(R.string.SelectMenuItem));
					
					if (cashrow.getItem() != null) 
						menu.add(0, this.ContextMenuCashFlowEmpty, 0, getString(R.string.menu_empty));
				}
				else if (v == catrow)
				{
					menu.add(0, this.ContextMenuCategorySelect, 0, getString(R.string.SelectMenuItem));
					
					if (catrow.getItem() != null) 
						menu.add(0, this.ContextMenuCategoryEmpty, 0, getString(R.string.menu_empty));
				}
			}

	/**
	 * Returns true for the handled items; the cash flow select case starts the picker and then
	 * defers to the base class for the return value.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
			{
				switch (item.getItemId())
				{
					case ContextMenuCashFlowSelect:
						clickSelectCashFlow();
					return super.onContextItemSelected(item);
					
					case ContextMenuCashFlowEmpty:
						cashrow.setItem(null);
					break;
					
					case ContextMenuCategorySelect:
						clickSelectCategory();
					break;
						
					case ContextMenuCategoryEmpty:
						catrow.setItem(null);
					break;
						
					default:
					{
						return super.onContextItemSelected(item);
					}
				}					
				
				return true;
			}

	/**
	 * In edit mode, leaving with back reloads the category from storage, which discards unsaved
	 * changes such as a new or removed icon on the shared object.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
			{  
			    if ((keyCode == KeyEvent.KEYCODE_BACK)) 
			    {  
			    	if (editMode == ModeEdit)
			    		clogic.reloadObject(category);
			    }				    
			             
			    return super.onKeyDown(keyCode, event);  
			} 
	
	/**
	 * Delete is offered only when editing, since a new category has nothing stored to delete.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, this.MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, this.MenuCancel, 0, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		if (editMode == ModeEdit) 
			menu.add(0, this.MenuDelete, 0, getString(R.string.DeleteShortButtonTitle)).setIcon(android.R.drawable.ic_menu_delete);
		
		menuItemRemoveIcon = menu.add(0, this.MenuDeleteIcon, 0, getString(R.string.menu_remove_icon)).setIcon(android.R.drawable.ic_menu_delete);
		menuItemAddIcon = menu.add(0, this.MenuSetIcon, 0, getString(R.string.menu_set_icon)).setIcon(android.R.drawable.ic_menu_add);
		
		// The empty image name stands for no icon. With no icon only Set icon is visible; with an
		// icon only Remove icon is.
		if (category.getImageName().length() == 0)
		{
			menuItemAddIcon.setVisible(true);
			menuItemRemoveIcon.setVisible(false);
		}
		else
		{
			menuItemAddIcon.setVisible(false);
			menuItemRemoveIcon.setVisible(true);
		}
			
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			case MenuSave:
				clickDone();
			return true;
			
			case MenuDelete:
				clickDelete();
			return true;
			
			case MenuCancel:
				clickRevert();
			return true;
			
			case MenuSetIcon: clickAddIcon(); return true;
			case MenuDeleteIcon: clickRemoveIcon(); return true;
		}
		
		return false;
	}
	
	/**
	 * Order matters: the currency is copied first, then the name and flow type are checked before
	 * any other field is written. For example, with the spinner on item 1 (flow type 2) and a
	 * parent of flow type 1, the alert appears and nothing is saved.
	 */
	private void clickDone()
	{		
		int treeChanged = 0;
		String oldParentKey = null;
		
		category.setCurrency(currow.getCurrency());
		
		if (edit_name.getText().toString().length() == 0)
		{
			Alert.ShowDialog(this,
					"Name is empty",
					null,
					new String[]{getString(R.string.OkButtonTitle)},
					0);		
			
			return;
		}
		
		if (sp.getSelectedItemPosition() == 0)
			category.setFlowType(1);
		else category.setFlowType(2);
		
		Category pcategory = (Category)catrow.getItem();
	
		if ((pcategory != null) && (pcategory.getFlowType() != category.getFlowType()))
		{
			Alert.ShowDialog(this,
					"Cannot add a subcategory of this type in this category",
					null,
					new String[]{getString(R.string.OkButtonTitle)},
					0);	
			
			return;
		}
			
		category.setName(edit_name.getText().toString());
		category.setDescription(edit_description.getText().toString());
		category.setParentCategory(pcategory);
		category.setDefaultCashFlow((CashFlow)cashrow.getItem());
		
		if (sp.getSelectedItemPosition() == 0)
			category.setFlowType(1);
		else category.setFlowType(2);
		
		CategoryLogic categoryLogic;
		
		categoryLogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
		
		// A non-null result means a matching category already exists; the alert is shown and the
		// dialog returns without saving or finishing.
		if (categoryLogic.checkCategoryForExisting(category) != null)
		{
			Alert.ShowDialog(this,
			 getString(R.string.ErrorRepeatGuideItem),
			 "",
				new String[]{getString(R.string.OkButtonTitle)},
			 DialogCategoryIsExist);	
		}
		else
		{		
			// Parents are compared by reference. Choosing a new parent removes the category from
			// the old parent's child list and adds it to the new one; clearing the parent only
			// removes it.
			if (pcategory != oldParent)
			{
				if (oldParent != null)
					oldParent.removeCategory(category);
				
				if (pcategory != null)
					pcategory.addCategory(category);
			}
			
			if (this.editMode == ModeEdit)
			{
				if ((treeChanged != 0) && (oldParentKey.compareTo(category.getPrimaryKey()) != 0)){
					
				}
				
				// After saving, the parent is stored in vdata so the next add screen starts with
				// it preselected.
				clogic.editObject(category);
				vdata.putParentCategory(category.getParentCategory());
				finish();
			}
			else
			{
				if ((treeChanged != 0) && (oldParentKey.length() > 0)){
					
				}
				
				clogic.addObject(category);
				vdata.putParentCategory(category.getParentCategory());
				finish();
			}
		}
	}
	
	/**
	 * In add mode nothing has been stored yet, so finishing is enough; in edit mode the shared
	 * object is reloaded to undo unsaved changes.
	 */
	private void clickRevert()
	{
		if (this.editMode == ModeEdit)
			clogic.reloadObject(category);
		finish();
	}
	
	private void clickAddIcon()
	{
		Intent intent = new Intent();
		intent.setClass(this, IconPickerView.class);
		
		startActivityForResult(intent, 0);
	}
	
	/**
	 * The icon is cleared only in memory and is stored on save; the menu items are swapped to
	 * match the check in onCreateOptionsMenu.
	 */
	private void clickRemoveIcon()
	{
		category.setImageName("");
		iv_icon.setImageDrawable(null);
		
		menuItemRemoveIcon.setVisible(false);
		menuItemAddIcon.setVisible(true);
	}
	
	/**
	 * A category still in use gets only an error alert; otherwise a confirmation is shown whose
	 * result returns through onActivityResult under DialogId_DeleteCategory.
	 */
	private void clickDelete()
	{
		 if (clogic.checkForUse(this.category) > 0)
    	 {
    		 Alert.ShowDialog(this,
    				 getString(R.string.ErrorDeleteGuideItem),
    				 "",
    					new String[]{getString(R.string.OkButtonTitle)},
    				 0);
    	 }
    	 else
    	 {
    		 Alert.ShowDialog(this,
	    			   getString(R.string.dialog_delete_item) + category.getName() + "?",
	    			   null,
	    			   new String[]{getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle)},
	    			   DialogId_DeleteCategory);   			   
    	 }
	}
	
	/**
	 * The "for result" extra tells the list screen to return a selection; the chosen currency
	 * comes back through vdata.
	 */
	private void clickSelectCurrency()
	{
		Intent intent = new Intent();
		intent.setClass(this, CurrencyListView.class);
		intent.putExtra("for result", true);
		
		startActivityForResult(intent, CurrencyListView.RequestCode);
	}
	
	private void clickSelectCategory()
	{
		Intent intent = new Intent();
		intent.setClass(this, CategoryListItems.class);
		intent.putExtra("for result", true);
		intent.putExtra("for parent", true);
		
		// The existing-item flag is sent in every case, so the list always receives an explicit
		// true or false.
		if ((category.getParentCategory() == null) && (editMode == 1))
		{
			intent.putExtra("whithout item", true); //a root category can't be chosen as its own parent
			vdata.putWithoutCategory(category);
		}
		else
		{
			intent.putExtra("whithout item", false);
		}
		
		// Passes the flow type chosen in the spinner (1 for item 0, 2 otherwise), matching the
		// values clickDone writes, so the list can offer parents of that type.
		if (sp.getSelectedItemPosition() == 0)
			intent.putExtra("flow type", 1);
		else intent.putExtra("flow type", 2);
		
		startActivityForResult(intent, CategoryListItems.RequestCode);
	}
	
	/**
	 * Starts the cash flow list with request code 244; the chosen cash flow is applied in the 244
	 * branch of onActivityResult.
	 */
	private void clickSelectCashFlow()
	{
		Intent intent = new Intent();
		intent.setClass(this, CashFlowListView.class);
		
		startActivityForResult(intent, 244);
	}
}
