/*
 * Immutable snapshot of one past service: twenty-two strings fixed by a single constructor. They
 * cover the route (polyline and lat/lng), pickup text, payment, fare breakdown, driver and
 * vehicle, rating, date and promotion. Getters return the stored values untouched, so any
 * formatting or number parsing is left to the caller, and a null argument comes back as null.
 * CardPayment refers to one of these through setHistory.
 */
package Objetos;

/* Servicio del historial del usuario */
public class History {
    private String id;
    /**
     * Stored exactly as passed in. If it is handed to Parametros.getUrlStaticPolyline, a null or
     * empty value simply leaves the path out of the map URL.
     */
    private String polyline;
    private String lat;
    private String lng;
    private String address;
    private String hint;
    private String payment;
    private String payment_icon;
    private String time;
    private String distance;
    private String value;
    private String total;
    private String charges;
    private String driver;
    private String lateral;
    private String plaque;
    private String car;
    private String rating;
    private String photo;
    private String date;
    /**
     * promo and promoValue are independent strings; nothing here ties an empty promo to an empty
     * promoValue.
     */
    private String promo;
    private String promoValue;

    /**
     * The twenty-two String parameters come in a fixed order (… payment, payment_icon, time,
     * distance, value, total, charges, driver, lateral …), and any swap at the call site compiles
     * silently. value, total and charges are three adjacent amounts that are easy to mix up.
     */
    public History(String id, String polyline, String lat, String lng, String address, String hint, String payment,
                   String payment_icon, String time, String distance, String value, String total, String charges,
                   String driver, String lateral, String plaque, String car, String rating, String photo, String date,
                   String promo, String promoValue) {
        this.id = id;
        this.polyline = polyline;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.hint = hint;
        this.payment = payment;
        this.payment_icon = payment_icon;
        this.time = time;
        this.distance = distance;
        this.value = value;
        this.total = total;
        this.charges = charges;
        this.driver = driver;
        this.lateral = lateral;
        this.plaque = plaque;
        this.car = car;
        this.rating = rating;
        this.photo = photo;
        this.date = date;
        this.promo = promo;
        this.promoValue = promoValue;
    }

    public String getId() {
        return this.id;
    }

    public String getPolyline() {
        return this.polyline;
    }

    public String getLat() {
        return this.lat;
    }

    public String getLng() {
        return this.lng;
    }

    public String getAddress() {
        return this.address;
    }

    public String getHint() {
        return this.hint;
    }

    public String getPayment() {
        return this.payment;
    }

    public String getPayment_icon() {
        return this.payment_icon;
    }

    public String getTime() {
        return this.time;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getValue() {
        return this.value;
    }

    public String getTotal() {
        return this.total;
    }

    public String getCharges() {
        return this.charges;
    }

    public String getDriver() {
        return this.driver;
    }

    public String getLateral() {
        return this.lateral;
    }

    public String getPlaque() {
        return this.plaque;
    }

    public String getCar() {
        return this.car;
    }

    public String getRating() {
        return this.rating;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getDate() {
        return this.date;
    }

    public String getPromo() {
        return this.promo;
    }

    public String getPromoValue() {
        return this.promoValue;
    }
}
