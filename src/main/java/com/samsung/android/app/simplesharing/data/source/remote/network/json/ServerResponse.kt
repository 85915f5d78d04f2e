/*
 * Reply types implement toEntity to convert into a domain value of type T.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

interface ServerResponse<T> {
    fun toEntity(): T
}
