/*
 * Compares two objects reflectively, field by field, appending one CompareField per checked field
 * to a single flat list that compareRules wraps in a named CompareObject. compareObjects matches
 * each field declared by obj1's class to obj2's field of the same name and chooses primitive
 * getters, recursion, compareArrayElements or equals by type. compareArrayElements calls back into
 * compareObjects, so nested results land in the same list with no nesting recorded.
 */
package com.galtetia.rule.compare;

import com.galtetia.rule.entity.Rule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * compare service rule and cache service rule.
 */
public final class RuleComparator {

	public RuleComparator() {
	}

	/**
	 * dbRule fills the dbValue side and cacheRule the cacheValue side of each entry; if their
	 * classes differ the result holds an empty elements array, not null.
	 */
	public final CompareObject compareRules(Rule dbRule, Rule cacheRule, String name)
			throws Exception {
		CompareObject result = new CompareObject(false/* isArray */, name);
		ArrayList<ICompareInterface> compareFields = new ArrayList<ICompareInterface>();
		compareObjects(compareFields, dbRule, cacheRule);
		// save compared results to the result object.
		result.setElements(compareFields.toArray(new ICompareInterface[0]));
		return result;
	}

	/**
	 * Appends to result instead of returning; only fields declared directly by obj1's class are
	 * read, since getDeclaredFields leaves out inherited ones.
	 */
	private void compareObjects(ArrayList<ICompareInterface> result, Object obj1, Object obj2) throws Exception {

		String classType = obj1.getClass().getName();
		String cType2 = obj2.getClass().getName();

		// Objects of different classes add no entry at all; for matching classes cType2 is cut to
		// the simple name, e.g. a.b.TaskRule becomes TaskRule, and passed as each entry's name.
		if (classType.equals(cType2)) {
			int index = cType2.lastIndexOf(".");
			if (index != -1) {
				cType2 = cType2.substring(index + 1);
			}
		} else {
			return;
		}

		Field[] f2 = obj2.getClass().getDeclaredFields();

		Field[] f1 = obj1.getClass().getDeclaredFields();

		// Indexes obj2's fields by name so matching does not depend on the order of the
		// declared-field arrays.
		Hashtable<String, Field> f2Table = new Hashtable<String, Field>();
		for (int u = 0; u < f2.length; u++) {
			f2Table.put(f2[u].getName(), f2[u]);
		}

		for (int y = 0; y < f1.length; y++) {
			// compare members one by one
			Field f11 = f1[y];
			Field f21 = null;

			f21 = f2Table.get(f11.getName());

			// A field absent from obj2 is a mismatch whose two values are empty strings.
			if (f21 == null) {
				// The members in cache doesn't have this fields from
				// Loader
				result.add(new CompareField(cType2, f11.getName(), false, "", ""));
			} else {
				// The member in cache has a field with the same name as loader has.
				Class loader = f11.getType();

				Class cache = f21.getType();
				// Lets private fields be read; without it the get calls below would throw
				// IllegalAccessException for them.
				f11.setAccessible(true);
				f21.setAccessible(true);

				// When declared types differ the values are never read; the two type names are
				// reported as the values.
				if (!loader.equals(cache)) {
					CompareField fi = new CompareField(cType2, f11.getName(), false, loader.getName(), cache.getName());
					result.add(fi);
				} else {
					Object lObj = f11.get(obj1);
					Object cObj = f21.get(obj2);

					// get boxes primitives, so these null checks only fire for reference fields;
					// two nulls count as the same, exactly one null is a mismatch.
					if (lObj == null && cObj == null) {
						result.add(new CompareField(cType2, f11.getName(), true, null, null));
					} else if (lObj == null || cObj == null) {
						result.add(new CompareField(cType2, f11.getName(), false, lObj == null ? null : lObj
								.toString(), cObj == null ? null : cObj.toString()));
					} else if (loader.isPrimitive()) {
						// Each primitive is read with its own typed getter and compared with !=,
						// then both sides are rendered as strings; e.g. int fields 3 and 4 give a
						// mismatch entry with "3" and "4".
						CompareField fi = null;
						if (loader.getName().equals("long")) {
							if (f11.getLong(obj1) != f21.getLong(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false, "" + f11.getLong(obj1), ""
										+ f21.getLong(obj2));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getLong(obj1), ""
										+ f21.getLong(obj2));
							}
						} else if (loader.getName().equals("int")) {
							if (f11.getInt(obj1) != f21.getInt(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false, "" + f11.getInt(obj1), ""
										+ f21.getInt(obj2));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getInt(obj1), ""
										+ f21.getInt(obj2));
							}
						} else if (loader.getName().equals("float")) {
							if (f11.getFloat(obj1) != f21.getFloat(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false, "" + f11.getFloat(obj1), ""
										+ f21.getFloat(obj2));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getFloat(obj1), ""
										+ f21.getFloat(obj2));
							}
						} else if (loader.getName().equals("double")) {
							if (f11.getDouble(obj1) != f21.getDouble(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false, "" + f11.getDouble(obj1), ""
										+ f21.getDouble(obj2));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getDouble(obj1), ""
										+ f21.getDouble(obj2));
							}
						} else if (loader.getName().equals("byte")) {
							if (f11.getByte(obj1) != f21.getByte(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false,
										"" + String.valueOf(f11.getByte(obj1)), ""
												+ String.valueOf(f21.getByte(obj2)));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getByte(obj1), ""
										+ f21.getByte(obj2));
							}
						} else if (loader.getName().equals("char")) {
							if (f11.getChar(obj1) != f21.getChar(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false, "" + f11.getChar(obj1), ""
										+ f21.getChar(obj2));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getChar(obj1), ""
										+ f21.getChar(obj2));
							}
						} else if (loader.getName().equals("short")) {
							if (f11.getShort(obj1) != f21.getShort(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false, "" + f11.getShort(obj1), ""
										+ f21.getShort(obj2));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getShort(obj1), ""
										+ f21.getShort(obj2));
							}
						} else if (loader.getName().equals("boolean")) {
							if (f11.getBoolean(obj1) != f21.getBoolean(obj2)) {
								fi = new CompareField(cType2, f11.getName(), false, "" + f11.getBoolean(obj1), ""
										+ f21.getBoolean(obj2));
							} else {
								fi = new CompareField(cType2, f11.getName(), true, "" + f11.getBoolean(obj1), ""
										+ f21.getBoolean(obj2));
							}
						}

						if (fi != null)
							result.add(fi);
					} else if (lObj.getClass().getSuperclass().getName().equals("com.fiss.rule.entity.Rule")) {
						// compare them
						compareObjects(result, lObj, cObj);
					} else if (lObj.getClass().isArray()) {
						// Reached only when the value's direct superclass is not named
						// com.fiss.rule.entity.Rule, which instead recurses into compareObjects
						// with cObj; arrays pass on the simple class name and field name, reused
						// by every element entry.
						compareArrayElements(result, cType2, f11.getName(), lObj, cObj);
					} else {
						// Any other value, such as a String or boxed number, is compared with
						// equals and shown through toString.
						if (!lObj.equals(cObj)) {
							result.add(new CompareField(cType2, f11.getName(), false, lObj.toString(), cObj.toString()));
						} else {
							result.add(new CompareField(cType2, f11.getName(), true, lObj.toString(), cObj.toString()));
						}
					}
				}
			}
		}
	}

	/**
	 * Element entries go into the same result list and carry no index, so a mismatch in element 2
	 * looks the same as one in element 0.
	 */
	private void compareArrayElements(ArrayList<ICompareInterface> result, String className, String fieldName, Object obj1, Object obj2)
			throws Exception {
		// Arrays of primitives are compared as a whole; other arrays are cast to Object[] before
		// their lengths or elements are read.
		if (obj1.getClass().getComponentType().isPrimitive()) {
			// Wrapping each array in a one-element Object[] makes deepEquals compare their
			// contents, e.g. int[]{1,2} against int[]{1,2} is same; the reported values are the
			// arrays' toString, not their contents.
			boolean same = Arrays.deepEquals(new Object[] { obj1 }, new Object[] { obj2 });
			result.add(new CompareField(className, fieldName, same, obj1.toString(), obj2.toString()));
			return;
		}
		Object[] obj11 = (Object[]) obj1;
		Object[] obj22 = (Object[]) obj2;

		// arrays of different length are reported as one mismatch
		if (obj11.length != obj22.length) {
			result.add(new CompareField(className, fieldName, false, obj11.toString(), obj22.toString()));
			return;
		}

		for (int x = 0; x < obj11.length; x++) {
			// A null element in obj1 is skipped even if obj2 holds a value there; a null only in
			// obj2 is a mismatch.
			if (obj11[x] != null) {
				if (obj22[x] == null) {
					result.add(new CompareField(className, fieldName, false, obj11[x].toString(), null));
				} else if (obj11[x].getClass().isArray()) {
					compareArrayElements(result, className, fieldName, obj11[x], obj22[x]);
				} else {
					// Plain elements go through compareObjects, which adds nothing for a pair of
					// different classes.
					compareObjects(result, obj11[x], obj22[x]);
				}
			}
		}
	}
}
