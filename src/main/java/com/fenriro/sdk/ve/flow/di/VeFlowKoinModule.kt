/*
 * Exposes the flow's dependency declarations as a Koin Module.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.module.Module
import org.koin.dsl.module

class VeFlowKoinModule {
    /**
     * Each instance builds its own Module from VeFlowModuleDeclaration at construction.
     */
    val module: Module = module(moduleDeclaration = VeFlowModuleDeclaration)
}
