/*
 * Feeds the balance screen's liabilities list, grouping LiabilitiesLogic results for balance types
 * 0, 1 and 2 under three section headers below a shared header view. ReLoadData reloads the three
 * lists, recomputes the section positions i2 and i3, writes each section's total and the overall
 * liabilities total, and, when the header's assets field carries a Double tag, writes the assets
 * minus liabilities balance. getView, getCurrentName, getCurrentType and getCurrentObject all turn
 * a list position into a section and an item by the same index arithmetic. A press selects the row
 * and passes its section type to ControllerBalance.clickEditLiabilities.
 */
package com.jaltenia.money.activities.Balance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.ControllerBalance;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.CashFlowRowInList;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class LiabilitiesListViewAdapter extends BaseListAdapter {

	LayoutInflater mInflater;
	private ArrayList<Object> liabilitiesArray;
	private ArrayList<Object> cashFlowLiabilitiesArray;
	private ArrayList<Object> otherLiabilitiesArray;
	ControllerBalance conrollerBalance;

	public LiabilitiesListViewAdapter(ControllerBalance conroller, Activity context, ListView listview, View header) {
		// Fills the first slot of the base class's background and colour arrays; ReLoadData at the
		// end of the constructor sets the real i2 and i3.
		super(null, context, listview);
		conrollerBalance = conroller;
		mInflater = LayoutInflater.from(context);

		backDrawableNormal[0] = resources.getDrawable(R.drawable.row_cashflow_view);

		backColorFocused[0] = resources.getColor(R.color.cell_focused);
		backColorPressed[0] = resources.getColor(R.color.cell_pressed);

		isOneType = true;

		liabilitiesLogic = (LiabilitiesLogic) vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);

		i3 = -1;
		i2 = -1;

		v_section1 = mInflater.inflate(R.layout.row_cashflow_section, null);
		TextView tvl = (TextView) v_section1.findViewById(R.id.label_row_cashflow_section_type);
		tvl.setText(context.getString(R.string.BalanceCategoryLiabilities));
		// Each section header has its own sum field, filled by ReLoadData with that section's
		// total.
		liabilitiesSumView = (TextView) v_section1.findViewById(R.id.label_row_cashflow_section_bablo);

		v_section2 = mInflater.inflate(R.layout.row_cashflow_section, null);
		TextView tvl2 = (TextView) v_section2.findViewById(R.id.label_row_cashflow_section_type);
		tvl2.setText(context.getString(R.string.BalanceCategoryCreditCard));
		creditCardSumView = (TextView) v_section2.findViewById(R.id.label_row_cashflow_section_bablo);

		v_section3 = mInflater.inflate(R.layout.row_cashflow_section, null);
		TextView tvl3 = (TextView) v_section3.findViewById(R.id.label_row_cashflow_section_type);
		tvl3.setText(context.getString(R.string.BalanceCategoryOtherLiabilities));
		otherLiabilitiesSumView = (TextView) v_section3.findViewById(R.id.label_row_cashflow_section_bablo);

		v_header = header;
		// The header's three sum fields show assets, liabilities and the assets minus liabilities
		// balance.
		tvh1 = (TextView) v_header.findViewById(R.id.label_row_cashflow_header_assets_bablo);
		tvh2 = (TextView) v_header.findViewById(R.id.label_row_cashflow_header_liabilities_bablo);
		tvh3 = (TextView) v_header.findViewById(R.id.label_row_cashflow_header_balance_bablo);

		v_section1.setFocusable(false);
		v_section2.setFocusable(false);
		v_section3.setFocusable(false);
		v_header.setFocusable(false);
		ReLoadData();
	}

	/**
	 * Positions of the second and third section headers; position 0 is the header view and
	 * position 1 is the first section header.
	 */
	public int i3, i2;

	@Override
	public void ReLoadData() {
		liabilitiesArray = (ArrayList) liabilitiesLogic.getArrayForBalanceType(0, true);
		cashFlowLiabilitiesArray = (ArrayList) liabilitiesLogic.getArrayForBalanceType(1, true);
		otherLiabilitiesArray = (ArrayList) liabilitiesLogic.getArrayForBalanceType(2, true);

		// With 2, 1 and 3 items, i2 = 2 + 2 = 4 and i3 = 4 + 1 + 1 = 6, so the third group
		// occupies positions 7 to 9.
		i2 = liabilitiesArray.size() + 2;
		i3 = i2 + 1 + cashFlowLiabilitiesArray.size();
		int i;

		double sum1 = 0;
		double sum2 = 0;
		double sum3 = 0;

		for (i = 0; i < liabilitiesArray.size(); i++) {
			sum1 += ((Liabilities) liabilitiesArray.get(i)).getDefaultCurrencySum();
		}
		for (i = 0; i < cashFlowLiabilitiesArray.size(); i++) {
			Liabilities liabilities = (Liabilities) cashFlowLiabilitiesArray.get(i);
			// Credit-card items are converted by dividing their own-currency sum by their
			// currency's rate, unlike the other two groups, which use getDefaultCurrencySum.
			sum2 += liabilities.getSum()/liabilities.getCurrency().getRate();
		}

		for (i = 0; i < otherLiabilitiesArray.size(); i++) {
			// Quantitative items count their unit sum once per unit, for example 50 times a count
			// of 3 adds 150.
			if (((Liabilities) otherLiabilitiesArray.get(i)).getIsQuantitative()) {
				sum3 += ((Liabilities) otherLiabilitiesArray.get(i)).getDefaultCurrencySum()
						* ((Liabilities) otherLiabilitiesArray.get(i)).getCount();
			} else {
				sum3 += ((Liabilities) otherLiabilitiesArray.get(i)).getDefaultCurrencySum();
			}
		}
		double sum = sum1 + sum2 + sum3;

		liabilitiesSumView.setText(Util.getStrDouble2Finance(Double.valueOf(sum1), vdata.dbprovider.getDefaultCurrency().getSymbol()));
		creditCardSumView.setText(Util.getStrDouble2Finance(Double.valueOf(sum2), vdata.dbprovider.getDefaultCurrency().getSymbol()));
		otherLiabilitiesSumView.setText(Util.getStrDouble2Finance(Double.valueOf(sum3), vdata.dbprovider.getDefaultCurrency().getSymbol()));

		tvh2.setText(Util.getStrDouble2Finance(Double.valueOf(sum), vdata.dbprovider.getDefaultCurrency().getSymbol()));
		// The total is also kept as a Double tag so a balance can be computed from it, as is done
		// here from tvh1's tag.
		tvh2.setTag(Double.valueOf(sum));

		if (tvh1.getTag() != null) {
			double sum_a = ((Double) tvh1.getTag()).doubleValue();
			// Balance is assets minus liabilities: an assets tag of 1000 and liabilities of 300
			// give 700. With no tag on tvh1, the balance field is left as it was.
			sum = sum_a - sum;

			tvh3.setText(Util.getStrDouble2Finance(Double.valueOf(sum), vdata.dbprovider.getDefaultCurrency().getSymbol()));
		}

		pressed_index = -1;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// Four fixed rows (header and three section headers) plus all items; before the first load
		// the list is empty.
		return liabilitiesArray != null ? liabilitiesArray.size() + cashFlowLiabilitiesArray.size() + otherLiabilitiesArray.size() + 4
				: 0;
	}

	private View v_header;
	private View v_section1;
	private View v_section2;
	private View v_section3;

	private TextView liabilitiesSumView;
	private TextView creditCardSumView;
	private TextView otherLiabilitiesSumView;

	private TextView tvh1;
	private TextView tvh2;
	private TextView tvh3;

	private LiabilitiesLogic liabilitiesLogic;

	@Override
	public void setPressed(int position) {
		super.setPressed(position);
		// A press also selects the row, because getCurrentType reads selected_index; header and
		// section rows give -1 and open nothing.
		super.setSelected(position);
		int bt = getCurrentType();
		if (bt > 0) {
			conrollerBalance.clickEditLiabilities(bt);
		}
	}

	@Override
	public boolean setLongPressed(int position) {
		super.setLongPressed(position);
		// True for the header and the three section headers, false for item rows.
		return position <= 1 || position == i2 || position == i3;
	}

	@Override
	public View getView(int index, View convertview, ViewGroup parent) {
		View view = null;
		if (index == 0) {
			view = v_header;
		} else if (index == 1) {
			view = v_section1;
		} else if (index == i2) {
			view = v_section2;
		} else if (index == i3) {
			view = v_section3;
		} else {
			// Section views carry no tag here, so only tagged CashFlowRowInList views are recycled
			// and cast to BaseRow.
			if (convertview == null || convertview.getTag() == null) {
				convertview = new CashFlowRowInList(context, false);

				convertview.setTag("c");
				convertview.setBackgroundResource(R.drawable.row_selector);
			}
			BaseRow row = (BaseRow) convertview;
			// Sections are checked from the last to the first: anything past i3 is in the third
			// group, and with i3 = 6 position 7 is its item 0.
			if (index > i3) {
				row.setItem((BaseObject) otherLiabilitiesArray.get(index - i3 - 1));
			} else if (index > i2) {
				row.setItem((BaseObject) cashFlowLiabilitiesArray.get(index - i2 - 1));
			} else {
				row.setItem((BaseObject) liabilitiesArray.get(index - 2));
			}

			view = convertview;
		}
		return view;
	}

	/**
	 * Returns an empty string when nothing is selected or the selection is the header or a section
	 * header.
	 */
	public String getCurrentName() {
		String name = "";
		if (selected_index != -1) {
			int index = selected_index;
			if (index == 0) {
				;
			} else if (index < 2) {
				;
			} else if (index != i2 && index != i3) {
				if (index > i3) {
					name = ((Liabilities) otherLiabilitiesArray.get(index - i3 - 1)).getName();
				} else if (index > i2) {
					name = ((Liabilities) cashFlowLiabilitiesArray.get(index - i2 - 1)).getName();
				} else {
					name = ((Liabilities) liabilitiesArray.get(index - 2)).getName();
				}
			} else {
				;
			}

		}
		return name;
	}

	/**
	 * Returns 1, 2 or 3 for an item in the first, second or third group, one more than the balance
	 * type that group was loaded with; returns -1 for everything else.
	 */
	public int getCurrentType() {
		int type = -1;
		if (selected_index != -1) {
			int index = selected_index;
			if (index == 0) {
				;
			} else if (index < 2) {
				;
			} else if (index != i2 && index != i3) {
				if (index > i3) {
					type = 3;
				} else if (index > i2) {
					type = 2;
				} else {
					type = 1;
				}
			} else {
				;
			}

		}
		return type;
	}

	@Override
	public BaseModelObject getCurrentObject() {
		BaseModelObject obj = null;
		if (selected_index != -1) {
			int index = selected_index;
			if (index == 0) {
				;
			} else if (index < 2) {
				;
			} else if (index != i2 && index != i3) {
				if (index > i3) {
					obj = (BaseModelObject) otherLiabilitiesArray.get(index - i3 - 1);
				} else if (index > i2) {
					obj = (BaseModelObject) cashFlowLiabilitiesArray.get(index - i2 - 1);
				} else {
					obj = (BaseModelObject) liabilitiesArray.get(index - 2);
				}
			} else {
				;
			}

		}
		return obj;
	}

}
