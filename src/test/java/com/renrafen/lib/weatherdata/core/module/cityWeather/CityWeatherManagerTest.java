/*
 * Exercises the weather library against StubServer: a city search by partial name, storing the
 * city, then refreshing its weather and reading it back from the LitePal database. The callbacks
 * signal success with code -1, so each lambda keeps its result only then, and await waits for a
 * non-null value. A second test checks the codes reported when a search finds nothing and when
 * weather can't be fetched for a point in the ocean.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import static com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.city.CityDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityWeatherManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Starts the local stub server that answers the library's network requests, before any
        // lookup is made.
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCityFoundByNameIsStoredAndGetsItsWeather() throws Exception {
        AtomicReference<List<CityData>> found = new AtomicReference<>();
        // The partial name pari must resolve, as the first entry, to Paris.
        CityDataSource.get(context, "pari", null, (ctx, code, cities, extra) -> found.set(code == -1 ? cities : null));
        CityData paris = await(found::get).get(0);
        assertEquals("Paris", paris.cityName);

        AtomicReference<CityWeather> added = new AtomicReference<>();
        CityWeatherManager.getInstance().addCityWeather(paris, false, (ctx, code, city, extra) -> added.set(code == -1 ? city : null));
        int cityId = await(added::get).cityId;
        // Adding must write exactly one row for the city, with the city data kept as JSON text.
        List<CityWeatherMiddleware> rows = DataSupport.where("cityid = ?", String.valueOf(cityId)).find(CityWeatherMiddleware.class);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).cityData, rows.get(0).cityData.contains("\"cityName\":\"Paris\""));

        AtomicReference<CityWeather> updated = new AtomicReference<>();
        // The stored record is read back synchronously only after the update callback fires. It
        // must hold a usable forecast of 7 days and 24 hours, station and air-quality names
        // included.
        CityWeatherManager.getInstance().updateCityWeatherById(cityId, true, (ctx, code, city, extra) -> updated.set(code == -1 ? city : null));
        await(updated::get);
        CityWeather stored = CityWeatherManager.getInstance().getCityWeathersByIdSync(cityId);
        assertTrue(stored.weatherData.canUse);
        assertEquals(7, stored.weatherData.dayForecast.size());
        assertEquals(24, stored.weatherData.hourForecast.size());
        assertEquals("Paris", stored.weatherData.currentConditions.station);
        assertEquals("Paris", stored.weatherData.currentConditions.aqi.name);
    }

    @Test
    public void failedLookupsReportTheirErrorCodes() throws Exception {
        AtomicReference<Integer> searchCode = new AtomicReference<>();
        // Only a failed search, one with a null city list, records its code; no match gives 2.
        CityDataSource.get(context, "Atlantis", null, (ctx, code, cities, extra) -> searchCode.set(cities == null ? code : null));
        assertEquals(2, (int) await(searchCode::get));

        CityData ocean = new CityData(context, false);
        ocean.cityName = "Mid-Atlantic";
        ocean.lat = 10.5;
        ocean.lng = -35.5;
        // The synchronous add stores the city with no weather yet, so the update below is its
        // first fetch.
        int cityId = CityWeatherManager.getInstance().addCityWeatherSync(ocean).cityId;
        AtomicReference<Integer> updateCode = new AtomicReference<>();
        CityWeatherManager.getInstance().updateCityWeatherById(cityId, true, (ctx, code, city, extra) -> updateCode.set(code));
        // The failed update reports 1026 and leaves the stored weather unusable.
        assertEquals(1026, (int) await(updateCode::get));
        assertFalse(CityWeatherManager.getInstance().getCityWeathersByIdSync(cityId).weatherData.canUse);
    }
}
