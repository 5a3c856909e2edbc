/*
 * Stands in for the geocoding and IP-city services the weather library asks (the Google geocoding API, the two
 * geo_translation hosts, the Baidu geocoder and ipcity.php), which can't be had here. It knows the places listed in
 * weather-cities.txt: a name gives the places whose name contains it, spaces dropped and in any case (the client
 * sends "NewYork" for "New York"), coordinates give the nearest place (within
 * MAX_DISTANCE_KM), and the IP-city lookup gives the place marked "here".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GeocodeService implements StubServer.Handler {
    static final double MAX_DISTANCE_KM = 60;

    /** One line of weather-cities.txt. */
    static final class City {
        final int index;
        final String name, district, region, country, countryCode;
        final double lat, lon;
        final int utcOffsetHours;
        final double meanTemp, seasonalSwing;
        final boolean here;

        City(int index, String[] fields) {
            this.index = index;
            name = fields[0];
            district = fields[1];
            region = fields[2];
            country = fields[3];
            countryCode = fields[4];
            lat = Double.parseDouble(fields[5]);
            lon = Double.parseDouble(fields[6]);
            utcOffsetHours = Integer.parseInt(fields[7]);
            meanTemp = Double.parseDouble(fields[8]);
            seasonalSwing = Double.parseDouble(fields[9]);
            here = fields.length > 10 && "here".equals(fields[10]);
        }

        double distanceKm(double toLat, double toLon) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(toLat);
            double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(toLon - lon) / 2), 2);
            return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
        }
    }

    private static List<City> cities;

    static synchronized List<City> cities() throws IOException {
        if (cities == null) {
            List<City> list = new ArrayList<>();
            String text = new String(StubServer.resource(GeocodeService.class, "weather-cities.txt"), StandardCharsets.UTF_8);
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    list.add(new City(list.size(), line.trim().split("\\|", -1)));
                }
            }
            cities = Collections.unmodifiableList(list);
        }
        return cities;
    }

    /** The nearest known place, or null when none is within MAX_DISTANCE_KM. */
    static City nearest(double lat, double lon) throws IOException {
        City best = null;
        for (City city : cities()) {
            // A point farther than MAX_DISTANCE_KM from every listed place gets no place at all,
            // while the real reverse geocoders are not limited to a fixed list of places.
            if (city.distanceKm(lat, lon) <= MAX_DISTANCE_KM
                    && (best == null || city.distanceKm(lat, lon) < best.distanceKm(lat, lon))) {
                best = city;
            }
        }
        return best;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        try {
            if (request.path.endsWith("/ipcity.php")) {
                for (City city : cities()) {
                    if (city.here) {
                        return StubServer.Response.json(new JSONObject().put("cityName", city.name)
                                .put("countryName", city.country).put("latitude", city.lat).put("longitude", city.lon).toString());
                    }
                }
                return new StubServer.Response(404, "text/plain", new byte[0]);
            }
            String latLng = request.param(request.param("location") != null ? "location" : "latlng");
            if (latLng != null) {
                String[] parts = latLng.split(",");
                City city = nearest(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                if (request.path.endsWith("/geocoder")) {
                    return StubServer.Response.json(baidu(city).toString());
                }
                // A reverse lookup gives at most one result, a locality with its district, where
                // Google's reverse geocoding usually answers several results, from street address
                // up to country.
                return StubServer.Response.json(google(city == null ? Collections.<City>emptyList() : Collections.singletonList(city), true).toString());
            }
            String address = request.param("address");
            if (address == null) {
                return new StubServer.Response(400, "text/plain", "no address".getBytes(StandardCharsets.UTF_8));
            }
            String query = address.replace(" ", "").toLowerCase(Locale.US);
            List<City> found = new ArrayList<>();
            for (City city : cities()) {
                // Only a substring of the place name matches, spaces and case ignored, so a region
                // or country name finds nothing here, unlike Google's geocoder.
                if (!query.isEmpty() && city.name.replace(" ", "").toLowerCase(Locale.US).contains(query)) {
                    found.add(city);
                }
            }
            return StubServer.Response.json(google(found, false).toString());
        } catch (JSONException | RuntimeException e) {
            return new StubServer.Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The Google geocoding answer: status and one result per place, the district only for a reverse lookup. */
    private static JSONObject google(List<City> found, boolean withDistrict) throws JSONException {
        JSONArray results = new JSONArray();
        for (City city : found) {
            JSONArray components = new JSONArray();
            if (withDistrict) {
                components.put(component(city.district, city.district, "sublocality", "sublocality_level_1", "political"));
            }
            components.put(component(city.name, city.name, "locality", "political"))
                    .put(component(city.region, city.region, "administrative_area_level_1", "political"))
                    .put(component(city.country, city.countryCode, "country", "political"));
            // Results carry no place_id or viewport, which Google's answers include.
            results.put(new JSONObject()
                    .put("types", new JSONArray().put("locality").put("political"))
                    .put("formatted_address", city.name + ", " + city.region + ", " + city.country)
                    .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", city.lat).put("lng", city.lon)))
                    .put("address_components", components));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
        JSONArray typeArray = new JSONArray();
        for (String type : types) {
            typeArray.put(type);
        }
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", typeArray);
    }

    /** The Baidu geocoder answer: city and district of the place. */
    private static JSONObject baidu(City city) throws JSONException {
        if (city == null) {
            return new JSONObject().put("status", "INVALID_PARAMETERS");
        }
        return new JSONObject().put("status", "OK").put("result", new JSONObject()
                .put("addressComponent", new JSONObject().put("city", city.name).put("district", city.district)));
    }
}
