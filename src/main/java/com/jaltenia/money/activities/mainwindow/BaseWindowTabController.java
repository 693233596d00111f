/*
 * Common base for the main window's tab controllers: it keeps the owning activity and supplies
 * empty lifecycle, menu, click and activity-result hooks that subclasses override as needed.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class BaseWindowTabController implements View.OnClickListener {

	Activity _context;

	public BaseWindowTabController(Context context) {
		// The cast fails with a ClassCastException unless the context is an Activity; subclasses
		// rely on _context to start activities and register context menus.
		_context = (Activity) context;
	}
	public void onCreate() {
		
	}
	public void onClick(View v) {
		
	}
	public void onResume() {
		
	}
	public void onTabSelect(Menu tabsmenu) {
	
	}
	public void onTabSelect() {
		
	}
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	}
	public boolean onContextItemSelected(MenuItem item) {
		// Reports every context item as handled even though nothing is done.
		return true;
	}
	public void onDestroy() {
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
}
