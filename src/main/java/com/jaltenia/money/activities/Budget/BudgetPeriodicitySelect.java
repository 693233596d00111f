/*
 * Lets the user edit how a budget plan item repeats: the period kind, an optional custom multiple,
 * a start date and an optional end date, with a live summary. The plan item comes from vdata. Its
 * periodicity is changed in place as the user edits, because getEndPeriodDateFor reads it to
 * derive the end date, while the begin and end dates are kept in local copies. Set writes the
 * dates back and returns the item through vdata; Cancel or Back calls restorePlanItem to undo the
 * periodicity edits. The date pickers run as child activities and exchange dates through
 * vdata.setBeginDate and vdata.getBeginDate.
 */
package com.jaltenia.money.activities.Budget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class BudgetPeriodicitySelect extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for the two date pickers, matched in onActivityResult.
	 */
	final int RequestCodeDateStartPicker = 1;
	final int RequestCodeDateFinishPicker = 2;

	MyImageScaleButton b_period;
	MyImageScaleButton b_date_start;
	MyImageScaleButton b_date_finish;
	Button b_set;
	Button b_cancel;

	TextView tv_period;
	TextView tv_start_date;
	TextView tv_end_date;
	TextView tv_result1;
	TextView tv_result2;
	TextView tv_quantity;
	TextView tv_end_date_label;
	EditText edit_quantity;

	CheckBox cb_custom;
	CheckBox cb_end_date;

	boolean backOrCancel = true;
	/**
	 * Periodicity state captured in onCreate so restorePlanItem can undo the live edits; Oldcount
	 * is -1 when the item was not custom and holds the saved count otherwise.
	 */
	int Oldcount;
	int OldPeriodType;
	/**
	 * Working copies of the plan dates; planItem's own dates change only in clickSet.
	 */
	Date beginDate;
	Date endDate;
	PlanItem planItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_select_periodicity);

		b_period = (MyImageScaleButton) findViewById(R.id.rl_period);
		b_date_start = (MyImageScaleButton) findViewById(R.id.rl_date_start);
		b_date_finish = (MyImageScaleButton) findViewById(R.id.rl_date_finish);

		b_set = (Button) findViewById(R.id.button_set);
		b_cancel = (Button) findViewById(R.id.button_cancel);

		tv_period = (TextView) findViewById(R.id.label_period_sobstvenno);
		tv_start_date = (TextView) findViewById(R.id.label_date_start_sobstvenno);
		tv_end_date = (TextView) findViewById(R.id.label_date_finish_sobstvenno);
		tv_result1 = (TextView) findViewById(R.id.tv_result_1);
		tv_result2 = (TextView) findViewById(R.id.tv_result_2);
		tv_quantity = (TextView) findViewById(R.id.label_quantity);
		tv_end_date_label = (TextView) findViewById(R.id.label_date_finish);

		edit_quantity = (EditText) findViewById(R.id.edit_quantity);
		cb_custom = (CheckBox) findViewById(R.id.check_quantitative);
		cb_end_date = (CheckBox) findViewById(R.id.check_date_end);

		b_period.setOnClickListener(this);
		b_date_start.setOnClickListener(this);
		b_date_finish.setOnClickListener(this);
		b_set.setOnClickListener(this);
		b_cancel.setOnClickListener(this);
		cb_custom.setOnClickListener(this);
		cb_end_date.setOnClickListener(this);

		b_period.setDrawables(R.drawable.edit_top, R.drawable.edit_top_press, R.drawable.edit_top_foc);
		b_date_start.setDrawables(R.drawable.edit_middle, R.drawable.edit_middle_press, R.drawable.edit_bottom_foc);
		b_date_finish.setDrawables(R.drawable.edit_bottom, R.drawable.edit_bottom_press, R.drawable.edit_bottom_foc);

		edit_quantity.addTextChangedListener(new TextWatcher() {

			// Text captured before each edit so that an over-long value can be put back.
			String before;

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before = edit_quantity.getText().toString();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// at most two digits: restore the previous text
				if (edit_quantity.getText().length() > 2)
					edit_quantity.setText(this.before);
				// Every change to the quantity, including setText calls made elsewhere, feeds the
				// count into the periodicity and recomputes the end date.
				refreshCount();
			}
		});

		planItem = (PlanItem) vdata.getCurrentObject();

		OldPeriodType = planItem.getPeriodicity().getPeriodicityType();
		// An unset type (-1) is shown as type 4, but OldPeriodType keeps -1, so cancelling puts -1
		// back.
		if (OldPeriodType == Periodicity.PeriodicityTypeNever) {
			planItem.getPeriodicity().setPeriodicityType(Periodicity.PeriodicityTypePerMonth);
		}

		// Cloned so that edits here do not reach the plan item before Set; when no end date is
		// stored, the end of the period starting at beginDate is used instead.
		beginDate = (Date) planItem.getBeginDate().clone();
		endDate = planItem.getEndDate();
		if (endDate != null)
			endDate = (Date) endDate.clone();
		else
			endDate = planItem.getEndPeriodDateFor(beginDate);

		if (planItem.getPeriodicity().getIsCustom() == true) {
			Oldcount = planItem.getPeriodicity().getCount();
			cb_custom.setChecked(true);
			// Setting the text fires the watcher, which runs refreshCount with this count because
			// the checkbox is already checked; the end date it derives is replaced by the one read
			// above.
			Date keptEndDate = endDate;
			edit_quantity.setText("" + Oldcount);
			endDate = keptEndDate;
		} else {
			Oldcount = -1;
			cb_custom.setChecked(false);
		}

		// The checkbox shows whether the item had a stored end date, whatever value endDate was
		// given above.
		cb_end_date.setChecked(planItem.getEndDate() != null);

		refreshValues();

		registerForContextMenu(b_period);

		this.setTitle(getString(R.string.PeriodDialogTitle));

		Util.setEditTextInputUInt(edit_quantity);
	}

	/**
	 * Copies the checkbox and quantity into the periodicity, then derives endDate from beginDate.
	 * An empty field counts as 1.
	 */
	private void refreshCount() {
		if (cb_custom.isChecked()) {
			int c;
			if (edit_quantity.getText().length() > 0)
				c = Integer.parseInt(edit_quantity.getText().toString());
			else
				c = 1;

			planItem.getPeriodicity().setIsCustom(true);
			planItem.getPeriodicity().setCount(c);
		} else
			planItem.getPeriodicity().setIsCustom(false);

		endDate = planItem.getEndPeriodDateFor(beginDate);
		refreshValues();
	}

	/**
	 * Maps a context-menu index to a periodicity type and a Util period type: 0 gives 2 and 1, 1
	 * gives 4 and 2, 2 gives 5 and 4. Choosing the type that is already set returns at once, so
	 * the quantity is not reset.
	 */
	private void refreshPeriod(int per) {
		int periodicType = planItem.getPeriodicity().getPeriodicityType();
		int per_type = 0;
		switch (per) {
		case 0:
			if (periodicType != 2) {
				periodicType = 2;
				per_type = 1;
			} else
				return;
			break;
		case 1:
			if (periodicType != 4) {
				periodicType = 4;
				per_type = 2;
			} else
				return;
			break;
		case 2:
			if (periodicType != 5) {
				periodicType = 5;
				per_type = 4;
			} else
				return;
			break;

		}
		planItem.getPeriodicity().setPeriodicityType(periodicType);
		// Resetting the quantity to 1 also runs refreshCount through the watcher before the end
		// date is derived below.
		edit_quantity.setText("1");
		Util.setPeriodType(per_type, beginDate, endDate);

		endDate = planItem.getEndPeriodDateFor(beginDate);
		refreshValues();
	}

	/**
	 * Rebuilds every label from the current state without changing it. For example, a custom
	 * quantity of 3 gives a first result line of "3 x " followed by the period label, and an
	 * unchecked end date gives "(start - ... )".
	 */
	private void refreshValues() {

		switch (planItem.getPeriodicity().getPeriodicityType()) {
		case 2:
			tv_period.setText(getString(R.string.PeriodicityItem_3));
			break;
		case 4:
			tv_period.setText(getString(R.string.PeriodicityItem_4));
			break;
		case 5:
			tv_period.setText(getString(R.string.PeriodicityItem_5));
			break;
		}

		tv_start_date.setText(Util.getStringFromDateSmall(beginDate));
		tv_end_date.setText(Util.getStringFromDateSmall(endDate));
		if (cb_custom.isChecked()) {
			edit_quantity.setVisibility(View.VISIBLE);
			tv_quantity.setTextColor(getResources().getColor(R.color.text_active));

			tv_result1.setText(edit_quantity.getText() + " x " + tv_period.getText());
		} else {
			edit_quantity.setVisibility(View.INVISIBLE);
			tv_quantity.setTextColor(getResources().getColor(R.color.text_hint));
			tv_result1.setText(tv_period.getText());

		}
		if (cb_end_date.isChecked()) {
			tv_end_date.setVisibility(View.VISIBLE);
			tv_end_date_label.setTextColor(getResources().getColor(R.color.text_active));
			tv_result2.setText("(" + tv_start_date.getText() + " - " + tv_end_date.getText() + ")");
		} else {
			tv_end_date.setVisibility(View.INVISIBLE);
			tv_end_date_label.setTextColor(getResources().getColor(R.color.text_hint));
			tv_result2.setText("(" + tv_start_date.getText() + " - ... )");

		}
	}

	/**
	 * Undoes the live periodicity edits with the values saved in onCreate; the dates need no undo
	 * because only local copies were changed.
	 */
	private void restorePlanItem() {
		if (Oldcount == -1) {
			planItem.getPeriodicity().setIsCustom(false);
		} else {
			planItem.getPeriodicity().setIsCustom(true);
			planItem.getPeriodicity().setCount(Oldcount);
		}
		planItem.getPeriodicity().setPeriodicityType(OldPeriodType);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		// A new start date moves the end date to the end of the period that starts there,
		// replacing any end date picked earlier.
		case RequestCodeDateStartPicker:
			if (resultCode == RESULT_OK) {
				beginDate = vdata.getBeginDate();
				endDate = planItem.getEndPeriodDateFor(beginDate);
				refreshValues();
			}
			break;
		case RequestCodeDateFinishPicker:
			if (resultCode == RESULT_OK) {
				// The end-date picker returns its choice through the same vdata begin-date slot.
				endDate = vdata.getBeginDate();
				refreshValues();
			}
			break;
		}
	}

	final int ContextMenuWeek = 0;
	final int ContextMenuMonth = 1;
	final int ContextMenuYear = 2;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (v == b_period) {
			menu.setHeaderTitle(getString(R.string.SelectMenuItem));
			menu.add(0, ContextMenuWeek, 0, getString(R.string.PeriodicityItem_3));
			menu.add(0, ContextMenuMonth, 0, getString(R.string.PeriodicityItem_4));
			menu.add(0, ContextMenuYear, 0, getString(R.string.PeriodicityItem_5));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Only the three period entries are handled; any other id is consumed without action.
		if (item.getItemId() >= ContextMenuWeek && item.getItemId() <= ContextMenuYear)
			refreshPeriod(item.getItemId());

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back undoes the periodicity edits just as Cancel does, then the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			restorePlanItem();

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		if (v == b_period)
			clickSelectPeriod();
		else if (v == b_date_start)
			clickSelectBeginDate();
		else if (v == b_date_finish)
			clickSelectEndDate();
		else if (v == b_set)
			clickSet();
		else if (v == b_cancel)
			clickCancel();
		else if (v == cb_custom)
			refreshCount();
		else if (v == cb_end_date)
			refreshValues();
	}

	private void clickSelectBeginDate() {
		Intent intent = new Intent();

		intent.setClass(this, BudgetDatePickerView.class);
		vdata.putCurrentObject(planItem);
		intent.putExtra("isBeginDate", true);
		vdata.setBeginDate(beginDate);

		startActivityForResult(intent, RequestCodeDateStartPicker);

	}

	private void clickSelectEndDate() {
		Intent intent = new Intent();

		intent.setClass(this, BudgetDatePickerView.class);
		vdata.putCurrentObject(planItem);
		intent.putExtra("isBeginDate", false);
		// Cloned so that the working endDate is untouched. Adding one day rolls over into the next
		// month as usual, e.g. 31 January becomes 1 February, and the picker is seeded with the
		// previous period start computed for that following day.
		Date d = (Date) endDate.clone();
		d.setDate(d.getDate() + 1);
		vdata.setBeginDate(planItem.getPreviousBeginPeriodDateFor(d));

		startActivityForResult(intent, RequestCodeDateFinishPicker);
	}

	private void clickSelectPeriod() {
		openContextMenu(b_period);

	}

	private void clickSet() {
		// The dates are committed only here. The end date is dropped when its checkbox is off,
		// even though endDate still holds a value.
		setResult(RESULT_OK);
		planItem.setBeginDate(beginDate);
		if (cb_end_date.isChecked())
			planItem.setEndDate(endDate);
		else
			planItem.setEndDate(null);
		vdata.putCurrentObject(planItem);
		finish();
	}

	private void clickCancel() {
		restorePlanItem();
		finish();
	}

}
