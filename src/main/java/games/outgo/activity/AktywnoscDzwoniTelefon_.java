/*
 * Extends the incoming-call screen so the point id is read before the layout exists and the views
 * are bound as soon as the layout is set. In onCreate, this instance's notifier is swapped in, and
 * init_ reads the idPunktuTla extra, registers the listener and sets full screen. The base
 * onCreate then sets the layout, which fires onViewChanged. That binds the photo, the texts and
 * both buttons and then calls ustawZawartosc, which needs both the id and the views. setIntent
 * reads the extra again, and the static builders start this subclass.
 */
package games.outgo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * Subclass of the incoming-call screen that takes the point id from the extras, sets full screen,
 * binds the views and the two buttons and fills the screen once the layout is set.
 */
public final class AktywnoscDzwoniTelefon_
    extends AktywnoscDzwoniTelefon
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The caller must use this same key in putExtra; otherwise injectExtras_ leaves idPunktuTla
     * untouched.
     */
    private static final String ID_PUNKTU_TLA_EXTRA = "idPunktuTla";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is injected in init_, before super.onCreate sets the layout and the content
        // that reads it is filled.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier ends this instance's swap once the layout and content
        // are set.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id missing from the layout; the two buttons are null-checked before
        // listeners are attached.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // On a fresh instance with no extra, idPunktuTla stays null when ustawZawartosc passes it
        // to the controller.
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The flag and the mask are the same, so only full screen is switched on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The caller puts the id with putExtra(String, Long), so it is read back as a Serializable.
     * Without the extra the field keeps its value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ID_PUNKTU_TLA_EXTRA)) {
                // A value put as an int or a String fails this cast with ClassCastException, and a
                // null stored under the key sets the field to null.
                idPunktuTla = ((Long) extras_.getSerializable(ID_PUNKTU_TLA_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the field is updated: the screen is not refilled, so the caller name and photo
        // still show the earlier point, while a later answer plays the audio for the new id.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload fires onViewChanged, which ends in ustawZawartosc, so a second
        // setContentView refills the screen and starts the ringing again.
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

    public static AktywnoscDzwoniTelefon_.IntentBuilder_ intent(Context context) {
        return new AktywnoscDzwoniTelefon_.IntentBuilder_(context);
    }

    public static AktywnoscDzwoniTelefon_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AktywnoscDzwoniTelefon_.IntentBuilder_(supportFragment);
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
     * Binds the fields and the two buttons, then fills the screen and starts the ringing, so
     * ustawZawartosc always sees bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // These are assigned without null checks, so a missing id leaves its field null for
        // ustawZawartosc and the click handlers.
        ivZdjecieDzwoniacego = hasViews.internalFindViewById(R.id.ivZdjecieDzwoniacego);
        tvKtoDzwoni = hasViews.internalFindViewById(R.id.tvKtoDzwoni);
        tvStanPolaczenia = hasViews.internalFindViewById(R.id.tvStanPolaczenia);
        bOdbierz = hasViews.internalFindViewById(R.id.bOdbierz);
        bOdrzuc = hasViews.internalFindViewById(R.id.bOdrzuc);
        // The buttons are kept as fields, unlike the icons on other screens, because answering
        // hides bOdbierz and changes the text of bOdrzuc.
        if (bOdbierz!= null) {
            bOdbierz.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscDzwoniTelefon_.this.bOdbierz();
                }

            }
            );
        }
        if (bOdrzuc!= null) {
            bOdrzuc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AktywnoscDzwoniTelefon_.this.bOdrzuc();
                }

            }
            );
        }
        // This runs on every layout change, not only the first one.
        ustawZawartosc();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AktywnoscDzwoniTelefon_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AktywnoscDzwoniTelefon_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AktywnoscDzwoniTelefon_.class);
            // The fragment is kept so that startForResult can send the result back to it.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // A fragment receives the result itself; an Activity context uses ActivityCompat
                // with the builder's options, and any other context starts the screen without a
                // result.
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
