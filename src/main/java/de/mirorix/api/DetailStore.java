/*
 * Looks up a detail stored on the device by its object's type name and id, in
 * files/store/{type}/{id}.json. GeoGameRepository.read parses it and gives null for a missing or
 * unreadable file. The id goes into the file name as it is, without the URL encoding the
 * repository's cache files use.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;

import java.io.File;

/**
 * The details of objects made on the device (planned tours, recorded tracks), kept as JSON files
 * in files/store/{type}/{id}.json by the planner and the recorder.
 */
public class DetailStore {

    /**
     * The stored detail of this object, or null.
     */
    public static DetailedTourOrPoi load(Ooi ooi) {
        Context context = MyApplication.getInstance();
        return GeoGameRepository.getInstance(context).read(new File(new File(context.getFilesDir(),
                "store/" + ooi.getType().getName()), ooi.getId() + ".json"));
    }
}
