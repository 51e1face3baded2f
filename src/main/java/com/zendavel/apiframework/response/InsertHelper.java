package com.zendavel.apiframework.response;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Map;

/**
 * Builds one INSERT per row and reuses the compiled statement while the column set stays the same.
 */
public class InsertHelper {

	private Class<?> cls;
	private SQLiteStatement statement;
	private String sql;
	private SQLiteDatabase db;

	public InsertHelper(SQLiteDatabase db, Class<?> cls) {
		this.db = db;
		this.cls = cls;
	}

	/**
	 * 
	 * @param values
	 *            key is column name and value is data for insert in this
	 *            statement
	 */
	public void insert(ContentValues values) {

		StringBuilder columns = new StringBuilder();
		StringBuilder vars = new StringBuilder();

		for (Map.Entry<String, Object> value : values.valueSet()) {
			String column = value.getKey();
			columns.append(column + ",");
			vars.append("?,");
		}
		// An empty ContentValues makes these deleteCharAt calls throw, so at least one value is
		// required.
		columns.deleteCharAt(columns.length() - 1);
		vars.deleteCharAt(vars.length() - 1);

		// gen sql cmd
		String nsql = "INSERT INTO '" + cls.getName() + "'" + " ( "
				+ columns.toString() + " ) VALUES ( " + vars.toString() + " );";

		// do compile if sql cmd is not the same with previous.
		if (!nsql.equals(sql)) {
			sql = nsql;
			statement = db.compileStatement(sql);
		}

		// insert data
		statement.clearBindings();
		int index = 0;
		for (Map.Entry<String, Object> value : values.valueSet()) {
			// Every value is bound as text; a null value throws here.
			statement.bindString(++index, value.getValue().toString());
		}

		// execute insert
		statement.execute();
	}
}
