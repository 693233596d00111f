/*
 * Shows a report tree as three stacked list views, one per depth level, each with its own
 * ReportAdapter. Tapping a row that has children slides the current list out and points the next
 * level's adapter at that child, and Back slides the previous list in again. The field cur is the
 * node on screen: goNext and goBack move it, while setPadding and fillTitle read it to size the
 * dividers and build the title. onCreate sorts and colours the tree first, then sets up the info
 * label and picks divider heights from whether that label is visible.
 */
package com.jaltenia.money.activities.Reports;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.R;
import com.jaltenia.money.ReportObjects.TreeReport;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Collections;
import java.util.Comparator;

public class ReportTreeList extends BaseActivity {
	
	TreeReport cur;
	ListView list1, list2, list3;
	ReportAdapter radapter1, radapter2, radapter3;
	/**
	 * Divider heights, indexed by the node's child count minus one and capped at index 5; onCreate
	 * fills them before the first setPadding call.
	 */
	private int[] arrayDividers = new int[6];
	/**
	 * Full length of a row's value strip; getView scales each strip against this.
	 */
	private final int MaxLength = 300;
	
	public static final int ReportTypeAssetsLiabilities = 1;
	public static final int ReportTypeBudgetedActual = 2;
	
	TextView tv_info;
	
	public static TreeReport root;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_tree_list);
        list1 = (ListView)findViewById(R.id.list_report_tree_list1);
        list2 = (ListView)findViewById(R.id.list_report_tree_list2);
        list3 = (ListView)findViewById(R.id.list_report_tree_list3);
        tv_info = (TextView)findViewById(R.id.label_report_tree_list);
        // All three adapters start on the report root; goNext repoints radapter2 and radapter3
        // before their levels are shown.
        radapter1 = new ReportAdapter(list1, vdata.getReportRoot());
        radapter2 = new ReportAdapter(list2, vdata.getReportRoot());
        radapter3 = new ReportAdapter(list3, vdata.getReportRoot());
        
        cur = vdata.getReportRoot();
        // Sorting reorders the children lists in place, so it must run before the lists first
        // draw.
        sortTree(cur);
        setStandartColors(cur);
        // The "type" extra must be present, because getExtras() is dereferenced directly.
        int type = getIntent().getExtras().getInt("type");
        if(type == ReportTypeBudgetedActual) {
        	String info = "";
        	if(vdata.getReportClassType() != null)
    			info += vdata.getReportClassType().getName() + ":   ";
    		if(vdata.getReportBeginDate() != null)
    			info += Util.getStringPeriod(vdata.getReportBeginDate(), vdata.getReportEndDate(), 3);
    		// The label is hidden when neither a class type nor a begin date is set; otherwise the
    		// lists are pushed down 26 px to leave room for it.
    		if(info.length() == 0)
    			tv_info.setVisibility(View.INVISIBLE);
    		else {
    			tv_info.setText(info);
    			((RelativeLayout.LayoutParams)list1.getLayoutParams()).setMargins(6, 26, 6, 6);
    			((RelativeLayout.LayoutParams)list2.getLayoutParams()).setMargins(6, 26, 6, 6);
    			((RelativeLayout.LayoutParams)list3.getLayoutParams()).setMargins(6, 26, 6, 6);
    		}
        }	
        else if(type == ReportTypeAssetsLiabilities)
        	tv_info.setVisibility(View.INVISIBLE);
        fillTitle();
        // This reads the visibility chosen above, so it must stay after the type handling; a
        // visible label gets slightly smaller divider heights.
        if(tv_info.getVisibility() == View.VISIBLE) {
	        arrayDividers[0] = 246;
	        arrayDividers[1] = 126;
	        arrayDividers[2] = 74;
	        arrayDividers[3] = 44;
	        arrayDividers[4] = 28;
	        arrayDividers[5] = 15;
        }
        else {
	        arrayDividers[0] = 266;
	        arrayDividers[1] = 136;
	        arrayDividers[2] = 78;
	        arrayDividers[3] = 46;
	        arrayDividers[4] = 29;
	        arrayDividers[5] = 18;
        }
        setPadding();
    }
	
	/**
	 * Only three levels get colours: the root gets colors1, and its children and grandchildren get
	 * colors2.
	 */
	private void setStandartColors(TreeReport root) {
		root.setColors(vdata.colors1);
		for(int i = 0; i < root.getArray().size(); i++) {
			TreeReport tr = root.getArray().get(i);
			tr.setColors(vdata.colors2);
			for(int j = 0; j < tr.getArray().size(); j++) {
				TreeReport tr2 = tr.getArray().get(j);
				tr2.setColors(vdata.colors2);
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void sortTree(TreeReport root) {
		// Sorts by value, largest first; equal values compare as 0, and Collections.sort is
		// stable, so ties keep their order.
		Comparator<TreeReport> comp = new Comparator<TreeReport>() {
			public int compare(TreeReport lhs, TreeReport rhs) {
				return lhs.getValue() > rhs.getValue() ? -1 : (lhs.getValue() < rhs.getValue() ? 1 : 0);
			}
		};
		// The lists reordered are those of the root's children and grandchildren; the root's own
		// child list keeps its order.
		for(int i = 0; i < root.getArray().size(); i++) {
			TreeReport tr = root.getArray().get(i);
			Collections.sort(tr.getArray(), comp);
			for(int j = 0; j < tr.getArray().size(); j++) {
				TreeReport tr2 = tr.getArray().get(j);
				Collections.sort(tr2.getArray(), comp);
			}
		}
	}
	
	/**
	 * At the root, the title is the page title plus the quoted root name; deeper down, it is the
	 * path without the root, e.g. for R→A→B with cur=B it starts as "B", becomes "A/B" at A, and
	 * stops at R because R has no father.
	 */
	private void fillTitle() {
		TreeReport tr = cur;
		String str;
		if(tr.getFather() == null)
			str = getString(R.string.ReportsPageTitle) + " '" + tr.getName() + "'";
		else str = tr.getName();
		while(tr.getFather() != null) {
			tr = tr.getFather();
			if (tr.getFather() != null) {
				str = tr.getName() + "/" + str;
			}
		}
		setTitle(str);
	}
	
	private void setPadding() {
		// Depth 1 uses list1, depth 2 uses list2, and any other depth uses list3.
		int depth = cur.getDepth();
		ListView lv;
		switch (depth) {
		case 1:
			lv = list1;
			break;
		case 2:
			lv = list2;
			break;
		default:
			lv = list3;
			break;
		}
		int ind;
		// goNext only enters nodes that have children, so ind is at least 0 there; e.g. 3 children
		// give ind 2, pad 78 (or 74 with the label), and a top padding of 78/3*2 = 52.
		if(cur.getArray().size() > 6) 
			ind = 5;
		else 
			ind = cur.getArray().size() - 1;
		int pad = arrayDividers[ind];
        lv.setDividerHeight(pad);
        if(cur.getArray().size() <= 6) 
        	lv.setPadding(0, pad / 3 * 2, 0, 0);
        else 
        	lv.setPadding(0, 0, 0, 0);
	}
	
	private void goBack() {
		// goBack is only reached from onKeyDown when depth > 1; from depth 2 list1 slides back in,
		// from deeper levels list2 does.
		if(cur.getDepth() == 2) {
			list1.setVisibility(View.VISIBLE);
			list1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		}
		else {
			list2.setVisibility(View.VISIBLE);
			list2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		}
		// cur moves up only after the list is chosen, because the choice depends on the depth
		// before the move.
		cur = cur.getFather();
		setPadding();
		fillTitle();
	}
	
	private void goNext(int index) {
		// index refers to cur's children, so the adapter is repointed before cur moves down.
		if(cur.getDepth() == 1) {
			list1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			list1.setVisibility(View.INVISIBLE);
			radapter2.setTreeReport(cur.getArray().get(index));
			radapter2.notifyDataSetChanged();
		}
		else {
			list2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			list2.setVisibility(View.INVISIBLE);
			radapter3.setTreeReport(cur.getArray().get(index));
			radapter3.notifyDataSetChanged();
		}
		cur = cur.getArray().get(index);
		setPadding();
		fillTitle();
		
	}
	
	/**
	 * Each instance binds one list to one node; pressed_index marks the tapped row so it is
	 * highlighted on its next draw.
	 */
	private class ReportAdapter extends BaseAdapter {
		TreeReport tr;
		int pressed_index;
		LayoutInflater inflater;
		int cn, cp;
		String symbol;
		ListView lv;
		private class Row {
			TextView tv1, tv2; 
			ImageView iv;
			View v, v_backgr;
		}
		
		private void setTreeReport(TreeReport tr) {
			this.tr = tr;
		}
		
		private ReportAdapter(ListView list1, TreeReport tr) {
			this.tr = tr;
			symbol = vdata.dbprovider.getDefaultCurrency().getSymbol();
			lv = list1;
			lv.setAdapter(this);
			pressed_index = -1;
			inflater=LayoutInflater.from(ReportTreeList.this);
			Resources res = getResources();
			cn = res.getColor(R.color.report_list);
			cp = res.getColor(R.color.cell_focused);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Leaf rows ignore clicks; only rows with children highlight and navigate.
					if(ReportAdapter.this.tr.getArray().get(position).getArray().size() > 0) {
						pressed_index = position;
						notifyDataSetChanged();
						goNext(position);
					}
				}
	        });
	        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					notifyDataSetChanged();
				}
				public void onNothingSelected(AdapterView<?> parent) {
					notifyDataSetChanged();
				}
	        	
	        });
		}
		
		@Override
		public int getCount() {
			return tr.getArray().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TreeReport t = tr.getArray().get(position);
			Row row;
			if(convertView == null){
		        convertView = inflater.inflate(R.layout.row_report_list, null);
		        row = new Row();
		        row.v = convertView.findViewById(R.id.view_row_report_list_strip);
		        row.tv1 = (TextView)convertView.findViewById(R.id.label_row_report_list_name);
		        row.tv2 = (TextView)convertView.findViewById(R.id.label_row_report_list_value);
		        row.iv = (ImageView)convertView.findViewById(R.id.imageview_row_report_list_strelka);
		        row.v_backgr = convertView.findViewById(R.id.view_row_report_list);
		        convertView.setTag(row);
	        }
			else row = (Row)convertView.getTag();	
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) row.v.getLayoutParams();
			// The strip's right margin shrinks as the value grows: with max 200 and value 50,
			// 300*50/200 = 75, so the margin is 302-75 = 227. Math.min caps the margin at 302 for
			// negative values, and a non-positive max collapses every strip.
			if(tr.getMaxValue() > 0)
				lp.setMargins(2, 2, Math.min(MaxLength + 2, MaxLength + 2 - (int)(MaxLength * t.getValue() / tr.getMaxValue())), 0);
			else 
				lp.setMargins(2, 2, MaxLength + 2, 0);
			row.v.setBackgroundColor(t.getColor());
			View vv = (View)row.v.getParent();
			vv.setBackgroundDrawable(vv.getBackground());
			row.tv1.setText(t.getName());
			row.tv2.setText(symbol + Util.getStrDouble2Finance(t.getValue()));
			if(t.getArray().size() > 0)
				row.iv.setVisibility(View.VISIBLE);
			else
				row.iv.setVisibility(View.INVISIBLE);
			// The highlight shows on one draw and is then cleared, so the pressed colour is not
			// repeated on later redraws.
			if(pressed_index == position) {
				row.v_backgr.setBackgroundColor(cp);
				pressed_index = -1;
			}
			else
				row.v_backgr.setBackgroundColor(cn);

			return convertView;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back at depth 2 or deeper moves up a level and consumes the key; at depth 1 it falls
		 // through to the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(cur.getDepth() > 1) {
				 goBack();
				 return true;
			 }
		 }
		 return super.onKeyDown(keyCode, event);
	}
}
