/*
 * Describes a quiz tour: its title, the id of its tour and the list of stations. The related tour
 * is the only field with a setter. getRelatedOoi and getRelatedTour both read it, so either one
 * sees what setRelatedTour stored. Station is Serializable like GeoGame, so a whole game can be
 * serialized together with its stations and related tour.
 */
package de.mirorix.objects;

import java.io.Serializable;
import java.util.List;

/**
 * A geo game: a quiz with stations along a tour. Parsed from the API's JSON; the related tour is
 * set by GeoGameRepository from the tour's own answer.
 */
public class GeoGame implements Serializable {
    private String id;
    private String title;
    private String tourId;
    private List<Station> stations;
    /**
     * Null until setRelatedTour is called; tourId holds that tour's id from the start.
     */
    private TourOrPoi relatedTour;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTourId() {
        return tourId;
    }

    public List<Station> getStations() {
        return stations;
    }

    public TourOrPoi getRelatedOoi() {
        return relatedTour;
    }

    public TourOrPoi getRelatedTour() {
        return relatedTour;
    }

    public void setRelatedTour(TourOrPoi relatedTour) {
        this.relatedTour = relatedTour;
    }

    /**
     * A place on the tour with a question; the right answer reveals a hint and a part of the
     * solution.
     */
    public static class Station implements Serializable {
        private String title;
        /**
         * getLatitude and getLongitude return these under longer names. Both default to 0 when the
         * data lacks them.
         */
        private double lat;
        private double lon;
        private String question;
        private List<String> answers;
        /**
         * A plain int with no bounds check against the answers list; it stays 0 when absent.
         */
        private int correctAnswer;
        private String hint;
        private String solution;

        public String getTitle() {
            return title;
        }

        public double getLatitude() {
            return lat;
        }

        public double getLongitude() {
            return lon;
        }

        public String getQuestion() {
            return question;
        }

        public List<String> getAnswers() {
            return answers;
        }

        public int getCorrectAnswer() {
            return correctAnswer;
        }

        public String getHint() {
            return hint;
        }

        public String getSolution() {
            return solution;
        }
    }
}
