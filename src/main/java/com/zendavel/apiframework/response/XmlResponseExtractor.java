/*
 * Parses an XML reply with SAX and writes it to two places: text of elements outside any item goes
 * into matching public fields of the Response object, and each element named like the item class
 * becomes one database row tagged with the reply's id. ItemXmlHandler keeps the row being built in
 * values; startElement opens it, endElement fills its columns and inserts it through one
 * InsertHelper on the closing tag. extractData runs the whole parse inside a transaction, then
 * reloads the Response's item list.
 */
package com.zendavel.apiframework.response;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.log.Logger;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlResponseExtractor<Rs extends Response<?>> implements ResponseExtractor<Rs> {

	private static final String TAG = XmlResponseExtractor.class.getSimpleName();
	
	public static class ItemXmlHandler<Rs extends Response<?>> extends DefaultHandler {

		protected StringBuilder sb; // use to collect chars(tag context) from
									// xml string.
		protected Class<?> itemCls;
		protected ContentValues values;
		protected Rs rs;
		protected SQLiteDatabase db;
		protected InsertHelper helper; // use insert helper to supply first
										// statement compile time.
		private String firstElement;

		public ItemXmlHandler(Class<?> itemCls, Rs rs, SQLiteDatabase db) {
			this.itemCls = itemCls;
			this.rs = rs;
			this.db = db;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			// SAX may split one text node over several calls, so pieces are appended; sb is reset
			// at every start tag.
			sb.append(new String(ch, start, length));
		}

		private void setFieldValue(Field field, Object obj, String value) throws IllegalAccessException {
			Class<?> fieldClass = field.getType();
			String typeName = fieldClass.getSimpleName();
			if (typeName.equals("String")) {
				field.set(obj, value);
			} else if (typeName.equals("Integer") || typeName.equals("int")) {
				// Empty or missing text becomes 0 or false; for numbers, any other text must parse
				// or valueOf throws NumberFormatException.
				field.set(obj, Integer.valueOf(value == null || value.equals("")? "0":value));
			} else if (typeName.equals("Boolean") || typeName.equals("boolean")) {
				field.set(obj,Boolean.valueOf(value == null || value.equals("")? "false" : value));
			} else if (typeName.equals("Double") || typeName.equals("double")) {
				field.set(obj,Double.valueOf(value == null || value.equals("")? "0" : value));
			} else if (typeName.equals("Float") || typeName.equals("float")) {
				field.set(obj,Float.valueOf(value == null || value.equals("") ? "0" : value));
			} else if (typeName.equals("Long") || typeName.equals("long")) {
				field.set(obj,Long.valueOf(value == null || value.equals("") ? "0" : value));
			} else {
				// Handling data structure errors.
				Logger.i(TAG, "Field type not found: " + typeName);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			String tmp = sb.toString();
			// set element value to data structure
			if (values == null) {
				// values is null outside an item element, so the text goes to the Response field
				// named like the tag, trying the underscore-prefixed name second; tags matching
				// neither are ignored.
				try {
					Field f = rs.getClass().getField(localName);
					setFieldValue(f, rs, tmp);	
				} catch (NoSuchFieldException e) {
					try {
						Field f = rs.getClass().getField("_"+localName);
						setFieldValue(f, rs, tmp);							
					} catch (NoSuchFieldException | IllegalAccessException e1) {
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// set element value to db
			else if (localName.equalsIgnoreCase(itemCls.getSimpleName())) {
				// Closing the item tag writes the collected columns as one row and clears values,
				// so later text goes to Response fields again.
				helper.insert(values);
				values = null;
			} else {
				// Inside an item, only tags matching a public item field, with or without a
				// leading underscore, become columns; the key is the single-quoted tag name, e.g.
				// <size>12</size> gives 'size' = "12".
				try {
					itemCls.getField(localName);
					values.put("'" + localName + "'", tmp);
				} catch (NoSuchFieldException e) {
					try {
						itemCls.getField("_" + localName);
						values.put("'" + localName + "'", tmp);
					} catch (Exception e1) {
					}
				} 
			}
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			sb = new StringBuilder();

			// The first start tag of the document creates the InsertHelper; firstElement serves
			// only as that marker.
			if (firstElement == null) {
				firstElement = localName;
				helper = new InsertHelper(db, itemCls);
			}

			// Matching is case-insensitive on the simple class name, e.g. a class FileItem matches
			// <fileitem>; each new row starts with the reply id.
			if (localName.equalsIgnoreCase(itemCls.getSimpleName())) {
				values = new ContentValues();
				values.put(Response.FIELD_RESPONSEID, rs.getResponseId());
			}
		}
	}

	protected Class<?> itemCls;
	protected Rs response;
	protected SQLiteDatabase db;

	public XmlResponseExtractor(Class<?> itemCls, Rs response, SQLiteDatabase db) {
		this.itemCls = itemCls;
		this.response = response;
		this.db = db;
	}

	public DefaultHandler createXmlHandler() {
		return new ItemXmlHandler<Rs>(itemCls, response ,db);
	}

	@Override
	public Rs extractData(ClientHttpResponse clientHttpResponse)
			throws IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which every handler lookup uses.
		factory.setNamespaceAware(true);
		// do not resolve external entities from the server response
		try {
			// If the parser rejects these features, the error is printed and parsing goes ahead
			// without them.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			e.printStackTrace();
		}
		DefaultHandler handler = createXmlHandler();

		try {
			// Rows are committed only if the parse finishes; a parse error rolls them all back in
			// endTransaction and is rethrown as IOException.
			db.beginTransaction();
			SAXParser parser = factory.newSAXParser();
			InputSource is = new InputSource(clientHttpResponse.getBody());
			parser.parse(is, handler);
			db.setTransactionSuccessful();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		} finally {
			db.endTransaction();
		}

		// A failed parse throws above, so the caller sees the failure; the list is reloaded only
		// after a whole reply.
		response.loadItemList();
		return response;
	}
}
