package com.valvalia.pm.summaryservice.model;

/**
 * Castor-bound XML model of the source of a summary field: the entity and field name of a KPI,
 * and optionally the tech pack field id that seeds its uuid. All properties stay null until set.
 */
public class SourceField implements java.io.Serializable {

	private java.lang.String _entity;
	private java.lang.String _fieldName;
	/**
	 * The only property the class comment calls optional. Entity and field name have no defaults
	 * either and stay null until set.
	 */
	private java.lang.String _tpFieldId;

	public SourceField() {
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
	 * Returns the value of field 'fieldName'.
	 * 
	 * @return the value of field 'fieldName'.
	 */
	public java.lang.String getFieldName() {
		return this._fieldName;
	} //-- java.lang.String getFieldName() 

	/**
	 * Returns the value of field 'tpFieldId'.
	 * 
	 * @return the value of field 'tpFieldId'.
	 */
	public java.lang.String getTpFieldId() {
		return this._tpFieldId;
	} //-- java.lang.String getTpFieldId() 

	/**
	 * Sets the value of field 'entity'.
	 * 
	 * @param entity the value of field 'entity'.
	 */
	public void setEntity(java.lang.String entity) {
		this._entity = entity;
	} //-- void setEntity(java.lang.String) 

	/**
	 * Sets the value of field 'fieldName'.
	 * 
	 * @param fieldName the value of field 'fieldName'.
	 */
	public void setFieldName(java.lang.String fieldName) {
		this._fieldName = fieldName;
	} //-- void setFieldName(java.lang.String) 

	/**
	 * Sets the value of field 'tpFieldId'.
	 * 
	 * @param tpFieldId the value of field 'tpFieldId'.
	 */
	public void setTpFieldId(java.lang.String tpFieldId) {
		// Stored as given, without trimming or checks. An empty string stays distinct from null.
		this._tpFieldId = tpFieldId;
	} //-- void setTpFieldId(java.lang.String) 

}
