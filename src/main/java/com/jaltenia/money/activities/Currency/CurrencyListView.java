/*
 * Shows currencies in a sectioned list (favorites, general, other), each group under a fixed
 * header view. The user can pick a currency for a calling screen, open it for editing, add one,
 * toggle favorite, set it as base, delete it, or refresh rates online. The inner adapter loads
 * three arrays from the currency logic and maps flat list positions onto them through header
 * indices it recomputes on every reload. Taps and long presses set the adapter's selected index,
 * and the menu handlers then act on getCurrent(). The activity registers with the logic as target
 * 0 and reloads the list when onPerform receives 0, while rate updates run on a background thread
 * behind a progress dialog.
 */
package com.jaltenia.money.activities.Currency;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.CurrencyRowInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

public class CurrencyListView extends BaseActivity implements OnPerformer {
	/**
	 * A caller that sets ExtraForResult to true gets ResultSelect back, with the chosen currency
	 * stored through vdata.putCurrency before the activity finishes.
	 */
	public static final int RequestCode=242;
	public static final int ResultSelect=242;
	public static final String ExtraForResult="for result";
	
	/**
	 * Read once in onCreate and stays false when the intent has no extras.
	 */
	private boolean forResult;
	
	CurrencyLogic clogic;
	ListView lv;
	CurrencyAdapter cadapter;
	TextView tv_lastUpdate;
	Context con;
	
	View section1;
	View section2;
	View section3;
	
	private final int MenuNew=Menu.FIRST;
	private final int MenuRefresh=4;
	
	private final int ContextMenuToFavorites=Menu.FIRST;
	private final int ContextMenuFromFavorites=Menu.FIRST+1;
	private final int ContextMenuSetMain=Menu.FIRST+2;
	private final int ContextMenuEdit=Menu.FIRST+3;
	private final int ContextMenuDelete=Menu.FIRST+4;
	
	private final int DialogId_DeleteCurrency=556;

	private String[] contextMenuItems;
	private final int[]contextMenuIds=new int[] {ContextMenuToFavorites,ContextMenuFromFavorites,ContextMenuSetMain,ContextMenuEdit,ContextMenuDelete};
	/**
	 * The length is ContextMenuDelete, which is Menu.FIRST+4, so five flags, one per entry of
	 * contextMenuIds. The flags are indexed from 0 even though the ids start at Menu.FIRST.
	 */
	private boolean[]contextMenuVisibles=new boolean[ContextMenuDelete]; 
	public final int idUpdateCurrency=999;
	Thread updateThread=null;
	ProgressDialog progressDialog;
	/**
	 * Shared between the UI thread and the update thread. An update only reports its outcome if
	 * this flag is still true when the rate call returns.
	 */
	boolean isRunning=false;

    private final int dialogIdProgress=100;

    /**
     * Flattens three groups into one list: a header row for each group, followed by that group's
     * items. The header fields hold the list positions of the three headers.
     */
    public class CurrencyAdapter extends BaseListAdapter{
		public ArrayList<Object> favoriteArray;
		public ArrayList<Object> generalArray;
		public ArrayList<Object> otherArray;
	
		public int favoritesHeader;
		public int generalHeader;
		public int otherHeader;
		
		LayoutInflater mInflater;
		
			public CurrencyAdapter(Class<?> logic,Activity context,ListView lv_list) {
			super(logic,context,lv_list);
			
			mInflater=LayoutInflater.from(context);
			isOneType=false;
			pressed_index=-1;
			favoritesHeader=0;
			generalHeader=1;
			otherHeader=2;
			ReLoadData();
		}
	
		@Override
		public void ReLoadData() {
			favoriteArray=(ArrayList)clogic.getFavoriteCurrencyArray();
			generalArray=(ArrayList)clogic.getGeneralCurrencyArray();
			otherArray=(ArrayList)clogic.getOtherCurrencyArray();

			favoritesHeader=0;
			// Example: with 2 favorites and 3 general currencies, generalHeader is 3 and
			// otherHeader is 3+1+3=7.
			generalHeader=1+favoriteArray.size(); // header cell + fav item count
			otherHeader=generalHeader+1+generalArray.size();
			pressed_index=-1;
			notifyDataSetChanged();
			
		}
		
		@Override
		public int getCount() {
			// Starts at 3 to count the three header rows. Continuing the example with 1 other
			// currency, the count is 3+2+3+1=9, positions 0 to 8.
			int c=3;
			if(favoriteArray!=null){
				c+=favoriteArray.size();
			}
			if(generalArray!=null){
				c+=generalArray.size();
			}
			if(otherArray!=null){
				c+=otherArray.size();
			}
			// the "other" header is hidden when that group is empty
			if(otherArray==null||otherArray.size()==0){
				c--;
			}
			
			return c;
		}
		
		@Override
		public void setPressed(int index) {
			super.setPressed(index);
			
			// An index of -1 only clears the press, as onResume does. A real item either returns
			// the currency to the caller or opens it in the editor.
			if(index!=-1){
				Currency cur=getCurrent();
				if(cur!=null){
					if(forResult){
						vdata.putCurrency(cur);
						setResult(ResultSelect);
						CurrencyListView.this.finish();
					}
					else
						clickEdit();
				}
			}
		}
		
		@Override
		public boolean setLongPressed(int index) {
			super.setLongPressed(index);    
			// Header rows consume the long press at once. For items, the flags are set here,
			// before onCreateContextMenu reads them.
			if(index==favoritesHeader||index==generalHeader||index==otherHeader)
				return true;
			
			Currency cur = getCurrent();
			
			if(cur.getIsFavorite()==0){
				contextMenuVisibles[0]=true;
				contextMenuVisibles[1]=false;
			}
			else
			{
				contextMenuVisibles[0]=false;
				contextMenuVisibles[1]=true;
			}
			if(cur.getIsDefault()==0){
				contextMenuVisibles[2]=true;
			}
			else{
				contextMenuVisibles[2]=false;
			}
			
			contextMenuVisibles[3]=true;
			
			// Delete is offered only for a currency that is neither general nor the base currency.
			if(cur.getIsGeneral()==0&&cur.getIsDefault()==0){
				contextMenuVisibles[4]=true;
			}
			else{
				contextMenuVisibles[4]=false;
			}
			
			
			return false;
		}
	
		/**
		 * Returns null for no selection or a header; otherwise it subtracts the owning header
		 * position plus one. Example: with generalHeader 3, position 5 yields generalArray index
		 * 1.
		 */
		public Currency getCurrent(){
			Currency cur;
			if(selected_index==-1)
				cur=null;
			else
			if(selected_index==favoritesHeader||selected_index==generalHeader||selected_index==otherHeader)
				cur=null;
			else
				if(selected_index<generalHeader)
					cur=(Currency)favoriteArray.get(selected_index-1);
				else
					if(selected_index<otherHeader)
						cur=(Currency)generalArray.get(selected_index-generalHeader-1);
					else
						cur=(Currency)otherArray.get(selected_index-otherHeader-1);
			
			return cur;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cur=null;
			if(position==favoritesHeader)
				cur=section1;
			else
		 	if(position==generalHeader)
		 		cur=section2;
		  else
			if(position==otherHeader)
				cur=section3;
			else
			{				
			    BaseRow row;
			    BaseObject bo;
			    // Header views carry no tag, so a recycled header is never reused as a currency
			    // row. Only views tagged here are recycled.
			    if (convertView== null||convertView.getTag()==null) {  
			        row = new CurrencyRowInList(context);
			        row.setTag("c");
			       
			     }
			     else
			        row = (BaseRow) convertView;
			 
			    int r_id=position;
			    ArrayList<Object> ar;
			    
			    // Strict comparisons are enough, because positions equal to a header were already
			    // handled above.
			    if(r_id>otherHeader){
			    	ar=otherArray;
			    	r_id=r_id-otherHeader-1;
			    }
			    else{
			    	if(r_id>generalHeader){
			    		ar=generalArray;
			    		r_id=r_id-generalHeader-1;
			    	}
			    	else{
			    		ar=favoriteArray;
			    		r_id=r_id-1;
			    	}
			    } 
			    bo=(BaseObject)ar.get(r_id);
			    row.setItem(bo);
			    setBackgroundCell(position, row);
			    
			    cur=row;
			}
					
			return cur;
		}
	
		@Override
		protected void setBackgroundCell(int position,BaseRow row) {
			
			int cellpos=position;
			
		    ArrayList<Object> ar;
		    if(cellpos>otherHeader){
		    	ar=otherArray;
		    	cellpos=cellpos-otherHeader-1;
		    }
		    else{
		    	if(cellpos>generalHeader){
		    		ar=generalArray;
		    		cellpos=cellpos-generalHeader-1;
		    	}
		    	else{
		    		ar=favoriteArray;
		    		cellpos=cellpos-1;
		    	}
		    } 
			
		    
		    if(!isOneType){
				if(ar.size()<=1)
					;
				else
					if(cellpos==0)
						;
					else
						if(cellpos==ar.size()-1)
							;
				
			}
			
		    
			// The pressed state takes precedence over the selected state when both match the
			// position.
			row.setBackgroundResource(R.drawable.row_selector);
			if(position==pressed_index)
				row.setStateInList(BaseRow.StateInListPressed);
			else
				if(position==selected_index)
					row.setStateInList(BaseRow.StateInListFocused);
				else
					row.setStateInList(BaseRow.StateInListNormal);
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currency_list_view);

		forResult=false;
		// With no extras, getExtras() returns null and the resulting exception is swallowed,
		// leaving forResult false.
		try{
		forResult=getIntent().getExtras().getBoolean(ExtraForResult);
		}
		catch(Exception ex)
		{	
		}
		
		clogic=(CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class);
		
		lv=(ListView)findViewById(R.id.list_currency);
		lv.setSelector(R.drawable.selector_empty);
		// The adapter's constructor calls ReLoadData, which reads clogic, so clogic must be
		// assigned first.
		cadapter=new CurrencyAdapter(CurrencyLogic.class, this, lv); 
				
		tv_lastUpdate=(TextView)findViewById(R.id.label_curerncy_list_view_last_update);
	
		// Registers as target 0, which onPerform treats as the signal to reload.
		clogic.addTarget(this, 0);
		
		con=this;
		
		// The order must match contextMenuIds and contextMenuVisibles index for index.
		contextMenuItems=new String[]{this.getString(R.string.FavoriteCurrencyGroupTitle),
										this.getString(R.string.FavoriteCurrencyGroupTitle),
										this.getString(R.string.SetAsBaseCurrency),
										this.getString(R.string.EditMenuItem),
										this.getString(R.string.DeleteShortButtonTitle),
										};
		registerForContextMenu(lv);
	
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		section1=mInflater.inflate(R.layout.row_cashflow_section, null);
		((TextView)section1.findViewById(R.id.label_row_cashflow_section_type)).setText(this.getString(R.string.FavoriteCurrencyGroupTitle));
		
		section2=mInflater.inflate(R.layout.row_cashflow_section, null);
		((TextView)section2.findViewById(R.id.label_row_cashflow_section_type)).setText(this.getString(R.string.GeneralCurrencyGroupTitle));
	
		section3=mInflater.inflate(R.layout.row_cashflow_section, null);
		((TextView)section3.findViewById(R.id.label_row_cashflow_section_type)).setText(this.getString(R.string.OtherCurrencyGroupTitle));
	
		vdata.lastUpdateDate=clogic.getDateLastUpdate();
	}
	    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	    
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Relies on the selection made in setLongPressed. A base currency gets a ">> " prefix in
		// the menu title.
		Currency cur =cadapter.getCurrent();
		if(cur.getIsDefault()==0)
			menu.setHeaderTitle(cur.getPrimaryKey());
		else
			menu.setHeaderTitle(">> "+cur.getPrimaryKey());
		
		
	    // Adds only the entries flagged by the last long press.
	    for(int i=0;i<contextMenuItems.length;i++)
	    	if(contextMenuVisibles[i])
	    		menu.add(0, contextMenuIds[i], 0, contextMenuItems[i]);
	    
	   
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean result = true; 
	    
		switch(item.getItemId())
	    {
	    case ContextMenuToFavorites:
	    {
	    	
	    	clickToFavorites();		
	    	break;}
	    case ContextMenuFromFavorites:
	    {
	    	clickFromFavorites();		
	    	break;}
	    case ContextMenuSetMain:
	    {
	    	clickSetMain();		
	    	break;}
	    case ContextMenuEdit:
	    {
	    	clickEdit();		
	    	break;}
	    case ContextMenuDelete:
	    {
	    	clickDelete();		
	    	break;}
	    default:
	       result = super.onContextItemSelected(item);
	       break;
	    }
		return result;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
	    MenuItem mi;
	        mi = menu.add(0, MenuNew, 0,getString(R.string.menu_new_currency));
	        mi.setIcon(android.R.drawable.ic_menu_add);
	        
	        mi = menu.add(0, MenuRefresh, 0,getString(R.string.label_currency_refresh));
	        mi.setIcon(R.drawable.ic_menu_refresh);
	    	return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    boolean result = true;

	    switch (item.getItemId()) {
	    case MenuNew:
	    {
	    	clickNew();
	    	break;}
	    case MenuRefresh:
	    {
	    	clickUpdate();
	    	break;}
	    default:
	        result =false;
	        break;
	    }  
	    return result;
	}
	
	@Override
	public void onResume() {
		
		// Clearing the flag makes an update still in progress skip its date, dialog and alert
		// handling when it returns.
		if(updateThread!=null){
		    if(isRunning){
		    	isRunning=false;
		    }
		}
		
		cadapter.setPressed(-1);
		cadapter.ReLoadData(); 
		
		{
			// The label keeps its previous text when no update date is known.
			if(vdata.getLastUpdate().length()>0)
			tv_lastUpdate.setText(getString(R.string.LastUpdate)+" "+vdata.getLastUpdate());
		}
		
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// The delete confirmation comes back with the dialog id as request code, and only result
		// code 0 deletes. The current selection is read at that moment.
		if(requestCode==DialogId_DeleteCurrency && resultCode==0)
			clogic.deleteObject(cadapter.getCurrent());
	}
	
	private void clickToFavorites() {

		Currency cur = cadapter.getCurrent();
		// Each change is saved through the logic and then reloaded, so the currency moves to its
		// new group and the header positions are recomputed.
		cur.setIsFavority(1);
		clogic.editObject(cur);
		
		cadapter.ReLoadData(); 
	} 
	
	private void clickFromFavorites() {

		Currency cur = cadapter.getCurrent();
		cur.setIsFavority(0);
		clogic.editObject(cur);
		
		cadapter.ReLoadData(); 
		
	}

	private void clickSetMain() {
		
		Currency cur = cadapter.getCurrent();
		cur.setIsDefault(1);
		clogic.editObject(cur);
			
		cadapter.ReLoadData(); 
		
	}

	private void clickDelete() {
		Currency c=cadapter.getCurrent();
		
		// The delete itself happens in onActivityResult once the dialog answers.
		Alert.ShowDialog(this,getString(R.string.dialog_delete_item)+" "+c.getPrimaryKey()+"?",
			null, new String[]{getString(R.string.OkButtonTitle),getString(R.string.CancelButtonTitle)}, DialogId_DeleteCurrency);
		
		
	}

	private void clickEdit() {
		Intent intent = new Intent();
		intent.setClass(this, CurrencyView.class);

		// Edit mode 0 edits the object handed over through vdata; clickNew uses mode 1 and passes
		// no object.
		intent.putExtra("editmode", 0);
		vdata.putCurrentObject((BaseObject) cadapter.getCurrent());
		startActivity(intent);	
	}
	
	private void clickUpdate(){
		
		// showDialog goes through onCreateDialog, which assigns progressDialog before the thread
		// that later cancels it is started.
		showDialog(dialogIdProgress);		

		doUpdate();
	}
	
	private void clickNew() {
			
			Intent intent = new Intent();
			intent.setClass(this, CurrencyView.class);
			
			intent.putExtra("editmode", 1);
			startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		clogic.removeTarget(this);
		// Saves the update date, possibly changed by doUpdate, back through the logic.
		clogic.setDateLastUpdate(vdata.lastUpdateDate);
		
		super.onDestroy();
	}

	@Override
	public void onPerform(int index) {
		if(index==0)
			cadapter.ReLoadData();
	} 
	    
	private void doUpdate() {
	    
	    Runnable mTask =new Runnable() {
			public void run() {
				// Prevents a second concurrent update while one is running.
				if(!isRunning){
					isRunning=true;
					int result=clogic.updateCurrencyRates(CurrencyListView.this); 						
					
					if (isRunning){
	                    isRunning=false;
	                    
	    		    	// A result of 0 counts as success and stamps the current time. Any other
	    		    	// value shows the connection alert.
	    		    	if (result==0) {
	    		    		Date now=new Date();
	    			    	vdata.lastUpdateDate=now;
	    			    }
	    		    	
	    		    	progressDialog.cancel();
	    		    	
	    		    	if(result!=0)
	    		    		Alert.ShowDialog(CurrencyListView.this, getString(R.string.dialog_internet_oblom), null, new String[]{getString(R.string.OkButtonTitle)},99);
					}
				}
		    }
		};	
		
		updateThread=new Thread(null, mTask,"updateThread");
		updateThread.start();		
	    
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case dialogIdProgress:
	        dialog = progressDialog=new ProgressDialog(this);
	        progressDialog.setTitle(getString(R.string.dialog_wait_indeterminate));
	        progressDialog.setMessage(getString(R.string.dialog_wait_please_wait));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        // Runs both when the user cancels and when the update task calls cancel(), refreshing
	        // the date label and the list either way.
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					if(vdata.getLastUpdate().length()>0)
						tv_lastUpdate.setText(getString(R.string.LastUpdate)+" "+vdata.getLastUpdate());
					
					cadapter.ReLoadData();
				}
			});
	        break;
	    default:
	        dialog = null;
	    }
	    
	    return dialog;
	}
}
