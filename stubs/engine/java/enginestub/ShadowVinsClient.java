/*
 * Stand-in for the native side of ru.yandex.speechkit.VinsClient (and its NativeListener) in the
 * speech engine's native library: the modules' data, the uuid and the location go to the VINS
 * server with the library's PostRequest, and the commands of its answer go to the modules. The
 * server's address is the system property vins.url.
 */
package enginestub;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;
import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.LocationProvider;
import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.VinsClient;
import ru.yandex.speechkit.VinsModule;
import ru.yandex.speechkit.internal.LocationProviderInternal;

@Implements(value = VinsClient.class, isInAndroidSdk = false)
public class ShadowVinsClient {
    public static final String URL_PROPERTY = "vins.url";

    private static final List<VinsModule> modules = new CopyOnWriteArrayList<>();
    private static volatile Object listener;
    private static volatile String language;

    @Implementation
    protected static void nativeInitialize(long id, String language) {
        ShadowVinsClient.listener = Engine.get(id);
        ShadowVinsClient.language = language;
    }

    @Implementation
    protected static Error addModule(VinsModule module) {
        modules.add(module);
        return null;
    }

    @Implementation
    protected static Error removeModule(VinsModule module) {
        modules.remove(module);
        return null;
    }

    @Implementation
    protected static Error sendRequest() {
        Error error;
        try {
            Object post = Engine.create("internal.PostRequest", from(String.class, request().toString()),
                    from(String.class, System.getProperty(URL_PROPERTY, "")));
            String answer = Engine.call(post, "getResultText");
            if (Engine.<Boolean>call(post, "wasRequestSuccessful")) {
                deliver(new JSONObject(answer).getJSONArray("commands"));
                return null;
            }
            error = new Error(Error.ERROR_NETWORK, "VINS request failed: " + answer);
        } catch (JSONException e) {
            error = new Error(Error.ERROR_SERVER, "VINS answer is not valid: " + e.getMessage());
        }
        if (listener != null) {
            Engine.call(listener, "onErrorInternal", from(Error.class, error));
        }
        return error;
    }

    private static JSONObject request() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("language", language);
        request.put("uuid", SpeechKit.getInstance().getUuid());
        Context context = ShadowSpeechKit.context();
        if (context != null) {
            LocationProvider provider = LocationProviderInternal.getLocationProvider(context);
            Location location = provider.getLocation();
            if (location != null) {
                request.put("location", new JSONObject()
                        .put("latitude", location.getLatitude()).put("longitude", location.getLongitude()));
            }
        }
        JSONArray items = new JSONArray();
        for (VinsModule module : modules) {
            items.put(new JSONObject().put("name", module.getName()).put("version", module.getVersion())
                    .put("sequential", module.isSequential()).put("data", module.getData()));
        }
        request.put("modules", items);
        return request;
    }

    private static void deliver(JSONArray commands) throws JSONException {
        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.getJSONObject(i);
            for (VinsModule module : modules) {
                if (module.getName().equals(command.getString("module"))) {
                    module.onCommand(command.getString("command"), command.getString("contents"));
                }
            }
        }
    }

    /** The client's NativeListener: its handle leads the engine back to it. */
    @Implements(className = "ru.yandex.speechkit.VinsClient$NativeListener", isInAndroidSdk = false)
    public static class ShadowNativeListener {
        @RealObject
        private Object nativeListener;

        @Implementation
        protected long createNative() {
            return Engine.register(nativeListener);
        }

        @Implementation
        protected void destroyNative(long id) {
            Engine.release(id);
        }
    }
}
