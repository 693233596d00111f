/*
 * Drives the reports tab of the main window, which builds two tree reports: a balance of assets
 * and liabilities, and a plan-versus-fact income and outcome report for a chosen period with an
 * optional class type filter. Each report builds a TreeReport hierarchy and runs calcSum, calcMax
 * and setFathers on the root. It then stores the root in vdata and opens ReportTreeList with a
 * "type" extra of 1 or 2. The period dates, period type and class type live in fields. Button
 * clicks change them, and so do results from the period picker and class type list, which hand
 * values back through vdata rather than the result Intent.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.ReportObjects.TreeReport;
import com.jaltenia.money.activities.Budget.DatePeriodPickerView;
import com.jaltenia.money.activities.Reports.ReportTreeList;
import com.jaltenia.money.activities.guides.ClassType.ClassTypeListView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.SimpleRow;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

public class ControllerReports extends BaseWindowTabController {
	/**
	 * Request code that lets onActivityResult tell a class type selection apart from the period
	 * picker's result.
	 */
	private int RequestCodeClassType = 5;
	/**
	 * Field initializers run after super(context) returns, so _context is already set when these
	 * views are looked up.
	 */
	Button b_gen1 = (Button) _context.findViewById(R.id.button_report_generate1);
	Button b_gen2 = (Button) _context.findViewById(R.id.button_report_generate2);
	ImageButton minusDate2 = (ImageButton) _context.findViewById(R.id.button_report_date_minus2);
	ImageButton plusDate2 = (ImageButton) _context.findViewById(R.id.button_report_date_plus2);
	TextView tv_date2 = (TextView) _context.findViewById(R.id.label_report_date_period2);
	SimpleRow srCT2 = (SimpleRow) _context.findViewById(R.id.rl_report_class_type2);
	CheckBox check2 = (CheckBox) _context.findViewById(R.id.check_report_class_type2);
	/**
	 * The step and picker calls never assign these back, so both fields keep referring to the same
	 * two Date objects until the period picker returns new ones.
	 */
	Date beginDate2, endDate2;
	private int periodType2;
	/**
	 * Holds the class type while the filter checkbox is unchecked, so re-checking it restores the
	 * last choice instead of an empty row.
	 */
	ClassType backupClassType;
	
	public ControllerReports(Context context) {
		super(context);	
		
		b_gen1.setOnClickListener(this);
		b_gen2.setOnClickListener(this);
		minusDate2.setOnClickListener(this);
		plusDate2.setOnClickListener(this);
		srCT2.setOnClickListener(this);
		check2.setOnClickListener(this);
		tv_date2.setOnClickListener(this);
		
		// Two separate Date objects are created so that begin and end are never one shared
		// instance that Util calls would change together.
		setBeginDate2(new Date());
		setEndDate2(new Date());
		// start from a different period type so that setPeriodType2 applies the change
		periodType2 = 3;
		// setPeriodType2 only acts when the type differs, so seeding 3 forces type 2 to call
		// Util.setPeriodType on the fresh dates and fill the period label.
		setPeriodType2(2);
		ClassTypeLogic classTypeLogic = (ClassTypeLogic)vdata.dbprovider.getLogicForType(ClassTypeLogic.class);
		backupClassType = classTypeLogic.getDefaultClassType();
		srCT2.setEmptyText(_context.getString(R.string.ClassTypeName));
		((TextView)srCT2.findViewById(R.id.label_row_simple_name)).setPadding(10, 6, 40, 0);
		// The class type row starts inert and empty, and only clickCheck2 makes it clickable, so
		// the filter can be picked only while the checkbox is checked.
		srCT2.setFocusable(false);
		srCT2.setClickable(false);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by identity against the view fields, and a click from any other view is
		// ignored.
		if (v == check2) 
		{
			clickCheck2();
		}
		else if (v == srCT2) 
		{
			clickSelectClassType2();
		}
		else if (v == b_gen1) 
		{
			clickGenerate1();
		}
		else if (v == b_gen2) 
		{
			clickGenerate2();
		}
		else if (v == minusDate2) 
		{
			clickMinusDate2();
		}
		else if (v == plusDate2) 
		{
			clickPlusDate2();
		}
		else if (v == tv_date2) 
		{
			clickPeriod2();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == RequestCodeClassType) 
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The selected class type is read from vdata's current object, not from the result
				// Intent.
				srCT2.setItem((BaseObject)vdata.getCurrentObject());
			}
		} else if (requestCode == DatePeriodPickerView.RequestCode) 
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The type is set first because setPeriodType2 may recompute the old dates. The
				// picker's dates then overwrite them, and the label is refreshed explicitly
				// because setPeriodType2 skips the refresh when the type is unchanged.
				setPeriodType2(vdata.getPeriodType());
				setBeginDate2(vdata.getBeginDate());
				setEndDate2(vdata.getEndDate());
				fillTextPeriod2();
			}
		}

	}
	

	private void clickCheck2()
	{
		if (check2.isChecked())
		{
			srCT2.setItem(backupClassType);
			srCT2.setFocusable(true);
			srCT2.setClickable(true);
		}
		else 
		{
			// Saves the current row item before clearing it, so unchecking and re-checking keeps
			// the selection the user made.
			backupClassType = (ClassType)srCT2.getItem();
			srCT2.setItem(null);
			srCT2.setFocusable(false);
			srCT2.setClickable(false);
		}
	}

	/**
	 * Builds the balance report synchronously on the calling thread, with no date or class type
	 * filter.
	 */
	private void clickGenerate1()
	{
		AssetsLogic assetsLogic = (AssetsLogic)vdata.dbprovider.getLogicForType(AssetsLogic.class);
		LiabilitiesLogic liabilitiesLogic = (LiabilitiesLogic)vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
		CashFlowLogic cashFlowLogic = (CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		ArrayList<Object> array;
		CashFlow cf;
		Assets as;
		Liabilities li;
		TreeReport tr;
		
		TreeReport trA1 = new TreeReport();
		TreeReport trA2 = new TreeReport();
		TreeReport trA3 = new TreeReport();
		TreeReport trL1 = new TreeReport();
		TreeReport trL2 = new TreeReport();
		TreeReport trL3 = new TreeReport();
		
		trA1.setName(_context.getString(R.string.BalanceCategoryCashFlow));
		trA2.setName(_context.getString(R.string.BalanceCategoryCashFlowAssets));
		trA3.setName(_context.getString(R.string.BalanceCategoryOtherAssets));
		trL1.setName(_context.getString(R.string.BalanceCategoryLiabilities));
		trL2.setName(_context.getString(R.string.BalanceCategoryCreditCard));
		trL3.setName(_context.getString(R.string.BalanceCategoryOtherLiabilities));
		 
		int i;
		// Each item's amount is divided by its currency rate before it is stored, so a sum of 100
		// with rate 2 becomes 50.
		array = (ArrayList)cashFlowLogic.getArrayForBalanceType(0, true);
		for (i = 0; i < array.size(); i++)
		{
			tr = new TreeReport();
			cf = (CashFlow)array.get(i);
			tr.setName(cf.getName());
			tr.setValue(cf.getSum() / cf.getCurrency().getRate());
			trA1.addToArray(tr);
		}
		
		array = (ArrayList)assetsLogic.getArrayForBalanceType(0, true);
		for (i = 0; i < array.size(); i++)
		{
			tr = new TreeReport();
			as = (Assets)array.get(i);
			tr.setName(as.getName());
			tr.setValue(as.getSum() / as.getCurrency().getRate());
			trA2.addToArray(tr);
		}
		
		array = (ArrayList)assetsLogic.getArrayForBalanceType(1, true);
		for (i = 0; i < array.size(); i++)
		{
			tr = new TreeReport();
			as = (Assets)array.get(i);
			tr.setName(as.getName());
			// Quantitative assets report getValue instead of getSum, and both are still divided by
			// the currency rate.
			if (as.getIsQuantitative())
			{
				tr.setValue(as.getValue() / as.getCurrency().getRate());
			} else 
			{
				tr.setValue(as.getSum() / as.getCurrency().getRate());
			}
			trA3.addToArray(tr);
		}

		array = (ArrayList)liabilitiesLogic.getArrayForBalanceType(0, true);
		for (i = 0; i < array.size(); i++)
		{
			tr = new TreeReport();
			li = (Liabilities)array.get(i);
			tr.setName(li.getName());
			tr.setValue(li.getSum() / li.getCurrency().getRate());
			trL1.addToArray(tr);
		}

		array = (ArrayList)liabilitiesLogic.getArrayForBalanceType(1, true);
		for (i = 0; i < array.size(); i++)
		{
			tr = new TreeReport();
			li = (Liabilities)array.get(i);
			tr.setName(li.getName());
			tr.setValue(li.getSum() / li.getCurrency().getRate());
			trL2.addToArray(tr);
		}

		array = (ArrayList)liabilitiesLogic.getArrayForBalanceType(2, true);
		for (i = 0; i < array.size(); i++)
		{
			tr = new TreeReport();
			li = (Liabilities)array.get(i);
			tr.setName(li.getName());
			if (li.getIsQuantitative())
			{
				tr.setValue(li.getValue() / li.getCurrency().getRate());
			} else 
			{
				tr.setValue(li.getSum() / li.getCurrency().getRate());
			}
			trL3.addToArray(tr);
		}
		
		TreeReport trA = new TreeReport();
		TreeReport trL = new TreeReport();
		
		trA.setName(_context.getString(R.string.AssetsCellName));
		trL.setName(_context.getString(R.string.LiabilitiesCellName));

		// Resulting shape: root, then the Assets and Liabilities nodes, then three groups under
		// each, then one leaf per item.
		trA.addToArray(trA1);
		trA.addToArray(trA2);
		trA.addToArray(trA3);
		trL.addToArray(trL1);
		trL.addToArray(trL2);
		trL.addToArray(trL3);

		TreeReport root = new TreeReport();
		
		root.setName(_context.getString(R.string.ReportTypeBalanceName));

		root.addToArray(trA);
		root.addToArray(trL);
		
		// The totals, maximums and parent links are computed only after every node is attached, so
		// they cover the whole tree.
		root.calcSum();
		root.calcMax();
		root.setFathers();
		
		vdata.setReportRoot(root);
		
		Intent intent = new Intent();
		// Type 1 marks the balance report for ReportTreeList.
		intent.putExtra("type", 1);
		intent.setClass(_context, ReportTreeList.class);
		_context.startActivity(intent);		
	}

	private void clickGenerate2() {
		// The wait dialog opens before the worker thread starts, and the posted UI runnable at the
		// end closes it.
		Alert.showStandartWait(_context);
		// the report is built off the UI thread, then shown from the UI thread
		Runnable runnable =
				new Runnable() {
					public void run() {
		
		CategoryLogic clogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);
		ArrayList<Category> array;
		ArrayList<Category> subArray;
		Category cat, subCat;
		TreeReport tr, subTr;
		
		TreeReport root = new TreeReport();
		
		root.setName(_context.getString(R.string.ReportTypePlanFactInOutcomeName));

		TreeReport tr1 = new TreeReport();
		TreeReport tr2 = new TreeReport();
		TreeReport tr3 = new TreeReport();
		TreeReport tr4 = new TreeReport();
		
		tr1.setName(_context.getString(R.string.IncomeCellName) + " (" + _context.getString(R.string.PlanTitle) + ")");
		tr2.setName(_context.getString(R.string.IncomeCellName) + " (" + _context.getString(R.string.FactTitle) + ")");
		tr3.setName(_context.getString(R.string.OutcomeCellName) + " (" + _context.getString(R.string.PlanTitle) + ")");
		tr4.setName(_context.getString(R.string.OutcomeCellName) + " (" + _context.getString(R.string.FactTitle) + ")");

		root.addToArray(tr1);
		root.addToArray(tr2);
		root.addToArray(tr3);
		root.addToArray(tr4);

		// The class type filter applies only when the checkbox is checked and a type is selected.
		// The same test decides the filtered query for outcome and the class type saved to vdata.
		if (check2.isChecked() && srCT2.getItem() != null)
		{
			// Argument 1 loads the categories that feed the two income nodes, and argument 0 later
			// loads those for the two outcome nodes.
			array = clogic.getBudgetArrayForPeriodWithClassType(beginDate2, endDate2, 1, (ClassType)srCT2.getItem());
		}
		else 
		{
			array = clogic.getBudgetArrayForPeriod(beginDate2, endDate2, 1);
		}
		int i, j;				
		// Plan pass: a child node is added only for a subcategory with plan items, already divided
		// by its rate. The category is kept if it has such children or plan items of its own.
		for (i = 0; i < array.size(); i++)
		{
			cat = array.get(i);
			subArray = cat.getSumItems();
			tr = new TreeReport();
			tr.setName(cat.getNameWithDescription());
			// The raw plan sum is divided by the category's rate only when the node has no
			// children, so a plan sum of 300 at rate 3 becomes 100. A node with children keeps the
			// raw value here.
			tr.setValue(cat.getPlanSum());
			for (j = 0; j < subArray.size(); j++)
			{
				subCat = subArray.get(j);
				if (subCat.getPlanItems().size() > 0)
				{
					subTr = new TreeReport();
					subTr.setName(subCat.getNameWithDescription());
					subTr.setValue(subCat.getPlanSum() / subCat.getActualCurrency().getRate());
					tr.addToArray(subTr);
				}
			}
			if (tr.getArray().size() > 0 || cat.getPlanItems().size() > 0)
			{
				tr1.addToArray(tr);
				if (tr.getArray().size() == 0)
					tr.setValue(tr.getValue() / cat.getActualCurrency().getRate());
			}
		}

		// Fact pass over the same income categories builds fresh nodes for the fact branch, using
		// fact items and fact sums instead of plan ones.
		for (i = 0; i < array.size(); i++)
		{
			cat = array.get(i);
			subArray = cat.getSumItems();
			tr = new TreeReport();
			tr.setName(cat.getNameWithDescription());
			tr.setValue(cat.getFactSum());
			for (j = 0; j < subArray.size(); j++)
			{
				subCat = subArray.get(j);
				if (subCat.getFactItems().size() > 0)
				{
					subTr = new TreeReport();
					subTr.setName(subCat.getNameWithDescription());
					subTr.setValue(subCat.getFactSum() / subCat.getActualCurrency().getRate());
					tr.addToArray(subTr);
				}
			}
			if (tr.getArray().size() > 0 || cat.getFactItems().size() > 0)
			{
				tr2.addToArray(tr);
				if (tr.getArray().size() == 0)
					tr.setValue(tr.getValue() / cat.getActualCurrency().getRate());
			}
		}
		
		// Reloads the categories with argument 0 for the outcome branches, under the same filter
		// rule as income.
		if (check2.isChecked() && srCT2.getItem() != null)
		{
			array = clogic.getBudgetArrayForPeriodWithClassType(beginDate2, endDate2, 0, (ClassType)srCT2.getItem());
		}
		else 
		{
			array = clogic.getBudgetArrayForPeriod(beginDate2, endDate2, 0);
		}

		// Same plan logic as the income pass, attached under the outcome plan node.
		for (i = 0; i < array.size(); i++)
		{
			cat = array.get(i);
			subArray = cat.getSumItems();
			tr = new TreeReport();
			tr.setName(cat.getNameWithDescription());
			tr.setValue(cat.getPlanSum());
			for (j = 0; j < subArray.size(); j++)
			{
				subCat = subArray.get(j);
				if (subCat.getPlanItems().size() > 0)
				{
					subTr = new TreeReport();
					subTr.setName(subCat.getNameWithDescription());
					subTr.setValue(subCat.getPlanSum() / subCat.getActualCurrency().getRate());
					tr.addToArray(subTr);
				}
			}
			if (tr.getArray().size() > 0 || cat.getPlanItems().size() > 0)
			{
				tr3.addToArray(tr);
				if (tr.getArray().size() == 0)
				{
					// Logs the value before and after the currency division.
					Util.log("value " + tr.getValue());
					tr.setValue(tr.getValue() / cat.getActualCurrency().getRate());
					Util.log("value " + tr.getValue());
				}
			}
		}
		// Fact pass over the outcome categories, attached under the outcome fact node.
		for (i = 0; i < array.size(); i++)
		{
			cat = array.get(i);
			subArray = cat.getSumItems();
			tr = new TreeReport();
			tr.setName(cat.getNameWithDescription());
			tr.setValue(cat.getFactSum());
			for (j = 0; j < subArray.size(); j++)
			{
				subCat = subArray.get(j);
				if (subCat.getFactItems().size() > 0)
				{
					subTr = new TreeReport();
					subTr.setName(subCat.getNameWithDescription());
					subTr.setValue(subCat.getFactSum() / subCat.getActualCurrency().getRate());
					tr.addToArray(subTr);
				}
			}
			if (tr.getArray().size() > 0 || cat.getFactItems().size() > 0)
			{
				tr4.addToArray(tr);
				if (tr.getArray().size() == 0)
					tr.setValue(tr.getValue() / cat.getActualCurrency().getRate());
			}
		}

		// Totals are computed after all four branches are filled.
		root.calcSum();
		root.calcMax();
		root.setFathers();
		
		vdata.setReportRoot(root);
		
		// The period and class type are stored next to the root for the report screen. A null
		// class type marks an unfiltered report.
		vdata.setReportBeginDate(beginDate2);
		vdata.setReportEndDate(endDate2);
		if (check2.isChecked() && srCT2.getItem() != null)
		{
			vdata.setReportClassType((ClassType)srCT2.getItem());
		} else
		{
			vdata.setReportClassType(null);
		}
		// Starting the activity and closing the dialog are posted to the UI thread because this
		// code runs on the worker thread.
		_context.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				TrueWindowTab.conBudget.onPerform(0);
				Intent intent = new Intent();
				// Type 2 marks the plan-versus-fact report for ReportTreeList.
				intent.putExtra("type", 2);
				intent.setClass(_context, ReportTreeList.class);
				_context.startActivity(intent);
				Alert.closeStandartWait();
			}
		});		
		
					}
				};
				// A plain thread runs the build, and nothing keeps or joins it.
				Thread thread = new Thread(runnable);
				thread.start();
	}
	
	private void clickMinusDate2() {
		// Steps the period back by one periodType2 unit through Util, then redraws the label from
		// the fields.
		Util.minusDate(periodType2, beginDate2, endDate2);
		fillTextPeriod2();
	}

	private void clickPlusDate2() {
		// Steps the period forward by one unit, the counterpart of clickMinusDate2.
		Util.plusDate(periodType2, beginDate2, endDate2);
		fillTextPeriod2();
	}

	private void clickPeriod2() {
		Intent intent = new Intent();
		intent.setClass(_context, DatePeriodPickerView.class);
		// The current period goes to the picker through vdata, and onActivityResult reads the
		// chosen one back from vdata.
		vdata.setBeginDate(beginDate2);
		vdata.setEndDate(endDate2);
		vdata.setPeriodType(periodType2);
		_context.startActivityForResult(intent, DatePeriodPickerView.RequestCode);
	}
	
	private void clickSelectClassType2()
	{
		Intent intent = new Intent();
		intent.setClass(_context, ClassTypeListView.class);
		// "forSelect" opens the class type list in selection mode, and the chosen item comes back
		// through vdata.getCurrentObject.
		intent.putExtra("forSelect", true);
		_context.startActivityForResult(intent, RequestCodeClassType);
	}
	
	private void setBeginDate2(Date date)
	{
		beginDate2 = date;
	}

	private void setEndDate2(Date date)
	{
		endDate2 = date;

	}

	private void setPeriodType2(int type)
	{
		// The guard skips recomputing the dates when the type is unchanged, which is why the
		// constructor seeds a different value first.
		if (periodType2 != type)
		{
			periodType2 = type;
			Util.setPeriodType(type, beginDate2, endDate2);
			fillTextPeriod2();
		}
	}

	private void fillTextPeriod2()
	{
		// The label comes from findViewById and may be null, so the text update is skipped in that
		// case.
		if (tv_date2 != null)
		{
			// Formats the label from the current begin and end dates and period type.
			tv_date2.setText(Util.getStringPeriod(beginDate2, endDate2, periodType2));
		}
	}	

}
