/*
 * Read-only record of one exchange point: twelve strings set once by the constructor and returned
 * unchanged by the getters. Coordinates stay as text, so a caller placing the point on a map must
 * parse latitude and longitude itself and handle malformed values.
 */
package Objetos;

/* Punto de cambio (oficina de un aliado) de CityPoints */
public class ChangeCityPoints {
    private String id;
    private String name;
    private String address;
    private String slogan;
    private String photo;
    private String latitude;
    private String longitude;
    private String city;
    private String phone;
    private String code;
    private String position;
    private String json;

    /**
     * Parameter order is id, name, address, slogan, photo, latitude, longitude, city, phone, code,
     * position, json. Because all are Strings, a call site that swaps latitude and longitude still
     * compiles and misplaces the point.
     */
    public ChangeCityPoints(String id, String name, String address, String slogan, String photo, String latitude,
                            String longitude, String city, String phone, String code, String position, String json) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.slogan = slogan;
        this.photo = photo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.phone = phone;
        this.code = code;
        this.position = position;
        this.json = json;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public String getSlogan() {
        return this.slogan;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getCity() {
        return this.city;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getCode() {
        return this.code;
    }

    public String getPosition() {
        return this.position;
    }

    public String getJson() {
        return this.json;
    }
}
