/*
 * Shows a live back-camera preview on a SurfaceView, with an overlay picture from the current
 * route point loaded over it. The camera is opened and attached to the preview in onResume and
 * released in onPause. Because the surface may not be ready when the camera opens, surfaceChanged
 * attaches the preview again once the surface has a size. The answer button simply goes back.
 */
package games.outgo.kamera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.Util;
import games.outgo.activity.OutgoActivity;
import games.outgo.service.KontrolerSciezki;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.PunktTrasyTransfer;

import java.io.IOException;

public class KameraActivity extends OutgoActivity implements Camera.PictureCallback, SurfaceHolder.Callback {

    /**
     * Widok podglądu kamery (wbudowany obraz co kamera widzi obecnie).
     */
    private SurfaceView mCameraPreview;

    /**
     * Uchwyt do otwartej kamery. Użytkownik nie należy zamykać (do tego służy {@link #onPause()}).
     */
    private Camera mCamera;

    /**
     * Czy podgląd kamery ma być uruchamiany. Ustawiane w {@link #onCreate(Bundle)}.
     */
    private boolean mIsCapturing;

    /**
     * Tutaj wpadają dane ze zrobionego aparatu w {@link #onPictureTaken(byte[], Camera)}.
     */
    private byte[] mCameraData;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.aktywnosc_kamera );

        mCameraPreview = (SurfaceView) findViewById( R.id.preview_view );
        // Assumes a route point is active and that its list of extra content file ids is not
        // empty, because get(0) below takes the first id to pick the overlay file.
        PunktTrasyTransfer punktTrasyTransfer = KontrolerSciezki.getINSTANCE().getAktualnieWlaczonyPunkt();

        ImageView imageView = (ImageView) findViewById( R.id.overlay );
        // noFade shows the overlay at once instead of cross-fading it in over the preview.
        Picasso.get().load( DataMgr.getInstance().getPlikPunktu( getApplicationContext(), punktTrasyTransfer.getIdSciezki(),
                punktTrasyTransfer.getIdkiPlikowZawartosciDodatkowej().get( 0 ) ) ).noFade().into( imageView );

        findViewById( R.id.odpowiedzActionButton ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                onBackPressed();
            }
        } );

        SurfaceHolder holder = mCameraPreview.getHolder();
        // Registering this activity means surfaceChanged runs when the surface gets its size,
        // which is when the preview can really be attached.
        holder.addCallback( this );

        // Push buffers is the surface type the old Camera preview needs on early Android versions;
        // newer versions ignore it.
        holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
        // The field is private and nothing here clears it, so both onResume and surfaceChanged
        // start the preview.
        mIsCapturing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Otwiera kamerę i podpina do niej podgląd
        if( mCamera == null ) {
            try {
                // Any failure from here on, including no camera being available, lands in the
                // catch below and shows a toast, so the activity stays open without a preview.
                mCamera = Camera.open();
                mCamera.setPreviewDisplay( mCameraPreview.getHolder() );

                // Rotates the preview to match the current display rotation for a back-facing
                // camera.
                Util.setCameraDisplayOrientation( this, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera );

                if( mIsCapturing ) {
                    mCamera.startPreview();
                }
            } catch( Exception e ) {
                e.printStackTrace();
                Toast.makeText( this, getString( R.string.nie_mozna_otworzyc_kamery ), Toast.LENGTH_LONG ).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if( mCamera != null ) {
            // Releasing frees the camera for other users, such as the backpack torch, and setting
            // the field to null lets the next onResume open it again.
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPictureTaken( byte[] data, Camera camera ) {
        //Wywołane po zrobieniu obrazka
        mCameraData = data;
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
        // Does nothing while the camera is not open, for example after opening failed in onResume.
        if( mCamera != null ) {
            try {
                mCamera.setPreviewDisplay( holder );

                if( mIsCapturing ) {
                    mCamera.startPreview();
                }
            } catch( IOException exception ) {
                Toast.makeText( this, getString( R.string.nie_mozna_zaladowac_obrazu_kamery ), Toast.LENGTH_LONG ).show();
            }
        }
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        //Nie trzeba robić niczego, gdy powstało
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {
        //Nie trzeba robić niczego gdy się go zniszczy
    }
}
