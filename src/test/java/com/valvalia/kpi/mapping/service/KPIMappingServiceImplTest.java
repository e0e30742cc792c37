package com.valvalia.kpi.mapping.service;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

import com.watchmark.common.expressions.AggregationType;
import com.watchmark.common.expressions.WmCalcField;
import com.watchmark.common.expressions.WmEntity;

import junit.framework.TestCase;

public class KPIMappingServiceImplTest extends TestCase {

    public void testReportsExpressionsNamingUnknownFields() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:kpimapping");
        try {
            Statement s = c.createStatement();
            s.execute("CREATE TABLE wmn_entity(entity_id INT, entity_name VARCHAR(30), fdn_attr VARCHAR(30))");
            s.execute("CREATE TABLE wmd_dict_name(field_id INT, entity_id INT, name VARCHAR(60))");
            s.execute("INSERT INTO wmn_entity VALUES (1, 'cell', 'CELL_ID')");
            s.execute("INSERT INTO wmd_dict_name VALUES (10, 1, '&PEG1')");
            WmEntity cell = new KPICacheDictionary(c).findEntity("cell");
            WmCalcField good = new WmCalcField("Rate", cell, "{&PEG1}*2", AggregationType.make("S"), 0);
            WmCalcField chained = new WmCalcField("Half", cell, "{Rate}/2", AggregationType.make("A"), 0);
            WmCalcField bad = new WmCalcField("Bad", cell, "{&PEG1}/{&PEG9}", AggregationType.make("S"), 0);
            HashMap errors = new KPIMappingServiceImpl(c).load(c, new WmCalcField[] {good, chained, bad}, false);
            assertEquals(1, errors.size());
            assertTrue(String.valueOf(errors.get(bad)).indexOf("&PEG9") > 0);
        } finally {
            c.close();
        }
    }
}
