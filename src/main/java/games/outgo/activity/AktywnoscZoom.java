/*
 * Shows a photo from a file path passed as an intent extra and animates its exit. ladujFotke
 * decodes the file and fades in the backdrop. When a PhotoViewAttacher is set, onBackPressed
 * freezes the current zoom as an image matrix and eases it toward identity. zamienNaKolkoIWyjdz
 * then reloads the file with Picasso, animates it into a target rectangle and finishes. Both
 * animations go through animateToNewMatrix, whose start and target values sit in fields shared
 * with a self-reposting Runnable, so a new call redirects or stops one in flight.
 */
package games.outgo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.transition.ChangeImageTransform;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import games.outgo.R;
import games.outgo.gestureRecognizer.ObslugiwaczGestow;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity that does the zoom animation when closing the zoomed photo
 * it takes the ImageView, calculates the zoom + location, then scales down / moves back to the initial position.
 * When the animation is finished, onBackPressed is called via super.onBackPressed();
 */
public class AktywnoscZoom extends OutgoActivity
{
	/**
	 * Key for the file path, used both for the intent extra and for the saved instance state.
	 */
	public static final String SCIEZKA = "SCIEZKA";

	ImageView ivFotka;

	ImageView tloZooma;

	ImageView bOK;

	private String sciezkaDoPliku= "";

	PhotoViewAttacher mAttacher;
	ObslugiwaczGestow obslugiwaczGestow;

	/**
	 * State shared between animateToNewMatrix and its posted Runnable: scale, x and y are start
	 * values, targetScale, finalX and finalY the goal.
	 */
	Matrix workMatrix;
	float scale=0, targetScale=0;
	float x=0, y=0, finalX=0, finalY=0;
	/**
	 * stopIt asks a running step chain to end; running is true while one is active.
	 */
	boolean stopIt = false;
	boolean running = false;

	Interpolator interpolator = new LinearInterpolator();

	static public boolean fotoZPlecaka = false;

	long startTime = System.currentTimeMillis();
	long duration = 400;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aktywnosc_zoom);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        przywrocSciezke(savedInstanceState);
		ivFotka = (ImageView) findViewById(R.id.ivFotka);
		ladujFotke();
		ivFotka.setScaleType(ImageView.ScaleType.MATRIX);
		ChangeImageTransform cit = new ChangeImageTransform();
		cit.setDuration(100);
		getWindow().setSharedElementExitTransition(cit);
		bOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		obslugiwaczGestow=new ObslugiwaczGestow(this, ivFotka, ObslugiwaczGestow.RodzajObrazka.STANDARDOWY);
		pokazHelp("Zoom", null);
	}

	private void przywrocSciezke(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			this.sciezkaDoPliku = savedInstanceState.getString(SCIEZKA);
			System.out.println("Odczyt stanu "+this.sciezkaDoPliku);
		}
	}

	/**
	 * Returns true at most once per setting of the static flag, because reading it also clears it.
	 */
	private boolean czyFotkaZPlecaka()
	{
		if(fotoZPlecaka)
		{
			fotoZPlecaka = false;
			return true;
		}
		else
			return false;
	}

	public void ladujFotke()
	{
		this.sciezkaDoPliku = ustalSciezkeZParametrow();
		if(this.sciezkaDoPliku != null)
		{
			// Decodes the whole file at full size; decodeFile yields null if the file cannot be
			// decoded.
			Bitmap myBitmap = BitmapFactory.decodeFile(this.sciezkaDoPliku);
			ivFotka.setImageBitmap(myBitmap);
			tloZooma.animate().alpha(1.0f).setStartDelay(200).start();
		}
		else
		{
			// No path means nothing to show, so the activity closes with the same fade used on
			// entry.
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	/**
	 * ustalanie sciezki do pliku z parametrow intencji
	 * @return sciezka do pliku albo null, gdy jej brak
	 */
	private String ustalSciezkeZParametrow()
	{

		// An absent extra and an empty one both become null, which makes ladujFotke finish.
		String sciezka = getIntent().getExtras().getString(SCIEZKA, "");
		if(!sciezka.isEmpty())
		{
			return sciezka;
		}
		return null;
	}


	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString(SCIEZKA, this.sciezkaDoPliku);

		System.out.println("Zapis stanu "+this.sciezkaDoPliku);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		przywrocSciezke(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void zamknijZOpoznieniem()
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		tloZooma.animate().alpha(0.0f).start();
		// Without an attacher there is no draw matrix to start from, so plain back behaviour runs.
		if(mAttacher == null)
		{
			super.onBackPressed();
			return;
		}
		Matrix matrix = mAttacher.getDrawMatrix();
		System.out.println("Po zmianach matrix "+matrix);

		// Setting the attacher's last draw matrix directly keeps the image where the user left it
		// when the matrix animation starts.
		this.mAttacher.cleanup();
		this.ivFotka.setScaleType(ImageView.ScaleType.MATRIX);
		this.ivFotka.setImageMatrix(matrix);

		// Eases toward identity while Picasso reloads the file; the call from the load callback
		// later takes over the shared fields.
		animateToNewMatrix(new Matrix(), 200, new LinearInterpolator());
		zamienNaKolkoIWyjdz(200);
	}

	public int dp(float value)
	{
		// Converts dp to pixels, truncating: 140 dp at density 2.75 gives 385.
		return (int)(value * this.getResources().getDisplayMetrics().density);
	}

	public void zamienNaKolkoIWyjdz(final int trwanie)
	{
		this.ivFotka.setScaleType(ImageView.ScaleType.CENTER_CROP);

		File plik = new File(Uri.decode(sciezkaDoPliku));
		Picasso.get()
				.load(plik)
				.noFade()
				.noPlaceholder()
				.into(this.ivFotka, new Callback()
				{
					@Override
					public void onSuccess() {

				Matrix matrix = new Matrix(ivFotka.getImageMatrix());
				// Maps the top half of the drawable into a rectangle, keeping aspect ratio and
				// centering; the rectangle depends on the version string. For a 1000x1500 view it
				// is (400, dp(140), 600, 500) or (250, -1500, 750, 750); division comes before
				// multiplying, so width 1003 still gives 400.
				matrix.setRectToRect(new RectF(0, 0,
																			 ivFotka.getDrawable().getIntrinsicWidth(),
																			 ivFotka.getDrawable().getIntrinsicHeight()/2),
														 getString(R.string.version).equals("Wrota Czasu")
														 ? new RectF(ivFotka.getWidth() / 5 * 2, dp(140.0f), ivFotka.getWidth()/5 * 3, ivFotka.getHeight()/3)
														 : new RectF(ivFotka.getWidth() / 4, -ivFotka.getHeight(), ivFotka.getWidth()/4*3, ivFotka.getHeight()/2),
														 Matrix.ScaleToFit.CENTER);
				animateToNewMatrix(matrix, trwanie, new AccelerateDecelerateInterpolator());


				// This alpha animator acts as a timer of the same trwanie length as the matrix
				// animation, and its end action closes the activity.
				ivFotka.animate().alpha(1.0f).setDuration(trwanie).withEndAction(new Runnable()
				{
					@Override
					public void run()
					{
						// super.onBackPressed bypasses this class's override, so the closing
						// animation does not start again.
						AktywnoscZoom.super.onBackPressed();
						supportFinishAfterTransition();
						System.out.println("Sukces");
					}
				}).start();

					}

					// Nothing runs on a failed load, so this path closes the activity only through
					// onSuccess.
					@Override
					public void onError(Exception e) {

					}

		});
	}

	/**
	 * Only scale X and translation are taken from each matrix and each step rebuilds the matrix
	 * from them, so skew and rotation are dropped and Y is scaled by the X factor.
	 */
	private synchronized void animateToNewMatrix(Matrix targetMatrix, int d, Interpolator i) {
		interpolator = i;
		duration = d;
		workMatrix = this.ivFotka.getImageMatrix();

		float[] values = new float[9];
		targetMatrix.getValues(values);
		finalX = values[Matrix.MTRANS_X];
		finalY = values[Matrix.MTRANS_Y];
		targetScale = values[Matrix.MSCALE_X];
		Log.d("SCALE ANIM", "finalX "+finalX+", finalY "+finalY+", targetScale "+targetScale);
		workMatrix.getValues(values);
		x = values[Matrix.MTRANS_X];
		y = values[Matrix.MTRANS_Y];
		scale = values[Matrix.MSCALE_X];
		Log.d("SCALE ANIM", "x "+x+", y "+y+", scale "+scale);
		startTime = System.currentTimeMillis();
		// A chain already in flight is asked to end; whichever step next sees stopIt clears it and
		// returns.
		if(running) {
			stopIt = true;
		}
		this.ivFotka.postDelayed(new Runnable() {
			@Override
			public void run() {
				running = true;
				if(stopIt) {
					stopIt = false;
					running = false;
					return;
				}
				long currentTime = System.currentTimeMillis();
				// Elapsed fraction clamped to 1: with duration 200 and 50 ms gone, tpc is 0.25, so
				// a linear move from scale 2 to 1 gives 1.75 and from x 100 to 0 gives 75.
				float tpc = (currentTime - startTime) / (float) duration;
				tpc = tpc > 1.f ? 1.f : tpc;
				float interpolatedRelativeTime = interpolator.getInterpolation(tpc );
				float deltaScale = targetScale - scale;
				float currentScale = scale + deltaScale * interpolatedRelativeTime;
				float currentX = x + ((finalX - x) * interpolatedRelativeTime);
				float currentY = y + ((finalY - y) * interpolatedRelativeTime);
				workMatrix.reset();
				workMatrix.postScale(currentScale, currentScale);
				workMatrix.postTranslate(currentX, currentY);
				ivFotka.setImageMatrix(workMatrix);
				ivFotka.invalidate();
				if (tpc < 1f) {
					if(!stopIt) {
						ivFotka.post(this);
					} else {
						running = false;
						stopIt = false;
					}
				} else {
					running = false;
				}
			}
		}, 10);
	}


}
