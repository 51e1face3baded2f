package com.zendavel.apiframework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ApiDbHelper extends SQLiteOpenHelper {

	public ApiDbHelper(Context context, String ApiDbName, int ApiDbVer) {
		super(context, ApiDbName, null, ApiDbVer);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create tables for responses
		createResponseTable(db);
	}

	/**
	 * Collects every public non-static field of cls, keyed by its quoted name without a leading
	 * '_', so a field "_id" and a column "id" share the key "'id'".
	 */
	private void extractFieldEx(Class<?> cls, Map<String, Class<?>> outColl) {
		for (Field f : cls.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				String field = f.getName();
				// column names are stored without the leading '_'.
				if (field.startsWith("_")) {
					field = field.substring(1);
				}

				field = "'" + field + "'";
				outColl.put(field, f.getType());
			}
		}
	}

	protected String createResponseTableCmd(String idName, Class<?> cls) {
		Map<String, Class<?>> field = new LinkedHashMap<String, Class<?>>(); // for
																				// sequence
		// response id
		field.put(idName, int.class);

		// response fields
		for (Field f : cls.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				// This runs once per non-static field, but the map keys repeat, so later passes
				// only overwrite the same entries.
				extractFieldEx(cls, field);
			}
		}

		// The table is named after the fully qualified class name, which Response and InsertHelper
		// also use to find it.
		return DbCmdUtil.createTableCmd(cls.getName(), field);
	}
	/**
	 * This function will be called when the database is created.
	 * Developer should create all response data tables in this function.
	 * Use createResponseTableCmd() to generate CREATE TABLE CMD.
	 */
	public abstract void createResponseTable(SQLiteDatabase db);

}
