/*
 * Lists every account from vaccount.adp through the inner UserListAdapter. The current account is
 * marked with a dot, and the row icon follows the select or edit mode chosen from the options
 * menu. A row click or a context-menu item acts on the adapter's selected row, read through
 * getCurrentAccount: select makes it current, edit opens EditUser, and delete needs a password
 * confirmation. When opened for the tab window, switching to a different account finishes that
 * window, closes its database and restarts either TrueWindowTab or TrueLogin.
 */
package com.jaltenia.money.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.UserAccount;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class ViewUsers extends Activity {
	
	public final static String ExtraForWindowTab="extraWT";
	
	final int DialogId_DeleteUser=2;
	
	
	ListView lv;
	UserListAdapter uadapter;
	/**
	 * The account current when the screen opened; it is compared by primary key with
	 * vaccount.currentAccount to detect a switch.
	 */
	UserAccount currentUserDefault; 
	
	private final int MenuNewUser=1;
	private final int MenuEditMode=2;
	private final int MenuSelectMode=3;
	/**
	 * Null until onCreateOptionsMenu runs; the two mode methods swap which of these items is
	 * visible.
	 */
	MenuItem menuItemEditMode,menuItemSelectMode;
	private final int ContextMenuEditUser=1;
	private final int ContextMenuDeleteUser=2;
	private final int ContextMenuSelectUser=3;
	private final int ModeSelect=1;
	private final int ModeEdit=2;
	/**
	 * Either ModeSelect or ModeEdit; it decides what a row click does and which icon getView
	 * draws.
	 */
	private int nowMode;
	private boolean forWindowTab=false,dbClosed=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.view_users);
		setProgressBarIndeterminateVisibility(false);
		currentUserDefault=vaccount.currentAccount;
		try {
			// A missing extras bundle throws here, and the empty catch leaves forWindowTab false.
			forWindowTab=getIntent().getExtras().getBoolean(ExtraForWindowTab);
		}
		catch(Exception e) {
			
		}
		

		lv=(ListView)findViewById(R.id.list_Users);
		lv.setSelector(R.drawable.selector_empty);
		uadapter=new UserListAdapter(this, lv);
		
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,View childView, int position, long id) {
				uadapter.setSelected(position);
			}
			public void onNothingSelected(AdapterView<?> parentView) {
				uadapter.setSelected(-1);
			}
		});
		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView,View childView, int position, long id) {
				// The row is selected first, so clickSelect and clickEdit read this row through
				// getCurrentAccount.
				uadapter.setSelected(position);
				uadapter.setPressed(position);
				if(nowMode==ModeSelect) {
					clickSelect();
				}
				else {
					clickEdit();
				}
			}
		});
		
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parentView,View childView, int position, long id) {
				// Records the row and returns false, so the context menu built next in
				// onCreateContextMenu refers to this row.
				uadapter.setSelected(position);
				return false;
			}
		});
		
		
		
		
		menuItemEditMode=null;
		menuItemSelectMode=null; 
		nowMode=ModeSelect;
		registerForContextMenu(lv);
		
	}
	
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		menuItemEditMode=menu.add(0, MenuEditMode, 0,getString(R.string.EditMenuItem)).setIcon(android.R.drawable.ic_menu_edit);
		menuItemSelectMode=menu.add(0, MenuSelectMode, 0,getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		// The Done item stays hidden until edit mode is entered.
		menuItemSelectMode.setVisible(false);
		menu.add(0, MenuNewUser, 0,getString(R.string.menu_new_account)).setIcon(android.R.drawable.ic_menu_add);
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rezult=false;
		switch(item.getItemId()) {
			case MenuNewUser:
				rezult=true;
				clickAdd();
				break;
			case MenuEditMode:
				rezult=true;
				clickModeEdit();
				break;
			case MenuSelectMode:
				rezult=true;
				clickModeSelect();
				break;
		
		}
		
		return rezult;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    UserAccount curAccount=uadapter.getCurrentAccount();
	    menu.setHeaderTitle(curAccount.getName());
	    menu.add(0, ContextMenuSelectUser, 0, getString(R.string.SelectMenuItem));
	    menu.add(0, ContextMenuEditUser, 0, getString(R.string.EditMenuItem));	    
		// Delete is offered only for an account that is not the current one and whose getIsLast()
		// is 0.
		if(   (vaccount.currentAccount==null || vaccount.currentAccount.getPrimaryKey().compareTo(curAccount.getPrimaryKey())!=0 ) && 
				curAccount.getIsLast()==0) {
			menu.add(0, ContextMenuDeleteUser, 0, getString(R.string.DeleteShortButtonTitle));
		}
	}
	
	@Override 
	public boolean onContextItemSelected(MenuItem aItem) {		
		boolean resultContext=false;	
		switch(aItem.getItemId() )
	    {
	        case ContextMenuEditUser:
	        	resultContext=true;
	        	clickEdit();
	        	break;
	        case ContextMenuDeleteUser:
	        	resultContext=true;
	        	clickDelete();
	        	break;
	        case ContextMenuSelectUser:
	        	resultContext=true;
	        	clickSelect();
	        	break;
	    }
	    if (resultContext == false) {
	        resultContext=super.onContextItemSelected(aItem);
	    }
	    return resultContext;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from vaccount.adp each time the screen returns, so the list reflects account
		// changes made while it was hidden.
		uadapter.setPressed(-1);
		uadapter.ReloadData();		
	}
	
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode==Alert.CodePasswordConfirm) {
				// The deleted account is whichever row is still selected in the adapter when the
				// confirmation result arrives.
				vaccount.adp.deleteAccount(uadapter.getCurrentAccount());
				uadapter.ReloadData();
			}
		}
		
		
		private void clickAdd() {
			Intent intent= new Intent();
			intent.setClass(this,EditUser.class);
			intent.putExtra("editmode", EditUser.ModeAdd);
			startActivity(intent);
		}
		private void clickEdit() {
			UserAccount curAccount=uadapter.getCurrentAccount();
			Intent intent= new Intent();
			intent.setClass(this,EditUser.class);
			// EditUser receives the account through vaccount.editAccount; only the mode travels in
			// the intent.
			vaccount.editAccount=curAccount;
			intent.putExtra("editmode", EditUser.ModeEdit);
			startActivity(intent);
		}
		private void clickDelete() {
			UserAccount curAccount=uadapter.getCurrentAccount();
			// The dialog gets the account's own name and password; the deletion itself waits for
			// Alert.CodePasswordConfirm in onActivityResult.
			Alert.ShowConfirmPasswordDialog(this, 
					curAccount.getName(),curAccount.getPassword(),1);		
		}
		private void clickSelect() {
			
			// The choice becomes current before the test below, so the comparison sees the newly
			// picked account.
			vaccount.currentAccount=uadapter.getCurrentAccount();
			if (forWindowTab) {
				// A restart happens only when the screen was opened for the tab window, that
				// window still exists, and the pick differs from the account current at open.
				if ( 	vdata.trueWindowTab!=null && 
						(vaccount.currentAccount==null ||currentUserDefault.getPrimaryKey().compareTo(vaccount.currentAccount.getPrimaryKey())!=0 ) ) 
				{
					// An account without a password goes straight to a new TrueWindowTab after
					// being saved as last. Otherwise TrueLogin is started so the password is asked
					// for first.
					if(vaccount.currentAccount.getPassword().length()==0){
						setProgressBarIndeterminateVisibility(true);
						vaccount.adp.setLastAccount(vaccount.currentAccount);
						vdata.trueWindowTab.finish();
						vdata.trueWindowTab=null;
						vdata.dbprovider.getDatabaseHelper().getWritableDatabase().close();
						Intent intent= new Intent(getApplicationContext(),TrueWindowTab.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						dbClosed=true;
						vaccount.adp.closeDB();
					}else{
						vdata.trueWindowTab.finish();
						vdata.trueWindowTab=null;
						vdata.dbprovider.getDatabaseHelper().getWritableDatabase().close();
						Intent intent= new Intent(getApplicationContext(),TrueLogin.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						// dbClosed is set in both branches, but only the no-password branch calls
						// closeDB itself.
						dbClosed=true;						
					}					 
				}
			}
			
			
			// The list finishes in every case, after any restart has been launched.
			finish();
			
		}
		
		private void clickModeEdit() {
			nowMode=ModeEdit;
			menuItemSelectMode.setVisible(true);
			menuItemEditMode.setVisible(false);
			uadapter.ReloadData();
		}
		
		private void clickModeSelect() {
			nowMode=ModeSelect;
			menuItemSelectMode.setVisible(false);
			menuItemEditMode.setVisible(true);
			uadapter.ReloadData();
		}
		
		public class UserListAdapter extends BaseAdapter {

			
			public ArrayList<UserAccount> array;
			private Activity _context;
			ListView lv;
			LayoutInflater mInflater;
			private int selected_index;
			public UserListAdapter(Activity context, ListView listview) {
				_context=context;
				lv=listview;
				lv.setAdapter(this);

				mInflater = LayoutInflater.from(_context);
				ReloadData();
			}
			public void setPressed(int position) {
				
			}
			/**
			 * Rebuilds array from getAccounts and sets vdata.singleAccount when exactly one
			 * account exists. The loop reads vMas.length, so getAccounts has to return an array
			 * here.
			 */
			private void ReloadData() {
				UserAccount[] vMas=vaccount.adp.getAccounts();
				
				array=new ArrayList<UserAccount>();
				for(int i=0;i<vMas.length;i++) {
					array.add(vMas[i]);
				}
				vdata.singleAccount=vMas!=null && vMas.length==1;
				notifyDataSetChanged();
			}
			public int getCount() {
				return array!=null ? array.size() : 0;
			}

			public Object getItem(int i) {							
				// Returns the position, not the account; the account is read through
				// getCurrentAccount.
				return i;
			}

			public long getItemId(int i) {
				return i;
			}
			
			public  UserAccount getCurrentAccount(){
				// selected_index starts at 0, so before any selection this returns the first
				// account; after onNothingSelected sets -1 it returns null.
				return selected_index>-1? array.get(selected_index):null;				
			}
			
			public View getView(int index, View convertview, ViewGroup parent) {
				ViewHolder holder;
				
				// A row is inflated and its views looked up only once; recycled rows get their
				// holder back from the tag.
				if (convertview == null) {
					convertview = mInflater.inflate(R.layout.row_user, null);
					convertview.setBackgroundResource(R.drawable.row_selector);
					holder = new ViewHolder();
					holder.tv = (TextView) convertview.findViewById(R.id.label_row_user_name);
					holder.iv = (ImageView) convertview.findViewById(R.id.imageview_row_user);
					holder.iv_check = (ImageView) convertview.findViewById(R.id.imageview_row_user_checked);
					holder.iv_check.setImageResource(R.drawable.ic_text_dot);
					convertview.setTag(holder);
				} else {
					holder = (ViewHolder) convertview.getTag();
				}
				UserAccount acc=array.get(index);
				holder.tv.setText(acc.getName());
				if(nowMode==ModeSelect) {
					holder.iv.setImageResource(R.drawable.tb_strelka2);
				}
				else {
					holder.iv.setImageResource(android.R.drawable.ic_menu_edit);
				}
				// The dot shows only on the row whose primary key equals the current account's.
				if( vaccount.currentAccount!=null && vaccount.currentAccount.getPrimaryKey().compareTo(acc.getPrimaryKey())==0)  {
					holder.iv_check.setVisibility(View.VISIBLE);
				}
				else {
					// INVISIBLE rather than GONE keeps the dot's space reserved in every row.
					holder.iv_check.setVisibility(View.INVISIBLE);
				}
				return convertview;
			}
			
			public void setSelected(int index) {
				selected_index=index;
				notifyDataSetChanged();
			}
			
			private class ViewHolder {
				ImageView iv;
				ImageView iv_check;			
				TextView tv;
			}
			
				
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Runs for any key while the screen is opened for the tab window and the account
			// differs from the one current at open. A non-null account restarts TrueWindowTab, and
			// a null one restarts TrueLogin. The event still goes to super, so Back also closes
			// this screen.
			if ( 	forWindowTab && 
					(vaccount.currentAccount==null ||currentUserDefault.getPrimaryKey().compareTo(vaccount.currentAccount.getPrimaryKey())!=0 ) ) 
			{
				if(vaccount.currentAccount!=null){
					vaccount.adp.setLastAccount(vaccount.currentAccount);
					vdata.trueWindowTab.finish();
					vdata.trueWindowTab=null;
					vdata.dbprovider.getDatabaseHelper().getWritableDatabase().close();
					Intent intent= new Intent(getApplicationContext(),TrueWindowTab.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dbClosed=true;
					vaccount.adp.closeDB();
				}else{
					vdata.trueWindowTab.finish();
					vdata.trueWindowTab=null;
					vdata.dbprovider.getDatabaseHelper().getWritableDatabase().close();
					Intent intent= new Intent(getApplicationContext(),TrueLogin.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dbClosed=true;						
				}					 
			}
			return super.onKeyDown(keyCode, event);
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// closeDB runs here only for the tab-window case when no restart branch has set
			// dbClosed.
			if(forWindowTab && !dbClosed){
				vaccount.adp.closeDB();
			}	
		}
}
