/*
 * Callback that receives the clicked view, its item and its position.
 */
package com.galmetia.network.maputil.ui

import android.view.View

interface IRecycleViewItemClickListener<T> {
    fun onItemClick(view: View, item: T, position: Int)
}
