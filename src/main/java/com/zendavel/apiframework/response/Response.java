/*
 * Holds one API reply whose item rows live in a SQLite table named after the item class, each row
 * tagged with this reply's responseId. sort queries those rows into a cursor, getItem copies one
 * cursor row into an item object by reflection, and clearCache deletes the rows. sort and
 * clearCache do nothing while ctx is null. The id defaults to the creation time in milliseconds,
 * and setResponseId changes which rows every later call addresses.
 */
package com.zendavel.apiframework.response;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.log.Logger;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Response<T> {

	/**
	 * Column name for the reply id; getItem skips an item field of this name, and
	 * XmlResponseExtractor stores it with every row.
	 */
	public static final String FIELD_RESPONSEID = "responseId";

	protected Context ctx;
	protected long responseId;
	protected Class<T> itemCls;
	protected Cursor cursor;

	public Exception e;

	private SQLiteDatabase db;

	public long getResponseId()
	{
		return responseId;
	}

	protected Response() {
		responseId = System.currentTimeMillis();
	}

	protected Response(Context ctx, Class<T> itemCls) {
		this();
		this.ctx = ctx;
		this.itemCls = itemCls;
	}

	public void loadItemList() {
		sort(null);
	}

	public void sort(String order) {
		sort(order, true);
	}

	public void sort(String order, boolean asc) {
		if (ctx == null) {
			return;
		}

		List<String> list = new ArrayList<String>();
		// The projection is every public non-static field of the item class, with a leading
		// underscore dropped and the name double-quoted, e.g. field _size becomes "size".
		for (Field field : itemCls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				String colName = field.getName();
				if (colName.startsWith("_")) {
					colName = colName.substring(1);
				}
				list.add("\"" + colName + "\"");
			}
		}
		String[] projection = new String[list.size()];
		list.toArray(projection);

		if (db == null) {
			db = NasApiDbHelper.getDatabase(ctx);
		}
		// Filter rows belonging to this response
		final String selection = new StringBuilder(FIELD_RESPONSEID).append(
				" = ?").toString();
		final String[] selectionArgs = { String.valueOf(responseId) };
		// e.g. sort("name", false) gives the ORDER BY text "name DESC"; a null order leaves the
		// row order to SQLite.
		String orderArgu = null;
		if (order != null) {
			orderArgu = new StringBuilder(order)
					.append(asc ? " ASC" : " DESC").toString();
		}
		Cursor cursor = db.query("'" + itemCls.getName() + "'", projection,
				selection, selectionArgs, null, null, orderArgu);

		// The cursor is swapped only when the query found rows, and the old one is closed after
		// the swap, so a query with no rows keeps the previous results.
		if (cursor.moveToFirst()) {
			Cursor tmp = this.cursor;
			this.cursor = cursor;
			if (tmp != null) {
				tmp.close();
			}
		}
	}

	/**
	 * 
	 * @param position
	 *            not direct position of data set but for ordering result
	 * @param item
	 *            base class of item
	 * @return instant of item pass by item in parameter
	 */
	public T getItem(int position, T item) {
		// case user call getItem before load list
		if (cursor == null || !cursor.moveToPosition(position)) {
			// null comes back both before any load and when position is past the last row.
			return null;
		}

		// Fields come from the item's runtime class; each field is filled inside its own try, so a
		// missing column or unexpected value is logged and the remaining fields still load.
		for (Field field : item.getClass().getFields()) {
			try {
				if (!Modifier.isStatic(field.getModifiers())) {
					Class<?> fieldClass = field.getType();
					String fieldName = fieldClass.getSimpleName();
					String field_name = field.getName();

					if (field_name.equals(FIELD_RESPONSEID)) {
						continue;
					}
					// column names are stored without the leading '_'.
					if (field_name.startsWith("_")) {
						field_name = field_name.substring(1);
					}
					// use getColumnIndexOrThrow instead of getColumnIndex
					// to catch mis-matching exception.
					int columnIndex = cursor
							.getColumnIndexOrThrow(field_name);
					if (fieldName.equals("String")) {
						field.set(item, cursor.getString(columnIndex));
					} else if (fieldName.equals("Integer")
							|| fieldName.equals("int")) {
						field.set(item, cursor.getInt(columnIndex));
					} else if (fieldName.equals("Boolean")
							|| fieldName.equals("boolean")) {
						// Booleans are read as text: only a value Boolean.parseBoolean accepts,
						// such as "true", gives true; null or any other text gives false.
						String result = cursor.getString(columnIndex);
						boolean boolResult = false;
						if (result != null) {
							boolResult = Boolean.parseBoolean(result);
						}
						field.set(item, boolResult);
					} else if (fieldName.equals("Double")
							|| fieldName.equals("double")) {
						field.set(item, cursor.getDouble(columnIndex));
					} else if (fieldName.equals("Float")
							|| fieldName.equals("float")) {
						field.set(item, cursor.getFloat(columnIndex));
					} else if (fieldName.equals("Long")
							|| fieldName.equals("long")) {
						field.set(item, cursor.getLong(columnIndex));
					} else {
						// Handling data structure errors.
						Logger.i(item.getClass().getName(),
								"Field type not found: " + fieldName);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch(Exception e){
				Logger.i("Respone", e.toString());
			}
		}
		// The same object passed in is returned, now holding the row's values.
		return item;
	}

	public int getItemCount() {
		if (cursor != null) {
			return cursor.getCount();
		} else {
			return 0;
		}
	}

	/**
	 * Deleting the reply's rows here ties their lifetime to garbage collection of this object.
	 */
	protected void finalize() throws Throwable {
		super.finalize(); // not necessary if extending Object.
		clearCache();
		close();

	}

	protected void close() {
		if (cursor != null) {
			cursor.close();
		}
	}

	public void setResponseId(long responseId) {
		this.responseId = responseId;
	}

	/**
	 * Removes every row with this reply's id from the item table; rows of other replies stay.
	 */
	public void clearCache() {
		Logger.i("Test", "clear cache!");
		if (ctx != null) {
			SQLiteDatabase db = NasApiDbHelper.getDatabase(ctx);
			final String selection = new StringBuilder("responseId= ? ")
					.toString();
			String[] selectionArgs = { String.valueOf(responseId) };

			int num = db.delete("'" + itemCls.getName() + "'", selection,
					selectionArgs);
			Logger.i(getClass().getName(), "Delete response id: " + responseId);
			Logger.i(getClass().getName(), "Delete db count: " + num);
		}
	}
}
