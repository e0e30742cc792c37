/*
 * Checks FieldNameMangler against an in-memory persister. Long KPI names become short aliases, and
 * names that collide get a numbered suffix. Aliases saved for a context are reused after clear and
 * reload, while new names still avoid them.
 */
package com.valvalia.util.mangler;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FieldNameManglerTest {

    /** keeps the saved aliases in memory */
    private final Map store = new HashMap();

    /**
     * load hands out a copy, so the mangler's changes reach the store only through save; an
     * unknown context yields an empty map.
     */
    private final ManglingPersister persister = new ManglingPersister() {
        public Map load(String context) {
            return store.containsKey(context) ? new HashMap((Map) store.get(context)) : new HashMap();
        }

        // Merges into the stored map, so aliases from earlier saves survive and a repeated key
        // takes the new alias.
        public void save(String context, Map aliases) {
            Map stored = (Map) store.get(context);
            if (stored == null) store.put(context, stored = new HashMap());
            stored.putAll(aliases);
        }
    };

    private static KPIColumnDesc kpi(String fullName) {
        KPIColumnDesc desc = new KPIColumnDesc();
        desc.setEntityName("CELL");
        desc.setFullName(fullName);
        return desc;
    }

    /**
     * One generate call covers all descriptors, so collisions among them are resolved together;
     * aliases come back in input order.
     */
    private String[] aliases(FieldNameMangler mangler, String[] names) {
        KPIColumnDesc[] kpis = new KPIColumnDesc[names.length];
        for (int i = 0; i < names.length; i++) kpis[i] = kpi(names[i]);
        mangler.generateKPIColumnAliases(kpis, "CELL_DSM");
        String[] result = new String[names.length];
        for (int i = 0; i < names.length; i++) result[i] = kpis[i].getAlias();
        return result;
    }

    @Test
    public void aliasesAreShortUniqueAndKept() throws Exception {
        FieldNameMangler mangler = new FieldNameMangler(persister, true, false, false);
        mangler.load("CELL_DSM");
        String[] first = aliases(mangler, new String[] { "V.a.Number of dropped calls during handover (%)",
                "V.b.Number of dropped calls during handover (%)", "V.a.3G calls" });
        // Both names shorten to the same 29 characters; the second gets _2 and loses its last
        // letter, ending at 30 characters.
        assertEquals("NMBR_OF_DRPPD_CLLS_DRNG_HNDVR", first[0]);
        assertEquals("NMBR_OF_DRPPD_CLLS_DRNG_HNDV_2", first[1]);
        // A leading digit gets a K in front.
        assertEquals("K3G_CALLS", first[2]);
        mangler.save("CELL_DSM");
        mangler.clear("CELL_DSM");

        mangler.load("CELL_DSM");
        String[] again = aliases(mangler, new String[] { "V.c.3G calls", "V.b.Number of dropped calls during handover (%)" });
        // The saved K3G_CALLS is already taken, so the new full name gets K3G_CALLS_2.
        assertEquals("K3G_CALLS_2", again[0]);
        // The same full name as before gets its saved alias back.
        assertEquals(first[1], again[1]);
    }
}
