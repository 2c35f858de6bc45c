// Stand-in for the Mapbox Directions API v5 at api.mapbox.com, as mapbox-sdk-services' MapboxDirections
// calls it: GET /directions/v5/{user}/{profile}/{lng,lat;lng,lat...}?access_token=...&geometries=...
// It routes along the street grid (north-south first, then east-west, as Maps prices a trip) through
// the given points, at city speed, and encodes the geometry at the asked precision (polyline or
// polyline6).
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Directions {

    private static final double SPEED_MS = 22 / 3.6;

    Resp handle(Req r) {
        String[] p = r.path.substring(1).split("/");
        if (!r.method.equals("GET") || p.length != 5 || !p[0].equals("directions") || !p[1].equals("v5")) {
            return error(404, "NotFound", "Not Found");
        }
        // Only checks that a token is present, unlike Mapbox, which also answers 401 to a token it
        // does not recognise.
        if (r.query.getOrDefault("access_token", "").isEmpty()) return error(401, "NotAuthorized", "Not Authorized - No Token");
        if (!List.of("driving", "driving-traffic", "walking", "cycling").contains(p[3])) {
            return error(422, "ProfileNotFound", "Profile not found");
        }
        String geometries = r.query.getOrDefault("geometries", "polyline");
        if (!geometries.equals("polyline") && !geometries.equals("polyline6")) {
            return error(422, "InvalidInput", "geometries must be polyline or polyline6");
        }
        double factor = geometries.equals("polyline6") ? 1e6 : 1e5;
        String[] points = URLDecoder.decode(p[4], StandardCharsets.UTF_8).replaceAll("\\.json$", "").split(";");
        if (points.length < 2) return error(422, "InvalidInput", "At least two coordinates are required");
        List<double[]> way = new ArrayList<>(); // lat, lng
        List<Map<String, Object>> waypoints = new ArrayList<>();
        for (String point : points) {
            String[] ll = point.split(",");
            double lng, lat;
            try {
                lng = Double.parseDouble(ll[0]);
                lat = Double.parseDouble(ll[1]);
            } catch (RuntimeException e) {
                return error(422, "InvalidInput", "Coordinate is invalid: " + point);
            }
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return error(422, "InvalidInput", "Coordinate is invalid: " + point);
            if (!way.isEmpty()) way.add(new double[] {lat, way.get(way.size() - 1)[1]});
            way.add(new double[] {lat, lng});
            // Each waypoint keeps the given location and an empty name, where Mapbox snaps it to
            // the nearest road and names that road.
            waypoints.add(Json.obj("name", "", "location", List.of(lng, lat)));
        }
        double metres = 0;
        for (int i = 1; i < way.size(); i++) {
            metres += Maps.meters(way.get(i - 1)[0], way.get(i - 1)[1], way.get(i)[0], way.get(i)[1]);
        }
        // One speed for every profile: walking and cycling get the same duration as driving,
        // unlike Mapbox, which times each profile at its own pace.
        double seconds = metres / SPEED_MS;
        List<Map<String, Object>> legs = new ArrayList<>();
        for (int i = 1; i < points.length; i++) legs.add(Json.obj("summary", "", "steps", List.of()));
        Map<String, Object> route = Json.obj("geometry", encode(way, factor), "distance", round(metres),
                "duration", round(seconds), "weight", round(seconds), "weight_name", "routability", "legs", legs);
        return Resp.json(200, Json.obj("code", "Ok", "routes", List.of(route), "waypoints", waypoints,
                "uuid", Long.toHexString(Double.doubleToLongBits(metres + seconds))));
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Google's encoded polyline algorithm, at the given precision. */
    static String encode(List<double[]> latLngs, double factor) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] ll : latLngs) {
            long lat = Math.round(ll[0] * factor), lng = Math.round(ll[1] * factor);
            for (long v : new long[] {lat - prevLat, lng - prevLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static Resp error(int status, String code, String message) {
        return Resp.json(status, Json.obj("code", code, "message", message));
    }
}
