package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

/**
 * Column data for a peg.
 * 
 */

public class AddPegData extends AddColumnData
{

    /*
     * Return the full name without the '&' prefix
     */
    public String getPegName()
    {
        // The inherited vendor.classifier.name form, with no '&' added.
        return super.getFullName();
    }
    
    /**
     * Pegs are referred to with an '&' prefix, e.g. "&Vendor.cls.name".
     */
    public String getFullName()
    {
        return "&"+getPegName();
    }

    public String getDataSource()
    {
        // Always "Traffic", whatever setDataSource was given.
        return "Traffic";
    }

}
