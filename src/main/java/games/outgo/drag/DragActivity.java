/*
 * Shows a puzzle screen for the route point currently enabled in the path controller singleton. A
 * blurred, faded copy of the point's first photo forms the background, and each extra-content
 * image is loaded into its own ImageView in the drag layer, getting a gesture handler once its
 * bitmap arrives. When the point asks for a camera, the preview surface behind the pieces is wired
 * in onCreate. The camera is opened in onResume, attached again in surfaceChanged and released in
 * onPause; otherwise the preview view is hidden. The OK button and the back key close the screen.
 */
package games.outgo.drag;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.Util;
import games.outgo.activity.OutgoActivity;
import games.outgo.gestureRecognizer.ObslugiwaczGestow;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Puzzle screen: the point's extra images are placed as draggable pieces in a {@link DragLayer}
 * over a blurred background, optionally with the camera preview behind them.
 */
public class DragActivity extends OutgoActivity implements Camera.PictureCallback, SurfaceHolder.Callback {
    public static final boolean Debugging = false;
    private static final int CHANGE_TOUCH_MODE_MENU_ID = Menu.FIRST;
    private DragController mDragController; // Object that sends out drag-drop events while a view is dragged.
    private DragLayer mDragLayer; // The ViewGroup that supports drag-drop.
    /**
     * Stays false in the shown code, so the start-up hint says to drag with a finger and onClick
     * shows nothing.
     */
    private boolean mLongClickStartsDrag = false;
    private Camera mCamera;
    private SurfaceView mCameraPreview;
    /**
     * Set true only in setupCamera; onResume and surfaceChanged start the preview only while it is
     * true.
     */
    private boolean mIsCapturing;
    /**
     * Filled asynchronously with one handler per image whose load succeeded, so it can hold fewer
     * entries than there are pieces.
     */
    List<ObslugiwaczGestow> obslugiwaczeGestow = new LinkedList<ObslugiwaczGestow>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDragController = new DragController(this);
        setContentView(R.layout.drag);
        PunktTrasyTransfer aktualnyPunkt = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();
        // onResume checks the same flag before touching mCameraPreview, so both checks must stay
        // in step or that field will be null there.
        if (aktualnyPunkt.isKamerkaDoPuzzli()) {
            setupCamera();
        } else {
            // GONE, not INVISIBLE, so the unused preview takes no layout space.
            findViewById(R.id.preview_view).setVisibility(View.GONE);
        }
        setupViews();
    }

    private void setupCamera() {
        mCameraPreview = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder mPreviewHolder = mCameraPreview.getHolder();
        mPreviewHolder.addCallback(this);
        // Push buffers are the surface type older Camera previews need; newer Android versions
        // ignore this call.
        mPreviewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mIsCapturing = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a single item with id Menu.FIRST; returning true lets the menu be shown.
        menu.add(Menu.NONE, CHANGE_TOUCH_MODE_MENU_ID, Menu.NONE, getString(R.string.zmien_tryb));
        return true;
    }

    /**
     * Shows the drag hint only in long-click mode; with the flag at false a click does nothing.
     */
    public void onClick(View v) {
        // Toast just to show that the click was received.
        if (mLongClickStartsDrag) {
            toast(getString(R.string.drag_image));
        }
    }

    /**
     * Opens the web page in whatever app handles ACTION_VIEW.
     */
    public void onClickWglxy(View v) {
        DragActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://demo-downloads.example/download.html")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PunktTrasyTransfer aktualnyPunkt = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();
        // The null check stops a repeated resume from opening a second camera; onPause releases
        // the camera and sets it to null, so the next resume opens it again.
        if (aktualnyPunkt.isKamerkaDoPuzzli() && mCamera == null) {
            // Any failure, for example the camera already being in use, is caught and reported
            // with a long toast instead of closing the screen.
            try {
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(mCameraPreview.getHolder());
                // Rotates the preview for this activity's display, using camera id 0.
                Util.setCameraDisplayOrientation(this, 0, mCamera);
                // If the surface is not ready yet, surfaceChanged attaches the holder again and
                // starts the preview then.
                if (mIsCapturing) {
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.nie_mozna_otworzyc_kamery, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setupViews() {
        DragController dragController = mDragController;
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        KontrolerSciezki kontrolerSciezki = KontrolerSciezki.getINSTANCE();
        PunktTrasyTransfer aktualnieWlaczonyPunkt = kontrolerSciezki.getAktualnieWlaczonyPunkt();
        // Ustawienie tla
        final ImageView tlo = findViewById(R.id.ivTlo);
        // Loads the point's first photo (index 0, so that list must not be empty), blurs it with
        // radius 15, then fades it to 40% opacity over one second once it is shown.
        Picasso.get()
                .load(DataMgr.getInstance().getPlikPunktu(getApplicationContext(), kontrolerSciezki.getTrasa().getId(),
                        aktualnieWlaczonyPunkt.getIdkiPlikowZdjec().get(0)))
                .transform(new BlurTransformation(this.getApplicationContext(), 15))
                .into(tlo, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        tlo.animate().alpha(0.4f).setDuration(1000).start();
                    }

                    // A failed background load leaves the view empty; the puzzle still works.
                    @Override
                    public void onError(Exception e) {

                    }
                });

        // Lokalizacja puzli
        List<String> idkiPlikówZawartościDodatkowej = aktualnieWlaczonyPunkt.getIdkiPlikowZawartosciDodatkowej();

        Random losGenerator = new Random(System.nanoTime());

        // Integer.valueOf throws NumberFormatException if either stored setting is not a decimal
        // number, which would abort setupViews.
        Integer wysokoscEkranu = Integer.valueOf(DataMgr.getInstance().getSetting(this, "screenHeight"));
        Integer szerokoscEkranu = Integer.valueOf(DataMgr.getInstance().getSetting(this, "screenWidth"));

        for (String id : idkiPlikówZawartościDodatkowej) {
            // Each piece starts at 0,0 and fills the layer; with the MATRIX scale type the image
            // is drawn unscaled from the top-left corner until its image matrix changes.
            MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(MyAbsoluteLayout.LayoutParams.MATCH_PARENT,
                    MyAbsoluteLayout.LayoutParams.MATCH_PARENT,
                    0, // X
                    0); // Y
            final ImageView puzel = new ImageView(this);
            puzel.setScaleType(ImageView.ScaleType.MATRIX);
            puzel.setLayoutParams(params);
            File fileZdjecia = DataMgr.getInstance().getPlikPunktu(this, kontrolerSciezki.getTrasa().getId(), id);
            // The handler is built only after the bitmap is in place, so a piece whose file fails
            // to load stays in the layer without one.
            Picasso.get().load(fileZdjecia).into(puzel, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The point's ordering flag picks whether the pieces are handled as an ordered
                    // or an unordered puzzle.
                    ObslugiwaczGestow obslugiwaczGestow = new ObslugiwaczGestow(DragActivity.this, puzel,
                            aktualnieWlaczonyPunkt.isKolejnoscPuzzli() ? ObslugiwaczGestow.RodzajObrazka.PUZZLE_Z_KOLEJNOSCIA
                                    : ObslugiwaczGestow.RodzajObrazka.PUZZLE_BEZ_KOLEJNOSCI);
                    obslugiwaczeGestow.add(obslugiwaczGestow);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            // Added at once, before loading finishes, so pieces stack in list order and the last
            // id is drawn on top.
            mDragLayer.addView(puzel);
        }

        // Ok
        View buttonOk = findViewById(R.id.bOK);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The layer gets the controller and is registered as its only drop target.
        mDragLayer.setDragController(dragController);
        dragController.addDropTarget(mDragLayer);
        String txt;
        if (mLongClickStartsDrag) {
            txt = getString(R.string.przytrzymaj_by_przeciagac);
        } else {
            txt = getString(R.string.przeciagnij_palcem);
        }
        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG)
                .show();

        pokazHelp("Drag", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void toast(String message) {
        // Show a toast that describes the action
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void trace(String tag) {
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to attach if the camera was never opened or was already released in onPause.
        if (mCamera != null) {
            try {
                // Runs on each size or format change; attaching the holder again covers the case
                // where onResume ran before the surface existed.
                mCamera.setPreviewDisplay(holder);
                if (mIsCapturing) {
                    mCamera.startPreview();
                }
            } catch (IOException e) {
                Toast.makeText(this, R.string.nie_mozna_zaladowac_obrazu_kamery, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera while paused lets other apps use it; the null lets onResume reopen
        // it.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
