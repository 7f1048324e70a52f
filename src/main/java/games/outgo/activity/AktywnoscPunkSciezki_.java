/*
 * Runs a route-point activity that fills its view fields and click handlers once a layout is set,
 * and delays several superclass actions onto the main thread. onCreate installs its own notifier,
 * so the listener registered in init_ hears the setContentView calls made during super.onCreate.
 * Each setContentView override then fires onViewChanged, which looks up the views and wires their
 * clicks. The overridden superclass methods repost themselves with a fixed delay, and
 * IntentBuilder_ builds and starts the intent for this class.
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AktywnoscPunkSciezki_
    extends AktywnoscPunkSciezki
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_. Each setContentView override notifies it, so views
     * are looked up again after every layout change, not only the first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps one bean per class key: putBean replaces any earlier bean for that class, and getBean
     * returns null when none was stored.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be swapped in before init_, because registerOnViewChangedListener
        // attaches to whichever notifier is current. Restoring the previous one afterwards leaves
        // other objects' registrations as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view whose type differs from the caller's variable fails
        // with ClassCastException at the caller's assignment, not here.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // FLAG_FULLSCREEN is passed as both value and mask, so only that one window flag is set and
        // every other flag is left as it was.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static AktywnoscPunkSciezki_.IntentBuilder_ intent(Context context) {
        return new AktywnoscPunkSciezki_.IntentBuilder_(context);
    }

    public static AktywnoscPunkSciezki_.IntentBuilder_ intent(Fragment fragment) {
        return new AktywnoscPunkSciezki_.IntentBuilder_(fragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        return ((T)(beans_.get(beanClass)));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields and listeners are taken from whatever layout the notifier was given. Each
        // clickable view is null-checked, so a layout that lacks one simply gets no handler for
        // it.
        tvPunkty = hasViews.internalFindViewById(R.id.tvPunkty);
        punktacjaPunktu = hasViews.internalFindViewById(R.id.punktacjaPunktu);
        View ivZdjecieView = hasViews.internalFindViewById(R.id.ivZdjecie);
        View ivUruchomPlecakView = hasViews.internalFindViewById(R.id.ivUruchomPlecak);
        View ivGrupaView = hasViews.internalFindViewById(R.id.ivGrupa);
        View ivDoWyboruTrasView = hasViews.internalFindViewById(R.id.ivDoWyboruTras);
        if (ivZdjecieView!= null) {
            ivZdjecieView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivZdjecie();
                }
            });
        }
        if (ivUruchomPlecakView!= null) {
            ivUruchomPlecakView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivUruchomPlecak();
                }
            });
        }
        if (ivGrupaView!= null) {
            ivGrupaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivGrupa();
                }
            });
        }
        if (ivDoWyboruTrasView!= null) {
            ivDoWyboruTrasView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivDoWyboruTras();
                }
            });
        }
    }

    @Override
    public void udzielonoPrawidlowejOdpowiedziPo3Sekundach() {
        // Posts the superclass method to the main thread to run 3000 ms later; this call returns
        // at once.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscPunkSciezki_.super.udzielonoPrawidlowejOdpowiedziPo3Sekundach();
            }
        }, 3000);
    }

    @Override
    public void udzielonoPrawidlowejOdpowiedziPo10Sekundach() {
        // Uses the same deferral with 10000 ms, so the superclass handling starts ten seconds
        // after this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscPunkSciezki_.super.udzielonoPrawidlowejOdpowiedziPo10Sekundach();
            }
        }, 10000);
    }

    @Override
    void sprawdzPoprawnoscOdpowiedzi(final String kod) {
        // kod is final so the Runnable can carry it into the superclass call, which runs 300 ms
        // later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscPunkSciezki_.super.sprawdzPoprawnoscOdpowiedzi(kod);
            }
        }, 300L);
    }

    @Override
    void uruchomAudioDlaPierwszegoPunktu() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscPunkSciezki_.super.uruchomAudioDlaPierwszegoPunktu();
            }
        }, 500);
    }

    @Override
    void ustawInterfaceDlaDanychAktualnegoPunktu(final boolean animuj) {
        // A zero delay still posts the call to the main thread's queue. It therefore runs after
        // the current main-thread work rather than inside this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscPunkSciezki_.super.ustawInterfaceDlaDanychAktualnegoPunktu(animuj);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AktywnoscPunkSciezki_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor. When it is present, startForResult goes through
         * the fragment, so the result is returned to the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AktywnoscPunkSciezki_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), AktywnoscPunkSciezki_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three paths, tried in order. A fragment is used first. Otherwise an
            // Activity context is used and also passes lastOptions. Otherwise a plain
            // startActivity runs, which ignores requestCode and returns no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
