package de.mirorix.api;

import com.google.gson.Gson;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The details of objects made on the device (planned tours, recorded tracks), kept as JSON files
 * in files/store/{type}/{id}.json by the planner and the recorder.
 */
public class DetailStore {

    /**
     * The stored detail of this object, or null.
     */
    public static DetailedTourOrPoi load(Ooi ooi) {
        File file = new File(new File(MyApplication.getInstance().getFilesDir(), "store/" + ooi.getType().getName()),
                ooi.getId() + ".json");
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new Gson().fromJson(reader, DetailedTourOrPoi.class);
        } catch (IOException | RuntimeException e) {
            AppLog.error(DetailStore.class, "Can't read " + file + ": " + e);
            return null;
        }
    }
}
