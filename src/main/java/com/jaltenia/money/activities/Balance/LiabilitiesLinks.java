/*
 * Shows and edits which assets, income categories and expense categories are linked to the
 * Liabilities object held in vdata's current-object slot. onCreate builds LinksAdapter, whose
 * ReLoadData drops category links that CategoryLogic no longer finds and recomputes the section
 * indexes i1, i2, i3 that getCount, getView and setPressed all share. The edit and add rows, and
 * matching menu items, open AssetsCheckedList or a CategoryListItems picker. Picked categories
 * come back through onActivityResult, delete buttons report to onClick, and each change ends in
 * ReLoadData so the indexes match the lists again.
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

public class LiabilitiesLinks extends BaseActivity implements View.OnClickListener {
	/**
	 * Adapter and the liabilities object whose link lists it displays; categoryLogic is used only
	 * to check whether linked categories still exist.
	 */
	ListView lv;
	LinksAdapter ladapter;
	Liabilities liabilities;
	CategoryLogic categoryLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_links);
		// categoryLogic and liabilities must be set before the adapter is built, because the
		// LinksAdapter constructor calls ReLoadData, which reads both.
		categoryLogic = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);

		lv = (ListView) findViewById(R.id.list_balance_links);
		lv.setSelector(R.drawable.selector_empty);
		liabilities = (Liabilities) vdata.getCurrentObject();

		ladapter = new LinksAdapter(this, lv);
	}
	/**
	 * Menu item ids, matched in onOptionsItemSelected; they route to the same actions as the edit
	 * and add rows in the list.
	 */
	private final int MenuAddIncome = 1;
	private final int MenuAddOutcome = 2;
	private final int MenuEditAssets = 3;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.add(0, MenuEditAssets, 0, getString(R.string.menu_edit_assets));
		item.setIcon(android.R.drawable.ic_menu_edit);
		
		item = menu.add(0, MenuAddIncome, 0, getString(R.string.menu_add_income));
		item.setIcon(android.R.drawable.ic_menu_add);
		item = menu.add(0, MenuAddOutcome, 0, getString(R.string.menu_add_outcome));
		item.setIcon(android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the three ids this activity added; any other item is reported as
		// unhandled.
		boolean ret = false;
		switch (item.getItemId()) {
		case MenuAddIncome:
			clickAddIncome();
			ret = true;
			break;
		case MenuAddOutcome:
			clickAddOutcome();
			ret = true;
			break;
		case MenuEditAssets:
			clickEditAssets();
			ret = true;
			break;
		}
		
	
		return ret;
	}


	@Override
	public void onClick(View v) {
		// Only delete buttons of category rows carry a Category tag; asset rows tag theirs with
		// "empty", so tapping them does nothing here.
		if (v.getTag() instanceof Category) {
			Category c = (Category) v.getTag();
			// The category's flow type decides which of the two link lists loses it.
			if (c.getFlowType() == Category.FlowTypeIn) {
				liabilities.getInComeCategoryArray().remove(c);
			} else {
				liabilities.getOutComeCategoryArray().remove(c);
			}
			ladapter.ReLoadData();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a selection returned by the CategoryListItems picker; the chosen category
		// itself is passed through vdata.getCategory(), not through the Intent.
		if (requestCode == CategoryListItems.RequestCode && resultCode == CategoryListItems.ResultSelect) {
			Category category = vdata.getCategory();
			if (category != null) {
				// reload only when a new category was linked
				if ((category.getFlowType()) == Category.FlowTypeIn && !liabilities.getInComeCategoryArray().contains(category)) {
					liabilities.getInComeCategoryArray().add(category);
				} else if ((category.getFlowType()) == Category.FlowTypeOut && !liabilities.getOutComeCategoryArray().contains(category)) {
					liabilities.getOutComeCategoryArray().add(category);
				} else {
					// Reached when the category is already linked or has a flow type other than in
					// or out, so the list is left untouched and no reload is done.
					return;
				}
				ladapter.ReLoadData();
			}
		}
	}

	private void clickEditAssets() {
		Intent intent = new Intent();
		intent.setClass(LiabilitiesLinks.this, AssetsCheckedList.class);
		// Stores liabilities in vdata's shared slot so the started screen can read it; no result
		// is expected, and onResume reloads the list afterwards.
		vdata.putCurrentObject(liabilities);
		startActivity(intent);

	}

	private void clickAddIncome() {
		Intent intent = new Intent();
		intent.setClass(LiabilitiesLinks.this, CategoryListItems.class);
		// Flow type 1 and result mode ask the picker for an income category; the answer arrives in
		// onActivityResult under CategoryListItems.RequestCode.
		intent.putExtra("flow type", 1);
		intent.putExtra("for parent", false);
		intent.putExtra("for result", true);
		intent.putExtra("whithout item", false);
		startActivityForResult(intent, CategoryListItems.RequestCode);
	}

	private void clickAddOutcome() {

		Intent intent = new Intent();
		intent.setClass(LiabilitiesLinks.this, CategoryListItems.class);
		// Same as clickAddIncome except for flow type 2, which asks for an expense category.
		intent.putExtra("flow type", 2);
		intent.putExtra("for parent", false);
		intent.putExtra("for result", true);
		intent.putExtra("whithout item", false);
		startActivityForResult(intent, CategoryListItems.RequestCode);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on resume picks up asset links changed in AssetsCheckedList, which returns no
		// result to this activity.
		if (ladapter != null) {
			ladapter.ReLoadData();
		}
	}
	
	/**
	 * Lays the list out in three sections: assets header at i1, the edit row at i1+1, then assets;
	 * income header at i2, the add row at i2+1, then incomes; expense header at i3, the add row at
	 * i3+1, then expenses.
	 */
	public class LinksAdapter extends BaseListAdapter {
		public ArrayList<Assets> arrayAssets;
		public ArrayList<Category> arrayIncomes;
		public ArrayList<Category> arrayOutcomes;
		public int i1, i2, i3;

		LayoutInflater mInflater;

		public LinksAdapter(Activity context, ListView listview) {
			super(null, context, listview);

			mInflater = LayoutInflater.from(context);

			// Fills the first slot of the base class's background and colour arrays; isOneType and
			// pressed_index = -1 are also base-class state.
			backDrawableNormal[0] = resources.getDrawable(R.drawable.row_cashflow_view);

			backColorFocused[0] = resources.getColor(R.color.cell_focused);
			backColorPressed[0] = resources.getColor(R.color.cell_pressed);

			isOneType = true;
			pressed_index = -1;

			// Placeholders until ReLoadData, called at the end of the constructor, computes the
			// real section positions.
			i1 = -1;
			i2 = -1;
			i3 = -1;

			// Header and action rows are built once and returned as the same view objects on every
			// getView call.
			v_section1 = mInflater.inflate(R.layout.row_cashflow_section, null);
			TextView tv1 = (TextView) v_section1.findViewById(R.id.label_row_cashflow_section_type);
			tv1.setText(context.getString(R.string.AssetsTitle));

			v_section2 = mInflater.inflate(R.layout.row_cashflow_section, null);
			TextView tv2 = (TextView) v_section2.findViewById(R.id.label_row_cashflow_section_type);
			tv2.setText(context.getString(R.string.IncomeTitle));

			v_section3 = mInflater.inflate(R.layout.row_cashflow_section, null);
			TextView tv3 = (TextView) v_section3.findViewById(R.id.label_row_cashflow_section_type);
			tv3.setText(context.getString(R.string.OutcomeTitle));

			v_edit = mInflater.inflate(R.layout.row_add, null);
			TextView tv4 = (TextView) v_edit.findViewById(R.id.label_row_add);
			tv4.setText(context.getString(R.string.EditMenuItem) + "...");

			v_add1 = mInflater.inflate(R.layout.row_add, null);
			TextView tv5 = (TextView) v_add1.findViewById(R.id.label_row_add);
			tv5.setText(context.getString(R.string.AddButtonTitle) + "...");

			v_add2 = mInflater.inflate(R.layout.row_add, null);
			TextView tv6 = (TextView) v_add2.findViewById(R.id.label_row_add);
			tv6.setText(context.getString(R.string.AddButtonTitle) + "...");

			ReLoadData();
		}

		@Override
		public void ReLoadData() {
			
			arrayAssets = liabilities.getAssetsArray();
			arrayIncomes = liabilities.getInComeCategoryArray();
			arrayOutcomes = liabilities.getOutComeCategoryArray();
			
			// drop links to categories that no longer exist
			int i;
			// After a removal, i is set to -1 so the loop's i++ restarts the scan at 0, avoiding
			// skipped elements once later items shift down.
			for (i = 0; i < arrayIncomes.size(); i++) {
				if (categoryLogic.getObject(arrayIncomes.get(i).getPrimaryKey()) == null) {
					arrayIncomes.remove(i);
					i = -1;
				}
			}
			for (i = 0; i < arrayOutcomes.size(); i++) {
				if (categoryLogic.getObject(arrayOutcomes.get(i).getPrimaryKey()) == null) {
					arrayOutcomes.remove(i);
					i = -1;
				}
			}

			// Each section takes its header, its action row and its items; with 2 assets and 1
			// income, i2 = 4 and i3 = 4 + 2 + 1 = 7.
			i1 = 0;
			i2 = arrayAssets.size() + 2;
			i3 = i2 + 2 + arrayIncomes.size();
			pressed_index = -1;

			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			// Six fixed rows: three section headers plus the edit row and two add rows. With 2
			// assets, 1 income and 3 expenses the count is 12, and the expenses sit at 9 to 11.
			int ret = 6;
			if (arrayAssets != null) {
				ret += arrayAssets.size();
				ret += arrayIncomes.size();
				ret += arrayOutcomes.size();
			}
			return ret;
		}

		private View v_section1;
		private View v_section2;
		private View v_section3;
		private View v_edit;
		private View v_add1;
		private View v_add2;

		@Override
		public void setPressed(int position) {
			super.setPressed(position);
			// Only the three action rows start an action; any other row has its pressed mark
			// cleared, so getView never shows a pressed highlight on it.
			if (position == i1 + 1) {
				clickEditAssets();
			} else if (position == i2 + 1) {
				clickAddIncome();
			} else if (position == i3 + 1) {
				clickAddOutcome();
			} else {
				pressed_index = -1;
			}
		}

		@Override
		public View getView(int index, View convertview, ViewGroup parent) {

			View view = null;
			if (index == i1) {
				view = v_section1;
			} else if (index == i2) {
				view = v_section2;
			} else if (index == i3) {
				view = v_section3;
			} else if (index == i1 + 1) {
				if (pressed_index == i1 + 1) {
					v_edit.setBackgroundResource(R.drawable.row_pressed);
				} else if (selected_index == i1 + 1) {
					v_edit.setBackgroundResource(R.drawable.row_selected);
				} else {
					v_edit.setBackgroundResource(R.drawable.row_normal);
				}

				view = v_edit;
			} else if (index == i2 + 1) {
				if (pressed_index == i2 + 1) {
					v_add1.setBackgroundResource(R.drawable.row_pressed);
					ImageView iv = (ImageView) v_add1.findViewById(R.id.imageview_row_add);
					iv.setImageResource(R.drawable.mini_add);
				} else if (selected_index == i2 + 1) {
					v_add1.setBackgroundResource(R.drawable.row_selected);
					ImageView iv = (ImageView) v_add1.findViewById(R.id.imageview_row_add);
					iv.setImageResource(R.drawable.mini_add);
				} else {
					v_add1.setBackgroundResource(R.drawable.row_normal);
					ImageView iv = (ImageView) v_add1.findViewById(R.id.imageview_row_add);
					iv.setImageResource(R.drawable.mini_add);
				}
				view = v_add1;
			} else if (index == i3 + 1) {
				if (pressed_index == i3 + 1) {
					v_add2.setBackgroundResource(R.drawable.row_pressed);
					ImageView iv = (ImageView) v_add2.findViewById(R.id.imageview_row_add);
					iv.setImageResource(R.drawable.mini_add);
				} else if (selected_index == i3 + 1) {
					v_add2.setBackgroundResource(R.drawable.row_selected);
					ImageView iv = (ImageView) v_add2.findViewById(R.id.imageview_row_add);
					iv.setImageResource(R.drawable.mini_add);
				} else {
					v_add2.setBackgroundResource(R.drawable.row_normal);
					ImageView iv = (ImageView) v_add2.findViewById(R.id.imageview_row_add);
					iv.setImageResource(R.drawable.mini_add);
				}
				view = v_add2;
			} else {
				LinkRowInList row;
				// Header and action rows have no tag, so a recycled view is reused only when it is
				// a tagged LinkRowInList; otherwise a new row is built with its delete button
				// wired to onClick.
				if (convertview == null || convertview.getTag() == null) {
					row = new LinkRowInList(context);
					row.setTag("empty");
					row.b_del.setOnClickListener(LiabilitiesLinks.this);
					row.setBackgroundResource(R.drawable.row_selector);
				} else {
					row = (LinkRowInList) convertview;
				}
				// Maps the list position to a list offset: an asset at position 2 is item 0, and
				// an income at i2 + 2 is item 0.
				if (index < i2) {
					row.setItem(arrayAssets.get(index - 2));
					// Asset links get an "empty" tag, so onClick ignores their delete button;
					// assets are changed only through the edit row.
					row.b_del.setTag("empty");
				} else if (index < i3) {
					row.setItem(arrayIncomes.get(index - 2 - i2));

					row.b_del.setTag(arrayIncomes.get(index - 2 - i2));
				} else {
					row.setItem(arrayOutcomes.get(index - 2 - i3));
					row.b_del.setTag(arrayOutcomes.get(index - 2 - i3));
				}
				view = row;
			}

			return view;
		}

	}

}
