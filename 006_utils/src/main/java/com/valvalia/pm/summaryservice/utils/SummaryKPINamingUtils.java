/*
 * Copies each non-null DestField property onto a KPIDefinition, so null destination values leave
 * the KPI's existing values in place. The field branch becomes the classifier and the column data
 * type becomes the type.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.model.DestField;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;

public class SummaryKPINamingUtils
{

    public static void merge(KPIDefinition kpi, DestField dest)
    {

        if (dest.getVendor() != null)
        {
            kpi.setVendor(dest.getVendor());
        }

        if (dest.getFieldBranch() != null)
        {
            kpi.setClassifier(dest.getFieldBranch());
        }

        if (dest.getFieldName() != null)
        {
            kpi.setName(dest.getFieldName());
        }

        if (dest.getFieldDescription() != null)
        {
            kpi.setDescription(dest.getFieldDescription());
        }

        if (dest.getColumnDataType() != null)
        {
            kpi.setType(dest.getColumnDataType());
        }

        if (dest.getPrecision() != null)
        {
            // A non-numeric precision throws NumberFormatException, and by then the earlier
            // properties have already been applied.
            kpi.setPrecision(new Integer(Integer.parseInt(dest.getPrecision())));
        }
    }
}
