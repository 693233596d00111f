/*
 * Base for the per-type logic classes. Object operations go to the DatabaseProvider, keyed by each
 * BaseObject's primary key. A list of (OnPerformer, id) pairs lets listeners be notified through
 * perform(). getArray, editObject, reloadObject and checkForUse are stubs here that return null,
 * nothing or 0.
 */
package com.jaltenia.money.BaseObjects;

import com.jaltenia.money.Providers.DatabaseHelper;
import com.jaltenia.money.Providers.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class BaseLogic {

	public BaseLogic(DatabaseProvider provider) {
		this.provider = provider;
		dhelper = provider.getDatabaseHelper();
		
		targetArray = new ArrayList<LogicItem>();
	}
	
	protected DatabaseProvider provider;
	protected DatabaseHelper dhelper;
	
	// =================
	// Target Notifier
	// =================
	
	protected ArrayList<LogicItem> targetArray;
	
	/**
	 * Pairs a listener with the id handed back in onPerform, so one listener can tell its
	 * registrations apart.
	 */
	protected class LogicItem {
		
		private OnPerformer target;
		private int id;
		
		public LogicItem(OnPerformer target, int id) {
			this.target = target;
			this.id = id;
		}
		
		public void perform() {
			target.onPerform(id);
		}
	}
	
	/**
	 * Duplicates are allowed, so a target added twice is called twice.
	 */
	public void addTarget(OnPerformer target, int id) {
		LogicItem item = new LogicItem(target, id);
		targetArray.add(item);
	}
	
	/**
	 * Matches by reference. After a removal the index steps back, so a directly following
	 * entry for the same target is also removed.
	 */
	public void removeTarget(Object target) {
		for (int i=0; i<targetArray.size(); i++)
			if (targetArray.get(i).target == target) {
				
				LogicItem item = targetArray.get(i);
				targetArray.remove(item);
				i--;
				
			}
	}
	
	public void perform() {
		// Calls listeners in registration order. The size is read again on each pass, so items
		// added during a callback also run.
		for (int i=0; i<targetArray.size(); i++) {
			targetArray.get(i).perform();
		}
	}
	
	// =================
	// Object Operations
	// =================
	
	public Object getObject(String primaryKey) {
		return provider.getObject(primaryKey);
	}
	
	public List<Object> getArray() {
		return null;
	}
	
	/**
	 * The target must be a BaseObject, or the cast throws. It is stored under its own primary key,
	 * so adding it again with the same key replaces the stored entry.
	 */
	public void addObject(Object target) {
		provider.setObject(target, ((BaseObject)target).getPrimaryKey());
	}
	
	public void editObject(Object target) {}
	
	public void deleteObject(Object target) {
		provider.removeObjectForKey(((BaseObject)target).getPrimaryKey());
	}
	
	public void reloadObject(Object target) {}
	
	public int checkForUse(Object target) {
		return 0;
	}
}
