/*
 * Stores the app's data in a local SQLite file: a direct-call list, arrival addresses (home and
 * bookmarks), cards and per-type notices, plus a sponsor table created alongside them. A caller
 * must call open() before any other method, because every query goes through mDb, which only
 * open() sets, and should call close() when done. The inner DatabaseHelper builds all five tables
 * on first use and rebuilds three of them when upgrading from a version below 6. The list readers
 * return null rather than an empty list when a table has no matching rows.
 */
package kr.e777.daeriya.jang1004.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptArriveVO;
import kr.e777.daeriya.jang1004.uiAutoReceipt.AutoReceiptCardVO;
import kr.e777.daeriya.jang1004.util.E777SharedPreferences;

public class DaeriyaDbAdapter {
	
	private static final String DB_NAME = "carpool.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs; onUpgrade
	 * only acts when the old version is below 6.
	 */
	private static final int DB_VERSION = 6;
	private static final String NOTI_TABLE = "app_noti";
	private static final String DIRECTCALL_TABLE = "app_direct";
	private static final String SPONSOR_TABLE = "app_sponsor";

	private static final String ARRIVESET_TABLE = "app_arriveset";
	private static final String CARD_TABLE = "app_card";
	
	public final static String[] NOTIFY_FIELDS = {"key","content"};
	public final static String[] DIRECTCALL_FIELDS = {"name","phone","service_type"};
	public final static String[] SPONSOR_FIELDS = {"name","phone"};

	public final static String[] ARRIVESET_FIELDS = {"address","lat","lng","arrive_type"};
	public final static String[] CARD_FIELDS = {"name","number","month","year","email","regdate"};
	
	/**
	 * The autoincrement _id grows with each insert, which lets getNotiContent pick the newest row
	 * of a type by ordering on _id descending.
	 */
	private static final String CP_NOTI = "CREATE TABLE " + NOTI_TABLE + "("
			+ "_id" + " INTEGER PRIMARY KEY autoincrement,"
			+ "key" + " INTEGER, "
			+ "type" + " VARCHAR, "
			+ "title" + " VARCHAR, "
			+ "content" + " TEXT "
			+ ");";

	/**
	 * This table has no key, so duplicate rows are kept; InsertDirect empties it before each
	 * reload.
	 */
	private static final String CP_DIRECTCALL = "CREATE TABLE " + DIRECTCALL_TABLE + "("
			+ "id" + " VARCHAR, "
			+ "service_type" + " VARCHAR, "
			+ "lat_lon" + " VARCHAR, "
			+ "name" + " VARCHAR, "
			+ "phone" + " VARCHAR "
			+ ");";

	private static final String CP_SPONSOR = "CREATE TABLE " + SPONSOR_TABLE + "("
			+ "name" + " VARCHAR, "
			+ "phone" + " VARCHAR "
			+ ");";

	/**
	 * arrive_type separates the rows: SelectHome reads type 1 and SelectBookmark reads type 2.
	 */
	private static final String CP_ARRIVESET = "CREATE TABLE " + ARRIVESET_TABLE + "("
			+ "_id" + " INTEGER PRIMARY KEY autoincrement,"
			+ "address" + " VARCHAR, "
			+ "lat" + " VARCHAR, "
			+ "lng" + " VARCHAR, "
			+ "arrive_type" + " VARCHAR "
			+ ");";
	/**
	 * regdate is filled by its default because InsertCard never sets it; SelectCard sorts on it.
	 */
	private static final String CP_CARD = "CREATE TABLE " + CARD_TABLE + "("
			+ "_id" + " INTEGER PRIMARY KEY autoincrement,"
			+ "name" + " VARCHAR, "
			+ "number" + " VARCHAR, "
			+ "month" + " VARCHAR, "
			+ "year" + " VARCHAR, "
			+ "email" + " VARCHAR, "
			+ "regdate" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP "
			+ "); ";
	

	
	
    /**
     * Both stay null until open() runs, so calling any data method first throws a
     * NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;
    
    
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Passed as the column list so that queries select every column.
     */
    private static final String[] ALL_FIELDS = { "*" };
    
    
    private class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Used only by onUpgrade to reset the stored direct-call version at the same moment the
		 * direct table is emptied.
		 */
		E777SharedPreferences pref;
    	
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            pref = E777SharedPreferences.getInstance(context);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// A failure is only printed, and the statements after the failing one are skipped, so
        	// a later table could be missing with no error raised here.
        	try {
                db.execSQL(CP_NOTI);
                db.execSQL(CP_DIRECTCALL);
                db.execSQL(CP_SPONSOR);
                db.execSQL(CP_ARRIVESET);
                db.execSQL(CP_CARD);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Going from version 5 to 6 drops and recreates the direct, arrival and card tables,
        	// losing their rows; the notice and sponsor tables keep theirs. An old version of 6 or
        	// more changes nothing.
        	if(oldVersion < 6){
            	pref.setDirectVer(0);
            	db.execSQL("DROP TABLE IF EXISTS " + DIRECTCALL_TABLE);
                db.execSQL(CP_DIRECTCALL);

            	db.execSQL("DROP TABLE IF EXISTS " + ARRIVESET_TABLE);
                db.execSQL(CP_ARRIVESET);
            	
            	db.execSQL("DROP TABLE IF EXISTS " + CARD_TABLE);
                db.execSQL(CP_CARD);
        	}
        }
    }

    public DaeriyaDbAdapter(Context context) {
        this.mCtx = context;
    }

    /**
     * Each call builds a new helper; getWritableDatabase is what triggers onCreate or onUpgrade
     * the first time the file is opened.
     */
    public DaeriyaDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it handed out, but mDb keeps its reference, so open()
     * must run again before further use.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
    
    /**
     * Replaces the whole direct-call list. A null list returns false and leaves the table as it
     * was; an empty list clears the table and returns true. The delete runs before the transaction
     * begins, and the transaction is always marked successful, so when one row fails to insert the
     * others are still committed and only the return value becomes false.
     */
    public boolean InsertDirect(ArrayList<HashMap<String, String>> arr){
    	boolean result = true;
    	if(arr == null){
    		return false;
    	}
    	
    	mDb.delete(DIRECTCALL_TABLE, null,null);//초기화
    	
    	mDb.beginTransaction();
        
    	long rowId;
    	Iterator<HashMap<String, String>> it = arr.iterator();
    	while(it.hasNext()){
    		HashMap<String, String> item = it.next();
    		rowId =  insertDirectCall(item);
    		if (rowId == -1) {
            	result = false;
            }
    	}
	    mDb.setTransactionSuccessful();
        mDb.endTransaction();
        
        
        return result;
    }
    
    
    /**
     * A key missing from the map stores null in that column. Returns the new row id, or -1 for a
     * null map or a failed insert.
     */
    public long insertDirectCall(HashMap<String, String> in){
        if(in == null){
        	return -1;
        }
    	ContentValues initialValues = new ContentValues();
        initialValues.put("id", in.get("id"));
        initialValues.put("phone", in.get("phone"));
        initialValues.put("name", in.get("name"));
        initialValues.put("service_type", in.get("service_type"));
        initialValues.put("lat_lon", in.get("lat_lon"));
        
    	return mDb.insert(DIRECTCALL_TABLE, null, initialValues);
    }
    
    /**
     * Returns null, not an empty list, when the table is empty, so callers must check for null.
     */
    public ArrayList<HashMap<String, String>> GetDirectData(){
    	Cursor c = mDb.query(DIRECTCALL_TABLE, DaeriyaDbAdapter.ALL_FIELDS,
    	                null, null, null, null, null);
    	HashMap<String, String> result = null;
    	ArrayList<HashMap<String, String>> returnArr = null;
    	if(c.getCount() != 0){
        	returnArr = new ArrayList<HashMap<String, String>>();
        	while(c.moveToNext()) {
        		result = convDirectData(c);
        		returnArr.add(result);
        	}
    	}
    	c.close();
		return returnArr;
		
    }
    
    /**
     * Reads the cursor's current row only; getColumnIndexOrThrow throws IllegalArgumentException
     * if a column is absent.
     */
    public HashMap<String, String> convDirectData(Cursor cursor){
    	HashMap<String, String> result = new HashMap<String, String>();
    	int columnIndex = cursor.getColumnIndexOrThrow("id");
    	result.put("id", cursor.getString(columnIndex));
    	columnIndex = cursor.getColumnIndexOrThrow("name");
    	result.put("name", cursor.getString(columnIndex));
    	columnIndex = cursor.getColumnIndexOrThrow("phone");
    	result.put("phone", cursor.getString(columnIndex));
    	columnIndex = cursor.getColumnIndexOrThrow("service_type");
    	result.put("service_type", cursor.getString(columnIndex));
    	columnIndex = cursor.getColumnIndexOrThrow("lat_lon");
    	result.put("lat_lon", cursor.getString(columnIndex));
    	return result;
    }
    
     /**
      * Counts by loading every row and taking the cursor's size rather than by asking SQL for a
      * count.
      */
     public int getCountOfRecords() {
           String countQuery = "SELECT * FROM " + DIRECTCALL_TABLE;
           Cursor cursor = mDb.rawQuery(countQuery, null);
           int count = 0;
     
           if(cursor != null){
        	   count = cursor.getCount();
        	   cursor.close();
           }           
           return count;
    }        

    
     /**
      * Runs raw SQL without bound arguments; deleteCard and deleteArrive build their statements
      * through it.
      */
     public void query(String SQL){
    	 mDb.execSQL(SQL);
     }


     /**
      * insert returns -1 on error and autoincrement ids start at 1, so seq > 0 means the row was
      * stored.
      */
     public boolean InsertCard(AutoReceiptCardVO card){
    	 ContentValues initialValues = new ContentValues();
    	 initialValues.put("name", card.getCardName());
    	 initialValues.put("number", card.getCardNumber());
    	 initialValues.put("month", card.getCardMonth());
    	 initialValues.put("year", card.getCardYear());
    	 initialValues.put("email", card.getCardEmail());
    	 long seq = mDb.insert(CARD_TABLE, null, initialValues);
    	 
    	return seq > 0;
     }
     /**
      * True when a card row with this _id exists.
      */
     public boolean InsertCardCheck(int id){
    	 Cursor c = mDb.query(CARD_TABLE, DaeriyaDbAdapter.ALL_FIELDS,
    			 "_id="+id, null, null, null, null);
    	 boolean exists = c.getCount() != 0;
    	 c.close();
    	return exists;
     }
     /**
      * When no row matches, an empty card object is returned instead of null; the _id and regdate
      * are never set on the result.
      */
     public AutoReceiptCardVO SelectionCard(int id){
    	 AutoReceiptCardVO a = new AutoReceiptCardVO();
    	 Cursor c = mDb.query(CARD_TABLE, DaeriyaDbAdapter.ALL_FIELDS,
    			 "_id="+id, null, null, null, null);
    	 if(c.getCount() != 0){
    		
    		 if(c.moveToFirst()){
    			 a.setCardName(c.getString(c.getColumnIndexOrThrow("name")));
    			 a.setCardNumber(c.getString(c.getColumnIndexOrThrow("number")));
    			 a.setCardMonth(c.getString(c.getColumnIndexOrThrow("month")));
    			 a.setCardYear(c.getString(c.getColumnIndexOrThrow("year")));
    			 a.setCardEmail(c.getString(c.getColumnIndexOrThrow("email")));
    		 }
    	 }
    	 c.close();
    	 return a;
     }
     /**
      * Oldest card first by regdate; null when there are no cards.
      */
     public ArrayList<AutoReceiptCardVO> SelectCard(){
         Cursor c = mDb.query(CARD_TABLE, DaeriyaDbAdapter.ALL_FIELDS,
        		 			null, null, null, null, "regdate asc");
     	 ArrayList<AutoReceiptCardVO> returnArr = null;
     	 AutoReceiptCardVO result = null;
         if(c.getCount() != 0){
         	returnArr = new ArrayList<AutoReceiptCardVO>();
         	while(c.moveToNext()) {
         		result = convDirectCard(c);
         		returnArr.add(result);
         	}
         }
         c.close();
    	return returnArr;
     }
     /**
      * Fills only _id, name and number, so list entries lack month, year and email; SelectionCard
      * loads those. The _id is read as text and parsed back to an int.
      */
     public AutoReceiptCardVO convDirectCard(Cursor c){
    	 AutoReceiptCardVO a = new AutoReceiptCardVO();
    	 a.set_id(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("_id"))));
		 a.setCardName(c.getString(c.getColumnIndexOrThrow("name")));
		 a.setCardNumber(c.getString(c.getColumnIndexOrThrow("number")));
    	 return a;
     }
     public void deleteCard(int id){
      	 query("DELETE FROM "+CARD_TABLE+" WHERE _id = "+id);
     }

     public boolean InsertArrive(AutoReceiptArriveVO addr){
    	 ContentValues initialValues = new ContentValues();
    	 initialValues.put("address", addr.getAddress());
    	 initialValues.put("lat", addr.getLat());
    	 initialValues.put("lng", addr.getLng());
    	 initialValues.put("arrive_type", addr.getArrive_type());
    	 long seq = mDb.insert(ARRIVESET_TABLE, null, initialValues);
    	return seq > 0;
     }
     /**
      * Removes every arrival row with this address, home or bookmark alike. A null address becomes
      * the text "null" through String.valueOf.
      */
     public void deleteArriveImg(String address){
      	 mDb.delete(ARRIVESET_TABLE, "address = ?", new String[]{String.valueOf(address)});
      }
     /**
      * The argument goes inside IN (...), so a comma-separated list such as "3,7" deletes both
      * rows 3 and 7.
      */
     public void deleteArrive(String id){
      	 query("DELETE FROM "+ARRIVESET_TABLE+" WHERE _id IN ("+id+")");
     }
     
     /**
      * Bookmarks are rows of type 2, newest first by _id; null when there are none.
      */
     public ArrayList<AutoReceiptArriveVO> SelectBookmark(){
         Cursor c = mDb.query(ARRIVESET_TABLE, DaeriyaDbAdapter.ALL_FIELDS,
        		 			"arrive_type=2", null, null, null, "_id desc");
     	 ArrayList<AutoReceiptArriveVO> returnArr = null;
     	 AutoReceiptArriveVO result = null;
         if(c.getCount() != 0){
         	returnArr = new ArrayList<AutoReceiptArriveVO>();
         	while(c.moveToNext()) {
         		result = convDirectArrive(c);
         		returnArr.add(result);
         	}
         }
         c.close();
		return returnArr;
		
     }
     
     /**
      * Home entries are rows of type 1, newest first by _id; null when there are none.
      */
     public ArrayList<AutoReceiptArriveVO> SelectHome(){
         Cursor c = mDb.query(ARRIVESET_TABLE, DaeriyaDbAdapter.ALL_FIELDS,
        		 			"arrive_type=1", null, null, null, "_id desc");
     	 ArrayList<AutoReceiptArriveVO> returnArr = null;
     	 AutoReceiptArriveVO result = null;
         if(c.getCount() != 0){
         	returnArr = new ArrayList<AutoReceiptArriveVO>();
         	while(c.moveToNext()) {
         		result = convDirectArrive(c);
         		returnArr.add(result);
         	}
         }
         c.close();
		return returnArr;
		
     }
     /**
      * Unlike the card converter, this fills every column of the row.
      */
     public AutoReceiptArriveVO convDirectArrive(Cursor c){
    	 AutoReceiptArriveVO a = new AutoReceiptArriveVO();
    	 a.set_id(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("_id"))));
		 a.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
		 a.setArrive_type(c.getString(c.getColumnIndexOrThrow("arrive_type")));
		 a.setLng(c.getString(c.getColumnIndexOrThrow("lng")));
		 a.setLat(c.getString(c.getColumnIndexOrThrow("lat")));
    	 return a;
     }
     
     
     /**
      * Keeps one notice per type: rows of the same type are deleted before the new one is
      * inserted. The map's "text" value goes to the content column. The ""+ prefix turns a null
      * title or text into the string "null", while "key" must be an Integer or the cast throws.
      * For example, type "A", title "T" and text "X" leave a single type-A row with content "X".
      * Returns the row id, or -1 for a null map or failed insert.
      */
     public long InsertNoti(HashMap<String, Object> item){
         if(item == null){
         	return -1;
         }
         String type = (String) item.get("type");
         mDb.delete(NOTI_TABLE, "type = ?", new String[]{String.valueOf(type)});//초기화
         
     	ContentValues initialValues = new ContentValues();
         initialValues.put("key", (Integer)item.get("key"));
         initialValues.put("type", ""+item.get("type"));
         initialValues.put("title", ""+item.get("title"));
         initialValues.put("content", ""+item.get("text"));
         return mDb.insert(NOTI_TABLE, null, initialValues);
     }
     
     /**
      * Takes the newest row of the type by _id with a limit of 1 and returns only its title and
      * content; returns null for a null type or when no row matches.
      */
     public HashMap<String, Object> getNotiContent(String type){
    	 if(type == null){
     		return null;
     	}
         Cursor c = mDb.query(NOTI_TABLE, DaeriyaDbAdapter.ALL_FIELDS,
                 "type = ?", new String[]{type}, null, null, "_id desc", "1");
         HashMap<String, Object> returnMap = null;
         if(c.getCount() != 0){
        	 if(c.moveToFirst()){
            	 returnMap = new HashMap<String, Object>();
            	 returnMap.put("title",c.getString(c.getColumnIndexOrThrow("title")));
            	 returnMap.put("content",c.getString(c.getColumnIndexOrThrow("content")));
        	 }
         }
         c.close();
		return returnMap;
		
     }

     


}
