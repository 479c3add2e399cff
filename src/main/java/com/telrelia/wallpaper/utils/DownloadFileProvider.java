/*
 * Adds nothing to FileProvider and only gives the provider its own class name.
 */
package com.telrelia.wallpaper.utils;

import android.support.v4.content.FileProvider;

public class DownloadFileProvider extends FileProvider {
}
