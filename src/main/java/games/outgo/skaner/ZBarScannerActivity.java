/*
 * Scans a barcode with the camera and returns its text. The camera is opened in onResume and
 * released in onPause, and the preview starts only once both the camera is open and the
 * SurfaceView's surface exists, whichever comes second triggering it. Frames are taken one at a
 * time with a one-shot callback: each is decoded on a background HandlerThread, and the result
 * comes back to the main thread, which either finishes with the text or re-arms the callback, so
 * at most one frame is being decoded. The skanuje flag, read and written on the main thread, drops
 * results arriving after scanning stopped.
 */
package games.outgo.skaner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import games.outgo.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Skaner kodow aparatem. Tryby w dodatku "SCAN_MODES" to numery symboli ZBar (64 = QR). Kazda
 * klatka podgladu jest dekodowana w osobnym watku, po jednej; odczytany tekst wraca w dodatku
 * "SCAN_RESULT" z RESULT_OK. Bez aparatu albo gdy nie da sie go otworzyc: RESULT_CANCELED.
 */
public class ZBarScannerActivity extends Activity implements ZBarScanner, SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView podglad;
    private Camera kamera;
    private boolean powierzchniaGotowa = false;
    private boolean skanuje = false;
    /**
     * Used by the decoding thread for each frame; its hints are set in onCreate before that thread
     * exists.
     */
    private final MultiFormatReader czytnik = new MultiFormatReader();
    private HandlerThread watekDekodowania;
    private Handler dekodowanie;
    private Handler glowny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelling here leaves every field null; onResume's isFinishing check and onDestroy's
        // null check rely on that.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            anuluj();
            return;
        }
        setModes(getIntent().getIntArrayExtra("SCAN_MODES"));
        glowny = new Handler(getMainLooper());
        watekDekodowania = new HandlerThread("dekodowanie");
        watekDekodowania.start();
        dekodowanie = new Handler(watekDekodowania.getLooper());
        podglad = new SurfaceView(this);
        podglad.getHolder().addCallback(this);
        setContentView(podglad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        // Releasing the camera on every pause frees it for other apps; onResume opens it again.
        stopScanning();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (watekDekodowania != null) {
            watekDekodowania.quit();
        }
        super.onDestroy();
    }

    @Override
    public void startScanning() {
        // Keeps a second onResume from opening the camera again while it is held.
        if (kamera != null) {
            return;
        }
        try {
            // Opening fails with a RuntimeException when the camera is in use or unavailable; that
            // ends the scan like a missing camera.
            kamera = Camera.open();
        } catch (RuntimeException e) {
            kamera = null;
        }
        // Camera.open() zwraca null, gdy nie ma tylnego aparatu.
        if (kamera == null) {
            anuluj();
            return;
        }
        Util.setCameraDisplayOrientation(this, 0, kamera);
        Camera.Parameters parametry = kamera.getParameters();
        // Continuous focus is set only when the device lists it; otherwise the camera's default
        // parameters stay unchanged.
        if (parametry.getSupportedFocusModes() != null
                && parametry.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parametry.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            kamera.setParameters(parametry);
        }
        // When the surface is not created yet, surfaceCreated starts the preview instead.
        if (powierzchniaGotowa) {
            uruchomPodglad();
        }
    }

    @Override
    public void stopScanning() {
        // Cleared first so a decode result already posted to the main thread is ignored.
        skanuje = false;
        if (kamera != null) {
            // The callback is removed before release so no frame is delivered for a released
            // camera.
            kamera.setOneShotPreviewCallback(null);
            kamera.stopPreview();
            kamera.release();
            kamera = null;
        }
    }

    @Override
    public boolean isScanning() {
        return skanuje;
    }

    /**
     * Numery symboli ZBar zamienione na formaty ZXing; brak znanych trybow = wszystkie formaty.
     */
    @Override
    public void setModes(int[] modes) {
        // Hints are rebuilt on each call, so an empty list drops any earlier format limit.
        // Example: modes {64, 64, 7} give the list [QR_CODE], since the repeat is skipped and 7
        // maps to null.
        Map<DecodeHintType, Object> wskazowki = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formaty = new ArrayList<BarcodeFormat>();
        if (modes != null) {
            for (int tryb : modes) {
                BarcodeFormat format = formatZBar(tryb);
                if (format != null && !formaty.contains(format)) {
                    formaty.add(format);
                }
            }
        }
        if (!formaty.isEmpty()) {
            wskazowki.put(DecodeHintType.POSSIBLE_FORMATS, formaty);
        }
        czytnik.setHints(wskazowki);
    }

    private static BarcodeFormat formatZBar(int symbol) {
        switch (symbol) {
            case 8:
                return BarcodeFormat.EAN_8;
            case 9:
                return BarcodeFormat.UPC_E;
            // Three symbol numbers share EAN_13; the contains check in setModes keeps it in the
            // list once.
            case 10: // ISBN-10
            case 13:
            case 14: // ISBN-13
                return BarcodeFormat.EAN_13;
            case 12:
                return BarcodeFormat.UPC_A;
            case 25:
                return BarcodeFormat.ITF;
            case 34:
                return BarcodeFormat.RSS_14;
            case 35:
                return BarcodeFormat.RSS_EXPANDED;
            case 38:
                return BarcodeFormat.CODABAR;
            case 39:
                return BarcodeFormat.CODE_39;
            case 57:
                return BarcodeFormat.PDF_417;
            case 64:
                return BarcodeFormat.QR_CODE;
            case 93:
                return BarcodeFormat.CODE_93;
            case 128:
                return BarcodeFormat.CODE_128;
            default:
                return null;
        }
    }

    private void uruchomPodglad() {
        try {
            kamera.setPreviewDisplay(podglad.getHolder());
        } catch (IOException e) {
            anuluj();
            return;
        }
        kamera.startPreview();
        // Set before arming the callback so the first frame passes the check in onPreviewFrame.
        skanuje = true;
        kamera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!skanuje || data == null) {
            return;
        }
        // The size is read here on the main thread, so the decoding thread never touches the
        // camera.
        Camera.Size rozmiar = camera.getParameters().getPreviewSize();
        final byte[] klatka = data;
        final int szerokosc = rozmiar.width;
        final int wysokosc = rozmiar.height;
        // Because the callback is one-shot and re-armed only after this frame's result, the
        // decoding thread never has more than one frame queued.
        dekodowanie.post(new Runnable() {
            @Override
            public void run() {
                final String tekst = dekoduj(klatka, szerokosc, wysokosc);
                glowny.post(new Runnable() {
                    @Override
                    public void run() {
                        // Klatka dekodowana po zatrzymaniu skanowania nie ma juz znaczenia.
                        if (!skanuje) {
                            return;
                        }
                        // While skanuje is true the camera is open, so re-arming here is valid; no
                        // code found means trying the next frame.
                        if (tekst != null) {
                            zwrocWynik(tekst);
                        } else {
                            kamera.setOneShotPreviewCallback(ZBarScannerActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Klatka podgladu w formacie NV21: jasnosc to jej pierwsze szerokosc*wysokosc bajtow.
     */
    private String dekoduj(byte[] klatka, int szerokosc, int wysokosc) {
        PlanarYUVLuminanceSource zrodlo = new PlanarYUVLuminanceSource(klatka, szerokosc, wysokosc, 0, 0, szerokosc, wysokosc, false);
        try {
            Result wynik = czytnik.decodeWithState(new BinaryBitmap(new HybridBinarizer(zrodlo)));
            return wynik.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every frame, found or not, so state from one frame does not carry over
            // to the next.
            czytnik.reset();
        }
    }

    private void zwrocWynik(String tekst) {
        // Releases the camera at once; the onPause that follows finish finds kamera null and does
        // nothing more.
        stopScanning();
        Intent dane = new Intent();
        dane.putExtra("SCAN_RESULT", tekst);
        setResult(RESULT_OK, dane);
        finish();
    }

    private void anuluj() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        powierzchniaGotowa = true;
        // Starts the preview only if startScanning already opened the camera; the skanuje check
        // avoids starting it twice.
        if (kamera != null && !skanuje) {
            uruchomPodglad();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera stays open until onPause.
        powierzchniaGotowa = false;
    }
}
