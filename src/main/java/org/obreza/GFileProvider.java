package org.obreza;

import androidx.core.content.FileProvider;

/**
 * 自定义 FileProvider 类，继承自 AndroidX 的 FileProvider
 */
public class GFileProvider extends FileProvider {}
