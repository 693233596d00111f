/*
 * Shows one category's budget for a calendar year: it splits the year into periods by the
 * category's plan periodicity, computes the planned and actual sum of each period, and draws them
 * as bars in a Gallery with year totals and averages. Changing the year, returning from the editor
 * or returning from the transaction list reruns setYearPeriodThread on a background thread and
 * then fillYearPeriodData on the UI thread. Picking a bar selects the period used by setSubPeriod,
 * clickEdit and clickTransactions. The category, the edited plan item and the period dates pass to
 * and from other activities through the shared vdata holder. In add mode a category picker opens
 * first, then the editor.
 */
package com.jaltenia.money.activities.Budget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.guides.Category.CategoryListItems;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

public class BudgetItemView extends BaseActivity implements  android.view.View.OnClickListener, OnPerformer{

	/**
	 * Values of the "editMode" extra; a missing extra reads as 0, which is ModeEdit.
	 */
	public static final int ModeEdit = 0; 
	public static final int ModeAdd 	= 1; 
	
	int editMode;
	
	Date beginDate;
	Date endDate;
	
	/**
	 * Largest plan or fact sum among the year's periods; GraphView scales every bar against it.
	 */
	double maxValue;
	
	/**
	 * Year in java.util.Date form (years since 1900), as returned by getYear and passed to
	 * setYear; the plus and minus buttons step it by one.
	 */
	int 			currentYear;
	
	/**
	 * Year summary figures, written by setYearPeriodThread and shown by fillYearPeriodData.
	 */
	double 			budgetAverage;
	double 			budgetTotal;
	double 			actualAverage;
	double 			actualTotal;
	
	TransactionLogic 	 transactionLogic;
	CurrencyLogic    	 currencyLogic;
	
	Category 		category;
	int categoryFlowType;
	
	/**
	 * Plan item returned by the editor; when set, it drives the period split in place of the
	 * category's first plan item.
	 */
	PlanItem 		planItem;
	PlanItem 		currentPlanItem;
	
	Thread 		threadSetYear;
	
	TextView 		tv_budgeted;
	TextView 		tv_actual;
	TextView 		tv_period;
	TextView 		tv_year_period;
    
	TextView 		tv_ba;
	TextView 		tv_bt;
	TextView 		tv_aa;
	TextView 		tv_at;
	
	CategoryLogic 		categoryLogic;
	PlanItemLogic 		planItemLogic;
	
	ImageButton b_plus;
	ImageButton b_minus;
	
	boolean canSave;
	/**
	 * Lets onResume in add mode open the category picker only once; later resumes read the picked
	 * category.
	 */
	boolean flag_first_resume = true;
	
	int flowType;
	int periodicityType;
	
	/**
	 * Per-period plan and fact sums, aligned by index with arrayBeginDate and arrayEndDate; the
	 * four are replaced together on the UI thread so the adapter never sees lists of different
	 * lengths.
	 */
	double[] arrayPlan;
	double[] arrayFact;
	
	ArrayList<Date> arrayBeginDate;
	ArrayList<Date> arrayEndDate;
	
	GalleryAdapter gadapter;
	
	MyImageScaleButton b_transactions;
	
	Gallery gallery;
	
	/**
	 * Option menu item ids, matched in onOptionsItemSelected.
	 */
	int MenuEdit = 1;
	int MenuDelete = 2;
	
	/**
	 * Request codes routed back through onActivityResult; DialogDelete is also the code handed to
	 * Alert.ShowDialog.
	 */
	final int RequestCodeEdit = 5;
	
    final int DialogDelete = 6;
	final int RequestCodeTransactions = 7;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_item_view);
		
		tv_year_period 	= (TextView)findViewById(R.id.label_budget_date_period);
		tv_budgeted 	= (TextView)findViewById(R.id.label_budget_item_view_budgeted);
		tv_actual 		= (TextView)findViewById(R.id.label_budget_item_view_actual);
		tv_period 		= (TextView)findViewById(R.id.label_budget_item_view_in_gallery_period);
		tv_ba 			= (TextView)findViewById(R.id.label_budget_view_sum1);
		tv_bt 			= (TextView)findViewById(R.id.label_budget_view_sum2);
		tv_aa 			= (TextView)findViewById(R.id.label_budget_view_sum3);
		tv_at 			= (TextView)findViewById(R.id.label_budget_view_sum4);
		gallery 		= (Gallery)findViewById(R.id.gallery_budget_view);
		
		b_transactions  = (MyImageScaleButton)findViewById(R.id.button_budget_view_transactions);
		b_plus	= (ImageButton)findViewById(R.id.button_budget_date_plus);
		b_minus	= (ImageButton)findViewById(R.id.button_budget_date_minus);
		
		b_transactions.setDrawables(R.drawable.edit_single, R.drawable.edit_single_press, R.drawable.edit_single_foc);
		
		b_minus.setOnClickListener(this);
		b_plus.setOnClickListener(this);
		
		b_transactions.setOnClickListener(this);
		
		Date now = new Date();
		
		currentYear = now.getYear();
		
		transactionLogic = (TransactionLogic)vdata.dbprovider.getLogicForType(TransactionLogic.class);
		currencyLogic	 = (CurrencyLogic)   vdata.dbprovider.getLogicForType(CurrencyLogic.class);
		categoryLogic	 = (CategoryLogic)   vdata.dbprovider.getLogicForType(CategoryLogic.class);
		planItemLogic    = (PlanItemLogic)	 vdata.dbprovider.getLogicForType(PlanItemLogic.class);
		
		Bundle extras = getIntent().getExtras();
		// Edit mode requires a category already stored in vdata; add mode only knows the flow type
		// until the picker returns.
		editMode = extras.getInt("editMode");
		
		if (editMode == ModeEdit) {
			category = vdata.getCategory();
			if (category == null) {
				finish();
				return;
			}
			categoryFlowType = category.getFlowType();
			PlanItem planItem = category.getFirstPlanItem();
			flowType = category.getFlowType();
			if (planItem != null){
				periodicityType  = planItem.getPeriodicity().getPeriodicityType();
			} else {
				periodicityType = Periodicity.PeriodicityTypePerMonth;
			}
			
			canSave = false;
		} else {
			extras = getIntent().getExtras();
			flowType = extras.getInt("flowType");
			periodicityType = Periodicity.PeriodicityTypePerMonth;
			canSave = false;
		}
		
		// Default year bounds, Jan 1 to Dec 31 of the current year; setYearPeriodThread rebuilds
		// them for currentYear.
		beginDate = new Date();
		endDate = new Date();
		beginDate.setDate(1);
		beginDate.setMonth(0);

		endDate.setMonth(11);

		endDate.setDate(31);
		
		// In edit mode the first year is computed synchronously on the UI thread, before the
		// runnables below exist; setYearPeriod, which needs them, is only reached later from
		// clicks and results.
		if (editMode == ModeEdit)
			load();
		// UI-thread half of a year change: shows the new figures and closes the wait dialog opened
		// by setYearPeriod.
		runnableEndSetYear = new Runnable() {
			@Override
			public void run() {
				
				fillYearPeriodData();
				
				Alert.closeStandartWait();
			}
		};
		
		
		// Background half of a year change. setYearPeriodThread posts its array swap with
		// runOnUiThread before this posts runnableEndSetYear, so the UI queue applies the new
		// arrays before fillYearPeriodData reads them.
		runnableSetYear = new Runnable() {
			
			@Override
			public void run() {
				setYearPeriodThread();
				BudgetItemView.this.runOnUiThread(runnableEndSetYear);	
				
			}
		};
		
		
		TransactionLogic transactionLogic = (TransactionLogic)vdata.dbprovider.getLogicForType(TransactionLogic.class);
		// Registers for onPerform callbacks from the transaction logic; onDestroy removes the
		// registration.
		transactionLogic.addTarget(this, 0);
	}
	
	
	
	/**
	 * Passes 1 for an income category and 0 otherwise, the same flag setYearPeriodThread uses for
	 * getFirstPlanItemForCategory.
	 */
	private void loadFullBudget(){
		if (category.getFlowType() == Category.FlowTypeIn){
			categoryLogic.loadFullBudgetInfo(category, beginDate, endDate, 1);
		} else {
			categoryLogic.loadFullBudgetInfo(category, beginDate, endDate, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		switch (requestCode) {
		case RequestCodeEdit:
            // onActivityResult runs before onResume, so switching to ModeEdit here stops onResume
            // from reopening the editor in add mode.
            if (resultCode == Activity.RESULT_OK) {
            	
            	flag_change = true;
            	
            	planItem = (PlanItem) vdata.getCurrentObject();
            	setYearPeriod();
            	editMode = ModeEdit;
            }else{
            	// Cancelling the first edit in add mode leaves nothing to show, so the screen
            	// closes.
            	if(editMode == ModeAdd){
            		finish();
            		return;
            	}
            	
            }
			break;
			
			
		case DialogDelete:
			// A result code of 0 from the dialog opened in clickDelete removes every plan item of
			// the category and reports RESULT_OK.
			if(resultCode == 0){
				
				if(category.getFlowType() == Category.FlowTypeIn){
					categoryLogic.deleteAllPlanItems(category, true);
				}else{
					categoryLogic.deleteAllPlanItems(category, false);
				}
				setResult(Activity.RESULT_OK);
				finish();
        	}
			break;			
			
			
		// Transactions may have changed, so the year is recomputed whatever the result code.
		case RequestCodeTransactions:
			
        	setYearPeriod();
		break;
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
 
		menu.add(Menu.NONE, MenuDelete, Menu.NONE, getString(R.string.DeleteItemButtonTitle)).setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, MenuEdit, Menu.NONE, getString(R.string.EditButtonTitle)).setIcon(android.R.drawable.ic_menu_edit);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

       if(item.getItemId() == MenuEdit){
    	   clickEdit();
       }else if(item.getItemId() == MenuDelete){
    	   clickDelete();
       }
            // Returning false lets the default menu handling continue after the click.
            return false;
    }
    

	/**
	 * Computes the current year, then selects the period containing today.
	 */
	private void load(){
		setTitle(category.getFullName());
		setYearPeriodThread();
		fillYearPeriodData();
		
		Date d = new Date();
		int i;

		// find the last period that has already begun
		for(i=0; i<arrayBeginDate.size() && d.compareTo(arrayBeginDate.get(i)) >= 0; i++);
		
		// The loop stops one past the last period that started on or before now; stepping back
		// selects that period. With starts Jan 1, Feb 1, Mar 1 and today Feb 15, i stops at 2 and
		// becomes 1. If no period has started, i stays 0.
		if(i>0) i--;
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override			
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				setSubPeriod();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		gadapter = new GalleryAdapter();
		gallery.setAdapter(gadapter);
		
		gallery.setSelection(i);
		// Created after the arrays exist, so getCount returns the full period count when the
		// Gallery first lays out.
		gadapter.reload();
		setSubPeriod();
	}
	 
	@Override
	public void onResume(){
		super.onResume();
		
		if(flag_first_resume && editMode == ModeAdd){
			
			Intent intent = new Intent();
        	
	        intent.setClass(this, CategoryListItems.class);
	        
	        if (flowType == Category.FlowTypeIn)
	        	intent.putExtra("flow type", 1);
	        else
	        	intent.putExtra("flow type", 2);
	        
	        intent.putExtra("for parent", false);
	        intent.putExtra("for result", true);
	        intent.putExtra("whithout item", false);
	        // The picker's answer is read from vdata, so a category left there earlier is cleared.
	        vdata.putCategory(null);

	        startActivityForResult(intent, CategoryListItems.RequestCode);
	        
	        flag_first_resume = false;
	        
		}else if(editMode == ModeAdd){
			
			// Second resume in add mode: the picker has returned, and a null category in vdata
			// means nothing was picked.
			category = vdata.getCategory();
			if (category == null) {
				finish();
			}else{
				categoryFlowType = category.getFlowType();
				PlanItem planItem = category.getFirstPlanItem();
				flowType = category.getFlowType();
				if (planItem != null){
					periodicityType  = planItem.getPeriodicity().getPeriodicityType();
				} else {
					periodicityType = Periodicity.PeriodicityTypePerMonth;
				}
				
				canSave = false;
				
				// load fills the arrays before clickEdit reads the selected period from them.
				load();
				clickEdit();
			}			
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		// Year changes only move currentYear; setYearPeriod recomputes everything from it.
		if(b_minus == v){
			currentYear--;		
			setYearPeriod();
			
		}else if(b_plus == v){
			currentYear++;
			setYearPeriod();
			
		}else if(b_transactions == v){
			clickTransactions();
			
		}
		
	}

	boolean flag_change = false;
	/**
	 * Callback from the transaction logic; any change marks the result as RESULT_OK on back.
	 */
	@Override
	public void onPerform(int id) {
		flag_change = true;
	}
	
	@Override
	public void onDestroy() {
		transactionLogic.removeTarget(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Reports RESULT_OK to the caller only if a plan was saved or a transaction changed while
	    // this screen was open.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	if(flag_change)
	    		setResult(Activity.RESULT_OK);
	    	else
	    		setResult(Activity.RESULT_CANCELED);
	    }
		return super.onKeyDown(keyCode, event);    
	}
	
	Runnable runnableSetYear;
	Runnable runnableEndSetYear;
	
	/**
	 * Shows a wait dialog, then computes on a new thread; runnableEndSetYear closes the dialog on
	 * the UI thread.
	 */
	private void setYearPeriod(){
		
		Alert.showStandartWait(this);
		
		Thread th = new Thread(runnableSetYear);
		
		th.start();
		
	}
	
	/**
	 * Writes the year figures to the labels; once the adapter exists it also redraws the bars and
	 * the selected period's labels.
	 */
	private void fillYearPeriodData(){
		
		String symbol = category.getActualCurrency().getSymbol();
		
		tv_year_period.setText(Util.getStringPeriod(beginDate, endDate, 5));
		
		tv_ba.setText(Util.getStrDouble2Finance(new Double(budgetAverage), symbol));
		tv_bt.setText(Util.getStrDouble2Finance(new Double(budgetTotal), symbol));
		tv_aa.setText(Util.getStrDouble2Finance(new Double(actualAverage), symbol));
		tv_at.setText(Util.getStrDouble2Finance(new Double(actualTotal), symbol));
		
		if(gadapter != null){
			gadapter.notifyDataSetChanged();
			setSubPeriod();
		}
			
	}
	
	
	/**
	 * Runs on a background thread from setYearPeriod, and on the UI thread from load. It writes
	 * the year bounds and totals directly but hands the period arrays over on the UI thread.
	 */
	private void setYearPeriodThread(){
	
		beginDate = new Date();
		endDate = new Date();
		beginDate.setDate(1);
		beginDate.setMonth(0);
		// Day 1 is set before the month so that the month change cannot roll over into the next
		// month.
		endDate.setDate(1);	
		endDate.setMonth(11);	
		endDate.setDate(31);
		
		// Dec 31 exists in every year, so changing the year keeps both bounds exact.
		beginDate.setYear(currentYear);
		endDate.setYear(currentYear);
		
		
		loadFullBudget();
		
		
		final ArrayList<Date> newBeginDate = new ArrayList<Date>();
		final ArrayList<Date> newEndDate = new ArrayList<Date>();

		// Periodicity source: the item from the editor, else the category's first plan item, else
		// a monthly default built below.
		PlanItem planItem = this.planItem;
		
		if(planItem == null){
			CategoryLogic clogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
			
			int isIncome = (category.getFlowType() == Category.FlowTypeIn) ? 1 : 0;
			planItem = clogic.getFirstPlanItemForCategory(category, isIncome);
		} 
		
		if(planItem == null){

			planItem = new PlanItem();
			
			Periodicity per = new Periodicity();
			per.setPeriodicityType(Periodicity.PeriodicityTypePerMonth);
			per.setIsCustom(false);
			planItem.setPeriodicity(per);
			
			planItem.setBeginDate(per.getBeginPeriodDate(new Date(),Periodicity.PeriodicityTypePerMonth));
			planItem.setEndDate(planItem.getEndPeriodDateFor(planItem.getBeginDate()));
		}
		
		// Setting day 1 before month 0 gives Jan 1 whatever today's day is, even after setYear
		// rolls Feb 29 into March in a non-leap year.
		Date currentDate = new Date();
		currentDate.setYear(currentYear);
		currentDate.setDate(1);
		currentDate.setMonth(0);
		
		// Weekly periods begin on a Sunday: getDay is 0 for Sunday, so if Jan 1 is a Wednesday
		// (3), setDate(-2) gives Dec 29 of the previous year.
		if(planItem.getPeriodicity().getPeriodicityType() ==  Periodicity.PeriodicityTypePerWeek)
			currentDate.setDate(1-currentDate.getDay());
		
		newBeginDate.add(currentDate);
		
		currentDate.setHours(23);
		currentDate.setMinutes(59);
		currentDate.setSeconds(59);
		
		// Date.compareTo returns -1 when earlier, so starts are added while the current period
		// ends before Dec 31; the last period starts inside the year and reaches its end.
		while (planItem.getEndPeriodDateFor(currentDate).compareTo(endDate) == -1){
			
			// A custom periodicity spans count base periods: with monthly count 3, two extra steps
			// plus the step below move Jan 1 to Apr 1.
			if (planItem.getPeriodicity().getIsCustom()){
				for(int i=1; i<planItem.getPeriodicity().getCount(); i++){
					currentDate = planItem.getNextBeginPeriodDateFor(currentDate);
				}
			}
			
			currentDate = planItem.getNextBeginPeriodDateFor(currentDate);
			
			newBeginDate.add( (Date)currentDate.clone() );
		}
		
		// End dates are derived from the starts in a separate pass so that both lists stay the
		// same length.
		for(int i=0; i<newBeginDate.size(); i++){
			newEndDate.add(planItem.getEndPeriodDateFor( newBeginDate.get(i) ));
		}

		final double[] newFact = new double[newBeginDate.size()];
		final double[] newPlan = new double[newBeginDate.size()];
		
		// Starts at 0, so negative sums never raise the scale.
		double newMax = 0;
		
		for(int i = 0; i<newBeginDate.size(); i++){
			
			newPlan[i] = category.getPlanSumForPeriod(newBeginDate.get(i), newEndDate.get(i));
			newFact[i] = category.getFactSumForPeriod(newBeginDate.get(i), newEndDate.get(i));
			
			if(newPlan[i] > newMax){
				newMax = newPlan[i];
			}
			if(newFact[i] > newMax){
				newMax = newFact[i];
			}
		}
		
		actualTotal = 0;
		actualAverage = 0;
		budgetTotal = 0;
		budgetAverage = 0;
		
		for(int i=0; i<newPlan.length; i++){
			budgetTotal += newPlan[i];
			actualTotal += newFact[i];
		}

		// The list always holds at least the first start, so the lengths are never zero. Twelve
		// monthly periods totalling 1200 give an average of 100.
		budgetAverage = budgetTotal/newPlan.length;
		actualAverage = actualTotal/newFact.length;
		
		// The new periods are handed to the fields on the UI thread, where they are read;
		// runOnUiThread runs at once when already there, as in load().
		final double newMaxValue = newMax;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				arrayBeginDate = newBeginDate;
				arrayEndDate = newEndDate;
				arrayPlan = newPlan;
				arrayFact = newFact;
				maxValue = newMaxValue;
				if(gadapter != null)
					gadapter.notifyDataSetChanged();
			}
		});
		
	}
	
	
	private void setSubPeriod(){
		
		int i = gallery.getSelectedItemPosition();
		
		// The period labels are only updated when the Gallery position exists in all four lists.
		if(i < arrayBeginDate.size() && i < arrayEndDate.size() && i < arrayPlan.length && i < arrayFact.length){
		
			tv_period.setText(Util.getStringPeriod(arrayBeginDate.get(i), arrayEndDate.get(i), periodicityType));
			
			String symbol = category.getActualCurrency().getSymbol();
			
			tv_budgeted.setText(getString(R.string.PlanTitle)+": "+Util.getStrDouble2Finance(new Double(arrayPlan[i]), symbol));
			tv_actual.setText(getString(R.string.FactTitle)+": "+Util.getStrDouble2Finance(new Double(arrayFact[i]), symbol));
			
		}
	}
	
	private void clickDelete(){
		
		Alert.ShowDialog(this, getString(R.string.dialog_delete_item), "", 
				new String[]{
					getString(R.string.YesButtonTitle),
					getString(R.string.NoButtonTitle)},
			    DialogDelete);
	}
	
	/**
	 * Hands the selected period's dates and the category to the transaction list through vdata.
	 */
	private void clickTransactions(){
		
		Intent intent = new Intent();
    	
        intent.setClass(this, BudgetTransactionList.class);
        intent.putExtra("title", getTitle().toString());
        
        int i = gallery.getSelectedItemPosition();
        
        vdata.setBeginDate(arrayBeginDate.get(i));
        vdata.setEndDate(arrayEndDate.get(i));
        
        vdata.putCategory(category);
        
        startActivityForResult(intent, RequestCodeTransactions);
	}
	
	/**
	 * Builds a new plan item for the selected period and opens the editor on it through vdata.
	 */
	private void clickEdit(){
		
		PlanItem partentPlanItem = category.getFirstPlanItem();
		
		planItem = new PlanItem();
		
		int i = gallery.getSelectedItemPosition();
		
		// Periodicity, class type, payee and currency are copied from the category's first plan
		// item; without one the item gets no periodicity and the default currency and class type.
		if (partentPlanItem != null){
			Periodicity per = new Periodicity();
			per.setPeriodicityType(partentPlanItem.getPeriodicity().getPeriodicityType());
			per.setIsCustom(partentPlanItem.getPeriodicity().getIsCustomInt());
			per.setCount(partentPlanItem.getPeriodicity().getCount());
			planItem.setPeriodicity(per);
			planItem.setClassType(partentPlanItem.getClassType());
			planItem.setPayee(partentPlanItem.getPayee());
			planItem.setCurrency(partentPlanItem.getCurrency());
			
		}else {
			
			Periodicity per = new Periodicity();
			per.setPeriodicityType(Periodicity.PeriodicityTypeNever);
			per.setIsCustom(false);
			planItem.setPeriodicity(per);
			planItem.setCurrency(vdata.dbprovider.getDefaultCurrency());
			planItem.setClassType(vdata.dbprovider.getDefaultClassType());
		}

		// The amount is prefilled with the period's plan sum, or with its actual sum when nothing
		// positive is planned.
		if (arrayPlan[i] > 0){
			planItem.setSum(arrayPlan[i]);
		} else {
			planItem.setSum(arrayFact[i]);
		}
		
		planItem.setIsIncome((category.getFlowType() == Category.FlowTypeIn));
		planItem.setParent(category.getPrimaryKey());
		planItem.setBeginDate(arrayBeginDate.get(i));
		planItem.setEndDate(arrayEndDate.get(i));
		
		Intent intent = new Intent();
    	
        intent.setClass(this, BudgetItemEditView.class);
        intent.putExtra("title", getTitle().toString());
        
        vdata.putCurrentObject(planItem);
        vdata.putCategory(category);
        
        startActivityForResult(intent, RequestCodeEdit);
		
	}
	
	
	
	

	/**
	 * One Gallery cell: a filled bar for the plan sum, horizontal lines every 5 pixels for the
	 * actual sum, and a base line below both, all scaled against maxValue.
	 */
	private class GraphView extends TextView{

		private Paint mPaintPlan = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint mPaintFact = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint mPaintTire = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int index;
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			float v;
			int value;
			
			// Index -1 means no period assigned yet; an index past the arrays can come from a
			// reused view after the year had fewer periods.
			if(index == -1 || index >= arrayPlan.length)
				return;
			
			int w = getWidth()/2;
			
			// Bars use the height minus 7 pixels, keeping room for the offset and base line below.
			int h = getHeight()-7;

			// Avoids division by zero when every sum is 0; all bars then have height 0 and nothing
			// is drawn.
			if(maxValue == 0)
				maxValue = 1;

			// Bar height in pixels: with a cell height of 122 (h = 115), plan 500 and maxValue
			// 1000, v is 57.5 and value 57. A nonzero fraction below 1 is raised to 1 so that
			// small sums still show.
			v = (float) ((((double)(h))*arrayPlan[index])/maxValue);
			value = (int)v;
			
			if( v>0 && v < 1)
				value = 1;
			
			// Bars are drawn down to the same bottom edge, 4 pixels below the scaled height.
			h += 4;
			
			if(value > 0)
				canvas.drawRect(1, h-value, 2*w-1, h+1, mPaintPlan);

			h -= 4;

			v = (float) ((((double)(h))*arrayFact[index])/maxValue);
			value = (int)v;
			
			if( v>0 && v < 1)
				value = 1;
			
			h += 4;
			
			// Hatch lines from the top of the fact bar down, plus one line at its bottom so that
			// even a 1-pixel bar is visible.
			if(value > 0){
				for(int i = h-value+1; i<=h; i+=5){
					canvas.drawLine(1, i, 2*w-1, i, mPaintFact);
				}
				canvas.drawLine(1, h, 2*w-1, h, mPaintFact);
			}
			
			canvas.drawLine(2, h+2, 2*w-2, h+2, mPaintTire);
			
		}

		public GraphView(Context context) {
			super(context);
			init(context);
		}

		public GraphView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public GraphView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		/**
		 * Fixed 60 by 122 cell with colours from resources; the fact paint only strokes, matching
		 * its line drawing.
		 */
		private void init(Context context) {
			index = -1;
			
			setWidth(60);
			setHeight(122);
			
			Resources res = context.getResources();
			
			setBackgroundColor(res.getColor(R.color.budget_report_fon));
			
			
			mPaintPlan.setColor(res.getColor(R.color.budget_report_budgeted));
			mPaintPlan.setStyle(Paint.Style.FILL);
			mPaintPlan.setStrokeWidth(1);			
			
			mPaintFact.setColor(res.getColor(R.color.budget_report_actual));
			mPaintFact.setStyle(Paint.Style.STROKE);
			mPaintFact.setStrokeWidth(2);
			
			mPaintTire.setColor(res.getColor(R.color.budget_report_tire));
			mPaintTire.setStrokeWidth(1);
		}
		
		/**
		 * Binds the cell to a period index and forces a redraw with that period's values.
		 */
		public void setIndex(int i){
			index = i;
			invalidate();
		}
	}
		
	/**
	 * Gallery adapter with one cell per period; items carry no data of their own, and each cell
	 * reads the shared arrays by position.
	 */
	private class GalleryAdapter extends BaseAdapter{

		public GalleryAdapter(){
			reload();
		}
		
		public void reload(){
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// Zero until the first period arrays exist.
			return arrayFact == null ? 0 : arrayFact.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View convertview, ViewGroup gv) {
			
			GraphView grv;
			// Recycled cells are always GraphView instances from this adapter, so the cast holds;
			// only the index changes.
			if(convertview == null){
				grv = new GraphView(BudgetItemView.this);
			}else{
				grv = (GraphView)convertview;
			}
			grv.setIndex(index);
			return grv;
		}
		
	}
	
	
}
