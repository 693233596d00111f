/*
 * Shows the user's liabilities in three sections (liabilities, credit cards and other liabilities)
 * and returns the tapped one to the caller through vdata with ResultSelect. The inner adapter
 * loads each group from LiabilitiesLogic and maps list positions across three header rows and the
 * groups using i2 and i3. The activity registers as a target of that logic so that onPerform
 * reloads the list. The options menu starts LiabilitiesView to add an entry of a chosen type. The
 * context menu selects, edits or deletes, with deletion confirmed through Alert and completed in
 * onActivityResult.
 */
package com.jaltenia.money.activities.Transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Balance.LiabilitiesView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.CashFlowRowInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class LiabilitiesListView extends BaseActivity implements OnPerformer{

	/**
	 * Request code for callers; clickSelect finishes with ResultSelect, which has the same value.
	 */
	public static final int RequestCode = 244;
	public static final int ResultSelect = 244;

	/**
	 * Adapter for one flat list: position 0 is the first header, then array1, the header at i2,
	 * array2, the header at i3, then array3. With 2, 3 and 1 items, i2 is 3 and i3 is 7, so rows
	 * 1-2, 4-6 and 8 hold items and getCount is 9.
	 */
	public class LiabilitiesAdapter extends BaseListAdapter {

		LayoutInflater mInflater;

		public ArrayList<Object> array1, array2, array3;

		/**
		 * Header views are inflated once and returned for their positions every time; they carry
		 * no tag, so getView never reuses them as item rows.
		 */
		private View v_section1;
		private View v_section2;
		private View v_section3;

		// list positions of the second and third section headers
		public int i3;
		public int i2;

		public LiabilitiesAdapter(Class<?> initClass, Activity c, ListView l) {
			super(initClass, c, l);
			mInflater = LayoutInflater.from(c);

			backDrawableNormal[0] = resources
					.getDrawable(R.drawable.row_cashflow_view);
			backColorFocused[0] = resources.getColor(R.color.cell_focused);
			backColorPressed[0] = resources.getColor(R.color.cell_pressed);
			isOneType = true;
			i3 = -1;
			i2 = -1;

			v_section1 = mInflater.inflate(R.layout.row_cashflow_section, null);
			((TextView)v_section1.findViewById(R.id.label_row_cashflow_section_type)).setText(c.getString(R.string.BalanceCategoryLiabilities));

			v_section2 = mInflater.inflate(R.layout.row_cashflow_section, null);
			((TextView)v_section2.findViewById(R.id.label_row_cashflow_section_type)).setText(c.getString(R.string.BalanceCategoryCreditCard));

			v_section3 = mInflater.inflate(R.layout.row_cashflow_section, null);
			((TextView)v_section3.findViewById(R.id.label_row_cashflow_section_type)).setText(c.getString(R.string.BalanceCategoryOtherLiabilities));

			ReLoadData();
		}

		/**
		 * Balance types 0, 1 and 2 fill the three groups in header order. Offsets are recomputed
		 * from the new sizes before notifyDataSetChanged, and pressed_index is cleared so no old
		 * row stays marked.
		 */
		@Override
		public void ReLoadData() {
			array1 = (ArrayList<Object>) llogic
					.getArrayForBalanceType(0, true);
			array2 = (ArrayList<Object>) llogic
					.getArrayForBalanceType(1, true);
			array3 = (ArrayList<Object>) llogic
					.getArrayForBalanceType(2, true);
			i2 = array1.size() + 1;
			i3 = array2.size() + i2 + 1;
			pressed_index = -1;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Adds the three header rows to the item counts; the null branch gives the headers
			// alone.
			return array1 != null ? (array1.size() + 3 + array2.size() + array3
					.size()) : 3;
		}

		/**
		 * Converts selected_index, held by BaseListAdapter, to an item. Headers give null;
		 * otherwise the index minus the group's header position minus one picks the entry, e.g.
		 * position 5 with i2 = 3 gives array2 index 1.
		 */
		public Liabilities getCurrentLiabilities() {
			int pos = selected_index;
			if (selected_index == 0 || selected_index == i2
					|| selected_index == i3)
				return null;
			else if (pos < i2) {
				return (Liabilities) array1.get(pos - 1);
			} else if (pos < i3) {
				return (Liabilities) array2.get(pos - i2 - 1);
			} else {
				return (Liabilities) array3.get(pos - i3 - 1);
			}

		}

		@Override
		public void setPressed(int index) {
			super.setPressed(index);

			if (index == 0 || index == i2
					|| index == i3)
				return;
			clickSelect();
		}

		@Override
		public boolean setLongPressed(int index) {
			super.setLongPressed(index);

			if (getCurrentLiabilities() == null)
				return true;
			return false;
		}

		public Liabilities getCurrent() {
			return (Liabilities) getItem(selected_index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (position == 0)
				v = v_section1;
			else if (position == i2)
				v = v_section2;
			else if (position == i3)
				v = v_section3;
			else {

				// Item views are tagged, so a recycled header, which has no tag, is never reused
				// as a row; a fresh CashFlowRowInList is made instead.
				if (convertView == null || convertView.getTag() == null) {
					convertView = new CashFlowRowInList(context, true);
					convertView.setTag("c");
					convertView.setBackgroundResource(R.drawable.row_selector);
				}

				BaseRow br = (BaseRow) convertView;
				Object obj;
				// Same offset math as getCurrentLiabilities: the position minus the group's header
				// index minus one.
				if (position < i2) {
					obj = array1.get(position - 1);
					br.setItem((BaseObject) obj);
				} else if (position < i3) {
					obj = array2.get(position - i2 - 1);
					br.setItem((BaseObject) obj);
				} else {
					obj = array3.get(position - i3 - 1);
					br.setItem((BaseObject) obj);
				}

				v = convertView;
			}

			return v;
		}

	}

	/**
	 * Passed to Alert as the dialog id and expected back as requestCode in onActivityResult.
	 */
	private final int DialogId_DeleteLiabilities = 556;

	LiabilitiesLogic llogic;
	LiabilitiesAdapter ladapter;

	ListView lv;

	/**
	 * Context menu ids counted from Menu.FIRST upward and matched in onContextItemSelected.
	 */
	final int ContextMenuSelect = Menu.FIRST;
	final int ContextMenuEdit = Menu.FIRST + 1;
	final int ContextMenuDelete = Menu.FIRST + 2;

	final int MenuNew = 4;

	@Override
	public void onCreate(Bundle b) {

		super.onCreate(b);

		setContentView(R.layout.cashflow_list_view_for_category);

		// The logic comes from the shared provider. Registering as target 0 lets it call
		// onPerform, and removeTarget in onDestroy undoes the registration.
		llogic = (LiabilitiesLogic) vdata.dbprovider
				.getLogicForType(LiabilitiesLogic.class);
		llogic.addTarget(this, 0);

		lv = (ListView) findViewById(R.id.list_cashrlow_list_view_for_category);
		lv.setSelector(R.drawable.selector_empty);

		ladapter = new LiabilitiesAdapter(null, this, lv);

		registerForContextMenu(lv);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One submenu entry per type; each passes 1, 2 or 3 to clickAdd, in the same order as the
		// section headers.
		SubMenu menuAdd = menu.addSubMenu(getString(R.string.menu_new_liabilities)).setIcon(android.R.drawable.ic_menu_add);
        
        menuAdd.add(getString(R.string.BalanceCategoryLiabilities))
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem paramMenuItem) {
                clickAdd(1);
                return false;
            }
            
        });
        menuAdd.add(getString(R.string.BalanceCategoryCreditCard))
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem paramMenuItem) {
                clickAdd(2);
                return false;
            }
             
        });
        menuAdd.add(getString(R.string.BalanceCategoryOtherLiabilities))
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem paramMenuItem) {
                clickAdd(3);
                return false;
            }
             
        });
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The header title comes from the row last selected in the adapter.
		Liabilities lia = ladapter.getCurrentLiabilities();

		menu.setHeaderTitle(lia.getName());
		menu.add(Menu.NONE, ContextMenuSelect, Menu.NONE,
				getString(R.string.SelectMenuItem));
		menu.add(Menu.NONE, ContextMenuEdit, Menu.NONE,
				getString(R.string.EditMenuItem));
		menu.add(Menu.NONE, ContextMenuDelete, Menu.NONE,
				getString(R.string.DeleteShortButtonTitle));
	}

	@Override
	public boolean onContextItemSelected(MenuItem paramMenuItem) {
		boolean b = true;
		switch (paramMenuItem.getItemId()) {
		case ContextMenuSelect:
			clickSelect();
			b = true;
			break;
		case ContextMenuEdit:
			clickEdit();
			b = true;
			break;
		case ContextMenuDelete:
			clickDelete();
			b = true;
			break;
		default:
			b = super.onContextItemSelected(paramMenuItem);
		}
		return b;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A resultCode of 0 is taken as confirmation from Alert, whose buttons are given with Ok
		// first. A liability that checkForUse reports as unused is removed together with its
		// system transactions. One still in use is kept, flagged deleted and saved through
		// editObject.
		if (requestCode == DialogId_DeleteLiabilities) {
			if (resultCode == 0) {

				Liabilities lia = ladapter.getCurrentLiabilities();
				LiabilitiesLogic llogic = (LiabilitiesLogic) vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);

				if (llogic.checkForUse(lia) == 0) {
					llogic.deleteSystemTransactions(lia);
					llogic.deleteObject(lia);
				} else {
					lia.setIsDeleted(true);
					llogic.editObject(lia);
				}
			}
		}
	}

	/**
	 * The values 1, 2 and 3 go to LiabilitiesView as liaType in add mode; any other value is
	 * treated as 3.
	 */
	private void clickAdd(int who) {
		Intent intent = new Intent();
		
		if(who == 1){
		    intent.setClass(this, LiabilitiesView.class)
	        .putExtra("editMode", LiabilitiesView.ModeAdd)
	        .putExtra("liaType", 1);
		}
		else if(who == 2){
		    intent.setClass(this, LiabilitiesView.class)
		    .putExtra("editMode", LiabilitiesView.ModeAdd)
		    .putExtra("liaType", 2);
		}
		else{
		    intent.setClass(this, LiabilitiesView.class)
		    .putExtra("editMode", LiabilitiesView.ModeAdd)
		    .putExtra("liaType", 3);
		}
        startActivity(intent);
	}

	/**
	 * The selected position decides the type as in the adapter: below i2 is the first group, below
	 * i3 the second, otherwise the third. The chosen object is handed over through vdata before
	 * LiabilitiesView starts in edit mode.
	 */
	private void clickEdit() {
		Intent intent = new Intent();
		int pos = ladapter.getSelectedIndex();

		if (pos < ladapter.i2) {
			intent.setClass(this, LiabilitiesView.class)
					.putExtra("editMode", LiabilitiesView.ModeEdit)
					.putExtra("liaType", 1);
			vdata.putCurrentObject(ladapter.getCurrentLiabilities());
		} else if (pos < ladapter.i3) {
			intent.setClass(this, LiabilitiesView.class)
			.putExtra("editMode", LiabilitiesView.ModeEdit)
			.putExtra("liaType", 2);
			vdata.putCurrentObject(ladapter.array2
					.get(ladapter.getSelectedIndex()
							- ladapter.i2 - 1));
		} else {
			intent.setClass(this, LiabilitiesView.class)
			.putExtra("editMode", LiabilitiesView.ModeEdit)
			.putExtra("liaType", 3);
			vdata.putCurrentObject(ladapter.array3
					.get(ladapter.getSelectedIndex() - ladapter.i3 - 1));
		}

		startActivity(intent);
	}

	/**
	 * Only asks for confirmation; the deletion itself runs in onActivityResult when the answer
	 * returns with DialogId_DeleteLiabilities.
	 */
	private void clickDelete() {
		Liabilities liabilities = ladapter.getCurrentLiabilities();

		String st = getString(R.string.dialog_delete_item) + " "
				+ liabilities.getName() + "?";

		Alert.ShowDialog(
				this,
				st,
				null,
				new String[] { getString(R.string.OkButtonTitle),
						getString(R.string.CancelButtonTitle) },
				DialogId_DeleteLiabilities);

	}

	/**
	 * The caller reads the chosen liability from vdata after receiving ResultSelect; a header
	 * selection would store null.
	 */
	private void clickSelect() {
		vdata.putCurrentObject(ladapter.getCurrentLiabilities());
		setResult(LiabilitiesListView.ResultSelect);

		finish();
	}

	@Override
	public void onPerform(int actionType) {
		ladapter.ReLoadData();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		llogic.removeTarget(this);
	}

}
