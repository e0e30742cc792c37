/*
 * Holds the descriptive settings shared by dictionary fields: identity (entity, name, classifier),
 * display headers, type, aggregation, data source, group, data type, technologies and a font
 * style. The full name is built from the inherited vendor, the classifier and the name, and the
 * shown subclasses override getFullName to change that form. Font settings live in a private
 * FontStyle object that the bold, underline, strike-through and colour setters change in place and
 * that getFontStyleMask turns into a bit mask. copyFieldAttributes lets subclasses take over all
 * these settings from another field.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

import com.valvalia.pm.vmm.service.spi.descriminator.transfer.ExtendVendorData;

/**
 * Base class for field data.
 * 
 */

public abstract class AddFieldData extends ExtendVendorData
{

    public static final String VENDOR_NEUTRAL = "Neutral";

    public static final String GENERIC_TECHNOLOGY = "Generic";   

    /**
     * name, entity, classifier and dataSource are protected so subclasses read them directly;
     * getName and getEntity return them unchanged.
     */
    protected String name = null;
    
    protected String entity = null;

    protected String classifier = null;

    private String header = null;

    private String header2 = null;

    private String type = null;

    private String description = null;

    private String aggregator = null;

    private boolean emitsAggregator = false;

    protected String dataSource = null;

    private String group = null;

    private String dataType = null;

    /**
     * Starts as an empty array rather than null, so toString can loop over it before setTechs is
     * ever called.
     */
    private String[] techs = new String[0];

    /**
     * Each field starts with its own FontStyle: no bold, underline or strike-through, and colour
     * 0.
     */
    private FontStyle fontStyle = new FontStyle();

    /**
     * Copies the vendor and field attributes of the given data into this one.
     * 
     * @param adf
     */
    protected void copyFieldAttributes(AddFieldData adf)
    {
    	// Vendor fields are copied first through the superclass. The techs array and the FontStyle
    	// object are assigned by reference, so after a copy both fields share them and, for
    	// example, setBold on one also shows on the other.
    	super.copyVendorFields(adf);
    	this.entity = adf.entity;
        this.name = adf.name;
        this.classifier = adf.classifier;
        this.header = adf.header;
        this.header2 = adf.header2;
        this.type = adf.type;
        this.description = adf.description;
        this.aggregator = adf.aggregator;
        this.emitsAggregator = adf.emitsAggregator;
        this.dataSource = adf.dataSource;
        this.group = adf.group;
        this.dataType = adf.dataType;
        this.techs = adf.techs;
        this.fontStyle = adf.fontStyle;
    }

    /**
     * @return the classifier.
     */
    public String getClassifier()
    {
        return classifier;
    }

    /**
     * @param classifier
     *            the classifier to set.
     */
    public void setClassifier(String classifier)
    {
        this.classifier = classifier;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param aggregator
     *            the aggregator.
     */
    public void setAggregator(String aggregator)
    {
        this.aggregator = aggregator;
    }

    /**
     * @param dataSource
     *            the dataSource.
     */
    public void setDataSource(String dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * @param dataType
     *            the dataType.
     */
    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    /**
     * @param description
     *            the description.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @param emitsAggregator
     *            the emitsAggregator.
     */
    public void setEmitsAggregator(boolean emitsAggregator)
    {
        this.emitsAggregator = emitsAggregator;
    }

    /**
     * @param group
     *            the group.
     */
    public void setGroup(String group)
    {
        this.group = group;
    }

    /**
     * @param header
     *            the header.
     */
    public void setHeader(String header)
    {
        this.header = header;
    }

    /**
     * @param header2
     *            the header2.
     */
    public void setHeader2(String header2)
    {
        this.header2 = header2;
    }

    /**
     * @param type
     *            the type.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the aggregator.
     */
    public String getAggregator()
    {
        return aggregator;
    }

    /**
     * @return the dataSource.
     */
    public String getDataSource()
    {
        return dataSource;
    }

    /**
     * @return the dataType.
     */
    public String getDataType()
    {
        return dataType;
    }

    /**
     * @return the description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the emitsAggregator.
     */
    public boolean isEmitsAggregator()
    {
        return emitsAggregator;
    }

    /**
     * @return the group.
     */
    public String getGroup()
    {
        return group;
    }

    /**
     * @return the header.
     */
    public String getHeader()
    {
        // Only the returned value is cut; the stored header keeps its full length and toString
        // prints it whole. A 120-character header yields its first 100 characters plus a debug log
        // entry.
        if (this.header != null && this.header.length() > 100)
        {
            logger.debug4("Header for field " + this.name + " too long: " + this.header
                    + ". Truncating at 100 chars");
            return this.header.substring(0, 100);
        } else
            return this.header;
    }

    /**
     * @return the header2.
     */
    public String getHeader2()
    {
        // Same 100-character cut and logging as getHeader, applied to the second header line.
        if (this.header2 != null && this.header2.length() > 100)
        {
            logger.debug4("Header2 for field " + this.name + " too long: " + this.header2
                    + ". Truncating at 100 chars");
            return this.header2.substring(0, 100);
        } else
            return this.header2;
    }

    /**
     * @return the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the fullname.
     */
    public String getFullName()
    {
        // Combines the inherited vendor value with this field's classifier and name.
        return getFullName(vendor, classifier, name);
    }

    public static String getFullName(String vendor, String classifier, String name)
    {
        // With a classifier the result has three parts, vendor.classifier.name; without one, a
        // null vendor gives the bare name and any other vendor gives vendor.name. Example: vendor
        // V, classifier null, name N gives V.N.
        if (classifier != null)
            return vendor + "." + classifier + "." + name;
        else if (vendor == null)
            return name;
        else
            return vendor + "." + name;
    }

    /**
     * @return the type.
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the technology.
     */
    public String[] getTechs()
    {
        // Returns the stored array itself, so changing its elements changes this field.
        return techs;
    }

    public void setTechs(String[] techList)
    {
        techs = techList;
    }

    /**
     * Inner class, so each instance is tied to an enclosing field; its flags are changed through
     * the enclosing setters.
     */
    private class FontStyle
    {

        /** font style. */
        boolean isBold = false;

        boolean isUnderline = false;

        boolean isStrikeThro = false;

        int colour = 0;

        /**
         * Bold sets bit 1, underline bit 2 and strike-through bit 4; bold with strike-through
         * gives 5 and no flags gives 0. Colour is not part of the mask.
         */
        public int calculateFontStyleMask()
        {
            int m_bold = 1;
            int m_underline = 2;
            int m_strikeThro = 4;
            int m_style = 0;
            if (isBold)
            {
                m_style |= m_bold;
            }
            if (isUnderline)
            {
                m_style |= m_underline;
            }
            if (isStrikeThro)
            {
                m_style |= m_strikeThro;
            }
            return m_style;
        }
    }

    /**
     * @return int
     */
    public int getFontStyleMask()
    {
        return fontStyle.calculateFontStyleMask();
    }

    public FontStyle getFontStyle()
    {
        return fontStyle;
    }

    public void setFontStyle(FontStyle fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    /**
     * @return the colour.
     */
    public int getColour()
    {
        return fontStyle.colour;
    }

    /**
     * @param colourStr
     *            the colour to set.
     */
    public void setColour(String colourStr)
    {
        if (colourStr != null)
        {
            // Parses a decimal integer, so non-numeric text throws NumberFormatException; null
            // leaves the colour unchanged.
            this.fontStyle.colour = new Integer(colourStr).intValue();
        }
    }

    /**
     * @param isbold
     *            "yes" to set bold.
     */
    public void setBold(String isbold)
    {
        // Only yes, in any letter case, sets the flag; any other value, including no, leaves it as
        // it is, so this setter never clears bold.
        if (isbold != null && isbold.equalsIgnoreCase("yes"))
        {
            this.fontStyle.isBold = true;
        }
    }

    /**
     * @return boolean.
     */
    public boolean getBold()
    {
        return this.fontStyle.isBold;
    }

    /**
     * @param isunderline
     *            "yes" to set underline.
     */
    public void setUnderline(String isunderline)
    {
        // Same rule as setBold: only yes turns underline on, and nothing here turns it off.
        if (isunderline != null && isunderline.equalsIgnoreCase("yes"))
        {
            this.fontStyle.isUnderline = true;
        }
    }

    /**
     * @param isStrikeThro
     *            "yes" to set strike-through.
     */
    public void setStrikeThro(String isStrikeThro)
    {
        // Same rule again for strike-through.
        if (isStrikeThro != null && isStrikeThro.equalsIgnoreCase("yes"))
        {
            this.fontStyle.isStrikeThro = true;
        }
    }

    /**
     * Lists entity and full name first, then the superclass text, then the raw header fields
     * without truncation, then one tech entry for each element of techs.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(entity_name, " + entity + ") ");
        buffer.append("(field_name, " + getFullName() + ") ");
        buffer.append(super.toString());

        buffer.append("(field_header, " + header + ") ");
        buffer.append("(field_header2, " + header2 + ") ");
        buffer.append("(field_type, " + type + ") ");
        buffer.append("(field_desc, " + description + ") ");
        buffer.append("(field_aggregator, " + aggregator + ") ");
        buffer.append("(field_emits_aggregator, " + emitsAggregator + ") ");
        buffer.append("(datasource, " + dataSource + ") ");
        buffer.append("(field_group, " + group + ") ");
        buffer.append("(datatype, " + dataType + ") ");
        for (int i = 0; i < techs.length; i++)
        {
            buffer.append(" (tech, " + techs[i] + ") ");
        }
        return buffer.toString();
    }

    public String getEntity()
    {
        return this.entity;
    }

    public void setEntity(String entity)
    {
        this.entity = entity;
    }
}
