/*
 * Describes a computed field whose value comes from its calcSource text, and builds four standard
 * expressions through static factories. Each factory starts from getStandardExpression, which sets
 * the entity, type E, the Traffic data source, a single Generic technology and the Neutral vendor,
 * then fills in the name, headers, aggregator, group, data type and calculation.
 * isStandardExpression recognises the four standard names ignoring case, and getFullName relies on
 * it to report them without a vendor prefix.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.transfer;

/**
 * Field data for an expression.
 * 
 */
public class AddExpressionData extends AddFieldData
{

    public static final String NUMDAYS = "NUMDAYS";

    public static final String NUMHOURS = "NUMHOURS";

    public static final String RGR = "rg_reap";

    public static final String UNKNOWN_ENTERPRISE = "UnknownEnterpriseField";

    private String calcSource = null;

    /**
     * A plain numeric identifier that stays 0 until setFieldId is called.
     */
    private int fieldId;

    public AddExpressionData()
    {
        super();
    }

    public String getCalcSource()
    {
        return calcSource;
    }

    public void setCalcSource(String calcSource)
    {
        this.calcSource = calcSource;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[ ");
        buffer.append(super.toString());
        buffer.append(" (calc_source, " + calcSource + ") ");
        buffer.append(" ] ");
        return buffer.toString();
    }

    public int getFieldId()
    {
        return fieldId;
    }

    public void setFieldId(int fieldId)
    {
        this.fieldId = fieldId;
    }

    public String getFullName()
    {
        // Standard expressions keep their bare name; any other name goes through the inherited
        // vendor and classifier rule, so a field with vendor Neutral and no classifier would
        // otherwise read Neutral.NUMDAYS.
        if (isStandardExpression(name))
            return name;
        else
            return super.getFullName();
    }

    public static boolean isStandardExpression(String field)
    {
        // Comparison ignores case, so rg_REAP matches; a null argument throws
        // NullPointerException.
        if (field.equalsIgnoreCase(AddExpressionData.RGR)
                || field.equalsIgnoreCase(AddExpressionData.NUMDAYS)
                || field.equalsIgnoreCase(AddExpressionData.NUMHOURS)
                || field.equalsIgnoreCase(AddExpressionData.UNKNOWN_ENTERPRISE))
            return true;
        return false;
    }

    public static AddExpressionData getNumHoursExpression(String entity)
    {
        AddExpressionData data = getStandardExpression(entity);
        data.setName(NUMHOURS);
        data.setHeader("#_Hours");
        data.setHeader2("InReprt");
        data.setDescription("# of hours in Report");
        data.setAggregator("C");
        data.setEmitsAggregator(false);
        data.setGroup("PCALC");
        data.setDataType("F");
        // The calculation can be replaced through the numhours.expression system property; when
        // that property is unset the expression is the constant 1.
        data.setCalcSource(System.getProperty("numhours.expression", "1"));
        return data;
    }

    public static AddExpressionData getNumDaysExpression(String entity)
    {
        AddExpressionData data = getStandardExpression(entity);
        data.setName(NUMDAYS);
        data.setHeader("#_Days");
        data.setHeader2("InReprt");
        data.setDescription("# of days in Report");
        data.setAggregator("C");
        data.setEmitsAggregator(false);
        data.setGroup("PCALC");
        data.setDataType("F");
        data.setCalcSource("DAYSINREPORT()");
        return data;
    }

    public static AddExpressionData getRGRExpression(String entity)
    {
        AddExpressionData data = getStandardExpression(entity);
        data.setName(RGR);
        data.setHeader("RG");
        data.setHeader2("Reap");
        data.setDescription("ReportGenerator Internal Count");
        data.setAggregator("N");
        data.setEmitsAggregator(false);
        data.setGroup("PCALC");
        data.setDataType("I");
        data.setCalcSource("1");
        return data;
    }

    public static AddExpressionData getUnknownEnterpriseField(String entity)
    {
        AddExpressionData data = getStandardExpression(entity);
        data.setName(UNKNOWN_ENTERPRISE);
        data.setHeader("Unknown");
        data.setHeader2("Field");
        data.setDescription("Unknown Field exported from Enterprise Server");
        data.setAggregator("S");
        data.setEmitsAggregator(false);
        data.setGroup("PCALC");
        data.setDataType("I");
        // Aggregates with S and evaluates nullInt(), where the other three factories use C or N
        // with a constant or a report function.
        data.setCalcSource("nullInt()");
        return data;
    }

    private static AddExpressionData getStandardExpression(String entity)
    {
        AddExpressionData data = new AddExpressionData();
        data.setEntity(entity);
        data.setType("E");
        data.setDataSource("Traffic");
        // A fresh one-element array is built on every call, so replacing the techs of one result
        // does not affect another.
        data.setTechs(new String[] { AddFieldData.GENERIC_TECHNOLOGY });
        data.setVendor(AddFieldData.VENDOR_NEUTRAL);
        return data;
    }

}
