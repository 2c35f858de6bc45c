/*
 * Runs a QR-only detector on frames from the back camera and shows the preview on a SurfaceView.
 * The camera starts only when three things hold together: the camera source was built, the surface
 * exists, and camera permission is granted. startCamera is called from onResume, surfaceCreated
 * and the permission result, so whichever of these comes last starts the camera. Detection runs
 * off the main thread, and the first hit is passed to the main thread to be returned. onPause and
 * surfaceDestroyed stop the camera, and onDestroy releases it.
 */
package barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dormelor.citytaxi.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Lee un código QR con la cámara trasera. El primer código detectado vuelve a quien la abrió en el
 * extra "Barcode" con el resultado CommonStatusCodes.SUCCESS. Sin cámara, sin permiso o sin
 * detector disponible termina con RESULT_CANCELED y sin datos.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    public static final String BARCODE_OBJECT = "Barcode";
    /**
     * Request code that matches the permission answer in onRequestPermissionsResult to the request
     * made in onCreate.
     */
    private static final int CAMERA_PERMISSION = 2;

    private SurfaceView preview;
    private CameraSource cameraSource;
    private BarcodeDetector detector;
    private boolean surfaceReady = false;
    /**
     * Written and read on the detector's thread; volatile makes the write visible across threads,
     * so frames that arrive after the first hit are ignored.
     */
    private volatile boolean delivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        preview = findViewById(R.id.preview);
        // The callback is registered before any early exit. surfaceCreated may still run, but
        // startCamera then returns because cameraSource is null.
        preview.getHolder().addCallback(this);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            cancel();
            return;
        }
        try {
            detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
            detector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    SparseArray<Barcode> barcodes = detections.getDetectedItems();
                    // Only the first barcode of the first frame that holds any is sent. The flag
                    // is set here, before the hop to the main thread, so frames arriving in the
                    // meantime do not send again.
                    if (barcodes.size() > 0 && !delivered) {
                        delivered = true;
                        Barcode barcode = barcodes.valueAt(0);
                        runOnUiThread(() -> deliver(barcode));
                    }
                }
            });
            if (!detector.isOperational()) {
                cancel();
                return;
            }
            cameraSource = new CameraSource.Builder(this, detector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setAutoFocusEnabled(true)
                    .setRequestedFps(15f)
                    .build();
        } catch (RuntimeException e) {
            // Any runtime error while building the detector or the camera source ends the activity
            // as cancelled.
            cancel();
            return;
        }
        // Without permission the camera waits for onRequestPermissionsResult; with permission,
        // onResume or surfaceCreated starts it.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        if (cameraSource == null || !surfaceReady || !hasCameraPermission()) {
            return;
        }
        try {
            cameraSource.start(preview.getHolder());
        } catch (Exception e) {
            cancel();
        }
    }

    private void deliver(Barcode barcode) {
        Intent data = new Intent();
        data.putExtra(BARCODE_OBJECT, barcode);
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION) {
            // An empty grant array, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the camera source exists it is released here. The detector is released directly
        // only when setup stopped before the camera source was built.
        if (cameraSource != null) {
            cameraSource.release();
        } else if (detector != null) {
            detector.release();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Clearing the flag stops startCamera from using a surface that no longer exists, e.g. on
        // a resume that comes before the new surface is created.
        surfaceReady = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }
}
