/*
 * Converts text between Simplified and Traditional Chinese with JChineseConvertor; if the
 * converter throws IOException, the input comes back unchanged.
 */
package com.garlavia;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public class ChineseUtil {
    public static String convertToTc(String scString) {
        String tcString = scString;
        try {
            // tcString already holds the input, so a failed conversion returns it.
            tcString = JChineseConvertor.getInstance().s2t(scString);
        } catch (IOException ignored) {
        }
        return tcString;
    }

    public static String convertToSc(String tcString) {
        String scString = tcString;
        try {
            scString = JChineseConvertor.getInstance().t2s(tcString);
        } catch (IOException ignored) {
        }
        return scString;
    }

}
