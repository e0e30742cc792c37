/*
 * Contract for collecting, reading and clearing text output messages.
 */
package com.valvalia.pm.summaryservice.utils;

import java.util.List;

public interface SummariesOutputMessaging
{
    void addOutput(String msg);
    List<String> getOutput();
    void clearOutput();
}
