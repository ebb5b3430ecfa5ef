/*
 * Maps public fields whose names start with "db" onto table columns by reflection, and builds SQL
 * fragments and row values from them. A column name is the field name without "db", lower-cased;
 * the id column, named by getDbIdFieldName, is handled apart, first in INSERT lists and last in
 * SELECT lists. Column names, Field objects, values and ResultSet column numbers form parallel
 * lists in one shared order, cached per class in static maps. set converts raw database values to
 * each field's type. setValuesFromResultSet loads a row through set and then snapshots the values,
 * which isDirty later compares against.
 */
package entity;

import TherOS_Utils.TherOS_Crypt;

import Zpt_Utils.Crypt;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import util.FileUtil;
import util.SQLString;
import util.SqlParameter;

/**
 * Basisklasse aller Daten, die als Tabellenzeilen in der Datenbank verwaltet werden.
 * Die öffentlichen Felder mit dem Präfix "db" werden per Reflection auf die
 * Spalten der Tabelle abgebildet.
 */
public abstract class Entity implements Serializable {
	
	/**
	 * DB-Id der Entity
	 */
	public long dbId;
	
	/**
	 * Per-class cache of the finished SELECT column list; entries are added on first use and never
	 * removed.
	 */
	private static Map<Class, String> selectFieldNameMap = new HashMap<Class, String>();

	/**
	 * Liefert die Feldnamen der Tabelle zurück, die mittels SQL SELECT
	 * gelesen wird.
	 * @return String
	 */
	public static String getSelectFieldNames(Class c) {
		// Builds the list once per class: the data columns in getFieldNameList order, then the id
		// column. For example, columns scaleno and scalename with id Id give "scaleno, scalename,
		// Id".
		String fieldNameList = selectFieldNameMap.get(c);
		if (fieldNameList == null) {
			StringBuffer b = new StringBuffer();
			List<String> dbFields = getFieldNameList(c);
			for (String fieldName : dbFields) {
				b.append(fieldName);
				b.append(", ");
			}
			// getDbIdFieldName(Class) yields null when the class cannot be instantiated or reports
			// a null id name; the trailing ", " is then cut instead of appending an id.
			String idFieldName = getDbIdFieldName(c);
			if (idFieldName != null) {
			    b.append(idFieldName);
			}
			else {
			    // letztes ", " entfernen
			    b.delete(b.length()-2, b.length());
			}
			fieldNameList = b.toString();
			selectFieldNameMap.put(c, fieldNameList);
			return fieldNameList;
		}
		return fieldNameList;
	}
	
	/** 
	 * Cache für die Attribute
	 */
	private static Map<Class, List<Field>> attributeFieldListMap = new HashMap<Class, List<Field>>();
	
	/**
	 * Cache für die Spalten (key = Entity-Klasse)
	 */
	private static Map<Class, List<Integer>> columnNumberListMap = new HashMap<Class, List<Integer>>();
	
	/**
	 * Liste der ID-Feldnamen, gecachet
	 */
	private static Map<Class, String> idFieldNameMap = new HashMap<Class, String>();


	
	/**
	 * Produces "(Id, col1, col2)", with the id first only when isIdSupported is true. That order
	 * must match getInsertFieldValues, which emits values in the same sequence.
	 */
	public CharSequence getInsertFieldNames() {
	    StringBuffer b = new StringBuffer();
   		List dbFields = getFieldNameList();
   		b.append("(");
   		if (isIdSupported()) {
   		    b.append(getDbIdFieldName());
   		    b.append(", ");
   		}
   		for (Iterator dbFieldIter = dbFields.iterator(); dbFieldIter.hasNext();) {
	        String fieldName = (String)dbFieldIter.next();
	        b.append(fieldName);
	        if (dbFieldIter.hasNext()) {
	            b.append(", ");
	        }
   		}
   		b.append(")");
   		return b;
	}

	/**
	 * When this returns false, both getInsertFieldNames and getInsertFieldValues leave the id out.
	 */
	public boolean isIdSupported() {
	    return true;
	}
	/**
	 * @return name of the ID field of this entity class
	 */
	protected String getDbIdFieldName() {
	    // Default id column name. getAttributeNameList compares "db" plus this name
	    // case-insensitively, so the field holding that column is not treated as a data column.
	    return "Id";
	}
	/**
	 * Asks a fresh instance for its overridable id name, which needs a public no-argument
	 * constructor, and caches the answer.
	 */
	protected static String getDbIdFieldName(Class c) {
        String idFieldName = idFieldNameMap.get(c);
        // containsKey lets a cached null count as known. If construction throws, nothing is
        // cached, null is returned, and the next call tries again.
        if (idFieldName == null && !idFieldNameMap.containsKey(c)) {
            try {
                Entity ins = (Entity)c.newInstance();
                idFieldName = ins.getDbIdFieldName();
                idFieldNameMap.put(c, idFieldName);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
	    return idFieldName;
	}
	/**
	 * Liefert den SET-Teil des UPDATE-Statements als String zurück.
	 * @return String
	 */
	public CharSequence getUpdateAssignments() {
		// Pairs each column name with the value at the same position, rendered by
		// convertToSqlForm, as "SET a = x, b = y". It needs getFieldNameList and getFieldValueList
		// to have the same length and order; the id is not among the assignments.
		StringBuffer b = new StringBuffer();
		List fieldNames = getFieldNameList();
		List fieldValues = getFieldValueList();
		b.append("SET ");
		for (Iterator nameIter = fieldNames.iterator(), valueIter = fieldValues.iterator(); nameIter.hasNext(); ) {
			String fieldName = (String)nameIter.next();
			Object value = valueIter.next();
			CharSequence escapedValue = convertToSqlForm(value);
			b.append(fieldName);
			b.append(" = ");
			b.append(escapedValue);
			if (nameIter.hasNext()) {
			    b.append(", ");
			}
		}
		return b;
	}
	/**
	 * Liefert den VALUES-Teil des SQL-Statements als String zurück,
	 * z.B. 
	 * <pre>
	 * (222, 'äüöß', 'X', 'T12', 'äöüß', NULL, NULL)
	 * </pre>
	 * @return
	 */
	public CharSequence getInsertFieldValues() {
		// Emits getDbIdX first when isIdSupported, then each value in field order, writing NULL
		// for null. Because getFieldValueList turns a long reference field ending in No that holds
		// 0 into null, dbScaleNo = 0 is written as NULL.
		StringBuffer b = new StringBuffer();
		List values = getFieldValueList();
		b.append("(");
		if (isIdSupported()) {
			  b.append(getDbIdX());
			  b.append(", ");
	   	}
		for (Iterator valueIter = values.iterator(); valueIter.hasNext();) {
			Object value = valueIter.next();
			if (value != null) {
			    CharSequence escapedValue = convertToSqlForm(value);
			    b.append(escapedValue);
			}
			else {
			    b.append("NULL");
			}
			if (valueIter.hasNext()) {
			    b.append(", ");
			}
		}
		b.append(")");
		return b;
}

    	/**
    	 * Only an object whose exact class is String goes through SQLString.escape. Booleans
    	 * become 'Y' or 'N' with quotes, and anything else, a Double 2.5 for example, is written
    	 * by its toString.
    	 */
    	private CharSequence convertToSqlForm(Object value) {
    	    if (value == null) {
    	        return "NULL";
    	    }
    		CharSequence escapedValue = "";
			if (value.getClass() == String.class) {
				escapedValue = SQLString.escape(value.toString());
			}
			else { 
				if (value.getClass() == Boolean.class) {
				    escapedValue = ((Boolean)value).booleanValue() ? "'Y'" : "'N'";
				}
				else {
				    escapedValue = value.toString();
				}
			}
		return escapedValue;
	} 

	/** 
	 * Cache für die Feldnamen (key = Entity-Klasse)
	 */
	private static Map<Class, List<String>> fieldListMap = new HashMap<Class, List<String>>();
	
	/**
	 * Liefert eine Liste mit den Feldnamen (aber ohne das Id-Feld)
	 * @return List
	 */
	public List<String> getFieldNameList() {
		return getFieldNameList(this.getClass());
	}

	/**
	 * Order follows getAttributeNameList. The cached list is unmodifiable, so no caller can alter
	 * the copy shared by all instances of the class.
	 */
	public static List<String> getFieldNameList(Class c) {
		List<String> fieldList = fieldListMap.get(c);
		if (fieldList == null) {
		    List attributeList = getAttributeNameList(c);
			fieldList = new ArrayList<String>();
			for (Iterator iter = attributeList.iterator(); iter.hasNext(); ) {
				String item = (String)iter.next(); 
				// getAttributeNameList already leaves out dbId and the id column's field. The column
				// name is the field name without "db", lower-cased: dbTreeNodePath becomes
				// treenodepath.
				fieldList.add(item.substring(2).toLowerCase());
			}
			fieldList = Collections.unmodifiableList(fieldList);
			fieldListMap.put(c, fieldList);
			return fieldList;
		}
		return fieldList;
	}
	

	private static Map<Class, List<String>> attributeNameListMap = new HashMap<Class, List<String>>();
	
	/**
     * Liefert eine Liste der Attributnamen, die die Datenfelder abbilden
     * @return List Liste der Attributnamen (String)
     */
    public List<String> getAttributeNameList() {
        return Entity.getAttributeNameList(getClass());
    }

    
    /**
     * Liefert eine Liste der Attributnamen, die die Datenfelder abbilden
     * @return List Liste der Attributnamen (String)
     */
    public static List<String> getAttributeNameList(Class c) {
    	// Class.getFields returns public fields only, inherited ones such as dbId included, in no
    	// order the language fixes. The order cached on the first call becomes the order for every
    	// parallel list derived from it.
    	List<String> attributeNameList = attributeNameListMap.get(c);
    	if (attributeNameList == null) {
	        attributeNameList = new ArrayList<String>();
	        Field[] f = c.getFields();
	        for (int i = 0; i < f.length; i++) {
	        	String fieldName = f[i].getName();
	        	// The "db" prefix match is case-sensitive, but the id field is dropped
	        	// case-insensitively. dbId is no column either when a subclass names its id column
	        	// differently, so names and values stay aligned.
	        	if (fieldName.startsWith("db") && !fieldName.equals("dbId") && (!fieldName.equalsIgnoreCase("db" + getDbIdFieldName(c)))) {
	        		attributeNameList.add(fieldName);
	        	}
	        }
	        attributeNameList = Collections.unmodifiableList(attributeNameList);
	        attributeNameListMap.put(c, attributeNameList);
	        return attributeNameList;
    	}
    	return attributeNameList;
    }

    
    /**
     * Liefert eine Liste der Attributwerte dieser Instanz zurück
     * @return List Liste der Attributwerte
     */
    public List getFieldValueList() {
        // Reads each cached attribute field of this instance, with primitives boxed. Only Long
        // values qualify for the 0-to-null rule, so an int field such as dbAnswerNo keeps 0. A
        // File value is replaced by the object from SqlParameter.getInstance().
        List valueList = new ArrayList();
        List<Field> fieldList = getAttributeFieldList();
        for (Field f : fieldList) {
        	try {
                Object value = f.get(this);
                
	    		// Referenzfelder (...No) mit dem Wert 0 werden als NULL gespeichert
	            if (value instanceof Long && f.getName().endsWith("No") && ((Long)value).longValue() == 0) {
	                value = null;
	            }
                if (value instanceof File) {
                    value = SqlParameter.getInstance();
                }
	            valueList.add(value);
	        } catch (IllegalAccessException e) {
	        } catch (IllegalArgumentException e) {
	        } catch (SecurityException e) {
	        }
        }
	    return valueList;
    }

    /**
     * Resolves the cached attribute names to Field objects once per class, keeping their order, so
     * value reads skip repeated lookups by name.
     */
    private List<Field> getAttributeFieldList() {
        Class c = getClass();
        List<Field> attributeFieldList = attributeFieldListMap.get(c);
        if (attributeFieldList == null) {
            attributeFieldList = new ArrayList<Field>();
            List<String> nameList = getAttributeNameList();
    	    for (String fieldName:nameList) {
    	        try {
    	            Field f = c.getField(fieldName);
    	            attributeFieldList.add(f);
    	        }
  			   	catch (SecurityException e) {
  			   	    e.printStackTrace();
    			} 
    			catch (NoSuchFieldException e) {
    			    e.printStackTrace();
    			}
    	    }
            attributeFieldList = Collections.unmodifiableList(attributeFieldList);
            attributeFieldListMap.put(c, attributeFieldList);
            return attributeFieldList;
        }
        return attributeFieldList;
    }

    public List<Object> getPreparedStatementParameters() {
        return null;
    }
    
	public void set(String fieldName, Object value) {
	    set(fieldName, value, null);
	}
	
	public void set(String fieldName, Object value, Object additionalInfo) {
		// Converts value to the declared type of the public field fieldName and assigns it. Any
		// exception, such as a missing field, a failed parse or a mismatched type, is printed with
		// class, field and value, and the field keeps its old content.
		try {
			Class c = this.getClass();
			Field f = c.getField(fieldName);
			if (value != null) {
				// A Number is converted to the field's numeric type; a BigDecimal 12 from a driver
				// becomes Long 12 for a long field.
				if (value instanceof Number) {
					if (f.getType() == long.class || f.getType() == Long.class) {
						value = new Long(((Number)value).longValue());
					}
					else {
						if (f.getType() == int.class || f.getType() == Integer.class) {
							value = new Integer(((Number)value).intValue());
						}
						else {
							if (f.getType() == double.class || f.getType() == Double.class) {
								value = new Double(((Number)value).doubleValue());
							}
						}
					}
				}
				// A boolean field accepts the Y/N letters from boolean2String or true/false in any
				// case. Any other text returns without touching the field.
				if (f.getType() == boolean.class) {
					if (value.toString().equals(boolean2String(true)) || value.toString().equalsIgnoreCase("true") ) {
						value = true;
					}
					else if (value.toString().equals(boolean2String(false)) || value.toString().equalsIgnoreCase("false")) {
						value = false;
					}
					else {
						return;
					}
				}
				// A String field takes value.toString(), decrypted only when cryptEnabled is set
				// and isEncryped returns true for this field name.
				if (f.getType() == String.class) {
					if (value != null) {
						value = value.toString();
						if (cryptEnabled && isEncryped(fieldName)) {
							value = decrypt((String)value);
						}
					}
					else {
						value = "";
					}
				}
				// A String bound for a long, int or double field is parsed; text such as "abc"
				// throws NumberFormatException, which the outer catch reports.
				if (value instanceof String) {
					if (f.getType() == long.class || f.getType() == Long.class) {
						// "" wird als 0 gelesen
						value = value.equals("") ? "0" : value;
						value = Long.valueOf((String)value);
					}
					else {
						if (f.getType() == int.class || f.getType() == Integer.class) {
							value = value.equals("") ? "0" : value;
							value = Integer.valueOf((String)value);
						}
						else {
							if (f.getType() == double.class || f.getType() == Double.class) {
								value = value.equals("") ? "0" : value;
								value = Double.valueOf((String)value);
							}
						}
					}
				}
				// Blob or byte[] content for a File field goes to a temp file named from the
				// class, dbId and additionalInfo. additionalInfo must be non-null here, so the
				// two-argument set cannot fill such a field. dbId must already be set.
				if (f.getType() == File.class) {
					if (value instanceof Blob) {
						value = FileUtil.getTempFile(getClass(), dbId, additionalInfo.toString(), (Blob)value);
					}
					else if (value instanceof byte[]){
						value = FileUtil.getTempFile(getClass(), dbId, additionalInfo.toString(), (byte[])value);
					}
				}
			}
			else {
				// A null becomes 0 for primitive long, int and double and "" for String, stays
				// null for boxed numbers, and leaves a boolean field unchanged.
				if (f.getType() == long.class) {
					value = new Long(0);
				}
				if (f.getType() == Long.class) {
					value = null;
				}
				if (f.getType() == int.class) {
					value = new Integer(0);
				}
				if (f.getType() == Integer.class) {
					value = null;
				}
				if (f.getType() == double.class) {
					value = new Double(0.0);
				}
				if (f.getType() == Double.class) {
					value = null;
				}
				if (f.getType() == boolean.class) {
					return;
				}
				if (f.getType() == String.class) {
					value = "";
				}
			}
			// Field.set rejects a value still of the wrong type, such as a String for a File
			// field, and the catch below reports it.
			f.set(this, value);
        } 
        catch (Exception ex) {
        	System.err.println("*** Klasse: " + getClass().getName() + ", Feld: " + fieldName + ", Wert: " + value);
            ex.printStackTrace(System.err);
        }
    } 
	
	/**
	 * Returns the field's value with primitives boxed. It also returns null, after printing the
	 * stack trace, when no public field of that name exists.
	 */
	public Object get(String fieldName) {
	    try {
            Class c = this.getClass();
            Field f = c.getField(fieldName);
            return f.get(this);

        } 
        catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
        return null;
	} 

    
    /**
     * Setzt den Inhalt aller Datenfelder der Entity mit den Daten des
     * übergebenen ResultSet und setzt danach das Dirty-Flag zurück.
     * 
     * @param rs ResultSet mit den zu übernehmenden Daten
     */
	public void setValuesFromResultSet(ResultSet rs) {
		// Column numbers are paired with attribute names by position, so both lists must share
		// length and order.
		List javaFieldNames = getAttributeNameList();
		// Liste mit den ResultSet-Spaltennummern, aufbauend auf dem ResultSet
		List<Integer> dbColumnNumbers = getColumnNumberList(rs);
		
		// The id is read by column name before anything else, because set uses dbId when it
		// creates temp files for File fields. With the default name, column Id goes into dbId.
		try {
			set("db" + getDbIdFieldName(), rs.getObject(getDbIdFieldName()));
		}
		catch (SQLException e) {
			System.err.println("*** Entity-Exception für Klasse " + getClass().getName() + ", Java-Feld: " + "db" + getDbIdFieldName()  + ", DB-Feld: " + "db" + getDbIdFieldName());
			e.printStackTrace();
		}
		
		for (Iterator dbIter = dbColumnNumbers.iterator(), javaIter = javaFieldNames.iterator(); dbIter.hasNext(); ) {
            int dbColumnNumber = ((Integer)dbIter.next()).intValue();
		    String javaFieldName = (String)javaIter.next();
		    try {
                Object value = rs.getObject(dbColumnNumber);
                // A second column named by getAdditionalInfoFieldName is read by name and handed
                // to set as additionalInfo, which File fields need.
                String addInfoFieldName = getAdditionalInfoFieldName(javaFieldName);
                Object addInfo = null;
                if (addInfoFieldName != null) {
                    addInfo = rs.getObject(addInfoFieldName);
                }
                set(javaFieldName, value, addInfo);
            } catch (SQLException ex) {
    			  System.err.println("*** Entity-Exception für Klasse " + getClass().getName() + ", Java-Feld: " + javaFieldName + ", DB-Spalte: " + dbColumnNumber);
                ex.printStackTrace();
            }
		}
	    // The snapshot taken here is what isDirty compares against, so an entity that was just
	    // loaded reports no changes.
	    resetDirtyFlag();
	}
	
    /**
     * Liefert den Namen der Spalte mit Zusatzinformationen zum Java-Feld
     * oder null, wenn es keine gibt.
     */
    public String getAdditionalInfoFieldName(String javaFieldName) {
        return null;
    }
    
	/**
	 * Liefert die ResultSet-Spaltennummern zu den Feldnamen dieser Klasse.
	 * Sorgt dafür, dass die gleiche Liste immer wieder geliefert wird
	 * @return Liste der Spaltennummern
	 */
	private List getColumnNumberList(ResultSet rs) {
    	// Finds each column name case-insensitively in the metadata and caches the numbers per
    	// class, so later ResultSets for the class are read with the first one's layout. For
    	// example, columns (Id, scaleno, scalename) with fields scaleno then scalename give [2,
    	// 3].
    	List<Integer> columnNumberList = columnNumberListMap.get(this.getClass());
	    if (columnNumberList == null) {
	        List<String> fieldNameList = getFieldNameList();
	        columnNumberList = new ArrayList<Integer>();
	        try {
                ResultSetMetaData meta = rs.getMetaData();
                int cnt = meta.getColumnCount();
                for (String fieldName : fieldNameList) {
                    for (int i = 1; i <= cnt; i++) {
                        if (meta.getColumnName(i).toLowerCase().equals(fieldName.toLowerCase())) {
                            columnNumberList.add(Integer.valueOf(i));
                            break;
                        }
                    }
                }
                
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            columnNumberList = Collections.unmodifiableList(columnNumberList);
	        columnNumberListMap.put(getClass(), columnNumberList);
	    }
	    return columnNumberList;
	}
	
	/**
	 * Readable description of the key for messages, such as the test id and scale number that
	 * AnswerScale gives.
	 */
	public abstract String getPK();
	
	public long getDbIdX() {
		return dbId;
	}
	
	public void setDbId(long _dbId) {
		dbId = _dbId;
	}
	
	/**
	 * liest alle Datenfelder des Entity in eine PropertyMap ein
	 * @return zum Entity kompatible PropertyMap
	 */
	public Map getPropertyMap() {
		// Keys are Java field names such as dbScaleName, not column names. The id is absent, and
		// long reference fields holding 0 appear as null.
		List names = getAttributeNameList();
		List values = getFieldValueList();
		Map m = new HashMap();
		for (Iterator nameIter = names.iterator(), valueIter = values.iterator(); nameIter.hasNext(); ) {
			Object name = nameIter.next();
			Object value = valueIter.next();
			m.put(name, value);
		}
		return m;
	}
	
	/**
	 * ändert das Entity entsprechend der PropertyMap
	 * @param m inhaltlich mit diesem Entity kompatible PropertyMap
	 */
	public void setPropertyMap(Map m) {
		// Every attribute is assigned. A key missing from the map therefore reaches set as null
		// and resets that field to 0, "" or null.
		List fieldNames = getAttributeNameList();
		for (Iterator fieldNameIter = fieldNames.iterator(); fieldNameIter.hasNext(); ) {
			String javaFieldName = (String) fieldNameIter.next();
			Object  value = m.get(javaFieldName);
			set(javaFieldName, value);
		}
		// die ID gehört auf jeden Fall überschrieben, da sonst die alte Entity gemeint wäre
		setDbId(0);
	}
	
	/**
	 * Requires the same runtime class and id, then compares the SQL text from
	 * getInsertFieldValues. hashCode hashes that same text, so the two stay consistent.
	 */
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this.getClass() != o.getClass()) {
			return false;
		}
		Entity other = (Entity)o;
		if (this.getDbIdX() != other.getDbIdX()) {
			return false;
		}
		String s1 = this.getInsertFieldValues().toString();
		String s2 = other.getInsertFieldValues().toString();
		return s1.equals(s2);
	}

	/**
	 * By default the test id is ignored and reported as 0; AnswerScale and AnswerScalePoint
	 * override both methods with dbTestId.
	 */
	public void setTestId(long testId) {
	}
	public long getTestId() {
		return 0;
	}

	/**
	 * Snapshot of getFieldValueList from the last resetDirtyFlag, or null if it was never taken.
	 */
	List valuesInDB = null;
	/**
	 * Read and written only through isUpdated and setUpdated.
	 */
	private boolean updated;
	
	/**
	 * Compares the snapshot and the current values with List.equals. Only if they differ does it
	 * compare again with the Java version stripped from XML bean strings.
	 */
	public boolean isDirty() {
		if (valuesInDB == null) {
			// so haben immer neue Werte eine Chance, etwas zu speichern
			return true;
		}
		List storedValues = valuesInDB;
		List currentValues = getFieldValueList();
		boolean result = !storedValues.equals(currentValues);
		if (result) {
		    // Unterschied evtl. nur in der Java-Version der XML-Beanwerte?
		    storedValues = new ArrayList(storedValues);
		    currentValues = new ArrayList(currentValues);
		    // The copies are rewritten in place, so valuesInDB keeps its stored form for later
		    // comparisons.
		    removeXMLVersion(storedValues);
		    removeXMLVersion(currentValues);
		    result = !storedValues.equals(currentValues);
		}
		return result;
	}

	/**
	 * Only strings starting with the UTF-8 XML declaration change. The first <java version="...">
	 * tag, whose version is made only of digits, dots and underscores, loses its version
	 * attribute.
	 */
	private void removeXMLVersion(List values) {
	    for (ListIterator iter = values.listIterator(); iter.hasNext(); ) {
	        Object field = iter.next();
	        if (field instanceof String) {
	            String s = (String)field; 
	            if (s.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
	                s = s.replaceFirst("<java version=\"[\\d\\.\\_]*\" class=\"java.beans.XMLDecoder\">", "<java class=\"java.beans.XMLDecoder\">");
	                iter.set(s);
	            }
	        }
	    }
	}

	/**
	 * Stores a new list, so later field changes leave the snapshot as it is.
	 */
	public void resetDirtyFlag() {
		valuesInDB = getFieldValueList();
	}
	
	/**
	 * These are the same letters that convertToSqlForm writes, so set can read back stored
	 * booleans.
	 */
	public String boolean2String(boolean b) {
		return b ? "Y" : "N";
	}
	
    private static Object lock = new Object();
    public static long entityCount = 0;

	public boolean isUpdated() {
	    return updated;
	}

	public void setUpdated(boolean updated) {
	    this.updated = updated;
	}
	
	
	/**
	 * Returns false by default, so set decrypts a String field only where a subclass returns true
	 * for that field's name.
	 */
	public boolean isEncryped(String fieldName) {
		return false;
	}
	
	
	/**
	 * Static, so clearing it switches off decryption for every entity; decrypt also clears it when
	 * neither crypt class can be created.
	 */
	public static boolean cryptEnabled = true;
	private static Object crypt; // Objekt für TherOS_Crypt ODER Crypt!
	
	private String decrypt(String cryptedValue) {
		
		// Creates the decryptor on first use: TherOS_Crypt first, or Crypt when that class is
		// missing or its constructor throws IllegalArgumentException. If Crypt fails the same way,
		// crypt stays null and cryptEnabled is cleared.
		if (crypt == null) {
			try {
				try {
					crypt = new TherOS_Crypt();
				} catch (NoClassDefFoundError ex) {
					crypt = new Crypt();
				} catch (IllegalArgumentException ex) {
					crypt = new Crypt();
				}
			} catch (NoClassDefFoundError ex) {
				cryptEnabled = false;
			} catch (IllegalArgumentException ex) {
				cryptEnabled = false;
			}
			
		}
		
		// Without a decryptor, the value is returned unchanged.
		if (crypt == null || (!cryptEnabled)) {
			return cryptedValue;
		}
		
		if (crypt instanceof TherOS_Crypt) {
			return  ((TherOS_Crypt) crypt).decrypt(cryptedValue);
		}
		
		if (crypt instanceof Crypt) {
			return  ((Crypt) crypt).decrypt(cryptedValue);
		}
		return cryptedValue;
	}
	

	/**
	 * The hash depends on field values, so an entity changed after being put in a HashSet or used
	 * as a HashMap key is no longer found under its old hash.
	 */
	public int hashCode() {
	    return getInsertFieldValues().toString().hashCode();
	}

}
