/*
 * Checks the pen service's location check against a local stub weather server and a shadowed
 * geocoder. setUp points the weather client at the stub, grants the fine location permission,
 * enables the network provider and sets the one address the geocoder returns. checkLocation starts
 * the service with the location intent, feeds it a location fix, and waits until the stored
 * weather code changes. The tests then read from the preferences the stored coordinates, the
 * address parts and the weather. The first test gives the stub a report near the fix. The second
 * gives it only a distant report and checks the fallback values.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.TestNeoNoteApplication;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.weather.WeatherHttpClient;
import stubserver.weather.WeatherServer;

/** J24: the pen service's location check stores where the user is and the weather there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationWeatherJobTest.PlaceGeocoder.class)
public class LocationWeatherJobTest {

    /** The device's geocoder: every fix lies at the one address the test sets. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static because Robolectric creates its own shadow instances; the test sets the list here
         * and every lookup returns it whatever the coordinates.
         */
        static List<Address> place = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place;
        }
    }

    /**
     * The fix fed to the service; the first test's weather report lies about 0.004 degrees away
     * from it.
     */
    private static final double LAT = 37.5665, LON = 126.9780;

    private final TestNeoNoteApplication app = (TestNeoNoteApplication) RuntimeEnvironment.getApplication();
    private final PrefHelper prefs = PrefHelper.getInstance(app);
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = WeatherServer.start();
        // The weather client reads its base address from this property, so it reaches the stub.
        // tearDown clears the property before stopping the stub.
        System.setProperty(WeatherHttpClient.WEATHER_URL_PROPERTY, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled provider the service's location request would get no fix.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address address = new Address(Locale.getDefault());
        address.setAdminArea("Seoul");
        address.setLocality("Jung-gu");
        address.setThoroughfare("Sejong-daero");
        address.setCountryCode("KR");
        // Replaces any address left by an earlier test, so both tests resolve to the same place.
        PlaceGeocoder.place = Collections.singletonList(address);
    }

    @After
    public void tearDown() {
        System.clearProperty(WeatherHttpClient.WEATHER_URL_PROPERTY);
        server.stop();
    }

    /** Starts the service's location check as the splash screen does, and lets the device find the place. */
    private void checkLocation() throws InterruptedException {
        app.startService(new Intent(app, NeoNoteService.class).putExtra(NeoNoteService.NOTE_SERVICE_INTENT_TYPE,
                NeoNoteService.NOTE_SERVICE_LOCATION));
        // the host hands started services over when the main looper goes idle after a message
        new Handler(Looper.getMainLooper()).post(() -> { });
        // The service's start is handed over when the looper goes idle, and moving the clock 11 s
        // lets its delayed steps run before the fix arrives.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // -1 marks the code as not yet written; the loop waits up to 100 rounds of 20 ms, about 2
        // s, for the service to replace it, idling the looper each round so posted work runs.
        prefs.setWeatherCode(-1);
        for (int i = 0; i < 100 && prefs.getWeatherCode() == -1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theLocationCheckStoresThePlaceAndItsWeather() throws Exception {
        // A report close to the fix, with code 501, icon "10d" and temperature 288.15.
        server.report(37.57, 126.98, 501, "10d", 288.15);

        checkLocation();

        assertEquals((float) LAT, prefs.getLatitude(), 1e-4);
        assertEquals((float) LON, prefs.getLongitude(), 1e-4);
        assertEquals("Jung-gu", prefs.getLocality());
        assertEquals("KR", prefs.getLocationCountryCode());
        // The full address joins admin area, locality and thoroughfare with single spaces:
        // "Seoul", "Jung-gu", "Sejong-daero".
        assertEquals("Seoul Jung-gu Sejong-daero", prefs.getFullAddress());
        assertEquals(501, prefs.getWeatherCode());
        // The reported icon "10d" is stored as "10", without its trailing letter.
        assertEquals("10", prefs.getWeatherIcon());
        assertEquals(288.15f, prefs.getWeatherTemerature(), 1e-3);
    }

    @Test
    public void withNoWeatherForThePlaceItFallsBackToAClearDay() throws Exception {
        // The only report lies on the far side of the world, so the stub has no weather for the
        // fix.
        server.report(-33.87, 151.21, 501, "10d", 288.15); // far away

        checkLocation();

        assertEquals("Jung-gu", prefs.getLocality());
        // With no weather found, code 800, icon "01" and a temperature of 0 are stored. The place
        // itself is still stored.
        assertEquals(800, prefs.getWeatherCode());
        assertEquals("01", prefs.getWeatherIcon());
        assertTrue(prefs.getWeatherTemerature() == 0f);
    }
}
