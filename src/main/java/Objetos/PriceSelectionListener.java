package Objetos;

/* Recibe la tarifa elegida como clave "descripcion|tipo|esPublico" */
public interface PriceSelectionListener {
    /**
     * The key joins three fields with '|', so none of them may contain that character.
     */
    void onPriceSelected(String key);
}
