package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.ve.data.aspect.AspectsProvider

/**
 * Converter for apps that use the SDK's APIs without its screens: only the export fields.
 */
internal class ApiAnalyticsConverter(aspectsProvider: AspectsProvider) : BaseInternalAnalyticsConverter(aspectsProvider)
