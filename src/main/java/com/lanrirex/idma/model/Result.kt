/*
 * Outcome type where Success holds a non-null payload and Error holds an exception; because the
 * class is sealed, a when over it needs no else branch.
 */
package com.lanrirex.idma.model

sealed class Result<out T> {
    data class Success<T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String = when (this) {
        is Success -> "Success[data=$data]"
        is Error -> "Error[exception=$exception]"
    }
}
