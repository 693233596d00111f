package com.jaltenia.money.activities.backup;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

public class BackupList extends ListActivity
{

	public static final String ExtraForWindowTab = "forWT";
	private static String[] DATA =
	{

	};

	private EfficientAdapter ea;

	private boolean forWindowTab = false;

	final int menu_new_backup = 0;

	public void onResume()
	{
		ea = new EfficientAdapter(this);
		setListAdapter(ea);

		super.onResume();
		if (loadDataList())
			if (ea.isEmpty() == true)
			{
				Alert.showAlert(this, R.string.alertTitleNone, R.string.emptyBackupList);
			}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.BackupDialogTitle));
		forWindowTab = false;
		try
		{
			forWindowTab = getIntent().getExtras().getBoolean(ExtraForWindowTab);
		}
		catch (Exception ex)
		{

		}

		vdata.backupList = this;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{

		vdata.backupFileName = DATA[position];
		Intent intentAdd = new Intent();
		intentAdd.setClass(this, BackupInfo.class);
		intentAdd.putExtra(BackupList.ExtraForWindowTab, forWindowTab);
		startActivity(intentAdd);
	}

	private static class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of backup files in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount()
		{
			return DATA.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is sufficent to get at the
		 * data. If we were using a more complex data structure, we would return whatever object
		 * represents one row in the list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position)
		{
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.listitembackup, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.Name = (TextView) convertView.findViewById(R.id.textViewBackupName);
				holder.Date = (TextView) convertView.findViewById(R.id.textViewBackupDate);

				holder.Selected = (ImageView) convertView.findViewById(R.id.imageviewSelectedBackup);

				convertView.setTag(holder);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextViews
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			int dataLength = DATA[position].length();
			holder.Name.setText(DATA[position].substring(0, dataLength - 19));
			String dateString = DATA[position].substring(dataLength - 18, dataLength - 4);
			Date d = Util.getDateFromString_yyyyMMdd(dateString);
			holder.Date.setText(d.toLocaleString());

			holder.Selected.setImageResource(android.R.drawable.ic_menu_edit);

			return convertView;
		}
		static class ViewHolder
		{
			TextView Name;
			TextView Date;
			ImageView Selected;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, menu_new_backup, Menu.NONE, R.string.CreateBackupButtonTitle).setIcon(
				android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case menu_new_backup:

			if (forWindowTab)
			{
				Intent intent = new Intent();
				intent.setClass(this, CreateCurrentBackup.class);
				startActivity(intent);

			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(this, CreateBackup.class);
				startActivity(intent);

			}

			break;
		}
		return false;
	}

	private boolean loadDataList()
	{
		// first check if /sdcard/iBearMoney/backup is exist. If no, than create it.
		File moneyDirectory = new File("/sdcard/iBearMoney/backup/");
		if (!moneyDirectory.exists())
		{
			if (!moneyDirectory.mkdirs())
			{
				Alert.showAlert(this, "SDcard problem", "/sdcard/iBearMoney/backup/");
				return false;
			}
		}
		else
		{
			DATA = null; // clear old data

			DATA = moneyDirectory.list(new bakFilter());
			if (DATA == null)
				DATA = new String[0];
		}

		return true;
	}

	class bakFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			return (name.endsWith(".bak") && name.length() >= 19);
		}
	}
}
