/*
 * Extends the dialog screen so its views are bound as soon as a layout is set. While onCreate
 * runs, this instance's notifier is the active one, and every setContentView overload then fires
 * onViewChanged. That looks up the answer, author and corner views and wires the three top-bar
 * icons to their handler methods. The window is made full screen before the base onCreate, the two
 * delayed-close methods wrap the base versions in UiThreadExecutor tasks, and the static builders
 * start this subclass from a Context or a support Fragment.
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

/**
 * Subclass of the dialog screen that sets full screen, binds the dialog views and the top-bar
 * clicks after setContentView, and really waits before the beacon retries.
 */
public final class AktywnoscDialog_
    extends AktywnoscDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * init_ registers this object on this notifier, through the static
     * registerOnViewChangedListener, while it is the one swapped in; the setContentView overloads
     * then fire it directly.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by their class: putBean replaces an earlier entry for the same class, and
     * getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while onCreate runs, so the setContentView of the base
        // class binds this instance's fields; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run after the swap, or the listener would be added to the previous notifier;
        // it must also run before super.onCreate, so the full-screen flag is set before the base
        // class inflates its layout.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations by other screens off this
        // instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks views up through this method; an id absent from the current layout
        // gives null, which the checks there handle for the icons.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The flag and the mask are the same value, so only FLAG_FULLSCREEN is turned on and other
        // window flags keep their values.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the base call, so the views already exist; because each
        // overload does this, any later setContentView binds the fields and listeners again.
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

    public static AktywnoscDialog_.IntentBuilder_ intent(Context context) {
        return new AktywnoscDialog_.IntentBuilder_(context);
    }

    /**
     * With the Fragment overload, startForResult delivers the result to that fragment rather than
     * to its activity.
     */
    public static AktywnoscDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AktywnoscDialog_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // The unchecked cast holds only because putBean stores each bean under its own class.
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds the fields the base class uses but never looks up itself; they are first used in
     * onResume, after this has run.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are assigned with no null check, so a layout without one of these ids
        // leaves that field null.
        llOdpowiedz = hasViews.internalFindViewById(R.id.llOdpowiedz);
        tvNazwaAutora = hasViews.internalFindViewById(R.id.tvNazwaAutora);
        cofnij = hasViews.internalFindViewById(R.id.cofnij);
        tvOdpowiedz1 = hasViews.internalFindViewById(R.id.tvOdpowiedz1);
        tvOdpowiedz2 = hasViews.internalFindViewById(R.id.tvOdpowiedz2);
        tvOdpowiedz3 = hasViews.internalFindViewById(R.id.tvOdpowiedz3);
        ivNaroznik = hasViews.internalFindViewById(R.id.ivNaroznik);
        llDalej = hasViews.internalFindViewById(R.id.llDalej);
        // The three icons are kept only in locals because they are needed just to attach the click
        // listeners.
        View view_ivUruchomPlecak = hasViews.internalFindViewById(R.id.ivUruchomPlecak);
        View view_ivDoWyboruTras = hasViews.internalFindViewById(R.id.ivDoWyboruTras);
        View view_ivGrupa = hasViews.internalFindViewById(R.id.ivGrupa);
        // A missing icon is skipped, and its handler then cannot be reached by a click.
        if (view_ivUruchomPlecak!= null) {
            view_ivUruchomPlecak.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscDialog_.this.ivUruchomPlecak();
                }

            }
            );
        }
        if (view_ivDoWyboruTras!= null) {
            view_ivDoWyboruTras.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscDialog_.this.ivDoWyboruTras();
                }

            }
            );
        }
        if (view_ivGrupa!= null) {
            view_ivGrupa.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscDialog_.this.ivGrupa();
                }

            }
            );
        }
    }

    @Override
    public void zakonczenieDialoguPo3Sekundach() {
        // The base method runs 3000 ms later on the UI thread, after the 3 s wait dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the base code; a plain call would hit this
                // override and only schedule another 3000 ms task.
                AktywnoscDialog_.super.zakonczenieDialoguPo3Sekundach();
            }
        }, 3000L);
    }

    @Override
    public void zakonczenieDialoguPo10Sekundach() {
        // The base method runs 10000 ms later on the UI thread, after the 10 s connection wait.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The same qualified super call; without it, the delay would be rescheduled every
                // 10000 ms and the base code would never run.
                AktywnoscDialog_.super.zakonczenieDialoguPo10Sekundach();
            }
        }, 10000L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AktywnoscDialog_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            // The target is this subclass, so the started screen gets the view binding and the
            // full-screen setup.
            super(context, AktywnoscDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AktywnoscDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself; an Activity context goes through ActivityCompat
            // with any options set on the builder, and any other context starts plainly, dropping
            // requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context for calls chained after the start.
            return new PostActivityStarter(context);
        }

    }

}
