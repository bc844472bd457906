/*
 * Tests GeoGameRepository against the Host test server rule. A tour is fetched by id, stored, and
 * then read back from the cache after the server has stopped. A ski resort id is served only
 * through its own route and gives nothing through the tour lookup.
 */
package de.mirorix.api;

import static org.junit.Assert.assertEquals;

import de.mirorix.application.MyApplication;
import de.mirorix.jobs.Host;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GeoGameRepositoryTest {
    /**
     * Umlauts in the title check that the text survives both the server response and the cache
     * unchanged.
     */
    private static final String TITLE = "Über die Gramaialm zur Lamsenjochhütte";

    @Rule
    public final Host server = new Host();

    private final GeoGameRepository repository = GeoGameRepository.getInstance(MyApplication.getInstance());

    @Test
    public void loadsTourFromServerThenFromCacheWithServerGone() {
        // getTours returns a set; one id gives one entry.
        Set<DetailedTourOrPoi> tours = repository.getTours("t100");

        assertEquals(1, tours.size());
        DetailedTourOrPoi tour = tours.iterator().next();
        assertEquals(TITLE, tour.getTitle());
        assertEquals(OoiType.TOUR, tour.getType());
        // POI ids come back in their order.
        assertEquals(Arrays.asList("p200", "p201"), tour.getPois().getPoiIds());

        // Stored explicitly before the server stops, so getCached and the getDetailedTours call
        // below must answer without the network.
        repository.store(tour);
        server.stop();

        assertEquals(TITLE, repository.getCached("t100").getTitle());
        // With the server stopped, this call can only succeed from the stored copy.
        tours = repository.getDetailedTours(Collections.singleton("t100"), true);
        assertEquals(TITLE, tours.iterator().next().getTitle());
    }

    @Test
    public void loadsSkiResortFromItsOwnRoute() {
        DetailedTourOrPoi resort = repository.getSkiResorts("s300").iterator().next();

        assertEquals("Nordkette Innsbruck", resort.getTitle());
        assertEquals(OoiType.SKIRESORT, resort.getType());
        // The tour lookup returns nothing for a ski resort id.
        assertEquals(0, repository.getTours("s300").size());
    }
}
