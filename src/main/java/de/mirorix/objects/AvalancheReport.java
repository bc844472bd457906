/*
 * Groups the per-region avalanche data; only the nested region type holds fields.
 */
package de.mirorix.objects;

/**
 * The avalanche report: the API ("avalanche/{region ids}") sends it per avalanche region.
 */
public class AvalancheReport {

    /**
     * The report of one region: its name, danger level (1 to 5) and text.
     */
    public static class AvalancheRegion {
        /**
         * There are no setters or constructor arguments, so only code that writes private fields
         * directly can fill these. A missing field stays null, or 0 for dangerLevel, which is
         * outside 1 to 5.
         */
        private String id;
        private String name;
        private int dangerLevel;
        private String text;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getDangerLevel() {
            return dangerLevel;
        }

        public String getText() {
            return text;
        }
    }
}
