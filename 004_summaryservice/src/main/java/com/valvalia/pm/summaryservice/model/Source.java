package com.valvalia.pm.summaryservice.model;

/**
 * Castor-bound XML model of a summary's source: the source entity, the source table of a simple
 * summary, or the field list of a complex summary. All properties stay null until set.
 */
public class Source implements java.io.Serializable {

	private java.lang.String _entity;
	private java.lang.String _table;
	/**
	 * Null until set; a field list marks a complex summary.
	 */
	private FieldList _fieldList;

	public Source() {
		super();
	}

	/**
	 * Returns the value of field 'entity'.
	 * 
	 * @return the value of field 'entity'.
	 */
	public java.lang.String getEntity() {
		return this._entity;
	} //-- java.lang.String getEntity() 

	/**
	 * Returns the value of field 'fieldList'.
	 * 
	 * @return the value of field 'fieldList'.
	 */
	public FieldList getFieldList() {
		// Returns the held list itself, so changes to it change this source.
		return this._fieldList;
	} //-- FieldList getFieldList() 

	/**
	 * Returns the value of field 'table'.
	 * 
	 * @return the value of field 'table'.
	 */
	public java.lang.String getTable() {
		return this._table;
	} //-- java.lang.String getTable() 

	/**
	 * Sets the value of field 'entity'.
	 * 
	 * @param entity the value of field 'entity'.
	 */
	public void setEntity(java.lang.String entity) {
		this._entity = entity;
	} //-- void setEntity(java.lang.String) 

	/**
	 * Sets the value of field 'fieldList'.
	 * 
	 * @param fieldList the value of field 'fieldList'.
	 */
	public void setFieldList(FieldList fieldList) {
		// Stored as given. Setting null again removes the mark of a complex summary.
		this._fieldList = fieldList;
	} //-- void setFieldList(FieldList) 

	/**
	 * Sets the value of field 'table'.
	 * 
	 * @param table the value of field 'table'.
	 */
	public void setTable(java.lang.String table) {
		// Nothing ties table and field list together, so both may be set at once.
		this._table = table;
	} //-- void setTable(java.lang.String) 

}
