/*
 * The app's main screen: five tabs (transactions, balance, budget, reports, more), each run by its
 * own controller. arrayControllers holds the controllers in tab order, and most callbacks here are
 * passed to the controller at the current tab's position: clicks, menus, context menus, resume and
 * activity results. onCreate must build the tabs, open the account's DatabaseProvider in vdata and
 * then create the controllers. The activity registers itself in vdata.trueWindowTab so that only
 * the registered instance closes the shared database on destroy.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.account.StartProgramLogic;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

public class TrueWindowTab extends TabActivity implements View.OnClickListener {

	/**
	 * Indexed by tab position, so its order must match the addTab order: 0 transactions, 1
	 * balance, 2 budget, 3 reports, 4 more. It stays null until the end of onCreate.
	 */
	BaseWindowTabController arrayControllers[];
	public TabHost th;
	ControllerMore controllerMore=null;
	ControllerBalance controllerBalance=null;
	/**
	 * Static copy of the budget controller, set in onCreate so it can be reached without a
	 * reference to this activity.
	 */
	public static ControllerBudget conBudget;
	ControllerBudget controllerBudget=null;
	ControllerTransactions controllerTransactions=null;
	ControllerReports controllerReports=null;
	
	/**
	 * Kept from onCreateOptionsMenu so a tab change can rebuild the menu; while it is null, tab
	 * changes leave the menu alone.
	 */
	Menu optionsMenu=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_window);
		th = getTabHost();
		Resources res = getResources();
		th.addTab(th.newTabSpec("tab_test1")
				.setIndicator(getString(R.string.TransactionsPageTitle), res.getDrawable(R.drawable.tab_transactions))
				.setContent(R.id.rl_transactions));
		th.addTab(th.newTabSpec("tab_test2")
				.setIndicator(getString(R.string.BalancePageTitle), res.getDrawable(R.drawable.tab_balance))
				.setContent(R.id.rl_balance));
		th.addTab(th.newTabSpec("tab_test3")
				.setIndicator(getString(R.string.InOutcomePageTitle), res.getDrawable(R.drawable.tab_budget))
				.setContent(R.id.rl_budget));
		th.addTab(th.newTabSpec("tab_test4")
				.setIndicator(getString(R.string.ReportsPageTitle), res.getDrawable(R.drawable.tab_report))
				.setContent(R.id.rl_reports));
		th.addTab(th.newTabSpec("tab_test5")
				.setIndicator(getString(R.string.tab_more), res.getDrawable(R.drawable.tab_settings))
				.setContent(R.id.rl_settings));
		
		
		// Runs before the change listener is attached and before arrayControllers exists, so
		// selecting the first tab here calls no controller.
		th.setCurrentTab(0);
		
		
		
		th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				arrayControllers[th.getCurrentTab()].onTabSelect();
				if (optionsMenu!=null){
					try{
						// The old tab's items are cleared before the new controller fills the
						// menu; any exception from clear is ignored.
						optionsMenu.clear();
					}catch(Exception e){};
					arrayControllers[th.getCurrentTab()].onTabSelect(optionsMenu);
				}
			}
		
		});
		
		// If no account is loaded, restartLastUser is asked to restore one; the next line
		// dereferences currentAccount, so it must be set by then.
		if (vaccount.currentAccount == null) {
			StartProgramLogic.restartLastUser(getApplicationContext());
		}
		vdata.dbprovider = new DatabaseProvider(this, vaccount.currentAccount.getPrimaryKey());
		
		// The fields start null, so each controller is built and gets onCreate once per activity
		// instance.
		if (controllerMore==null){
			controllerMore = new ControllerMore(this);
			controllerMore.onCreate();
		}
		if (controllerBalance==null){
			controllerBalance = new ControllerBalance(this);
			controllerBalance.onCreate();
		}		
		
		if (controllerBudget==null){
			controllerBudget = new ControllerBudget(this);
			controllerBudget.onCreate();
		}
		
		if (controllerReports==null){
			controllerReports = new ControllerReports(this);
			controllerReports.onCreate();
		}
		
		if (controllerTransactions==null){
			controllerTransactions = new ControllerTransactions(this);
			controllerTransactions.onCreate();
		}
		
		// The order must match the tab order used by getCurrentTab().
		arrayControllers=new BaseWindowTabController[]{controllerTransactions,controllerBalance,controllerBudget,controllerReports,controllerMore};
		conBudget=controllerBudget;
		
		// Marks this instance as the live main window; onDestroy checks it before closing the
		// database.
		vdata.trueWindowTab = this;
	}
	
	
	@Override
	public void onClick(View v){
		arrayControllers[th.getCurrentTab()].onClick(v);
    }
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the More tab (4) and the Budget tab (2) see key events; a controller returning true
		// consumes the key, false falls back to default handling.
		if (th.getCurrentTab()==4){
			if (!controllerMore.onKeyDown(keyCode, event)) return super.onKeyDown(keyCode, event);
			else return true;
		}else
		if (th.getCurrentTab()==2){
			if (!controllerBudget.onKeyDown(keyCode, event)) return super.onKeyDown(keyCode, event);
			else return true;
		}else return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public void onResume(){
		super.onResume();
		
		// Only the visible tab's controller is resumed.
		arrayControllers[th.getCurrentTab()].onResume();
		
	}
	
@Override
public boolean onCreateOptionsMenu(Menu menu) {
  
	optionsMenu=menu;
	arrayControllers[th.getCurrentTab()].onTabSelect(menu);
    // Return value must be true for the menu to be displayed
    return true;
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	
	// Context menus are built by the current tab's controller.
	arrayControllers[th.getCurrentTab()].onCreateContextMenu(menu, v, menuInfo);

}

@Override
public boolean onContextItemSelected(MenuItem item) {
	
	// The controller's return value tells Android whether the item was handled.
	return arrayControllers[th.getCurrentTab()].onContextItemSelected(item);
	
}


@Override
	public void onDestroy() {
		
		// The guard covers an onCreate that stopped before the array was set; every controller,
		// not just the current one, gets onDestroy.
		if (arrayControllers!=null)
			for (int i=0; i<arrayControllers.length; i++){
				arrayControllers[i].onDestroy();
			}
		
		try{
			// Only the instance still registered in vdata closes the shared database, so an older
			// instance destroyed after a newer one took over leaves the newer one's database open;
			// failures while closing are ignored.
			if (vdata.trueWindowTab==this)
				vdata.dbprovider.getDatabaseHelper().getWritableDatabase().close();
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	arrayControllers[th.getCurrentTab()].onActivityResult(requestCode, resultCode, data);
}


}
