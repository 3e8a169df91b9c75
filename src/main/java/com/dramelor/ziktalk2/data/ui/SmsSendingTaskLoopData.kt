/*
 * Immutable pair of a boolean flag and an item count.
 */
package com.dramelor.ziktalk2.data.ui

data class SmsSendingTaskLoopData( val isSendingOneMore: Boolean = false, val selectedItemCount: Int = 0)
