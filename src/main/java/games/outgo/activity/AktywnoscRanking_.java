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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of the ranking screen that binds the route-name fields, sets full screen, runs the
 * downloads and the group wait in the background and puts the view updates back on the UI thread.
 */
public final class AktywnoscRanking_
    extends AktywnoscRanking
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is active only during super.onCreate, whose setContentView binds the fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById returns null for an id missing from the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the window is full screen before the layout appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding follows the view being set; every overload does the same.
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

    public static AktywnoscRanking_.IntentBuilder_ intent(Context context) {
        // Builds an intent for this subclass, so the thread wrappers below apply.
        return new AktywnoscRanking_.IntentBuilder_(context);
    }

    public static AktywnoscRanking_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AktywnoscRanking_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds the two route-name fields that ustawPolaTekstowe fills in onResume; nothing else
     * assigns them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tvNazwaSciezki = hasViews.internalFindViewById(R.id.tvNazwaSciezki);
        tvNazwaSciezkiTresc = hasViews.internalFindViewById(R.id.tvNazwaSciezkiTresc);
    }

    /**
     * Called from the background callback of the ranking download; posted to the UI thread, so it
     * also runs only after onCreate has set the route it reads.
     */
    @Override
    void pokazHallOfFame() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The base method is called here; calling pokazHallOfFame instead would post again
                // forever.
                AktywnoscRanking_.super.pokazHallOfFame();
            }
        }, 0L);
    }

    /**
     * Called from the background wait once the group is set; it writes a TextView, so it is posted
     * to the UI thread.
     */
    @Override
    public void setNazwaGracza() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscRanking_.super.setNazwaGracza();
            }
        }, 0L);
    }

    @Override
    public void pokaKomunik() {
        // Posted to the UI thread like the other view updates, so it may be called from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscRanking_.super.pokaKomunik();
            }
        }, 0L);
    }

    /**
     * Each call schedules a new task with a 100 ms delay; since the base method calls itself, this
     * turns its recursion into a polling loop off the UI thread.
     */
    @Override
    public void czekajNaZakonczenieUstawianiaGrupy() {
        // 100 is the delay in ms before each check, so five polls take at least 500 ms.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100L, "") {
            @Override
            public void execute() {
                try {
                    // The base method is called, not this override, so each task runs one check;
                    // its own recursive call comes back here and schedules the next.
                    AktywnoscRanking_.super.czekajNaZakonczenieUstawianiaGrupy();
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught handler, so a failure on this
                    // background thread surfaces as it would on a plain thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The ranking and hall-of-fame downloads run in the background with no delay.
     */
    @Override
    protected void pobierzIUstawRankingi(final CallbackTakNie c) {
        // A delay of 0 ms: the download starts as soon as a background thread is free.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // c is captured for the task, and the base method receives it unchanged on the
                    // background thread.
                    AktywnoscRanking_.super.pobierzIUstawRankingi(c);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AktywnoscRanking_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AktywnoscRanking_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity becomes the context.
            super(fragment.getActivity(), AktywnoscRanking_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Without an Activity context no result can return, so requestCode is dropped.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
