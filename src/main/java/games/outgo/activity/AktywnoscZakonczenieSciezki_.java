/*
 * Extends the end-of-path screen with view binding, click wiring and thread dispatch. onCreate
 * registers this activity with its own view-change notifier, sets fullscreen, runs the parent
 * onCreate and then sets the aktywnosc_koniec layout. That setContentView call notifies
 * onViewChanged, which binds the views, attaches the three button handlers and finally calls
 * ustawZawartosc. kontynuuj and pokaKomunik are reposted to the UI thread. pobierzIUstawRankingi
 * runs on a background executor, and czekajNaZakonczenieUstawianiaGrupy reruns there every 100 ms
 * until a reply is in. IntentBuilder_ builds intents that start this screen.
 */
package games.outgo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import games.outgo.R;
import games.outgo.transfer.TrasaTransfer;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final  class AktywnoscZakonczenieSciezki_
    extends AktywnoscZakonczenieSciezki
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the static notifier is restored. The overrides below notify the
        // onViewChangedNotifier_ field directly, and the listener registered in init_ belongs to
        // that field, so binding still happens.
        setContentView(R.layout.aktywnosc_koniec);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView call notifies, so each one rebinds the views and reruns
        // ustawZawartosc.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AktywnoscZakonczenieSciezki_ .IntentBuilder_ intent(Context context) {
        return new AktywnoscZakonczenieSciezki_ .IntentBuilder_(context);
    }

    public static AktywnoscZakonczenieSciezki_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new AktywnoscZakonczenieSciezki_ .IntentBuilder_(supportFragment);
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields are bound before ustawZawartosc at the end reads them; a missing id leaves
        // its field null.
        tvWynikGrupy = hasViews.internalFindViewById(R.id.tvWynikGrupy);
        ivFinishZdjecie = hasViews.internalFindViewById(R.id.ivFinishZdjecie);
        tvNazwaSciezkiTresc = hasViews.internalFindViewById(R.id.tvNazwaSciezkiTresc);
        tvNazwaSciezki = hasViews.internalFindViewById(R.id.tvNazwaSciezki);
        rlBackground = hasViews.internalFindViewById(R.id.rlBackground);
        tvIloscPunktow = hasViews.internalFindViewById(R.id.tvIloscPunktow);
        tvPunkty = hasViews.internalFindViewById(R.id.tvPunkty);
        ivUruchomPlecak = hasViews.internalFindViewById(R.id.ivUruchomPlecak);
        ivGrupa = hasViews.internalFindViewById(R.id.ivGrupa);
        tvCzasGry = hasViews.internalFindViewById(R.id.tvCzasGry);
        tvPrzebytyDystans = hasViews.internalFindViewById(R.id.tvPrzebytyDystans);
        // The three clickable views are used only to attach listeners, and each gets one only if
        // the layout has it.
        View view_rvOdwiedzPartnera = hasViews.internalFindViewById(R.id.rvOdwiedzPartnera);
        View view_bFacebook = hasViews.internalFindViewById(R.id.bFacebook);
        View view_bWyslijDyplomNaMaila = hasViews.internalFindViewById(R.id.bWyslijDyplomNaMaila);
        if (view_rvOdwiedzPartnera!= null) {
            view_rvOdwiedzPartnera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscZakonczenieSciezki_.this.rvOdwiedzPartnera();
                }

            }

            );
        }
        if (view_bFacebook!= null) {
            view_bFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscZakonczenieSciezki_.this.bFacebook();
                }

            }

            );
        }
        if (view_bWyslijDyplomNaMaila!= null) {
            view_bWyslijDyplomNaMaila.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscZakonczenieSciezki_.this.bWyslijDyplomNaMaila();
                }

            }

            );
        }
        // Called last, so every view field above is set before the content code uses it.
        ustawZawartosc();
    }

    @Override
    public void kontynuuj(final TrasaTransfer trasa, final String wynik) {
        // Reposted to the UI thread because the ranking callback that calls it may arrive on
        // another thread, while the parent method changes views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscZakonczenieSciezki_.super.kontynuuj(trasa, wynik);
            }
        }, 0L);
    }

    @Override
    public void pokaKomunik() {
        // Moves the reply dialog onto the UI thread, because the polling that calls it runs in the
        // background.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscZakonczenieSciezki_.super.pokaKomunik();
            }
        }, 0L);
    }

    @Override
    public void czekajNaZakonczenieUstawianiaGrupy() {
        // Each check is queued with a 100 ms delay. When the parent finds no reply, it calls this
        // override again and queues another task, so polling continues in roughly 100 ms steps
        // until wynikk[0] is set.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100L, "") {
            public void execute() {
                try {
                    AktywnoscZakonczenieSciezki_.super.czekajNaZakonczenieUstawianiaGrupy();
                } catch (Throwable e) {
                    // A throwable from the task is handed to the default uncaught-exception
                    // handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void pobierzIUstawRankingi(final CallbackTakNie callbackTakNie) {
        // Runs the ranking save off the UI thread with no delay; its callback then reaches
        // kontynuuj, which returns to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    AktywnoscZakonczenieSciezki_.super.pobierzIUstawRankingi(callbackTakNie);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AktywnoscZakonczenieSciezki_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the intent's context, and the fragment itself is kept so
            // it can start the screen for a result.
            super(fragment.getActivity(), AktywnoscZakonczenieSciezki_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment is used first, then an Activity context; a plain Context only starts the
            // activity, so requestCode is not used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
