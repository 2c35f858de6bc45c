/*
 * Immutable holder for one product's data, with every field kept as the string passed in. The
 * constructor sets each field once and the getters only return it, with no parsing or checks.
 */
package Objetos;

public class Product {
    private String id;
    private String name;
    private String value;
    private String description;
    private String points;
    private String photo;

    /**
     * Arguments are stored in the order id, name, value, description, points, photo; swapping two
     * string arguments still compiles and stores the values in the wrong fields.
     */
    public Product(String id, String name, String value, String description, String points, String photo) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.description = description;
        this.points = points;
        this.photo = photo;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPoints() {
        return this.points;
    }

    public String getPhoto() {
        return this.photo;
    }
}
