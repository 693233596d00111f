/*
 * Drives the budget tab, showing planned and actual sums per category for one date period in two
 * expandable lists, expense and income, with a spinner choosing which list is visible. Period
 * changes (arrow buttons, the period picker screen) and data-change callbacks from the category,
 * transaction and currency logics all end in a reload through the adapters with the current
 * beginDate and endDate. Reloads happen at once only while the budget tab is current and no budget
 * item is being edited. Otherwise flag_first_open_tab defers the reload until the tab is next
 * selected. Editing and adding go through BudgetItemView, and a category's sums are snapshotted by
 * setBackup so a cancelled edit can put them back.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Budget.BudgetItemView;
import com.jaltenia.money.activities.Budget.DatePeriodPickerView;
import com.jaltenia.money.activities.Budget.ExpenseListAdapter;
import com.jaltenia.money.activities.Budget.IncomeListAdapter;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.uielements.CaptionLayout;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;
import java.util.GregorianCalendar;

public class ControllerBudget extends BaseWindowTabController implements OnPerformer {
	
		/**
		 * Request code for the BudgetItemView screen opened by click_add; onActivityResult uses it
		 * to end editing and to reload or restore sums.
		 */
		static final public int  	RequestCodePlanItemView=202;
		
		/**
		 * Set to true before reloads caused by period changes or data callbacks, and to false
		 * before the reload that follows a delete; public and static so code outside this class
		 * can read it.
		 */
		public static boolean 		FlagReloadAll  	= false;	
		/**
		 * True from click_add until BudgetItemView returns a result; while it is true, onPerform
		 * defers reloads instead of running them.
		 */
		public static boolean 		FlagIsEditing  	= false;	
		
		
		ImageButton b_add, b_quick;
		/**
		 * Sums captured by setBackup, written back into backupCategory when an edit is cancelled.
		 */
		private double backupActualSum,backupPlanSum;
		private Category backupCategory;
				
		/**
		 * Bounds of the shown period, passed to every reloadData call and handed to the period
		 * picker.
		 */
		private Date 		beginDate, endDate;
		private final int 	ContextMenuEdit = 1, ContextMenuDelete = 2;
	
		GregorianCalendar calendar = new GregorianCalendar();
	
		final int MenuAdd = Menu.FIRST, MenuPeriod = Menu.FIRST+1;
		private final int DialogId_Delete=201;
	
		/**
		 * True means the lists must be loaded on the next onTabSelect; starts true so the first
		 * visit loads data, and onPerform sets it again when a change arrives while the tab is
		 * hidden or editing.
		 */
		private boolean flag_first_open_tab = true;
				
		TextView 	tv_period; 
		Spinner 	sp;
		ExpandableListView lv_expence,lv_income;
		ImageButton b_minus,b_plus; 
		
		String[] spinner_items;
		/**
		 * Mirrors the spinner: 0 shows expenses, 1 shows income; click_add reads it to pick the
		 * flow type.
		 */
		int sp_position;
		
		private int 		periodType;
		
		CategoryLogic 		categoryLogic;
		PlanItemLogic 		planItemLogic;
		TransactionLogic 	transactionLogic;	
		
		ExpenseListAdapter  exAdapter;
		public IncomeListAdapter 	inAdapter;
				
		public ControllerBudget(Context context) 
		{
			super(context);
					
			tv_period = (TextView) _context.findViewById(R.id.label_budget_date_period);
			sp=(Spinner)_context.findViewById(R.id.spinner_budget);			
			
			lv_expence= (ExpandableListView)_context.findViewById(R.id.list_tab_window_budget_expence);
			lv_income= (ExpandableListView)_context.findViewById(R.id.list_tab_window_budget_income);			
			lv_expence.setFocusable(false);
			lv_income.setFocusable(false);			
			lv_expence.setSelector(R.drawable.selector_empty);
			lv_income.setSelector(R.drawable.selector_empty);
			
			b_minus= (ImageButton)_context.findViewById(R.id.button_budget_date_minus);
			b_plus = (ImageButton) _context.findViewById(R.id.button_budget_date_plus);
								
			tv_period.setOnClickListener(this);
			b_minus.setOnClickListener(this);
			b_plus.setOnClickListener(this);
				
			// Item order fixes the meaning of positions: 0 is outcome (the expense list), 1 is
			// income.
			spinner_items=new String[]{context.getString(R.string.OutcomeButtonTitle),context.getString(R.string.IncomeButtonTitle)};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, spinner_items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp.setAdapter(adapter);
			sp_position=0;
							
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View childView,int position, long id)  
				{
					// Ignores a callback for the position already shown, such as the spinner's
					// initial selection of 0.
					if (position != sp_position)
					{
						sp_position = position;
						
						if (sp_position ==0)
						{
							lv_expence.setVisibility(View.VISIBLE);
							lv_income.setVisibility(View.INVISIBLE);
						}
						else
						{
							lv_expence.setVisibility(View.INVISIBLE);
							lv_income.setVisibility(View.VISIBLE);							
						}
					}
				}
				@Override
	    		public void onNothingSelected(AdapterView<?> parentView) 
	    		{
	    			
	    		}
	    		
			});
				
			// Both bounds start at today; the period type switch below widens them to a month
			// range.
			setBeginDate(new Date());
			setEndDate(new Date());
			periodType = Util.PeriodTypeMore; 
			// differs from the initial value so that the period bounds get recalculated
			setPeriodType(Util.PeriodTypeMonth);
			fillTextPeriod();
			
			
			
			categoryLogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
			planItemLogic = (PlanItemLogic)vdata.dbprovider.getLogicForType(PlanItemLogic.class);
			transactionLogic = (TransactionLogic)vdata.dbprovider.getLogicForType(TransactionLogic.class);
					
			// Registers this OnPerformer with the category, transaction and currency logics;
			// onDestroy removes the same three.
			categoryLogic.addTarget(this,0);
			transactionLogic.addTarget(this,0);	
			((CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class)).addTarget(this, 0);
			
			// One header view is inflated and handed to both adapters.
			View header=LayoutInflater.from(context).inflate(R.layout.row_budget_header, null); 
			TextView twtmp=(TextView) header.findViewById(R.id.label_row_budget_header_11); 
			CaptionLayout clayout=(CaptionLayout)twtmp.getParent();  
			clayout.SetParameters(320, 60, 3, 2); 
			
			exAdapter=new ExpenseListAdapter(_context,lv_expence,header,this);
			inAdapter=new IncomeListAdapter(_context,lv_income,header,this);
			
			// Both lists share onCreateContextMenu, which picks the adapter from the spinner
			// position.
			_context.registerForContextMenu(lv_expence);
			_context.registerForContextMenu(lv_income);
		}
		
		@Override
		public void onClick(View v) 
		{
			if (v == b_minus) {minusDate();}
			else if (v == b_plus) {plusDate();}
			else if (v == tv_period) {click_period();}					
		}
	
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			// Never consumes a key, so key handling falls through to the caller.
			return false;
		}
	
		@Override
		public void onTabSelect() 
		{		
			// Loads only on the first selection, or after onPerform deferred a reload; later
			// selections keep the loaded lists.
			if (flag_first_open_tab) 
			{ 
				flag_first_open_tab = false;
				ControllerBudget.FlagReloadAll = true;
				exAdapter.reloadData(beginDate, endDate);
			}
		}
	
		@Override
		public void onTabSelect(Menu menu) 
		{
			// Both listeners return false after doing their work, leaving the menu's default
			// handling in place.
			menu.add(0, MenuPeriod, 0, _context.getString(R.string.PeriodDialogTitle)).setIcon(android.R.drawable.ic_menu_view).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {       
				@Override
		      	public boolean onMenuItemClick(MenuItem item) 
		      	{ 
		      		click_period(); 
		      		return false; 
		      	}
			});
			
			menu.add(0, MenuAdd, 0, _context.getString(R.string.menu_new_budget)).setIcon(android.R.drawable.ic_menu_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {       
				@Override
		      	public boolean onMenuItemClick(MenuItem item) 
		      	{ 
		      		click_add(); 
		      		return false; 
		      	}
			});
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			if (requestCode == DatePeriodPickerView.RequestCode) 
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// The type is applied first, which may recompute bounds from the old dates;
					// the picker's own dates then overwrite them, so the picker's range wins.
					setPeriodType(vdata.getPeriodType());
					setBeginDate(vdata.getBeginDate());
					setEndDate(vdata.getEndDate());
					fillTextPeriod();
					FlagReloadAll = true;
					
					exAdapter.reloadData(beginDate, endDate);
					
				}				
			}
			else if (requestCode ==DialogId_Delete)
			{
				// Result code 0 from the delete dialog is handled as confirmation; any other code
				// leaves the category in place.
				if (resultCode==0)
				{
					// The adapter is picked by spinner position, as in onCreateContextMenu, so the
					// delete hits the category long-pressed in the visible list.
					if (sp.getSelectedItemPosition() ==0)
					{	
						exAdapter.click_delete(exAdapter.getLongClickCategory());
						FlagReloadAll = false;
						exAdapter.reloadData(beginDate, endDate);
					}
					else
					{
						inAdapter.click_delete(inAdapter.getLongClickCategory());
						FlagReloadAll = false;
						inAdapter.reloadData(beginDate, endDate);		
					}
				}
			}
			else if (requestCode==RequestCodePlanItemView)
			{
				// Editing ends on any result, so later data callbacks reload again.
				FlagIsEditing =false;
				if (resultCode == Activity.RESULT_OK)
				{
					onPerform(0);					
				} else
				{
					// click_add clears backupCategory, so a cancelled add reloads through
					// onPerform; a cancelled edit restores the saved sums and redraws both lists
					// without reloading.
					if (backupCategory!=null)
					{
						backupCategory.setFactSum(backupActualSum);
						backupCategory.setPlanSum(backupPlanSum);
						inAdapter.setNoPressed();
						exAdapter.setNoPressed();
						inAdapter.notifyDataSetChanged();
						exAdapter.notifyDataSetChanged();
					}
					else
						onPerform(0);
				}
			}
		}
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
		{
			Category category;
			
			if (sp.getSelectedItemPosition()==0)
				category = exAdapter.getLongClickCategory();
			else
				category = inAdapter.getLongClickCategory();
	
			menu.setHeaderTitle(category.getName());
			menu.add(0, ContextMenuEdit, 0, _context.getString(R.string.EditMenuItem));	
			menu.add(0, ContextMenuDelete, 0, _context.getString(R.string.menu_delete_plan_items));
			
		}
		
		/**
		 * Snapshots a category's actual and plan sums before it is edited, so a cancelled
		 * BudgetItemView can restore them.
		 */
		public void setBackup(Category c)
		{
			backupCategory = c;
			backupActualSum = c.getFactSum();
			backupPlanSum = c.getPlanSum();
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) 
		{
			if (item.getItemId() == ContextMenuEdit) 
			{
			 	if (sp.getSelectedItemPosition()==0)
				{	exAdapter.click_edit(exAdapter.getLongClickCategory()); }
				else
				{	inAdapter.click_edit(inAdapter.getLongClickCategory()); }
				
			}
			else if (item.getItemId() == ContextMenuDelete) 
			{
				// The answer returns through onActivityResult under DialogId_Delete.
				Alert.ShowDialog(_context, _context.getString(R.string.dialog_delete_item), "", new String[] {_context.getString(R.string.YesButtonTitle), _context.getString(R.string.NoButtonTitle)},DialogId_Delete);
			}
			return true;
		}
		

		private void click_period()
		{
			Intent intent = new Intent();
			intent.setClass(_context, DatePeriodPickerView.class);
			// The current period goes to the picker through vdata's static fields; on RESULT_OK
			// onActivityResult reads the chosen values back from the same fields.
			vdata.setBeginDate(beginDate);
			vdata.setEndDate(endDate);
			vdata.setPeriodType(periodType);
			_context.startActivityForResult(intent, DatePeriodPickerView.RequestCode);
		}
		
		private void click_add() {
			FlagIsEditing=true;
			backupCategory = null;
			Intent intent = new Intent();
			intent.setClass(_context, BudgetItemView.class);
			intent.putExtra("editMode",BudgetItemView.ModeAdd);
			// flowType 2 is sent from the expense list, 1 from the income list.
			if (sp_position==0)
				intent.putExtra("flowType", 2);
			else
				intent.putExtra("flowType", 1);
			_context.startActivityForResult(intent, RequestCodePlanItemView);
			
		}		
		private void plusDate()
		{
			// The fields are not reassigned here; Util.plusDate receives the same Date objects
			// held in beginDate and endDate.
			Util.plusDate(periodType,  beginDate,  endDate);
			fillTextPeriod();	
			ControllerBudget.FlagReloadAll = true;
			exAdapter.reloadData(beginDate, endDate);
		}
		private void minusDate() 
		{
			Util.minusDate(periodType,  beginDate,  endDate);
			fillTextPeriod();
			ControllerBudget.FlagReloadAll =  true ;
			exAdapter.reloadData(beginDate, endDate);
		}
		private void setBeginDate(Date day) 	{beginDate = day;}
		private void setEndDate(Date day) 		{endDate = day;}
		/**
		 * Acts only on a real change, e.g. the constructor's switch from PeriodTypeMore to
		 * PeriodTypeMonth; passing the current type leaves the dates untouched.
		 */
		private void setPeriodType(int PeriodType)
		{
			if (periodType != PeriodType)
			{
				periodType = PeriodType;
				Util.setPeriodType(periodType, beginDate, endDate);
				fillTextPeriod();
			}
		}
		
		private void fillTextPeriod()
		{
			// Guards against an unset label.
			if (tv_period!= null)
				tv_period.setText(Util.getStringPeriod(beginDate, endDate, periodType));
		}
		
		/**
		 * Detaches the targets registered in the constructor, so changes made after the main
		 * window is gone no longer reload its lists.
		 */
		@Override
		public void onDestroy()
		{
			categoryLogic.removeTarget(this);
			transactionLogic.removeTarget(this);
			((CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class)).removeTarget(this);
		}
		
		@Override
		public void onPerform(int action) 
		{
			// Reloads at once only when tab index 2 is current and nothing is being edited;
			// otherwise the reload is deferred to the next onTabSelect.
			if ( ( ((TrueWindowTab) _context).th.getCurrentTab()==2) && (!ControllerBudget.FlagIsEditing) ) 
			{				
				FlagReloadAll = true;
				exAdapter.reloadData(beginDate, endDate);
			} 
			else {flag_first_open_tab = true;}
				
		}	
}
