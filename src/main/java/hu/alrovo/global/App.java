/*
 * Holds three process-wide boolean flags as static fields. Any code can read them through the
 * public getters, but only this class can change them, through its private setters.
 */
package hu.alrovo.global;

public class App {

    private static boolean isARMProcessor;

    public static boolean isIsARMProcessor() {

        return isARMProcessor;
    }

    private static void setIsARMProcessor(boolean value) {

        isARMProcessor = value;
    }

    private static boolean isAlreadyRunning;

    public static boolean isIsAlreadyRunning() {

        return isAlreadyRunning;
    }

    private static void setIsAlreadyRunning(boolean value) {

        isAlreadyRunning = value;
    }

    private static boolean isDebugMode;

    public static boolean isIsDebugMode() {

        return isDebugMode;
    }

    private static void setIsDebugMode(boolean value) {

        isDebugMode = value;
    }

    public App() {

        setIsAlreadyRunning(isAlreadyRunning);
        setIsDebugMode(isDebugMode);
    }
}
