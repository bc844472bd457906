package de.mirorix.api;

import static org.junit.Assert.assertEquals;

import de.mirorix.application.MyApplication;
import de.mirorix.application.ServerConfig;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.standin.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GeoGameRepositoryTest {
    private static final String TITLE = "Über die Gramaialm zur Lamsenjochhütte";

    private ContentServer server;
    private GeoGameRepository repository;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        ServerConfig.setServerUrl(server.getUrl());
        repository = GeoGameRepository.getInstance(MyApplication.getInstance());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadsTourFromServer() {
        Set<DetailedTourOrPoi> tours = repository.getTours("t100");

        assertEquals(1, tours.size());
        DetailedTourOrPoi tour = tours.iterator().next();
        assertEquals(TITLE, tour.getTitle());
        assertEquals(OoiType.TOUR, tour.getType());
        assertEquals(Arrays.asList("p200", "p201"), tour.getPois().getPoiIds());
    }

    @Test
    public void loadsSkiResortFromItsOwnRoute() {
        DetailedTourOrPoi resort = repository.getSkiResorts("s300").iterator().next();

        assertEquals("Nordkette Innsbruck", resort.getTitle());
        assertEquals(OoiType.SKIRESORT, resort.getType());
        assertEquals(0, repository.getTours("s300").size());
    }

    @Test
    public void loadsStoredTourFromCacheWithServerGone() {
        repository.store(repository.getTours("t100").iterator().next());
        server.stop();

        assertEquals(TITLE, repository.getCached("t100").getTitle());
        Set<DetailedTourOrPoi> tours = repository.getDetailedTours(Collections.singleton("t100"), true);
        assertEquals(TITLE, tours.iterator().next().getTitle());
    }
}
