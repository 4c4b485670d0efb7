/*
 * Abstract SQLiteOpenHelper that keeps a queue of analytics events in tbl_calnenix_events and
 * named string values in tbl_calnenix_state_vars. Subclasses define the schema through createDB
 * and upgradeDB. These run inside onCreate and onUpgrade after the callback's database is stored
 * in _db, so executeSQL and doesTableExists work on that database during setup. Events are added
 * with insertEventData, read and removed oldest first by retrieveEventData, and capped by
 * trimEventTable; the dump methods only read. Logging goes through _myLogger, which this class
 * never assigns, so a subclass must set it before these methods run.
 */
package com.calnenix.mobile.analytics.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnenix.mobile.analytics.ICalnenixLogger;
import com.calnenix.mobile.analytics.CalnenixDataCollector;
import com.calnenix.mobile.analytics.CalnenixDataPacket;
import com.calnenix.mobile.analytics.db.WT_DB_Constants;

import java.util.List;
import java.util.Vector;

public abstract class CalnenixAndroidDataStore extends SQLiteOpenHelper implements WT_DB_Constants{

	protected static final int DATABASE_VERSION = 2;
	protected static final String DATABASE_NAME = "calnenix_analytics.db";
	protected int MaxEventTableSize = 10000;
	protected static int QA_DATABASE_VERSION_OVERRIDE = 0;
	protected ICalnenixLogger _myLogger;
	/**
	 * Holds the database passed to the last onCreate or onUpgrade, and stays null until one of
	 * them runs in this process.
	 */
	private SQLiteDatabase _db;

	public CalnenixAndroidDataStore(Object context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		// The context arrives as Object and is cast here, so anything other than an Android
		// Context throws ClassCastException.
		super((Context)context, name, factory, version);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		throw new CloneNotSupportedException("Clone the AndroidDataStore, You can not, hmm");
	}
	
	/**
	 * 首次创建数据库时调用
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		_myLogger.d("DataStore onCreate ...");
		// Stored before createDB so that subclass SQL runs on this database. Calling
		// getWritableDatabase from inside onCreate would make SQLiteOpenHelper throw for a
		// recursive open.
		_db = db;
		createDB();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		_myLogger.d("Upgrading database, from version(" + oldVersion + ") to version(" + newVersion + ")");		
		_db = db;
		upgradeDB(oldVersion, newVersion);
	}	
	
	protected abstract void createDB();

	protected abstract void upgradeDB(int oldVersion, int newVersion);
	
	protected abstract void deleteDB();
	
	/**
	 * 统计对象读取，读取后从表中删除
	 * @param max
	 */
	protected List<CalnenixDataPacket> retrieveEventData(int max)
	{
		if(CalnenixDataCollector.isDebugOn()) {
			CalnenixDataCollector.getLog().d("CalnenixAndroidDataStore.retrieveEventData(next:" + max + ")");
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		List<CalnenixDataPacket> packets = new Vector<CalnenixDataPacket>();
		// Returns the oldest events first, at most max rows. The column positions read below
		// assume MAIN_QUEUE_TABLE_FROM lists id, timestamp, payload and retry count in that order.
		// Example: max 20 with 35 queued rows returns the 20 oldest.
		Cursor c = db.query(true, "tbl_calnenix_events", MAIN_QUEUE_TABLE_FROM, 
			null, null, null, null, "event_utc ASC ", String.valueOf(max));
		try {	
			if (c != null) 
			{
				while (c.moveToNext())
				{					
					long id = c.getLong(0);
					long utc = c.getLong(1);
					String data = c.getString(2);	
					int retry = c.getInt(3);
					packets.add(new CalnenixDataPacket(id, utc, data, retry));					
				}
				// Deletion by _id starts only after the whole batch is read, so the returned
				// packets are no longer stored. A failed delete is only logged, and that packet is
				// still returned.
				for (CalnenixDataPacket packet : packets) {
					deleteEventData(packet.getID(), "tbl_calnenix_events");
				}
			}
		} catch (Exception e) {
			// An error while reading skips the delete loop, so the packets gathered so far are
			// returned but stay in the table.
			_myLogger.e("Exception occurred retrieving event data.", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		// Never null; an empty table gives an empty list.
		return packets;
	}
	
	/**
	 * 设置数据库版本覆盖值
	 * @param version
	 */
	public static void set_QA_DATABASE_VERSION_OVERRIDE(int version) {
		QA_DATABASE_VERSION_OVERRIDE = version;
	}
	
	protected boolean insertEventData(String strEventData, String tableName)
	{
		// With no event time and no retry count, the row is stamped with the current time and a
		// count of 0.
		return (insertEventData(strEventData, 0, tableName, null, null));
	}
	
	protected boolean insertEventData(String strEventData, String tableName, Long eventTime, Integer retryCount)
    {
		return (insertEventData(strEventData, 0, tableName, eventTime, retryCount));
    }
	
	   /**
	    * 将事件对象写入本地数据库
	    * @param strEventData
	    * @param packetCount
	    * @param tableName
	    * @param eventTime
	    * @param retryCount
	    */
		protected boolean insertEventData(String strEventData, int packetCount, String tableName, Long eventTime, Integer retryCount)
		{
			if(CalnenixDataCollector.isDebugOn()) {
				_myLogger.d("CalnenixAndroidDataStore.insertEventData(data:" + strEventData + 
					",retryCount:" + packetCount + ",table:" + tableName + ")");
			}
			SQLiteDatabase db = this.getWritableDatabase();
			boolean returnVal = true;
			// A time of 0 is treated like a missing one, so an event is never stored with
			// timestamp 0.
			if (eventTime == null || eventTime == 0) {
				eventTime = System.currentTimeMillis();
	        }
			if (retryCount == null) {
				retryCount = 0;
	        }
			ContentValues values = new ContentValues();
	        values.put("event_utc", eventTime);
	        values.put("querystring_payload", strEventData);
	        values.put("retry_count", packetCount);
	        values.put("response_code", retryCount);
	        
	        try
	    	{
	    		db.insertOrThrow(tableName, null, values);
	    		this.notifyAll();
	    	}
	    	catch(Exception sqlEx)
	    	{
	    		CalnenixDataCollector.getLog().d("Exception inserting Event data.", sqlEx);
	    		returnVal = false;
	        }
	    	return returnVal;
		}
	
    /**
     * 删除本地数据库存储数据
     * @param lID
     * @param strTableName
     */
	protected boolean deleteEventData(long lID, String strTableName)
	{
		if(CalnenixDataCollector.isDebugOn()) {
			_myLogger.d("CalnenixAndroidDataStore.deleteEventData(id:" + lID + 
					",table:" + strTableName + ")");
		}
		SQLiteDatabase db = this.getWritableDatabase();
		boolean returnval = true;
		try
		{
			// The id is a long concatenated into the where clause. Deleting no rows still counts
			// as success; only an exception returns false.
			db.delete(strTableName, "_id=" + lID, null);
		}
		catch(Exception sqlEx)
		{
			_myLogger.d("Exception deleting Event data.", sqlEx);
			returnval = false;
		}		
		return returnval;
	}	
	
	/**
	 * 执行SQL语句
	 * @param strSQL
	 */
	protected boolean executeSQL(String strSQL)
	{
		if(CalnenixDataCollector.isDebugOn()) {
			_myLogger.d("CalnenixAndroidDataStore.executeSQL(sql:" + strSQL + ")");
		}	
		boolean returnval = false;
		try
		{
			// _db is the database handed to onCreate or onUpgrade; when neither has fired in this
			// process, the helper's writable database is opened instead.
			SQLiteDatabase db = _db;
			if (db == null) {
				db = this.getWritableDatabase();
			}
			db.execSQL(strSQL);	
			// True only once execSQL returns without throwing; errors are logged and never
			// rethrown.
			returnval = true;
		}
		catch(Exception sqlExec)
		{
			_myLogger.e("Exception throw executing some sql.", sqlExec);
		}
		
		return returnval;
	}
	
	/**
	 * 获取表中的记录条数
	 * @param strTableName
	 */
	protected int getTableCount(String strTableName)
	{
		if(CalnenixDataCollector.isDebugOn()) {
		}
		int iCount = 0;
		Cursor c = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		try
		{
			// The count is the number of rows from an _id-only query. Any error leaves it at 0, so
			// 0 can also mean the count failed.
			c = db.query(strTableName, new String[] {"_id"}, null, null, null, null, null);
			if (c != null) {
				iCount = c.getCount();
			}
		}
		catch (Exception e) {
			_myLogger.d("Exception getting table count for table " + strTableName, e);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
		return iCount;
	}
	
	/**
	 * 获取StateVariable分配记录在哪一行
	 * @param stateVarName
	 */
	private long getStateVariableId(String stateVarName)
	{
		Cursor c = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// -1 marks a name with no row. If several rows share the name, the last one read wins.
		long id = -1L;
		try
		{
			c = db.query("tbl_calnenix_state_vars", STATE_VAR_TABLE_FROM, "state_var_name=? ",
					new String[] { stateVarName }, null, null, null);
			if (c != null)
			{
				while (c.moveToNext())
				{
					id = c.getLong(0);
				}
			}
		}
		catch (Exception e)
		{
			_myLogger.d("Exception occurred getting the id for state variable:" + stateVarName, e);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
		return id;
	}
	
	protected void insertOrUpdateStateVariable(String stateVarName, String stateVarValue)
	{
		try
    	{
			SQLiteDatabase db = this.getReadableDatabase();
			long id = getStateVariableId(stateVarName);
			ContentValues values = new ContentValues();
			 values.put("state_var_name", stateVarName);
			 values.put("state_var_value", stateVarValue);
			 
			 // A missing name inserts a new row; otherwise every row with that name gets the new
			 // value. Failures are only logged.
			 if (id == -1)
			 {
				 db.insert("tbl_calnenix_state_vars", null, values);
			 }
			 else
			 {
				 db.update("tbl_calnenix_state_vars", values, 
						 "state_var_name= ? ", new String[] { stateVarName });
			 }
    	}
    	catch (Exception e)
    	{
    		_myLogger.e("Exception occurred while inserting/updating state variable :" + stateVarName ,e);
    	}
	}
	
	protected String getStateVariableValue(String stateVarName)
	{
		Cursor c = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String value = null;
		try
		{
			c = db.query("tbl_calnenix_state_vars", STATE_VAR_TABLE_FROM, "state_var_name=? ",
					new String[] { stateVarName }, null, null, null);
			if (c != null)
			{
				while (c.moveToNext())
				{
					c.getLong(0);
					// Index 2 is taken as the value column of STATE_VAR_TABLE_FROM. The result
					// stays null when the name is absent or the lookup fails.
					value = c.getString(2);
				}
			}
		}
		catch (Exception e)
		{
			_myLogger.d("Exception getting value for state variable :" + stateVarName, e);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
		return value;
	}
	
	protected void deleteStateVariable(String stateVarName)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Removes every row with this name and does nothing when there is none.
			db.delete("tbl_calnenix_state_vars", "state_var_name = ? ", new String[] { stateVarName });	
		}
		catch (Exception e)
		{
			_myLogger.e("Exception occurred while deleting state variable :" + stateVarName ,e);
		}
	}
	
	/**
	 * 删除表中数据
	 * @param strTableName
	 */
	protected void truncateTable(String strTableName)
	{
		if(CalnenixDataCollector.isDebugOn()) {
			_myLogger.d("CalnenixAndroidDataStore.truncateTable (table:" + strTableName + ")");
		}			
		try
		{
			   // The table name goes into the SQL unquoted, so it must be a plain table name. SQL
			   // errors are logged inside executeSQL rather than reaching this catch.
			   String strSQLTruncate = "DELETE FROM " + strTableName;
			   // Truncate goes through executeSQL, like the trim's delete.
			   executeSQL(strSQLTruncate);
		}
		catch (Exception e)
		{
			_myLogger.e("Exception occurred while truncating table :" + strTableName, e);
		}
	   }
	
	/**
	 * 只保留最新的EventTableSize条事件记录，删除更早的记录
	 * @param strTableName
	 * @param EventTableSize
	 */
	protected void trimEventTable(String strTableName, int EventTableSize)
	{
		if(CalnenixDataCollector.isDebugOn()) {
			_myLogger.d("CalnenixAndroidDataStore.trimEventTable (table:" + strTableName + ",trimSize:" + EventTableSize + ")");
		}
		Cursor c = null;
	    
		try
		{            
			SQLiteDatabase db = this.getReadableDatabase();
			// The query is limited to the newest EventTableSize rows; the whole table's count
			// decides whether older rows are deleted.
			c = db.query(true, strTableName, null, null, null, null, null, "event_utc DESC ", String.valueOf(EventTableSize));
		    if (c != null)
		    {
		       // At or under the limit, nothing is deleted.
		       if ((getTableCount(strTableName) > EventTableSize))
		       {
		      	 long lID = 0L;
		       	 long lTimestamp = 0L;
		       	 lTimestamp = System.currentTimeMillis();
		          // Example: with EventTableSize 3 and rows at times 10, 20, 30, 40 and 50, the
		          // cursor holds 50, 40 and 30. Its last row gives 30, and deleting event_utc < 30
		          // removes the rows at 10 and 20. Rows that share the boundary time all survive,
		          // so the table can end above the limit.
		          if (c.moveToLast())
		          {
		        	  // With all columns selected, positions 0 and 1 are taken as _id and
		        	  // event_utc.
		        	  lID = c.getLong(0);
		        	  lTimestamp = c.getLong(1);
		          }
		          // An id of 0 means no row was read, and then no delete runs.
		          if (lID != 0)
		          {
		             StringBuilder sb = new StringBuilder();
		             sb.append("DELETE FROM ");
		             sb.append(strTableName);
		             sb.append(" WHERE ");
		             sb.append("event_utc");
		             sb.append(" < ");
		             sb.append(lTimestamp);
		             executeSQL(sb.toString());
		          }
		       	}
		   	}
		}
		catch (Exception e)
		{
			_myLogger.e("Exception occurred trimming event table:" + strTableName, e);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
	}
	
	protected boolean doesTableExists(String strTableName)
	{
		// Uses the database from onCreate or onUpgrade when there is one, so subclasses can check
		// tables during setup.
		return doesTableExists(strTableName, _db);
	}
	
	protected boolean doesTableExists(String strTableName, SQLiteDatabase db)
    {
		_myLogger.d("CalnenixAndroidDataStore.doesTableExists(table:" + strTableName + ")");

    	boolean returnVal = false;
    	Cursor c = null;
        int tableCount = 0;
        if (db == null) {
        	db = this.getReadableDatabase();
        }
        
        try
        {
        	// The name is bound as an argument and only entries of type table count, so an index
        	// or view with that name gives false. Errors also give false.
        	c = db.query("sqlite_master", new String[] {"name"}, "type='table' AND name=?", 
        		new String[] { strTableName }, null, null, null);
        	if (c != null)
        	{
                tableCount = c.getCount();
            	if (tableCount > 0) {
        			returnVal = true;
        		}      
        	}
        }
        catch (Exception e)
        {
   		    _myLogger.d("Exception getting table count for table " + strTableName, e);
        }
        finally
        {
			if (c != null) {
				c.close();
			}
        }
    	return returnVal;
    }
	
	public String dumpTableSizes()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("EVENTTABLE:");
		// Produces text such as EVENTTABLE:12.
		sb.append(getTableCount("tbl_calnenix_events"));
		return sb.toString();
	}
	
	public String dumpEventData()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("EVENT DATA:\n");
		// Reads up to the 50 oldest events as id:utc:payload lines without deleting them, unlike
		// retrieveEventData.
		Cursor c = db.query(true, "tbl_calnenix_events", MAIN_QUEUE_TABLE_FROM, null, null, null, null, "event_utc ASC ", "50");
		
		try	{	
			if (c != null)
			{
				while (c.moveToNext())
				{					
					long id = c.getLong(0);
					long utc = c.getLong(1);
					String data = c.getString(2);	
					sb.append(id).append(":").append(utc).append(":").append(data).append("\n");
				}			
			}
		} catch (Exception e) {
			_myLogger.d("Exception occurred when Dumping event data", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return sb.toString();
	}
}
