package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;

import java.util.Comparator;

/**
 * The comparator definition used to sort summaries into priority order before
 * processing commences. The order of processing is as follows:
 *
 *
 * 1) Priority (MIN to MAX) 2) Summary Type (Simple then Complex) 3) Summary
 * Name, using natural sort order
 *
 *
 */
class SummarySorter implements Comparator<Summary> {

    /**
     * Sorts the given summaries into priority order
     *
     * @param dis
     * @param dat
     * @return
     */
    @Override
    public int compare(Summary dis, Summary dat) {

        // get the priorities
        int disP = dis.getPriority();
        int datP = dat.getPriority();

        // now get the summary types
        boolean disC = SummaryServiceUtils.isComplexSummary(dis);
        boolean datC = SummaryServiceUtils.isComplexSummary(dat);

        // get the summary names
        String disName = dis.getName();
        String datName = dat.getName();

        return compare(disP, datP, disC, datC, disName, datName);
    }

    public static int compare(int disP, int datP, boolean disC, boolean datC, String disName, String datName) {
        // compare priorities
        if (disP != datP) {
            // The subtraction is safe only while priorities stay small enough not to overflow an
            // int.
            return disP - datP;
        }

        // compare summary types
        if (disC != datC) {
            // Simple summaries sort before complex ones when the priorities are equal.
            return disC ? 1 : -1;
        }

        // finally compare summary names
        return disName.compareTo(datName);

    }
}
