/*
 * Stores assets in the SQLite "assets" table and keeps the objects tied to them in step: the
 * matching cash flow for assets whose balance type is Assets.AssetsBalance, rows of the
 * assetsLiabilities join table, category arrays and certain transactions. Reads go through
 * getObject, which asks the base class first and queries a row only when that returns null. The
 * list methods select keys ordered by indexNumber and resolve each key through getObject. The add,
 * edit and delete methods call perform() only after the database reports that a row was inserted,
 * updated or deleted.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.List;

public class AssetsLogic extends BaseLogic
{
    /**
     * The provider is passed to the base class, which supplies the dhelper and provider fields
     * used by every query here.
     */
    public AssetsLogic(DatabaseProvider adbprovider)
    {
        super(adbprovider);
    }

    @Override
    public void addObject(Object aobject)
    {
        Assets assets = null;
        ContentValues cv = null;
        SQLiteDatabase db = null;

        super.addObject(aobject);

        assets = (Assets) aobject;

        // The new asset takes position 0. The loop below moves each listed non-deleted asset one
        // place down. For example, stored indexes A=0 and B=1 become A=1 and B=2, and the new row
        // goes in at 0, so it sorts first by indexNumber. Deleted assets are not listed by
        // getArray, so they keep their old index.
        assets.setIndexNumber(0);

        ArrayList<Object> array = (ArrayList<Object>)this.getArray();

        for (int i = 0; i < array.size(); i++)
        {
            assets = (Assets) array.get(i);

            assets.setIndexNumber(i + 1);

            this.editAssetsIndex(assets);
        }

        // The loop reuses the local variable, so the argument is restored before its columns are
        // written.
        assets = (Assets) aobject;

        db = this.dhelper.getWritableDatabase();

        cv = new ContentValues();

        cv.put("balanceType", assets.getBalanceType());
        cv.put("currencyKey", assets.getCurrency().getPrimaryKey());
        cv.put("date", assets.getDateLongString());
        cv.put("description", assets.getDescription());
        cv.put("imageName", assets.getImageName());
        cv.put("indexNumber", assets.getIndexNumber());
        cv.put("isDeleted", assets.getIsDeletedInt());
        cv.put("name", assets.getName());
        cv.put("primaryKey", assets.getPrimaryKey());
        cv.put("sum", assets.getSum());

        if (assets.getCashFlow() != null)
        {
            cv.put("cashFlowPrimaryKey", assets.getCashFlow().getPrimaryKey());
        }
        else
        {
            // Assets without a cash flow store an empty string rather than leaving the column
            // unset.
            cv.put("cashFlowPrimaryKey", "");
        }

        cv.put("count", assets.getCount());
        cv.put("isQuantitative", assets.getIsQuantitativeInt());

        // The cash flow, ordering and perform() are left untouched unless the insert
        // succeeds.
        if (db.insert("assets", null, cv) == -1)
        {
            Log.e("DATABASE_INSERT", "assets");
        }
        else
        {
            this.perform();
        }
    }

    @Override
    public void editObject(Object aobject)
    {
        Assets assets = null;
        ContentValues cv = null;
        SQLiteDatabase db = null;

        // The update writes every column except primaryKey, which is only used to find the row.
        assets = (Assets) aobject;

        db = this.dhelper.getWritableDatabase();

        cv = new ContentValues();

        cv.put("balanceType", assets.getBalanceType());
        cv.put("currencyKey", assets.getCurrency().getPrimaryKey());
        cv.put("date", assets.getDateLongString());
        cv.put("description", assets.getDescription());
        cv.put("imageName", assets.getImageName());
        cv.put("indexNumber", assets.getIndexNumber());
        cv.put("isDeleted", assets.getIsDeletedInt());
        cv.put("name", assets.getName()); 
        cv.put("sum", assets.getSum());

        if (assets.getCashFlow() != null)
        {
            cv.put("cashFlowPrimaryKey", assets.getCashFlow().getPrimaryKey());
        }
        else
        {
            cv.put("cashFlowPrimaryKey", "");
        }

        cv.put("count", assets.getCount());
        cv.put("isQuantitative", assets.getIsQuantitativeInt());

        String where = "primaryKey = ?";

        // If no row matches the key, the linked cash flow is not synchronised and perform() is
        // skipped.
        if (db.update("assets", cv, where, new String[]{String.valueOf(assets.getPrimaryKey())}) == 0)
        {
            Log.e("DATABASE_UPDATE", "assets");
        }
        else
        {
            if (assets.getBalanceType() == Assets.AssetsBalance)
            {
                // The cash flow copies the asset's image, name, sum, currency and description, so
                // both records show the same values after a save.
                CashFlow cashflow = assets.getCashFlow();

                cashflow.setImageName(assets.getImageName());
                cashflow.setName(assets.getName());
                cashflow.setSum(assets.getSum());
                cashflow.setCurrency(assets.getCurrency());
                cashflow.setDescription(assets.getDescription());

                CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
                cflogic.editObject(cashflow);
            }

            this.perform();
        }
    }

    @Override
    public void deleteObject(Object aobject)
    {
        Assets assets = null;
        String where = null;

        // The base class runs first. The row and the linked cash flow are then deleted only if a
        // row with this key existed.
        super.deleteObject(aobject);

        assets = (Assets) aobject;

        SQLiteDatabase db = this.dhelper.getWritableDatabase();

        where = "primaryKey = ?";

        if (db.delete("assets", where, new String[]{String.valueOf(assets.getPrimaryKey())}) == 0)
        {
            Log.e("DATABASE_DELETE", "assets");
        }
        else
        {
            if (assets.getCashFlow() != null)
            {
                CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);

                cflogic.deleteObject(assets.getCashFlow());
            }

            this.perform();
        } 
    }

    /**
     * Deletes the transactions for this asset whose type is one of two fixed type keys.
     * checkForUse counts exactly the complementary set, so these transactions never count as uses.
     */
    public void deleteSystemTransactions(Assets assets)
    {
        Transaction transaction = null;
        TransactionLogic tlogic = null;
        Cursor cursor = null;
        String query = null;
        String[] queryds = null;

        SQLiteDatabase db = this.dhelper.getReadableDatabase();

        query = "assetsPrimaryKey = ? AND (transactionTypePrimaryKey = 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593' OR transactionTypePrimaryKey = 'F9EA3B78-2BED-11DE-829A-8CA455D89593')";

        queryds = new String[]{"primaryKey"};

        // Only the keys are selected. Each transaction is loaded through TransactionLogic so that
        // its own deleteObject runs.
        cursor = db.query("transactions", queryds, query, new String[]{String.valueOf(assets.getPrimaryKey())}, null, null, null);

        tlogic = (TransactionLogic) this.provider.getLogicForType(TransactionLogic.class);

        for (int i = 0; i < cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);

            transaction = (Transaction) tlogic.getObject(cursor.getString(0));

            if (transaction != null)
            {
                tlogic.deleteObject(transaction);
            }
        }

        cursor.close();

        // perform() runs once after every matching transaction has been handled, even when none
        // matched.
        this.perform();
    }

    @Override
    public void reloadObject(Object aObject)
    {
        Assets assets = null;
        Cursor c = null;
        String[] cols = null;
        String where = null;
        Currency currency = null;

        SQLiteDatabase db = this.dhelper.getReadableDatabase();

        assets = (Assets) aObject;

        // Column positions used below: balanceType 0, cashFlowPrimaryKey 1, count 2, currencyKey
        // 3, date 4, description 5, imageName 6, indexNumber 7, isDeleted 8, isQuantitative 9,
        // name 10, sum 11.
        cols = new String[]{"balanceType", "cashFlowPrimaryKey", "count", "currencyKey", "date", "description", "imageName", "indexNumber", "isDeleted", "isQuantitative", "name", "sum"};

        where = "primaryKey = ?";

        c = db.query("assets", cols, where, new String[]{String.valueOf(assets.getPrimaryKey())}, null, null, null);

        if (c.getCount() != 0)
        {
            c.moveToFirst();

            assets.setSum(c.getDouble(11));

            assets.setCount(c.getInt(2));

            assets.setDescription(c.getString(5));

            assets.setDate(Util.getDateFromString(c.getString(4)));

            assets.setIsDeleted(c.getInt(8));

            // The default currency is used both when the key column is null and when the key does
            // not resolve to a currency.
            if (c.getString(3) != null)
            {
                CurrencyLogic currencyLogic = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
                currency = (Currency) currencyLogic.getObject(c.getString(3));
            }

            if (currency != null)
                assets.setCurrency(currency);
            else
                assets.setCurrency(vdata.dbprovider.getDefaultCurrency());

            assets.setIsQuantitative(c.getInt(9));

            assets.setIndexNumber(c.getInt(7));

            assets.setBalanceType(c.getInt(0));

            assets.setName(c.getString(10));

            assets.setImageName(c.getString(6));

            if (assets.getBalanceType() == Assets.AssetsBalance)
            {
                CashFlowLogic cashflowlogic = (CashFlowLogic) this.provider.getLogicForType(CashFlowLogic.class);

                // The cash flow is linked back to this asset and overwritten with the asset's
                // fields, so the asset's values take precedence over the stored cash flow.
                CashFlow cashFlow = (CashFlow) cashflowlogic.getObject(c.getString(1));

                cashFlow.setBalanceObject(assets);

                cashFlow.setImageName(assets.getImageName());
                cashFlow.setName(assets.getName());
                cashFlow.setSum(assets.getSum());
                cashFlow.setCurrency(assets.getCurrency());
                cashFlow.setDescription(assets.getDescription());

                assets.setCashFlow(cashFlow);
            }

            CategoryLogic categoryLogic = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);

            assets.setInComeCategoryArray(categoryLogic.getIncomeCategoryArrayForBalance(assets.getPrimaryKey()));

            assets.setOutComeCategoryArray(categoryLogic.getOutcomeCategoryArrayForBalance(assets.getPrimaryKey()));
        }

        c.close();
    }

    /**
     * Writes only the indexNumber column. It does not call perform(); addObject uses it while
     * renumbering.
     */
    public void editAssetsIndex(Assets assets)
    {
        ContentValues cv = null;
        SQLiteDatabase db = null;
        String where = null;

        db = this.dhelper.getWritableDatabase();

        cv = new ContentValues();

        cv.put("indexNumber", assets.getIndexNumber());

        where = "primaryKey = ?";

        if (db.update("assets", cv, where, new String[]{String.valueOf(assets.getPrimaryKey())}) == 0)
        {
            Log.e("DATABASE_UPDATE", "assets");
        }
    }

    @Override
    public Object getObject(String primaryKey)
    {
        Assets assets = null;
        Cursor c = null;
        String[] cols = null;
        String where = null;
        Currency currency = null;

        SQLiteDatabase db = null;
        
        // When the base class returns an object, it is returned as is, without a database read.
        assets = (Assets)super.getObject(primaryKey);
       
        if (assets == null)
        {
        	db = this.dhelper.getReadableDatabase();

            cols = new String[]
            		{
            				"balanceType", "cashFlowPrimaryKey", "count", "currencyKey",
            				"date", "description", "imageName", "indexNumber", "isDeleted",
            				"isQuantitative", "name", "sum"
            		};
         
        	where = "primaryKey = ?";
        	
        	c = db.query("assets", cols, where, new String[]{String.valueOf(primaryKey)}, null, null, null);
            
        	// An unknown key yields null.
        	if (c.getCount() == 0)
        	{
        		assets = null;
        	}
            else
            {
                c.moveToFirst();

                assets = new Assets();

                // The key is set from the argument, since primaryKey is not among the selected
                // columns.
                assets.setPrimaryKey(primaryKey);

                assets.setSum(c.getDouble(11));

                assets.setCount(c.getInt(2));

                assets.setDescription(c.getString(5));

                assets.setDate(Util.getDateFromString(c.getString(4)));

                assets.setIsDeleted(c.getInt(8));

                if (c.getString(3) != null)
                {
                    CurrencyLogic currencyLogic = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
                    currency = (Currency) currencyLogic.getObject(c.getString(3));
                }

                if (currency != null)
                {
                	assets.setCurrency(currency);
                }
                else
                {
                	assets.setCurrency(vdata.dbprovider.getDefaultCurrency());
                }

                assets.setIsQuantitative(c.getInt(9));

                assets.setIndexNumber(c.getInt(7));

                assets.setBalanceType(c.getInt(0));

                assets.setName(c.getString(10));

                assets.setImageName(c.getString(6));

                if (assets.getBalanceType() == Assets.AssetsBalance)
                {
                    CashFlowLogic cashflowlogic = (CashFlowLogic) this.provider.getLogicForType(CashFlowLogic.class);

                    CashFlow cashFlow = (CashFlow) cashflowlogic.getObject(c.getString(1));

                    cashFlow.setBalanceObject(assets);

                    cashFlow.setImageName(assets.getImageName());
                    cashFlow.setName(assets.getName());
                    cashFlow.setSum(assets.getSum());
                    cashFlow.setCurrency(assets.getCurrency());
                    cashFlow.setDescription(assets.getDescription());

                    assets.setCashFlow(cashFlow);
                }
                
                // The new instance is registered with the provider before its category and
                // liabilities arrays are loaded.
                this.provider.setObject(assets, primaryKey);

                CategoryLogic categoryLogic = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);

                assets.setInComeCategoryArray(categoryLogic.getIncomeCategoryArrayForBalance(primaryKey));

                assets.setOutComeCategoryArray(categoryLogic.getOutcomeCategoryArrayForBalance(primaryKey));
                
                // Fills the asset's liabilities from the join table via LiabilitiesLogic.
                LiabilitiesLogic liabilitiesLogic = (LiabilitiesLogic) this.provider.getLogicForType(LiabilitiesLogic.class);
                
                liabilitiesLogic.loadArrayForAssets(assets);
            }

            c.close();
        }
        
        return assets;
    }

    @Override
    public List<Object> getArray()
    {
        Assets assets = null;
        Cursor c = null;
        String[] cols = null;
        String orderBy = null;
        
        ArrayList<Object> result = new ArrayList<Object>();
        
        SQLiteDatabase db = this.dhelper.getReadableDatabase();

        cols = new String[]{"primaryKey", "indexNumber"};
        
        orderBy = "indexNumber";
        
        c = db.query("assets", cols, null, null, null, null, orderBy);

        for(int i = 0; i < c.getCount(); i++)
        {   
            c.moveToPosition(i);
            
            assets = (Assets)this.getObject(c.getString(0));
            
            if (assets.getIsDeleted() == false) //hide deleted balances 
            {
            	result.add((Assets)this.getObject(c.getString(0)));
            }
        }     

        c.close();
        
        return result;
    }

    /**
     * If withoutDeleted is true, deleted assets are skipped. If it is false, every asset of the
     * given type is returned. In both cases the order is by indexNumber.
     */
    public List<Object> getArrayForBalanceType(int balanceType, boolean withoutDeleted)
    {
        Assets assets = null;
        Cursor c = null;
        String[] cols = null;
        String orderBy = null;
        String where = null;
        
        ArrayList<Object> result = new ArrayList<Object>();
        
        SQLiteDatabase db = this.dhelper.getReadableDatabase();

        cols = new String[]{"primaryKey", "balanceType"};
        
        where = "balanceType = " + balanceType;
        
        orderBy = "indexNumber";
        
        c = db.query("assets", cols, where, null, null, null, orderBy);

        for(int i = 0; i < c.getCount(); i++)
        {   
            c.moveToPosition(i);
            
            assets = (Assets)this.getObject(c.getString(0));
            
            if ((assets.getIsDeleted() == false) || (withoutDeleted == false)) //hide deleted balances 
            {
            	result.add(assets);
            }
        }     

        c.close();
        
        return result;
    }
        
    /**
     * Joins assetsLiabilities to assets to list the assets linked to one liability, ordered by the
     * assets' indexNumber. Keys that do not resolve, and deleted assets, are left out. The result
     * replaces the liability's assets array.
     */
    public void loadArrayForLiabilities(Liabilities liabilities)
    {
        Assets assets = null;
        Cursor c = null;
        String query = null;
        
        ArrayList<Assets> result = new ArrayList<Assets>();
        
        SQLiteDatabase db = this.dhelper.getReadableDatabase();

        query = "SELECT a.assetsPrimaryKey, a.liabilitiesPrimaryKey, b.indexNumber FROM assetsLiabilities a, assets b WHERE a.assetsPrimaryKey = b.primaryKey AND a.liabilitiesPrimaryKey = ?" +
        	" ORDER BY b.indexNumber ;";             

        c = db.rawQuery(query, new String[]{String.valueOf(liabilities.getPrimaryKey())});
                
        for(int i = 0; i < c.getCount(); i++)
        {   
            c.moveToPosition(i);
            
            assets = (Assets)this.getObject(c.getString(0));
            
            if ((assets != null) && (assets.getIsDeleted() == false)) //hide deleted assets 
            {
            	result.add(assets);
            }
        }
        
        c.close();

        liabilities.setAssetsArray(result);
    }
    
    /**
     * Replaces all links for the liability. Existing rows are deleted first, then one row is
     * inserted per asset in its array, so an empty array removes every link. It does not call
     * perform().
     */
    public void editArrayForLiabilities(Liabilities liabilities)
    {
        ContentValues cv = null;
        SQLiteDatabase db = null;
        String where = null;
        
        db = this.dhelper.getWritableDatabase();
        
        where = "liabilitiesPrimaryKey = ?";                
        
        db.delete("assetsLiabilities", where, new String[]{String.valueOf(liabilities.getPrimaryKey())});
        
        // One ContentValues is reused. Each pass overwrites both keys before the insert.
        cv = new ContentValues();
        
        ArrayList<Assets> array = liabilities.getAssetsArray();
        
        for (int i = 0; i < array.size(); i++)
        {
        	cv.put("assetsPrimaryKey", array.get(i).getPrimaryKey());
        	cv.put("liabilitiesPrimaryKey", liabilities.getPrimaryKey());
        	
        	db.insert("assetsLiabilities", null, cv);
        }
    }
    
    /**
     * Removes every link between this asset and any liability.
     */
    public void deleteArrayForLiabilities(Assets assets)
    {
        SQLiteDatabase db = null;
        String where = null;
        
        db = this.dhelper.getWritableDatabase();
        
        where = "assetsPrimaryKey = ?";                
        
        db.delete("assetsLiabilities", where, new String[]{String.valueOf(assets.getPrimaryKey())});
    }

    @Override
    public int checkForUse(Object o)
    {
        Assets assets = (Assets)o;

        String[] queryds = new String[]{"primaryKey"};
        String where = "assetsPrimaryKey = ? AND (transactionTypePrimaryKey <> 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593' AND transactionTypePrimaryKey <> 'F9EA3B78-2BED-11DE-829A-8CA455D89593')";

        SQLiteDatabase db = this.dhelper.getReadableDatabase();

        Cursor c = db.query("transactions", queryds, where, new String[]{String.valueOf(assets.getPrimaryKey())}, null, null, null);

        int count = c.getCount();

        c.close();

        return count;
    }
    
    /**
     * Finds the asset whose cashFlowPrimaryKey equals the given key. It returns null when none
     * matches and uses the first row when several match.
     */
    public Assets getObjectByCashFlow(String primaryKey)
    {
        Assets assets = null;       
        
        SQLiteDatabase db = this.dhelper.getReadableDatabase();
        
        String[] queryds = new String[]{"primaryKey"};
        
        String where = "cashFlowPrimaryKey = ?";

        Cursor cursor = db.query("assets", queryds, where, new String[]{String.valueOf(primaryKey)}, null, null, null);
        
        if (cursor.getCount() > 0)
        {    	
        	cursor.moveToFirst(); 
        	
            assets = (Assets)this.getObject(cursor.getString(0)); 
        }     
        
        cursor.close();

        return assets;
    }
}
