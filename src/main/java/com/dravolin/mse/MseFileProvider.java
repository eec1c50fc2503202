package com.dravolin.mse;

import androidx.core.content.FileProvider;

/**
 * The library's own FileProvider, declared in its manifest under the authority
 * package name + ".mseFileProvider", so that it does not clash with a game's own FileProvider.
 */
public class MseFileProvider extends FileProvider {
}
