/*
 * Subclass of CmsConnector that stores a Context and an optional root fragment object; each
 * getInstance_ call returns a new instance, and rebind replaces the stored Context. init_ runs
 * after each constructor and after rebind but has an empty body, and the inherited methods use
 * their own Context argument.
 */
package games.outgo.srv;

import android.content.Context;

public final class CmsConnector_
        extends CmsConnector
{

    private Context context_;
    private Object rootFragment_;

    private CmsConnector_(Context context) {
        context_ = context;
        init_();
    }

    private CmsConnector_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CmsConnector_ getInstance_(Context context) {
        return new CmsConnector_(context);
    }

    public static CmsConnector_ getInstance_(Context context, Object rootFragment) {
        return new CmsConnector_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
