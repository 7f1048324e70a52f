/*
 * Extends the area-selection screen with view binding, fullscreen setup and UI-thread dispatch.
 * onCreate makes this activity's notifier current, registers the activity with it and sets the
 * fullscreen flag, then runs the parent onCreate. The parent's setContentView call goes through
 * the overrides here, which notify onViewChanged so the image fields are filled before the parent
 * code uses them. przejdzDoWyboruTrasy is reposted to the UI thread, so a route package can be
 * delivered from any thread. IntentBuilder_ builds intents that start this screen from a context
 * or a fragment.
 */
package games.outgo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import games.outgo.R;
import games.outgo.transfer.TrasyPackage;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final  class AktywnoscWyboruObszaru_
    extends AktywnoscWyboruObszaru
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to whichever notifier is current, so this one is
        // swapped in first; the previous one is restored once the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fullscreen flag is set before the parent onCreate sets the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies only after the layout is in place, so onViewChanged
        // can find views in it.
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

    public static AktywnoscWyboruObszaru_ .IntentBuilder_ intent(Context context) {
        return new AktywnoscWyboruObszaru_ .IntentBuilder_(context);
    }

    public static AktywnoscWyboruObszaru_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new AktywnoscWyboruObszaru_ .IntentBuilder_(supportFragment);
    }

    /**
     * Beans are keyed by class, one per class; putBean replaces an earlier bean, and getBean
     * returns null for a class that was never put.
     */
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
        // A view id missing from the layout leaves its field null.
        ivTlo = ((ImageView) hasViews.internalFindViewById(R.id.ivTlo));
        ivLogo = ((ImageView) hasViews.internalFindViewById(R.id.ivLogo));
        ivGradientBialy = ((ImageView) hasViews.internalFindViewById(R.id.ivGradientBialy));
    }

    @Override
    public void przejdzDoWyboruTrasy(final TrasyPackage wynik) {
        // The parent method runs as a UI-thread task with no delay, because it touches views and
        // starts an activity.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscWyboruObszaru_.super.przejdzDoWyboruTrasy(wynik);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AktywnoscWyboruObszaru_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the intent's context, and the fragment itself is kept so
            // it can start the screen for a result.
            super(fragment.getActivity(), AktywnoscWyboruObszaru_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment is used first, then an Activity context; a plain Context cannot return a
            // result, so it only starts the activity and requestCode is not used.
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
