/*
 * Fills an expandable list with budget categories for a period, topped by a header row of plan and
 * fact totals. Group 0 is always the shared header view, group i shows array[i-1], and its
 * children are that category's sum items. reloadData fetches the categories on a worker thread,
 * then swaps the array and runs runnableNotify on the UI thread, which recomputes the totals and
 * redraws. Click listeners record the pressed row and open the editor only for categories without
 * sum items; a long click stores its category in longClickCategory for the caller to read.
 */
package com.jaltenia.money.activities.Budget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.ControllerBudget;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.BudgetRowInList;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

/**
 * ExpenseListAdapter.java This version for BaseExpandableList.
 */
public class ExpenseListAdapter extends BaseExpandableListAdapter {

	Context context;
	ArrayList<Category> array;
	ExpandableListView lv;
	int selected_index;
	int pressed_child_index;
	int pressed_group_index;
	int[] indGroup;
	/**
	 * Makes getGroupCount report 0, header included, until the first runnableNotify clears it.
	 */
	boolean returnZero = true;
	/**
	 * These five fields hold the normal, focused and pressed row background colors and the
	 * over-plan and within-plan amount colors, read once in the constructor.
	 */
	int cn;
	int cf;
	int cp;
	int cred;
	int cgreen;
	private View v_header;
	private TextView incomePlanView;
	private TextView expensePlanView;
	private TextView balancePlanView;
	private TextView incomeFactView;
	private TextView expenseFactView;
	private TextView balanceFactView;
	CategoryLogic clogic;
	Date bDate;
	Date eDate;
	ControllerBudget controllerBudget;
	final int DialogDelete = 1;
	private Category longClickCategory;

	public ExpenseListAdapter(Context ctx, ExpandableListView lv, View header,
			ControllerBudget cb) {

		this.controllerBudget = cb;
		this.context = ctx;

		this.v_header = header;
		this.incomePlanView = (TextView) v_header
				.findViewById(R.id.label_row_budget_header_21);
		this.expensePlanView = (TextView) v_header
				.findViewById(R.id.label_row_budget_header_22);
		this.balancePlanView = (TextView) v_header
				.findViewById(R.id.label_row_budget_header_23);
		this.incomeFactView = (TextView) v_header
				.findViewById(R.id.label_row_budget_header_31);
		this.expenseFactView = (TextView) v_header
				.findViewById(R.id.label_row_budget_header_32);
		this.balanceFactView = (TextView) v_header
				.findViewById(R.id.label_row_budget_header_33);

		this.lv = lv;
		selected_index = -1;
		pressed_child_index = -1;
		pressed_group_index = -1;
		// The adapter attaches itself here; with returnZero still true the list starts empty. The
		// group indicator is removed because rows draw their own expanded or collapsed state.
		lv.setAdapter(this);
		lv.setGroupIndicator(null);

		clogic = (CategoryLogic) vdata.dbprovider
				.getLogicForType(CategoryLogic.class);

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Flat position 0 is the header, which is not a BudgetRowInList, so it is consumed
				// before the cast. Categories with sum items also consume the long click; for
				// those without, false lets the list go on to its context menu handling, with
				// longClickCategory already set.
				if (position == 0)
					return true;
				BudgetRowInList bril = (BudgetRowInList) v;
				longClickCategory = (Category) bril.getItem();
				if (longClickCategory.getSumItems().size() > 0 ) {
					return true;
				} else {
					ExpenseListAdapter.this.notifyDataSetChanged();
					return false;
				}
			}
			
		});
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group 0 is the header and is ignored. For other groups the list is redrawn to
				// show the pressed child, and the editor opens only when the row's item has no sum
				// items. Returning false keeps the list's default handling.
				pressed_child_index = childPosition;
				pressed_group_index = groupPosition;
				if (pressed_group_index != 0) {
					ExpenseListAdapter.this.notifyDataSetChanged();
					BudgetRowInList bril = (BudgetRowInList) v;
					Category category = (Category) bril.getItem();
					if (category.getSumItems().size() == 0) {
						click_edit(category);
					}
				}
				return false;
			}

		});

		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A child index of -1 marks the group row itself as pressed for getGroupView.
				// Returning false leaves expanding and collapsing to the list.
				pressed_child_index = -1;
				pressed_group_index = groupPosition;
				if (pressed_group_index != 0) {
					ExpenseListAdapter.this.notifyDataSetChanged();
					BudgetRowInList bril = (BudgetRowInList) v;
					Category category = (Category) bril.getItem();
					if (category.getSumItems().size() == 0) {
						click_edit(category);
					}
				}
				return false;
			}

		});

		Resources res = ctx.getResources();

		cn = res.getColor(R.color.cell_normal);
		cf = res.getColor(R.color.cell_focused);
		cp = res.getColor(R.color.cell_pressed);

		cred = res.getColor(R.color.transaction_outcome);
		cgreen = res.getColor(R.color.transaction_income);

	}

	public void setSelectedIndex(int value) {
		selected_index = value;
	}

	public void click_edit(Category category) {
		// The category is backed up in the controller and the static editing flag raised before
		// the editor starts. The context is cast to Activity, so the adapter must be built with
		// one; the result returns there under RequestCodePlanItemView.
		this.controllerBudget.setBackup(category);
		ControllerBudget.FlagIsEditing = true;
		Intent intent = new Intent();
		intent.setClass(context, BudgetItemView.class);
		intent.putExtra("editMode", BudgetItemView.ModeEdit);
		vdata.putCategory(category);
		((Activity) context).startActivityForResult(intent, ControllerBudget.RequestCodePlanItemView);
	}

	public void click_delete(Category category) {
		CategoryLogic catLogic = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);
		catLogic.deleteAllPlanItems(category, false);
	}

	public void setNoPressed() {
		pressed_child_index = -1;
		pressed_group_index = -1;
	}

	public Category getLongClickCategory() {
		return longClickCategory;
	}

	public void setLongClickCategory(Category longClickCategory) {
		this.longClickCategory = longClickCategory;
	}

	public void reloadData(Date beginDate, Date endDate) {
		// The wait dialog is shown first; the dates are kept in fields because the worker Runnable
		// reads them from there.
		Alert.showStandartWait(context);
		bDate = beginDate;
		eDate = endDate;
		Thread thread = new Thread(runnableReloadData);
		thread.start();
	}

	Runnable runnableReloadData = new Runnable() {
		@Override
		public void run() {
			final ArrayList<Category> array_tmp = clogic.getBudgetArrayForPeriod(
					bDate, eDate, 0);
			// array is replaced on the UI thread, right before the notify runnable runs.
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					array = array_tmp;
					runnableNotify.run();
				}
			});

			// With FlagReloadAll set, the controller's inAdapter is also reloaded, still on this
			// worker thread, after the UI update has been posted; runnableNotify then leaves the
			// wait dialog open.
			if (ControllerBudget.FlagReloadAll) {
				if (controllerBudget.inAdapter != null)
					controllerBudget.inAdapter.reloadDataInCurrentThread(bDate,
							eDate);

			}
		}
	};

	Runnable runnableNotify = new Runnable() {
		@Override
		public void run() {
			returnZero = false;
			indGroup = null;
			double expense_fact = 0;
			double expense_plan = 0;
			double dr = 1;

			// sums are converted by each category's currency rate
			for (int i = 0; i < array.size(); i++) {
				// Example: a category with fact sum 300 in a currency of rate 3 adds 100 to
				// expense_fact. Totals are labelled with the default currency symbol.
				dr = array.get(i).getActualCurrency().getRate();
				expense_fact += (array.get(i).getFactSum() / dr);
				expense_plan += (array.get(i).getPlanSum() / dr);
			}

			String sign = vdata.dbprovider.getDefaultCurrency().getSymbol();

			expensePlanView.setText(Util.getStrDouble2Finance(expense_plan,
					sign));
			expenseFactView.setText(Util.getStrDouble2Finance(expense_fact,
					sign));
			// Raw totals are stored as Double tags, the same form in which the income tags are
			// read below.
			expensePlanView.setTag(expense_plan);
			expenseFactView.setTag(expense_fact);

			// Fact expense above plan shows red; otherwise, equal included, green.
			if (expense_fact > expense_plan) {
				expenseFactView.setTextColor(cred);
			} else {
				expenseFactView.setTextColor(cgreen);
			}

			// The balances need the income tags, which this class never sets; until they exist
			// both balance labels keep their old text. Example: income fact 500 and expense fact
			// 650 give a fact balance of -150, shown red, while 0 or more is green. The plan
			// balance is not colored.
			if (incomePlanView.getTag() != null) {
				double income_plan = (Double) incomePlanView.getTag();
				double income_fact = (Double) incomeFactView.getTag();
				double d = income_plan - expense_plan;
				balancePlanView.setText(Util.getStrDouble2Finance(d, sign));
				d = income_fact - expense_fact;
				balanceFactView.setText(Util.getStrDouble2Finance(d, sign));
				if (d >= 0) {
					balanceFactView.setTextColor(cgreen);
				} else {
					balanceFactView.setTextColor(cred);
				}
			}

		    // Clears the pressed row before redrawing. The wait dialog is closed here only when no
		    // full reload is running; otherwise it stays open.
		    setNoPressed();
			notifyDataSetChanged();
			if (!ControllerBudget.FlagReloadAll) {
				Alert.closeStandartWait();
			}
		}
	};

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		BudgetRowInList budgetRowInList;
		// A recycled view is reused only if it carries the "tag" marker that rows made here get;
		// any other view is replaced by a new row.
		if ((view == null) || (view.getTag() == null)) {
			budgetRowInList = new BudgetRowInList(context);
			budgetRowInList.setTag("tag");
			budgetRowInList.setBackgroundResource(R.drawable.row_selector);
		} else {
			budgetRowInList = (BudgetRowInList) view;
		}
		// Group positions are offset by one for the header. If either index is out of range the
		// row is returned without a new item. The row shows pressed only when both stored indices
		// match.
		if ((groupPosition <= array.size())
				&& (childPosition < array.get(groupPosition - 1).getSumItems()
						.size())) {
			budgetRowInList.setItem((BaseObject) array.get(groupPosition - 1).getSumItems()
					.get(childPosition));
			if ((pressed_group_index == groupPosition)
					&& (pressed_child_index == childPosition)) {
				budgetRowInList.setStateInList(BaseRow.StateInListPressed);
			} else {
				budgetRowInList.setStateInList(BaseRow.StateInListNormal);
			}

			budgetRowInList.setBackgroundColors(cn, cf, cp);
		}
		return budgetRowInList;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			// Group 0 has no children; any exception, such as a call while array is still null,
			// yields 0.
			return (groupPosition == 0) ? 0 : array.get(groupPosition - 1).getSumItems().size();
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {

		// Example: before the first load there are 0 groups; afterwards a null array gives 1
		// (header only) and 5 categories give 6.
		if (returnZero)
			return 0;

		if (array == null)
			return 1;
		else
			return array.size() + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		View v;

		// Position 0 always returns the one header view, ignoring the recycled view. Positions
		// past the end of array get a blank row.
		if (groupPosition == 0)
			v = v_header;
		else {
			BudgetRowInList budgetRowInList;
			if ((view == null) || (view.getTag() == null)) {
				budgetRowInList = new BudgetRowInList(context);
				budgetRowInList.setTag("tag");
				budgetRowInList.setBackgroundResource(R.drawable.row_selector);
			} else {
				budgetRowInList = (BudgetRowInList) view;
			}
			if (groupPosition > array.size())
				v = budgetRowInList;
			else {
				budgetRowInList.setItem(ExpenseListAdapter.this.array
						.get(groupPosition - 1));
				
				// The row mirrors the list's expanded state. Only a group without sum items is
				// drawn pressed, matching the groups that open the editor on click.
				if ( lv.isGroupExpanded( groupPosition ) )
					budgetRowInList.setExpend();
				else
					budgetRowInList.setCollaps();
				Category category = (Category) budgetRowInList.getItem();
				if (((pressed_child_index == -1)
						&& (pressed_group_index == groupPosition)) && (category.getSumItems().size() == 0)) {
					budgetRowInList
							.setStateInList(BaseRow.StateInListPressed);
				} else {
					budgetRowInList
							.setStateInList(BaseRow.StateInListNormal);
				}
				budgetRowInList.setBackgroundColors(cn, cf, cp);
				v = budgetRowInList;
			}
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
