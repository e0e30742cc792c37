/*
 * Builds a CELL_TAB relation in memory and checks its create-table DDL: types, NOT NULL, primary
 * key, tablespace and range partition. It also checks the alter DDL, which adds only the columns a
 * callback reports as missing.
 */
package com.valvalia.vmm.dbservice.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvalia.vmm.dbservice.template.CreateTableTemplate;

import java.util.GregorianCalendar;

import org.junit.Test;

public class RelationDDLTest {

    /**
     * Columns join the relation through their constructors, and the DDL lists them in that order.
     */
    private Relation table() {
        Relation r = new Relation("CELL_TAB");
        r.setTablespace("TS1");
        StringColumn cell = new StringColumn(r);
        cell.setName("CELL");
        cell.setLength(50);
        // Key columns come out NOT NULL and appear in CELL_TAB_PK in the order they were added.
        cell.addToPrimaryKey();
        DateColumn tstamp = new DateColumn(r);
        tstamp.setName("TSTAMP");
        tstamp.addToPrimaryKey();
        // GregorianCalendar months count from 0, so month 0 is January, which shows as 0102 in the
        // partition bound.
        tstamp.partitionByRange().addPartition("P1", new GregorianCalendar(2024, 0, 2).getTime());
        NumericColumn calls = new NumericColumn(r);
        calls.setName("CALLS");
        // Not in the key, so NULL; precision 10 gives NUMBER(10).
        calls.setPrecision(10);
        return r;
    }

    @Test
    public void createTableWithKeyAndPartitions() {
        assertEquals("create table CELL_TAB\n(\nCELL VARCHAR2(50) NOT NULL,\nTSTAMP DATE NOT NULL,\n"
                + "CALLS NUMBER(10) NULL,\nCONSTRAINT CELL_TAB_PK PRIMARY KEY (CELL, TSTAMP)\n)\ntablespace TS1\n"
                + "\npartition by RANGE (TSTAMP)\n(\n"
                + "partition P1 values less than (TO_DATE('20240102 000000', 'yyyymmdd HH24MISS'))\n)\n",
                table().getDDL(new CreateTableTemplate()));
    }

    @Test
    public void alterAddsOnlyMissingColumns() throws Exception {
        Relation r = table();
        // The callback answers for each column name; only CALLS is reported missing, so only it is
        // added.
        assertEquals("alter table CELL_TAB add (\nCALLS NUMBER(10) NULL\n)", r.getAlterDDL(new Relation.Alter() {
            public boolean isPresent(String name) {
                return !name.equals("CALLS");
            }
        }));
        // With every column present the result is null rather than an empty statement.
        assertNull(r.getAlterDDL(new Relation.Alter() {
            public boolean isPresent(String name) {
                return true;
            }
        }));
    }
}
