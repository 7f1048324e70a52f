/*
 * Extends the map screen so that setting its layout also binds the route-name text, wires the
 * three top-bar icons and loads the screen's content. During onCreate, this instance's notifier is
 * the active one, so the setContentView reached from the base class fires onViewChanged. That
 * method then calls zaladujDane and pokazWstep, which means the route data and the introduction
 * are loaded while the layout is being set, not later in the lifecycle. The window is made full
 * screen before the base onCreate, and the static builders start this subclass.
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

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of the map screen that sets full screen, binds the route name and the top-bar clicks,
 * and loads the route data and the introduction as soon as the layout is set.
 */
public final class AktywnoscMapaDoPunktu_
    extends AktywnoscMapaDoPunktu
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The listener is registered here by init_ while this notifier is swapped in; the
     * setContentView overloads fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by class; putBean overwrites an earlier entry for the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while onCreate runs; the base class sets the layout in
        // init(), inside super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to follow the swap, or the listener would attach to the previous
        // notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id absent from the layout; tvNazwaSciezki is assigned with no such
        // check.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The same value is passed as flag and mask, so only full screen is turned on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the base call, so views exist when onViewChanged looks them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // As in the other overloads, a later call also reloads the data and shows the introduction
        // again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AktywnoscMapaDoPunktu_.IntentBuilder_ intent(Context context) {
        return new AktywnoscMapaDoPunktu_.IntentBuilder_(context);
    }

    public static AktywnoscMapaDoPunktu_.IntentBuilder_ intent(Fragment supportFragment) {
        // A Fragment source makes startForResult return the result to that fragment.
        return new AktywnoscMapaDoPunktu_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // The cast holds because putBean stores each bean under its own class.
        return((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Runs inside init()'s setContentView, after the music helper and the controller exist and
     * before the download service is started. zaladujDane may finish the screen when no route is
     * running; loadBase then sees isFinishing and starts nothing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tvNazwaSciezki = hasViews.internalFindViewById(R.id.tvNazwaSciezki);
        // The icons are locals because they are needed only to attach listeners; a missing one is
        // skipped.
        View view_ivDoWyboruTras = hasViews.internalFindViewById(R.id.ivDoWyboruTras);
        View view_ivUruchomPlecak = hasViews.internalFindViewById(R.id.ivUruchomPlecak);
        View view_ivGrupa = hasViews.internalFindViewById(R.id.ivGrupa);
        if (view_ivDoWyboruTras!= null) {
            view_ivDoWyboruTras.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscMapaDoPunktu_.this.ivDoWyboruTras();
                }

            }
            );
        }
        if (view_ivUruchomPlecak!= null) {
            view_ivUruchomPlecak.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscMapaDoPunktu_.this.ivUruchomPlecak();
                }

            }
            );
        }
        if (view_ivGrupa!= null) {
            view_ivGrupa.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscMapaDoPunktu_.this.ivGrupa();
                }

            }
            );
        }
        // Called only after every field is bound: zaladujDane writes tvNazwaSciezki.
        zaladujDane();
        // This also runs on every later setContentView, like the loading above.
        pokazWstep();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AktywnoscMapaDoPunktu_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            // The target is this subclass, so the started screen gets the binding and the loading
            // done here.
            super(context, AktywnoscMapaDoPunktu_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AktywnoscMapaDoPunktu_.class);
            // The fragment's activity serves as the builder's context, and the fragment is kept
            // for the result.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself; an Activity context uses ActivityCompat with the
            // builder's options, and any other context starts plainly, ignoring requestCode.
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
