/*
 * Stand-in for the Comnitel tokenizer (outside code, not shipped with this project).
 */
package com.comnitel.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FastTokenizer {

    private final String delimiters;

    public FastTokenizer(String delimiters) {
        this.delimiters = delimiters;
    }

    /**
     * The tokens of s, empty ones left out.
     */
    public ArrayList parse(String s) {
        ArrayList tokens = new ArrayList();
        StringTokenizer st = new StringTokenizer(s, delimiters);
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        return tokens;
    }
}
