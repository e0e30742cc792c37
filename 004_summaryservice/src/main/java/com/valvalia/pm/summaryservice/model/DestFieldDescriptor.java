package com.valvalia.pm.summaryservice.model;

/**
 * Class DestFieldDescriptor.
 * 
 */
public class DestFieldDescriptor extends DestFieldTypeDescriptor {

	  //--------------------------/
	 //- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field elementDefinition.
	 */
	private boolean elementDefinition;

	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	  //----------------/
	 //- Constructors -/
	//----------------/

	public DestFieldDescriptor() {
		// Registers the type descriptor as the parent without flattening, so inherited fields stay
		// described by DestFieldTypeDescriptor.
		super();
		setExtendsWithoutFlatten(new DestFieldTypeDescriptor());
		// Element name that Castor uses to match this class when marshalling and unmarshalling.
		xmlName = "dest-field";
		// Marks this as a global element definition, not only a type.
		elementDefinition = true;
	} //-- com.valvalia.pm.summaryservice.model.DestFieldDescriptor()

	  //-----------/
	 //- Methods -/
	//-----------/

	/**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
	public org.exolab.castor.mapping.AccessMode getAccessMode(
	) {
		// Null means no specific access mode is declared.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
	) {
		return super.getExtends();
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
	) {
		// Falls back to the parent's identity because the local identity field is never assigned
		// here.
		return (identity == null?super.getIdentity():identity);
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
	public java.lang.Class getJavaClass(
	) {
		// Ties this descriptor to DestField, not to the base DestFieldType.
		return com.valvalia.pm.summaryservice.model.DestField.class;
	} //-- java.lang.Class getJavaClass() 

	/**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
	public java.lang.String getNameSpacePrefix(
	) {
		// Both namespace fields are never set, so the element has no namespace.
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
	public java.lang.String getNameSpaceURI(
	) {
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
	public org.exolab.castor.xml.TypeValidator getValidator(
	) {
		// The descriptor acts as its own type validator.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
	public java.lang.String getXMLName(
	) {
		return xmlName;
	} //-- java.lang.String getXMLName() 

	/**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
	public boolean isElementDefinition(
	) {
		return elementDefinition;
	} //-- boolean isElementDefinition() 

}
