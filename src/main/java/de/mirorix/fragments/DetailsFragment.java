/*
 * Builds a scrolling vertical column of TextViews and rebuilds it whole from the inherited detail
 * each time the view is created, the detail is set, or detailed data finishes loading. render is
 * the only path that fills the column: it clears content and calls addContent. addContent picks a
 * section from the tab type argument. Subclasses override addContent and reuse addText, which is
 * protected for that purpose. The helpers addHeading and addFact add rows through addText, so
 * every row shares the same padding.
 */
package de.mirorix.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belretro.display.MeasureFormatter;
import com.common.measure.UnitSystem;
import com.ralsanix.format.DistanceUnit;
import com.ralsanix.format.NumberFormatter;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppPreferences;
import de.mirorix.format.TimeFormatter;
import de.mirorix.format.WeatherFormatter2;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;

import java.util.List;
import java.util.Locale;

/**
 * A text tab of the details screen, by its "IDetailsFragment-tabtype" argument: the details
 * (text, facts, weather, avalanche report, protected areas, conditions, related objects, stages),
 * a ski resort's lifts and pistes, the elevation profile, or the offline state.
 */
public class DetailsFragment extends TabFragment {
    /**
     * The metres in an international mile. Tour lengths are divided by this for imperial units, so
     * 16093.44 shows as 10.0.
     */
    private static final double METERS_PER_MILE = 1609.344;

    /**
     * Null until onCreateView runs; render does nothing before then.
     */
    private LinearLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px on every side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        // If no detail was handed in before the view was made, it is taken from the host, which
        // must be a DetailsTabActivity.
        if (detail == null) {
            detail = ((DetailsTabActivity) getActivity()).getDetail();
        }
        render();
        return scrollView;
    }

    @Override
    public void setDetail(DetailedTourOrPoi detail) {
        super.setDetail(detail);
        render();
    }

    @Override
    public void onDetailedDataLoaded(DetailedTourOrPoi detail) {
        super.onDetailedDataLoaded(detail);
        // Posted to the main looper so that render always changes views on the main thread,
        // whatever thread delivers the data.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }

    private void render() {
        // Nothing is drawn before view creation, without a detail, or once detached with no
        // context. A later setDetail or data load tries again.
        if (content == null || detail == null || getContext() == null) {
            return;
        }
        // Clearing first means repeated renders never stack duplicate rows.
        content.removeAllViews();
        addContent();
    }

    /** Fills the tab for the detail. */
    protected void addContent() {
        // valueOf throws if the argument is missing or is not a TabType name. Every type except
        // the three checked below shows the details.
        TabType type = TabType.valueOf(getArguments().getString("IDetailsFragment-tabtype"));
        if (type == TabType.ELEVATIONPROFILE) {
            addProfile();
        } else if (type == TabType.OFFLINE) {
            addOfflineState();
        } else if (type == TabType.LIFTS) {
            addLifts();
        } else {
            addDetails();
        }
    }

    private void addDetails() {
        MeasureFormatter measures = MeasureFormatter.create(getContext());
        addText(detail.getLongText());
        if (detail.isTour()) {
            boolean imperial = AppPreferences.units().getUnitSystem() == UnitSystem.IMPERIAL;
            // Example: a length of 12500 shows as 12.5 km in metric, or as 12500 / 1609.344 ≈ 7.8
            // mi in imperial, always with one decimal.
            double length = detail.getLength() / (imperial ? METERS_PER_MILE : 1000);
            addFact(R.string.Laenge, (imperial ? DistanceUnit.MILE : DistanceUnit.KILOMETER).formatValue(getContext(),
                    NumberFormatter.oneDecimalFormatter().format(Locale.getDefault(), length)));
            // getTime is divided by 60.0 before formatting; for example, 150 becomes 2.5.
            addFact(R.string.Dauer, TimeFormatter.create(getContext()).formatDuration(TimeFormatter.DurationFormat.HH_MM_h,
                    detail.getTime() / 60.0));
            addFact(R.string.Aufstieg, measures.formatAltitude(detail.getAscent()));
            addFact(R.string.Abstieg, measures.formatAltitude(detail.getDescent()));
        } else {
            addFact(R.string.Hoehe, measures.formatAltitude(detail.getAltitude()));
        }
        if (detail.getWeather() != null) {
            addHeading(R.string.Wetter);
            addText(WeatherFormatter2.create(getContext()).formatWeather(detail.getWeather()));
        }
        // A null or empty report adds no heading. Otherwise each region becomes one block with its
        // name and danger level on the first line and its text below.
        if (detail.getAvalancheReport() != null && !detail.getAvalancheReport().isEmpty()) {
            addHeading(R.string.Lawinenlagebericht);
            for (AvalancheReport.AvalancheRegion region : detail.getAvalancheReport()) {
                addText(region.getName() + ": " + getString(R.string.Gefahrenstufe, region.getDangerLevel()) + "\n"
                        + region.getText());
            }
        }
        if (detail.getProtectedAreas() != null && !detail.getProtectedAreas().isEmpty()) {
            addHeading(R.string.Schutzgebiete);
            for (RegionDescription area : detail.getProtectedAreas()) {
                addText(area.getTitle() + "\n" + area.getText());
            }
        }
        addObjects(R.string.Aktuelle_Bedingungen, detail.getConditionIds());
        addObjects(R.string.Etappen, detail.getStageTours());
        addObjects(R.string.Verwandte_Objekte, detail.getRelatedObjects());
        addObjects(R.string.Tourenempfehlungen, detail.getTourRecommendations());
    }

    /**
     * Used by four sections. A null or empty list adds neither the heading nor any rows.
     */
    private void addObjects(int headingRes, List<TourOrPoi> objects) {
        if (objects != null && !objects.isEmpty()) {
            addHeading(headingRes);
            for (TourOrPoi object : objects) {
                addText(object.getTitle());
            }
        }
    }

    private void addLifts() {
        Skiresort skiresort = detail.getSkiresort();
        NumberFormatter numbers = NumberFormatter.oneDecimalFormatter();
        // Each value is read as "open, the _von_ string, total". Pistes are formatted with one
        // decimal, and the total carries the kilometre unit. getSkiresort must not be null on this
        // tab.
        addFact(R.string.Lifte, skiresort.getLiftsOpen() + getString(R.string._von_) + skiresort.getLiftsTotal());
        addFact(R.string.Pisten, numbers.format(Locale.getDefault(), skiresort.getPistesOpen()) + getString(R.string._von_)
                + DistanceUnit.KILOMETER.formatValue(getContext(), numbers.format(Locale.getDefault(), skiresort.getPistesTotal())));
    }

    private void addProfile() {
        List<Integer> altitudes = detail.getElevationProfile();
        // With no profile the tab stays blank, not even the altitude range is shown.
        if (altitudes == null || altitudes.isEmpty()) {
            return;
        }
        MeasureFormatter measures = MeasureFormatter.create(getContext());
        addFact(R.string.Hoehe, measures.formatRange(detail.getMinAltitude(), detail.getMaxAltitude()));
        StringBuilder profile = new StringBuilder();
        for (int altitude : altitudes) {
            // The arrow goes only between values, so three altitudes read "a → b → c".
            profile.append(profile.length() > 0 ? " \u2192 " : "").append(measures.formatAltitude(altitude));
        }
        addText(profile.toString());
    }

    private void addOfflineState() {
        addText(getString(detail.isSavedOffline() ? R.string.Offline_gespeichert : R.string.Nicht_offline_gespeichert));
    }

    private void addHeading(int textRes) {
        TextView heading = addText(getString(textRes));
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        // addText left 8 px of bottom padding, so the heading gets 16 px on top and none below,
        // which separates it from the section above.
        heading.setPadding(0, heading.getPaddingBottom() * 2, 0, 0);
    }

    private void addFact(int labelRes, String value) {
        addText(getString(labelRes) + ": " + value);
    }

    /**
     * Appends to content, which render guarantees exists. Returns the view so that callers can
     * style it.
     */
    protected TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(0, 0, 0, 8);
        content.addView(view);
        return view;
    }
}
