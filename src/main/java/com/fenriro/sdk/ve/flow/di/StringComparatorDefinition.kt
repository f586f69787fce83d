/*
 * Provides a Comparator<String> that delegates to String.compareTo. The ordering is case-sensitive
 * by UTF-16 code unit, so "B" (66) sorts before "a" (97).
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.Comparator

internal object StringComparatorDefinition : Function2<Scope, ParametersHolder, Comparator<String>> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Comparator<String> {
        return Comparator { s1: String, s2: String ->
            s1.compareTo(s2)
        }
    }
}
