package com.valvalia.pm.summaryservice.model;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Base of the Castor descriptors of the summary model. Castor finds a class's descriptor by the
 * name "[class]Descriptor" and uses it instead of introspection; the model classes whose fields
 * introspection cannot bind (the enumerated types, whose constructors are private, and the
 * primitives whose presence is tracked by has/delete methods) are described here. Each property
 * is read and written through the bean's get (or is), set and has methods.
 */
abstract class ModelDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * @param beanClass the described class
	 * @param xmlName the element name, e.g. "interval"
	 */
	protected ModelDescriptor(Class beanClass, String xmlName) {
		super(beanClass, xmlName);
		setElementDefinition(true);
	}

	/**
	 * Describes one property.
	 * 
	 * @param type the property's type; an enumerated type (one with a static valueOf(String)) is
	 *            written as its string value
	 * @param property the property name as in its get and set methods, e.g. "FirstRequired"
	 * @param nodeType NodeType.Attribute or NodeType.Element; the XML name is the property in
	 *            lower case with hyphens, e.g. "first-required"
	 */
	protected void addProperty(Class type, String property, NodeType nodeType) {
		// Only the first letter is lowered, e.g. "FirstRequired" gives the field "_firstRequired"
		// and the XML name "first-required".
		String fieldName = Character.toLowerCase(property.charAt(0)) + property.substring(1);
		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(type, "_" + fieldName, toXMLName(fieldName), nodeType);
		// getJavaClass is the class passed to the constructor, so the bean methods are looked up
		// on the described class.
		PropertyHandler handler = new PropertyHandler(getJavaClass(), type, property);
		if (handler.enumerated) {
			// An enumerated value is converted to and from its string around the wrapped handler.
			desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(type, handler));
		} else {
			desc.setHandler(handler);
		}
		// values of the enumerated types, strings, dates and wrappers are replaced, never changed
		desc.setImmutable(handler.enumerated || !handler.isBean());
		// Each described property holds exactly one value, never a list.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
	}

	/**
	 * Reads and writes one property of a model bean.
	 */
	static class PropertyHandler extends XMLFieldHandler {

		private final java.lang.reflect.Method getter;

		private final java.lang.reflect.Method setter;

		/**
		 * The has method of a primitive property, or null.
		 */
		private java.lang.reflect.Method has = null;

		private final Class type;

		final boolean enumerated;

		PropertyHandler(Class beanClass, Class type, String property) {
			this.type = type;
			try {
				// Primitive boolean properties use is, every other type uses get. A missing method
				// fails when the descriptor is built, not during marshalling.
				getter = beanClass.getMethod((type == Boolean.TYPE ? "is" : "get") + property, new Class[0]);
				setter = beanClass.getMethod("set" + property, new Class[] { type });
				if (type.isPrimitive()) {
					// Only primitives need a has method: they cannot be null, so has is what tells
					// set from unset.
					has = beanClass.getMethod("has" + property, new Class[0]);
				}
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e.toString());
			}
			boolean valueOf = false;
			try {
				valueOf = type.getMethod("valueOf", new Class[] { String.class }).getReturnType() == type;
			} catch (NoSuchMethodException e) {
				// not an enumerated type
			}
			// Integer, Boolean and the other wrappers also have valueOf(String) returning their
			// own type. They are excluded here so they stay plain values.
			enumerated = valueOf && !type.isPrimitive() && !Number.class.isAssignableFrom(type)
					&& type != Boolean.class;
		}

		/**
		 * @return true for a property holding another model bean, e.g. LastRun
		 */
		boolean isBean() {
			// Compares packages, so only classes of this very package count as beans. Classes of a
			// subpackage, such as the types package, do not.
			return type.getPackage() == ModelDescriptor.class.getPackage();
		}

		/**
		 * An unset primitive gives null, so it is not written.
		 */
		public Object getValue(Object object) throws IllegalStateException {
			try {
				// An unset primitive reads as null, so Castor leaves it out instead of writing the
				// getter's default.
				if (has != null && !((Boolean) has.invoke(object, new Object[0])).booleanValue()) {
					return null;
				}
				return getter.invoke(object, new Object[0]);
			} catch (Exception ex) {
				throw new IllegalStateException(ex.toString());
			}
		}

		public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
			// A null value never reaches the setter, so an unset primitive stays unset.
			if (value == null) {
				return;
			}
			try {
				// a date element comes as its text, e.g. "2009-02-01"
				if (type == org.exolab.castor.types.Date.class && value instanceof String) {
					// Bad date text throws ParseException, which surfaces below as
					// IllegalStateException.
					value = org.exolab.castor.types.Date.parseDate((String) value);
				}
				setter.invoke(object, new Object[] { value });
			} catch (Exception ex) {
				throw new IllegalStateException(ex.toString());
			}
		}

		public Object newInstance(Object parent) throws IllegalStateException {
			// Values that are replaced whole get null. Only nested model beans are created,
			// through their no-argument constructor.
			if (enumerated || !isBean()) {
				return null;
			}
			try {
				return type.newInstance();
			} catch (Exception ex) {
				throw new IllegalStateException(ex.toString());
			}
		}
	}
}
