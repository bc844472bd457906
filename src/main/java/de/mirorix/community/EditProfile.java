/*
 * Carries one community profile from the JSON answer, through the parcelled edit screens, to the
 * update, where the edited copy is compared with the original. Sports and qualifications are held
 * as id strings, while the selection methods take and give Integer ids and convert between the
 * two. writeToParcel and CREATOR must keep the same order. The newsletter flag and the three
 * counts travel together as one int array.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A community profile as shown and edited: names, about text, profile and background image,
 * favoured sports and outdoor qualifications (ids as the API sends them), the newsletter choice
 * and the counts of tours, conditions and comments.
 */
public class EditProfile implements Parcelable {

    private String userId;
    private String forename;
    private String lastname;
    private String aboutMe;
    /**
     * Both images start as empty Image objects, so a new or parsed profile never has a null image.
     */
    private Image profileImage = new Image();
    private Image backgroundImage = new Image();
    private List<String> favouredSports = new ArrayList<>();
    private List<String> qualifications = new ArrayList<>();
    private boolean subscribed;
    private int tourCount;
    private int conditionCount;
    private int commentCount;

    /**
     * The profile in the shape the community's user answer has.
     */
    public static EditProfile fromJson(final JSONObject json) {
        final EditProfile profile = new EditProfile();
        // optString gives an empty string for a missing key, so missing names arrive as empty text
        // rather than null.
        profile.userId = json.optString("id");
        profile.forename = json.optString("forename");
        profile.lastname = json.optString("lastname");
        profile.aboutMe = json.optString("aboutMe");
        // has, rather than opt alone, keeps the empty default Image when the key is missing.
        if (json.has("profileImage")) {
            profile.profileImage = new Image(json.optString("profileImage"));
        }
        if (json.has("backgroundImage")) {
            profile.backgroundImage = new Image(json.optString("backgroundImage"));
        }
        readIds(json.optJSONArray("favouredSports"), profile.favouredSports);
        readIds(json.optJSONArray("outdoorQualifications"), profile.qualifications);
        final JSONObject configuration = json.optJSONObject("configuration");
        // Subscribed only when the configuration object exists and its oaNewsletterCommon flag is
        // true; a missing object or flag means not subscribed.
        profile.subscribed = configuration != null && configuration.optBoolean("oaNewsletterCommon");
        // Missing counts read as 0.
        profile.tourCount = json.optInt("tourCount");
        profile.conditionCount = json.optInt("conditionCount");
        profile.commentCount = json.optInt("commentCount");
        return profile;
    }

    private static void readIds(final JSONArray array, final List<String> ids) {
        // A missing array is null and adds nothing. Each element is read as text, so a numeric id
        // 12 becomes "12".
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        // trim drops the spare space when a part is empty: forename "A" with an empty lastname
        // gives "A".
        return (forename + " " + lastname).trim();
    }

    public String getForename() {
        return forename;
    }

    public void setForename(final String forename) {
        this.forename = forename;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(final String lastname) {
        this.lastname = lastname;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(final String aboutMe) {
        this.aboutMe = aboutMe;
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

    /**
     * Takes the selected sports; false if they are the ones already favoured.
     */
    public boolean updateSports(final List<Integer> selection) {
        final List<String> sports = new ArrayList<>();
        for (final Integer id : selection) {
            sports.add(String.valueOf(id));
        }
        // List equality depends on order, so the same ids in a new order count as a change. For
        // example, [3, 5] against favoured ["5", "3"] returns true and replaces the list.
        if (sports.equals(favouredSports)) {
            return false;
        }
        // A new list replaces the old one instead of changing it, so a list obtained earlier from
        // getFavouredSports keeps the old ids.
        favouredSports = sports;
        return true;
    }

    public List<String> getQualifications() {
        return qualifications;
    }

    public ArrayList<Integer> getQualificationIds() {
        final ArrayList<Integer> ids = new ArrayList<>();
        for (final String id : qualifications) {
            // Integer.valueOf throws NumberFormatException for an id that is not a whole number,
            // such as an empty string.
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    public void removeQualifications(final List<Integer> ids) {
        for (final Integer id : ids) {
            // Removes by value, since remove gets a String and not an index; an id that is not
            // present is ignored.
            qualifications.remove(String.valueOf(id));
        }
    }

    public void addQualifications(final List<Integer> ids) {
        for (final Integer id : ids) {
            // Skips ids already present, so no id appears twice; new ids go to the end.
            if (!qualifications.contains(String.valueOf(id))) {
                qualifications.add(String.valueOf(id));
            }
        }
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getTourCount() {
        return tourCount;
    }

    public int getConditionCount() {
        return conditionCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean sportsChanged(final EditProfile original) {
        // Order counts here, as in updateSports.
        return !favouredSports.equals(original.favouredSports);
    }

    public boolean qualificationsChanged(final EditProfile original) {
        // Order counts: an id removed and added again sits at the end, so the lists differ even
        // with the same ids.
        return !qualifications.equals(original.qualifications);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(userId);
        dest.writeString(forename);
        dest.writeString(lastname);
        dest.writeString(aboutMe);
        dest.writeParcelable(profileImage, flags);
        dest.writeParcelable(backgroundImage, flags);
        dest.writeStringList(favouredSports);
        dest.writeStringList(qualifications);
        // The flag as 1 or 0, followed by the three counts; createFromParcel reads them back by
        // position 0 to 3.
        dest.writeIntArray(new int[] {subscribed ? 1 : 0, tourCount, conditionCount, commentCount});
    }

    public static final Creator<EditProfile> CREATOR = new Creator<EditProfile>() {
        @Override
        public EditProfile createFromParcel(final Parcel in) {
            final EditProfile profile = new EditProfile();
            profile.userId = in.readString();
            profile.forename = in.readString();
            profile.lastname = in.readString();
            profile.aboutMe = in.readString();
            profile.profileImage = in.readParcelable(Image.class.getClassLoader());
            profile.backgroundImage = in.readParcelable(Image.class.getClassLoader());
            // Fills the empty lists created by the field initialisers.
            in.readStringList(profile.favouredSports);
            in.readStringList(profile.qualifications);
            final int[] values = in.createIntArray();
            profile.subscribed = values[0] != 0;
            profile.tourCount = values[1];
            profile.conditionCount = values[2];
            profile.commentCount = values[3];
            return profile;
        }

        @Override
        public EditProfile[] newArray(final int size) {
            return new EditProfile[size];
        }
    };
}
