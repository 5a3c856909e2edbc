/*
 * Stands in for the weather servers the weather library asks, which can't be had here: its own weather host
 * (JSON: current conditions, 24 hours, 7 days), the air-quality host and the two hosts of the XML weather feed.
 * A request's coordinates pick the nearest place of weather-cities.txt (no place near: no data); the weather is
 * computed from that place (climate, time zone, latitude) and the date and hour there, the same for the same place
 * and hour.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class WeatherService implements StubServer.Handler {
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.US);
    private static final DateTimeFormatter CLOCK_12 = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    /** The weather of one place on one day. */
    private static final class Day {
        final GeocodeService.City city;
        final LocalDate date;
        final int sky, rate, kind, wind;
        final double sunrise, sunset;

        Day(GeocodeService.City city, LocalDate date) {
            this.city = city;
            this.date = date;
            // Sky, rain and wind come from a hash of the place name and the date rather than from
            // any observation. Masking with 0x7fffffff keeps the seed non-negative, so sky stays
            // in 0..4, rain in 0..3 and wind indexes DIRECTIONS within 0..15.
            int seed = (city.name + date).hashCode() & 0x7fffffff;
            sky = seed % 5;
            int rain = sky == 0 ? 0 : (seed / 5) % 4;
            double mean = temperature(15);
            rate = rain == 3 && mean > 20 ? 4 : rain;
            kind = rate == 0 ? 0 : mean <= 0 ? 2 : mean <= 2 ? 1 : 0;
            wind = (seed / 20) % 16;
            double declination = 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
            double cos = -Math.tan(Math.toRadians(city.lat)) * Math.tan(Math.toRadians(declination));
            // The cosine is held within ±0.99 so acos stays defined near the poles. Instead of a
            // day of 24 or 0 hours, the clamp gives about 22.9 hours (acos(-0.99) ≈ 171.9°, /15 ≈
            // 11.46 h each side of noon) or about 1.1 hours.
            double halfDay = Math.toDegrees(Math.acos(Math.max(-0.99, Math.min(0.99, cos)))) / 15;
            double noon = 12 + city.utcOffsetHours - city.lon / 15;
            sunrise = noon - halfDay;
            sunset = noon + halfDay;
        }

        /** Seasonal mean plus the daily swing (coolest at 5:00, warmest at 15:00) at a local hour. */
        double temperature(double hour) {
            double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25);
            return city.meanTemp + city.seasonalSwing * season + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24);
        }

        String code(double hour) {
            return (hour >= sunrise && hour < sunset ? "d" : "n") + sky + rate + kind;
        }

        float windSpeed() {
            return 2 + wind % 7;
        }

        float precipitation() {
            return new float[]{0, 0.6f, 2.4f, 7.5f, 12f}[rate];
        }

        /** The icon number of the XML feed. */
        int icon(double hour) {
            boolean light = hour >= sunrise && hour < sunset;
            if (rate == 4) {
                return 15;
            } else if (rate > 0) {
                return kind == 2 ? 22 : kind == 1 ? 29 : rate == 1 ? 12 : 18;
            }
            return new int[]{light ? 1 : 33, light ? 2 : 34, light ? 3 : 35, 7, 8}[sky];
        }
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        boolean xml = request.path.endsWith("/weather-data.asp");
        String lat = request.param(xml ? "slat" : "lat");
        String lon = request.param(xml ? "slon" : request.path.endsWith("/query.php") ? "lng" : "lon");
        GeocodeService.City city = lat == null || lon == null ? null : GeocodeService.nearest(Double.parseDouble(lat), Double.parseDouble(lon));
        // Without a nearby place, the clock falls back to UTC; it is used only for answers that
        // carry no data.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.ofHours(city == null ? 0 : city.utcOffsetHours));
        try {
            if (xml) {
                return city == null ? new StubServer.Response(404, "text/plain", "no data".getBytes(StandardCharsets.UTF_8))
                        : new StubServer.Response(200, "text/xml; charset=utf-8", feed(city, now).getBytes(StandardCharsets.UTF_8));
            } else if (city == null) {
                return StubServer.Response.json(new JSONObject().put("d_id", 1).put("status", "no_data").toString());
            } else if (request.path.endsWith("/query.php")) {
                return StubServer.Response.json(airQuality(city, now).toString());
            }
            return StubServer.Response.json(weather(city, now, Double.parseDouble(lat), Double.parseDouble(lon)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject weather(GeocodeService.City city, LocalDateTime now, double lat, double lon) throws JSONException {
        Day today = new Day(city, now.toLocalDate());
        int hour = now.getHour();
        int temperature = (int) Math.round(today.temperature(hour));
        JSONObject current = new JSONObject()
                .put("dt", now.format(DATE_TIME)).put("station", city.name).put("dist", (int) city.distanceKm(lat, lon))
                .put("t", temperature).put("tf", (int) Math.round(temperature - today.windSpeed() / 3)).put("s", today.code(hour))
                .put("ws", today.windSpeed()).put("wn", DIRECTIONS[today.wind]).put("rh", String.valueOf(50 + 10 * today.sky))
                .put("p", 10132 - 40 * today.sky).put("v", 10000 - 2000 * Math.min(today.rate, 3))
                .put("pr", today.precipitation() / 4).put("td", temperature - 2 - 2 * (4 - today.sky)).put("c", 25 * today.sky)
                .put("uv", today.code(hour).startsWith("d") ? Math.max(0, (int) (today.temperature(13) / 5) - today.sky) : 0);
        JSONArray hours = new JSONArray();
        for (int i = 0; i < 24; i++) {
            LocalDateTime time = now.withMinute(0).plusHours(i);
            Day day = new Day(city, time.toLocalDate());
            int t = (int) Math.round(day.temperature(time.getHour()));
            hours.put(new JSONObject().put("dt", time.format(DATE_TIME)).put("t", t)
                    .put("tf", (int) Math.round(t - day.windSpeed() / 3)).put("s", day.code(time.getHour()))
                    .put("pr", day.precipitation() / 24).put("ws", day.windSpeed()).put("wn", DIRECTIONS[day.wind])
                    .put("rh", 50 + 10 * day.sky).put("p", 10132 - 40 * day.sky).put("pp", 25 * day.rate)
                    .put("tp", day.rate == 4 ? 60 : 0).put("td", t - 2 - 2 * (4 - day.sky)).put("uv", 0));
        }
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            Day day = new Day(city, now.toLocalDate().plusDays(i));
            days.put(new JSONObject().put("dt", day.date.toString())
                    .put("tn", (int) Math.round(day.temperature(5))).put("tx", (int) Math.round(day.temperature(15)))
                    .put("s", "d" + day.sky + day.rate + day.kind).put("pr", day.precipitation()).put("wsx", day.windSpeed() + 3)
                    .put("wn", DIRECTIONS[day.wind]).put("pp", 25 * day.rate).put("tp", day.rate == 4 ? 60 : 0)
                    .put("rise", clock(day.sunrise)).put("set", clock(day.sunset)).put("dl", (int) ((day.sunset - day.sunrise) * 60))
                    .put("uv", Math.max(0, (int) (day.temperature(13) / 5) - day.sky)).put("ca", 25 * day.sky)
                    .put("p", 7600 - 30 * day.sky).put("rh_avg", 50 + 10 * day.sky)
                    .put("mp", (int) ((day.date.toEpochDay() - LocalDate.of(2000, 1, 6).toEpochDay()) % 30)));
        }
        return new JSONObject().put("d_id", 1).put("status", "ok")
                .put("loc", new JSONObject().put("lid", 1000 + city.index).put("lat", city.lat).put("lon", city.lon)
                        .put("tzoffset", city.utcOffsetHours * 3600))
                .put("cc", current).put("fch", hours).put("fcd", days);
    }

    private static JSONObject airQuality(GeocodeService.City city, LocalDateTime now) throws JSONException {
        Day today = new Day(city, now.toLocalDate());
        // The masked hash gives 0..127, halved to 0..63, so PM2.5 runs from 10 to 73 on a dry day
        // and is lowered by 5 for each rain step. For example, a hash value of 40 with rate 2
        // gives 10 + 20 - 10 = 20, so aqi is 40.
        int pm25 = 10 + ((city.name + now.toLocalDate()).hashCode() & 0x7f) / 2 - 5 * today.rate;
        JSONObject detail = new JSONObject().put("pm10", String.valueOf(pm25 * 3 / 2)).put("pm25", String.valueOf(pm25))
                .put("co", "4").put("so2", "3").put("o3", String.valueOf(20 + 5 * (4 - today.sky))).put("no2", String.valueOf(pm25 / 2));
        return new JSONObject().put("status", "ok").put("data", new JSONObject().put("name", city.name).put("aqi", pm25 * 2)
                .put("detail_aqi", detail).put("detail_density", detail).put("update_time", now.withMinute(0).format(DATE_TIME)));
    }

    /** The XML feed: current conditions, 7 days (day and night) and 24 hours, temperatures in C, wind in km/h. */
    private static String feed(GeocodeService.City city, LocalDateTime now) {
        Day today = new Day(city, now.toLocalDate());
        int hour = now.getHour();
        int temperature = (int) Math.round(today.temperature(hour));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><adc_database>")
                .append("<local><city>").append(city.name).append("</city><currentGmtOffset>").append(city.utcOffsetHours)
                .append("</currentGmtOffset></local><currentconditions><observationtime>").append(now.format(CLOCK_12))
                .append("</observationtime><temperature>").append(temperature).append("</temperature><realfeel>")
                .append(Math.round(temperature - today.windSpeed() / 3)).append("</realfeel><weathertext>")
                .append(today.code(hour)).append("</weathertext><weathericon>").append(today.icon(hour))
                .append("</weathericon><windspeed>").append(today.windSpeed() * 3.6f).append("</windspeed><winddirection>")
                .append(DIRECTIONS[today.wind]).append("</winddirection><visibility>").append(10 - 2 * Math.min(today.rate, 3))
                .append("</visibility><precip>").append(today.precipitation() / 4).append("</precip><uvindex>")
                .append(Math.max(0, (int) (today.temperature(13) / 5) - today.sky)).append("</uvindex><dewpoint>")
                .append(temperature - 2 - 2 * (4 - today.sky)).append("</dewpoint><cloudcover>").append(25 * today.sky)
                .append("%</cloudcover><humidity>").append(50 + 10 * today.sky).append("%</humidity><pressure>")
                .append(1013 - 4 * today.sky).append("</pressure></currentconditions><forecast>");
        for (int i = 0; i < 7; i++) {
            Day day = new Day(city, now.toLocalDate().plusDays(i));
            xml.append("<day number=\"").append(i + 1).append("\"><obsdate>").append(day.date.format(US_DATE))
                    .append("</obsdate><sunrise>").append(clock12(day.sunrise)).append("</sunrise><sunset>")
                    .append(clock12(day.sunset)).append("</sunset>");
            for (String part : new String[]{"daytime", "nighttime"}) {
                // Each forecast day is sampled twice, at 13:00 for its daytime part and 1:00 for
                // its nighttime part. Because of this, the code and icon of the two parts can
                // differ only in day or night, while both parts carry the same high and low.
                double at = part.equals("daytime") ? 13 : 1;
                xml.append('<').append(part).append("><txtshort>").append(day.code(at)).append("</txtshort><weathericon>")
                        .append(day.icon(at)).append("</weathericon><hightemperature>").append(Math.round(day.temperature(15)))
                        .append("</hightemperature><lowtemperature>").append(Math.round(day.temperature(5)))
                        .append("</lowtemperature><windspeed>").append(day.windSpeed() * 3.6f).append("</windspeed><winddirection>")
                        .append(DIRECTIONS[day.wind]).append("</winddirection></").append(part).append('>');
            }
            xml.append("</day>");
        }
        xml.append("<hourly>");
        for (int i = 0; i < 24; i++) {
            LocalDateTime time = now.withMinute(0).plusHours(i);
            Day day = new Day(city, time.toLocalDate());
            xml.append("<hour time=\"").append(time.format(CLOCK_12)).append("\"><obsdate>").append(time.format(US_DATE))
                    .append("</obsdate><weathericon>").append(day.icon(time.getHour())).append("</weathericon><temperature>")
                    .append(Math.round(day.temperature(time.getHour()))).append("</temperature><realfeel>")
                    .append(Math.round(day.temperature(time.getHour()) - day.windSpeed() / 3)).append("</realfeel><txtshort>")
                    .append(day.code(time.getHour())).append("</txtshort><windspeed>").append(day.windSpeed() * 3.6f)
                    .append("</windspeed><winddirection>").append(DIRECTIONS[day.wind]).append("</winddirection><precip>")
                    .append(day.precipitation() / 24).append("</precip></hour>");
        }
        return xml.append("</hourly></forecast></adc_database>").toString();
    }

    private static String clock(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    private static String clock12(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return LocalDateTime.of(2000, 1, 1, minutes / 60 % 24, minutes % 60).format(CLOCK_12);
    }
}
