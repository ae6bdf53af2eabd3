package de.renvivex.andachtsapp.helpers;

public class MathHelper {

    /**
     * For an integer s between 0 and 23, function finds the four-hour interval s is a part of.
     *
     * @param s integer between 0 and 23
     * @return String with two integers separated by comma, representing the interval
     */
    public static String inWhichRange(int s) {
        // easy to adapt to other ranges...
        int startIncl = 0;
        int endIncl = 24;
        int range = 3; // => 4 hour interval
        int counter = startIncl;
        // Steps of 3 give [0,3], [3,6], …, [21,24]; neighbouring intervals share their border and
        // the lower one wins, so s = 3 gives "0, 3" and s = 5 gives "3, 6".
        while (counter < endIncl) {
            int end = counter + range;
            if (intervalContains(counter, end, s)) {
                // found
                return counter + ", " + end;
            }
            counter = end;
        }
        // Reached only for s below 0 or above 24; s = 24 still lands in "21, 24".
        return null;
    }

    /**
     * Helper Method to check if a number s is part of the interval [startIncl, endIncl].
     */
    private static boolean intervalContains(int startIncl, int endIncl, int s) {
        if (s >= startIncl && s <= endIncl) {
            return true;
        }
        return false;
    }
}
