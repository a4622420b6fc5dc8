/*
 * Empty subclass of AndroidX FileProvider that inherits all of its behavior unchanged.
 */
package com.qt.ad;

import androidx.core.content.FileProvider;

public class TTFileProvider extends FileProvider {

}
