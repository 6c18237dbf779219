/*
 * Gives typed subclasses Cupboard-based storage for one entity class, fixed at construction: put,
 * get, delete, update, count and raw queries. Every call goes through the shared helper, either
 * its db() compartment or its readable and writable databases. Hand-built SQL takes its table name
 * from the entity class's simple name. Selections are SQL fragments whose ? marks are bound to
 * string arguments.
 */
package com.selrolix.mobile.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.selrolix.mobile.data.Entity;
import com.selrolix.mobile.data.util.SelroLixSQLHelper;
import com.selrolix.mobile.data.util.SelroLixSQLHelper_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class EntityRepository<T extends Entity>
{
	final SelroLixSQLHelper mHelper;
	private final Class<T> mType;

	EntityRepository(Context context, Class<T> type) {
		mHelper = SelroLixSQLHelper_.getInstance_(context);
		mType = type;
	}

	/**
	 * Query builder for this entity type
	 * <pre>
	 *     query().withSelection(...).orderBy(...).list();
	 * </pre>
	 */
	public DatabaseCompartment.QueryBuilder<T> query() {
		return mHelper.db().query(mType);
	}

	/**
	 * Ids 3, 5 and 8 give _id IN (3,5,8); an empty iterable gives _id IN ().
	 */
	String multipleIdSelection(Iterable<Long> localIds) {
		String idList = Joiner.on(",").join(localIds);
		return "_id IN (" + idList + ")";
	}

	public long put(T entity) {
		return mHelper.db().put(entity);
	}

	public void put(final List<T> entities)
	{
		mHelper.db().put(entities);
	}

	public T get(long id) {
		return mHelper.db().get(mType, id);
	}

	public boolean delete(Long id) {
		return mHelper.db().delete(mType, id);
	}

	public boolean delete(T entity)
	{
		return mHelper.db().delete(entity);
	}
	
	/**
	 * Cupboard's list is copied into a new ArrayList, so callers get this concrete, mutable type.
	 */
	ArrayList<T> get(String where, String... selectionArguments) {
		return new ArrayList<T>(mHelper.db().query(mType).withSelection(where, selectionArguments).list());
	}	
	
	public void delete(String where, String... selectionArguments) {
		mHelper.db().delete(mType, where, selectionArguments);	
	}
	
	public void deleteAll()
	{
		mHelper.db().delete(mType, "");
	}
	
	void update(ContentValues values, String where, String... selectionArguments)
	{		
		mHelper.db().update(mType, values, where, selectionArguments);		
	}

	public void update(ContentValues values, long id)
	{
		// Limits the update to the one row whose local _id matches.
		update(values, "_id = ?", Long.toString(id));
	}
	
	public int update(ContentValues values)
	{
		// The row to change is named by the _id inside the values themselves. Without one, the
		// update is refused with IllegalArgumentException.
		Long id = values.getAsLong("_id");

		if (id == null)
		{
			throw new IllegalArgumentException("You gotta have an _id or your changes will apply to all records.");
		}

		return mHelper.db().update(mType, values);
	}
	
	public Long put(ContentValues values)
	{
		return mHelper.db().put(mType, values);
	}
	
	void executeSql(String sql)
	{
		mHelper.getWritableDatabase().execSQL(sql);
	}

	Cursor rawQuery(String sql, String[] args)
	{
		return mHelper.getReadableDatabase().rawQuery(sql, args);
	}
	
	/**
	 * A single static array is shared by every call to the string overload, and each raw query
	 * overwrites its one slot.
	 */
	private static final String[] sSelectionArgs = new String[1];
	private Cursor rawQuery(String sql, String id)
	{
		sSelectionArgs[0] = id;
		return rawQuery(sql, sSelectionArgs);
	}

	Cursor rawQuery(String sql, Long id)
	{
		return rawQuery(sql, Long.toString(id));
	}

	/**
	 * Booleans are stored as integers, so selections compare against the strings 1 or 0.
	 */
	static String getBoolString(boolean value)
	{
		return value ? "1" : "0";
	}

	
	QueryResultIterable<T> resultIterator(DatabaseCompartment.QueryBuilder<T> query)
	{
		// The cursor is left open here and is read through the returned iterable.
		final Cursor cursor = query.getCursor();
		return CupboardFactory.cupboard().withCursor(cursor).iterate(mType);
	}

	public boolean IsEmpty()
	{
		return query().limit(1).withProjection("_id").get() == null;
	}
	
	String wrapStringsAndSeparateWithCommas(String[] strings)
	{
		return Joiner.on(",").join(wrapStrings(strings));
	}

	private Iterable<String> wrapStrings(String[] strings)
	{
		return Iterables.transform(Arrays.asList(strings), new Function<String,String>(){
			@Override
			public String apply(String string) {
				// sqlEscapeString puts each value in single quotes and doubles any inner quote, so
				// a and b'c become 'a','b''c'.
				return DatabaseUtils.sqlEscapeString(string);
			}
		});
	}

	public void deleteByLocalIds(Iterable<Long> localIds)
	{
		// This removes the rows themselves, unlike the isDeleted flag used by
		// DeletablePrmEntityRepository.
		delete(multipleIdSelection(localIds));
	}

	public void updateValue(long id, String field, boolean value)
	{
		ContentValues cv = new ContentValues(1);
		cv.put(field, value);
		update(cv, id);
	}
	
	public void updateValue(String fieldName, boolean value, String selection, String... selectionArgs)
	{
		ContentValues cv = new ContentValues(1);
		cv.put(fieldName, value);
		update(cv,selection,selectionArgs);
	}
	
	public int count(String where, String... selectionArgs)
	{
		// The where text is inserted as written, and its ? marks are bound to selectionArgs.
		Cursor cursor = rawQuery("SELECT count(*) FROM " + mType.getSimpleName() + " WHERE " + where + ";", selectionArgs);
		int count = 0;
	
		// If the cursor has no row, the count stays 0.
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();
	
		return count;
	}
	
	public int count()
	{
		Cursor cursor = rawQuery("SELECT count(*) FROM " + mType.getSimpleName() + ";", new String[0]);
		int count = 0;
	
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();
	
		return count;
	}

	public ContentValues getTempIdUpdateValues(String tempId, String remoteId)
	{
		if (tempId == null || remoteId == null)
			throw new IllegalArgumentException();

		// The local id is the part after the '|' in the temp id
		String[] split = tempId.split("\\|");
		// For a temp id of abc|42 the local id is 42. A temp id with no '|' throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part after it throws
		// NumberFormatException.
		Long mobileId = Long.valueOf(split[1]);
		ContentValues contentValues = new ContentValues(2);
		// Pairing the local _id with the remote id means that passing these values to
		// update(ContentValues) rewrites that row's id column.
		contentValues.put("_id", mobileId);
		contentValues.put("id", remoteId);
		return contentValues;
	}
}
