package com.fenriro.sdk.core.analytics

/**
 * An event of the SDK's own analytics, passed to the registered reporters by [InternalSdkAnalytics].
 */
interface InternalAnalyticsEvent
