/*
 * Exposes a Koin module whose contents come from VeUiSdkKoinModuleModule1, applied to the module
 * being built.
 */
package com.fenriro.sdk.veui.di

import org.koin.dsl.module

class VeUiSdkKoinModule {
    val module = module { VeUiSdkKoinModuleModule1(this) }
}
