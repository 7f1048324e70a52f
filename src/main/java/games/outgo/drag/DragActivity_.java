/*
 * Extends DragActivity to make the window fullscreen before the base onCreate runs and to notify
 * view-change listeners after every setContentView. It keeps a per-activity map of beans keyed by
 * class and offers an intent builder for starting the screen. onCreate puts this instance's
 * notifier in place for the whole base onCreate, so listeners registered during that call attach
 * to it, and then restores the previous notifier.
 */
package games.outgo.drag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DragActivity_
    extends DragActivity
    implements HasViews, BeanHolder
{


    /**
     * getBean returns null for a class never put, and putBean replaces any earlier bean of the
     * same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private void init_(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ comes first so the window is already fullscreen when the base onCreate sets the
        // content view.
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier keeps this instance's one from staying active for code
        // outside this call.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong type parameter fails with ClassCastException at the caller, not
        // here.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is in place, so listeners can look up its views.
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

    public static DragActivity_.IntentBuilder_ intent(Context context) {
        return new DragActivity_.IntentBuilder_(context);
    }

    public static DragActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DragActivity_.IntentBuilder_(supportFragment);
    }

    public <T >T getBean(Class<T > beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T > beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DragActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DragActivity_.class);
        }

        /**
         * Starts through the fragment when one was given, so the result returns to it. Otherwise
         * it starts through an Activity context with the stored options, and any other context
         * gets a plain start with no result.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (((context)instanceof Activity)) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DragActivity_.class);
            // Kept so startForResult routes the result to this fragment instead of its activity.
            fragmentSupport_ = fragment;
        }

    }

}
