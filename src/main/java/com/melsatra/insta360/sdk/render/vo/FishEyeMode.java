/*
 * Parses a fish-eye lens layout out of an underscore-separated offset string into a lens count,
 * one row of six numbers per lens, and a width and height. parseOffset is the only way to build
 * one: it checks the field count before reading any number and returns null rather than throwing
 * when the text is short or has a field that is not a number.
 */
package com.melsatra.insta360.sdk.render.vo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The fish-eye lens layout of a source, parsed from its offset text: "_"-separated numbers giving
 * the lens count n, then six numbers for each lens, then the width and height, e.g.
 * Source.DEFAULT_OFFSET.
 */
public class FishEyeMode implements Serializable {

    /**
     * Each lens takes this many consecutive fields, so lens i starts at field 1 + i * 6.
     */
    private static final int VALUES_PER_LENS = 6;

    private int lensCount;
    private double[][] lenses;
    private double width;
    private double height;

    /**
     * Returns null for text that does not hold a whole layout (fewer numbers than the lens count
     * needs, a count below 1, or a field that is not a number).
     */
    public static FishEyeMode parseOffset(String offset) {
        String[] fields = offset.split("_");
        try {
            int count = Integer.parseInt(fields[0]);
            // The layout needs 1 + 6n + 2 fields: for n = 2 that is 15 fields, so 14 are rejected
            // here before any index can run past the array.
            if (count < 1 || fields.length < 1 + count * VALUES_PER_LENS + 2) {
                return null;
            }
            FishEyeMode mode = new FishEyeMode();
            mode.lensCount = count;
            mode.lenses = new double[count][VALUES_PER_LENS];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < VALUES_PER_LENS; j++) {
                    // Fields go row by row: with n = 2, lens 1 value 0 is field 1 + 6 + 0 = 7.
                    mode.lenses[i][j] = Double.parseDouble(fields[1 + i * VALUES_PER_LENS + j]);
                }
            }
            // The width follows the last lens field (field 13 for n = 2) and the height comes
            // right after it; extra trailing fields are ignored.
            mode.width = Double.parseDouble(fields[1 + count * VALUES_PER_LENS]);
            mode.height = Double.parseDouble(fields[2 + count * VALUES_PER_LENS]);
            return mode;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "FishEyeMode lenses:" + lensCount + " " + Arrays.deepToString(lenses) + " size:" + width + "x" + height;
    }
}
