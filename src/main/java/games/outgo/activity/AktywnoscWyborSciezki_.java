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
 * Subclass of the route screen that sets full screen, binds the Facebook button and delays the
 * background blur on the UI thread; start this class rather than the base.
 */
public final class AktywnoscWyborSciezki_
    extends AktywnoscWyborSciezki
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while onCreate runs, so the setContentView of the base
        // class triggers onViewChanged for this instance; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The full-screen flag and the listener registration are applied before the base onCreate
        // calls setContentView, so the window is full screen and the listener is registered before
        // the layout is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks up the Facebook button through this method.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the layout is in place, so they can find the new
        // views; all three setContentView forms do the same.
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

    public static AktywnoscWyborSciezki_.IntentBuilder_ intent(Context context) {
        return new AktywnoscWyborSciezki_.IntentBuilder_(context);
    }

    public static AktywnoscWyborSciezki_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AktywnoscWyborSciezki_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Gives null for a class that was never put.
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // One bean per class: putting the same class again replaces the earlier bean.
        beans_.put(clazz, bean);
    }

    /**
     * Runs inside the base class's setContentView, before the adapter and the Facebook picture are
     * set up. bFacebook() takes no View, so this listener is its only way in.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_bFacebook = hasViews.internalFindViewById(R.id.bFacebook);
        // If the current layout has no Facebook button, no handler is attached and the rest of the
        // binding still runs.
        if (view_bFacebook!= null) {
            view_bFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscWyborSciezki_.this.bFacebook();
                }

            }
            );
        }
    }

    /**
     * The first background is drawn 500 ms after the call, once the screen is up and the intro
     * fade has begun.
     */
    @Override
    void uruchomPoChwiliBlurowanie() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscWyborSciezki_.super.uruchomPoChwiliBlurowanie();
            }
        }, 500L);
    }

    /**
     * Retried 1000 ms after a selection: longer than a later background swap (500 ms), so a
     * selection that arrived while a swap was still fading is drawn once that swap has ended.
     */
    @Override
    void uruchomPoDluzszejChwiliBlurowanie() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AktywnoscWyborSciezki_.super.uruchomPoDluzszejChwiliBlurowanie();
            }
        }, 1000L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AktywnoscWyborSciezki_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AktywnoscWyborSciezki_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment should already be attached, because its activity is the context the
            // intent is built with.
            super(fragment.getActivity(), AktywnoscWyborSciezki_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment receives the result itself; a non-Activity context cannot receive one, so it
         * starts plainly and the request code is ignored.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The starter is built from the context even when the fragment did the starting.
            return new PostActivityStarter(context);
        }

    }

}
