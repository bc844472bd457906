/*
 * Builds the JSON body for one image upload: the caption as title, a fixed JPEG type, and base64
 * data read from the image's URI.
 */
package de.mirorix.sync;

import de.mirorix.media.ImageUtils;
import de.mirorix.objects.Images;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Images sent to the community.
 */
public class ImageSync {

    /**
     * The image as a JPEG in base64, titled with its caption.
     */
    public static JSONObject toJson(Images.Image image, String caption) throws JSONException {
        JSONObject json = new JSONObject();
        // With org.json, putting a null caption removes the "title" key instead of storing null.
        json.put("title", caption);
        json.put("mimeType", "image/jpeg");
        json.put("data", ImageUtils.encodeBase64(image.getUri()));
        return json;
    }
}
