/*
 * Public converter that uses the base export conversion without changes.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.ve.data.aspect.AspectsProvider

class ApiAnalyticsConverter internal constructor(aspectsProvider: AspectsProvider) : BaseInternalAnalyticsConverter(aspectsProvider)
