package app.util.ext;

import android.content.Context;

public final class PackageNameUtils {
    /** Returns the package name of the given context */
    public static final String packageNameOf(Context $this$getPackageNameRespectingDebugSuffix){
        String packageName = $this$getPackageNameRespectingDebugSuffix.getPackageName();
        return packageName;
    }
}
