/*
 * Drives the balance tab, where a spinner switches between an assets list and a liabilities list,
 * each fed by its own list adapter. The options submenu, the long-press context menu and the
 * delete flow all branch on balanceType, which the spinner listener keeps in step with the visible
 * list. Add and edit actions start other activities, and delete actions open a confirmation
 * dialog; both report back through onActivityResult, which removes records or reloads the lists.
 * The controller registers with the data logic objects as an OnPerformer. onPerform reloads the
 * matching list at once, or records a pending reload that onTabSelect() runs when the tab is next
 * shown.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Balance.AssetsListViewAdapter;
import com.jaltenia.money.activities.Balance.AssetsView;
import com.jaltenia.money.activities.Balance.CashFlowView;
import com.jaltenia.money.activities.Balance.LiabilitiesListViewAdapter;
import com.jaltenia.money.activities.Balance.LiabilitiesView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.CaptionLayout;
import com.jaltenia.money.variables.vdata;

public class ControllerBalance extends BaseWindowTabController implements OnPerformer {
	Spinner sp;
	ListView lv_assets;
	ListView lv_liabilities;

	/**
	 * Index 0 is the assets title and index 1 the liabilities title, matching the positions tested
	 * in the spinner listener.
	 */
	private String[] spinner_items;
	final int AssetsType = 1;
	final int LiabilitiesType = 2;
	private final int ContextMenuEditBalance = Menu.FIRST;
	private final int ContextMenuDeleteBalance = Menu.FIRST+1;
	
	/**
	 * The dialog ids and request codes are distinct (101 to 104), so onActivityResult can tell a
	 * delete confirmation from a return from an add or edit screen.
	 */
	private final int DialogId_DeleteAssets = 101;
	private final int DialogId_DeleteLiabilities = 102;	
	
	private final int RequestCodeAssets = 103;
	private final int RequestCodeLiabilities = 104;	

	AssetsListViewAdapter aadapter;
	LiabilitiesListViewAdapter ladapter;
	
	/**
	 * Holds AssetsType or LiabilitiesType; the menus, the context menu and the delete handling all
	 * read it to decide which list they act on.
	 */
	int balanceType;	
	
	CashFlowLogic cashFlowLogic;
	AssetsLogic assetsLogic;
	LiabilitiesLogic liabilitiesLogic;
	
	Intent intentAddAssets1;
	Intent intentAddAssets2;
	Intent intentAddAssets3;	
	
	/**
	 * Pending-reload markers set by onPerform while the tab is hidden. They start true, so the
	 * first onTabSelect() loads both lists: id0 covers the assets adapter and id1 the liabilities
	 * adapter.
	 */
	private boolean flag_need_perform = true;
	private boolean flag_need_perform_id0 = true;
	private boolean flag_need_perform_id1 = true;
	
	/**
	 * Null until onTabSelect(Menu) builds the submenu; the spinner listener checks for null before
	 * toggling visibility.
	 */
	MenuItem menuItemAddAssets1 = null;
	MenuItem menuItemAddAssets2 = null;
	MenuItem menuItemAddAssets3 = null;
	
	MenuItem menuItemAddLiabilities1 = null;
	MenuItem menuItemAddLiabilities2 = null;
	MenuItem menuItemAddLiabilities3 = null;	
	
	public ControllerBalance(Context context) {
		super(context);
		Activity act = (Activity) context;
		sp = (Spinner) act.findViewById(R.id.spinner_balance);
		lv_assets = (ListView) act.findViewById(R.id.list_tab_window_assets);
		lv_liabilities = (ListView) act.findViewById(R.id.list_tab_window_liabilities);
		lv_assets.setSelector(R.drawable.selector_empty);
		lv_liabilities.setSelector(R.drawable.selector_empty);
		lv_assets.setFocusable(false);
		lv_liabilities.setFocusable(false);
		spinner_items = new String[] { context.getString(R.string.AssetsTitle),
				context.getString(R.string.LiabilitiesTitle) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinner_items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The same inflated header view is handed to both adapters.
		View header = LayoutInflater.from(context).inflate(R.layout.row_cashflow_header, null);
		TextView twtmp = (TextView) header.findViewById(R.id.label_row_cashflow_header_assets);
        ( (CaptionLayout) twtmp.getParent() ).SetParameters(320, 50, 2, 1);
        
		aadapter = new AssetsListViewAdapter(this, act, lv_assets,header );
		ladapter = new LiabilitiesListViewAdapter(this, act,lv_liabilities,header);

		sp.setAdapter(adapter);
		// Acts only when the chosen position differs from the current balanceType, so re-selecting
		// the shown list, or the initial selection of position 0 while assets are shown, changes
		// nothing.
		sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id) {
				if (balanceType == AssetsType && position == 1) {
					balanceType = LiabilitiesType;
					lv_assets.setVisibility(View.INVISIBLE);
					lv_liabilities.setVisibility(View.VISIBLE);					
					
					// All six items are assigned together in onTabSelect(Menu), so one null check
					// covers the others.
					if (menuItemAddLiabilities1!=null) {
						menuItemAddLiabilities1.setVisible(true);
						menuItemAddLiabilities2.setVisible(true);
						menuItemAddLiabilities3.setVisible(true);
						menuItemAddAssets1.setVisible(false);
						menuItemAddAssets2.setVisible(false);
						menuItemAddAssets3.setVisible(false);
					}	
				}
				else if (balanceType == LiabilitiesType && position == 0) {
					balanceType = AssetsType;
					lv_assets.setVisibility(View.VISIBLE);
					lv_liabilities.setVisibility(View.INVISIBLE);

					if (menuItemAddAssets1!=null) {
						menuItemAddLiabilities1.setVisible(false);
						menuItemAddLiabilities2.setVisible(false);
						menuItemAddLiabilities3.setVisible(false);
						menuItemAddAssets1.setVisible(true);
						menuItemAddAssets2.setVisible(true);
						menuItemAddAssets3.setVisible(true);
					}					
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		// Long presses on either list then produce context menus, which this controller fills in
		// onCreateContextMenu.
		_context.registerForContextMenu(lv_assets);
		_context.registerForContextMenu(lv_liabilities);
		balanceType = AssetsType;
		cashFlowLogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		assetsLogic = (AssetsLogic) vdata.dbprovider.getLogicForType(AssetsLogic.class);
		liabilitiesLogic = (LiabilitiesLogic) vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
		// Data changes arrive through onPerform with the id given here: cash flows and assets
		// trigger 0 (assets list), liabilities trigger 1, and currencies trigger both.
		cashFlowLogic.addTarget(this, 0);
		assetsLogic.addTarget(this, 0);
		liabilitiesLogic.addTarget(this, 1);
		CurrencyLogic clogic = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
		clogic.addTarget(this, 0);
		clogic.addTarget(this, 1);
	}
	
	/**
	 * Runs any reloads deferred by onPerform, at most once per pending batch, then clears the
	 * markers. Calling it with nothing pending does nothing.
	 */
	@Override
	public void onTabSelect() {
		if (flag_need_perform) {
			flag_need_perform = false;
			if (flag_need_perform_id0) onPerform(0);
			if (flag_need_perform_id1) onPerform(1);
			flag_need_perform_id0 = false;
			flag_need_perform_id1 = false;
		}
	}	
	
	/**
	 * Adds a "new" submenu with three asset items and three liability items, keeps references to
	 * them for the spinner listener, and hides the group that does not match the list currently
	 * shown.
	 */
	@Override
	public void onTabSelect(Menu tabsmenu) {
		if (tabsmenu != null) {
			SubMenu subAdd = tabsmenu
				.addSubMenu(_context
					.getString(R.string.menu_new))
					.setIcon(
						android.R.drawable.ic_menu_add);
			// CASH FLOWS (ASSETS)
			menuItemAddAssets1 = subAdd.add(_context
				.getString(R.string.BalanceCategoryCashFlow))
				.setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						// The listener returns false, so the menu's normal handling of the click
						// continues after the add screen is started.
						public boolean onMenuItemClick(
								MenuItem arg0) {
							clickAddAssets(1);
							return false;
						}
					});
			// ASSETS
			menuItemAddAssets2 = subAdd.add(_context
					.getString(R.string.BalanceCategoryCashFlowAssets))
					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(
										MenuItem arg0) {
									clickAddAssets(2);
									return false;
								}
							});
			// OTHER ASSETS
			menuItemAddAssets3 = subAdd.add(_context
					.getString(R.string.BalanceCategoryOtherAssets))
					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(
										MenuItem arg0) {
									clickAddAssets(3);
									return false;
								}
							});
			// LIABILITIES
			menuItemAddLiabilities1 = subAdd.add(_context
					.getString(R.string.BalanceCategoryLiabilities))
					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(
										MenuItem arg0) {
									clickAddLiabilities(1);
									return false;
								}
							});
			// CREDIT CARDS
			menuItemAddLiabilities2 = subAdd.add(_context
					.getString(R.string.BalanceCategoryCreditCard))
					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(
										MenuItem arg0) {
									clickAddLiabilities(2);
									return false;
								}
							});
			// OTHER LIABILITIES
			menuItemAddLiabilities3 = subAdd.add(_context
					.getString(R.string.BalanceCategoryOtherLiabilities))
					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(
										MenuItem arg0) {
									clickAddLiabilities(3);
									return false;
								}
							});
			if (balanceType == AssetsType) {
				menuItemAddLiabilities1.setVisible(false);
				menuItemAddLiabilities2.setVisible(false);
				menuItemAddLiabilities3.setVisible(false);
			} else {
				menuItemAddAssets1.setVisible(false);
				menuItemAddAssets2.setVisible(false);
				menuItemAddAssets3.setVisible(false);				
			}
		}
	}
	
	/**
	 * The header shows the name of the adapter's current row, taken from whichever list is
	 * visible.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (balanceType == AssetsType) {
			menu.setHeaderTitle(aadapter.getCurrentName());
		} else {
			menu.setHeaderTitle(ladapter.getCurrentName());		
		}
		menu.add(0, ContextMenuEditBalance, 0,
				  _context.getString(R.string.EditMenuItem));
		menu.add(0, ContextMenuDeleteBalance, 0,
				  _context.getString(R.string.DeleteShortButtonTitle));		
	}

	/**
	 * Any item other than Edit is treated as Delete. Edit passes the adapter's current type so the
	 * matching editor opens.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)	{
			
			if (balanceType == AssetsType) {			
				if (item.getItemId() == ContextMenuEditBalance) {
					clickEditAssets(aadapter.getCurrentType());		
				} else {
					clickDeleteAssets(); 
				}
			}
			else {
				if (item.getItemId() == ContextMenuEditBalance) {
					clickEditLiabilities(ladapter.getCurrentType());		
				} else {
					clickDeleteLiabilities(); 
				}				
			}
				return true;
			} 
	/**
	 * Delete requests proceed only on resultCode 0. A record still referenced elsewhere
	 * (checkForUse not 0) is only flagged with setIsDeleted and saved; otherwise it is removed for
	 * good. A return from an add or edit screen reloads both lists whatever its result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == DialogId_DeleteAssets) {
			if (resultCode == 0) {
				// Type 1 rows in the assets list hold CashFlow objects; the others hold Assets.
				if (aadapter.getCurrentType() == 1) {
					CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
					CashFlow cashFlow = (CashFlow) aadapter.getCurrentObject();
	
					if (cflogic.checkForUse(cashFlow) == 0) {
						cflogic.deleteObject(cashFlow);
					} else {
						cashFlow.setIsDeleted(true);
						cflogic.editObject(cashFlow);
					}
					aadapter.ReLoadData();
				} else {
					AssetsLogic alogic = (AssetsLogic) vdata.dbprovider.getLogicForType(AssetsLogic.class);
	
					Assets assets = (Assets) aadapter.getCurrentObject();
	
					// Hard deletion also requires that any linked cash flow is unused. Its system
					// transactions are deleted before the asset itself.
					if (alogic.checkForUse(assets) == 0 && (assets.getCashFlow() == null || cashFlowLogic.checkForUse(assets.getCashFlow()) == 0)) {
						alogic.deleteSystemTransactions(assets);
						alogic.deleteObject(assets);
					} else {
						assets.setIsDeleted(true);
						alogic.editObject(assets);
					}
					aadapter.ReLoadData();
				}
			}
		} else if (requestCode == DialogId_DeleteLiabilities) {
			if (resultCode == 0) {
				LiabilitiesLogic llogic = (LiabilitiesLogic) vdata.dbprovider
						.getLogicForType(LiabilitiesLogic.class);
				Liabilities liabilities = (Liabilities) ladapter
						.getCurrentObject();
	
				// Same rule as for assets: the liability and its linked cash flow, if any, must
				// both be unused before its system transactions and the record are removed.
				if (llogic.checkForUse(liabilities) == 0 && (liabilities.getCashFlow() == null || cashFlowLogic.checkForUse(liabilities.getCashFlow()) == 0)) {
					llogic.deleteSystemTransactions(liabilities);
					llogic.deleteObject(liabilities);
				} else {
					liabilities.setIsDeleted(true);
					llogic.editObject(liabilities);
				}
			}	
		} else if (requestCode == RequestCodeAssets || requestCode == RequestCodeLiabilities) {
			aadapter.ReLoadData();
			ladapter.ReLoadData();
		}
		
	}
	/**
	 * Type 1 opens the cash flow editor with no assetsType extra; types 2 and 3 open the assets
	 * editor with the type. editMode 2 marks adding here, and clickEditAssets uses 1.
	 */
	private void clickAddAssets(int typeAssets) {
		Intent intent = new Intent();
		intent.putExtra("editMode", 2);

		if (typeAssets == 1) {
			intent.setClass(_context, CashFlowView.class);
		} else {
			intent.setClass(_context, AssetsView.class);
			intent.putExtra("assetsType", typeAssets);
		}	
		_context.startActivityForResult(intent, RequestCodeAssets);		
	}

	private void clickAddLiabilities(int typeLiabilities) {
		Intent intent = new Intent();
		intent.setClass(_context, LiabilitiesView.class);
		intent.putExtra("liaType", typeLiabilities);
		intent.putExtra("editMode", LiabilitiesView.ModeAdd);

		_context.startActivityForResult(intent, RequestCodeLiabilities);		
	}

	/**
	 * The row being edited is handed over through vdata.putCurrentObject rather than as an intent
	 * extra, so the editor must read it from there.
	 */
	public void clickEditAssets(int typeAssets) {
		Intent intent = new Intent();
		intent.putExtra("editMode", 1);
		vdata.putCurrentObject(aadapter.getCurrentObject());

		if (typeAssets == 1) {
			intent.setClass(_context, CashFlowView.class);
		} else {
			intent.setClass(_context, AssetsView.class);
			intent.putExtra("assetsType", typeAssets);
		}	
		_context.startActivityForResult(intent, RequestCodeAssets);
	}

	public void clickEditLiabilities(int typeLiabilities) {
		Intent intent = new Intent();
		intent.setClass(_context, LiabilitiesView.class);
		intent.putExtra("liaType", typeLiabilities);
		intent.putExtra("editMode", LiabilitiesView.ModeEdit);
		vdata.putCurrentObject(ladapter.getCurrentObject());
			
		_context.startActivityForResult(intent, RequestCodeLiabilities);
	}

	/**
	 * The prompt joins the dialog_delete_item string, a space, the current row's name and "?". The
	 * answer comes back to onActivityResult under DialogId_DeleteAssets.
	 */
	private void clickDeleteAssets() {
		  Alert.ShowDialog(_context,
				  			_context.getString(R.string.dialog_delete_item)+" "+aadapter.getCurrentName()+"?",
							null,
							new String[] {_context.getString(R.string.OkButtonTitle),
										  _context.getString(R.string.CancelButtonTitle)},
							DialogId_DeleteAssets);		
	}

	/**
	 * Unlike the assets prompt, the name here comes from the Liabilities object rather than from
	 * the adapter.
	 */
	private void clickDeleteLiabilities() {
		Liabilities liabilities = (Liabilities) ladapter.getCurrentObject();
		  Alert.ShowDialog(_context,
				  			_context.getString(R.string.dialog_delete_item)+" "+liabilities.getName()+"?",
							null,
							new String[] {_context.getString(R.string.OkButtonTitle),
										  _context.getString(R.string.CancelButtonTitle)},
							DialogId_DeleteLiabilities);				
	}

	/**
	 * id 0 reloads the assets adapter and id 1 the liabilities adapter. Other ids only set
	 * flag_need_perform when the tab is hidden.
	 */
	public void onPerform(int id) {		
		// reload now if the balance tab is shown, otherwise defer until it is selected
		if (((TrueWindowTab) _context).th.getCurrentTab() == 1) {
			if (id == 0) {
				aadapter.ReLoadData();
			}
			if (id == 1) {
				ladapter.ReLoadData();
			}						
		} else {
			flag_need_perform = true;
			if (id == 0) flag_need_perform_id0 = true;
			if (id == 1) flag_need_perform_id1 = true;
		}
	}
	
	@Override
	public void onDestroy() {
		// CurrencyLogic is unregistered here too, since this controller was added to it under ids
		// 0 and 1 in the constructor.
		CurrencyLogic clogic = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
		clogic.removeTarget(this);
		cashFlowLogic.removeTarget(this);
		assetsLogic.removeTarget(this);
		liabilitiesLogic.removeTarget(this);
		super.onDestroy();
	}	
	
	/**
	 * Resets both adapters' pressed position to -1 and redraws both lists, so they reflect the
	 * reset after returning from another screen.
	 */
	@Override
	public void onResume() {
		aadapter.setPressed(-1);
		ladapter.setPressed(-1);		
		aadapter.notifyDataSetChanged();
		ladapter.notifyDataSetChanged();		
	}
}
