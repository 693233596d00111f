/*
 * Shows a period's income categories in an expandable list. Group 0 is a fixed header of totals,
 * and groups 1..n are categories, each of which expands into its sum items. reloadData fetches the
 * categories on a background thread, then on the UI thread swaps in the list and runs
 * runnableNotify, which recomputes the header totals, clears the pressed row and refreshes the
 * list. The click listeners remember the pressed group and child so the view getters can draw that
 * row as pressed, and they open the editor for a category with no sum items. The list stays empty
 * until the first load finishes, because returnZero starts true.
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

public class IncomeListAdapter extends BaseExpandableListAdapter {
	
	private View v_header;
	
	private TextView v21;
	private TextView v22;
	private TextView v23;
	
	private TextView v31;
	private TextView v32;
	private TextView v33;
	
	ArrayList<Category> array;
	Date bDate;
	Date eDate;
	int[] indGroup;

	/**
	 * While this is true the adapter reports no groups, not even the header; runnableNotify clears
	 * it after the first load.
	 */
	boolean returnZero = true;
	ControllerBudget controllerBudget;
	Context context;
	ExpandableListView lv;
	int selected_index;
	/**
	 * Index of the pressed child, or -1 when a group row or nothing is pressed; together with
	 * pressed_group_index it picks the row drawn in the pressed state.
	 */
	int pressed_child_index;
	int pressed_group_index;
	CategoryLogic clogic;
	private Category longClickCategory;
	
	/**
	 * Row background colors for the normal, focused and pressed states, read from resources in the
	 * constructor and passed to every bound row.
	 */
	int cn;
	int cf;
	int cp;
	/**
	 * Text colors for header totals: red for a fact total below plan or a negative balance, green
	 * otherwise.
	 */
	int cred;
	int cgreen;
	
	public void click_delete(Category category) {
		((CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class)).deleteAllPlanItems(category, true);
	}

	/**
	 * The category is passed through vdata rather than the intent, after a backup is stored and
	 * the static editing flag is set. The result returns to the hosting activity under
	 * RequestCodePlanItemView, so context must be an Activity or the cast fails.
	 */
	public void click_edit(Category category) {
		controllerBudget.setBackup(category);
		ControllerBudget.FlagIsEditing = true;
		Intent intent = new Intent();
		intent.setClass(context, BudgetItemView.class);
		intent.putExtra("editMode", BudgetItemView.ModeEdit);
		vdata.putCategory(category);
		((Activity)context).startActivityForResult(intent, ControllerBudget.RequestCodePlanItemView);
	}

	/**
	 * Holds the category of the last long-pressed category row; a long press on the header leaves
	 * the previous value in place.
	 */
	public Category getLongClickCategory() {
		return longClickCategory;
	}

	public void setNoPressed() {
		pressed_child_index = -1;
		pressed_group_index = -1;
	}
	
	public IncomeListAdapter(Context context, ExpandableListView lv, View header, ControllerBudget cb) {
		super();
		controllerBudget = cb;
		this.context = context;
		v_header = header;
		
		// The ..2x labels hold plan figures and the ..3x labels hold fact figures. Column 1 is
		// written by runnableNotify, column 2 is only read back through its Double tag, and column
		// 3 gets the difference between the two.
		v21 = (TextView) v_header.findViewById(R.id.label_row_budget_header_21);
		v22 = (TextView) v_header.findViewById(R.id.label_row_budget_header_22);
		v23 = (TextView) v_header.findViewById(R.id.label_row_budget_header_23);

		v31 = (TextView) v_header.findViewById(R.id.label_row_budget_header_31);
		v32 = (TextView) v_header.findViewById(R.id.label_row_budget_header_32);
		v33 = (TextView) v_header.findViewById(R.id.label_row_budget_header_33);
		
		this.lv = lv;
		selected_index = -1;
		pressed_child_index = -1;
		pressed_group_index = -1;
		// Removes the default expand arrow; rows show their own state through setExpend and
		// setCollaps.
		lv.setGroupIndicator(null);
		lv.setAdapter(this);
		clogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,	int position, long arg3) {
				boolean res = false;
				// A long press on the header is always consumed. On a category row it is consumed
				// only when the category has sum items: a category with 2 items returns true,
				// while an empty one returns false.
				if (position == 0) {
					res = true;
				} else {
					BudgetRowInList bril = (BudgetRowInList) v;
					longClickCategory = (Category) bril.getItem();
					res = longClickCategory.getSumItems().size() > 0;
				}
				return res;
			}
		});
		
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,	long id) {
				// Records the pressed child so getChildView draws it as pressed after the refresh;
				// returning false leaves the list's own click handling in place.
				pressed_child_index = childPosition;
				pressed_group_index = groupPosition;
				if (pressed_group_index != 0){
					notifyDataSetChanged();
				    // check for trivial state
					BudgetRowInList bril = (BudgetRowInList) v;
					Category category = (Category) bril.getItem();
					boolean res = category.getSumItems().size() == 0;
					if (res) {
						click_edit(category);
					}
				}

				return false;
			}
		});
		
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Resetting the child index marks a whole group as pressed. Returning false lets
				// the list expand or collapse the group as usual.
				pressed_child_index = -1;
				pressed_group_index = groupPosition;
				if (pressed_group_index != 0){
					notifyDataSetChanged();
				    // check for trivial state
					BudgetRowInList bril = (BudgetRowInList) v;
					Category category = (Category) bril.getItem();
					boolean res = category.getSumItems().size() == 0;
					if (res) {
						click_edit(category);
					}
				}
				return false;
			}
		});
		
		runnableNotify = new Runnable() {
			
			@Override
			public void run() {
				// Must run on the UI thread after array is set, since it reads array, writes views
				// and calls notifyDataSetChanged.
				returnZero = false;
				indGroup = null;
				double commonIncomeFact = 0;
				double commonIncomePlan = 0;
				for (int i = 0; i < array.size(); i ++) {
					// Each category's sum is divided by its currency's rate before it is added: a
					// fact sum of 900 at rate 90 adds 10. The totals are labelled with the default
					// currency's symbol.
					commonIncomeFact = commonIncomeFact + array.get(i).getFactSum() / array.get(i).getActualCurrency().getRate();
					commonIncomePlan = commonIncomePlan + array.get(i).getPlanSum() / array.get(i).getActualCurrency().getRate();
				}
				String symbol = vdata.dbprovider.getDefaultCurrency().getSymbol();
				v21.setText(Util.getStrDouble2Finance(commonIncomePlan, symbol));
				v31.setText(Util.getStrDouble2Finance(commonIncomeFact, symbol));
				// The totals are kept as Double tags so the balance code can read them back as
				// numbers instead of parsing the formatted text.
				v21.setTag(commonIncomePlan);
				v31.setTag(commonIncomeFact);
				// For example, a fact total of 800 against a plan of 1000 is shown in red, while
				// an equal or higher fact total is shown in green.
				if (commonIncomeFact < commonIncomePlan) {
					v31.setTextColor(cred);
				} else {
					v31.setTextColor(cgreen);
				}
		    	// The balance row is filled only once v22 has a Double tag, and v32 is then
		    	// expected to have one as well. Each balance is the income total minus the tagged
		    	// figure in the same row.
		    	if (v22.getTag() != null) {
		    		double commonExpencePlan = (Double) v22.getTag();
		    		double commonExpenceFact = (Double) v32.getTag();
		    		double commonErr = commonIncomePlan - commonExpencePlan;
		    		v23.setText(Util.getStrDouble2Finance(commonErr, symbol));
		    		commonErr = commonIncomeFact - commonExpenceFact;
		    		v33.setText(Util.getStrDouble2Finance(commonErr, symbol));
		    		if (commonErr >= 0) {
		    			v33.setTextColor(cgreen);
		    		} else {
		    			v33.setTextColor(cred);
		    		}
		    	}
		    	setNoPressed();
		    	notifyDataSetChanged();
		    	Alert.closeStandartWait();
			
			}
		};
		
		// Runs on a background thread; the data is loaded there, and array is replaced on the UI
		// thread just before runnableNotify reads it.
		runnableReloadData = new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<Category> loaded = clogic.getBudgetArrayForPeriod(bDate, eDate, 1);
				((Activity)IncomeListAdapter.this.context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						array = loaded;
						runnableNotify.run();
					}
				});
			}
		};
		
		Resources res = context.getResources();
		cn = res.getColor(R.color.cell_normal);
        cf = res.getColor(R.color.cell_focused);
        cp = res.getColor(R.color.cell_pressed);
        
        cred = res.getColor(R.color.transaction_outcome);
        cgreen = res.getColor(R.color.transaction_income);

	}
	
	/**
	 * Each call starts its own thread, and whichever thread finishes last sets array.
	 */
	public void reloadData(Date beginDate, Date endDate) {
		Alert.showStandartWait(context);	
		bDate = beginDate;
		eDate = endDate;
		Thread thd = new Thread(runnableReloadData);
		thd.start();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v,	ViewGroup parent) {
		BudgetRowInList bril;
		// Only rows created by this adapter carry a tag, so a convert view without one is not
		// reused as a row.
		if ((v != null) && (v.getTag() != null)) {
			bril = (BudgetRowInList) v;
		} else {
			bril = new BudgetRowInList(context);
			bril.setTag("tag");
			bril.setBackgroundResource(R.drawable.row_selector);
		}
		// Groups are shifted by one for the header, so group g maps to array[g - 1]; a position
		// past the list leaves the row unbound.
		if (groupPosition <= array.size()) {
			if (childPosition < array.get(groupPosition - 1).getSumItems().size()) {
				bril.setItem((BaseObject) array.get(groupPosition - 1).getSumItems().get(childPosition));
				if ((pressed_group_index == groupPosition) && (pressed_child_index == childPosition)) {
					bril.setStateInList(BaseRow.StateInListPressed);
				} else {
					bril.setStateInList(BaseRow.StateInListNormal);
				}
				bril.setBackgroundColors(cn, cf, cp);
			}
		}
		return bril;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			// The header has no children, and any failure, such as array still being null, counts
			// as zero children.
			return groupPosition == 0 ? 0 : array.get(groupPosition - 1).getSumItems().size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// With 3 categories loaded this returns 4, the header plus one group per category; with
		// array null it returns only the header.
		int res =0;
		if(returnZero) {
			res = 0;
		} else {
	    	if (array == null) {
	    		res = 1;
	    	}else {
	    		res = array.size() + 1;	
	    	}
		}
		return res;
		
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		View v_exp;
		// The same header view is returned every time, so its labels keep the totals set by
		// runnableNotify.
		if (groupPosition == 0) {
			v_exp = v_header;
		}else {		
			BudgetRowInList bril;
			if ((v != null) && (v.getTag() != null)) {
				bril = (BudgetRowInList) v;
			} else {
				bril = new BudgetRowInList(context);
				bril.setTag("tag");
				bril.setBackgroundResource(R.drawable.row_selector);
			}
			if (groupPosition > array.size()) {
				v_exp = bril;
			}else {
				bril.setItem(array.get(groupPosition - 1));
				if (lv.isGroupExpanded(groupPosition)) {
					bril.setExpend();
				}else {
					bril.setCollaps();
				}
				Category category = (Category) bril.getItem(); 
	    		boolean res = category.getSumItems().size() == 0;
	    		// A category row is drawn as pressed only when it was the last pressed group, no
	    		// child was pressed, and it has no sum items, which is the same case that opens
	    		// the editor.
	    		if ((pressed_child_index == -1) && (pressed_group_index == groupPosition) && res) {
	    			bril.setStateInList(BaseRow.StateInListPressed);
	    		}else {
	    			bril.setStateInList(BaseRow.StateInListNormal);
	    		}
	    		bril.setBackgroundColors(cn, cf, cp);
	    		v_exp = bril;
			}
		}
		return v_exp;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
	
	Runnable runnableReloadData;
	Runnable runnableNotify;

	/**
	 * Loads on the calling thread, then posts runnableNotify to the UI thread; unlike reloadData
	 * it shows no wait dialog, yet runnableNotify still closes it.
	 */
	public void reloadDataInCurrentThread(Date beginDate, Date endDate) {
		array = clogic.getBudgetArrayForPeriod(beginDate, endDate, 1);
		((Activity)IncomeListAdapter.this.context).runOnUiThread(runnableNotify);
	}
	
}
