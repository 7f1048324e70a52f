/*
 * Wraps single platform and library calls in static methods that keep no state, so callers reach
 * each call through this class. Every method with a body forwards its arguments unchanged to one
 * constructor or instance method and returns that result, if any. Methods with the same parameter
 * list are told apart only by name, for example m and m$1 taking a BottomAppBar and an int colour.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.util.AttributeSet;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;

import androidx.viewpager2.widget.ViewPager2;

import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

import dalvik.system.DelegateLastClassLoader;

import java.util.Comparator;
import java.util.PriorityQueue;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    public static WindowInsets m(android.view.View snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * Classes are looked up in the archive at dexPath first and only then in parent, the reverse
     * of the usual parent-first order.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * A null comparator makes the queue fall back to the elements' natural ordering.
     */
    public static PriorityQueue m(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    /**
     * Has an empty body, so calling it has no effect; m$1() and m$2 are the same.
     */
    public static void m_2() {
    }

    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m(android.app.Activity activity, String[] permissions, int requestCode) {
        // The answer arrives later through the activity's permission result callback, carrying the
        // same requestCode so the caller can match it.
        activity.requestPermissions(permissions, requestCode);
    }

    public static void m(PacketProviderWrapperService packetProviderWrapperService, int flags) {
        // flags chooses whether the notification is removed or detached when the service leaves
        // the foreground.
        packetProviderWrapperService.stopForeground(flags);
    }

    public static void m(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    public static void m(BottomAppBar bottomAppBar, int color) {
        // Sets the ambient shadow colour; m$1 with the same parameters sets the spot shadow colour
        // instead.
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean enabled) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(enabled);
    }

    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillStructure(viewStructure, flags);
    }

    public static void m$1() {
    }

    public static void m$1(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        // Unlike m with the same parameters, which fills the structure for the view itself, this
        // fills it for the view's virtual children.
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags);
    }

    public static void m$2() {
    }
}
