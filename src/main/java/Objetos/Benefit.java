/*
 * Immutable holder for one benefit record: the constructor takes all ten strings at once and the
 * getters hand them back unchanged. No argument is checked, so a null passed in is returned as
 * null. Identifiers, text, a link and three image references travel together, so one object is
 * enough to render one benefit.
 */
package Objetos;

public class Benefit {
    private String id;
    private String name;
    private String description;
    private String requeriments;
    private String url;
    private String benefitImage;
    private String categoryImage;
    private String categoryName;
    private String allyImage;
    private String allyName;

    /**
     * Arguments are stored in the order given. Because all ten share the type String, swapping two
     * at a call site still compiles and silently mislabels the data.
     */
    public Benefit(String id, String name, String description, String requeriments, String url, String benefitImage,
                   String categoryImage, String categoryName, String allyImage, String allyName) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.requeriments = requeriments;
        this.url = url;
        this.benefitImage = benefitImage;
        this.categoryImage = categoryImage;
        this.categoryName = categoryName;
        this.allyImage = allyImage;
        this.allyName = allyName;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getRequeriments() {
        return this.requeriments;
    }

    public String getUrl() {
        return this.url;
    }

    public String getBenefitImage() {
        return this.benefitImage;
    }

    public String getCategoryImage() {
        return this.categoryImage;
    }

    public String getAllyImage() {
        return this.allyImage;
    }
}
