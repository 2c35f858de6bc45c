/*
 * Holds one category's id, name, photo and a json string. All four are set once in the constructor
 * and exposed read-only, and none is checked or parsed.
 */
package Objetos;

public class Category {
    private String id;
    private String name;
    private String photo;
    private String json;

    public Category(String id, String name, String photo, String json) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.json = json;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getJson() {
        return this.json;
    }
}
