package de.mirorix.community;

import de.mirorix.bundles.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile as edited: names, about text, profile and background image, favoured sports
 * and outdoor qualifications.
 */
public class EditProfile {

    private String forename;
    private String lastname;
    private String aboutMe;
    private Image profileImage = new Image();
    private Image backgroundImage = new Image();
    private List<String> favouredSports = new ArrayList<>();
    private List<String> qualifications = new ArrayList<>();

    public String getForename() {
        return forename;
    }

    public String getLastname() {
        return lastname;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public Image getProfileImage() {
        return profileImage;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public List<String> getFavouredSports() {
        return favouredSports;
    }

    public List<String> getQualifications() {
        return qualifications;
    }

    public boolean sportsChanged(final EditProfile original) {
        return !favouredSports.equals(original.favouredSports);
    }

    public boolean qualificationsChanged(final EditProfile original) {
        return !qualifications.equals(original.qualifications);
    }
}
