package com.zendavel.apiframework.db;

import com.zendavel.apiframework.log.Logger;

import java.util.Map;

public class DbCmdUtil {

	/**
	 * Create sqlite CREATE TABLE CMD
	 * 
	 * @param tbName
	 * @param fields
	 * @return sqlite CREATE TABLE statement
	 */
	static public String createTableCmd(String tbName,
			Map<String, Class<?>> fields) {
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE IF NOT EXISTS '" + tbName + "' ( \n");
		// Every table gets its own autoincrement _id ahead of the mapped columns, so no mapped
		// field may be named "_id" once the underscore is stripped.
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		int c = 0;
		// c and size are compared so that a comma separates columns but does not follow the last
		// one.
		int size = fields.keySet().size();
		for (String name : fields.keySet()) {
			String add;
			Class<?> cls = fields.get(name);
			// Types are matched by simple name, so primitive int, long or boolean fields fall
			// through to BLOB.
			String type = cls.getSimpleName();
			if (type.equals("String")) {
				/**
				 * This is optional; you can use any alphanumeric text you like
				 * to store text. Text values are stored using the database
				 * encoding (UTF-8, UTF-16BE or UTF-16LE).
				 */
				add = name + " TEXT";
			} else if (type.equals("Integer")) {
				/**
				 * Value is a signed integer, stored in 1, 2, 3, 4, 6, or 8
				 * bytes depending on the magnitude of the value.
				 */
				add = name + " INTEGER";
			} else if (type.equals("Date") || type.equals("Boolean")) {
				/**
				 * The NUMERIC storage class will convert TEXT or BLOB data into
				 * INTEGER or REAL data. For conversions between TEXT and
				 * REAL/INTEGER values.
				 */
				add = name + " NUMERIC";
			} else if (type.equals("Double") || type.equals("Float")) {
				/**
				 * Value is a floating point value, stored as an 8-byte
				 * IEEE floating point number.
				 */
				add = name + " REAL";
			} else {
				/**
				 * A blob of data, stored exactly as it was input. 
				 */
				add = name + " BLOB";
			}

			if (++c != size) {
				add += ", ";
			}

			sb.append(add);
		}

		// With an empty map the statement still ends with a trailing comma after the _id column.
		sb.append(" );");
		Logger.i(ApiDbHelper.class.getSimpleName(),
				"create cmd: " + sb.toString());
		return sb.toString();
	}
}
