/*
 * Wraps the language screen so that it runs full screen, its view fields and button clicks are
 * bound once its layout is set, the catalogue download runs on a background executor, and
 * progress, messages and the final result are posted back to the main thread. The base download
 * code calls pokazPostep, pokazKomunikatPobierania, ukryjPostep and zakonczonoPobieranie through
 * these overrides, so each of them reaches the views on the main thread even though it is called
 * from the worker. A nested builder makes intents that open this screen from a context or a
 * support fragment.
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of the language screen that sets full screen, binds the language buttons, the progress
 * bar and the message, runs the download in the background and puts its progress and result back
 * on the UI thread. This is the launcher.
 */
public final class AktywnoscWyboruJezyka_
    extends AktywnoscWyboruJezyka
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Carries view-change notices from this instance's setContentView calls; onViewChanged hears
     * them only after init_ has registered it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds one bean per class: a later putBean for the same class replaces the earlier one, and
     * getBean gives null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while onCreate runs, so the setContentView of the base
        // class binds this instance's fields; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate, because the listener has to be registered before the
        // base class sets its layout; otherwise onViewChanged never binds the fields and the first
        // click meets null views.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which at this point is
        // onViewChangedNotifier_, swapped in by onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the layout is in place lets onViewChanged find the views; the other
        // two variants follow the same order.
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

    public static AktywnoscWyboruJezyka_.IntentBuilder_ intent(Context context) {
        return new AktywnoscWyboruJezyka_.IntentBuilder_(context);
    }

    public static AktywnoscWyboruJezyka_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AktywnoscWyboruJezyka_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds the views and gives every language button the same handler; the button's tag says
     * which language it is.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        llJezyki = hasViews.internalFindViewById(R.id.llJezyki);
        pbPobieranie = hasViews.internalFindViewById(R.id.pbPobieranie);
        tvKomunikat = hasViews.internalFindViewById(R.id.tvKomunikat);
        int[] przyciski = {R.id.bJezykPl, R.id.bJezykEn, R.id.bJezykDe, R.id.bJezykCs, R.id.bJezykRu, R.id.bJezykSv};
        for (int id : przyciski) {
            View view = hasViews.internalFindViewById(id);
            // A handler is attached only if the button exists in the current layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AktywnoscWyboruJezyka_.this.bJezyk(view);
                    }

                }
                );
            }
        }
    }

    /**
     * The whole download runs in the background with no delay.
     */
    @Override
    void pobierzKatalog() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The whole base method, including the DownloadHelper calls and the final
                    // zakonczonoPobieranie, runs on this worker thread; only its calls to the
                    // overridden UI methods cross to the main thread.
                    AktywnoscWyboruJezyka_.super.pobierzKatalog();
                } catch (Throwable e) {
                    // Any throwable from the download goes to the process-wide default handler
                    // instead of ending inside the executor; in that case zakonczonoPobieranie is
                    // never called.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void pokazPostep(final int postep, final int max) {
        // The parameters are final so the runnable can capture them; each task is posted with no
        // delay, so tasks run in the order the worker sent them and the final result arrives after
        // the progress updates that came before it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscWyboruJezyka_.super.pokazPostep(postep, max);
            }
        }, 0L);
    }

    @Override
    void pokazKomunikatPobierania(final String komunikat) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscWyboruJezyka_.super.pokazKomunikatPobierania(komunikat);
            }
        }, 0L);
    }

    @Override
    void ukryjPostep() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscWyboruJezyka_.super.ukryjPostep();
            }
        }, 0L);
    }

    @Override
    void zakonczonoPobieranie(final boolean pobrano) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The isFinishing check in the base method runs here, on the main thread, when the
                // posted task runs, not when the download ended.
                AktywnoscWyboruJezyka_.super.zakonczonoPobieranie(pobrano);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AktywnoscWyboruJezyka_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AktywnoscWyboruJezyka_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so that
            // startForResult can start the screen through it.
            super(fragment.getActivity(), AktywnoscWyboruJezyka_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment, when given, starts the activity itself, so the result comes back
            // to the fragment rather than to its activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an activity cannot receive a result, so requestCode is
                    // dropped and the screen is simply started.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
