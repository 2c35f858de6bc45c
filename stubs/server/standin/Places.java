// Stand-in for Google Maps Platform at maps.googleapis.com, the two calls SelectDestination makes:
// Place Autocomplete (maps/api/place/autocomplete/json?key&input[&location=lat,lng&radius]) and
// Geocoding by place id (maps/api/geocode/json?key&place_id). It holds a small list of places and
// matches the typed words against each place's description (case and accents ignored, each word
// the start of a word there), nearest to the location bias first, five at most, as Google does.
// Like Google, it answers 200 with a "status" field.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Places {

    private static final int MAX_PREDICTIONS = 5;

    private record Place(String id, String name, String street, String city, String country, double lat, double lng) {
        String description() {
            return name + ", " + street + ", " + city + ", " + country;
        }
    }

    private final List<Place> places = new ArrayList<>();

    Places() {
        add("Parque de la 93", "Calle 93A # 11A-11", "Bogotá", "Colombia", 4.6767, -74.0483);
        add("Parque El Virrey", "Calle 88 # 15-10", "Bogotá", "Colombia", 4.6737, -74.0560);
        add("Parque Simón Bolívar", "Calle 63 # 68-95", "Bogotá", "Colombia", 4.6584, -74.0939);
        add("Centro Comercial Andino", "Carrera 11 # 82-71", "Bogotá", "Colombia", 4.6666, -74.0529);
        add("Museo del Oro", "Carrera 6 # 15-88", "Bogotá", "Colombia", 4.6019, -74.0720);
        add("Plaza de Bolívar", "Carrera 7 # 11-10", "Bogotá", "Colombia", 4.5981, -74.0760);
        add("Aeropuerto El Dorado", "Avenida El Dorado # 103-09", "Bogotá", "Colombia", 4.7016, -74.1469);
        add("Terminal de Transporte Salitre", "Diagonal 23 # 69-60", "Bogotá", "Colombia", 4.6550, -74.1150);
        add("Parque Kennedy", "Avenida José Larco 101", "Miraflores", "Perú", -12.1211, -77.0297);
        add("Plaza Mayor de Lima", "Jirón de la Unión 300", "Lima", "Perú", -12.0464, -77.0300);
        add("Panteón de los Héroes", "Palma y Chile", "Asunción", "Paraguay", -25.2823, -57.6351);
    }

    /** The id is opaque to the app, as Google's are: a digest of the place's name. */
    private void add(String name, String street, String city, String country, double lat, double lng) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
            String id = "ChIJ" + Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(d, 18));
            places.add(new Place(id, name, street, city, country, lat, lng));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Resp handle(Req r) {
        boolean autocomplete = r.is("GET", "/maps/api/place/autocomplete/json");
        if (!autocomplete && !r.is("GET", "/maps/api/geocode/json")) return Resp.error(404, "Not found");
        String list = autocomplete ? "predictions" : "results";
        // Any non-empty key is accepted here, whereas Google also answers REQUEST_DENIED for a key
        // that is invalid or not enabled for the API.
        if (r.query.getOrDefault("key", "").isEmpty()) {
            return status(list, "REQUEST_DENIED", "You must use an API key to authenticate each request.");
        }
        return autocomplete ? autocomplete(r) : geocode(r);
    }

    private Resp autocomplete(Req r) {
        String input = r.query.getOrDefault("input", "").trim();
        if (input.isEmpty()) return status("predictions", "INVALID_REQUEST", "Missing the input parameter.");
        double[] bias = null;
        // Only location is read and radius is ignored, and a location only reorders the matches by
        // plain distance, whereas Google uses location and radius as a bias within its own
        // ranking.
        if (r.query.containsKey("location")) {
            try {
                String[] ll = r.query.get("location").split(",");
                bias = new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
            } catch (RuntimeException e) {
                return status("predictions", "INVALID_REQUEST", "Invalid location parameter.");
            }
        }
        String[] typed = words(input);
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            List<String> own = Arrays.asList(words(p.description()));
            if (Arrays.stream(typed).allMatch(t -> own.stream().anyMatch(w -> w.startsWith(t)))) found.add(p);
        }
        if (bias != null) {
            double[] at = bias;
            found.sort(Comparator.comparingDouble(p -> Maps.meters(at[0], at[1], p.lat(), p.lng())));
        }
        List<Map<String, Object>> predictions = new ArrayList<>();
        for (Place p : found.subList(0, Math.min(MAX_PREDICTIONS, found.size()))) {
            // Each prediction here has the same fixed types list and no matched_substrings or
            // terms, both of which Google's predictions include.
            predictions.add(Json.obj("description", p.description(), "place_id", p.id(), "reference", p.id(),
                    "structured_formatting", Json.obj("main_text", p.name(),
                            "secondary_text", p.street() + ", " + p.city() + ", " + p.country()),
                    "types", List.of("point_of_interest", "establishment")));
        }
        return Resp.json(200, Json.obj("predictions", predictions,
                "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    private Resp geocode(Req r) {
        String id = r.query.getOrDefault("place_id", "");
        if (id.isEmpty()) return status("results", "INVALID_REQUEST", "Invalid request. Missing the 'place_id' parameter.");
        for (Place p : places) {
            if (p.id().equals(id)) {
                // Results here have no address_components or geometry viewport and always give
                // ROOFTOP as location_type, whereas Google fills these in for each place.
                return Resp.json(200, Json.obj("results", List.of(Json.obj(
                        "formatted_address", p.street() + ", " + p.city() + ", " + p.country(),
                        "geometry", Json.obj("location", Json.obj("lat", p.lat(), "lng", p.lng()),
                                "location_type", "ROOFTOP"),
                        "place_id", p.id(),
                        "types", List.of("point_of_interest", "establishment"))), "status", "OK"));
            }
        }
        return status("results", "NOT_FOUND", null);
    }

    private static Resp status(String list, String status, String message) {
        Map<String, Object> body = Json.obj(list, List.of(), "status", status);
        if (message != null) body.put("error_message", message);
        return Resp.json(200, body);
    }

    /** Lower case, accents dropped, split at anything but letters and digits. */
    private static String[] words(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
        return Arrays.stream(plain.split("[^\\p{Alnum}]+")).filter(w -> !w.isEmpty()).toArray(String[]::new);
    }
}
