// Stand-in for uk.co.josephearl.foundry (not served by any registry): a small working replacement.
// FoundryFoundry is the font source of FoundryLayoutInflater: it loads typefaces from the font
// files in assets/<dir>/ (e.g. assets/fonts/Nazwa.ttf for new FoundryFoundry(assets, "fonts") and
// the name "Nazwa.ttf") and keeps each one once loaded. Nothing is read until a layout names a font,
// so a missing folder is fine; a font that a layout names but assets lack fails like
// Typeface.createFromAsset does.
package uk.co.josephearl.foundry;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FoundryFoundry {
    private final AssetManager assets;
    private final String dir;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FoundryFoundry(AssetManager assets, String dir) {
        this.assets = assets;
        this.dir = dir;
    }

    Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, dir + "/" + name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
