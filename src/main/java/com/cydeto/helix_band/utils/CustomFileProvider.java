/*
 * Subclasses FileProvider without changes and inherits its content-URI file sharing.
 */
package com.cydeto.helix_band.utils;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
