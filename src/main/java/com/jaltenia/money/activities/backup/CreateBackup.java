/*
 * Lists the user accounts and makes a backup of the one the user taps, asking for its password
 * first when it has one. A tap stores the row index in the adapter, and clickSelect reads the
 * account back through getCurrentAccount. That path then either opens a password dialog, whose
 * answer returns through onActivityResult with request code 7, or calls create directly. create
 * shows a wait indicator and runs BackupLogic.packBackup on a worker thread. The worker posts a
 * success or error dialog back to the UI thread, and closing the success dialog finishes the
 * activity.
 */
package com.jaltenia.money.activities.backup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.UserAccount;
import com.jaltenia.money.variables.vaccount;

import java.io.IOException;
import java.util.ArrayList;

public class CreateBackup extends Activity 
{
	/**
	 * Holds the account list and the selected index; the click handler and the backup thread both
	 * get the chosen account from it.
	 */
	private UserListAdapter uadapter;
	private ListView lv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        this.setTitle(getString(R.string.SelectAccountDialogTitle));
        setContentView(R.layout.view_users);
       
        lv=(ListView)findViewById(R.id.list_Users);
        lv.setSelector(R.drawable.selector_empty);
        // The constructor attaches itself to lv and loads the accounts, so the list is filled
        // before any listener can fire.
        uadapter = new UserListAdapter(this,lv);
        // Keeps selected_index in step with keyboard or trackball focus; -1 for no selection makes
        // getCurrentAccount return null.
        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int index,long _long) 
			{
				uadapter.setSelected(index);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) 
			{
				uadapter.setSelected(-1);
			}
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long _long) 
			{
				// The index must be stored before clickSelect runs, because clickSelect reads the
				// account through getCurrentAccount.
				uadapter.setSelected(index);
				uadapter.setPressed(index);
				try 
				{
					clickSelect();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
        });
      
	}
	
	private void clickSelect() throws IOException
	{
		// Any non-empty password, such as "1234", goes to the confirmation dialog; an empty
		// password skips straight to create.
		if(uadapter.getCurrentAccount().getPassword().length()>0)
		{
			Alert.ShowConfirmPasswordDialog(this, uadapter.getCurrentAccount().getName(),uadapter.getCurrentAccount().getPassword(), RequestCode_PasswordConfirmation);
		}
		else
		{
			create();
		}
	}
	
	/**
	 * Code 5 closes the screen in onActivityResult; code 6 has no branch there, so after an error
	 * the list stays open for another try.
	 */
	private final int RequestCode_CreateSucces = 5;
	private final int RequestCode_CreateOblom = 6;
	private final int RequestCode_PasswordConfirmation = 7;
	
	private void create()
	{
		// The runnables are kept in fields so the worker thread can post them; both UI-thread
		// runnables close the wait indicator before showing their dialog.
		runnable3 = new Runnable() 
        {
    		public void run() 
    		{
    			Alert.closeStandartWait();
    			Alert.ShowDialog(CreateBackup.this, getString(R.string.ErrorDialogTitle),"", new String[]{getString(R.string.OkButtonTitle)},RequestCode_CreateOblom);
    		}
	    };
      
	    runnable2 = new Runnable() 
		{
			public void run() 
			{
				Alert.closeStandartWait();
	        	Alert.ShowDialog(CreateBackup.this, getString(R.string.BackupCreationSuccess),"", new String[]{
	        		getString(R.string.OkButtonTitle)},RequestCode_CreateSucces);
			}
		};
		
		runnable1 = new Runnable()
    	{
    		public void run() 
    		{
    			try
    			{
    				// Runs off the UI thread; any exception from packing turns into the error
    				// dialog instead of ending the thread.
    				BackupLogic.packBackup(CreateBackup.this, uadapter.getCurrentAccount());
    				runOnUiThread(runnable2); //если нет ошибок - отправляем сигнал в главный поток об успешной паковке
    			}
    			catch(Exception E)
    			{
    				runOnUiThread(runnable3); //если есть ошибка - отправляем сигнал в главный поток
    			}
    		}
    	};
    	Thread thread = new Thread(runnable1);
    	// The wait indicator is shown before the thread starts, so it is already open when either
    	// posted runnable closes it.
    	Alert.showStandartWait(CreateBackup.this);
        thread.start();
	}
	
	Runnable runnable1;
    Runnable runnable2;
    Runnable runnable3;
    
	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		if(requestCode==RequestCode_CreateSucces)
    	{
    		finish();
    	}
		// Only a confirmed password starts the backup; a cancelled or failed dialog leaves the
		// screen as it was.
		if(requestCode==RequestCode_PasswordConfirmation && resultCode==Alert.CodePasswordConfirm)
    	{
    		create();
    	}
    }
	
	
	
	public class UserListAdapter extends BaseAdapter 
	{
		private Activity _context;
		LayoutInflater mInflater;
		ListView lv;
		public ArrayList<UserAccount>array;
		private int selected_index;
		Drawable dr;
		
		public UserListAdapter(Activity context, ListView _lv)
		{
			super();
			_context=context;
			lv=_lv;
			lv.setAdapter(this);
			mInflater = LayoutInflater.from(_context);
			ReloadData();
		}
		public void setPressed(int index)
		{
		}
		
		private void ReloadData()
    	{
    		// Copies the accounts into a new list each time and then tells the ListView to redraw
    		// from it.
    		UserAccount[] mas =vaccount.adp.getAccounts();
    		array = new ArrayList<UserAccount>();
    		for(int i=0;i<mas.length;i++)
    			array.add(mas[i]);
    		this.notifyDataSetChanged();
    	}
		
		public int getCount() 
		{
			if(array!=null) return array.size();
			return 0;
		}

		/**
		 * Returns the position, not the account; callers use getCurrentAccount to get the selected
		 * UserAccount.
		 */
		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}
		public UserAccount getCurrentAccount()
		{
			// selected_index defaults to 0, so the first account counts as current until a
			// selection event changes it.
			return selected_index>-1?array.get(selected_index):null;
		}
		
		public View getView(int position, View child, ViewGroup parent) 
		{
			ViewHolder holder;
			if(child==null)
			{
				// Rows are inflated once and then recycled; the ViewHolder in the tag saves
				// repeated findViewById lookups.
				child = mInflater.inflate(R.layout.row_user, null);
				child.setBackgroundResource(R.drawable.row_selector);
				holder = new ViewHolder();
				holder.tv = (TextView)child.findViewById(R.id.label_row_user_name);
				holder.iv = (ImageView)child.findViewById(R.id.imageview_row_user);
				holder.iv_check = (ImageView)child.findViewById(R.id.imageview_row_user_checked);
				holder.iv_check.setImageResource(R.drawable.ic_text_dot);
				child.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) child.getTag();
			}
			UserAccount Current = array.get(position);
			holder.tv.setText(Current.getName());
			holder.iv.setImageResource(R.drawable.tb_strelka2);
			
			// The dot is shown only on the row whose primary key equals that of the signed-in
			// account.
			if(vaccount.currentAccount!=null  && vaccount.currentAccount.getPrimaryKey().compareTo(Current.getPrimaryKey())==0)
				holder.iv_check.setVisibility(View.VISIBLE);
			else
				holder.iv_check.setVisibility(View.INVISIBLE);
			
			return child;
		}
		private class ViewHolder 
		{
			TextView tv;
			ImageView iv;
			ImageView iv_check;
		}
		public void setSelected(int index)
		{
			selected_index = index;
			this.notifyDataSetChanged();
		}
	}
}
