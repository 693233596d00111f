/*
 * Lists payees and lets the user add, edit or delete them, or, when started with "forSelect", pick
 * one for the caller. The payee to edit or return is passed through vdata's current object, and
 * PayeeView is told add or edit through the "editmode" extra. Deleting is refused with a notice
 * when logic.checkForUse reports uses; otherwise an Alert asks for confirmation, and its answer
 * comes back in onActivityResult under DialogId_DeletePayee. The activity is logic target 0, so
 * onPerform(0) reloads the list; it unregisters in onDestroy.
 */
package com.jaltenia.money.activities.guides.payee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Logics.PayeeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.PayeeRowInList;
import com.jaltenia.money.variables.vdata;

public class PayeeListView extends BaseActivity implements OnPerformer {

	PayeeLogic logic;
	ListView lv;
	PayeeAdapter padapter;

	private final int MenuNewPayee = 1;

	private final int ContextMenuEditPayee = 2;
	private final int ContextMenuDeletePayee = 3;
	private final int ContextMenuSelect = 4;

	/**
	 * Request code the Alert answers with; the OK-only notice uses 0 instead, so its answer never
	 * triggers a delete.
	 */
	private final int DialogId_DeletePayee = 556;

	private boolean forSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payee_list_view);

		// When extras are missing, the exception is swallowed and forSelect keeps its default of
		// false.
		try {
			forSelect = this.getIntent().getExtras().getBoolean("forSelect");
		} catch (Exception ex) {

		}

		logic = (PayeeLogic) vdata.dbprovider.getLogicForType(PayeeLogic.class);
		lv = (ListView) findViewById(R.id.list_payees);
		padapter = new PayeeAdapter(PayeeLogic.class, this, lv);
		logic.addTarget(this, 0);
		registerForContextMenu(lv);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuNewPayee, 0, getString(R.string.menu_new_payee)).setIcon(android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MenuNewPayee:
			this.clickAdd();
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		Payee payee = padapter.getCurrent();
		menu.setHeaderTitle(payee.getName());

		menu.add(0, ContextMenuEditPayee, 0, getString(R.string.EditMenuItem));
		menu.add(0, ContextMenuDeletePayee, 0,
				getString(R.string.DeleteShortButtonTitle));
		if (forSelect)
			menu.add(0, ContextMenuSelect, 0,
					getString(R.string.SelectMenuItem));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case ContextMenuEditPayee:
			clickEdit();
			break;
		case ContextMenuDeletePayee:
			clickDelete();
			break;
		case ContextMenuSelect:
			clickSelect();
			break;
		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	private void clickAdd() {
		Intent intent = new Intent();
		intent.setClass(this, PayeeView.class).putExtra("editmode",
				PayeeView.ModeAdd);
		this.startActivity(intent);
	}

	private void clickEdit() {
		Intent intent = new Intent();
		intent.setClass(this, PayeeView.class).putExtra("editmode",
				PayeeView.ModeEdit);
		// ModeEdit makes PayeeView read vdata in onCreate, so the payee must be stored before the
		// start.
		vdata.putCurrentObject(padapter.getCurrent());
		this.startActivity(intent);
	}

	private void clickDelete() {
		Payee payee = padapter.getCurrent();
		// A count above zero means the payee is in use; the user gets only an OK notice and
		// nothing is deleted.
		if (logic.checkForUse(payee) > 0)
			Alert.ShowDialog(this, getString(R.string.ErrorDeleteGuideItem),
					"", new String[] { getString(R.string.OkButtonTitle) }, 0);
		else
			Alert.ShowDialog(this, getString(R.string.dialog_delete_item) + " "
					+ payee.getName() + "?", null, new String[] {
					getString(R.string.OkButtonTitle),
					getString(R.string.CancelButtonTitle) },
					DialogId_DeletePayee);
	}

	private void clickSelect() {
		this.setResult(RESULT_OK);
		vdata.putCurrentObject(padapter.getCurrent());
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The code takes resultCode 0 as confirmation, matching the OK button listed first in the
		// dialog; Cancel or the id-0 notice does nothing.
		if (requestCode == DialogId_DeletePayee) {
			if (resultCode == 0) {
				// The payee is taken again from the adapter's current item when the answer
				// arrives, not from the one shown in the dialog.
				logic.deleteObject(padapter.getCurrent());
			}
		}
	}

	@Override
	public void onPerform(int id) {
		// Id 0 is the target id registered in onCreate.
		if (id == 0)
			padapter.ReLoadData();
	}

	@Override
	public void onDestroy() {
		logic.removeTarget(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// -1 clears the pressed row without opening anything, since setPressed acts only on other
		// indexes.
		padapter.setPressed(-1);
		padapter.notifyDataSetChanged();
	}

	public class PayeeAdapter extends BaseListAdapter {

		public PayeeAdapter(Class logic_class, Activity ca, ListView lv) {
			super(logic_class, ca, lv);
			isOneType = false;
			ReLoadData();
		}

		@Override
		public void setPressed(int index) {
			super.setPressed(index);
			// A real index opens the editor at once, or returns the payee when forSelect is set.
			if (index != -1)
				if (forSelect)
					clickSelect();
				else
					clickEdit();
		}

		public Payee getCurrent() {
			return (Payee) getItem(selected_index);
		}

		public View getView(int index, View convertview,
				ViewGroup parent) {
			if (convertview == null) {
				// A row view is created only when none is being recycled.
				convertview = new PayeeRowInList(context);
			}
			return super.getView(index, convertview, parent);
		}

	}

}
