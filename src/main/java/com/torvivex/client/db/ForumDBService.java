/*
 * Keeps cached JSON entries in tbl_forum, keyed by cid, using the shared handle and the reflection
 * mapping from DBBaseService with CacheBean. insertData does an update or an insert depending on
 * whether the cid exists. queryTableData turns rows of type "read" into PostsBean objects, newest
 * first. ControlTableCount trims the read rows to the 20 newest. All of these need ForumDB.openDB
 * to have run first.
 */
package com.torvivex.client.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ForumDBService extends DBBaseService{
    public static final String TABLENAME="tbl_forum";
	/**
	 * Column order matters: queries below read jsonData as index 2 and cacheTime as index 3. Every
	 * CacheBean field name must also be a column here, because queryObject looks each one up by
	 * name.
	 */
	public static final String FORUM_TBL="create table "+TABLENAME+"(num integer primary key autoincrement, cid text null, jsonData text null, cacheTime text null, type text null);";

	public static long insertData(CacheBean cBean){
		long code=-1;
		// A mapping failure also yields null, which leads to an insert instead of an update.
		Object obj=queryData(cBean.getCid());
		if(obj!=null){
			code=updateData(cBean);
		}else{
			code=insert(TABLENAME, cBean);
		}
		return code;
	}
	
	public static Object queryData(String cid){
		Cursor cursor=null;
		Object object=null;
		String sqlStr="select * from "+TABLENAME+" where cid =?";
		try{
			cursor=mDb.rawQuery(sqlStr, new String[]{cid});
			object=queryObject(cursor, new CacheBean());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return object;
	}

	
	
	public static List<PostsBean> queryTableData(){
		Cursor c=null;
		List<PostsBean> list=new ArrayList<PostsBean>();
		try{
			// cacheTime is a text column, so both the ordering and the comparisons in
			// ControlTableCount are string comparisons.
			c=mDb.query(TABLENAME, null, "type=?", new String[]{"read"}, null, null, "cacheTime desc");
			if(c!=null){
				PostsBean sBean=null;
				c.moveToFirst();
				while(!c.isAfterLast()){
					// Index 2 is the jsonData column.
					sBean=(PostsBean)JsonUtil.parseJson2Object(c.getString(2), PostsBean.class);
					list.add(sBean);
					c.moveToNext();
				}
				// An empty table gives an empty list; null is returned only after an exception.
				return list;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return null;
	}
	/**
	 * 记录达到21条以上时，只保留按cacheTime降序排列的前20条记录
	 */
	public static void ControlTableCount(){
		Cursor c=null;
		try{
			c=mDb.query(TABLENAME, null,"type=?",new String[]{"read"}, null, null, "cacheTime desc");
			if(c==null){
				return;
			}
			// For example, with 25 read rows and distinct times, the 21st is found at position 20
			// and 5 rows are deleted, leaving 20.
			int rows_num = c.getCount();
			// From 21 rows on, the 21st newest read row and every older one (with any other read
			// row sharing its cacheTime) are deleted; rows of other types stay.
			if(rows_num>=21){
				c.moveToPosition(20);
				// The <= test below compares text.
				String time= c.getString(3);//cacheTime 第四列
				mDb.delete(TABLENAME,"type=? and cacheTime<=?" , new String[]{"read", time});
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
	}

	
	public static long updateData(CacheBean cBean){
		long code = -1;
		ContentValues values = null;
		try{
			values= getContentValues(cBean);
			// Matches rows by cid; bean fields that are empty or "null" are not written, so those
			// columns keep their old values.
			code = mDb.update(TABLENAME, values, "cid=?", new String[]{cBean.getCid()});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(values!=null){
				values.clear();
			}
		}
		return code;
	}
	
	public  static int delete(){
		int code=-1;
		try{
			// With no where clause, rows of every type are removed; the result is the number
			// deleted.
			code=mDb.delete(TABLENAME, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return code;
	}
}
