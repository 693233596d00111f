/*
 * Lets the user choose a date range for the transaction list, either as a day, week or month
 * stepped with the minus/plus buttons, or as a free From/To range picked in date dialogs. onCreate
 * copies the period type and both dates from vdata into fields, restores the radio state and shows
 * the label. Every later action changes only those fields and refreshes the label through
 * fillTextPeriod. Radio choices pass the new type and the current Date objects to
 * Util.setPeriodType, and the arrows pass them to Util.minusDate or plusDate. Nothing reaches
 * vdata until Done, which writes all three values back and returns ResultCodeSelect; Revert closes
 * without writing.
 */
package com.jaltenia.money.activities.Transactions;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.R;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class DatePeriodPickerView extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code a caller can use when starting this activity; clickDone answers with
	 * ResultCodeSelect, which has the same value.
	 */
	public static final int RequestCode = 386;
	public static final int ResultCodeSelect = 386;

	ImageButton minusButton;
	ImageButton plusButton;
	Button selectFromButton;
	Button selectToButton;
	RadioButton radioPeriodType0;
	RadioButton radioPeriodType1;
	RadioButton radioPeriodType2;
	RadioButton radioPeriodType3;
	Button b_done;
	Button b_revert;

	TextView tv_period;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog to choose which date the
	 * dialog edits.
	 */
	static final int DATE_DIALOG_FROM_ID = 1;
	static final int DATE_DIALOG_TO_ID = 2;

	/**
	 * Receives the From dialog's choice. The java.util.Date constructor counts years from 1900 and
	 * months from 0, so picking 15 March 2021 arrives as (2021, 2, 15) and becomes Date(121, 2,
	 * 15).
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener_from = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			beginDate = new Date(year - 1900, monthOfYear, dayOfMonth);
			fillTextPeriod();
		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener_to = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endDate = new Date(year - 1900, monthOfYear, dayOfMonth);
			fillTextPeriod();
		}
	};

	/**
	 * Working copies loaded from vdata in onCreate and written back only by clickDone.
	 */
	Date beginDate;
	Date endDate;
	int periodType;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// hide titlebar of application
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.date_period_picker_view);

		minusButton = (ImageButton) findViewById(R.id.button_date_period_picker_1);
		plusButton = (ImageButton) findViewById(R.id.button_date_period_picker_2);
		selectFromButton = (Button) findViewById(R.id.button_date_period_picker_3);
		selectToButton = (Button) findViewById(R.id.button_date_period_picker_4);

		radioPeriodType0 = (RadioButton) findViewById(R.id.radio_date_period_picker_1);
		radioPeriodType1 = (RadioButton) findViewById(R.id.radio_date_period_picker_2);
		radioPeriodType2 = (RadioButton) findViewById(R.id.radio_date_period_picker_3);
		radioPeriodType3 = (RadioButton) findViewById(R.id.radio_date_period_picker_4);

		b_done = (Button) findViewById(R.id.button_date_period_picker_done);
		b_revert = (Button) findViewById(R.id.button_date_period_picker_revert);

		tv_period = (TextView) findViewById(R.id.label_date_period_picker_date);

		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		selectFromButton.setOnClickListener(this);
		selectToButton.setOnClickListener(this);
		radioPeriodType0.setOnClickListener(this);
		radioPeriodType1.setOnClickListener(this);
		radioPeriodType2.setOnClickListener(this);
		radioPeriodType3.setOnClickListener(this);
		b_done.setOnClickListener(this);
		b_revert.setOnClickListener(this);

		// The fields are loaded before the switch, so when a Util constant equals the stored type
		// the matching clickR call finds no change: it only clears the other radios and does not
		// recompute the dates.
		periodType = vdata.getPeriodType();
		beginDate = vdata.getBeginDate();
		endDate = vdata.getEndDate();

		switch (vdata.getPeriodType()) {
		case 0:
			onClick(radioPeriodType0);
			radioPeriodType0.setChecked(true);
			// Visibility is set here explicitly because the click handlers change it only when the
			// type actually changes.
			set_visible_minusplus();
			break;
		case 1:
			onClick(radioPeriodType1);
			radioPeriodType1.setChecked(true);
			set_visible_minusplus();
			break;
		case 2:
			onClick(radioPeriodType2);
			radioPeriodType2.setChecked(true);
			set_visible_minusplus();
			break;
		case 3:
			onClick(radioPeriodType3);
			radioPeriodType3.setChecked(true);
			set_visible_selectdate();
			break;
		default:
			break;
		}

		// Runs for every case, since the click handlers above skip their own refresh when the type
		// is unchanged.
		fillTextPeriod();
	}

	/**
	 * Single listener for all ten controls; it compares the view by identity with the stored
	 * fields, so any other view is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == minusButton) {
			clickMinus();
		} else if (v == plusButton) {
			clickPlus();
		} else if (v == selectFromButton) {
			clickSelect1();
		} else if (v == selectToButton) {
			clickSelect2();
		} else if (v == radioPeriodType0) {
			clickR1();
		} else if (v == radioPeriodType1) {
			clickR2();
		} else if (v == radioPeriodType2) {
			clickR3();
		} else if (v == radioPeriodType3) {
			clickR4();
		} else if (v == b_done) {
			clickDone();
		} else if (v == b_revert) {
			clickRevert();
		}
	}

	/**
	 * The dialog is seeded from beginDate or endDate as they are when it is built. Managed dialogs
	 * are built once per id and then passed to onPrepareDialog, which here changes nothing. An
	 * unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog l_Dialog = null;

		switch (id) {
		case DATE_DIALOG_FROM_ID:
			l_Dialog = new DatePickerDialog(this, mDateSetListener_from,
					beginDate.getYear() + 1900, beginDate.getMonth(),
					beginDate.getDate());
			break;
		case DATE_DIALOG_TO_ID:
			l_Dialog = new DatePickerDialog(this, mDateSetListener_to,
					endDate.getYear() + 1900, endDate.getMonth(),
					endDate.getDate());
			break;
		}

		return l_Dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		}
	}

	/**
	 * Refreshes the period label and the From/To captions; the null check skips all of it if the
	 * label was not found. Each caption keeps only the text before the first space of the
	 * formatted date, so a date followed by a time shows the date part alone.
	 */
	private void fillTextPeriod() {
		if (tv_period != null) {
			tv_period.setText(Util.getStringPeriod(beginDate, endDate, periodType));
			selectFromButton
					.setText(getString(R.string.From)
							+ "\n"
							+ Util.getStringFromDateForTransactionRow(
									beginDate).split(" ")[0]);
			selectToButton
					.setText(getString(R.string.To)
							+"\n"
							+ Util.getStringFromDateForTransactionRow(endDate)
									.split(" ")[0]);
		}
	}

	/**
	 * Selecting a radio clears the other three by hand. A change of type away from the free range
	 * first hides the From/To buttons, then lets Util recompute the period from the current Date
	 * objects; the fields are not reassigned, so any adjustment must be made inside those objects.
	 */
	private void clickR1() {
		radioPeriodType1.setChecked(false);
		radioPeriodType2.setChecked(false);
		radioPeriodType3.setChecked(false);

		if (periodType != Util.PeriodTypeDay) {
			if (periodType == Util.PeriodTypeMore)
				set_visible_minusplus();
			periodType = Util.PeriodTypeDay;
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	private void clickR2() {
		radioPeriodType0.setChecked(false);
		radioPeriodType2.setChecked(false);
		radioPeriodType3.setChecked(false);

		if (periodType != Util.PeriodTypeWeek) {
			if (periodType == Util.PeriodTypeMore)
				set_visible_minusplus();
			periodType = Util.PeriodTypeWeek;
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	private void clickR3() {
		radioPeriodType0.setChecked(false);
		radioPeriodType1.setChecked(false);
		radioPeriodType3.setChecked(false);

		if (periodType != Util.PeriodTypeMonth) {
			if (periodType == Util.PeriodTypeMore)
				set_visible_minusplus();
			periodType = Util.PeriodTypeMonth;
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	/**
	 * Unlike the other three types, this one shows the From/To buttons so the range can be picked
	 * in the date dialogs.
	 */
	private void clickR4() {
		radioPeriodType0.setChecked(false);
		radioPeriodType1.setChecked(false);
		radioPeriodType2.setChecked(false);

		if (periodType != Util.PeriodTypeMore) {
			periodType = Util.PeriodTypeMore;
			set_visible_selectdate();
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	/**
	 * Only hides the From/To buttons; the minus and plus buttons keep their visibility.
	 */
	private void set_visible_minusplus() {
		selectFromButton.setVisibility(View.INVISIBLE);
		selectToButton.setVisibility(View.INVISIBLE);
	}

	private void set_visible_selectdate() {
		selectFromButton.setVisibility(View.VISIBLE);
		selectToButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Delegates the shift to Util with the current type and dates, then redraws the label.
	 */
	private void clickMinus() {
		Util.minusDate(periodType, beginDate, endDate);
		fillTextPeriod();
	}

	private void clickPlus() {
		Util.plusDate(periodType, beginDate, endDate);
		fillTextPeriod();
	}

	private void clickSelect1() {
		showDialog(DATE_DIALOG_FROM_ID);
	}

	private void clickSelect2() {
		showDialog(DATE_DIALOG_TO_ID);
	}

	/**
	 * If the start is after the end, the end is reset to the start's calendar day. getYear already
	 * counts from 1900, so it goes straight into the constructor, and any time of day is dropped.
	 * Example: begin 10 May, end 3 May gives end 10 May.
	 */
	private void clickDone() {
		if (beginDate.compareTo(endDate) > 0) {
			endDate = new Date(beginDate.getYear(), beginDate.getMonth(),
					beginDate.getDate());
		}
		vdata.setBeginDate(beginDate);
		vdata.setEndDate(endDate);
		vdata.setPeriodType(periodType);
		setResult(ResultCodeSelect);
		finish();
	}

	/**
	 * Closes without a result and without writing to vdata.
	 */
	private void clickRevert() {
		finish();
	}

}
