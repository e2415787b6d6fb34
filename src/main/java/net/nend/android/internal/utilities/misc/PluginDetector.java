/*
 * Decides whether the current call came through one of several known wrapper or mediation layers
 * by scanning the calling thread's stack for their class names. Each nested enum pairs a simple
 * class name with a fixed package through getQualifiedName, and isCalledFromPlugin matches against
 * the list built once from those names.
 */
package net.nend.android.internal.utilities.misc;

import java.util.Arrays;
import java.util.List;

public class PluginDetector {

    /**
     * Eleven fully qualified names, built once at class load; a constant added to an enum has no
     * effect until it is also listed here.
     */
    public static final List<String> PLUGIN_LOADER_CLASS_NAMES =
            Arrays.asList(GoogleMediationLoader.NATIVE_AD.getQualifiedName(),
                    GoogleMediationLoader.NATIVE_VIDEO_AD.getQualifiedName(),
                    AdobeAirLoader.NATIVE_VIDEO_AD.getQualifiedName(),
                    AdobeAirLoader.NATIVE_AD.getQualifiedName(),
                    NendPluginLoader.NATIVE_AD.getQualifiedName(),
                    NendPluginLoader.NATIVE_VIDEO_AD.getQualifiedName(),
                    ReactNativeModule.NATIVE_AD.getQualifiedName(),
                    ReactNativeModule.NATIVE_VIDEO_AD.getQualifiedName(),
                    UnityPlugin.NATIVE_VIDEO_AD.getQualifiedName(),
                    UnityPlugin.NATIVE_AD.getQualifiedName(),
                    NendModule.NATIVE_AD.getQualifiedName());

    /**
     * Checks every stack frame against every listed name, so each call costs frames times eleven
     * string searches. Matching uses contains rather than equality, so a frame from an inner or
     * anonymous class such as "net.nend.nendplugin.NativeAdLoader$1" also counts.
     */
    public static boolean isCalledFromPlugin() {
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            for (String loaderName : PLUGIN_LOADER_CLASS_NAMES) {
                if (stackTraceElement.getClassName().contains(loaderName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public enum GoogleMediationLoader {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NativeAdLoader");

        /**
         * Simple class name only; getQualifiedName adds the package.
         */
        public final String className;

        GoogleMediationLoader(String className) {
            this.className = className;
        }

        public String getQualifiedName() {
            // For example NATIVE_AD gives "com.google.ads.mediation.nend.NativeAdLoader".
            return "com.google.ads.mediation.nend" + "." + className;
        }
    }

    public enum AdobeAirLoader {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NativeAdLoader");

        public final String className;

        AdobeAirLoader(String className) {
            this.className = className;
        }

        public String getQualifiedName() {
            return "net.nend.android.adobeair" + "." + className;
        }
    }

    public enum NendPluginLoader {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NativeAdLoader");

        public final String className;

        NendPluginLoader(String className) {
            this.className = className;
        }

        public String getQualifiedName() {
            return "net.nend.nendplugin" + "." + className;
        }
    }

    public enum ReactNativeModule {
        /**
         * These use module class names rather than the NativeAdLoader and NativeVideoAdLoader pair
         * that most enums here use.
         */
        NATIVE_VIDEO_AD("NendVideoNativeAdModule"),
        NATIVE_AD("NendNativeAdModule");

        public final String className;

        ReactNativeModule(String className) {
            this.className = className;
        }

        public String getQualifiedName() {
            return "net.nend.reactmodule" + "." + className;
        }
    }

    public enum NendModule {
        /**
         * Only a native-ad client is listed for this module; it has no video entry.
         */
        NATIVE_AD("NendNativeAdClient");

        public final String className;

        NendModule(String className) {
            this.className = className;
        }

        public String getQualifiedName() {
            return "net.nend.NendModule" + "." + className;
        }
    }

    public enum UnityPlugin {
        NATIVE_VIDEO_AD("NativeVideoAdLoader"),
        NATIVE_AD("NendUnityNativeAdClient");

        public final String className;

        UnityPlugin(String className) {
            this.className = className;
        }

        public String getQualifiedName() {
            return "net.nend.unity.plugin" + "." + className;
        }
    }
}
