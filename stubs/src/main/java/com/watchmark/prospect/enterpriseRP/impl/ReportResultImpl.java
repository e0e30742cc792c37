/*
 * Stand-in for the Watchmark report result (outside code, not shipped with this project):
 * what the report engine stand-in (ReportServiceImpl) computed. The rows carry the focal
 * entity's FDN attribute under its own name, the rollup time (dd-MM-yyyy HH:mm:ss) under TSTAMP
 * and the instance id under INSTANCE_ID.
 */
package com.watchmark.prospect.enterpriseRP.impl;

import java.util.Collection;
import java.util.List;

import com.watchmark.common.expressions.WmEntity;
import com.watchmark.prospect.enterpriseRP.api.ReportResult;

public class ReportResultImpl implements ReportResult {

    private final WmEntity focalEntity;
    private final List fields;
    private final List rows;
    private final int rowCount;

    public ReportResultImpl(WmEntity focalEntity, List fields, List rows, int rowCount) {
        this.focalEntity = focalEntity;
        this.fields = fields;
        this.rows = rows;
        this.rowCount = rowCount;
    }

    public Collection getRows() {
        return rows;
    }

    public Collection getFields() {
        return fields;
    }

    public String getInstanceColumnName() {
        return focalEntity.getFdnAttr();
    }

    public String getTimeRollupColumnName() {
        return ReportServiceImpl.TSTAMP;
    }

    public String getPrimaryKeyInstanceColumnName() {
        return ReportServiceImpl.INSTANCE_ID;
    }

    public WmEntity getFocalEntity() {
        return focalEntity;
    }

    /** The rows written to the target table, or the rows computed when there is none. */
    public int getRowCount() {
        return rowCount;
    }
}
