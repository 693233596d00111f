/*
 * Adapter for the balance list. It shows a header, then cash flows, cash-flow assets and other
 * assets, each group under a section row that shows its total. ReLoadData fetches the three groups
 * from CashFlowLogic and AssetsLogic, sums their default-currency amounts and places the section
 * rows. The header shows total assets, and, once the liabilities label carries a Double tag, the
 * balance. selected_index is mapped back through the same i2/i3 boundaries by getCurrentName,
 * getCurrentType and getCurrentObject. Taps hand the row's group number to
 * ControllerBalance.clickEditAssets.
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
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.ControllerBalance;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.CashFlowRowInList;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class AssetsListViewAdapter extends BaseListAdapter
{
	private CashFlowLogic cashFlowLogic;
    private ArrayList<Object> cashFlowArray;
    private ArrayList<Object> cashFlowAssetsArray;
    private ArrayList<Object> assetsArray;
    private AssetsLogic assetsLogic;
    
    /**
     * Positions of the cash-flow-assets and other-assets section rows. Both are -1 until the first
     * ReLoadData.
     */
    public int i2;
    public int i3;
    
    private View v_header;
    private View v_section1;
    private View v_section2;
    private View v_section3;
    
    /**
     * Header labels: tvh1 shows assets, tvh2 is read only for its tag, and tvh3 shows the balance.
     */
    private TextView tvh1;
    private TextView tvh2;
    private TextView tvh3;
    
    private TextView cashFlowSumView;
    private TextView cashFlowAssetsSumView;
    private TextView otherAssetsSumView;
    
    LayoutInflater mInflater;
    ControllerBalance conrollerBalance;
    
    public AssetsListViewAdapter(ControllerBalance controllerBalance, Activity context, ListView listview, View header)
    {
    	super(null, context, listview);
    	conrollerBalance = controllerBalance;
        mInflater = LayoutInflater.from(context);
        
        this.backDrawableNormal[0] = this.resources.getDrawable(R.drawable.row_cashflow_view);
        this.backColorFocused[0] = this.resources.getColor(R.color.cell_focused);
        this.backColorPressed[0] = this.resources.getColor(R.color.cell_pressed);
        this.isOneType = true;
        this.cashFlowLogic = (CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
        this.assetsLogic = (AssetsLogic)vdata.dbprovider.getLogicForType(AssetsLogic.class);
        
        i3 = -1;
        i2 = -1;
        
        v_section1 = mInflater.inflate(R.layout.row_cashflow_section, null);
        TextView tv1 = (TextView)v_section1.findViewById(R.id.label_row_cashflow_section_type);
        tv1.setText(context.getString(R.string.BalanceCategoryCashFlow));
        cashFlowSumView  = (TextView)v_section1.findViewById(R.id.label_row_cashflow_section_bablo);
        
        v_section2 = mInflater.inflate(R.layout.row_cashflow_section, null);
        TextView tv2 = (TextView)v_section2.findViewById(R.id.label_row_cashflow_section_type);
        tv2.setText(context.getString(R.string.BalanceCategoryCashFlowAssets));
        cashFlowAssetsSumView  = (TextView)v_section2.findViewById(R.id.label_row_cashflow_section_bablo);
        
        v_section3 = mInflater.inflate(R.layout.row_cashflow_section, null);
        TextView tv3 = (TextView)v_section3.findViewById(R.id.label_row_cashflow_section_type);
        tv3.setText(context.getString(R.string.BalanceCategoryOtherAssets));
        otherAssetsSumView  = (TextView)v_section3.findViewById(R.id.label_row_cashflow_section_bablo);
        
        v_header = header;
        
        tvh1 = (TextView)v_header.findViewById(R.id.label_row_cashflow_header_assets_bablo);
        tvh2 = (TextView)v_header.findViewById(R.id.label_row_cashflow_header_liabilities_bablo);
        tvh3 = (TextView)v_header.findViewById(R.id.label_row_cashflow_header_balance_bablo);
        
        v_section1.setFocusable(false);
        v_section2.setFocusable(false);
        v_section3.setFocusable(false);
        v_header.setFocusable(false);
        
        ReLoadData();
    }

	@Override
    public void ReLoadData()
    {
    	// Both asset groups come from the same AssetsLogic query, with balance type 0 for
    	// cash-flow assets and 1 for other assets. The result is cast to a raw ArrayList.
    	cashFlowArray = (ArrayList)cashFlowLogic.getArrayForBalanceType(0, true);
    	cashFlowAssetsArray = (ArrayList)assetsLogic.getArrayForBalanceType(0, true);
    	assetsArray = (ArrayList)assetsLogic.getArrayForBalanceType(1, true);
    	
    	this.i2 = 2 + cashFlowArray.size();
    	// Layout example with 3 cash flows, 2 cash-flow assets and 4 assets: 0 header, 1 section,
    	// 2-4 cash flows, 5 (i2) section, 6-7 cash-flow assets, 8 (i3 = 2+1+3+2) section, 9-12
    	// assets. That gives 13 rows, matching getCount's 4 + 9.
    	this.i3 = 2 + 1 + cashFlowArray.size() + cashFlowAssetsArray.size(); 

    	double sum1 = 0;
    	double sum2 = 0;
    	double sum3 = 0;
    	
    	for (int i = 0; i < cashFlowArray.size(); i++)
    	{
    		sum1 = sum1 + ((CashFlow)cashFlowArray.get(i)).getDefaultCurrencySum();
    	}
    	
    	for (int i = 0; i < cashFlowAssetsArray.size(); i++)
    	{
    		sum2 = sum2 + ((Assets)cashFlowAssetsArray.get(i)).getDefaultCurrencySum();
    	}
    	
    	for (int i = 0; i < assetsArray.size(); i++)
    	{
    		if (((Assets)assetsArray.get(i)).getIsQuantitative())
    		{
    			// Quantitative assets are multiplied by their count, so a unit value of 150 with
    			// count 4 adds 600.
    			sum3 = sum3 + ((Assets)assetsArray.get(i)).getDefaultCurrencySum()*((Assets)assetsArray.get(i)).getCount();
    		}
    		else
    		{
    			sum3 = sum3 + ((Assets)assetsArray.get(i)).getDefaultCurrencySum();
    		}
    		 
    	}
    	
    	double sum = sum1+sum2+sum3;
    	
    	cashFlowSumView.setText(Util.getStrDouble2Finance(sum1, vdata.dbprovider.getDefaultCurrency().getSymbol()));
    	cashFlowAssetsSumView.setText(Util.getStrDouble2Finance(sum2, vdata.dbprovider.getDefaultCurrency().getSymbol()));
    	otherAssetsSumView.setText(Util.getStrDouble2Finance(sum3, vdata.dbprovider.getDefaultCurrency().getSymbol()));
    	tvh1.setText(Util.getStrDouble2Finance(sum, vdata.dbprovider.getDefaultCurrency().getSymbol()));
    	// Stores the asset total as a Double on the label, alongside the text.
    	tvh1.setTag(sum);
    	
    	// The balance row changes only when the liabilities label already carries a numeric tag
    	// set outside this class. Until then tvh3 keeps whatever text it had.
    	if (tvh2.getTag() != null)
    	{
    		double sum_l = (Double)tvh2.getTag();
    		sum = sum - sum_l;
    		tvh3.setText(Util.getStrDouble2Finance(sum, vdata.dbprovider.getDefaultCurrency().getSymbol()));
    	}
    	
    	pressed_index = -1;
    	this.notifyDataSetChanged();
    }
    
    public int getCount()
	{
		// Returns 0 before the first load. The 4 counts the header and the three section rows.
		return cashFlowArray != null ? 4 + cashFlowArray.size() + cashFlowAssetsArray.size() + assetsArray.size() : 0;
	}

	@Override
	public void setPressed(int position)
	{
		super.setPressed(position);
		// Selecting the tapped position lets getCurrentType read it. Header and section rows give
		// -1, so only data rows reach the controller.
		super.setSelected(position);
		
		int bt = getCurrentType();
		if (bt > 0)
		{
			conrollerBalance.clickEditAssets(bt);
		}
	}
	
	@Override
	public boolean setLongPressed(int position)
	{
		super.setLongPressed(position);
		// Returns true only for the header, the first section and the i2/i3 section rows.
		return position <=1 || position == i2 || position == i3;
	}
	
	@Override
	public View getView(int index, View convertview, ViewGroup parent)
	{
		if (index == 0)
		{
			return v_header;
		}
		else if (index == 1)
		{
			return v_section1;
		}
		else if (index == i2)
		{
			return v_section2;
		}
		else if (index == i3)
		{
			return v_section3;
		}
		
		// The header and section views are never tagged here, so when one comes back as
		// convertview a new CashFlowRowInList is made instead of casting it to BaseRow.
		if( convertview == null || convertview.getTag() == null )
		{
			convertview = new CashFlowRowInList(context, false);
	        convertview.setTag("c");

			convertview.setBackgroundResource(R.drawable.row_selector);
		}

		BaseRow row = (BaseRow)convertview;
		// Checks run from the last group backward. With i3 = 8, index 9 maps to assets item 0.
		// With i2 = 5, index 6 maps to cash-flow-assets item 0. Cash flows start at index 2.
		if (index > i3)
		{
			row.setItem((BaseObject)assetsArray.get(index-i3-1));
		}
		else if (index > i2)
		{
			row.setItem((BaseObject)cashFlowAssetsArray.get(index-i2-1));
		}
		else
		{
			row.setItem((CashFlow)cashFlowArray.get(index-2));
		}
        return convertview;
	}
	
	public String getCurrentName()
	{
		if (selected_index == -1)
		{
			return "";
		}
		else if (selected_index < 2 || selected_index == i2 || selected_index == i3)
		{
			return "";
		}
		else if (selected_index > i3)
		{
			return ((Assets)assetsArray.get(selected_index-i3-1)).getName();
		}
		else if (selected_index > i2)
		{
			return ((Assets)cashFlowAssetsArray.get(selected_index-i2-1)).getName();
		}
		else
		{
			return ((CashFlow)cashFlowArray.get(selected_index-2)).getName();
		}
	}
	
	public int getCurrentType()
	{
		// Also covers selected_index -1, when nothing is selected.
		if (selected_index < 2)
		{
			return -1;
		}
		else if (selected_index == i2 || selected_index == i3)
		{
			return -1;
		}
		else if (selected_index > i3)
		{
			// Group numbers are 1 for cash flows, 2 for cash-flow assets and 3 for other assets;
			// setPressed passes these to clickEditAssets.
			return 3;
		}
		else if (selected_index > i2)
		{
			return 2;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public BaseModelObject getCurrentObject()
	{
		if (selected_index == -1)
		{
			return null;
		}
		else if (selected_index < 2 || selected_index == i2 || selected_index == i3)
		{
			return null;
		}
		else if (selected_index > i3)
		{
			return (BaseModelObject)assetsArray.get(selected_index-i3-1);
		}
		else if (selected_index > i2)
		{
			return (BaseModelObject)cashFlowAssetsArray.get(selected_index-i2-1);
		}
		else
		{
			return (BaseModelObject)cashFlowArray.get(selected_index-2);
		}
	}

}
