/*
 * Drives the transactions tab of the main window: a spinner switches between a period-filtered
 * list of transactions and a list of templates, each backed by an inner adapter that loads rows
 * from TransactionLogic on a worker thread and publishes them on the UI thread. The selected
 * period lives in beginDate, endDate and periodType; the minus and plus buttons shift it and the
 * period picker replaces it, with values passed to and from the picker through the static vdata
 * holder. Editing and adding start other activities, and deleting starts a confirmation dialog
 * whose answer comes back through onActivityResult. The controller registers with TransactionLogic
 * as an OnPerformer, and onPerform either reloads the visible list or marks lists stale until they
 * are shown.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Transactions.DatePeriodPickerView;
import com.jaltenia.money.activities.Transactions.QuickTransactions.QuickTransactionView;
import com.jaltenia.money.activities.Transactions.SystemTransactionView;
import com.jaltenia.money.activities.Transactions.TransactionSearchView;
import com.jaltenia.money.activities.Transactions.TransactionView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.TransactionRowInList;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class ControllerTransactions
    extends BaseWindowTabController
    implements OnPerformer
{
	
	/**
	 * Item ids of the long-press context menu; onContextItemSelected maps them back to edit and
	 * delete.
	 */
	private final int ContextMenuEdit = 1; 
	private final int ContextMenuDelete = 2; 
	ListView lv_transactions;
	ListView lv_templates;
	TextView tv_period;

	RelativeLayout rl_period;
	Spinner sp;

    GregorianCalendar gc = new GregorianCalendar();

                            /**
                             * Created at the end of the constructor, after the spinner listener is
                             * set, so the listener and onResume check them for null.
                             */
                            TransactionAdapter trAdapter;
                            TemplateAdapter templAdapter;

	ImageButton b_minus;
	ImageButton b_plus;
	ImageButton b_add;
	ImageButton b_quick;
    View v_strip;

    /**
     * Kept so the spinner handler can hide the period and quick-add items in template mode; they
     * stay null until onTabSelect(Menu) has built the options menu.
     */
    MenuItem MenuItemSearch;
    MenuItem MenuItemPeriod;
    MenuItem MenuItemAddQuick;


    /**
     * Ids of the options menu items added in onTabSelect(Menu).
     */
    final int MenuAdd=1;
    final int MenuAddQuick=2;
    final int MenuPeriod=3;
    final int MenuSearch=4;
    /**
     * Also used as the request code passed to Alert.ShowDialog, and matched in onActivityResult to
     * recognise the answer of the delete confirmation.
     */
    final int DialogId_Delete=1;


    /**
     * Selected period. plusDate, minusDate and setPeriodType hand these objects to Util, and the
     * transaction loader reads them when its thread runs.
     */
    private Date beginDate;
	private Date endDate;
	private int periodType;
	/**
	 * Spinner position currently applied to the views: 0 shows the transaction list, 1 the
	 * template list.
	 */
	int sp_position;
	String [] spinner_items;

                                /**
                                 * Shared logic taken from vdata.dbprovider; this controller is
                                 * registered as its target, and onDestroy removes it again.
                                 */
                                TransactionLogic
                            transactionLogic;
                            
    /**
     * Starts true so the first onTabSelect runs onPerform(0); onPerform sets it again whenever it
     * is called while another tab is showing.
     */
    private boolean flag_need_perform = true;
	
    /**
     * Order matters: views are looked up first, then buttons and spinner are wired, the period is
     * set, both adapters are created (the transaction adapter starts loading at once) and only
     * then is the controller registered with TransactionLogic and for context menus.
     */
    public ControllerTransactions(Context context){
		super(context);
		
		lv_transactions = (ListView)_context.findViewById(R.id.list_transactions);
		lv_templates = (ListView)_context.findViewById(R.id.list_templates);
		tv_period = (TextView)_context.findViewById(R.id.label_transactions_date_period);
		rl_period = (RelativeLayout) _context.findViewById(R.id.rl_transactions_date_period);
		sp = (Spinner)_context.findViewById(R.id.spinner_transactions);
		
		b_minus = (ImageButton)_context.findViewById(R.id.button_transactions_date_minus);
		b_plus = (ImageButton)_context.findViewById(R.id.button_transactions_date_plus);
		b_add = (ImageButton)_context.findViewById(R.id.button_transactions_add);
		b_quick = (ImageButton)_context.findViewById(R.id.button_transactions_add_quick);
		v_strip = _context.findViewById(R.id.view_strip);
		
                              
		lv_transactions.setFocusable(false);
                            lv_templates.setFocusable(false);
		
		// Clicks go to the hosting activity, so _context must implement View.OnClickListener or
		// these casts throw ClassCastException.
		b_minus.setOnClickListener( (View.OnClickListener) _context);
		b_plus.setOnClickListener( (View.OnClickListener) _context);
		b_add.setOnClickListener( (View.OnClickListener) _context);
		b_quick.setOnClickListener( (View.OnClickListener) _context);

		tv_period.setOnClickListener( (View.OnClickListener) _context);

		// Matches the spinner's initial selection, so the transaction list is shown first and a
		// selection event for position 0 changes nothing.
		sp_position = 0;   
		
       	 
		spinner_items = new String [] {context.getString(R.string.TransactionsButtonTitle),context.getString(R.string.TemplateButtonTitle)}; 
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinner_items); 
       	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        sp.setAdapter(adapter);
        
                            // Acts only when the position really changes. The list about to be
                            // shown is reloaded only if its needReload flag is set, which is true
                            // from creation or set by onPerform. The handler then swaps visibility
                            // of the period bar, the two lists and the strip, and hides the period
                            // and quick-add menu items for templates.
                            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {                	    		//Вот и сам обработчик 
                                    public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id) { 
                                        if (position != sp_position){
                                            if (position == 0){
                                            	// This null check covers the time before the
                                            	// adapters are created further down the constructor.
                                            	if (trAdapter != null)
                                            		if (trAdapter.needReload)	
                                            			trAdapter.ReLoadData();
                                            	rl_period.setVisibility(View.VISIBLE);
                                                lv_transactions.setVisibility(View.VISIBLE);
                                                lv_templates.setVisibility(View.INVISIBLE);
                                                v_strip.setVisibility(View.INVISIBLE);
                        
                                                // Null until the options menu has been built by
                                                // onTabSelect(Menu).
                                                if (MenuItemAddQuick != null)
                                                	MenuItemAddQuick.setVisible(true);
                                                if (MenuItemPeriod != null)
                                                	MenuItemPeriod.setVisible(true);
                                            }else{
                                            	if (templAdapter != null)
                                            		if (templAdapter.needReload)
                                            			templAdapter.ReLoadData();
                        
                                                rl_period.setVisibility(View.INVISIBLE);
                                                lv_transactions.setVisibility(View.INVISIBLE);
                                                lv_templates.setVisibility(View.VISIBLE);
                                                v_strip.setVisibility(View.VISIBLE);
                        
                                                if (MenuItemAddQuick != null)
                                                	MenuItemAddQuick.setVisible(false);
                                                if (MenuItemPeriod != null)
                                                    MenuItemPeriod.setVisible(false);
                                            }
                                            
                                            sp_position = position;
                                        }
                                    } 
                                    public void onNothingSelected(AdapterView<?> arg0) {} 
                                }); 

        // Both bounds start as the current moment. Because periodType is assigned PeriodTypeDay
        // just before setPeriodType(PeriodTypeDay), setPeriodType sees no change and skips
        // Util.setPeriodType, so the starting range is left as is and only the label is filled.
        setBeginDate(new Date());
        setEndDate(new Date());
        periodType = Util.PeriodTypeDay;
		setPeriodType(Util.PeriodTypeDay);
		fillTextPeriod();

        // Its constructor starts the first load for the current period; the template adapter loads
        // only when its list is first shown or onPerform finds it visible.
        trAdapter = new TransactionAdapter(_context, lv_transactions);
        
                            templAdapter = new TemplateAdapter(_context, lv_templates);
                              lv_templates.setSelector(R.drawable.selector_empty);
                          
	
                            // The cast assumes getLogicForType returns a TransactionLogic for that
                            // class.
                            transactionLogic = ((TransactionLogic)vdata.dbprovider.getLogicForType(TransactionLogic.class));
                            transactionLogic.addTarget(this,0);
                           
		// Long presses on either list open the menu built in onCreateContextMenu.
		_context.registerForContextMenu(lv_transactions);
                            _context.registerForContextMenu(lv_templates);
		

	}
	
	
	/**
	 * Tells views apart by identity against the stored fields; a view that matches none of them is
	 * ignored.
	 */
	public void onClick(View v){
		
		if (v==b_minus){
			minusDate();
		}else
		if (v==b_plus){
			plusDate();
		}else
		if (v==tv_period){
			click_period();
		}else
		if (v==b_add){
			click_add();	
		}else
		if (v==b_quick){
			click_quick();
		}		
		
			
	}
	
    /**
     * Runs a deferred refresh, either on the first selection or after data changed while another
     * tab was showing. The flag is cleared before onPerform, so the refresh runs only once.
     */
    public void onTabSelect()
    {
                  	
    				if (flag_need_perform)
    				{
    					flag_need_perform=false;
    					onPerform(0);
                	}	

	    	
    }
	
	
	/**
	 * Adds the period, search, quick-add and add items. References to the period and quick-add
	 * items are kept for the spinner handler. Each handler returns false, which lets the normal
	 * menu handling go on as well.
	 */
	public void onTabSelect(Menu menu) {
	   MenuItemPeriod = menu.add(Menu.NONE, MenuPeriod, Menu.NONE, _context.getString(R.string.PeriodDialogTitle) ).setIcon(android.R.drawable.ic_menu_view).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
           public boolean onMenuItemClick(MenuItem _menuItem) {
               click_period();
               return false;
           }
       });       


       MenuItemSearch = menu.add(Menu.NONE, MenuSearch, Menu.NONE, _context.getString(R.string.SearchType)).setIcon(android.R.drawable.ic_menu_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
           public boolean onMenuItemClick(MenuItem _menuItem) {
               click_search();
               return false;
           }
       });       

                    MenuItemAddQuick = menu.add(Menu.NONE, MenuAddQuick, Menu.NONE, _context.getString(R.string.menu_add_quick_transaction)).setIcon(R.drawable.quick_transaction).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem _menuItem) {
                        	click_quick();
                            return false;
                        }
                    });       
       
		 		  menu.add(Menu.NONE, MenuAdd, Menu.NONE, _context.getString(R.string.menu_new_transaction)).setIcon(android.R.drawable.ic_menu_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		        public boolean onMenuItemClick(MenuItem _menuItem) {
		       		click_add();
		        	return false;
		        }
		    });

	} 	
	
	  
	  /**
	   * The title and edit are always added. Because the condition short-circuits, with templates
	   * selected the transaction adapter is never consulted. In the transaction list the current
	   * row's type decides: a type identifier of 3 gets a delete item, 7 does not.
	   */
	  public void onCreateContextMenu(ContextMenu menu,    
		      View v, ContextMenu.ContextMenuInfo menuInfo){
		  
		  menu.setHeaderTitle(_context.getString(R.string.MenuPageTitle));
		  menu.add(0,ContextMenuEdit, 0, _context.getString(R.string.EditMenuItem));
		  // system transactions (type 7 and above) cannot be deleted
		  if ((sp.getSelectedItemPosition() == 1) || (trAdapter.getCurrentTransaction().getTransactionType().getIdentifier() < 7))
		  {		  
			  menu.add(0,ContextMenuDelete,0, _context.getString(R.string.DeleteShortButtonTitle));
		  }
	  }  	
		 
        /**
         * Always returns true, marking the item as handled; ids other than edit or delete are
         * ignored.
         */
        public boolean onContextItemSelected(MenuItem item) {  
          
   		  if (item.getItemId()==ContextMenuEdit)
   		  {
   			  click_edit();
   		  }else if (item.getItemId()==ContextMenuDelete){
   			  click_delete();
   		  }
          return true;
        }  
        
	/**
	 * Results come from two sources: the period picker activity, and the Alert delete dialog,
	 * which reports under DialogId_Delete.
	 */
	public void onActivityResult(int requestCode, int resultCode,    Intent data) {
		
		if (requestCode==DatePeriodPickerView.RequestCode)
		{
            if (resultCode == DatePeriodPickerView.ResultCodeSelect)
            {
				    // The period type is applied before the dates. setPeriodType may reshape the
				    // old range through Util, and the picked dates then replace it, so the
				    // picker's range is the one that stays.
				    setPeriodType(vdata.getPeriodType());
                    setBeginDate( vdata.getBeginDate() );
                    setEndDate( vdata.getEndDate() );
                    
                    fillTextPeriod();
                    trAdapter.ReLoadData();
            }
		}
		else if (requestCode==DialogId_Delete)
		{
                  // first button of the delete confirmation dialog
                  if (resultCode == 0)
                  {
        			  // The spinner is read again to find which list the row belongs to.
        			  // Transactions are unregistered before they are deleted; templates are only
        			  // deleted.
        			  if (sp.getSelectedItemPosition()==0) {
        				  transactionLogic.unregisterTransaction(trAdapter.getCurrentTransaction());
        				  transactionLogic.deleteObject(trAdapter.getCurrentTransaction());
        			  }else {
        				  transactionLogic.deleteObject(templAdapter.getCurrentTransaction());
        			  }						  
                }			
		}		
	}	
	
	/**
	 * The current range and type travel to the picker through the static vdata holder, and
	 * onActivityResult reads the chosen values back from the same place.
	 */
	private void click_period(){
		Intent intent = new Intent();
		intent.setClass(_context,DatePeriodPickerView.class);
		vdata.setBeginDate(beginDate);
		vdata.setEndDate(endDate);
		vdata.setPeriodType(periodType);
		_context.startActivityForResult(intent,DatePeriodPickerView.RequestCode);	
	}

	/**
	 * Clears vdata's category, then tells TransactionView which list is active by putting the
	 * spinner position in the "classTypeTransacton" extra.
	 */
	private void click_add(){
		Intent intent = new Intent();
		vdata.putCategory(null);
                          intent.setClass(_context,TransactionView.class);
		intent.putExtra("editMode", TransactionView.ModeAdd);
		intent.putExtra("classTypeTransacton", sp.getSelectedItemPosition());
		_context.startActivity(intent);
	}
	

	/**
	 * Also clears vdata's category before opening the quick entry screen; no result is awaited.
	 */
	private void click_quick(){
                          Intent intent = new Intent();
                          intent.setClass(_context,QuickTransactionView.class);
              vdata.putCategory(null);
                          _context.startActivity(intent);
              }
              
	
	/**
	 * In the transaction list, rows with a type identifier of 7 or more open SystemTransactionView
	 * without extras. All other rows open TransactionView in edit mode with the spinner position.
	 * The row itself is passed through vdata.putCurrentObject, taken from the adapter that matches
	 * the spinner.
	 */
	private void click_edit(){
                	  Intent intent = new Intent();
		if ((sp.getSelectedItemPosition() == 0) && (trAdapter.getCurrentTransaction().getTransactionType().getIdentifier() >= 7))
		{
	                  intent.setClass(_context,SystemTransactionView.class);
		}
		else
		{
                      intent.setClass(_context,TransactionView.class);
                      intent.putExtra("editMode", TransactionView.ModeEdit);
	                  intent.putExtra("classTypeTransacton", sp.getSelectedItemPosition());
		}                      
                          

				if (sp.getSelectedItemPosition()==0)
				 {
					 vdata.putCurrentObject(trAdapter.getCurrentTransaction());
				 }else
				 {
                   vdata.putCurrentObject(templAdapter.getCurrentTransaction());
                 } 
                 _context.startActivity(intent);
              }       
              
	/**
	 * Only asks for confirmation; the deletion happens in onActivityResult under DialogId_Delete
	 * when the first button, Ok, is chosen.
	 */
	private void click_delete()
	{
		
		Alert.ShowDialog(_context,_context.getString(R.string.dialog_delete_item)+"?",null,new String[]{_context.getString(R.string.OkButtonTitle),_context.getString(R.string.CancelButtonTitle)}
		,DialogId_Delete);		
	}
	
	
	private void click_search(){
		Intent intent = new Intent();
		intent.setClass(_context,TransactionSearchView.class);
		_context.startActivity(intent);		
	}
	
	/**
	 * Util gets the period type and both Date objects; the label and the reload then read the
	 * range from beginDate and endDate.
	 */
	private void plusDate(){
		Util.plusDate(periodType,beginDate,endDate);
		fillTextPeriod();
		trAdapter.ReLoadData();
	}
	
	/**
	 * Mirrors plusDate with Util.minusDate.
	 */
	private void minusDate(){
		Util.minusDate(periodType,beginDate,endDate);
		fillTextPeriod();
		trAdapter.ReLoadData();
	}
	
	
	private void setBeginDate(Date date){
		beginDate = date;
	}
	
	private void setEndDate(Date date){
		endDate = date;
	}
	
	/**
	 * Does nothing when the type is unchanged; otherwise Util is given the new type with the
	 * current range objects, and the label is redrawn.
	 */
	private void setPeriodType(int periodType){
		if (this.periodType != periodType){
			this.periodType = periodType;
			Util.setPeriodType(periodType, beginDate, endDate);
			fillTextPeriod();
		}
	}
	
	private void fillTextPeriod(){
		if (tv_period != null)
			tv_period.setText(Util.getStringPeriod(beginDate, endDate, periodType));
	}
	
	
	/**
	 * Called as an OnPerformer target. When the host's tab host is on tab 0, the list matching the
	 * spinner is reloaded now, and the other list only gets needReload set so it loads when the
	 * spinner switches to it. On any other tab, flag_need_perform defers the refresh to
	 * onTabSelect.
	 */
	public void onPerform(int what)
	{
		if (((TrueWindowTab)_context).th.getCurrentTab() == 0)
		{
			if ((trAdapter != null) && (sp.getSelectedItemPosition()==0))
	 			trAdapter.ReLoadData();
			else trAdapter.needReload= true;

			if ((templAdapter != null) && (sp.getSelectedItemPosition()==1))
	 		    templAdapter.ReLoadData();
			else templAdapter.needReload= true;
		}
		else
			flag_need_perform=true;

	}	
	
	
	/**
	 * Lists the transactions of the selected period. Each ReLoadData starts a thread that fills
	 * loaded, and runnableNotify then copies that into tarray on the UI thread, so the list read
	 * by getView changes only there.
	 */
	public class TransactionAdapter  extends BaseListAdapter {
	   
        /**
         * needReload stays true until a load finishes; firstReload limits the profile toast to the
         * first completed load.
         */
        public boolean needReload = true;
        public boolean firstReload = true;
        
	    LayoutInflater mInflater;
	    ArrayList<Transaction> tarray, loaded;

                                    Runnable runnableNotify;
                                    Runnable runnableReloadData;     
	    
	    public TransactionAdapter(Activity context, ListView list) {
	    	 
	      super(TransactionLogic.class, context, list);
	      mInflater = LayoutInflater.from(context);
	      isOneType = true;
			
			// On the first completed load, this also shows the current account's name, but only
			// when vdata.singleAccount is false.
			runnableNotify = new Runnable(){
				public void run() {
					tarray = loaded;
					notifyDataSetChanged();
					Alert.closeStandartWait();

                         if (firstReload == true)
                         {
                      		 firstReload = false;
                      		 if (vdata.singleAccount == false)
                      		 {	
                      			 String str = _context.getString(R.string.profilename);
                      			 Toast.makeText(_context, str + ": " + vaccount.currentAccount.getName(), Toast.LENGTH_SHORT).show();
                      		 }
                         }	

				}
			};
			
			// This runs off the UI thread. Handing the loaded list to the adapter,
			// notifyDataSetChanged() and closing the wait dialog are posted back to the UI thread.
			runnableReloadData = new Runnable(){
				public void run() {
					TransactionLogic trlogic = (TransactionLogic) logic;
					
					// type 0: regular transactions within the selected period
					loaded = trlogic.getTransactionArrayOfType(0,beginDate,endDate);
					// Clears the pressed row, since positions in the new list need not match the
					// old one.
					pressed_index = -1;
					_context.runOnUiThread(runnableNotify);
					needReload = false;
				}
			};          

                     ReLoadData();
	    }
	    
        /**
         * Shows the wait dialog, which runnableNotify closes. Each call starts its own thread, and
         * earlier threads are not cancelled.
         */
        public void ReLoadData(){
			Alert.showStandartWait(_context);
			Thread thread = new Thread(runnableReloadData);
			thread.start();  
        }
	    
	    
	    /**
	     * Zero until the first load has been published to tarray.
	     */
	    public int getCount() {
	    	return tarray != null ? tarray.size() : 0;
	    }

	    /**
	     * Returns null only when selected_index is below -1; otherwise it returns the row at
	     * selected_index in the published list.
	     */
	    public Transaction getCurrentTransaction(){
                  	    Transaction current;
                  	    
                  	    if (selected_index<-1) 
                  	    	current = null; 
                  	    else 
                  	    	current = tarray.get(selected_index);
                  	    return current;	 
	    }
                  	    
		/**
		 * A tap on a row, meaning any index but -1, opens the editor at once through click_edit.
		 */
		public void setPressed(int index){
			super.setPressed(index);
			if (index!=-1)
			{
				click_edit();
			}
		}  	    
		
		/**
		 * After the base class records the long press, returns whether no current transaction
		 * could be read.
		 */
		public boolean setLongPressed(int index){
			super.setLongPressed(index);
			return (getCurrentTransaction() == null );
		}  	    
		
	    /**
	     * Reads through the base adapter's getItem rather than through tarray.
	     */
	    public Transaction getCurrent() {
	      return 	(Transaction)getItem(selected_index);
	    }
	    
	    /**
	     * A row is reused only if it carries a tag, which marks it as a TransactionRowInList made
	     * here. Any other view is replaced by a new row with the row selector background, and the
	     * row is then bound to the item at the position.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	     
	      
          // Buffered-контрол 
	    	if (convertView == null || convertView.getTag()==null)  
	        { 
	      	  convertView = (View)new TransactionRowInList(context); 
	          convertView.setTag("t");
	          convertView.setBackgroundResource(R.drawable.row_selector);
	        }

	    	BaseRow nrow = (BaseRow) convertView;		
	    	nrow.setItem(this.tarray.get(position));
	    	
	      return convertView;
	    }
	  }	
		
	/**
	 * Uses the same load-and-publish pattern as TransactionAdapter, but loads type 4 over a fixed
	 * wide range, shows no first-load toast and does not load in its constructor.
	 */
	public class TemplateAdapter  extends BaseListAdapter {
	   
        public boolean needReload = true;
	    LayoutInflater mInflater;
	    ArrayList<Transaction> tarray, loaded;
        /**
         * The range bounds, set in the constructor to one hundred years before and after the time
         * of creation.
         */
        Date date1;
        Date date2;

                    Runnable runnableNotify;
                    Runnable runnableReloadData;     
	    
	    public TemplateAdapter(Activity context, ListView list) {
	      super(TransactionLogic.class, context,list);
	      mInflater = LayoutInflater.from(context);
          // Sets the first entry of the base class's normal, focused and pressed colour arrays
          // from resources.
          backColorNormal[0] = resources.getColor(R.color.cell_normal);
          backColorFocused[0] = resources.getColor(R.color.cell_focused);
          backColorPressed[0] = resources.getColor(R.color.cell_pressed);
	      
          
          isOneType = true;
          date1 = new Date(); date1.setYear( date1.getYear()-100 );
          date2 = new Date(); date2.setYear( date2.getYear()+100 );
          
			
			runnableNotify = new Runnable(){
				public void run() {
					tarray = loaded;
					notifyDataSetChanged();
					Alert.closeStandartWait();
				}
			};
			
			runnableReloadData = new Runnable(){
				public void run() {
					// Each load pins the upper bound's day of month to 28; a date2 on the 31st
					// becomes the 28th of the same month.
					date2.setDate(28);
					TransactionLogic trlogic = (TransactionLogic) logic;
					// type 4: templates, over a range wide enough to include all of them
					loaded = trlogic.getTransactionArrayOfType(4,date1,date2);
					pressed_index = -1;
					_context.runOnUiThread(runnableNotify);
					needReload = false;
				}
			};          
			
	    }
	    
              /**
               * Threading is the same as in TransactionAdapter.ReLoadData; the wait dialog closes
               * in this adapter's runnableNotify.
               */
              public void ReLoadData(){
                  Alert.showStandartWait(_context);
                  Thread thread = new Thread(runnableReloadData);
                  thread.start();		
              }	    
	    
	    
	    
	    public int getCount() {
	    	return tarray != null ? tarray.size() : 0;
	    }

	    /**
	     * Uses the same rule as the transaction adapter: null only below -1, otherwise the row at
	     * selected_index.
	     */
	    public Transaction getCurrentTransaction(){
	    	    Transaction current;
	    	    
	    	    if (selected_index<-1) 
	    	    	current = null; 
	    	    else 
	    	    	current = tarray.get(selected_index);
	    	    return current;	 
	    }
		
		/**
		 * A tap opens the editor. click_edit takes the row from this adapter because the spinner
		 * is on position 1 while this list is shown.
		 */
		public void setPressed(int index){
			super.setPressed(index);
			if (index!=-1)
			{
				click_edit();
			}
		}  	    
	    
		public boolean setLongPressed(int index){
			super.setLongPressed(index);
			return (getCurrentTransaction() == null );
		}  	    


	    public Transaction getCurrent() {
	      return 	(Transaction)getItem(selected_index);
	    }
	    
	    
	    
	    
	    /**
	     * Uses the same recycling rule as the transaction list; templates are drawn with the same
	     * TransactionRowInList rows.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {

	     
          // Buffered-контрол 
	    	if (convertView == null || convertView.getTag()==null)  
	        { 
	      	  convertView = (View)new TransactionRowInList(context); 
	          convertView.setTag("t");
	          convertView.setBackgroundResource(R.drawable.row_selector);
	        }

	    	BaseRow nrow = (BaseRow) convertView;		
	    	nrow.setItem(this.tarray.get(position));
	    	
	      return convertView;
	    }
	  }	
		
	
	  /**
	   * Detaches from TransactionLogic if the constructor got as far as fetching it.
	   */
	  public void finalize(){
		  if (transactionLogic != null )
		      transactionLogic.removeTarget(this);
	  }	
	  /**
	   * The logic holds this controller, so finalize never runs while it is registered; the main
	   * window's destruction detaches it instead.
	   */
	  @Override
	  public void onDestroy(){
		  transactionLogic.removeTarget(this);
	  }
	  /**
	   * Clears the pressed row of both lists and redraws them, so no row stays shown as pressed.
	   */
	  public void onResume()
	  {
          if (trAdapter != null )
      	  {
      		  trAdapter.setPressed(-1);
      		  trAdapter.notifyDataSetChanged();
      	  }  
          if (templAdapter != null )
      	  { 
      		  templAdapter.setPressed(-1);
      		  templAdapter.notifyDataSetChanged();
      	  }  
	  }
	
}
