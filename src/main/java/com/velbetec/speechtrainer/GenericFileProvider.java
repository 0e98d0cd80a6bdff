package com.velbetec.speechtrainer;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * <p>A FileProvider whose authority is the App's package name followed by this class's simple name,
 * i.e. "[packageName].GenericFileProvider".</p>
 */

public class GenericFileProvider extends FileProvider {

    /**
     *
     * <p>Return a content URI for a given {@code file}, using the authority
     * "[packageName].GenericFileProvider".</p>
     *
     * @param file    a file to share via this provider
     * @param context the context used to retrieve the provider's authority
     * @return a {@link Uri} describing the file
     */
    public static Uri getShareUri(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + "." + GenericFileProvider.class.getSimpleName(), file);
    }
}
