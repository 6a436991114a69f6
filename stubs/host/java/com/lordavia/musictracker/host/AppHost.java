// The host's part under Robolectric: the stand-in server, the media store, the storage permission; binds MusicService,
// gives MediaPlayer its sources and joins media controllers to sessions.
package com.lordavia.musictracker.host;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Process;

import com.android.uamp.MusicService;
import com.lordavia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    /** Length of every track MediaPlayer is given, in ms. */
    public static final int TRACK_MS = 60000;

    /**
     * Robolectric's own MediaController shadow keeps state apart from any session. Declared with
     * {@code @Config(shadows = AppHost.FrameworkMediaController.class)}, the framework's code runs
     * and talks to the session service below.
     */
    @Implements(MediaController.class)
    public static class FrameworkMediaController {
    }

    /** Everything the app needs from its host: the stand-in server, the media store on mounted storage, the permission, the service. */
    public static MusicService start() throws java.io.IOException {
        System.setProperty("musictracker.server", StubServer.start(0));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return bindMusicService();
    }

    /** The running service, held as the device holds it: its binder keeps only a weak reference. */
    private static MusicService running;

    /** Creates a MusicService and hands its binder to the media browsers that bind to it. */
    public static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(app.getSystemService(Context.MEDIA_SESSION_SERVICE), "mService",
                proxy(ISessionManager.class, (m, a) -> m.getName().equals("createSession")
                        ? session((String) a[0], (ISessionCallback) a[1]) : null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Intent intent = new Intent("android.media.browse.MediaBrowserService")
                .setComponent(new ComponentName(app, MusicService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        running = service;
        return service;
    }

    /**
     * The device's session service for one session: a controller's command "x"/"sendX" reaches the
     * session's "onX"; the session's "setX" is kept for the controllers' "getX" and sent to their "onXChanged".
     */
    private static ISession session(final String packageName, final ISessionCallback callback) {
        final Map<String, Object> values = new HashMap<>();
        final List<ISessionControllerCallback> listeners = new CopyOnWriteArrayList<>();
        final ISessionController controller = proxy(ISessionController.class, (m, a) -> {
            String name = m.getName();
            if (name.equals("registerCallback")) listeners.add((ISessionControllerCallback) a[1]);
            else if (name.equals("unregisterCallback")) listeners.remove(a[0]);
            else if (name.equals("getPackageName")) return packageName;
            else if (name.startsWith("get")) return values.get(name);
            else {
                Object[] args = new Object[a.length + 2];
                args[0] = a[0];
                args[1] = Process.myPid();
                args[2] = Process.myUid();
                System.arraycopy(a, 1, args, 3, a.length - 1);
                String on = name.startsWith("send") ? name.substring(4) : name;
                call(callback, ISessionCallback.class, "on" + Character.toUpperCase(on.charAt(0)) + on.substring(1), args);
            }
            return null;
        });
        return proxy(ISession.class, (m, a) -> {
            String name = m.getName();
            if (name.equals("getController")) return controller;
            if (name.startsWith("set") && a.length > 0) {
                values.put("get" + name.substring(3), a[0]);
                for (ISessionControllerCallback listener : listeners) {
                    call(listener, ISessionControllerCallback.class, "on" + name.substring(3) + "Changed", a[0]);
                }
            } else if (name.equals("sendEvent")) {
                for (ISessionControllerCallback listener : listeners) listener.onEvent((String) a[0], (Bundle) a[1]);
            }
            return null;
        });
    }

    private static void call(Object target, Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.invoke(target, args);
            }
        }
    }

    /** An in-process binder object for the interface; absent values read as 0, false or null. */
    private static <T extends IInterface> T proxy(Class<T> type, final Body body) {
        final Binder binder = new Binder();
        T self = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                if (m.getName().equals("asBinder")) return binder;
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? proxy == a[0]
                            : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
                }
                Object v = body.handle(m, a == null ? new Object[0] : a);
                Class<?> r = m.getReturnType();
                if (r == long.class) return v == null ? 0L : ((Number) v).longValue();
                if (r == int.class) return v == null ? 0 : ((Number) v).intValue();
                if (r == boolean.class) return v != null && (Boolean) v;
                return v;
            }
        }));
        binder.attachInterface(self, type.getCanonicalName());
        return self;
    }

    private interface Body {
        Object handle(Method m, Object[] a) throws Exception;
    }
}
