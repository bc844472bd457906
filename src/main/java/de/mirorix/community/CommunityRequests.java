/*
 * Builds the JSON request bodies for login, token, password reset and change, registration,
 * username lookup, newsletter, profile update, condition and comment. Each static method fills a
 * fresh org.json JSONObject from its arguments, plus values from the AppPreferences or AppConfig
 * singletons, and returns it. A JSONException is only printed, so the caller still gets whatever
 * was put before the failure. Optional parts are added only when the model reports them present or
 * changed. Images go in either as Base64 JPEG data or through ImageSync.toJson.
 */
package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppPreferences;
import de.mirorix.bundles.Image;
import de.mirorix.media.ImageUtils;
import de.mirorix.objects.Images;
import de.mirorix.sync.ImageSync;
import de.mirorix.util.DateUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRequests
{
	/**
	 * The login body uses the email as username and adds the password and the secret stored in
	 * AppPreferences.
	 */
	public static JSONObject loginRequest(String email, String password)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// With Android's org.json, putting a null value removes the key instead of failing, so
			// a null email or password simply leaves that field out.
			jsonObject.put("username", email);
			jsonObject.put("password", password);
			jsonObject.put("secret", AppPreferences.getInstance().getSecret());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * The token body carries only the token held in AppPreferences.
	 */
	public static JSONObject tokenRequest()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("token", AppPreferences.getInstance().getToken());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	public static JSONObject resetPasswordRequest(String email, String scheme)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("username", email);
			jsonObject.put("mobileAppCommand", String.format("%s://community/resetpassword", scheme));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Produces a nested body: top-level name and email, a configuration object, an auth object,
	 * meta.system.createdIn, and an activation command built from the scheme.
	 */
	public static JSONObject registrationRequest(String forename, String lastname, String email, String password, boolean newsletter, String scheme, String referrer)
	{
		JSONObject jsonObject = new JSONObject();

		JSONObject auth = new JSONObject();
		JSONObject configuration = new JSONObject();
		JSONObject meta = new JSONObject();
		JSONObject system = new JSONObject();

		try
		{
			jsonObject.put("forename", forename);
			jsonObject.put("lastname", lastname);
			jsonObject.put("email", email);

			// The terms flag is always true, and both newsletter flags take the single newsletter
			// argument.
			configuration.put("acceptGTC", true);
			configuration.put("oaNewsletterCommon", newsletter);
			configuration.put("oaNewsletterSpecial", newsletter);
			jsonObject.put("configuration", configuration);

			auth.put("username", email);
			auth.put("password", password);
			auth.put("secret", AppPreferences.getInstance().getSecret());
			jsonObject.put("auth", auth);

			// The referrer ends up at meta.system.createdIn, the same path that conditionRequest
			// and commentRequest fill from the AppConfig system name.
			system.put("createdIn", referrer);
			meta.put("system", system);
			jsonObject.put("meta", meta);

			jsonObject.put("mobileAppCommand", String.format("%s://community/activate", scheme));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	public static JSONObject usernameRequest(String email)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("username", email);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Bundle keys are renamed on the way out: "password" becomes newPassword and
	 * "passwordRepeated" becomes newPasswordRetyped. A missing key yields null, so that field is
	 * left out.
	 */
	public static JSONObject changePasswordRequest(Bundle bundle)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("oldPassword", bundle.get("oldPassword"));
			jsonObject.put("newPassword", bundle.get("password"));
			jsonObject.put("newPasswordRetyped", bundle.get("passwordRepeated"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Same mapping as changePasswordRequest, but without the old password.
	 */
	public static JSONObject newPasswordRequest(Bundle bundle)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("newPassword", bundle.get("password"));
			jsonObject.put("newPasswordRetyped", bundle.get("passwordRepeated"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Only the configuration object is sent, with both newsletter flags set to the same value.
	 */
	public static JSONObject newsletterRequest(boolean newsletter)
	{
		JSONObject jsonObject = new JSONObject();
		JSONObject configuration = new JSONObject();

		try
		{
			configuration.put("oaNewsletterCommon", newsletter);
			configuration.put("oaNewsletterSpecial", newsletter);
			jsonObject.put("configuration", configuration);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Name and aboutMe are always sent, while images and lists go in only when changed. Both
	 * images must be non-null, because isChanged is called on them directly.
	 */
	public static JSONObject profileUpdateRequest(EditProfile originalProfile, EditProfile profile)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("forename", profile.getForename());
			jsonObject.put("lastname", profile.getLastname());
			jsonObject.put("aboutMe", profile.getAboutMe());

			Image image = profile.getProfileImage();
			if (image.isChanged())
			{
				JSONObject imgJson = new JSONObject();
				imgJson.put("title", "Profile");
				imgJson.put("mimeType", "image/jpeg");
				// The file behind the local URI is Base64-encoded and always labelled image/jpeg.
				imgJson.put("data", ImageUtils.encodeBase64(image.getLocalUri()));
				jsonObject.put("profileImage", imgJson);
			}

			image = profile.getBackgroundImage();
			if (image.isChanged())
			{
				JSONObject imgJson = new JSONObject();
				imgJson.put("title", "Background");
				imgJson.put("mimeType", "image/jpeg");
				imgJson.put("data", ImageUtils.encodeBase64(image.getLocalUri()));
				jsonObject.put("backgroundImage", imgJson);
			}

			// only send the lists that differ from the original profile
			if (profile.sportsChanged(originalProfile))
			{
				jsonObject.put("favouredSports", new JSONArray(profile.getFavouredSports()));
			}

			if (profile.qualificationsChanged(originalProfile))
			{
				jsonObject.put("outdoorQualifications", new JSONArray(profile.getQualifications()));
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Title and location geometry are always sent; every other field is added only when its
	 * has-check passes.
	 */
	public static JSONObject conditionRequest(Condition condition)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("title", condition.getTitle());
			// getLocation must not be null here; ConditionSubmitFragment checks hasLocation before
			// it submits.
			jsonObject.put("geometry", condition.getLocation().getGeometry());

			if (condition.hasLongText())
			{
				jsonObject.put("longText", condition.getLongText());
			}

			if (condition.hasRiskDescription())
			{
				jsonObject.put("riskDescription", condition.getRiskDescription());
			}

			if (condition.hasWeatherDescription())
			{
				jsonObject.put("weatherDescription", condition.getWeatherDescription());
			}

			if (condition.hasRelatedOoi())
			{
				JSONArray jsonArray = new JSONArray();
				// The single related id is wrapped in a one-element array under relatedOOI.
				jsonArray.put(condition.getRelatedOoi());
				jsonObject.put("relatedOOI", jsonArray);
			}

			if (condition.hasDayOfInspection())
			{
				// The inspection day is sent as an ISO date string produced by DateUtils2.
				jsonObject.put("dayOfInspection", DateUtils2.formatIsoDate(condition.getDayOfInspection()));
			}

			final String createdIn = AppConfig.getInstance().getSystemName();
			// meta is added only for a non-null, non-empty system name; otherwise the key is
			// absent.
			if (createdIn != null && !createdIn.equals(""))
			{
				JSONObject system = new JSONObject();
				system.put("createdIn", createdIn);

				JSONObject meta = new JSONObject();
				meta.put("system", system);
				jsonObject.put("meta", meta);
			}

			if (condition.hasImages())
			{
				JSONObject images = new JSONObject();
				JSONArray image = new JSONArray();
				// Only changed images are serialised. If hasImages is true but none are changed,
				// the body still carries "images": {"image": []}.
				for (int i = 0; i < condition.getImageCount(); ++i)
				{
					Image img = condition.getImage(i);
					if (img.isChanged())
					{
						// Each image is wrapped in an Images.Image and converted with its caption
						// by ImageSync.toJson.
						JSONObject jsonImg = ImageSync.toJson(new Images.Image(img), img.getCaption());
						image.put(jsonImg);
					}
				}
				images.put("image", image);
				jsonObject.put("images", images);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Every comment field is optional. The meta and image handling match conditionRequest,
	 * including the empty image array when no image is changed.
	 */
	public static JSONObject commentRequest(Comment comment)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			if (comment.hasDescription())
			{
				jsonObject.put("description", comment.getDescription());
			}

			if (comment.hasRelatedData())
			{
				jsonObject.put("relatedData", comment.getRelatedData());
			}

			if (comment.hasAssessment())
			{
				jsonObject.put("assessment", comment.getAssessment());
			}

			final String createdIn = AppConfig.getInstance().getSystemName();
			if (createdIn != null && !createdIn.equals(""))
			{
				JSONObject system = new JSONObject();
				system.put("createdIn", createdIn);

				JSONObject meta = new JSONObject();
				meta.put("system", system);
				jsonObject.put("meta", meta);
			}

			if (comment.hasImages())
			{
				JSONObject images = new JSONObject();
				JSONArray image = new JSONArray();
				for (int i = 0; i < comment.getImageCount(); ++i)
				{
					Image img = comment.getImage(i);
					if (img.isChanged())
					{
						JSONObject jsonImg = ImageSync.toJson(new Images.Image(img), img.getCaption());
						image.put(jsonImg);
					}
				}
				images.put("image", image);
				jsonObject.put("images", images);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}


}
