package Objetos;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/* FUNCIÓN: UTILIDADES DE IMÁGENES */
public class ImageUtils {

    /* Copia del bitmap girada los grados indicados (sentido horario) */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap. A 90-degree turn swaps the sides, so 400x300 becomes 300x400. true
        // turns on filtering.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
