/*
 * Runs the "More" tab, a list of entries that open other screens (about, currencies, backups,
 * profiles, help) or switch to a sublist of guide screens. MoreAdapter holds both lists and tracks
 * which one is shown in CurrentList. Taps set the selected and pressed rows and then call
 * goToNext, which acts on selected_index. The Back key returns from the sublist to the main list.
 * A profile-change result under RequestCodeMenuView is passed on to this activity's caller, and
 * the activity is then closed.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyListView;
import com.jaltenia.money.activities.account.About;
import com.jaltenia.money.activities.account.Help;
import com.jaltenia.money.activities.account.Menu.MenuView;
import com.jaltenia.money.activities.account.ViewUsers;
import com.jaltenia.money.activities.backup.BackupList;
import com.jaltenia.money.activities.guides.Category.CategoryListItems;
import com.jaltenia.money.activities.guides.ClassType.ClassTypeListView;
import com.jaltenia.money.activities.guides.TransactionType.TransactionTypeListView;
import com.jaltenia.money.activities.guides.payee.PayeeListView;

public class ControllerMore extends BaseWindowTabController 
{
	ListView  			lv;
	MoreAdapter  		madapter;

	/**
	 * onActivityResult compares against this request code; ResultCodeChangeProfile is the result
	 * this activity then sets for its own caller.
	 */
	final int RequestCodeMenuView 		= 7;
	public static final int ResultCodeChangeProfile = 8;
	
	public ControllerMore(Context context) 
	{
		super(context);

	}
		
	@Override
	public void onCreate() 
	{
		lv 		= 	(ListView)_context.findViewById(R.id.list_More);
		lv.setSelector(R.drawable.selector_empty);
		lv.setFocusable(false);
		
		madapter	=	new MoreAdapter(_context , lv);
		
		
		
		// Keyboard or trackball selection only moves selected_index; clearing the selection stores
		// -1, which goToNext matches with no entry.
		lv.setOnItemSelectedListener(new	AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View childView, int position,	long id) 
			{
				madapter.setSelected(position);
			}
	 
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				madapter.setSelected(-1);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position,
					long id) 
			{
				// setSelected must come before goToNext, because goToNext acts on selected_index
				// rather than on the clicked position.
				madapter.setSelected(position);
				madapter.setPressed(position);
				madapter.goToNext();
				return;
			}
			
		});
		
	}

	@Override
	public void onClick(View v)
	{
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == RequestCodeMenuView)
		{
			// Any other result code from that request is ignored.
			if (resultCode == MenuView.ResultCodeChangeProfile)
			{
				_context.setResult(ResultCodeChangeProfile);
				_context.finish();
			}
		}
		return;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag_process = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// In the sublist, Back returns to the main list and is consumed; in the main list it
			// returns false so the default Back handling runs.
			if (madapter.CurrentList != madapter.ListMain)
			{
				madapter.goToMain();
				flag_process = true;
			}
		}
		
		return flag_process;
	}
	
	@Override
	public void onResume() 
	{
	
		// Clears any pressed row left from before another screen opened.
		madapter.setPressed(-1);
		madapter.notifyDataSetChanged();
	}
	


	
	/**
	 * Serves the "More" list rows. The items array points at either the main titles or the
	 * data-type titles, and getView draws each row as a plain TextView.
	 */
	public class MoreAdapter	extends BaseAdapter
	{
		
		private Activity 			_context;
		private ListView			 lv;
		
		/**
		 * Points at itemsMain or itemsDataTypes, never a copy; goToNext and goToMain swap it
		 * together with CurrentList.
		 */
		private String[]				items;
		private String[]				itemsMain;
		private int[] 				dritemsMain;
		
		private String[]					 itemsDataTypes;
		
		/**
		 * Main titles and icons share this length, so dritemsMain[index] is valid for every row of
		 * the main list.
		 */
		private final int			ITEMS_MAIN_COUNT 			= 6;
		private final int 			ITEMS_DATATYPES_COUNT		= 4; 

		/**
		 * goToNext has no branch for ListOther, and getView draws rows of that list without icons.
		 */
		public final int ListMain = 0,ListDataTypes=1, ListOther=500;
		public int CurrentList;
		
		/**
		 * Cleared back to -1 by getView once the pressed row has been drawn, and by goToNext after
		 * each tap in the main list.
		 */
		private int					pressed_index 				= -1;
		private int 				selected_index;
		
		public 	MoreAdapter (	Activity context , ListView listview	)
		{
			
			_context		= 	context;
			lv	=	listview;
			lv.setAdapter( this );
			
			itemsMain= new String[	ITEMS_MAIN_COUNT ];
			dritemsMain= new int [	ITEMS_MAIN_COUNT ];
			
		
			itemsMain[0] = _context.getString( R.string.AboutButtonTitle );
			itemsMain[1] = _context.getString( R.string.CurrencyTitle );
			itemsMain[2] = _context.getString( R.string.BackupButtonTitle );
			
			itemsMain[3] = _context.getString( R.string.menu_profiles);
			itemsMain[4] = _context.getString( R.string.HelpButtonTitle );
			itemsMain[5] = _context.getString( R.string.GuideListPageTitle );
			
		
			dritemsMain[0] =  R.drawable.seg_menu_item3;
			dritemsMain[1] =  R.drawable.tb_currency;
			dritemsMain[2] =  R.drawable.tb_backup;
			dritemsMain[3] =  R.drawable.tb_guides;
			dritemsMain[4] =  R.drawable.seg_menu_item2;
			dritemsMain[5] =  R.drawable.tb_guides;
			
			
			itemsDataTypes	= new String[ ITEMS_DATATYPES_COUNT ];
			
			itemsDataTypes[0] = _context.getString( R.string.CategoryTypeName	);
			itemsDataTypes[1] = _context.getString( R.string.TransactionTypeName);
			itemsDataTypes[2] = _context.getString( R.string.ClassTypeName		);
			itemsDataTypes[3] = _context.getString( R.string.PayeeTitle			);
			
			items 				= itemsMain;
			CurrentList			= ListMain;
			
			
		}
		
		public void goToNext()
		{
			// In the main list, selected_index picks the screen to open: 0 About, 1 currencies, 2
			// backups, 3 profiles, 4 help, 5 the guides sublist. These indexes must follow the
			// order of itemsMain.
			if (CurrentList==ListMain)
			{
				if ( selected_index == 4) 	
				{ 
					Intent intent = new Intent();
					intent.setClass(_context, Help.class);
					_context.startActivity(intent);
					
				}
				if (selected_index == 1) 	
				{ 
					Intent intent = new Intent();
					intent.setClass(_context, CurrencyListView.class);
					_context.startActivity(intent); 
				}
				
				if ( selected_index == 0) 
				{
					Intent intent = new Intent();
					intent.setClass(_context, About.class);
					_context.startActivity(intent);
				}
				
				if ( selected_index == 2) 
				{
					Intent intent = new Intent();
					intent.setClass(_context, BackupList.class);
					intent.putExtra("forWT", true);
					_context.startActivity(intent);
				}
				if ( selected_index == 5) 
				{
					CurrentList = ListDataTypes;
					items = itemsDataTypes;
				}
				if ( selected_index == 3) 
				{
					Intent intent = new Intent();
					intent.putExtra("extraWT", true);
					intent.setClass(_context, ViewUsers.class);
					_context.startActivity(intent);
				}	
				
				// Runs after every main-list tap, including the switch to the sublist, so the new
				// items array is redrawn.
				pressed_index = -1;
				notifyDataSetChanged();	
			}	else
			{
				// Sublist indexes follow the order of itemsDataTypes: 0 categories, 1 transaction
				// types, 2 class types, 3 payees.
				switch (CurrentList)
				{
					case ListDataTypes:
						switch (selected_index)
						{
							case 0:
							{
								Intent intent = new Intent();
								intent.setClass(_context, CategoryListItems.class);
								_context.startActivity(intent);
								break;
							}
							case 1:	
							{
								Intent intent = new Intent();
								intent.setClass(_context, TransactionTypeListView.class);
								_context.startActivity(intent);
								break;
							}
							case 2:	
							{	
								Intent intent = new Intent();
								intent.setClass(_context, ClassTypeListView.class);
								_context.startActivity(intent);
								break;
							}
							case 3:	
							{
								Intent intent = new Intent();
								intent.setClass(_context, PayeeListView.class);
								_context.startActivity(intent); 
								break;
							}							
						}	
						
						
						break;
				}
			}
		}
		public void goToMain()
		{
			// Always notifies, even when already on the main list.
			if (CurrentList != ListMain)
			{
				CurrentList = ListMain;
				items = itemsMain;
			}
			notifyDataSetChanged();
		}
		
		public void setSelected (int  index)
		{
			selected_index = index;
			notifyDataSetChanged();
		}
		
		public void setPressed(int index)
		{
			pressed_index = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() 
		{
			// A null items array yields an empty list instead of an exception.
			if (items != null)
				return items.length;
			else
				return 0;
		}

		@Override
		public Object getItem(int item) 
		{
			// Neither item nor id carries data; the listeners work only with row positions.
			return null;
		}

		@Override
		public long getItemId(int id) 
		{
			return 0;
		}


		@Override
		public View getView ( int index , View textview, ViewGroup parent )
		{
			TextView 	tw;
			
			if ( textview ==null) 
			{
				// Only new rows get the selector background; recycled rows keep the one set when
				// they were created.
				tw = new TextView ( _context );
				tw.setBackgroundResource(R.drawable.row_selector);
			}
			else
			{
				tw = (TextView) textview;
			}
			tw.setHeight(55);
			tw.setTextSize(26);
			tw.setGravity(Gravity.CENTER_VERTICAL);
			tw.setTextColor(Color.BLACK);
			 
			// The pressed state lasts for one draw of that row.
			if (index == pressed_index)
			{
				pressed_index =-1;
			}
				tw.setText(items[index]);
			tw.setCompoundDrawablePadding(14);			
			tw.setPadding(10, 0, 0, 0);
			{
				// Main rows get their own icon plus an arrow; data-type rows get only the arrow.
				if (CurrentList == ListMain)
				{
					tw.setCompoundDrawablePadding(12);
					tw.setCompoundDrawablesWithIntrinsicBounds(dritemsMain[index	], 0, R.drawable.tb_strelka2, 0);
				}
				else
				{	
					if (CurrentList == ListDataTypes)
						tw.setCompoundDrawablesWithIntrinsicBounds(0	, 0, R.drawable.tb_strelka	, 0);
					else
						tw.setCompoundDrawablesWithIntrinsicBounds(0	, 0, 0, 0);
				}
			}
					
			return tw;
			
		}
		
	}
	
		
}
