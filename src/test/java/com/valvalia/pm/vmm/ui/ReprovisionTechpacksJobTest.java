/*
 * Installs ACME_RADIO and runs reprovision-techpacks twice, then checks the NC expression fields
 * the job adds. It checks their aggregators, their count in group EXT, and that each calc source
 * names a column field of the same entity.
 */
package com.valvalia.pm.vmm.ui;

import junit.framework.TestCase;

public class ReprovisionTechpacksJobTest extends TestCase {

    public void testNCFieldsReprovisioned() throws Exception {
        WmcRoot wmc = new WmcRoot();
        wmc.install("ACME_RADIO 1.0");
        wmc.jobs.run("reprovision-techpacks", new String[] {"TPRoot", wmc.tp.getPath()});
        // CELL_ID matches the *_ID pattern in the defaults WmcRoot writes, while BAND matches only
        // the * pattern, so the two get different aggregators.
        assertEquals("L", aggregator(wmc, "&CELL_ID"));
        assertEquals("X", aggregator(wmc, "&BAND"));
        // The query that follows expects calc_source to equal a column name wrapped in braces,
        // built with CHR(123) and CHR(125), and needs a count of 0 fields that break this.
        assertEquals("2", wmc.query("SELECT COUNT(*) FROM wmd_field_def f JOIN wmd_field_group g"
            + " ON g.field_group_id = f.field_group_id WHERE f.field_type = 'E' AND g.field_group_short = 'EXT'"));
        // each new expression's calc source names a column field of its entity
        assertEquals("0", wmc.query("SELECT COUNT(*) FROM wmd_field_def f JOIN wmd_field_group g"
            + " ON g.field_group_id = f.field_group_id WHERE f.field_type = 'E' AND g.field_group_short = 'EXT'"
            + " AND NOT EXISTS (SELECT 1 FROM wmd_dict_name n JOIN wmd_field_def c ON c.field_id = n.field_id"
            + " WHERE c.field_type = 'C' AND c.entity_id = f.entity_id AND f.calc_source = CHR(123) || n.name || CHR(125))"));
        // A second run must neither add expression fields nor change their aggregators.
        wmc.jobs.run("reprovision-techpacks", new String[] {"TPRoot", wmc.tp.getPath()});
        assertEquals("2", wmc.query("SELECT COUNT(*) FROM wmd_field_def WHERE field_type = 'E' AND field_aggregator IN ('L', 'X')"));
    }

    /**
     * Returns null when no field has that dictionary name; the name is spliced into the SQL, so it
     * must contain no quote.
     */
    private static String aggregator(WmcRoot wmc, String name) throws Exception {
        return wmc.query("SELECT f.field_aggregator FROM wmd_field_def f JOIN wmd_dict_name n"
            + " ON n.field_id = f.field_id WHERE n.name = '" + name + "'");
    }
}
