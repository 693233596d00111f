/*
 * Lets the user pick which liabilities are linked to the assets object held in vdata. All
 * liabilities are loaded once, a parallel boolean array marks the ones already linked by primary
 * key, and an adapter draws one checkbox row per liability. Checkbox clicks update that array.
 * Done replaces the assets' liability list with the checked entries and finishes, while revert
 * finishes without touching the assets.
 */
package com.jaltenia.money.activities.Balance;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.CashFlowRowCheckedInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class LiabilitiesCheckedList extends BaseActivity implements View.OnClickListener {

	Button b_done, b_revert;
	private final int MenuDone = Menu.FIRST, MenuRevert = Menu.FIRST + 1;

	ListView lv;
	Assets assets;
	/**
	 * Checked flags use the same indexes as arrayLiabilities, so the two must stay the same size.
	 */
	boolean[] listChecked;
	LinksAdapter ladapter;

	public ArrayList<Object> arrayLiabilities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_checked_list_view);

		b_done = (Button) findViewById(R.id.button_balance_checked_list_done);
		b_done.setOnClickListener(this);
		b_revert = (Button) findViewById(R.id.button_balance_checked_list_revert);
		b_revert.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.list_balance_checked_list_view);
		lv.setSelector(R.drawable.selector_empty);

		assets = (Assets) vdata.getCurrentObject();
		LiabilitiesLogic llogic = (LiabilitiesLogic) vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
		// The order of this list fixes the row index shared by the adapter, the checkbox tags and
		// listChecked.
		arrayLiabilities = (ArrayList) llogic.getArray();
		listChecked = new boolean[arrayLiabilities.size()];
		// A liability starts checked when any linked liability has the same primary key. For keys
		// A, B and C with only C linked, the flags become false, false, true.
		for (int i = 0; i < arrayLiabilities.size(); i++) {
			listChecked[i] = false;
			for (int j = 0; j < assets.getLiabilitiesArray().size(); j++) {
				if (((Liabilities) arrayLiabilities.get(i)).getPrimaryKey().compareTo(assets.getLiabilitiesArray().get(j).getPrimaryKey()) == 0) {
					listChecked[i] = true;
				}
			}
		}
		ladapter = new LinksAdapter(this, lv);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuDone, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuRevert, 0, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MenuDone:
			clickDone();
			break;
		case MenuRevert:
			clickRevert();
			break;
		default:
			result = false;
		}
		return result;
	}

	public class LinksAdapter extends BaseListAdapter {

		public LinksAdapter(Activity context, ListView listview) {
			// No data list is passed to the base adapter; getCount and getView read
			// arrayLiabilities from the enclosing activity instead.
			super(null, context, listview);
			backDrawableNormal[0] = resources.getDrawable(R.drawable.row_cashflow_view);
			backColorFocused[0] = resources.getColor(R.color.cell_focused);
			backColorPressed[0] = resources.getColor(R.color.cell_pressed);
			isOneType = true;
			ReLoadData();
		}

		@Override
		public void ReLoadData() {
			// Clears the pressed row and redraws the list.
			pressed_index = -1;
			notifyDataSetChanged();
		}

		@Override
		public void setPressed(int position) {
			pressed_index = position;
		}

		@Override
		public int getCount() {
			return ((arrayLiabilities != null) ? (arrayLiabilities.size()) : (0));
		}

		@Override
		public View getView(int index, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = new CashFlowRowCheckedInList(context);
				convertview.setBackgroundResource(R.drawable.row_selector);
			}
			CashFlowRowCheckedInList row = (CashFlowRowCheckedInList) convertview;
			row.setItem((BaseObject) arrayLiabilities.get(index));
			// The context is this activity, which handles checkbox clicks in onClick; the tag
			// carries the row index back to it.
			row.check.setOnClickListener((View.OnClickListener) context);
			row.check.setTag(Integer.valueOf(index));
			// Rows are recycled, so the check state is set from listChecked on every bind rather
			// than kept from the reused view.
			if (listChecked[index]) {
				row.check.setChecked(true);
			} else
				row.check.setChecked(false);
			return convertview;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == b_revert)
			clickRevert();
		else if (v == b_done)
			clickDone();
		else {
			// Any view other than the two buttons is taken to be a row checkbox carrying its
			// Integer index tag.
			CheckBox cb = (CheckBox) v;
			Integer i = (Integer) cb.getTag();
			if (cb.isChecked()) {
				listChecked[i] = true;
			} else
				listChecked[i] = false;
		}
	}

	public void clickDone() {
		// Entries are collected in list order; only setLiabilitiesArray is called on the assets
		// here, changing the object in memory.
		ArrayList<Liabilities> newArray = new ArrayList<Liabilities>();
		for (int i = 0; i < arrayLiabilities.size(); i++) {
			if (listChecked[i]) {
				newArray.add((Liabilities) arrayLiabilities.get(i));
			}
		}
		assets.setLiabilitiesArray(newArray);
		finish();
	}

	public void clickRevert() {
		finish();
	}
}
