/*
 * Reuses FileProvider unchanged under a class name in this package.
 */
package com.mivorio.dev230101.app319878;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
