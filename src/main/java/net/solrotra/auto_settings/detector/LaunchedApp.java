/*
 * Pairs an app type with a package name and converts to and from the text form "TYPE:package".
 * serialize writes APP or NONE before the colon, and parseFromString accepts only those two
 * tokens, returning null otherwise.
 */
package net.solrotra.auto_settings.detector;

/*
起動してきたAppのタイプと、起動主のPackageNameを持つクラス
 */
public class LaunchedApp {

    private AppType type = AppType.NONE;
    private String packageName = "none";

    public LaunchedApp() {
        this.type = AppType.NONE;
        this.packageName = "none";
    }

    public LaunchedApp(AppType type, String name){
       this.type = type;
       this.packageName = name;
    }

    public static LaunchedApp parseFromString(String src) {
        LaunchedApp app = null;
        if (src != null) {
            // Exactly two parts are required: "APP:com.x" parses, "APP:a:b" gives three parts and
            // returns null, and "APP:" gives one part because split drops trailing empty strings.
            String[] parts = src.split(":");
            if (parts.length == 2) {
                String typeStr = parts[0];
                String packageName = parts[1];

                AppType type = null;

                if (typeStr.equals("APP")) {
                    type = AppType.APP;
                } else if (typeStr.equals("NONE")) {
                    type = AppType.NONE;
                }

                if (type != null) {
                    app = new LaunchedApp(
                            type,
                            packageName
                    );
                }
            }
        }

        return app;
    }

    public String serialize() {
        String typeString = "";
        if (type == AppType.APP) {
            typeString = "APP";
        } else {
            typeString = "NONE";
        }

        return typeString + ":" + packageName;
    }

    public enum AppType {
        APP,
        NONE
    }

    public AppType getType(){
        return type;
    }

    public String getPackageName(){
        return packageName;
    }



}
