// Stand-in for uk.co.josephearl.foundry (not served by any registry): a small working replacement.
// FoundryLayoutInflater inflates layouts like the platform's phone inflater (bare tag names are
// looked up in android.widget, android.webkit, android.app, then android.view) and gives every
// TextView whose layout XML names a font, as app:fontName="Nazwa.ttf"
// (namespace http://schemas.android.com/apk/res-auto; a layout using it needs
// <attr name="fontName" format="string"/> in the resources), that font from its FoundryFoundry.
// Factories set with setFactory/setFactory2 are asked first, the latest first (as the platform merges
// them); a view they make gets the font too. Clones from cloneInContext keep the foundry and the
// factories. The constructor does not use LayoutInflater.from, so an activity may return this
// inflater from getSystemService(LAYOUT_INFLATER_SERVICE).
package uk.co.josephearl.foundry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FoundryLayoutInflater extends LayoutInflater {
    private static final String FONT_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final String FONT_ATTRIBUTE = "fontName";
    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    private final FoundryFoundry foundry;
    private final List<Factory2> factories;

    public FoundryLayoutInflater(Context context, FoundryFoundry foundry) {
        super(context);
        this.foundry = foundry;
        this.factories = new ArrayList<>();
        super.setFactory2(new FontFactory());
    }

    private FoundryLayoutInflater(FoundryLayoutInflater original, Context newContext) {
        super(original, newContext);
        this.foundry = original.foundry;
        this.factories = new ArrayList<>(original.factories);
        // The copied factory of the original comes after this one and is asked only when this one
        // makes nothing.
        super.setFactory2(new FontFactory());
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new FoundryLayoutInflater(this, newContext);
    }

    @Override
    public void setFactory(final Factory factory) {
        // Asked as a plain Factory, the way the platform asks one set here.
        factories.add(0, new Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return factory.onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return factory.onCreateView(name, context, attrs);
            }
        });
    }

    @Override
    public void setFactory2(Factory2 factory) {
        factories.add(0, factory);
    }

    @Override
    public View onCreateView(Context viewContext, View parent, String name, AttributeSet attrs)
            throws ClassNotFoundException {
        for (String prefix : CLASS_PREFIXES) {
            try {
                View view = createView(viewContext, name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // not in this package: try the next one
            }
        }
        return createView(viewContext, name, "android.view.", attrs);
    }

    /**
     * Asks the set factories; when the tag names a font it also makes the view itself if they make
     * none, and gives it the font. Otherwise a null answer leaves the view to the usual inflation.
     */
    private class FontFactory implements Factory2 {
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;
            for (Factory2 factory : factories) {
                view = factory.onCreateView(parent, name, context, attrs);
                if (view != null) {
                    break;
                }
            }

            String font = attrs.getAttributeValue(FONT_NAMESPACE, FONT_ATTRIBUTE);
            if (font == null) {
                return view;
            }
            if (view == null) {
                try {
                    view = name.indexOf('.') == -1
                            ? FoundryLayoutInflater.this.onCreateView(context, parent, name, attrs)
                            : createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    throw new InflateException(attrs.getPositionDescription() + ": Error inflating class " + name, e);
                }
            }
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(foundry.getTypeface(font));
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
