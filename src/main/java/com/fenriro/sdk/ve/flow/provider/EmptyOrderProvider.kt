package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.OrderProvider

/**
 * No preferred order: effects keep the order they come in.
 */
class EmptyOrderProvider : OrderProvider
