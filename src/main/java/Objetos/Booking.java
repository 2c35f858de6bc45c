/*
 * Turns the "data" array of the bookings response into Booking objects. getMyBookings reads the
 * top-level fields strictly, then walks the optional assigned-service tree with child and text. A
 * booking without a driver therefore gets empty strings for the driver, taxi and enterprise data
 * instead of failing. getMyBookings is an instance method that reads no instance state, so any
 * Booking, even an empty one, can run it. The resulting objects have no setters.
 */
package Objetos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Reserva del usuario (GET /reservations, "data"). Cada elemento:
 * {id, state, address, hint, city, latitude, longitude, reservation_date,
 *  assinged_service: {device: {id, driver: {fullname, push, phone, qualification, photo},
 *   taxi: {id, placa, model, reference: {name, make: {name}}, communication_package: {enterprise: {name, photo, phone}}}}}}
 * assinged_service es null (o falta) mientras no hay conductor; entonces esos datos quedan vacíos.
 */
public class Booking {
    private String serviceId;
    private String state;
    private String address;
    private String hint;
    private String city;
    private String latitude;
    private String longitude;
    private String bookingDate;
    private String deviceId;
    private String driver;
    private String push;
    private String driverPhone;
    private String qualification;
    private String driverPhoto;
    private String taxi;
    private String plaque;
    private String model;
    private String reference;
    private String make;
    private String enterprise;
    private String enterprisePhoto;
    private String enterprisePhone;

    /**
     * Each element must carry id, state, address, hint, city, latitude, longitude and
     * reservation_date. getString throws JSONException if any of them is absent, which aborts the
     * whole list, not just that item. An empty array returns an empty list.
     */
    public List<Booking> getMyBookings(JSONArray data) throws JSONException {
        List<Booking> bookings = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            Booking booking = new Booking();
            booking.serviceId = item.getString("id");
            booking.state = item.getString("state");
            booking.address = item.getString("address");
            booking.hint = item.getString("hint");
            booking.city = item.getString("city");
            booking.latitude = item.getString("latitude");
            booking.longitude = item.getString("longitude");
            booking.bookingDate = item.getString("reservation_date");

            // If assinged_service is null or absent, device becomes null. Through child, driver,
            // taxi, reference and enterprise then become null too, and every text call below
            // yields "".
            JSONObject device = child(item, "assinged_service", "device");
            JSONObject driver = child(device, "driver");
            JSONObject taxi = child(device, "taxi");
            JSONObject reference = child(taxi, "reference");
            JSONObject enterprise = child(taxi, "communication_package", "enterprise");
            booking.deviceId = text(device, "id");
            booking.driver = text(driver, "fullname");
            booking.push = text(driver, "push");
            booking.driverPhone = text(driver, "phone");
            booking.qualification = text(driver, "qualification");
            booking.driverPhoto = text(driver, "photo");
            booking.taxi = text(taxi, "id");
            booking.plaque = text(taxi, "placa");
            booking.model = text(taxi, "model");
            booking.reference = text(reference, "name");
            // The make object is resolved inline. When reference is null, child returns null and
            // text yields "", so a missing reference never throws.
            booking.make = text(child(reference, "make"), "name");
            booking.enterprise = text(enterprise, "name");
            booking.enterprisePhoto = text(enterprise, "photo");
            booking.enterprisePhone = text(enterprise, "phone");
            bookings.add(booking);
        }
        return bookings;
    }

    /**
     * Follows the keys in order. optJSONObject returns null when a key is missing or its value is
     * not an object, and the next iteration's check then returns null without throwing. Example:
     * child(item, "assinged_service", "device") with assinged_service set to JSON null stops with
     * null after the first step. With no keys, the object is returned unchanged.
     */
    private static JSONObject child(JSONObject object, String... keys) {
        for (String key : keys) {
            if (object == null) return null;
            object = object.optJSONObject(key);
        }
        return object;
    }

    private static String text(JSONObject object, String key) {
        // isNull is true for both an absent key and JSON null, so either case gives "". Otherwise
        // optString converts the value to text, for example a numeric qualification 4.5 becomes
        // "4.5".
        return (object == null || object.isNull(key)) ? "" : object.optString(key);
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getState() {
        return this.state;
    }

    public String getAddress() {
        return this.address;
    }

    public String getHint() {
        return this.hint;
    }

    public String getCity() {
        return this.city;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getBookingDate() {
        return this.bookingDate;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDriver() {
        return this.driver;
    }

    public String getPush() {
        return this.push;
    }

    public String getDriverPhone() {
        return this.driverPhone;
    }

    public String getQualification() {
        return this.qualification;
    }

    public String getDriverPhoto() {
        return this.driverPhoto;
    }

    public String getTaxi() {
        return this.taxi;
    }

    public String getPlaque() {
        return this.plaque;
    }

    public String getModel() {
        return this.model;
    }

    public String getReference() {
        return this.reference;
    }

    public String getMake() {
        return this.make;
    }

    public String getEnterprise() {
        return this.enterprise;
    }

    public String getEnterprisePhoto() {
        return this.enterprisePhoto;
    }

    public String getEnterprisePhone() {
        return this.enterprisePhone;
    }
}
