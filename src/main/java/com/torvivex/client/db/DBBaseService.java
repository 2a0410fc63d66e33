/*
 * A set of static helpers over one shared SQLiteDatabase, set by init, that copy objects to table
 * rows and back by reflection over their declared fields. Each field is read and written as a
 * String, under a column with the same name as the field. insert and query go through
 * getContentValues and queryObject. Every method catches its own exceptions, prints them and
 * returns -1 or null, so init must run before any other call.
 */
package com.torvivex.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * 数据库操作基类
 */
public class DBBaseService {
	/**
	 * Shared by every static method here and in subclasses; it stays null until init runs.
	 */
	protected static SQLiteDatabase mDb;
	/**
	 * 初始化
	 * @param db
	 */
	public static void init(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * 插入数据
	 * @param table
	 * @param obj
	 * @return
	 */
	public static long insert(String table, Object obj) {
		ContentValues values = null;
		try {
			values = getContentValues(obj);
			// Returns the new row id, or -1 from SQLite when the insert fails.
			return mDb.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		return -1;
	}
	/**
	 * 更新数据
	 * @return
	 */
	public static long updateServeExistState(String table) {
		ContentValues values=null;
		try{
			values=new ContentValues();
			values.put("serveExist", "true");
			// With no where clause, every row of the table gets serveExist set to "true"; the
			// result is the number of rows changed.
			return mDb.update(table, values, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(values!=null){
				values.clear();
			}
		}
		return -1;
	}
	/**
	 * 查询表并获取对象
	 * @param table
	 * @param obj
	 * @return
	 */
	public static Object query(String table, Object obj){
		Cursor cursor=null;
		Object object=null;
		// The table name is joined into the SQL text, and only the first row of the result is
		// mapped by queryObject.
		String sqlStr="select * from "+table;
		try{
			cursor=mDb.rawQuery(sqlStr, null);
			object=queryObject(cursor, obj);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return object;
	}
	/**
	 * 获取对象
	 * 
	 * @param obj
	 * @return
	 */
	public static ContentValues getContentValues(Object obj) {
		ContentValues values=null;
		try {
			values = new ContentValues();
	        Class<?> cls = obj.getClass();  
	        Field[] fields = cls.getDeclaredFields();  
	        for(int i=0; i<fields.length; i++) {  
	            Field field = fields[i];  
	            field.setAccessible(true);//允许访问——私有变量也可以
	            String fieldName = field.getName();  
	            // The cast means a field of any type other than String throws here, and the catch
	            // below then makes the whole result null.
	            String fieldValue = (String)field.get(obj);//获取变量――对应get方法  
	            // Empty strings and the literal text "null" are left out, so those columns are not
	            // written at all.
	            if(fieldValue!=null && !"".equals(fieldValue)&&!"null".equals(fieldValue)){
	            	values.put(fieldName, fieldValue);
	            }
	        } 
		} catch (Exception e) {
			e.printStackTrace();
			// Callers such as insert and updateData get null back after any failure.
			values=null;
		}
		return values;
	}
	/**
	 * 获取对象
	 * @param cursor
	 * @param obj
	 * @return
	 */
	public static Object queryObject(Cursor cursor, Object obj) {
		try{
			// Only the first row is mapped; an empty cursor leads to the null return at the end.
			if (cursor != null&&cursor.moveToFirst()) { 
				Class<?> cls = obj.getClass();  
		        Field[] fields = cls.getDeclaredFields();  
		        for(int i=0; i<fields.length; i++) {  
		            Field field = fields[i];  
		            field.setAccessible(true);//允许访问——私有变量也可以
		            String fieldName = field.getName();
		            // Each declared field must have a column of the same name, otherwise the
		            // lookup throws and null is returned, even though obj may already be partly
		            // filled.
		            String fieldValue = cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
		            if(fieldValue!=null&&!"".equals(fieldValue)&&!"null".equals(fieldValue)){
		            	// Empty and "null" cells leave the field's existing value untouched.
		            	field.set(obj, fieldValue);
		            }
		        } 
		    return obj;  
	        } 
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
}
