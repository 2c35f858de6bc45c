package Objetos;

/* Ciudad de CityPoints: el dominio (id) con el que vienen los puntos de cambio y su nombre */
public class City {
    private String domain;
    private String name;

    /**
     * Both values are stored as given, and neither can change afterwards.
     */
    public City(String domain, String name) {
        this.domain = domain;
        this.name = name;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getName() {
        return this.name;
    }
}
