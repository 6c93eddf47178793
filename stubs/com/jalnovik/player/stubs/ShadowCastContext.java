// Stand-in for Google Play services' Cast runtime, which cannot run here: a Robolectric shadow of
// the Cast SDK's CastContext, one per application, that reads the app's OptionsProvider from the
// manifest as Play services does. Compiled for the Robolectric runs only.
package com.jalnovik.player.stubs;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.mediarouter.media.MediaRouteSelector;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;
import java.lang.reflect.Method;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import sun.reflect.ReflectionFactory;

@Implements(CastContext.class)
public class ShadowCastContext {
    private static CastContext instance;
    private static Context owner;
    private CastOptions options;
    private SessionManager sessionManager;

    @Implementation
    protected static CastContext getSharedInstance(Context context) throws Exception {
        Context app = context.getApplicationContext();
        if (owner != app) {
            String name = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
            instance = create(CastContext.class);
            ShadowCastContext shadow = Shadow.extract(instance);
            shadow.options = ((OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance())
                    .getCastOptions(app);
            shadow.sessionManager = create(SessionManager.class);
            ((ShadowSessionManager) Shadow.extract(shadow.sessionManager)).receiverApplicationId =
                    shadow.options.getReceiverApplicationId();
            owner = app;
        }
        return instance;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
    }

    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder().addControlCategory(
                CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId())).build();
    }

    /** Makes an SDK object without its real constructor, which needs Play services. */
    static <T> T create(Class<T> type) throws ReflectiveOperationException {
        T object = type.cast(ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(type, Object.class.getDeclaredConstructor()).newInstance());
        Method init = type.getDeclaredMethod("$$robo$init");
        init.setAccessible(true);
        init.invoke(object);
        return object;
    }
}
