/*
 * Lets the user choose a reporting period and writes it back to the shared vdata store. onCreate
 * copies the period type and both dates from vdata into fields, then replays a click on the
 * matching radio button so the visibility and labels match. From then on every control goes
 * through onClick. The radio buttons switch the period type and let Util recompute the dates,
 * minus and plus pass the type and dates to Util, and the from and to buttons open date picker
 * dialogs whose listeners replace one date. Only clickDone copies the fields back to vdata and
 * returns RESULT_OK; revert finishes without touching vdata.
 */
package com.jaltenia.money.activities.Budget;

import android.app.Activity;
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

public class DatePeriodPickerView extends BaseActivity implements
		View.OnClickListener {
	public static final int RequestCode = 386;

	static final int DATE_DIALOG_FROM_ID = 1;
	static final int DATE_DIALOG_TO_ID = 2;

	ImageButton minusButton;
	ImageButton plusButton;
	Button fromDateButton;
	Button toDateButton;
	RadioButton periodRadio1;
	RadioButton periodRadio2;
	RadioButton periodRadio3;
	RadioButton selectDateRadio;
	Button b_done;
	Button b_revert;

	TextView tv_period;

	/**
	 * Working copies of the vdata values: every handler edits these and fillTextPeriod redraws
	 * from them, so vdata is unchanged until done is pressed.
	 */
	int periodType;
	Date beginDate;
	Date endDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.date_period_picker_view2);

		minusButton = (ImageButton) findViewById(R.id.button_date_period_picker_1);

		plusButton = (ImageButton) findViewById(R.id.button_date_period_picker_2);

		fromDateButton = (Button) findViewById(R.id.button_date_period_picker_3);
		toDateButton = (Button) findViewById(R.id.button_date_period_picker_4);

		periodRadio1 = (RadioButton) findViewById(R.id.radio_date_period_picker_1);

		periodRadio2 = (RadioButton) findViewById(R.id.radio_date_period_picker_2);

		periodRadio3 = (RadioButton) findViewById(R.id.radio_date_period_picker_3);

		selectDateRadio = (RadioButton) findViewById(R.id.radio_date_period_picker_4);

		b_done = (Button) findViewById(R.id.button_date_period_picker_done);

		b_revert = (Button) findViewById(R.id.button_date_period_picker_revert);

		tv_period = (TextView) findViewById(R.id.label_date_period_picker_date);

		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		fromDateButton.setOnClickListener(this);
		toDateButton.setOnClickListener(this);
		periodRadio1.setOnClickListener(this);
		periodRadio2.setOnClickListener(this);
		periodRadio3.setOnClickListener(this);
		selectDateRadio.setOnClickListener(this);
		b_done.setOnClickListener(this);
		b_revert.setOnClickListener(this);

		periodType = vdata.getPeriodType();

		beginDate = vdata.getBeginDate();
		endDate = vdata.getEndDate();

		// period types: 1 month, 2 quarter, 3 custom dates, 4 year
		switch (vdata.getPeriodType()) {
		// Each case fakes a click to run the matching handler, then checks the radio and sets the
		// date button visibility explicitly, because a handler returns without changes when
		// periodType already holds its type. A value matching no case leaves all radios unchecked
		// and the layout's own visibility.
		case 1:
			onClick(periodRadio1);
			periodRadio1.setChecked(true);
			set_visible_minusplus();
			break;
		case 2:
			onClick(periodRadio2);
			periodRadio2.setChecked(true);
			set_visible_minusplus();
			break;
		case 3:
			onClick(selectDateRadio);
			selectDateRadio.setChecked(true);
			set_visible_selectdate();
			break;
		case 4:
			onClick(periodRadio3);
			periodRadio3.setChecked(true);
			set_visible_minusplus();
			break;
		}

		// Drawn here as well, since the replayed click may have returned without redrawing.
		fillTextPeriod();

	}

	@Override
	public void onClick(View v) {
		if (v == minusButton)
			clickMinus();
		else if (v == plusButton)
			clickPlus();
		else if (v == fromDateButton)
			clickSelect1();
		else if (v == toDateButton)
			clickSelect2();
		else if (v == periodRadio1)
			clickR1();
		else if (v == periodRadio2)
			clickR2();
		else if (v == periodRadio3)
			clickR3();
		else if (v == selectDateRadio)
			clickR4();
		else if (v == b_done)
			clickDone();
		else if (v == b_revert)
			clickRevert();
	}

	/**
	 * Android builds a managed dialog only on the first showDialog for an id and reuses it
	 * afterwards, so its start date is taken from beginDate or endDate as they were at first
	 * opening. Date.getYear counts years from 1900, hence the added 1900; Date and
	 * DatePickerDialog both use zero-based months, so the month passes through unchanged. An
	 * unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_FROM_ID:
			dialog = new DatePickerDialog(this, mDateSetListener_from,
					beginDate.getYear() + 1900, beginDate.getMonth(),
					beginDate.getDate());
			break;
		case DATE_DIALOG_TO_ID:
			dialog = new DatePickerDialog(this, mDateSetListener_to,
					endDate.getYear() + 1900, endDate.getMonth(),
					endDate.getDate());
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Both cases are empty, so a reused dialog shows the date it last held rather than the
		// current field.
		switch (id) {
		case DATE_DIALOG_FROM_ID:

			break;
		case DATE_DIALOG_TO_ID:

			break;
		}
	}

	private void fillTextPeriod() {
		// Skipped when the label is missing from the layout. The from and to labels keep only the
		// text before the first space of the formatted date string.
		if (tv_period != null) {
			tv_period.setText(Util.getStringPeriod(beginDate, endDate,
					periodType));
			fromDateButton.setText(getString(R.string.From) + "\n"
					+ Util.getStringFromDateForTransactionRow(beginDate).split(" ")[0]);
			toDateButton.setText(getString(R.string.To) + "\n"
					+ Util.getStringFromDateForTransactionRow(endDate).split(" ")[0]);
		}
	}

	/**
	 * Unchecks the other three radios by hand. Only when the type actually changes: leaving the
	 * custom-date type hides the from and to buttons again, the new type and both dates go to
	 * Util.setPeriodType, whose return is not used, and the labels are redrawn from the fields.
	 */
	private void clickR1() {
		periodRadio2.setChecked(false);
		periodRadio3.setChecked(false);
		selectDateRadio.setChecked(false);

		if (periodType != Util.PeriodTypeWeek) {
			if (periodType == Util.PeriodTypeMore) {
				set_visible_minusplus();
			}
			periodType = Util.PeriodTypeWeek;
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	/**
	 * Same steps as clickR1, for Util.PeriodTypeMonth.
	 */
	private void clickR2() {
		periodRadio1.setChecked(false);
		periodRadio3.setChecked(false);
		selectDateRadio.setChecked(false);

		if (periodType != Util.PeriodTypeMonth) {
			if (periodType == Util.PeriodTypeMore) {
				set_visible_minusplus();
			}
			periodType = Util.PeriodTypeMonth;
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	/**
	 * Same steps as clickR1, for Util.PeriodTypeYear.
	 */
	private void clickR3() {
		periodRadio1.setChecked(false);
		periodRadio2.setChecked(false);
		selectDateRadio.setChecked(false);

		if (periodType != Util.PeriodTypeYear) {
			if (periodType == Util.PeriodTypeMore) {
				set_visible_minusplus();
			}
			periodType = Util.PeriodTypeYear;
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	/**
	 * Choosing custom dates shows the from and to buttons before Util.setPeriodType is called for
	 * that type.
	 */
	private void clickR4() {
		periodRadio1.setChecked(false);
		periodRadio2.setChecked(false);
		periodRadio3.setChecked(false);

		if (periodType != Util.PeriodTypeMore) {
			periodType = Util.PeriodTypeMore;
			set_visible_selectdate();
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}

	/**
	 * Hides only the from and to date buttons; minus and plus keep their visibility.
	 */
	private void set_visible_minusplus() {
		fromDateButton.setVisibility(View.INVISIBLE);
		toDateButton.setVisibility(View.INVISIBLE);
	}

	private void set_visible_selectdate() {
		fromDateButton.setVisibility(View.VISIBLE);
		toDateButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Util.minusDate gets the current type and both Date fields, and the label is then rebuilt
	 * from those fields; clickPlus works the same way with Util.plusDate.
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

	private void clickDone() {
		// A begin date after the end date would give an inverted range, so the end is reset to the
		// begin day; the three-argument Date constructor yields midnight, dropping any time of
		// day.
		if (beginDate.compareTo(endDate) > 0)
			endDate = new Date(beginDate.getYear(), beginDate.getMonth(),
					beginDate.getDate());

		vdata.setBeginDate(beginDate);
		vdata.setEndDate(endDate);
		vdata.setPeriodType(periodType);
		// Only this path reports RESULT_OK; clickRevert finishes with the default cancelled result
		// and leaves vdata as it was.
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void clickRevert() {
		finish();
	}

	/**
	 * Subtracts 1900 to undo the offset added in onCreateDialog and builds a midnight Date; the
	 * order against endDate is not checked here but in clickDone.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener_from = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			beginDate = new Date(year - 1900, monthOfYear, dayOfMonth);
			fillTextPeriod();
		}
	};
	/**
	 * Same as the from listener, for endDate.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener_to = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endDate = new Date(year - 1900, monthOfYear, dayOfMonth);
			fillTextPeriod();
		}
	};

}
